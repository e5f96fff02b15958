// Stand-in for ironSource's mediation SDK (an ad service, not rebuilt here): after an init with an
// app key a rewarded video is always available and an interstitial can be loaded; showing plays
// the listener calls in the SDK's order, and fails before init or before a load. Without
// listeners (nothing registered yet) the SDK only logs. No placement is capped.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.List;

public class IronSource {
	public enum AD_UNIT {
		REWARDED_VIDEO, INTERSTITIAL
	}

	private static RewardedVideoListener rewardedVideoListener;
	private static InterstitialListener interstitialListener;
	private static List<AD_UNIT> adUnits = Arrays.asList();
	private static boolean interstitialReady;

	public static void setRewardedVideoListener(RewardedVideoListener listener) {
		rewardedVideoListener = listener;
	}

	public static void setInterstitialListener(InterstitialListener listener) {
		interstitialListener = listener;
	}

	public static void init(Activity activity, String appKey, AD_UNIT... units) {
		Log.d("IronSource", "init with app key " + appKey);
		interstitialReady = false;
		adUnits = Arrays.asList(appKey.isEmpty() ? new AD_UNIT[0] : units);
		if (adUnits.contains(AD_UNIT.REWARDED_VIDEO)) {
			// Called at once and unchecked, so init with rewarded video before a listener is set
			// throws; the SDK reports availability after an ad loads.
			rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
		}
	}

	public static String getAdvertiserId(Context context) {
		return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
	}

	public static boolean isRewardedVideoAvailable() {
		return adUnits.contains(AD_UNIT.REWARDED_VIDEO);
	}

	public static boolean isRewardedVideoPlacementCapped(String placementName) {
		return false;
	}

	/**
	 * Every callback runs at once on the caller's thread; the SDK shows an ad screen and calls
	 * them as the user watches and closes it.
	 */
	public static void showRewardedVideo() {
		if (rewardedVideoListener == null) {
			Log.d("IronSource", "no rewarded video listener");
		} else if (!isRewardedVideoAvailable()) {
			rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"));
		} else {
			// Empty here; the SDK's placement carries its name and the reward name and amount.
			Placement placement = new Placement();
			rewardedVideoListener.onRewardedVideoAdOpened();
			rewardedVideoListener.onRewardedVideoAdStarted();
			rewardedVideoListener.onRewardedVideoAdEnded();
			rewardedVideoListener.onRewardedVideoAdRewarded(placement);
			rewardedVideoListener.onRewardedVideoAdClosed();
		}
	}

	public static void loadInterstitial() {
		if (interstitialListener == null) {
			Log.d("IronSource", "no interstitial listener");
		} else if (!adUnits.contains(AD_UNIT.INTERSTITIAL)) {
			interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(508, "Init not called"));
		} else {
			interstitialReady = true;
			interstitialListener.onInterstitialAdReady();
		}
	}

	public static boolean isInterstitialReady() {
		return interstitialReady;
	}

	public static boolean isInterstitialPlacementCapped(String placementName) {
		return false;
	}

	public static void showInterstitial() {
		if (interstitialListener == null) {
			Log.d("IronSource", "no interstitial listener");
		} else if (!interstitialReady) {
			interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"));
		} else {
			interstitialReady = false;
			interstitialListener.onInterstitialAdOpened();
			interstitialListener.onInterstitialAdShowSucceeded();
			interstitialListener.onInterstitialAdClosed();
		}
	}

	public static void onPause(Activity activity) {
		Log.d("IronSource", "paused");
	}

	public static void onResume(Activity activity) {
		Log.d("IronSource", "resumed");
	}
}
