package com.draretro.nineandnine;

import android.view.View;

class FlagOffClickListener implements View.OnClickListener {
	final MenuActivity activity;
	FlagOffClickListener(MenuActivity blank) {
		super();
		activity = blank;
	}
	@Override
	public void onClick(View v) {
		// The flag is applied and saved immediately, whatever the menu state.
		NineAndNine.multiProfilesEnabled = false;
		activity.saveSettings(0);
	}
}
