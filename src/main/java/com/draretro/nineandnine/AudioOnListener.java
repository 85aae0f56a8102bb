/*
 * Turns sound on by setting the static NineAndNine.audioOn flag, then saves settings through the
 * owning MenuActivity.
 */
package com.draretro.nineandnine;

import android.view.View;

class AudioOnListener implements View.OnClickListener {
	final MenuActivity activity;
	AudioOnListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		try {
			// Any exception here is ignored, so audio is still enabled.
			com.google.android.apps.analytics.a.a.a().a("/menu/options/audio-on");
		} catch (Exception ex) {
		}
		NineAndNine.audioOn = true;
		activity.saveSettings(0);
	}
}
