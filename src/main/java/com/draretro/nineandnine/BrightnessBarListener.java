/*
 * Turns seek bar progress into a brightness fraction, applies it through ConfNine and saves
 * settings on every progress change, including changes not made by the user, since fromUser is
 * never checked.
 */
package com.draretro.nineandnine;

import android.widget.SeekBar;

class BrightnessBarListener implements SeekBar.OnSeekBarChangeListener {
	final MenuActivity activity;
	
	BrightnessBarListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Float division turns progress 75 into 0.75f, where integer division would give 0.
		NineAndNine.brightness = progress/100.0f;
		ConfNine.applyBrightness(activity, NineAndNine.brightness);
		activity.saveSettings(0);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
