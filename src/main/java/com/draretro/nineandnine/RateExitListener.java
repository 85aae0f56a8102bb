/*
 * Calls game.rateApp and then finishes the game, after a call into
 * com.google.android.apps.analytics whose exceptions are ignored.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class RateExitListener implements DialogInterface.OnClickListener {
    final NineAndNine game;
    
    RateExitListener(NineAndNine game) {
        super();
        this.game = game;        
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
    	try {
    		com.google.android.apps.analytics.a.a.a().a("Exit-Rate", "OK", "" + NineAndNine.marketName, 0);
    	} catch (Exception ex) {
    	}
		// rateApp comes first, so it runs while the activity is still alive.
		game.rateApp();
		game.finish();
	}
}
