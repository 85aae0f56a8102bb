/*
 * Flips the activity's matchType between 0 and 1 on click, then rebuilds the activity's view and
 * reloads its highscores.
 */
package com.draretro.nineandnine;

import android.view.View;

class CountryToggleListener implements View.OnClickListener {
	final ScoreLoader task;
	
	CountryToggleListener(ScoreLoader task) {
		this.task = task;
	}
	
	@Override
	public void onClick(View v) {
        try { com.google.android.apps.analytics.a.a.a().a("Nine", "Country", "", 0); } catch (Exception ex) { }
        // Any value other than 0 becomes 0.
        if (task.activity.matchType == 0) {
        	task.activity.matchType = 1;
        } else {
        	task.activity.matchType = 0;
        }
        task.activity.buildView();
        task.activity.loadHighscores();
	}
}
