package com.draretro.nineandnine;

import android.content.DialogInterface;

class CounterResetListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    CounterResetListener(NineAndNine game) {
        super();
        this.game = game;        
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    	// Starts a new game whichever button was pressed.
    	NineAndNineView.startNewGame();
    }
}
