/*
 * Checks that a DailyTrigger fails before it can deliver anything to its listener. Both
 * registering the listener and handing it trigger data throw a RuntimeException caused by
 * ClassNotFoundException, and neither listener method runs.
 */
package me.actv8.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import module.Trigger.TriggerInterface;
import module.Trigger.abstractClasses.AbstractTrigger;

// A daily trigger's data becomes a CodeTriggerEvent for the listener / CoreLibrary
@RunWith(RobolectricTestRunner.class)
public class DailyTriggerTest {

	@Test
	public void triggerDataStopsAtHiddenClassName() {
		// A one-element array, so the anonymous listener can record that it was called.
		final boolean[] reached = new boolean[1];
		DailyTrigger trigger = new DailyTrigger();
		TriggerInterface.OnCodeTriggerEventListener listener = new TriggerInterface.OnCodeTriggerEventListener() {
			@Override
			public void onCodeTriggerEvent(AbstractTrigger.CodeTriggerEvent event) {
				reached[0] = true;
			}

			@Override
			public void onTriggerStatus(TriggerInterface.TriggerStatus status) {
				reached[0] = true;
			}
		};
		// the listener field is reached through a class of hidden (empty) name
		RuntimeException stop = assertThrows(RuntimeException.class, () -> trigger.setOnTriggerEventListener(listener));
		assertTrue(stop.getCause() instanceof ClassNotFoundException);
		// so is every field of the event: it is never built, CoreLibrary.onTriggerEvent is not reached
		stop = assertThrows(RuntimeException.class, () -> trigger.onTriggerData("code"));
		assertTrue(stop.getCause() instanceof ClassNotFoundException);
		// The frame just below the top lies in CodeTriggerEvent, which shows the failure happens
		// while the event is being built.
		assertTrue(stop.getStackTrace()[1].getClassName().endsWith("CodeTriggerEvent"));
		assertFalse(reached[0]);
	}
}
