/*
 * Sets the static NineAndNine.screenMode to 1 and saves settings; the sibling listeners store 0
 * and 2.
 */
package com.draretro.nineandnine;

import android.view.View;

class ScreenOneOptionListener implements View.OnClickListener {
	final MenuActivity activity;
	ScreenOneOptionListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Failures of this call are ignored, so the mode still changes.
		try {
			com.google.android.apps.analytics.a.a.a().a("/menu/options/screen1");
		} catch (Exception ex) {
		}
		NineAndNine.screenMode = 1;
		activity.saveSettings(0);
	}
}
