/*
 * Sets the static NineAndNine.screenMode to 2 and saves settings; the sibling listeners store 0
 * and 1.
 */
package com.draretro.nineandnine;

import android.view.View;

class ScreenTwoOptionListener  implements View.OnClickListener {
	final MenuActivity activity;
	ScreenTwoOptionListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Failures of this call are ignored, so the mode still changes.
		try {
			com.google.android.apps.analytics.a.a.a().a("/menu/options/screen2");
		} catch (Exception ex) {
		}
		NineAndNine.screenMode = 2;
		activity.saveSettings(0);
	}
}
