/*
 * Finishes the activity held by the given ScoreLoader when clicked, without setting a result.
 */
package com.draretro.nineandnine;

import android.view.View;

class HighscoreContinueListener implements View.OnClickListener {
	final ScoreLoader task;
	
	HighscoreContinueListener(ScoreLoader task) {
		this.task = task;
	}
	@Override
	public void onClick(View v) {
        task.activity.finish();
	}
}
