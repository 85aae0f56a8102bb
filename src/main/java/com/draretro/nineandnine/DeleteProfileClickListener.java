/*
 * Asks MenuActivity to confirm deleting a profile, but only while menuState is 30; clicks in any
 * other state do nothing.
 */
package com.draretro.nineandnine;

import android.view.View;

class DeleteProfileClickListener implements View.OnClickListener {
	final MenuActivity activity;
	DeleteProfileClickListener(MenuActivity activity) {
		super();		
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.menuState == 30) {
			activity.confirmDeleteProfile();
		}
	}
	
}
