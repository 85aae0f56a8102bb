/*
 * Leaves the game from the pause dialog after a call into com.google.android.apps.analytics whose
 * exceptions are ignored.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class PauseExitListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    PauseExitListener(NineAndNine game) {
        super();
        this.game = game;        
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    	try {
    		com.google.android.apps.analytics.a.a.a().a("Pause", "Exit", "" + NineAndNine.marketName, 0);
    	} catch (Exception ex) {
    	}
		// paused is static and outlives this activity, so it is cleared here; otherwise it would
		// still be true for later code in the same process.
		NineAndNine.paused = false;
		game.finish();
    }
}
