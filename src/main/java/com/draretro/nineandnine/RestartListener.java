package com.draretro.nineandnine;

import android.content.DialogInterface;

class RestartListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    RestartListener(NineAndNine game) {
        super();
        this.game = game;        
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Leads to the speed choice instead of restarting at once.
		game.showMultiplayerSpeedDialog();
	}
}
