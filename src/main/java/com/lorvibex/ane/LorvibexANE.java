/*
 * Serves as the AIR native extension entry point, turning each requested context type name into a
 * new context object for one service: ironsrc, facebook, debug, inapp, android-support, kochava,
 * firebase, notification or ga. Every call builds a fresh instance, and initialize and dispose do
 * nothing.
 */
package com.lorvibex.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.lorvibex.ane.debug.DebugExtension;
import com.lorvibex.ane.facebook.FacebookExtension;
import com.lorvibex.ane.firebase.FirebaseExtension;
import com.lorvibex.ane.ga.GAExtension;
import com.lorvibex.ane.inapp.InappExtension;
import com.lorvibex.ane.ironsrc.IronsrcExtension;
import com.lorvibex.ane.kochava.KochavaExtension;
import com.lorvibex.ane.notification.NotificationExtension;
import com.lorvibex.ane.support.SupportExtension;

public class LorvibexANE implements FREExtension {
	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		// Matching is exact and case-sensitive; an unrecognized type returns null, so no context
		// is created for it.
		if(contextType.equals("ironsrc")) {
			return new IronsrcExtension();
		} else if(contextType.equals("facebook")) {
			return new FacebookExtension();
		} else if(contextType.equals("debug")) {
			return new DebugExtension();
		} else if(contextType.equals("inapp")) {
			return new InappExtension();
		} else if(contextType.equals("android-support")) {
			return new SupportExtension();
		} else if(contextType.equals("kochava")) {
			return new KochavaExtension();
		} else if(contextType.equals("firebase")) {
			return new FirebaseExtension();
		} else if(contextType.equals("notification")) {
			return new NotificationExtension();
		} else if(contextType.equals("ga")) {
			return new GAExtension();
		}
		return null;
	}

	@Override
	public void dispose() {
	}
}
