// Stand-in for the Adobe AIR runtime's FREContext. The host (the runtime's part) hands over the
// activity and a listener that receives the status events in the order they are dispatched.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	public interface StatusListener {
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusListener listener;

	/** The runtime's part: the activity the context runs in and where its status events go. */
	public void attach(Activity activity, StatusListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		synchronized (FREContext.class) {
			if (listener != null) {
				listener.onStatusEvent(code, level);
			}
		}
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
