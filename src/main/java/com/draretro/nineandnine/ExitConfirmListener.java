package com.draretro.nineandnine;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
	final NineAndNine game;
			
	ExitConfirmListener(NineAndNine blank) {
        super();
        game = blank;        
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
    	// Exceptions from this call are ignored, so the activity still finishes.
    	try {
    		com.google.android.apps.analytics.a.a.a().a("Exit", "OK", "" + NineAndNine.marketName, 0);
    	} catch (Exception ex) {
    	}
		game.finish();
	}
}
