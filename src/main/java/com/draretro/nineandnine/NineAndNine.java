/*
 * Runs the game's main screen. It sets up a full-screen portrait window around the view with id
 * R.id.nineandnine, keeps settings, counters and the saved game in static fields, and writes them
 * to the default SharedPreferences. The lifecycle order matters: onCreate loads preferences,
 * counts the start and builds the cipher; onResume reloads preferences, restores the game into the
 * view and takes the view's current loop thread; onPause stops that thread, stores the game and
 * saves. Other activities report back through onActivityResult request and result codes, which
 * open dialogs or start share, rate and link intents. The back key opens either the pause dialog
 * or the exit dialog, whose extra button rotates between offers using saved counters.
 */
package com.draretro.nineandnine;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Static fields outlive an activity instance within the same process, as Java statics do. That is
 * why onCreate resets facebookInstalled, marketInstalled, highScore and keepStartScreen itself
 * instead of relying on the initializers below.
 */
public class NineAndNine extends com.google.android.apps.analytics.a.l {

	/**
	 * Found in the layout by onCreate. onResume attaches the handler to it and restoreGameState
	 * loads into it, which works because onCreate always runs before the first onResume.
	 */
	NineAndNineView gameView;
	/**
	 * Replaced on every onResume with gameView.getThread(), because onPause shuts the previous
	 * thread down. onPause and onSaveInstanceState act on whichever thread the last onResume
	 * fetched.
	 */
	GameLoopThread gameThread;

	/**
	 * running: is the loop running?
	 */
	public static boolean running = false;
	/**
	 * paused: was the loop paused?
	 */
	public static boolean paused = false;
	/**
	 * facebookInstalled: do we have facebook?
	 */
	public static boolean facebookInstalled = false;
	/**
	 * marketInstalled: do we support market?
	 */
	public static boolean marketInstalled = false;
	/**
	 * slideMeInstalled: do we support slide me?
	 */
	public static boolean slideMeInstalled = false;
	/**
	 * amazonInstalled: do we support amazon?
	 */
	public static boolean amazonInstalled = false;
	/**
	 * marketName: market code used as analytics label
	 */
	public static String marketName = "NO";
	/**
	 * highScore: non-zero when a score can be shared on exit
	 */
	public static int highScore = 0;
	/**
	 * startCount: game started (times)
	 */
	public static int startCount = 0;
	/**
	 * playCount: played (times)
	 */
	public static int playCount = 0;
	/**
	 * playCount2: second play counter
	 */
	public static int playCount2 = 0;
	/**
	 * spotCount: exit spot counter (-1 once opened)
	 */
	public static int spotCount = 0;
	/**
	 * rateCount: exit rate counter (-1 once rated)
	 */
	public static int rateCount = 0;
	/**
	 * facebookCount: exit facebook counter (-1 once opened)
	 */
	public static int facebookCount = 0;
	/**
	 * shareCount: exit share counter (-1 once shared)
	 */
	public static int shareCount = 0;
	/**
	 * exitType: 1-rate, 2-facebook, 3-share
	 */
	public static int exitType = 1;
	/**
	 * maxExitCount: max times before showing a new exit.
	 */
	public static int maxExitCount = 7;
	/**
	 * difficulty: difficulty level
	 */
	public static int difficulty = 4;
	/**
	 * audioOn: is the audio active?
	 */
	public static boolean audioOn = true;
	/**
	 * screenMode: screen setting
	 */
	public static int screenMode = 0;
	/**
	 * profileCount: number of player profiles
	 */
	public static int profileCount = 1;
	/**
	 * defaultProfile: default (selected) profile
	 */
	public static int defaultProfile = 0;
	/**
	 * multiProfilesEnabled: are multiple profiles enabled?
	 */
	public static boolean multiProfilesEnabled = false;
	/**
	 * howToPlayShown: was the how to play screen shown?
	 */
	public static boolean howToPlayShown = false;
	/**
	 * multiplayerInfoShown: was multiplayer info shown?
	 */
	public static boolean multiplayerInfoShown = false;
	/**
	 * gameMode: 0-Standard, 1-Puzzle
	 */
	public static int gameMode = 0;
	/**
	 * brightness: brightness of game screen
	 */
	public static float brightness = -1;
	/**
	 * statusNine: saved game state (encrypted when cryptMode is 1)
	 */
	public static String statusNine = "";
	/**
	 * signature: signature of the saved game state
	 */
	public static String signature = "";
	/**
	 * cryptMode: 0=noCrypt, 1=crypt
	 */
	public static int cryptMode = 1;
	public static int typeTwo = 2;
	public static int typeOne = 1;
	public static int timeRefill = 4;
	/**
	 * Set true in onCreate and set false when a result for request code 0 arrives in
	 * onActivityResult.
	 */
	public static boolean keepStartScreen = true;
	/**
	 * newgame: a setting changed in the menu that starts a new game
	 */
	public static boolean newgame = false;
	/**
	 * gameActive: is a game being played?
	 */
	public static boolean gameActive = false;
	/**
	 * cipher for the saved game state
	 */
	public static AesCipher cipher;
	/**
	 * sdkVersion: Android API level
	 */
	public static int sdkVersion = 3;
	
	private PackageManager packageManager;
	private PackageInfo packageInfo;
	private ApplicationInfo applicationInfo;
	/**
	 * Set when request code 0 returns a result, and cleared again on every onStart.
	 */
	private boolean resultReceived = false;
	/**
	 * Set by any result for request code 1. The next onResume then sets state 1 instead of showing
	 * the pause dialog, and clears this flag.
	 */
	private boolean fromSubActivity = false;
	/**
	 * True only between onCreate and the first onStart, so the reporting block in onStart runs
	 * once per activity instance.
	 */
	private boolean firstStart = false;
	/**
	 * Written in onStop and persisted under "onstoptime"; loadPreferences reads it back into this
	 * field.
	 */
	private long stopTime = 0;
	private long startTime = 0;
	/**
	 * Stays "-" until onCreate reads the package's versionName, or becomes "1" if that lookup
	 * throws. It is shown in the about dialog and passed with the Version call in onStart.
	 */
	private String versionName = "-";
	
	/**
	 * Built around this activity and handed to gameView.attachHandler on every onResume.
	 */
	public Handler handler = new GameMessageHandler(this);

	
	/**
	 * share the score of the given highscore table
	 */
	final void shareScore(int shareType) {
		// Saving first writes the current counters and game state before the chooser brings
		// another app to the front.
		savePreferences();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		// The subject is nine_share_1 formatted with getCountCurrent(shareType), and the text is a
		// link carrying getStampCurrent(shareType) and d=shareType. For example, result 12 in
		// onActivityResult gives shareType 2, so the link ends in d=2.
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.nine_share_1, NineAndNineView.getCountCurrent(shareType)));
		sendIntent.putExtra(Intent.EXTRA_TEXT, "http://www.games.example/nineandnine/highscores.php?id="+
				NineAndNineView.getStampCurrent(shareType)+"&d="+shareType);
		try {
			startActivity(Intent.createChooser(sendIntent, getString(R.string.nine_share)));
		} catch(ActivityNotFoundException e) {
			try {
				com.google.android.apps.analytics.a.a.a().a("Share","No-Share","" + NineAndNine.marketName, 0);
			} catch (Exception e2) {}
			Toast.makeText(this, "ERROR: There are no Sharing Apps installed.", Toast.LENGTH_LONG).show();
		}
		// Cleared whether or not sharing started, so the score offer in showExitDialog, which
		// needs highScore != 0, stops appearing.
		NineAndNine.highScore = 0;
	}

	/**
	 * pause dialog (1 adds an exit button)
	 */
	private void showPauseDialog(int which) {
		// Create our AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(R.string.pause_title)
			.setMessage(R.string.pause_mess)
			.setNeutralButton(R.string.pause_resume, 
					new PauseResumeListener(this))
			.setPositiveButton(R.string.pause_newgame, 
	                new PauseNewGameListener(this));
		// onKeyDown passes 1 and adds the exit button; onResume passes 0, so that dialog has only
		// resume and new game.
		if(which==1) {
			builder.setNegativeButton(R.string.pause_exit, 
					new PauseExitListener(this));
		}
		AlertDialog pauseDialog = builder.create();
		// The dismiss listener runs however the dialog closes, whether by a button or otherwise.
		pauseDialog.setOnDismissListener(new PauseDismissListener(this));
		pauseDialog.show();
	}

	/**
	 * get manufacturer
	 */
	public static String getManufacturer() {
		// Returned unchanged when Build has no MANUFACTURER field. Reading the field by reflection
		// turns its absence into a NoSuchFieldException at run time, which the empty handler below
		// absorbs.
		String manufacturer = "Android 1.5";
		try {
			Class<?> clazz = Build.class;
			Field field = clazz.getField("MANUFACTURER");
			// MANUFACTURER is a static field, so Field.get ignores the instance it is given.
			Build inst = new Build();
			manufacturer = (String)(field.get(inst));
		} catch (NoSuchFieldException e) {
		} catch (Exception e) {
			manufacturer = "error";
		} 
		return manufacturer;
	}
	
	/**
	 * load preferences
	 */
	private void loadPreferences() {
		// Each key and default here must match savePreferences and the field initializers. A fresh
		// install therefore gets difficulty 4, audio on, one profile, profile 0 selected and exit
		// threshold 7.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		startCount   = pref.getInt("contastart", 0);
		playCount    = pref.getInt("contaplay", 0);
		playCount2   = pref.getInt("contaplay2", 0);
		spotCount    = pref.getInt("contaspot", 0);
		rateCount    = pref.getInt("contareview", 0);
		facebookCount= pref.getInt("contafacebook", 0);
		shareCount   = pref.getInt("contashare", 0);
		exitType     = pref.getInt("contatipo", 1);
		maxExitCount = pref.getInt("nummaxexit", 7);
		stopTime     = pref.getLong("onstoptime", 0);
		difficulty   = pref.getInt("difficultynine", 4);
		audioOn      = pref.getBoolean("audionine", true);
		screenMode   = pref.getInt("screennine", 0);
		profileCount = pref.getInt("numprofiles", 1);
		defaultProfile=pref.getInt("defprofile", 0);
		multiProfilesEnabled = pref.getBoolean("boolmultiprofiles", false);
		howToPlayShown = pref.getBoolean("boolhtp", false);
		multiplayerInfoShown = pref.getBoolean("boolmultiplayerinfo", false);
		// The default of -1 is what lets onCreate detect that no brightness has been saved yet and
		// derive one.
		brightness   = pref.getFloat("brightnessuser", -1);
		statusNine   = pref.getString("statusnine", "");
		signature   = pref.getString("signine", "");
	}
	
	/**
	 * save the preferences
	 */
	final void savePreferences() {    
		// Each put uses its own editor and commit, so every value is written synchronously on the
		// calling thread, one key at a time.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		pref.edit().putInt("contastart", startCount).commit();   
		pref.edit().putInt("contaplay", playCount).commit();
		pref.edit().putInt("contaplay2", playCount2).commit();
		pref.edit().putInt("contaspot", spotCount).commit();
		pref.edit().putInt("contareview", rateCount).commit();
		pref.edit().putInt("contafacebook", facebookCount).commit();
		pref.edit().putInt("contashare", shareCount).commit();
		pref.edit().putInt("contatipo", exitType).commit();
		pref.edit().putInt("nummaxexit", maxExitCount).commit();
		pref.edit().putLong("onstoptime", stopTime).commit();
		pref.edit().putInt("difficultynine", difficulty).commit();
		pref.edit().putBoolean("audionine", audioOn).commit();
		pref.edit().putInt("screennine", screenMode).commit();
		pref.edit().putInt("numprofiles", profileCount).commit();
		pref.edit().putInt("defprofile", defaultProfile).commit();
		pref.edit().putBoolean("boolmultiprofiles", multiProfilesEnabled).commit();
		pref.edit().putBoolean("boolhtp", howToPlayShown).commit();
		pref.edit().putBoolean("boolmultiplayerinfo", multiplayerInfoShown).commit();
		pref.edit().putFloat("brightnessuser", brightness).commit();
		// statusNine and signature hold whatever storeGameState last put there; onPause calls
		// storeGameState right before this method.
		pref.edit().putString("statusnine", statusNine).commit();
		pref.edit().putString("signine", signature).commit();
	}
	
	/**
	 * With cryptMode 1 the view's vars string is encrypted. If encryption or getPubSig throws,
	 * both strings are cleared, so the next restoreGameState falls through to loadState("", "")
	 * instead of loading a half-stored pair.
	 */
	private void storeGameState() {
		if(cryptMode==1) {
			try {
				statusNine = cipher.encrypt(NineAndNineView.getVars());
				signature = NineAndNineView.getPubSig();
			} catch (Exception e) {
				statusNine = "";
				signature = "";
			}
		} else {
			statusNine = NineAndNineView.getVars();
			signature = NineAndNineView.getPubSig();
		}
	}
	
	/**
	 * Both strings must be non-empty to load anything, and cryptMode 1 decrypts first. A
	 * decryption failure, or an empty string in either case, gives loadState("", ""). The branch
	 * follows cryptMode at restore time, and cryptMode is not kept in preferences.
	 */
	private void restoreGameState() {
		if(cryptMode==1 && !statusNine.equals("") && !signature.equals("")) {
			try {
				gameView.loadState(cipher.decrypt(statusNine), signature);
			} catch (Exception e) {
				gameView.loadState("", "");
			}
		} else if(cryptMode!=1 && !statusNine.equals("") && !signature.equals("")) {
			gameView.loadState(statusNine,signature);		
		} else {
			gameView.loadState("", "");
		}
	}
	
	/**
	 * share app
	 */
	final void shareApp() {
		// -1 marks the app as shared. showExitDialog rotates to share only while shareCount >= 0,
		// and -1 never reaches maxExitCount, so the share offer stops for good.
		shareCount=-1;
		savePreferences();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Nine & Nine Game");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.draretro.nineandnine");
		try {
			startActivity(Intent.createChooser(sendIntent, getString(R.string.menu_share_1)));
		} catch(ActivityNotFoundException e) {
			try {
				com.google.android.apps.analytics.a.a.a().a("Share","No-Share","" + NineAndNine.marketName, 0);
			} catch (Exception e2) {}
			Toast.makeText(this, "ERROR: There are no Sharing Apps installed.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * open the spot app's market page
	 */
	final void openMarketPage() {
		// -1 ends the spot offer, which showExitDialog shows on every exit while spotCount >= 0.
		spotCount=-1;
		savePreferences();
		try {
			// The market: link is tried first. On ActivityNotFoundException the same page opens as
			// a web link, and a toast shows only if that fails too; each failed step first runs a
			// guarded a.a.a().a call.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.draretro.startap"));
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			startActivity(intent);
		} catch(ActivityNotFoundException e) {
			try {
				com.google.android.apps.analytics.a.a.a().a("Share","No-Market","" + NineAndNine.marketName, 0);
			} catch (Exception e2) {}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.draretro.startap"));
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
	    		startActivity(intent);
			} catch(ActivityNotFoundException e2) {
				try {
					com.google.android.apps.analytics.a.a.a().a("Share","No-Browser","" + NineAndNine.marketName, 0);
				} catch (Exception e3) {}
				Toast.makeText(this, "ERROR: There are no Browsers installed.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * rate app
	 */
	final void rateApp() {
		// -1 stops exitType from rotating back to 1, since the facebook and share branches of
		// showExitDialog pick type 1 only when rateCount >= 0. It also keeps rateCount below
		// maxExitCount.
		rateCount=-1;
		savePreferences();
		try {
    		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
	    			Uri.parse("market://details?id=com.draretro.nineandnine"));
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
	        startActivity(intent);
    	} catch(ActivityNotFoundException e) {
			try {
				com.google.android.apps.analytics.a.a.a().a("Share","No-Market","" + NineAndNine.marketName, 0);
			} catch (Exception e2) {}
    		try {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
			            Uri.parse("http://play.google.com/store/apps/details?id=com.draretro.nineandnine"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			    startActivity(intent);
			} catch(ActivityNotFoundException e2) {
				try {
					com.google.android.apps.analytics.a.a.a().a("Share","No-Browser","" + NineAndNine.marketName, 0);
				} catch (Exception e3) {}
				Toast.makeText(this, "ERROR: There are no Browsers installed.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * open facebook
	 */
	final void openFacebook() {
		// -1 keeps showExitDialog from choosing type 2, which needs facebookInstalled and
		// facebookCount >= 0.
		facebookCount=-1;
		savePreferences();
		try {
			// The fb: link goes to an installed app that handles that scheme; the mobile web page
			// below is the fallback.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://NineAndNine"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			startActivity(intent);
		} catch(ActivityNotFoundException e) {
			try {
				com.google.android.apps.analytics.a.a.a().a("Share","No-Facebook","" + NineAndNine.marketName, 0);
			} catch (Exception e2) {}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/NineAndNine"));
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
	    		startActivity(intent);
			} catch(ActivityNotFoundException e2) {
				try {
					com.google.android.apps.analytics.a.a.a().a("Share","No-Browser","" + NineAndNine.marketName, 0);
				} catch (Exception e3) {}
				Toast.makeText(this, "ERROR: There are no Browsers installed.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * open twitter
	 */
	private void openTwitter() {
		// Unlike the other link methods, no counter changes here. The link goes straight to a
		// browser, and a single fallback shows the toast.
		savePreferences();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/#!/NineAndNineGame"));
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			startActivity(intent);
		} catch(ActivityNotFoundException e2) {
			try {
				com.google.android.apps.analytics.a.a.a().a("Share","No-Browser","" + NineAndNine.marketName, 0);
			} catch (Exception e3) {}
			Toast.makeText(this, "ERROR: There are no Browsers installed.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * display the exit dialog.
	 */
	private void showExitDialog() {
		// Default message when no extra offer is chosen; each offer below replaces it with its own
		// text.
		String dialogMess = getString(R.string.menu_exit_dialog);
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.menu_exit)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.menu_exit, new ExitConfirmListener(this));
		// Keeps the neutral button to at most one offer. The spot check runs first, then the
		// branch for the current exitType, then the score offer, and each applies only if nothing
		// earlier did.
		boolean showedExtra=false;
		
		//choose a new one
		if(spotCount>=0) {
			try {
				com.google.android.apps.analytics.a.a.a().a("Exit-Spot","D","" + NineAndNine.marketName, 0);
			} catch (Exception e2) {}
			builder.setNeutralButton(R.string.menu_exit_spot, new SpotExitListener(this));
			dialogMess = getString(R.string.menu_exit_dialog_spot);
			ImageView spotImage = new ImageView(this);
			spotImage.setImageResource(R.drawable.banner_exit_startap);
			spotImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        builder.setView(spotImage);
	        showedExtra=true;
		}
		
		// A type shows its offer only once its counter reaches maxExitCount. It then resets that
		// counter to 0 and picks the next type, skipping types already acted on (counter -1).
		// Example: exitType 1, rateCount 7, maxExitCount 7, facebookInstalled true, facebookCount
		// 0 gives the rate button, rateCount 0 and exitType 2. If no next type qualifies, exitType
		// stays as it was.
		if(!showedExtra && exitType==1) {
			if(rateCount>=maxExitCount) {
				//change type
				try {
					com.google.android.apps.analytics.a.a.a().a("Exit-Rate","D","" + NineAndNine.marketName, 0);
				} catch (Exception e2) {}
				rateCount=0;
				if(facebookInstalled && facebookCount>=0) {
					exitType = 2;
				} else if(shareCount>=0){
					exitType = 3;
				}
				dialogMess = getString(R.string.menu_exit_dialog_rate);
				builder.setNeutralButton(R.string.menu_exit_rate,
		                new RateExitListener(this));
				showedExtra=true;
			}
		} else if(!showedExtra && exitType==2) { 
			if(facebookCount>=maxExitCount) {
				//change type
				try {
					com.google.android.apps.analytics.a.a.a().a("Exit-Facebook","D","" + NineAndNine.marketName, 0);
				} catch (Exception e2) {}
				facebookCount=0;
				if(shareCount>=0){
					exitType = 3;
				} else if(rateCount>=0) {
					exitType = 1;
				}
				dialogMess = getString(R.string.menu_exit_dialog_facebook);
				builder.setNeutralButton(R.string.menu_exit_fb,
		                new FacebookExitListener(this));
				showedExtra=true;
			}
		} else if(!showedExtra && exitType==3) { 
			if(shareCount>=maxExitCount) {
				//change type
				try {
					com.google.android.apps.analytics.a.a.a().a("Exit-Share","D","" + NineAndNine.marketName, 0);
				} catch (Exception e2) {}
				shareCount=0;
				if(rateCount>=0) {
					exitType = 1;
				} else if(facebookInstalled && facebookCount>=0) {
					exitType = 2;
				}
				// After a share offer the threshold becomes 10 for every type. It is persisted
				// with the other values on the next savePreferences.
				maxExitCount = 10;
				dialogMess = getString(R.string.menu_exit_dialog_share);
				builder.setNeutralButton(R.string.menu_exit_share,
		                new ShareExitListener(this));
				showedExtra=true;
			}
		} 
		
		// Score sharing appears only when no offer above was chosen and highScore is non-zero,
		// that is, until shareScore or onCreate or onDestroy clears it.
		if(!showedExtra && highScore!=0) {
			try {
				com.google.android.apps.analytics.a.a.a().a("Exit-Score","D","" + NineAndNine.marketName, 0);
			} catch (Exception e2) {}			
			dialogMess = getString(R.string.menu_exit_dialog_score);
			builder.setNeutralButton(R.string.menu_exit_share,
	                new ScoreExitListener(this));
			showedExtra=true;
		}
		
		// The counter and type changes made above are not saved here; they reach preferences on
		// the next savePreferences, for example in onPause or onStop.
		builder.setMessage(dialogMess);
		builder.create().show();
	}

	/**
	 * about dialog
	 */
	private void showAboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_about_4);
		// versionName is the value read in onCreate, or its fallback.
		builder.setMessage(getString(R.string.app_name)+"   "+versionName+"\n\n© 2012 GameStudio" +
				"\n\n"+getString(R.string.about_quote));
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}
	
	/**
	 * profile dialog
	 */
	final void showProfileDialog() {
		int i;
		// Each of these dialogs sets flagnine to 1000 first. onKeyDown and onResume test that
		// value, so while it holds, back opens the exit dialog and resuming skips the pause
		// dialog.
		NineAndNineView.setFlagnine(1000);
		// One entry per profile, numbered from 1. With profileCount 2 the list reads "1)   " plus
		// getUserName(0), then "2)   " plus getUserName(1). defaultProfile is the index checked at
		// open.
		final CharSequence[] itemsProfiles = new CharSequence[profileCount];
		for(i=0;i<profileCount;i++) {
			itemsProfiles[i]=(i+1)+")   "+NineAndNineView.getUserName(i);
		}

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this)
				.setTitle(R.string.menu_playerprofile)
				.setSingleChoiceItems(itemsProfiles, defaultProfile, 
				new ChoiceSelectListener(this))
				.setPositiveButton(R.string.nine_play, new ResetBoardListener(this))
				.setNegativeButton(android.R.string.cancel, new HideDialogListener(this));
		builder.create().show();
	}
	
	/**
	 * gamemode dialog
	 */
	final void showGameModeDialog() {
		NineAndNineView.setFlagnine(1000);
		// The item order matches the gameMode values, so gameMode 0 checks Standard and gameMode 1
		// checks Puzzle.
		final CharSequence[] itemsModes = {"Standard", "Puzzle"};

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this)
				.setTitle("Game Mode")
				.setSingleChoiceItems(itemsModes, gameMode, 
				new ModeChoiceListener(this))
				.setPositiveButton(R.string.nine_play, new ClearBoardListener(this))
				.setNegativeButton(android.R.string.cancel, new CloseDialogListener(this));
		builder.create().show();
	}
	
	/**
	 * game multiplayer info dialog
	 */
	final void showMultiplayerInfo() {
		NineAndNineView.setFlagnine(1000);
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.multiplayer_info_t);
		// Html.fromHtml lets the string resource carry markup into the message.
		builder.setMessage(Html.fromHtml(getString(R.string.multiplayer_info)));
		builder.setPositiveButton(R.string.nine_continue, new MultiplayerStartListener(this));
		builder.show();
	}
	
	/**
	 * game multiplayer set type dialog
	 */
	final void showMultiplayerSetDialog() {
		// getSetType() is used as the checked index into these three items, in this order.
		final CharSequence[] items = {getString(R.string.menu_multiplayer_set0),
				getString(R.string.menu_multiplayer_set1),
				getString(R.string.menu_multiplayer_set3)};

		NineAndNineView.setFlagnine(1000);
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this)
				.setTitle(R.string.menu_multiplayer1)
				.setSingleChoiceItems(items, NineAndNineView.getSetType(), 
				new SetTypeListener(this))
				.setPositiveButton(R.string.nine_continue, new MultiplayerSetContinueListener(this))
				.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this));
		builder.create().show();
	}

	/**
	 * game multiplayer speed dialog
	 */
	final void showMultiplayerSpeedDialog() {
		// getMultiplayerSpeed() is likewise the checked index into these three speed items.
		final CharSequence[] items = {getString(R.string.menu_multiplayer_speed1),
				getString(R.string.menu_multiplayer_speed2),
				getString(R.string.menu_multiplayer_speed3)};

		NineAndNineView.setFlagnine(1000);
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this)
				.setTitle(R.string.menu_multiplayer2)
				.setSingleChoiceItems(items, NineAndNineView.getMultiplayerSpeed(), 
				new MultiplayerSpeedListener(this))
				.setPositiveButton(R.string.nine_play, new MultiplayerSpeedPlayListener(this))
				.setNegativeButton(android.R.string.cancel, new MultiplayerSpeedCancelListener(this));
		builder.create().show();
	}

	/**
	 * restart the activity
	 */
	public void restartActivity() {
		// The intent is read before finish, so the new instance starts with the same intent.
		// Static fields keep their values across the restart within the process.
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

    /**
     * how to play dialog
     */
    public void showHowToPlay() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogView = factory.inflate(R.layout.howtoplay_layout, null);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.menu_about_1);
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setView(dialogView);
		
		TableLayout tableLayout1 = (TableLayout)dialogView.findViewById(R.id.tableHTP1);
		TableLayout tableLayout2 = (TableLayout)dialogView.findViewById(R.id.tableHTP2);
		TextView firstHTP = (TextView) dialogView.findViewById(R.id.firstHTP);
		TextView txtHTP1 = (TextView) dialogView.findViewById(R.id.txtHTP1);
		// Only the first opening shows the intro text and sets howToPlayShown. The flag is saved at
		// once, because a menu result arrives before onResume reloads the preferences.
		if(NineAndNine.howToPlayShown) {
			firstHTP.setVisibility(View.GONE);
		} else {
			NineAndNine.howToPlayShown = true; 
			savePreferences();
			firstHTP.setText(Html.fromHtml(
					getString(R.string.menu_htp_first)));
			firstHTP.setVisibility(View.VISIBLE);
	    	NineAndNineView.setFlagnine(1000);
	    	NineAndNineView.state=1;
		}
		txtHTP1.setText(Html.fromHtml(getString(R.string.menu_htp_txt1)));
		
		// Each icon is composed offscreen as a 12 by 12 grid of digit bitmaps, with cells
		// gridMargin pixels apart; gridMargin 10 gives a 120 by 120 bitmap. This needs
		// NineAndNineView.digitBitmaps loaded, with entries 0 and 9, before the dialog opens.
		LayoutInflater inflater = getLayoutInflater();
		TableRow tableRow;
		ImageView imageView1;
		Bitmap iconBitmap;
		Canvas canvas1; // use to compose the screen before displaying it.
		
		String desc[] = getResources().getStringArray(R.array.pwup_array);
		int pwupIcons[][]={{0,0,0,1536,1598,8064,8126,1570,1598,0,0,0}, // 12x12 bit patterns, one per power-up
				{272, 432, 224, 224, 432, 272, 0, 312, 888, 584, 968, 392},
				{192, 192, 1008, 1008, 192, 7374, 4638, 4926, 5118, 4926, 4638, 7182},
				{0, 4092, 3804, 3804, 3804, 3804, 3804, 3804, 3804, 3804, 4092, 0},
				{0, 56, 124, 254, 254, 2046, 2302, 4350, 4220, 2104, 2048, 5120},
				{2040, 2052, 4098, 4098, 4370, 5106, 5106, 4114, 4098, 4098, 2052, 2040},
				{1016, 1016, 24, 24, 448, 448, 448, 448, 2032, 992, 448, 128},
				{896, 1984, 2016, 2032, 2040, 1020, 1020, 2040, 2032, 2016, 1984, 896},
				{0, 0, 1536, 3584, 6144, 6198, 6262, 6336, 3968, 1792, 0, 0},
				{0,0,0,1536,1598,1536,1598,1570,1598,0,0,0},
				{272, 432, 224, 224, 432, 272, 64, 64, 264, 1016, 1016, 8},
				{192, 192, 192, 192, 192, 7374, 4638, 4398, 4302, 4398, 4638, 7182},
				{0, 4092, 3796, 3788, 3804, 3740, 3676, 3804, 3292, 2780, 4092, 0},
				{6870, 6870, 528, 8190, 528, 6870, 6870, 528, 8190, 528, 6870, 6870},
				{2040, 2052, 4098, 4626, 4386, 4290, 4290, 4386, 4626, 4098, 2052, 2040},
				{8128, 8128, 192, 192, 3600, 3640, 3708, 3838, 3640, 4088, 2032, 992},
				{6150, 6150, 1416, 624, 1896, 2028, 2028, 1896, 624, 1416, 6150, 6150},
				{0, 0, 1536, 3584, 6144, 6198, 6262, 6336, 3968, 1792, 0, 0}};
		
		int countBitmaps=0;
		int k,p;
		// Patterns 0..8 fill the first table and 9..17 the second. desc[] is indexed by the same k
		// and p, so pwup_array needs at least 18 entries in the same order as pwupIcons.
		for(k=0;k<9;k++) {
    		tableRow = (TableRow) inflater.inflate(R.layout.htp_row, tableLayout1, false);
    		imageView1 = (ImageView)tableRow.findViewById(R.id.imageView1);
			// Bitmap.createBitmap throws IllegalArgumentException when width or height is not
			// positive, so gridMargin must be above 0 here.
			iconBitmap = Bitmap.createBitmap(NineAndNineView.gridMargin*12, NineAndNineView.gridMargin*12, 
					Bitmap.Config.RGB_565); // an optimal format for canvas
			canvas1 = new Canvas(iconBitmap); // offscreen
			for(int i=0;i<12;i++) {
				for(int j=0;j<12;j++) {
		    		// Each int in pwupIcons[k] is one column i of the 12x12 icon. Bits 1..12 are its
		    		// cells, with bit 1 at the bottom row (11-j = 11) and bit 12 at the top; bit 0
		    		// is never read. The shift takes j+1 before shifting, so this tests 1 <<
		    		// (j+1). Example: 1536 = 1024 + 512 sets bits 10 and 9, so j = 9 and 8. Rows 2
		    		// and 3 of that column get digitBitmaps[9] and every other row gets
		    		// digitBitmaps[0].
		    		if((pwupIcons[k][i] &(0x01 << j+1))!=0) {
						// Lit cells use digitBitmaps[9] and unlit cells use digitBitmaps[0], so
						// every cell of the square is drawn.
						canvas1.drawBitmap(NineAndNineView.digitBitmaps[9], 
								i*NineAndNineView.gridMargin, (11-j)*NineAndNineView.gridMargin, null);
		    		} else {
						canvas1.drawBitmap(NineAndNineView.digitBitmaps[0], 
								i*NineAndNineView.gridMargin, (11-j)*NineAndNineView.gridMargin, null);
		    		}
				}
				countBitmaps+=12;
			}
    		imageView1.setImageBitmap(iconBitmap);
    		((TextView)tableRow.findViewById(R.id.htpDesc)).setText(desc[k]);
    		tableLayout1.addView(tableRow);
		}
		// Same drawing as the first loop, for patterns 9 to 17 into the second table, with each
		// row's text taken from desc[p].
		for(p=9;p<18;p++) {
    		tableRow = (TableRow) inflater.inflate(R.layout.htp_row, tableLayout2, false);
    		imageView1 = (ImageView)tableRow.findViewById(R.id.imageView1);
			iconBitmap = Bitmap.createBitmap(NineAndNineView.gridMargin*12, NineAndNineView.gridMargin*12, 
					Bitmap.Config.RGB_565); // an optimal format for canvas
			canvas1 = new Canvas(iconBitmap); // offscreen
			for(int i=0;i<12;i++) {
				for(int j=0;j<12;j++) {
		    		if((pwupIcons[p][i] &(0x01 << j+1))!=0) {
						canvas1.drawBitmap(NineAndNineView.digitBitmaps[9], 
								i*NineAndNineView.gridMargin, (11-j)*NineAndNineView.gridMargin, null);
		    		} else {
						canvas1.drawBitmap(NineAndNineView.digitBitmaps[0], 
								i*NineAndNineView.gridMargin, (11-j)*NineAndNineView.gridMargin, null);
		    		}
				}
				countBitmaps+=12;
			}
			imageView1.setImageBitmap(iconBitmap);
    		((TextView)tableRow.findViewById(R.id.htpDesc)).setText(desc[p]);
    		tableLayout2.addView(tableRow);
		}
		
		// The OK listener gets this activity and runs when the dialog is confirmed.
		alert.setPositiveButton(android.R.string.ok, new WaitCountResetListener(this));
		alert.create().show();
	}
    
    
   	/**
   	 * onActivityResult
   	 */
   	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 ends the start screen. Code 1 handles results from GameOverActivity,
		// which is started here with code 1, and acts on its share, rate and link choices. Code 2
		// maps result codes to the actions below.
		if(requestCode == 0) {
			keepStartScreen = false;
			resultReceived = true;
		} else if (requestCode == 1) {
			fromSubActivity=true;
			if(resultCode == 11 || resultCode == 12 || resultCode == 13) {
				// 11 maps to 1, 12 to 2 and 13 to 3, the same values as the highscores extras that
				// results 210 to 212 send below.
				int shareType=resultCode==11?1:resultCode==12?2:3;
				shareScore(shareType);
			} else if(resultCode == 24) {
				openMarketPage();
			} else if(resultCode == 21) {
				rateApp();
			} else if(resultCode == 22) {
				openFacebook();
			} else if(resultCode == 23) {
				shareApp();
			}
		} else if(requestCode==2) {
			// Result 15 finishes this activity.
			if(resultCode == 15) {
				finish();
			} else if(resultCode == 210) {
	    		try {
					com.google.android.apps.analytics.a.a.a().a("/menu/highscores/hard");
				} catch (Exception e) {}
				// Results 210, 211 and 212 open GameOverActivity with highscores 1, 2 or 3 under
				// request code 1. Its own result then comes back through the code 1 branch above
				// and may lead to shareScore.
				Intent i = new Intent(getBaseContext(), GameOverActivity.class);
				i.putExtra("highscores", 1);
				startActivityForResult(i, 1);
			} else if(resultCode == 211) {
	    		try {
					com.google.android.apps.analytics.a.a.a().a("/menu/highscores/normal");
				} catch (Exception e) {}
				Intent i = new Intent(getBaseContext(), GameOverActivity.class);
				i.putExtra("highscores", 2);
				startActivityForResult(i, 1);
			} else if(resultCode == 212) {
	    		try {
					com.google.android.apps.analytics.a.a.a().a("/menu/highscores/easy");
				} catch (Exception e) {}
				Intent i = new Intent(getBaseContext(), GameOverActivity.class);
				i.putExtra("highscores", 3);
				startActivityForResult(i, 1);
			} else if(resultCode == 220) {
	    		try {
					com.google.android.apps.analytics.a.a.a().a("/menu/share/share");
					com.google.android.apps.analytics.a.a.a().a("Share","Share","" + NineAndNine.marketName, 0);
				} catch (Exception e) {}
				shareApp();
			} else if(resultCode == 221) {
	    		try {
					com.google.android.apps.analytics.a.a.a().a("/menu/share/rate");
					com.google.android.apps.analytics.a.a.a().a("Share","Rate","" + NineAndNine.marketName, 0);
				} catch (Exception e) {}
				rateApp();
			} else if(resultCode == 222) {
	    		try {
					com.google.android.apps.analytics.a.a.a().a("/menu/share/facebook");
					com.google.android.apps.analytics.a.a.a().a("Share","Facebook","" + NineAndNine.marketName, 0);
				} catch (Exception e) {}
				openFacebook();
			} else if(resultCode == 223) {
	    		try {
					com.google.android.apps.analytics.a.a.a().a("/menu/share/twitter");
					com.google.android.apps.analytics.a.a.a().a("Share","Twitter","" + NineAndNine.marketName, 0);
				} catch (Exception e) {}
				openTwitter();
			} else if(resultCode == 240) {
				try {
					com.google.android.apps.analytics.a.a.a().a("/menu/about/howto");
					com.google.android.apps.analytics.a.a.a().a("About","Howto","" + NineAndNine.marketName, 0);
				} catch (Exception e) {}
				showHowToPlay();
			} else if(resultCode == 241) {
				try {
					com.google.android.apps.analytics.a.a.a().a("/menu/about/website");
					com.google.android.apps.analytics.a.a.a().a("About","Website","" + NineAndNine.marketName, 0);
				} catch (Exception e) {}
				// Opens the web page in a browser; if no activity handles ACTION_VIEW for it, a
				// guarded a.a.a().a call runs and a toast shows.
				Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.games.example/android"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				try {
					startActivity(intent);
				} catch(ActivityNotFoundException e) {
					try {
						com.google.android.apps.analytics.a.a.a().a("About","No-Browser","" + NineAndNine.marketName, 0);
					} catch (Exception e2) {}
					Toast.makeText(this, "ERROR: There are no Browsers installed.", Toast.LENGTH_LONG).show();
				}
			} else if(resultCode == 242) {
				try {
					com.google.android.apps.analytics.a.a.a().a("/menu/about/email");
					com.google.android.apps.analytics.a.a.a().a("About","Email","" + NineAndNine.marketName, 0);
				} catch (Exception e) {}
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// message/rfc822 limits the chooser to apps that accept that type; only the
				// recipient is filled in.
				emailIntent.setType("message/rfc822");
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, 
		        		new String[]{"nineandnine@games.example"});
		        try {
		        	startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
		        } catch(ActivityNotFoundException e) {
					try {
				        com.google.android.apps.analytics.a.a.a().a("About","No-Email","" + NineAndNine.marketName, 0);
					} catch (Exception e2) {}
		        	Toast.makeText(this, "ERROR: There are no Email Clients installed.", Toast.LENGTH_LONG).show();
		        }
			} else if(resultCode == 243) {
				try {
					com.google.android.apps.analytics.a.a.a().a("/menu/about/about");
					com.google.android.apps.analytics.a.a.a().a("About","About","" + NineAndNine.marketName, 0);
				} catch (Exception e) {}
				showAboutDialog();
			} else if(resultCode == 244) {
				try {
					com.google.android.apps.analytics.a.a.a().a("/menu/about/eula");
					com.google.android.apps.analytics.a.a.a().a("About","Eula","" + NineAndNine.marketName, 0);
				} catch (Exception e) {}
				EulaDialog.showEula(this);
			}
		}
	}


   	/**
   	 * on Create
   	 */
    @Override
    protected void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
        // requestWindowFeature must come before setContentView, or Android throws, so the window
        // setup runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
     	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	// Build.VERSION.SDK is the API level as a string; "11" parses to 11, which enables the
    	// low-profile call below.
    	NineAndNine.sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        setContentView(R.layout.nineandnine_layout);
        
        try {
        	packageManager = getPackageManager();
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
       	} catch (Exception e) {
       		versionName = "1";
       	}
        
        //Initialize the parts.
        NineAndNine.facebookInstalled = false;
    	// getApplicationInfo throws NameNotFoundException when the package is absent, which counts
    	// as not installed. The flag is reset just above because statics keep old values.
    	try {
    		applicationInfo = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
    		NineAndNine.facebookInstalled = true;
    	} catch(PackageManager.NameNotFoundException e) {
    		NineAndNine.facebookInstalled = false;
       	} catch (Exception e2) {
       		NineAndNine.facebookInstalled = false;
       	}
    	NineAndNine.marketInstalled = false;
    	NineAndNine.amazonInstalled = false;
       	if(!NineAndNine.amazonInstalled) {
	    	try {
	    		applicationInfo = getPackageManager().getApplicationInfo("com.android.vending", 0);
				NineAndNine.marketInstalled = true;
	    	} catch(PackageManager.NameNotFoundException e) {
	    		NineAndNine.marketInstalled = false;
	       	} catch (Exception e2) {
	       		NineAndNine.marketInstalled = false;
	       	}
	    	NineAndNine.slideMeInstalled = false;
	    	// The third store package is probed only when the one before is missing, so at most
	    	// one of marketInstalled and slideMeInstalled ends up true.
	    	if(!NineAndNine.marketInstalled) {
		    	try {
		    		applicationInfo = getPackageManager().getApplicationInfo("com.slideme.sam.manager", 0);
					NineAndNine.slideMeInstalled = true;
		    	} catch(PackageManager.NameNotFoundException e) {
		    		NineAndNine.slideMeInstalled = false;
		       	} catch (Exception e2) {
		    		NineAndNine.slideMeInstalled = false;
		       	}
	    	}
       	}

    	gameView = (NineAndNineView)findViewById(R.id.nineandnine); 
    	// API level 11 and up only; any exception from the helper is ignored.
    	if(NineAndNine.sdkVersion>=11) {
    		//LowProfile
    		try {
		    	new SystemUiHelper().setLowProfileUi(gameView);
    		} catch (Exception e) {}
    	}

    	// Preferences are loaded, this start is counted, then saved at once so startCount persists
    	// even before onPause. On a first run, 0 becomes 1, which onStart uses to detect a first
    	// install.
    	loadPreferences();
    	NineAndNine.startCount++;
    	savePreferences();
    	try {
	    	// If the cipher cannot be built, cryptMode becomes 0, and storeGameState and
	    	// restoreGameState use plain strings.
	    	cipher = new AesCipher();
    	} catch(Exception e) {
    		cryptMode=0;
    	}

        NineAndNine.highScore=0;
    	
    	// While this activity is in front, the volume keys adjust the music stream.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The sounds are set up and loaded here and released in onDestroy.
        SoundManager.getInstance();
        SoundManager.init(this);
        SoundManager.loadSounds();
        
        NineAndNine.keepStartScreen = true;
        
        // A negative value means no brightness has been saved. The default is 0.5, but a system
        // brightness (0 to 255) above 50 is scaled instead: 204 gives 0.8, while 40 keeps 0.5.
        // Saving makes the value non-negative, so this block runs only while none is stored.
        if(NineAndNine.brightness<0) {
        	NineAndNine.brightness = 0.5f;
        	try {
        		int systemBrightness = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
        		if(systemBrightness>50) NineAndNine.brightness = (systemBrightness / (float)255);
        	} catch (Exception e) {}
	        savePreferences();
        }
        
        // Set last; the onStart that follows onCreate reads it and then clears it.
        firstStart = true;
    }

    /**
     * destroy (release)
     */
	@Override
	protected void onDestroy() {
        // Releases the sounds loaded in onCreate; highScore is cleared because the static outlives
        // this instance.
        SoundManager.release();
        NineAndNine.highScore=0;
		super.onDestroy();
	}

	/**
     * KEY_DOWN for back button
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// res stays true for the back key, so it is always consumed. Back never finishes the
    	// activity directly, and while paused it does nothing.
    	boolean res=true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	// flagnine 1000 opens the exit dialog; any other value opens the pause dialog with an
        	// exit button, unless already paused.
        	if(NineAndNineView.getFlagnine() == 1000 && !paused) {
        		try {
    				com.google.android.apps.analytics.a.a.a().a("/backbutton-exit");
    			} catch (Exception e) {}
        		showExitDialog();
        	} else if(!paused) {
        		try {
        			com.google.android.apps.analytics.a.a.a().a("/backbutton-pause");
				} catch (Exception e) {}
        		showPauseDialog(1);
        	}
        } else {
        	res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * on Pause
     */
    @Override
    protected void onPause() {
		super.onPause();
    	// The loop is paused and shut down before storeGameState reads the view's variables. The
    	// state is stored before savePreferences writes statusNine and signature.
    	NineAndNine.running=false;
    	gameThread.pause();
		gameThread.shutdown();
        storeGameState();
		savePreferences();
    }
	
    /**
     * on Resume
     */
    @Override
    protected void onResume() {
		super.onResume();
		
		// Reloading overwrites the static fields with the last saved values. restoreGameState then
		// uses the reloaded statusNine and signature.
		loadPreferences();
		restoreGameState();
	    // ConfNine.applyBrightness receives the brightness just reloaded from preferences.
	    ConfNine.applyBrightness(this,NineAndNine.brightness);
		
	    // A return from request code 1 skips the pause dialog and sets state 1.
	    if(fromSubActivity) {
	    	NineAndNineView.state=1;
	    	fromSubActivity=false;
	    } else {
	    	// Otherwise a flagnine other than 1000, when not already paused, sets paused and shows
	    	// the pause dialog without an exit button. In every other case paused is cleared and
	    	// state set to 1.
	    	if(NineAndNineView.getFlagnine()!=1000 && !NineAndNine.paused) {
				NineAndNine.paused=true;
		    	try {
					com.google.android.apps.analytics.a.a.a().a("/start-pause");
				} catch (Exception e) {}
				showPauseDialog(0);
		    } else {
		    	NineAndNineView.state=1;
		    	NineAndNine.paused=false;
		    }
			
	    } 
	    
    	// Takes a fresh thread reference on each resume, since onPause shut the old one down;
    	// running is set true only after that.
    	gameView.attachHandler(handler);
		gameThread=gameView.getThread();
    	NineAndNine.running=true;
    }

    /**
     * on Save Instance State
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Delegates to the thread fetched by the last onResume.
    	gameThread.saveState(outState);
    }
    
    /**
     * on Start
     */
    @Override
    protected void onStart() {
		super.onStart();
		// Runs only on the first onStart after onCreate. marketName goes by priority:
		// amazonInstalled gives "AMZ", then marketInstalled "GOO", then slideMeInstalled "SAM".
		// Otherwise it keeps its current value, "NO" from the initializer, and later guarded calls
		// pass it as their label.
		if(firstStart) {
			if(NineAndNine.cryptMode==0) {
	        	try {
					com.google.android.apps.analytics.a.a.a().a("Crypt","NO","", 0);
				} catch (Exception e) {}
			}
	        try {
	        	if(amazonInstalled) {
	        		NineAndNine.marketName = "AMZ";
			        com.google.android.apps.analytics.a.a.a().a("Market","AMZ","", 0);
	        	} else if(marketInstalled) {
	        		NineAndNine.marketName = "GOO";
			        com.google.android.apps.analytics.a.a.a().a("Market","YES","", 0);
	        	} else {
	        		if(NineAndNine.slideMeInstalled) {
	        			NineAndNine.marketName = "SAM";
				        com.google.android.apps.analytics.a.a.a().a("Market","SAM","", 0);
	        		} else {
				        com.google.android.apps.analytics.a.a.a().a("Market","NO","", 0);
	        		}
	        	}
	        } catch (Exception e) {}
	        try {
	        	if(NineAndNine.facebookInstalled) {
			        com.google.android.apps.analytics.a.a.a().a("Facebook","YES","" + NineAndNine.marketName, 0);
	        	} else {
			        com.google.android.apps.analytics.a.a.a().a("Facebook","NO","" + NineAndNine.marketName, 0);
	        	}
	        } catch (Exception e) {}
	        try {
        		com.google.android.apps.analytics.a.a.a().a("Version",""+versionName,"" + NineAndNine.marketName, 0);
	        } catch (Exception e) {}
	        // startCount 1 means the first start ever recorded in preferences. The label is
	        // getManufacturer() plus Build.MODEL.
	        if(startCount==1) {
	        	try {
		        	String userInfo = NineAndNine.getManufacturer() + " " + Build.MODEL;
		        	if(amazonInstalled) {
					    com.google.android.apps.analytics.a.a.a().a("U-Install","Amazon",userInfo, 0);
		        	} else {
		        		if(marketInstalled) {
						    com.google.android.apps.analytics.a.a.a().a("U-Install","Market",userInfo, 0);
		        		} else {
			        		if(NineAndNine.slideMeInstalled) {
							    com.google.android.apps.analytics.a.a.a().a("U-Install","Slideme",userInfo, 0);
			        		} else {
							    com.google.android.apps.analytics.a.a.a().a("U-Install","Other",userInfo, 0);
			        		}
		        		}
		        	}
	        	} catch (Exception e) {}
	        }
		}
		firstStart = false;
		// Recorded on every start, visible or not after onCreate; resultReceived is reset so only
		// a result after this start sets it.
		startTime = System.currentTimeMillis();
		resultReceived = false;
    }
	

    /**
     * on Stop
     */
    @Override
    protected void onStop() {
		super.onStop();
		// The stop time is recorded and then saved with all other preferences, so loadPreferences
		// can read it back.
		stopTime = System.currentTimeMillis();
		savePreferences();
    }
    
}
