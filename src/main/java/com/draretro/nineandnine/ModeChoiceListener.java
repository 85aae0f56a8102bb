package com.draretro.nineandnine;

import android.content.DialogInterface;

class ModeChoiceListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    ModeChoiceListener(NineAndNine blank) {
        super();
        game = blank;        
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        // The selected list position becomes the game mode number directly.
        NineAndNine.gameMode = which;
	}
}
