/*
 * Turns sound off by clearing the static NineAndNine.audioOn flag, then saves settings through the
 * owning MenuActivity.
 */
package com.draretro.nineandnine;

import android.view.View;

class AudioOffListener  implements View.OnClickListener {
	final MenuActivity activity;
	AudioOffListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		try {
			// Any exception from this call is caught and dropped, so the flag still changes.
			com.google.android.apps.analytics.a.a.a().a("/menu/options/audio-off");
		} catch (Exception ex) {
		}
		NineAndNine.audioOn = false;
		activity.saveSettings(0);
	}
}
