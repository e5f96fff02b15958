package com.lorvibex.ane;

import android.util.Log;

import com.adobe.fre.FREContext;

/**
 * Base of every context: each names its tag, and log writes under "LorvibexANE." and that tag.
 */
public abstract class ContextBase extends FREContext {
	public abstract String getTag();

	public void log(String message) {
		Log.d("LorvibexANE." + getTag(), message);
	}
}
