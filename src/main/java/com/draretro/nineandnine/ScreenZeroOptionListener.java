/*
 * Sets the static NineAndNine.screenMode to 0 and saves settings; the sibling listeners store 1
 * and 2.
 */
package com.draretro.nineandnine;

import android.view.View;

class ScreenZeroOptionListener implements View.OnClickListener {
	final MenuActivity activity;
	ScreenZeroOptionListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Failures of this call are ignored, so the mode still changes.
		try {
			com.google.android.apps.analytics.a.a.a().a("/menu/options/screen0");
		} catch (Exception ex) {
		}
		NineAndNine.screenMode = 0;
		activity.saveSettings(0);
	}
}
