/*
 * A Robolectric test that builds and sets up ExampleActivity, then drains the main looper so that
 * posted work such as the init callback can run. It then prints the text its state view holds.
 */
package actv8.me.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// Starts the example host Activity under Robolectric and prints what it shows (see README)
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void start() {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("ExampleActivity shows: " + activity.stateView.getText());
	}
}
