/*
 * Keeps the CoreLibrary's shared location field filled for the User location interface.
 * refreshLocation asks the hosting Actv8Activity first, then falls back to the LocationManager's
 * last known location, and the getters read that same field. getLatitude and getLongitude
 * dereference it directly, so a refresh must first have left a non-null location.
 */
package me.actv8.core.impl;

import android.content.Context;
import android.location.LocationManager;

import me.actv8.core.classes.User;
import me.actv8.core.util.Actv8Activity;
import me.actv8.core.util.CLog;

class LocationProvider implements User.LocationInterface {

	final Context context;
	final CoreLibrary library;
	LocationManager locationManager;

	LocationProvider(CoreLibrary library, Context context) {
		super();
		this.library = library;
		this.context = context;
		locationManager = (LocationManager) context
				.getSystemService(StringCipher.getMediaPoolModule(""));

	}

	@Override
	public void refreshLocation() {
		// A non-null context must be an Actv8Activity, because it is cast before returnLocation is
		// called.
		if (context != null)
			this.library.location = ((Actv8Activity) context)
					.returnLocation();
		// fall back to the last known location of the location manager
		if (this.library.location == null && locationManager != null) {
			this.library.location = locationManager
					.getLastKnownLocation(StringCipher.getMediaPoolModule(""));
			// The first provider name gave no cached fix, so a warning is logged and a second name
			// is tried; the field can still end up null.
			if (this.library.location == null) {
				CLog.w(StringCipher.getMediaPoolModule(""),
						StringCipher.getMediaPoolModule(""));
				this.library.location = locationManager
						.getLastKnownLocation(StringCipher.getMediaPoolModule(""));
			}
		}
	}

	@Override
	public double getLongitude() {
		return this.library.location.getLongitude();

	}

	@Override
	public Object getLocation() {
		return this.library.location;
	}

	@Override
	public double getLatitude() {
		return this.library.location.getLatitude();
	}

}
