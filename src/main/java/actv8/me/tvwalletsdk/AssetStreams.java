/*
 * Returns the given stream unchanged; wrap adds no layer around it.
 */
package actv8.me.tvwalletsdk;

import java.io.InputStream;

public class AssetStreams {

    public static InputStream wrap(InputStream in) {
        return in;
    }
}
