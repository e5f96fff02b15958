/*
 * Exercises the ironsrc context's ad calls and compares status events with the order the SDK emits
 * them. The private initialize helper clears what it causes, including the rewarded availability
 * event that comes before init, so each list starts at the test's own calls.
 */
package com.lorvibex.ane.ironsrc;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lorvibex.ane.ExtensionTestBase;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class IronsrcExtensionTest extends ExtensionTestBase {
	@Before
	public void openIronsrc() {
		open("ironsrc");
	}

	private void initialize() {
		call("initialize", "app-key");
		events.clear();
	}

	@Test
	public void initializeRegistersTheListenersAndSendsInit() {
		call("initialize", "app-key");
		assertEquals(Arrays.asList("rewarded_avail true", "init ok"), events);
	}

	@Test
	public void getGaidGivesTheAdvertisingId() throws Exception {
		// The expected id comes straight from AdvertisingIdClient, so get_gaid must pass the
		// client's id through unchanged.
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), callForString("get_gaid"));
	}

	@Test
	public void rewardedVideoIsShownWithItsEventsInTheSdksOrder() {
		initialize();
		assertEquals("true", call("is_rewarded_video_available").toString());
		assertEquals("false", call("is_rewarded_video_capped").toString());
		call("show_rewarded_video");
		assertEquals(Arrays.asList("rewarded_event ad_opened", "rewarded_event ad_started", "rewarded_event ad_ended",
				"rewarded_event rewarded", "rewarded_event ad_closed"), events);
	}

	@Test
	public void interstitialIsShownOnlyOnceLoaded() {
		initialize();
		assertEquals("false", call("is_interstitial_ready").toString());
		// Showing before loading fails with code 509 and sends no interstitial_event, giving the
		// first entry of the list below.
		call("show_interstitial");
		call("load_interstitial");
		assertEquals("true", call("is_interstitial_ready").toString());
		assertEquals("false", call("is_interstitial_capped").toString());
		call("show_interstitial");
		assertEquals(Arrays.asList("interstitial_show_failed 509 : Show Fail - No ads to show", "interstitial_event ready",
				"interstitial_event opened", "interstitial_event show_success", "interstitial_event closed"), events);
	}

	@Test
	public void withoutAnInitialisedSdkShowingAndLoadingFail() {
		// An empty app key leaves the SDK uninitialized, so showing fails with 509 and loading
		// with 508.
		call("initialize", "");
		events.clear();
		call("show_rewarded_video");
		call("load_interstitial");
		assertEquals(Arrays.asList("rewarded_error 509 : Show Fail - No ads to show", "interstitial_load_failed 508 : Init not called"), events);
	}

	@Test
	public void verifyAndLifecycleReachTheSdk() {
		call("verify");
		call("lifecycle", "pause");
		call("lifecycle", "resume");
		String logs = ShadowLog.getLogs().stream().map(log -> log.msg).collect(Collectors.joining("|"));
		// Only the tail of the whole captured log is checked, so any earlier lines do not matter.
		assertEquals(true, logs.endsWith("validating integration of air.com.matcharenagame|paused|resumed"));
	}
}
