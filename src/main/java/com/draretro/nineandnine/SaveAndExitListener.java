/*
 * Closes the menu activity; when menuState is 30 it first stores the edited player name and saves
 * settings.
 */
package com.draretro.nineandnine;

import android.view.View;

class SaveAndExitListener implements View.OnClickListener {
	final MenuActivity activity;
	SaveAndExitListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		if (activity.menuState == 30) {
			NineAndNineView.setUserName(activity.playerNameEdit.getText().toString(),activity.selectedProfile);
			activity.saveSettings(1);
		}
		// finish runs in every state, so outside state 30 nothing is saved here.
		activity.finish();
	}
}
