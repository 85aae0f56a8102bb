/*
 * Clears the static NineAndNine.multiProfilesEnabled flag and saves settings with argument 0
 * through the owning MenuActivity.
 */
package com.draretro.nineandnine;

import android.view.View;

class FlagOffClickListener implements View.OnClickListener {
	final MenuActivity activity;
	FlagOffClickListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		NineAndNine.multiProfilesEnabled = false;
		activity.saveSettings(0);
	}
}
