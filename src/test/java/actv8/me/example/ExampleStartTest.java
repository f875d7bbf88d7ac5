/*
 * Robolectric test that builds and resumes ExampleActivity and drains the main looper so the
 * library init runs. It then checks that the activity's state view shows "FAILED" and that the
 * CoreLibrary singleton is not initialized. It also checks that no media pool manager exists and
 * that asking ModuleFactory for the session module throws ClassNotFoundException.
 */
package actv8.me.example;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.impl.ModuleFactory;

// The host Activity starts and gets the init state; the init stops at the session module's hidden class name
@RunWith(RobolectricTestRunner.class)
public class ExampleStartTest {

	private ActivityController<ExampleActivity> controller;

	@After
	public void tearDown() {
		// CoreLibrary is a singleton: destroying the activity shuts it down for the next test
		controller.pause().stop().destroy();
	}

	@Test
	public void startShowsFailedInitAtTheHiddenSessionModuleName() throws Exception {
		controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		// Runs the tasks posted to the main thread, so the init has finished and its state is on
		// screen before the assertions read it.
		ShadowLooper.idleMainLooper();
		ExampleActivity activity = controller.get();

		assertTrue(activity.isResumed());
		assertEquals("FAILED", activity.stateView.getText().toString());
		assertFalse(CoreLibrary.getInstance().isInitialized());
		// the media pool comes after the session module: the init stopped before it
		assertNull(CoreLibrary.getInstance().getMediaPoolManager());
		// The same ClassNotFoundException that stopped the init is thrown again when the session
		// module is requested directly.
		ClassNotFoundException e = assertThrows(ClassNotFoundException.class,
				() -> ModuleFactory.getInstance().getSessionModule());
		assertEquals("", e.getMessage());
	}
}
