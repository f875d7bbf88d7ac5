/*
 * Runs GetAdressTask against a Geocoder shadow that returns the test's address list for any
 * coordinates. It checks how the state and zip of LocationData are taken from the first address.
 * The state comes from the address line (with locality and zip removed), or else from the admin
 * area. No address, or no location, gives null.
 */
package module.session.asyncTasks.impl;

import static org.junit.Assert.*;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import module.session.impl.SessionManager;

// A location becomes the state and zip code of the Geocoder's first address
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GetAdressTaskTest.AddressGeocoder.class)
public class GetAdressTaskTest {

	// ShadowGeocoder keeps its addresses per Geocoder and the task makes its own: this one answers for every Geocoder
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		/**
		 * Static, because the shadow instance the task's Geocoder gets cannot be reached from the
		 * test. Each test assigns the list before running the task.
		 */
		static List<Address> addresses = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	/**
	 * Runs the task on the Android background executor and waits up to five seconds for its
	 * result.
	 */
	private static SessionManager.LocationData reverseGeocode(boolean withLocation) throws Exception {
		Location location = withLocation ? new Location("gps") : null;
		return new GetAdressTask(RuntimeEnvironment.getApplication()).execute(location).get(5, TimeUnit.SECONDS);
	}

	@Test
	public void stateComesFromTheLocalityLineZipFromTheAddress() throws Exception {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "Springfield IL 62701");
		address.setAddressLine(1, "USA");
		address.setLocality("Springfield");
		address.setPostalCode("62701");
		address.setAdminArea("Illinois");
		AddressGeocoder.addresses = Collections.singletonList(address);

		SessionManager.LocationData data = reverseGeocode(true);
		// the separators cleared from the line are hidden (""): the spaces stay
		assertEquals(" IL ", data.state);
		assertEquals("62701", data.zip);
		// no line starts with the locality, or no locality: the admin area is the state
		address.setLocality("Chicago");
		assertEquals("Illinois", reverseGeocode(true).state);
		address.setLocality(null);
		assertEquals("Illinois", reverseGeocode(true).state);
	}

	@Test
	public void theLastLineAndAOneLineAddressAreRead() throws Exception {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "1 Main St");
		address.setAddressLine(1, "Springfield IL 62701");
		address.setLocality("Springfield");
		address.setPostalCode("62701");
		address.setAdminArea("Illinois");
		AddressGeocoder.addresses = Collections.singletonList(address);
		// With two lines, the state is read from the last line, "Springfield IL 62701", not from
		// the street line.
		assertEquals(" IL ", reverseGeocode(true).state);

		Address oneLine = new Address(Locale.US);
		oneLine.setAddressLine(0, "Springfield IL 62701");
		oneLine.setLocality("Springfield");
		oneLine.setPostalCode("62701");
		AddressGeocoder.addresses = Collections.singletonList(oneLine);
		SessionManager.LocationData data = reverseGeocode(true);
		// A single-line address with no admin area still gives " IL " from its only line.
		assertEquals(" IL ", data.state);
		assertEquals("62701", data.zip);
	}

	@Test
	public void noAddressOrNoLocationGivesNull() throws Exception {
		AddressGeocoder.addresses = Collections.emptyList();
		assertNull(reverseGeocode(true));
		// Both an empty geocoder answer and a null location end with a null result.
		assertNull(reverseGeocode(false));
	}
}
