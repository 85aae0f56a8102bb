/*
 * On click, finishes the activity with the result code difficulty plus 10, so difficulty 2 gives
 * 12.
 */
package com.draretro.nineandnine;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
	final ScoreLoader task;
	
	ShareClickListener(ScoreLoader task) {
		this.task = task;
	}
	
	@Override
	public void onClick(View v) {
        task.activity.setResult(task.activity.difficulty + 10);
        task.activity.finish();
	}
}
