/*
 * Opens the debug context, expects the init event, then checks that get_log returns device log
 * text that includes the context's own debug line written under its tag.
 */
package com.lorvibex.ane.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvibex.ane.ExtensionTestBase;

import java.util.Arrays;

import org.junit.Test;

public class DebugExtensionTest extends ExtensionTestBase {
	@Test
	public void initializeSendsInitAndGetLogReturnsTheDeviceLog() {
		open("debug");
		call("initialize");
		assertEquals(Arrays.asList("init ok"), events);
		assertTrue(callForString("get_log").contains("D/LorvibexANE.debug: about to start logcat\n"));
	}
}
