/*
 * Checks the firebase context's token flow with FirebaseApp's static instance cleared before each
 * test, so initialize behaves as in a fresh process. A token query before initialize sends
 * nothing; after it, each query sends token_ok with the same 32-hex-digit kept token, and
 * onNewToken on the singleton reaches the initialized context as new_token.
 */
package com.lorvibex.ane.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.FirebaseApp;
import com.lorvibex.ane.ExtensionTestBase;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class FirebaseExtensionTest extends ExtensionTestBase {
	@Before
	public void openFirebaseInANewProcess() throws Exception {
		Field app = FirebaseApp.class.getDeclaredField("instance");
		app.setAccessible(true);
		app.set(null, null);
		open("firebase");
	}

	@Test
	public void queryTokenGivesTheKeptTokenOnlyOnceInitialized() {
		call("query_token");
		assertEquals(0, events.size());
		call("initialize");
		call("query_token");
		call("query_token");
		assertEquals("init ok", events.get(0));
		assertTrue(events.get(1).matches("token_ok [0-9a-f]{32}"));
		assertEquals(events.get(1), events.get(2));
	}

	@Test
	public void aNewTokenIsSentToTheInitializedContext() {
		call("initialize");
		events.clear();
		FirebaseExtension.GetInstance().onNewToken("t2");
		assertEquals(Arrays.asList("new_token t2"), events);
	}
}
