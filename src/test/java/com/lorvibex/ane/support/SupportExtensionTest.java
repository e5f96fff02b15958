/*
 * Robolectric tests for the android-support extension: each test opens its context by name,
 * invokes functions through the inherited call helpers, and reads the effect back from the
 * activity's window, the status events in events, or the application's queue of started intents.
 */
package com.lorvibex.ane.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lorvibex.ane.ExtensionTestBase;
import com.lorvibex.ane.HostExample;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class SupportExtensionTest extends ExtensionTestBase {
	@Before
	public void openSupport() {
		open("android-support");
	}

	private Intent nextStarted() {
		// Takes the next intent off Robolectric's started-activity queue, or null when none is
		// left, so each check consumes one start.
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	@Test
	public void initializeSendsInitAndFilesPathIsTheFilesDirectory() {
		call("initialize");
		assertEquals(Arrays.asList("init ok"), events);
		assertEquals(activity.getFilesDir().toString(), callForString("get_files_path"));
	}

	@Test
	public void setKeepAwakeSetsAndClearsTheWindowFlag() {
		call("set_keep_awake", true);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		call("set_keep_awake", false);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void queryAdidSendsTheKeptAdvertisingIdFromItsThread() throws Exception {
		call("query_adid");
		// The id is sent from another thread, so poll for up to 500 × 10 ms = 5 s, stopping at the
		// first event.
		for (int i = 0; i < 500 && events.isEmpty(); i++) {
			Thread.sleep(10);
		}
		// The stub client keeps its id in shared preferences, so asking again gives the same id
		// the extension sent.
		assertEquals(Arrays.asList("adid " + AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()), events);
	}

	@Test
	public void shareSendsTheFileThroughTheFileProviderWhenATargetServesIt() throws Exception {
		String file = activity.getFilesDir() + "/shot.png";
		String[] args = {"Share", "My score", "Look at this", file, "image/png", "air.com.matcharenagame.fileprovider"};
		call("share", (Object[]) args);
		// No activity offers to take the share yet, so nothing is started.
		assertNull(nextStarted());
		HostExample.offerShareTarget(activity);
		// A file outside the files directory starts nothing even with a target.
		call("share", "Share", "My score", "Look at this", "/etc/hosts", "image/png", "air.com.matcharenagame.fileprovider");
		assertNull(nextStarted());
		call("share", (Object[]) args);
		Intent shared = nextStarted();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals(Uri.parse("content://air.com.matcharenagame.fileprovider/files/shot.png"), shared.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("My score", shared.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Look at this", shared.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/png", shared.getType());
	}

	@Test
	public void openReviewOpensTheStoreAndFallsBackToTheWebPage() throws Exception {
		call("open_review", "air.com.matcharenagame");
		assertEquals("market://details?id=air.com.matcharenagame", nextStarted().getDataString());
		// From here Robolectric starts only intents some activity resolves, so the market link
		// fails and the web page is expected instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
		browser.addDataScheme("https");
		HostExample.offerActivity(activity, "com.example.browser", browser);
		call("open_review", "air.com.matcharenagame");
		assertEquals("https://play.google.com/store/apps/details?id=air.com.matcharenagame", nextStarted().getDataString());
	}
}
