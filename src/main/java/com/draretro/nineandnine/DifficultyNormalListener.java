/*
 * Sets the static NineAndNine.difficulty to 4 and saves settings; the easy and hard listeners
 * store 5 and 3.
 */
package com.draretro.nineandnine;

import android.view.View;

class DifficultyNormalListener  implements View.OnClickListener {
	final MenuActivity activity;
	DifficultyNormalListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Exceptions from this call are ignored so the setting still applies.
		try {
			com.google.android.apps.analytics.a.a.a().a("/menu/options/diff-normal");
		} catch (Exception ex) {
		}
		NineAndNine.difficulty = 4;
		activity.saveSettings(0);
	}
}
