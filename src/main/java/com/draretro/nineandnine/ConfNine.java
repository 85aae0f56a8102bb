package com.draretro.nineandnine;

import android.app.Activity;
import android.view.WindowManager;

class ConfNine {

	/**
	 * apply the brightness (0..1) to the activity's window, never below 0.05
	 */
	static void applyBrightness(Activity activity, float brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = Math.max(brightness, 0.05f);
		activity.getWindow().setAttributes(lp);
	}
}
