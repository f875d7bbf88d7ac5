/*
 * Drives the battery receiver and the battery read that runs when CoreLibrary finishes init, and
 * observes them only through exceptions and recorded init calls. With debug on, an exception
 * during init is printed to stderr, which errorsOnInit captures. Sticky broadcasts decide which
 * intent the init read finds.
 */
package me.actv8.core.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import me.actv8.core.impl.CoreLibrary;
import module.session.SessionInterface;

// CoreLibrary shows nothing of the battery states it is given (its trigger list is empty), so the
// tests show which intents match the hidden action names ("")
@RunWith(RobolectricTestRunner.class)
public class BatteryLevelTest {

	/**
	 * The original stream is kept so tearDown can restore it after errorsOnInit redirects stderr.
	 */
	private final PrintStream err = System.err;
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<RecordingActivity> controller;

	@After
	public void tearDown() {
		System.setErr(err);
		// The debug flag is static, so it is reset here to keep later tests unaffected.
		A8DataDic.isDebugActive = false;
		if (controller != null)
			controller.pause().stop().destroy();
	}

	@Test
	public void receiverTakesTheEmptyActionAndNeedsOne() {
		BatteryLevelReceiver receiver = new BatteryLevelReceiver();
		receiver.onReceive(app, new Intent("")); // the low-battery branch
		receiver.onReceive(app, new Intent(Intent.ACTION_BATTERY_OKAY)); // matches no branch
		// An intent with no action throws, so the receiver requires an action.
		assertThrows(NullPointerException.class, () -> receiver.onReceive(app, new Intent()));
	}

	@Test
	public void updateOnInitFindsOnlyAStickyIntentWithTheEmptyAction() {
		controller = Robolectric.buildActivity(RecordingActivity.class).setup();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		// With only ACTION_BATTERY_CHANGED sticky, the read during init throws a
		// NullPointerException, which shows up in the captured stderr.
		assertTrue(errorsOnInit().contains("NullPointerException"));

		app.sendStickyBroadcast(new Intent("").putExtra("", 2));
		assertFalse(errorsOnInit().contains("NullPointerException"));
		// The first "init FAILED" comes from the activity's own setup. Each errorsOnInit call then
		// adds one INITIALIZED.
		assertEquals(Arrays.asList("init FAILED", "init INITIALIZED", "init INITIALIZED"), controller.get().calls);
	}

	// the server path answer initializes CoreLibrary, which tells the activity, which reads the battery state
	private String errorsOnInit() {
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		System.setErr(new PrintStream(stderr, true));
		// Debug is turned on only for the duration of the call, so only this init's errors reach
		// the captured stream.
		A8DataDic.isDebugActive = true;
		CoreLibrary.getInstance().onGetServerPathStatus(
				new SessionInterface.ServerPathStatus(null, false, new SessionInterface.ErrorCode(0, null)));
		A8DataDic.isDebugActive = false;
		System.setErr(err);
		return stderr.toString();
	}
}
