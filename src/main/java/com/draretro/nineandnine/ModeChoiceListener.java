/*
 * Stores the index the dialog reports for the clicked item in the static NineAndNine.gameMode,
 * without checking its range.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class ModeChoiceListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    ModeChoiceListener(NineAndNine game) {
        super();
        this.game = game;        
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        NineAndNine.gameMode = which;
	}
}
