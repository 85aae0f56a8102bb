/*
 * Sets the default profile from a check box: when checked it takes the selected profile, when
 * unchecked it restores the activity's own defaultProfile, and then it saves settings.
 */
package com.draretro.nineandnine;

import android.view.View;
import android.widget.CheckBox;

class ToggleSelectionListener implements View.OnClickListener {
	final MenuActivity activity;
	ToggleSelectionListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// v must be a CheckBox; any other view makes this cast throw ClassCastException.
		if (((CheckBox)v).isChecked()) {
			NineAndNine.defaultProfile = activity.selectedProfile;
		} else {
			NineAndNine.defaultProfile = activity.defaultProfile;
		}
		activity.saveSettings(0);
	}
}
