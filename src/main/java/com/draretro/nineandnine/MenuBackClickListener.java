/*
 * Handles the menu back button according to menuState: states 20 to 24 return to the main menu,
 * state 30 stores the edited name and then shows the profiles menu again, and other states do
 * nothing.
 */
package com.draretro.nineandnine;

import android.view.View;

class MenuBackClickListener implements View.OnClickListener {
	final MenuActivity activity;
	MenuBackClickListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		if (activity.menuState == 20 ||
			activity.menuState == 21 ||
			activity.menuState == 22 || activity.menuState == 23 ||
			activity.menuState == 24) {			
			activity.showMainMenu();	
		} else if (activity.menuState == 30) {
			// The edited name is applied before saveSettings(1) runs and before the view changes.
			NineAndNineView.setUserName(activity.playerNameEdit.getText().toString(), activity.selectedProfile);
			activity.saveSettings(1);
			activity.showProfilesMenu();	
		}
	}
}
