/*
 * Runs game.openMarketPage and then finishes the game; exceptions from the earlier call into
 * com.google.android.apps.analytics are ignored.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class SpotExitListener implements DialogInterface.OnClickListener {
    final NineAndNine game;
    
    SpotExitListener(NineAndNine game) {
        super();
        this.game = game;        
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
    	try {
    		com.google.android.apps.analytics.a.a.a().a("Exit-Spot", "OK", "" + NineAndNine.marketName, 0);
    	} catch (Exception ex) {
    	}
		// openMarketPage runs before finish, while the activity is still alive.
		game.openMarketPage();
		game.finish();
	}
}
