/*
 * Robolectric tests for LocationProvider, built with its own CoreLibrary and a resumed
 * ExampleActivity. One test places a GPS fix in the shadow LocationManager and checks that
 * refreshLocation copies its coordinates. The other checks that without a location manager,
 * refreshLocation leaves the location null and getLatitude throws NullPointerException. The test
 * sits in the same package as LocationProvider so it can read the package-private locationManager
 * field.
 */
package me.actv8.core.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import actv8.me.example.ExampleActivity;

// The location comes from the activity's returnLocation (the LocationManager's last known location)
@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {

	private ActivityController<ExampleActivity> controller;
	private LocationProvider provider;

	@Before
	public void setUp() {
		// setup drives the activity through create, start and resume, so the provider gets a live
		// activity context.
		controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		// a library of its own keeps the singleton's location untouched
		provider = new LocationProvider(new CoreLibrary(), controller.get());
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	@Test
	public void refreshTakesTheLastKnownLocation() {
		// 40.5 and -74.25 are exact in binary floating point, so the assertions can compare them
		// with a delta of 0.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(40.5);
		location.setLongitude(-74.25);
		// The last known location is set on the shadow of the activity's own LOCATION_SERVICE.
		shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		provider.refreshLocation();
		assertEquals(40.5, provider.getLatitude(), 0);
		assertEquals(-74.25, provider.getLongitude(), 0);
	}

	@Test
	public void noLocationAndNoFallbackForTheHiddenServiceName() {
		// Right after construction the provider has no LocationManager, and this test sets no last
		// known location.
		assertNull(provider.locationManager);
		provider.refreshLocation();
		assertNull(provider.getLocation());
		// The location stays null, so getLatitude fails on it with a NullPointerException instead
		// of returning a default.
		assertThrows(NullPointerException.class, () -> provider.getLatitude());
	}
}
