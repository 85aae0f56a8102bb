/*
 * Sets the static NineAndNine.multiProfilesEnabled flag and saves settings with argument 0 through
 * the owning MenuActivity.
 */
package com.draretro.nineandnine;

import android.view.View;

class FlagOnClickListener implements View.OnClickListener {
	final MenuActivity activity;
	FlagOnClickListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		NineAndNine.multiProfilesEnabled = true;
		activity.saveSettings(0);
	}
}
