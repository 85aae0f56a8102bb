/*
 * Only in menuState 20, selects the profile at index profileCount, for example 2 when two profiles
 * exist; other states ignore the click.
 */
package com.draretro.nineandnine;

import android.view.View;

class NewProfileClickListener implements View.OnClickListener {
	final MenuActivity activity;
	NewProfileClickListener(MenuActivity activity) {
		super();		
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.menuState == 20) {
			activity.selectProfile(NineAndNine.profileCount);
		}
	}
}
