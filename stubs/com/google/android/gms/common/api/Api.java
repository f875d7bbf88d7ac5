// Stand-in for the Google Play services client (not the real library): an API a client is built with.
package com.google.android.gms.common.api;

/**
 * Real Api is built with a name and client builder.
 */
public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
        }
    }
}
