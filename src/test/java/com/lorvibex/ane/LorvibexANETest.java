/*
 * Checks the top-level extension's mapping from context names to classes, and the version printer.
 * The first test compares exact classes after initialize, so a subclass would fail, and shows that
 * names are case-sensitive and that ResourceANE does not serve the debug context. The second
 * captures standard output around GetVersionCode.main and restores it in finally, so a throwing
 * main cannot leave System.out redirected.
 */
package com.lorvibex.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import air.com.matcharenagame.GetVersionCode;

import com.lorvibex.ane.debug.DebugExtension;
import com.lorvibex.ane.facebook.FacebookExtension;
import com.lorvibex.ane.firebase.FirebaseExtension;
import com.lorvibex.ane.ga.GAExtension;
import com.lorvibex.ane.inapp.InappExtension;
import com.lorvibex.ane.ironsrc.IronsrcExtension;
import com.lorvibex.ane.kochava.KochavaExtension;
import com.lorvibex.ane.notification.NotificationExtension;
import com.lorvibex.ane.support.SupportExtension;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LorvibexANETest {
	@Test
	public void createContextGivesEachNamedContextAndNullOtherwise() {
		LorvibexANE ane = new LorvibexANE();
		ane.initialize();
		assertEquals(IronsrcExtension.class, ane.createContext("ironsrc").getClass());
		assertEquals(FacebookExtension.class, ane.createContext("facebook").getClass());
		assertEquals(DebugExtension.class, ane.createContext("debug").getClass());
		assertEquals(InappExtension.class, ane.createContext("inapp").getClass());
		assertEquals(SupportExtension.class, ane.createContext("android-support").getClass());
		assertEquals(KochavaExtension.class, ane.createContext("kochava").getClass());
		assertEquals(FirebaseExtension.class, ane.createContext("firebase").getClass());
		assertEquals(NotificationExtension.class, ane.createContext("notification").getClass());
		assertEquals(GAExtension.class, ane.createContext("ga").getClass());
		assertNull(ane.createContext("Debug"));
		assertNull(new ResourceANE().createContext("debug"));
	}

	@Test
	public void getVersionCodePrintsTheVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The expected text ends with the platform line separator because main prints one whole
		// line; a new release version means this literal must change with it.
		assertEquals("0.1.81" + System.lineSeparator(), printed.toString());
	}
}
