/*
 * Writes the index the dialog reports for the clicked item straight into the static
 * NineAndNine.defaultProfile, with no range check.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class ChoiceSelectListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    ChoiceSelectListener(NineAndNine game) {
        super();
        this.game = game;        
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		NineAndNine.defaultProfile = which;		
	}
}
