/*
 * Connects script to IronSource rewarded-video and interstitial ads. "initialize" registers this
 * context as the listener for both ad units and then calls IronSource.init, so SDK callbacks
 * arrive in the listener methods at the end of the class and go to script as status events. The
 * query functions return booleans or the advertiser id synchronously. The show and load functions
 * post their SDK call to the UI thread and return null, so their outcome is known only through
 * later events. dispose detaches both listeners.
 */
package com.lorvibex.ane.ironsrc;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The context itself serves as both SDK listener, so every callback can dispatch events directly
 * to script.
 */
public class IronsrcExtension extends ContextBase implements RewardedVideoListener, InterstitialListener {
	@Override
	public String getTag() {
		return "ironsrc";
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		IronsrcExtension extension = this;

		functions.put("initialize", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					String app_key = args[0].getAsString();
					// Listeners are set before IronSource.init, so callbacks produced during
					// initialization already have this context as their target.
					IronSource.setRewardedVideoListener(extension);
					IronSource.setInterstitialListener(extension);
					// Both ad units are initialized in one call with the app key taken from
					// args[0].
					IronSource.init(getActivity(), app_key, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
					// Sent as soon as init returns; ad availability comes later as
					// "rewarded_avail" or the interstitial "ready" event.
					dispatchStatusEventAsync("init", "ok");
				} catch (Throwable e) {
					log("exception in initialize: " + Utils.ExceptionToString(e));
				}
				return null;
			}
		});

		functions.put("get_gaid", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				FREObject object = null;
				try {
					// Runs on the calling thread; if the lookup throws, script receives null
					// instead of a string.
					object = FREObject.newObject(IronSource.getAdvertiserId(getActivity()));
				} catch (Throwable e) {
					log("exception in get_gaid: " + Utils.ExceptionToString(e));
				}
				return object;
			}
		});

		functions.put("is_rewarded_video_capped", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				FREObject object = null;
				try {
					// Passes null as the placement name instead of a script-supplied one; the
					// interstitial capping check does the same.
					boolean capped = IronSource.isRewardedVideoPlacementCapped(null);
					object = FREObject.newObject(capped);
				} catch (Throwable e) {
					log("exception in rewarded_capped: " + Utils.ExceptionToString(e));
				}
				return object;
			}
		});

		functions.put("is_rewarded_video_available", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				FREObject object = null;
				try {
					boolean available = IronSource.isRewardedVideoAvailable();
					object = FREObject.newObject(available);
				} catch (Throwable e) {
					log("exception in rewarded_available: " + Utils.ExceptionToString(e));
				}
				return object;
			}
		});

		functions.put("show_rewarded_video", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					// The show is posted to the UI thread; script learns the result from
					// "rewarded_event" or "rewarded_error", not from this return value.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							IronSource.showRewardedVideo();
						}
					});
				} catch (Throwable e) {
					log("exception in show_rewarded: " + Utils.ExceptionToString(e));
				}
				return null;
			}
		});

		functions.put("load_interstitial", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					// Loading is asynchronous: success comes as "interstitial_event"/"ready",
					// failure as "interstitial_load_failed", and is_interstitial_ready can be
					// polled before show_interstitial.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							IronSource.loadInterstitial();
						}
					});
				} catch (Throwable e) {
					log("exception in load_interstitial: " + Utils.ExceptionToString(e));
				}
				return null;
			}
		});

		functions.put("is_interstitial_ready", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				FREObject object = null;
				try {
					object = FREObject.newObject(IronSource.isInterstitialReady());
				} catch (Throwable e) {
					log("exception in is_interstitial_ready: " + Utils.ExceptionToString(e));
				}
				return object;
			}
		});

		functions.put("is_interstitial_capped", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				FREObject object = null;
				try {
					object = FREObject.newObject(IronSource.isInterstitialPlacementCapped(null));
				} catch (Throwable e) {
					log("exception in is_interstitial_capped: " + Utils.ExceptionToString(e));
				}
				return object;
			}
		});

		functions.put("show_interstitial", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					// Like the rewarded show, this is posted to the UI thread, and the result
					// arrives as "show_success", "opened" or "interstitial_show_failed".
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							IronSource.showInterstitial();
						}
					});
				} catch (Throwable e) {
					log("exception in show_interstitial: " + Utils.ExceptionToString(e));
				}
				return null;
			}
		});

		functions.put("verify", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				// Runs the SDK's integration check against the activity and returns nothing to
				// script.
				IntegrationHelper.validateIntegration(getActivity());
				return null;
			}
		});

		functions.put("lifecycle", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					// Only "pause" and "resume" have an effect; any other string is ignored, and a
					// missing argument throws into the catch.
					String event = args[0].getAsString();
					if(event.equals("pause")) {
						IronSource.onPause(getActivity());
					} else if(event.equals("resume")) {
						IronSource.onResume(getActivity());
					}
				} catch (Throwable e) {
					log("exception in lifecycle: " + Utils.ExceptionToString(e));
				}
				return null;
			}
		});

		return functions;
	}

	@Override
	public void dispose() {
		// Detaching both listeners stops SDK callbacks from reaching this context after it is
		// disposed.
		IronSource.setRewardedVideoListener(null);
		IronSource.setInterstitialListener(null);
	}

	@Override
	public void onRewardedVideoAdOpened() {
		dispatchStatusEventAsync("rewarded_event", "ad_opened");
	}

	@Override
	public void onRewardedVideoAdClosed() {
		dispatchStatusEventAsync("rewarded_event", "ad_closed");
	}

	@Override
	public void onRewardedVideoAvailabilityChanged(boolean available) {
		// The boolean is sent as the text "true" or "false".
		dispatchStatusEventAsync("rewarded_avail", available ? "true" : "false");
	}

	@Override
	public void onRewardedVideoAdStarted() {
		dispatchStatusEventAsync("rewarded_event", "ad_started");
	}

	@Override
	public void onRewardedVideoAdEnded() {
		dispatchStatusEventAsync("rewarded_event", "ad_ended");
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		dispatchStatusEventAsync("rewarded_event", "rewarded");
	}

	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
		// The value is the code and message joined by " : ", so code 7 with message "x" is sent as
		// "7 : x".
		dispatchStatusEventAsync("rewarded_error", Integer.toString(ironSourceError.getErrorCode()) + " : " + ironSourceError.getErrorMessage());
	}

	@Override
	public void onRewardedVideoAdClicked(Placement placement) {
		dispatchStatusEventAsync("rewarded_event", "clicked");
	}

	@Override
	public void onInterstitialAdReady() {
		// Interstitial callbacks use "interstitial_event" with a fixed word, and failures use
		// separate names in the same code-and-message format.
		dispatchStatusEventAsync("interstitial_event", "ready");
	}

	@Override
	public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
		dispatchStatusEventAsync("interstitial_load_failed", Integer.toString(ironSourceError.getErrorCode()) + " : " + ironSourceError.getErrorMessage());
	}

	@Override
	public void onInterstitialAdOpened() {
		dispatchStatusEventAsync("interstitial_event", "opened");
	}

	@Override
	public void onInterstitialAdClosed() {
		dispatchStatusEventAsync("interstitial_event", "closed");
	}

	@Override
	public void onInterstitialAdShowSucceeded() {
		// Sent separately from "opened", so script can tell a successful show from the ad opening.
		dispatchStatusEventAsync("interstitial_event", "show_success");
	}

	@Override
	public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
		dispatchStatusEventAsync("interstitial_show_failed", Integer.toString(ironSourceError.getErrorCode()) + " : " + ironSourceError.getErrorMessage());
	}

	@Override
	public void onInterstitialAdClicked() {
		dispatchStatusEventAsync("interstitial_event", "clicked");
	}
}
