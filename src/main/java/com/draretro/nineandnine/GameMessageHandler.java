/*
 * Routes messages posted by the game to actions on the NineAndNine activity, choosing the action
 * by msg.what. Codes 2, 3, 4 and 1000 open GameOverActivity for a result with request code 1 and a
 * "highscores" extra, and code 10 opens MenuActivity with request code 2. The other codes show
 * dialogs, restart, save and finish, fetch the game thread or update play counters. Values that
 * match no branch are ignored.
 */
package com.draretro.nineandnine;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * The no-argument Handler constructor binds to the Looper of the thread that builds it, so
 * handleMessage runs there; showing dialogs from here relies on that being the main thread.
 */
class GameMessageHandler extends Handler
{

	final NineAndNine game;
	GameMessageHandler(NineAndNine game) {
		super();
		this.game = game;
	}
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) 
		{
			try {
				com.google.android.apps.analytics.a.a.a().a("Reset", "Reset", "" + NineAndNine.marketName, 0);
			} catch (Exception ex) {
			}
			game.restartActivity();
		} 
		else if (msg.what == 2) 
		{
			Intent scoresIntent = new Intent(game.getBaseContext(), GameOverActivity.class);
	        // Each code has its own extra: 2 gives -1, 3 gives -2, 4 gives -3 and 1000 gives 0.
	        scoresIntent.putExtra("highscores", -1);
	    	game.startActivityForResult(scoresIntent,1);
		}
        else if (msg.what == 3) 
        {
        	Intent scoresIntent = new Intent(game.getBaseContext(), GameOverActivity.class);
        	scoresIntent.putExtra("highscores", -2);
        	game.startActivityForResult(scoresIntent,1);
        }
        else if (msg.what == 4) 
        {
        	Intent scoresIntent = new Intent(game.getBaseContext(), GameOverActivity.class);
        	scoresIntent.putExtra("highscores", -3);
        	game.startActivityForResult(scoresIntent,1);
        }
		else if (msg.what == 5) 
		{
			try {
				com.google.android.apps.analytics.a.a.a().a("Nine", "Gamemode", "" + NineAndNine.marketName, 0);
				com.google.android.apps.analytics.a.a.a().a("/gamemode");
			} catch (Exception ex) {
			}
			game.showGameModeDialog();
		}
        else if (msg.what == 6) 
        {
        	try {
        		com.google.android.apps.analytics.a.a.a().a("Nine", "Play", "" + NineAndNine.marketName, 0);
        		com.google.android.apps.analytics.a.a.a().a("/play");
        	} catch (Exception ex) {
        	}
    		NineAndNine.playCount++;
        	// exitType picks which of the three counters grows, so exitType 2 with facebookCount 4
        	// makes it 5.
        	if (NineAndNine.exitType == 1 ) {
        		// A negative counter stays frozen, because the >= 0 test keeps -1 at -1.
        		if (NineAndNine.rateCount >= 0) NineAndNine.rateCount++;
        	} else if (NineAndNine.exitType == 2 ) {
        		if (NineAndNine.facebookCount >= 0) NineAndNine.facebookCount++;
        	} else if (NineAndNine.exitType == 3 ) {
        		if (NineAndNine.shareCount >= 0) NineAndNine.shareCount++;
        	} 
	    	// Once all three counters are negative, exitType becomes -1, so none of the branches
	    	// above match on later plays.
	    	if (NineAndNine.rateCount < 0 &&
	    		NineAndNine.facebookCount < 0 &&
	    		NineAndNine.shareCount < 0) {
	    		NineAndNine.exitType = -1;
	    	}
        }
        else if (msg.what == 7) 
        {
        	try {
        		com.google.android.apps.analytics.a.a.a().a("Nine", "Profile", "" + NineAndNine.marketName, 0);
        		com.google.android.apps.analytics.a.a.a().a("/profile");
        	} catch (Exception ex) {
        	}
        	game.showProfileDialog();
        }
        else if (msg.what == 8)
        {
        	game.showHowToPlay();
        }
        else if (msg.what == 10) 
        {
        	NineAndNineView.setFlagnine(1000);
        	Intent menuIntent = new Intent(game.getBaseContext(), MenuActivity.class);
    		game.startActivityForResult(menuIntent, 2);
        }
		else if (msg.what == 12) 
        {
	        // Preferences are saved before finish, so they are written while the activity is still
	        // running.
	        game.savePreferences();
			game.finish();        			
        }
		else if (msg.what == 100) 
		{
			try {
				// If the view cannot supply its thread, the exception is ignored and gameThread
				// keeps its old value.
				game.gameThread = game.gameView.getThread();
			} catch (Exception e) {
			}
		} 
        else if (msg.what == 1000) 
        {
        	Intent scoresIntent = new Intent(game.getBaseContext(), GameOverActivity.class);
        	scoresIntent.putExtra("highscores", 0);
    		game.startActivityForResult(scoresIntent,1);
        }
        else if (msg.what == 1006) 
        {
        	try {
        		com.google.android.apps.analytics.a.a.a().a("Nine", "Play2", "" + NineAndNine.marketName, 0);
        		// The path embeds the set type and speed, so setType 1 with multiplayerSpeed 2
        		// gives "/play2/s1/v2".
        		com.google.android.apps.analytics.a.a.a().a("/play2/s"+NineAndNineView.setType+"/v"+NineAndNineView.multiplayerSpeed);
        	} catch (Exception ex) {
        	}
    		// A two-player round increments both playCount2 and the overall playCount, then uses
    		// the same exit-counter logic as code 6.
    		NineAndNine.playCount2++;
    		NineAndNine.playCount++;
        	if (NineAndNine.exitType == 1 ) {
        		if (NineAndNine.rateCount >= 0) NineAndNine.rateCount++;
        	} else if (NineAndNine.exitType == 2 ) {
        		if (NineAndNine.facebookCount >= 0) NineAndNine.facebookCount++;
        	} else if (NineAndNine.exitType == 3 ) {
        		if (NineAndNine.shareCount >= 0) NineAndNine.shareCount++;
        	} 
	    	if (NineAndNine.rateCount < 0 &&
	    		NineAndNine.facebookCount < 0 &&
	    		NineAndNine.shareCount < 0) {
	    		NineAndNine.exitType = -1;
	    	}
        }
        else if (msg.what == 1007) 
        {
        	try {
        		com.google.android.apps.analytics.a.a.a().a("Nine", "MultiP", "" + NineAndNine.marketName, 0);
        		com.google.android.apps.analytics.a.a.a().a("/multip");
        	} catch (Exception ex) {
        	}
        	// The first 1007 sets the static flag and shows the info screen; later ones in the
        	// same process go straight to the set dialog.
        	if (NineAndNine.multiplayerInfoShown) {
        		game.showMultiplayerSetDialog();
        	} else {
        		NineAndNine.multiplayerInfoShown = true;
        		game.showMultiplayerInfo();
        	}
        }
	}
}
