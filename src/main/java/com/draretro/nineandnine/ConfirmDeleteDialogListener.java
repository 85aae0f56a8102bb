/*
 * Removes the selected profile after confirmation, turns multi-profile mode off when one profile
 * remains, then saves and shows the profiles menu again.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class ConfirmDeleteDialogListener implements DialogInterface.OnClickListener {
	final MenuActivity activity;
	ConfirmDeleteDialogListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Ignored unless menuState is 30, the same state DeleteProfileClickListener checks before
		// asking for confirmation.
		if (activity.menuState == 30) {
			NineAndNineView.removeUser(activity.selectedProfile);
			if (NineAndNine.profileCount == 1) {
				NineAndNine.multiProfilesEnabled = false;
			}
			activity.saveSettings(1);
			activity.showProfilesMenu();	
		}
	}
}
