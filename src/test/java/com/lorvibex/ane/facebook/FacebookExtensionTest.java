/*
 * Drives the facebook context through its function map, with status events collected as "code
 * level" strings. Each test starts logged out and initialized with app id 42, its init event
 * cleared. Graph calls return a numeric id at once and answer later through a graph event; the
 * direct extension.graph calls show how ids are handed out and reused.
 */
package com.lorvibex.ane.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.lorvibex.ane.ExtensionTestBase;
import com.lorvibex.ane.HostExample;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FacebookExtensionTest extends ExtensionTestBase {
	@Before
	public void initialize() {
		open("facebook");
		// Logout runs before initialize so each test starts with no token, whatever an earlier
		// test left.
		call("logout");
		call("initialize", "42");
		events.clear();
	}

	private void login() {
		call("login", "email,public_profile");
	}

	@Test
	public void initializeActivatesTheAppAndSendsInit() {
		events.clear();
		call("initialize", "43");
		assertEquals(Arrays.asList("init ok"), events);
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(log -> log.msg.equals("activateApp 43")));
	}

	@Test
	public void loginSendsTheResultWithTheTokenAndPermissions() throws Exception {
		login();
		assertEquals(1, events.size());
		assertTrue(events.get(0).startsWith("login "));
		JSONObject result = new JSONObject(events.get(0).substring(6)).getJSONObject("result");
		assertEquals("1000", result.getJSONObject("token").getString("uid"));
		assertEquals(false, result.getJSONObject("token").getBoolean("expired"));
		assertEquals("[\"email\",\"public_profile\"]", result.getJSONArray("granted").toString());
		assertEquals("[]", result.getJSONArray("denied").toString());
	}

	@Test
	public void tokenAndProfileAreNullUntilLoginAndProfileRequest() throws Exception {
		assertEquals("{\"token\":null}", callForString("getAccessToken"));
		assertEquals("{\"profile\":null}", callForString("getMyProfile"));
		login();
		JSONObject token = new JSONObject(callForString("getAccessToken")).getJSONObject("token");
		assertEquals("1000", token.getString("uid"));
		call("requestMyProfile");
		String profile = "{\"profile\":{\"id\":\"1000\",\"first_name\":\"Stand\",\"last_name\":\"In\","
				+ "\"granted_permissions\":\"email,public_profile\",\"declined_permissions\":\"\"}}";
		assertEquals(profile, callForString("getMyProfile"));
		// The first event is the login result; the profile request then sends profile_changed
		// carrying the same JSON that getMyProfile returns.
		assertEquals("profile_changed " + profile, events.get(1));
	}

	@Test
	public void logoutClearsTokenAndProfile() {
		login();
		call("requestMyProfile");
		events.clear();
		call("logout");
		assertEquals(Arrays.asList("profile_changed {\"profile\":null}"), events);
		assertEquals("{\"token\":null}", callForString("getAccessToken"));
	}

	@Test
	public void graphAnswersWithTheRequestIdAndReusesReleasedIdsLastFirst() {
		// Before login a graph call returns null; the first id after login is still 1.
		assertNull(call("graph", "me", "{}", "GET"));
		login();
		events.clear();
		assertEquals("1", call("graph", "me", "{\"fields\":\"id,name\"}", "GET").toString());
		assertEquals("graph 1:1:{\"id\":\"1000\",\"name\":\"Stand In\"}", events.get(0));
		FacebookExtension extension = (FacebookExtension) context;
		Bundle params = new Bundle();
		assertEquals(1, extension.graph("nowhere", params, "POST"));
		assertEquals(2, extension.graph("me", params, "GET"));
		HostExample.idle();
		// The middle field is 0 for a failed request and 1 for a success, as request 1's error for
		// an unknown path and request 2's answer show.
		assertEquals("graph 1:0:{\"code\":2500,\"subcode\":0,\"type\":\"OAuthException\",\"message\":\"Unknown path components: /nowhere\"}", events.get(1));
		assertTrue(events.get(2).startsWith("graph 2:1:"));
		// An unsupported method and a non-string fields value both give null.
		assertNull(call("graph", "me", "{}", "PUT"));
		assertNull(call("graph", "me", "{\"fields\":1}", "GET"));
		// Once answers release ids 1 and then 2, the last released id is handed out first: 2, then
		// 1, then a fresh 3 for these three unanswered calls.
		assertEquals(2, extension.graph("me", params, "GET"));
		assertEquals(1, extension.graph("me", params, "GET"));
		assertEquals(3, extension.graph("me", params, "GET"));
	}

	@Test
	public void lifecyclePausesAndResumesTheAppEvents() {
		call("lifecycle", "pause");
		call("lifecycle", "resume");
		call("lifecycle", "exit");
		// Exit leaves the app events alone, so the log ends with the pause's deactivate and the
		// resume's activate for app 42.
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().map(log -> log.msg)
				.reduce("", String::concat).endsWith("deactivateApp 42activateApp 42"));
	}
}
