// Stand-in for the Google Play services client (not the real library): the result of a failed connection.
package com.google.android.gms.common;

/**
 * Empty in this stub; the real class holds an error code.
 */
public final class ConnectionResult {
}
