/*
 * Drives the game's menu: one inflated layout whose list, settings panel and profile editor are
 * shown or hidden according to menuState, with a single ArrayAdapter over menuItems refilled for
 * each screen. onCreate must build the views, then create the adapter, then show the main menu
 * before attaching the adapter, because every show method calls notifyDataSetChanged. Settings
 * live in static fields of NineAndNine and saveSettings writes them to the default
 * SharedPreferences. Choices the game must act on are returned through setResult, either as an
 * Intent action (Exit, Restart, Screen) or as a numeric result code, and most of them then finish
 * the activity.
 */
package com.draretro.nineandnine;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

// ----------------------------------------------------------------------

public class MenuActivity extends com.google.android.apps.analytics.a.m
{
	/**
	 * Backing list for the adapter; each show method clears and refills it in place, so the
	 * adapter always sees the same list object.
	 */
	private ArrayList<String> menuItems = new ArrayList<String>();
	
	// Main layout
	private View menuView;
	private TextView titleView;
	private Button backButton;
	private Button exitButton;

	private TextView profileNameView;
	
	// Settings menu
	private ScrollView settingsView;
	private LinearLayout profileLayout;
	private LinearLayout radio3Layout;
	private SeekBar brightnessSeekBar;
	private TextView autoBrightnessLabel;
	
	private RadioButton difficultyRadio1;
	private RadioButton difficultyRadio2;
	private RadioButton difficultyRadio3;
	private RadioButton audioRadio1;
	private RadioButton audioRadio2;
	private RadioButton screenRadio1;
	private RadioButton screenRadio2;
	private RadioButton screenRadio3;
	
	// List section
	private LinearLayout listLayout;
	
	// Profiles menu and its footer
	private FrameLayout footerView;
	private LinearLayout footerProfilesLayout;
    private Button newProfileButton;
    private Button deleteProfileButton;
    private CheckBox defaultProfileCheck;
    EditText playerNameEdit;  
	
	private RadioButton profileModeRadio1;
	private RadioButton profileModeRadio2;
	
	private ArrayAdapter adapter;
	
	/**
	 * Which screen is showing: 1 main, 20 profile list, 21 high scores, 22 share, 23 options, 24
	 * about, 30 single-profile editor. onKeyDown and onListItemClick branch on it.
	 */
	int menuState = 1;
	/**
	 * Index of the profile open in the editor; the back key in state 30 writes the edited name to
	 * this index.
	 */
	int selectedProfile = 0;
	/**
	 * Local copy of NineAndNine.defaultProfile, refreshed in onCreate and selectProfile.
	 */
	int defaultProfile = 0;
	
	/**
	 * Inflates both layouts, finds every view, wires the listeners and sets each control to the
	 * current static settings. The options and profile panels start hidden. It must run before
	 * showMainMenu, which uses these fields.
	 */
	private void buildViews()
	{
		int manualBrightness = 1;
		LayoutInflater factory = LayoutInflater.from(this);

		// Build the main Menu layout
		menuView = factory.inflate(R.layout.menu_layout,  null);
		titleView = (TextView) menuView.findViewById(R.id.menutitle);
		backButton = (Button) menuView.findViewById(R.id.btnBack);
		exitButton = (Button) menuView.findViewById(R.id.btnExitMenu);
		profileNameView = (TextView) menuView.findViewById(R.id.textProfileName);

		backButton.setText(R.string.nine_back);
		backButton.setOnClickListener(new OnClickListener() 
	    {
	        // Passing a null event works because the BACK branch of onKeyDown never reads the
	        // event.
	        public void onClick(View view)
	        {
	        	// Same as pressing the back key
	        	MenuActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	        }
	    });

		exitButton.setText(R.string.nine_exit_menu);
	    exitButton.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view)
	        {
	        	// The Exit action tells the caller to quit as well; finish follows at once, with
	        	// no confirmation dialog, unlike the Exit list item.
	        	MenuActivity.this.setResult(RESULT_OK, (new Intent()).setAction("Exit"));
	    		
	        	MenuActivity.this.finish();
	        }
	    });
	    
	    settingsView = (ScrollView) menuView.findViewById(R.id.menusettings);
	    
	    profileLayout = (LinearLayout) menuView.findViewById(R.id.menuprofile);
	    radio3Layout = (LinearLayout) menuView.findViewById(R.id.menuradio3);
	    
		// Set the user-defined brightness		
		brightnessSeekBar = (SeekBar) menuView.findViewById(R.id.backlightcontrol);
		autoBrightnessLabel = (TextView) menuView.findViewById(R.id.menuseekbarauto);
		// Brightness is held as a fraction and the bar as a percentage, e.g. 0.45 becomes progress
		// 45; the cast truncates any remainder.
		brightnessSeekBar.setProgress((int) (NineAndNine.brightness*100));
		
		// Do not enable brightness control if the Android system has been set to automatic by the system or the user 
		if (NineAndNine.sdkVersion >= 8) // (android.os.Build.VERSION.SDK >= "8")
		{
			try
			{
				// SCREEN_BRIGHTNESS_MODE exists only from API level 8, hence the version check; on
				// older versions, or if this read throws, manual control is assumed.
				if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
					manualBrightness = 0;
				else
					manualBrightness = 1;
			}
			catch (Exception e)
			{
				manualBrightness = 1;
			}
		}
		// With automatic brightness the bar is disabled and the auto label shown in its place.
		if (manualBrightness == 0)
		{
			autoBrightnessLabel.setVisibility(View.VISIBLE);
			brightnessSeekBar.setEnabled(false);
		}
		else
		{
			brightnessSeekBar.setEnabled(true);
			autoBrightnessLabel.setVisibility(View.GONE);
		}
			
		// Add a change listener whenever the user changes the brightness
		brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessBarListener(this));
		
		difficultyRadio1 = (RadioButton) menuView.findViewById(R.id.ButtonR11);
		difficultyRadio2 = (RadioButton) menuView.findViewById(R.id.ButtonR12);
		difficultyRadio3 = (RadioButton) menuView.findViewById(R.id.ButtonR13);
		audioRadio1 = (RadioButton) menuView.findViewById(R.id.ButtonR21);
		audioRadio2 = (RadioButton) menuView.findViewById(R.id.ButtonR22);
		screenRadio1 = (RadioButton) menuView.findViewById(R.id.ButtonR31);
		screenRadio2 = (RadioButton) menuView.findViewById(R.id.ButtonR32);
		screenRadio3 = (RadioButton) menuView.findViewById(R.id.ButtonR33);
		
		defaultProfileCheck = (CheckBox) menuView.findViewById(R.id.checkdefault);
		playerNameEdit = (EditText) menuView.findViewById(R.id.playername);
	    // ControlCharFilter runs first, then the 20-character cap; onKeyDown also trims to 20 when
	    // saving.
	    InputFilter filters[] = new InputFilter[2];
	    filters[0]=new ControlCharFilter(this);
        filters[1]=new InputFilter.LengthFilter(20);	    
		playerNameEdit.setFilters(filters);
		
		playerNameEdit.setFocusable(true);
		playerNameEdit.setFocusableInTouchMode(true);
		
		difficultyRadio1.setText("   " + getString(R.string.menu_diff_1));
		difficultyRadio1.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view)
	        {
	        	// Difficulty values 3, 4 and 5 map to the three buttons. Each change flags a new
	        	// game, saves in mode 2 (settings only, no game status or signature) and asks the
	        	// caller to restart.
	        	NineAndNine.difficulty = 3;
	        	NineAndNine.newgame = true;
		    	difficultyRadio1.setChecked(true);
		    	difficultyRadio2.setChecked(false);
		    	difficultyRadio3.setChecked(false);
	        	saveSettings(2);
	        	MenuActivity.this.setResult(RESULT_OK, (new Intent()).setAction("Restart"));
			}
	    });
		difficultyRadio2.setText("   " + getString(R.string.menu_diff_2));
		difficultyRadio2.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view)
	        {
	        	NineAndNine.difficulty = 4;
	        	NineAndNine.newgame = true;
		    	difficultyRadio1.setChecked(false);
		    	difficultyRadio2.setChecked(true);
		    	difficultyRadio3.setChecked(false);
	        	saveSettings(2);
	        	MenuActivity.this.setResult(RESULT_OK, (new Intent()).setAction("Restart"));
			}
	    });
		difficultyRadio3.setText("   " + getString(R.string.menu_diff_3));
		difficultyRadio3.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view)
	        {
	        	NineAndNine.difficulty = 5;
	        	NineAndNine.newgame = true;
		    	difficultyRadio1.setChecked(false);
		    	difficultyRadio2.setChecked(false);
		    	difficultyRadio3.setChecked(true);
	        	saveSettings(2);
	        	MenuActivity.this.setResult(RESULT_OK, (new Intent()).setAction("Restart"));
			}
	    });
		audioRadio1.setText("   " + getString(R.string.menu_audio_1));
		audioRadio1.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view)
	        {
	        	// Audio sets no result, so the caller is not told; only the flag and the stored
	        	// preference change.
	        	NineAndNine.audioOn = true;
	        	audioRadio1.setChecked(true);
	        	audioRadio2.setChecked(false);
	        	saveSettings(2);
			}
	    });
		audioRadio2.setText("   " + getString(R.string.menu_audio_2));
		audioRadio2.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view)
	        {
	        	NineAndNine.audioOn = false;
	        	audioRadio1.setChecked(false);
	        	audioRadio2.setChecked(true);
	        	saveSettings(2);
			}
	    });
		screenRadio1.setText("   " + getString(R.string.menu_screen_1));
		screenRadio1.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view)
	        {
	        	// screenMode 0 to 2 matches the three screen buttons; the Screen action lets the
	        	// caller react to the new mode.
	        	NineAndNine.screenMode = 0;
	        	screenRadio1.setChecked(true);
	        	screenRadio2.setChecked(false);
	        	screenRadio3.setChecked(false);
	        	saveSettings(2);
	        	MenuActivity.this.setResult(RESULT_OK, (new Intent()).setAction("Screen"));
			}
	    });
		screenRadio2.setText("   " + getString(R.string.menu_screen_2));
		screenRadio2.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view)
	        {
	        	NineAndNine.screenMode = 1;
	        	screenRadio1.setChecked(false);
	        	screenRadio2.setChecked(true);
	        	screenRadio3.setChecked(false);
	        	saveSettings(2);
	        	MenuActivity.this.setResult(RESULT_OK, (new Intent()).setAction("Screen"));
			}
	    });
		screenRadio3.setText("   " + getString(R.string.menu_screen_3));
		screenRadio3.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view)
	        {
	        	NineAndNine.screenMode = 2;
	        	screenRadio1.setChecked(false);
	        	screenRadio2.setChecked(false);
	        	screenRadio3.setChecked(true);
	        	saveSettings(2);
	        	MenuActivity.this.setResult(RESULT_OK, (new Intent()).setAction("Screen"));
			}
	    });
		
		// Check the buttons matching the current settings
		if (NineAndNine.difficulty <= 3)
			difficultyRadio1.setChecked(true);
		else
			if (NineAndNine.difficulty <= 4)
				difficultyRadio2.setChecked(true);
			else
				difficultyRadio3.setChecked(true);
	
		if (NineAndNine.audioOn == true)
			audioRadio1.setChecked(true);
		else
			audioRadio2.setChecked(true);
		
		if (NineAndNine.screenMode == 0)
			screenRadio1.setChecked(true);
		else
			if (NineAndNine.screenMode == 1)
				screenRadio2.setChecked(true);
			else
				screenRadio3.setChecked(true);
	
		int widthInt = 0;
		int heightInt = 0;
		
		try
		{
			widthInt = NineAndNineView.surfaceWidth;
			heightInt = NineAndNineView.surfaceHeight;
		}
		catch (Exception e)
		{			
		}
		
		// Hide buttons that aren't supported, based on the screen resolution
		if (NineAndNine.sdkVersion > 3) // (android.os.Build.VERSION.SDK > "3")
		{
			// A zero size means the surface size is unknown, so nothing is hidden. Otherwise, e.g.
			// 240x400 passes the first test but fails 288x480, so only the third screen option
			// goes; below 240 wide or 400 high the whole third group is hidden.
			if ((widthInt <= 0)||(heightInt <= 0))
			{
			}
			else 
				if ((widthInt < 240)||(heightInt < 400))
				{
					radio3Layout.setVisibility(LinearLayout.GONE);				
				}
				else 
					if ((widthInt < 288)||(heightInt < 480))
					{
						screenRadio3.setVisibility(RadioButton.GONE);
					}
		}
		else
		{
			// SDK level 3 or lower always hides the screen-mode group.
			radio3Layout.setVisibility(LinearLayout.GONE);
		}
				
		settingsView.setVisibility(ScrollView.GONE);
	    
		profileLayout.setVisibility(LinearLayout.GONE);
		
		// Build the main List layout
		listLayout = (LinearLayout) menuView.findViewById(R.id.menulist);

		defaultProfileCheck.setText("   " + getString(R.string.menu_profiles_set_def));
		defaultProfileCheck.setOnClickListener(new ToggleSelectionListener(this));
	    
	    deleteProfileButton = (Button) menuView.findViewById(R.id.btnDeleteProfile);
	    deleteProfileButton.setText(R.string.menu_profiles_delete);
	    
	    deleteProfileButton.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view)
	        {
	        	confirmDeleteProfile();
	        }
	    });
		
	    // Build the footer for the profiles menu
		footerView = (FrameLayout) factory.inflate(R.layout.menu_footer_profiles,  null);
		// Shown only on the profile list screen; showMainMenu and selectProfile hide it again.
		footerProfilesLayout = (LinearLayout) footerView.findViewById(R.id.menuFooterProfiles2);
		
	    newProfileButton = (Button) footerView.findViewById(R.id.btnNewProfile);
	    newProfileButton.setText(R.string.menu_profiles_new);
	    
	    newProfileButton.setOnClickListener(new NewProfileClickListener(this));
		
		profileModeRadio1 = (RadioButton) footerView.findViewById(R.id.ButtonR41);
		profileModeRadio2 = (RadioButton) footerView.findViewById(R.id.ButtonR42);

		profileModeRadio1.setText("   " + getString(R.string.menu_profiles_mode_1));
		profileModeRadio1.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view)
	        {
	        	// Saves in mode 1, so the game status and signature are stored along with the mode
	        	// flag.
	        	NineAndNine.multiProfilesEnabled = false;
	        	saveSettings(1);
	        	profileModeRadio1.setChecked(true);
	        	profileModeRadio2.setChecked(false);		    	
			}
	    });
		profileModeRadio2.setText("   " + getString(R.string.menu_profiles_mode_2));
		profileModeRadio2.setOnClickListener(new OnClickListener() 
	    {
	        public void onClick(View view)
	        {
	        	NineAndNine.multiProfilesEnabled = true;
	        	saveSettings(1);
	        	profileModeRadio1.setChecked(false);
	        	profileModeRadio2.setChecked(true);
			}
	    });
		
		// Same check as in showProfilesMenu, which runs it again each time the list opens.
		if (NineAndNine.multiProfilesEnabled == true)
		{
        	profileModeRadio2.setChecked(true);
		}
		else
		{
			profileModeRadio1.setChecked(true);
		}
		
		try
		{
			// Any exception here is swallowed so the menu still opens.
			playerNameEdit.setNextFocusDownId(R.id.btnBack);
		}
		catch (Exception e)
		{			
		}
		
		setContentView(menuView);

		// The footer is added here, before onCreate calls setListAdapter, which older Android list
		// views require.
		getListView().addFooterView(footerView);
	}
	
	/**
	 * Mode 1 first snapshots the game state from NineAndNineView into NineAndNine.statusNine,
	 * encrypted with the shared cipher when cryptMode is 1, plus the signature, and stores both.
	 * Any other mode writes only the seven setting values. If encryption throws, both status and
	 * signature are stored as empty strings. Each value is committed through its own editor.
	 */
	final void saveSettings(int saveMode)
	{
		// Save the current state 
		if (saveMode == 1)
		{			
			// Then save the current status if the mode is #1
			if (NineAndNine.cryptMode == 1)
			{
				try
				{
					NineAndNine.statusNine = NineAndNine.cipher.encrypt(NineAndNineView.getVars());
					NineAndNine.signature = NineAndNineView.getPubSig();
				}
				catch (Exception e)
				{
					NineAndNine.statusNine = "";
					NineAndNine.signature = "";
				}				
			}
			else
			{
				NineAndNine.statusNine = NineAndNineView.getVars();
				NineAndNine.signature = NineAndNineView.getPubSig();
			}
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefs.edit().putInt("difficultynine", NineAndNine.difficulty).commit();
		prefs.edit().putBoolean("audionine", NineAndNine.audioOn).commit();
		prefs.edit().putInt("screennine", NineAndNine.screenMode).commit();
		prefs.edit().putInt("numprofiles", NineAndNine.profileCount).commit();
		prefs.edit().putInt("defprofile", NineAndNine.defaultProfile).commit();
		prefs.edit().putBoolean("boolmultiprofiles", NineAndNine.multiProfilesEnabled).commit();
		prefs.edit().putFloat("brightnessuser", NineAndNine.brightness).commit();
		
		// ... then save the current status if required
		if (saveMode == 1)
		{							
			prefs.edit().putString("statusnine", NineAndNine.statusNine).commit();
		}
			
		// ... then save the public signature if required
		if (saveMode == 1)
		{						
			prefs.edit().putString("signine", NineAndNine.signature).commit();
		}				
	}
	
	/**
	 * The order of these six items must match the position switch for state 1 in onListItemClick.
	 * It also hides every panel the other screens may have shown, so it is the common return
	 * point.
	 */
	final void showMainMenu()
	{	
		menuState = 1;
		menuItems.clear();
		menuItems.add(getString(R.string.menu_profiles));
		menuItems.add(getString(R.string.menu_highscores));
		menuItems.add(getString(R.string.menu_share));
		menuItems.add(getString(R.string.menu_options));
		menuItems.add(getString(R.string.menu_about));
		menuItems.add(getString(R.string.menu_exit));
		adapter.notifyDataSetChanged();
		
		backButton.setVisibility(View.INVISIBLE);
		titleView.setText(getString(R.string.menu));
		
	    listLayout.setVisibility(LinearLayout.VISIBLE);
		settingsView.setVisibility(ScrollView.GONE);
		profileLayout.setVisibility(LinearLayout.GONE);
		footerProfilesLayout.setVisibility(LinearLayout.GONE);

		menuView.invalidate();
	}
	
	/**
	 * A num at or past profileCount is the new-profile slot: a user is added and saved in mode 1,
	 * and turning one profile into two switches multi-profile mode on. Positions are 0-based but
	 * shown 1-based, e.g. num 0 shows as profile 1.
	 */
	final void selectProfile(int num)
	{
		if (num >= NineAndNine.profileCount)
		{
			if (NineAndNine.profileCount == 1)
			{
				NineAndNine.multiProfilesEnabled = true;
			}						
			NineAndNineView.addUser();
			saveSettings(1);
			profileNameView.setText(getString(R.string.menu_profiles_name_new, num+1));
		}
		else
			profileNameView.setText(getString(R.string.menu_profiles_name, num+1));
		
		// profileCount is read after any addUser call above, so a newly added second profile makes
		// the delete button visible.
		if (NineAndNine.profileCount == 1)
			deleteProfileButton.setVisibility(View.GONE);
		else
			deleteProfileButton.setVisibility(View.VISIBLE);
			
		selectedProfile = num;
		defaultProfile = NineAndNine.defaultProfile;
		if (NineAndNine.defaultProfile == num)
			defaultProfileCheck.setChecked(true);
		else
			defaultProfileCheck.setChecked(false);			
		
		playerNameEdit.setText(NineAndNineView.getUserName(num), TextView.BufferType.EDITABLE);
		
		// State 30 empties the list and shows only the editor; the back key saves the name from
		// here.
		menuState = 30;
		menuItems.clear();
		adapter.notifyDataSetChanged();
		
		backButton.setVisibility(View.VISIBLE);
	    
	    listLayout.setVisibility(LinearLayout.GONE);
	    
	    titleView.setText(getString(R.string.menu) + " » " + getString(R.string.menu_profiles));
	   
	    footerProfilesLayout.setVisibility(LinearLayout.GONE);
	    profileLayout.setVisibility(LinearLayout.VISIBLE);
	    
	    menuView.invalidate();
	}
	
	
	/**
	 * Lists each profile as "1)  name", marks the default one, and shows the footer with the
	 * new-profile button and mode radios. It is reached from the main menu and when leaving the
	 * editor.
	 */
	final void showProfilesMenu()
	{	
		try
		{
			// Any exception from this call is swallowed so the screen still opens; the other show
			// methods and onStart do the same.
			com.google.android.apps.analytics.a.a.a().a("/menu/profiles");
			
		}
		catch (Exception e)
		{			
		}  		
		
		menuState = 20;
		menuItems.clear();
		for (int i=0; i<NineAndNine.profileCount; i++)
		{
			String defLabel = "";
			if (NineAndNine.defaultProfile == i)
				defLabel = "     (" + getString(R.string.menu_profiles_default) + ")";
			menuItems.add((i+1) +")  " + NineAndNineView.getUserName(i) + defLabel);
		}
		
		adapter.notifyDataSetChanged();
		
		if (NineAndNine.multiProfilesEnabled == true)
		{
        	profileModeRadio2.setChecked(true);
		}
		else
		{
			profileModeRadio1.setChecked(true);
		}

		backButton.setVisibility(View.VISIBLE);
		titleView.setText(getString(R.string.menu) + " » " + getString(R.string.menu_profiles));
		footerProfilesLayout.setVisibility(LinearLayout.VISIBLE);
	    
	    listLayout.setVisibility(LinearLayout.VISIBLE);
	    profileLayout.setVisibility(LinearLayout.GONE);
		menuView.invalidate();
	}

	/**
	 * Reached only from state 1, where the list is already visible, so no panel visibility changes
	 * are needed; items 0 to 2 lead to result codes 210 to 212.
	 */
	private void showHighscoresMenu()
	{
		try
		{
			com.google.android.apps.analytics.a.a.a().a("/menu/highscores");
			
		}
		catch (Exception e)
		{			
		}  		
		
		
		menuState = 21;
		menuItems.clear();
		menuItems.add(getString(R.string.menu_diff_10));
		menuItems.add(getString(R.string.menu_diff_20));
		menuItems.add(getString(R.string.menu_diff_30));
		adapter.notifyDataSetChanged();

		backButton.setVisibility(View.VISIBLE);
		titleView.setText(getString(R.string.menu) + " » " + getString(R.string.menu_highscores));
		menuView.invalidate();
	}
	
	/**
	 * Like the high-score screen: only the list content and title change, and items 0 to 3 lead to
	 * codes 220 to 223.
	 */
	private void showShareMenu()
	{
		try
		{
			com.google.android.apps.analytics.a.a.a().a("/menu/share");
			
		}
		catch (Exception e)
		{			
		}  		
		
		menuState = 22;
		menuItems.clear();
		menuItems.add(getString(R.string.menu_share_1));
		menuItems.add(getString(R.string.menu_share_2));
		menuItems.add(getString(R.string.menu_share_3));
		menuItems.add(getString(R.string.menu_share_4));
		adapter.notifyDataSetChanged();

		backButton.setVisibility(View.VISIBLE);
		titleView.setText(getString(R.string.menu) + " » " + getString(R.string.menu_share));
		menuView.invalidate();
	}
	
	/**
	 * Empties the list and swaps it for the settings scroll view; the back key restores both
	 * through showMainMenu.
	 */
	private void showOptionsMenu()
	{		
		try
		{
			com.google.android.apps.analytics.a.a.a().a("/menu/options");
			
		}
		catch (Exception e)
		{			
		}  		
		
		menuState = 23;
		menuItems.clear();
		adapter.notifyDataSetChanged();
		
		backButton.setVisibility(View.VISIBLE);
	    
	    listLayout.setVisibility(LinearLayout.GONE);	    
	    titleView.setText(getString(R.string.menu) + " » " + getString(R.string.menu_options));
	   
	    settingsView.setVisibility(ScrollView.VISIBLE);	    
	    menuView.invalidate();
	}
	
	/**
	 * Items 0 to 4 lead to result codes 240 to 244.
	 */
	private void showAboutMenu()
	{
		try
		{
			com.google.android.apps.analytics.a.a.a().a("/menu/about");
			
		}
		catch (Exception e)
		{			
		}  		
		
		
		menuState = 24;
		menuItems.clear();
		menuItems.add(getString(R.string.menu_about_1));
		menuItems.add(getString(R.string.menu_about_2));
		menuItems.add(getString(R.string.menu_about_3));
		menuItems.add(getString(R.string.menu_about_4));
		menuItems.add(getString(R.string.menu_about_5));
		adapter.notifyDataSetChanged();

		backButton.setVisibility(View.VISIBLE);
		titleView.setText(getString(R.string.menu) + " » " + getString(R.string.menu_about));
		menuView.invalidate();
	}
	
    /**
     * Cancel only closes the dialog; the positive button is handled by
     * ConfirmDeleteDialogListener.
     */
    final void confirmDeleteProfile()
	{
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.menu_profiles_delete_confirm)
		.setMessage(R.string.menu_profiles_delete_confirm_dialog)
		.setNegativeButton(android.R.string.cancel, null)
		.setPositiveButton(R.string.menu_profiles_delete_delete, new ConfirmDeleteDialogListener(this)).show();	
	}
    
	/**
	 * The positive button is handled by ConfirmExitListener; cancel leaves the main menu as it
	 * was.
	 */
	private void confirmExit()
	{
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.menu_exit)
		.setMessage(R.string.menu_exit_dialog)
		.setNegativeButton(android.R.string.cancel, null)
		.setPositiveButton(android.R.string.ok, new ConfirmExitListener(this)).show();	
	}
	
	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

		defaultProfile = NineAndNine.defaultProfile;
		
		// Create the menu views
		buildViews();

		// Prepare the list adapter
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuItems);		
		// The adapter already exists here, so notifyDataSetChanged inside showMainMenu has a
		// target; menuItems is filled before setListAdapter attaches it.
		showMainMenu();			
		setListAdapter(adapter);	
	}

	/**
	 * Back moves up one level: states 20 to 24 return to the main menu, and the editor saves the
	 * name trimmed to 20 characters (e.g. 25 characters keep the first 20) with the game status
	 * before going back to the profile list. From the main menu it finishes, keeping any result
	 * set earlier by a settings change. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if ((menuState == 20)||(menuState == 21)||(menuState == 22)||(menuState == 23)||(menuState == 24))
			{
				showMainMenu();			
			}			
			else
			{
				if (menuState == 30)
				{
					if (playerNameEdit.getText().toString().length() > 20)
						NineAndNineView.setUserName(playerNameEdit.getText().toString().substring(0,20), selectedProfile);
					else
						NineAndNineView.setUserName(playerNameEdit.getText().toString(), selectedProfile);
					
					saveSettings(1);
					showProfilesMenu();
				}
				else
					finish();				
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Result codes are the state number times 10 plus the position, e.g. state 22 position 3 gives
	 * 223. State 23 shows no list items, state 30 is not handled, and out-of-range positions do
	 * nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		if (menuState == 1)
		{
			switch (position)
			{
			case 0:
				showProfilesMenu();
				break;
			case 1:
				showHighscoresMenu();
				break;
			case 2:
				showShareMenu();
				break;
			case 3:
				showOptionsMenu();
				break;
			case 4:
				showAboutMenu();
				break;
			case 5:
				confirmExit();
				break;
			default:
				break;
			}
		}
		else
			if (menuState == 20)
			{
				// Any position in state 20, including one at or past profileCount, goes to
				// selectProfile, which treats the latter as a new profile.
				selectProfile(position);
			}
			else			
				if (menuState == 21)
				{
					switch (position)
					{
					case 0:
						MenuActivity.this.setResult(210);
						MenuActivity.this.finish();
						break;
					case 1:
						MenuActivity.this.setResult(211);
						MenuActivity.this.finish();
						break;
					case 2:
						MenuActivity.this.setResult(212);
						MenuActivity.this.finish();
						break;
					default:
						break;
					}
				}
				else			
					if (menuState == 22)
					{
						switch (position)
						{
						case 0:
							MenuActivity.this.setResult(220);
							MenuActivity.this.finish();
							break;
						case 1:
							MenuActivity.this.setResult(221);
							MenuActivity.this.finish();
							break;
						case 2:
							MenuActivity.this.setResult(222);
							MenuActivity.this.finish();
							break;
						case 3:
							MenuActivity.this.setResult(223);
							MenuActivity.this.finish();
							break;
						default:
							break;
						}
					}
					else
						if (menuState == 24)
						{
							switch (position)
							{
							case 0:
								MenuActivity.this.setResult(240);
								MenuActivity.this.finish();
								break;
							case 1:
								MenuActivity.this.setResult(241);
								MenuActivity.this.finish();
								break;
							case 2:
								MenuActivity.this.setResult(242);
								MenuActivity.this.finish();
								break;
							case 3:
								MenuActivity.this.setResult(243);
								MenuActivity.this.finish();
								break;
							case 4:
								MenuActivity.this.setResult(244);
								MenuActivity.this.finish();
								break;
							default:
								break;
							}
						}
	}

	/**
	 * Reapplies the stored brightness each time the activity comes back to the foreground, so the
	 * menu follows the current setting.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	
		// Set the brightness of the MenuActivity
		ConfNine.applyBrightness(this,NineAndNine.brightness);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	    try
		{ 
			com.google.android.apps.analytics.a.a.a().a("/menu");
			
		}
		catch (Exception e)
		{			
		}  		
	}
}
