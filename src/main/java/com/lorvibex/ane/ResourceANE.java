/*
 * Registers an extension whose createContext returns null for every type, with empty initialize
 * and dispose.
 */
package com.lorvibex.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ResourceANE implements FREExtension {
	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		return null;
	}

	@Override
	public void dispose() {
	
	}	
}
