/*
 * Drives RecordingActivity.displayDialog against the tag-to-class map from getDialogs. It checks
 * which fragment is shown, which arguments it gets, that the previous dialog is dismissed, and
 * what happens with bad tags or a stopped activity.
 */
package me.actv8.core.util;

import static org.junit.Assert.*;

import android.app.DialogFragment;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

// displayDialog shows the DialogFragment mapped to the tag and dismisses the one before
@RunWith(RobolectricTestRunner.class)
public class DisplayDialogTest {

	private ActivityController<RecordingActivity> controller;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	@Test
	public void showsTheMappedDialogAndDismissesThePreviousOne() throws Exception {
		controller = Robolectric.buildActivity(RecordingActivity.class).setup();
		RecordingActivity activity = controller.get();
		Bundle args = new Bundle();

		DialogFragment first = activity.displayDialog("info", args);
		// Runs the main looper so the fragment transaction is committed before the fragment
		// manager is queried.
		ShadowLooper.idleMainLooper();
		assertTrue(first instanceof RecordingActivity.InfoDialog);
		// The fragment holds the very Bundle that was passed in.
		assertSame(args, first.getArguments());
		assertSame(first, activity.getFragmentManager().findFragmentByTag("info"));

		DialogFragment second = activity.displayDialog("info");
		ShadowLooper.idleMainLooper();
		assertFalse(first.isAdded());
		assertTrue(second.isAdded());
		// The overload without a Bundle leaves the dialog with no arguments.
		assertNull(second.getArguments());
	}

	@Test
	public void unknownTagOrNonDialogClassThrowsAndAStoppedActivityShowsNone() throws Exception {
		controller = Robolectric.buildActivity(RecordingActivity.class).setup();
		RecordingActivity activity = controller.get();

		// For an unmapped tag, the exception's message is the tag itself.
		assertEquals("none", assertThrows(Exception.class, () -> activity.displayDialog("none")).getMessage());
		// "text" maps to String, which is not a DialogFragment, so the cast throws.
		assertThrows(ClassCastException.class, () -> activity.displayDialog("text"));
		controller.pause().stop();
		// Once the activity is stopped, displayDialog returns null instead of showing anything.
		assertNull(activity.displayDialog("info"));
	}
}
