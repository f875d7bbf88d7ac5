/*
 * Checks that the CLog levels write "tag + message" lines only when A8DataDic.isDebugActive is
 * set. i and w go to standard output and e goes to standard error. Both streams are swapped for
 * buffers and restored in tearDown.
 */
package me.actv8.core.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The logger's class name is hidden, so CLog falls back to standard output, and only with debug on
@RunWith(RobolectricTestRunner.class)
public class CLogTest {

	private final PrintStream out = System.out;
	private final PrintStream err = System.err;

	@After
	public void tearDown() {
		System.setOut(out);
		System.setErr(err);
		A8DataDic.isDebugActive = false;
	}

	@Test
	public void debugOnWritesTagAndMessageDebugOffNothing() {
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		System.setOut(new PrintStream(stdout, true));
		System.setErr(new PrintStream(stderr, true));

		A8DataDic.isDebugActive = false;
		CLog.i("Tag", "off");
		CLog.e("Tag", "off");
		assertEquals("", stdout.toString());
		// Only checks that the message is absent, because other output may also reach stderr.
		assertFalse(stderr.toString().contains("off"));

		A8DataDic.isDebugActive = true;
		CLog.i("Tag", "info");
		CLog.w("Tag", "warn");
		CLog.e("Tag", "error");
		// the separator between tag and message is hidden ("")
		assertEquals("Taginfo\nTagwarn\n", stdout.toString().replace("\r", ""));
		assertTrue(stderr.toString().endsWith("Tagerror" + System.lineSeparator()));
	}
}
