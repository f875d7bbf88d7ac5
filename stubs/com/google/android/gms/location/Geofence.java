// Stand-in for the Google Play services client (not the real library): a geofence, used as a type only.
package com.google.android.gms.location;

/**
 * Empty here; the real interface declares getRequestId.
 */
public interface Geofence {
}
