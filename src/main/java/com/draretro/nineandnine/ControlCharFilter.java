/*
 * An input filter that rejects any typed or pasted text that contains an ISO control character.
 */
package com.draretro.nineandnine;

import android.text.InputFilter;
import android.text.Spanned;

class ControlCharFilter implements InputFilter {
	final MenuActivity activity;

	ControlCharFilter(MenuActivity activity) {
		super();		
		this.activity = activity;
	}

	/* returns "" when a control character is found in source */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, 
			Spanned dest, int dstart, int dend) {
		// A single control character drops the whole insertion, so pasting "ab\ncd" inserts
		// nothing, while returning null keeps the input unchanged.
		for (int i = start; i < end; i++) {
			if (Character.isISOControl(source.charAt(i))) {
				return "";
			}
		}
		return null;
	}
}
