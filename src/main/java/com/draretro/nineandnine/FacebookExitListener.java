/*
 * On confirm, runs game.openFacebook and then finishes the game; exceptions from the call into
 * com.google.android.apps.analytics before them are ignored.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class FacebookExitListener implements DialogInterface.OnClickListener {
    final NineAndNine game;
    
    FacebookExitListener(NineAndNine game) {
        super();
        this.game = game;        
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
    	try {
    		com.google.android.apps.analytics.a.a.a().a("Exit-Facebook", "OK", "" + NineAndNine.marketName, 0);
    	} catch (Exception ex) {
    	}
    	// Runs before finish, so it starts while the activity is still alive.
    	game.openFacebook();
		game.finish();
	}
}
