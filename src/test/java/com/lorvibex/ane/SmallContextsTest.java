/*
 * Drives the contexts that have only one or two functions through ExtensionTestBase, reading
 * Robolectric's captured log by tag to see what each SDK was told.
 */
package com.lorvibex.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SmallContextsTest extends ExtensionTestBase {
	/**
	 * Keeps only each captured entry's message, in logged order, so assertions compare plain
	 * strings.
	 */
	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void kochavaIsConfiguredWithTheGuid() {
		open("kochava");
		call("initialize", "guid-1");
		assertEquals(Arrays.asList("init ok"), events);
		assertEquals(Arrays.asList("configured with app guid guid-1"), logs("Kochava"));
	}

	@Test
	public void gaIsConfiguredWithTheBuildThenInitializedWithBothKeys() {
		open("ga");
		call("initialize", "0.1.81", "game-key");
		// With two arguments initialize fails for lack of a third; the exception is the second
		// entry under the context's tag, yet build 0.1.81 still reaches the GameAnalytics log, as
		// the list below expects.
		assertTrue(logs("LorvibexANE.ga").get(1).startsWith("exception in initialize: java.lang.ArrayIndexOutOfBoundsException"));
		call("initialize", "0.1.82", "game-key", "secret-key");
		assertEquals(Arrays.asList("build 0.1.81", "build 0.1.82", "initialized build 0.1.82 with game key game-key and secret key secret-key"),
				logs("GameAnalytics"));
	}

	@Test
	public void inappSendsInit() {
		open("inapp");
		call("initialize");
		assertEquals(Arrays.asList("init ok"), events);
	}
}
