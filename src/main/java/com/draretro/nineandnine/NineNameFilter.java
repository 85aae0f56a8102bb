/*
 * Input filter that rejects a whole insertion if any inserted character is an ISO control
 * character, such as a pasted newline; returning null keeps typed text unchanged.
 */
package com.draretro.nineandnine;

import android.text.InputFilter;
import android.text.Spanned;

class NineNameFilter implements InputFilter {

	final GameOverActivity activity;

	NineNameFilter(GameOverActivity activity) {
		this.activity = activity;
	}

	public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {

		for (int index = start; index < end; index++) {
			if (Character.isISOControl(src.charAt(index))) {
				return "";
			}
		}
		return null;
	}
}
