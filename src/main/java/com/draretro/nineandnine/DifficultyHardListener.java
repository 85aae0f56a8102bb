/*
 * Sets the static NineAndNine.difficulty to 3 and saves settings; the easy and normal listeners
 * store 5 and 4.
 */
package com.draretro.nineandnine;

import android.view.View;

class DifficultyHardListener implements View.OnClickListener {
	final MenuActivity activity;
	DifficultyHardListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Exceptions from this call are ignored so the setting still applies.
		try {
			com.google.android.apps.analytics.a.a.a().a("/menu/options/diff-hard");
		} catch (Exception ex) {
		}
		NineAndNine.difficulty = 3;
		activity.saveSettings(0);
	}
}
