/*
 * Calls the static native method Receiver.soundCodeCoreClose and reduces the resulting error to a
 * string. The first load in a sandbox throws UnsatisfiedLinkError. A later use throws
 * NoClassDefFoundError whose cause is that first error. The assertion checks for the message the
 * JVM gives when System.loadLibrary finds no matching library.
 */
package com.galvadex.services;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The sound code receiver loads its native library by a hidden name ("") that no library has
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

	@Test
	public void loadingTheClassStopsAtTheHiddenLibraryName() {
		String error = "";
		try {
			Receiver.soundCodeCoreClose();
		} catch (UnsatisfiedLinkError e) {
			error = e.toString();
		} catch (NoClassDefFoundError e) {
			// a later use in the same sandbox names the first failure as its cause
			error = String.valueOf(e.getCause());
		}
		// The error string doubles as the assertion message, so a failure shows what was actually
		// thrown, or that nothing was.
		assertTrue(error, error.contains("UnsatisfiedLinkError: no  in java.library.path"));
	}
}
