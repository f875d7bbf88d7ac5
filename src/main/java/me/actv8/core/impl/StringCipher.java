/*
 * Only this package can call it; the argument reaches ModuleFactory$CoreLibrary$6 unchanged.
 */
package me.actv8.core.impl;

// The decoder of this package under the name its callers use; it hands on to ModuleFactory$CoreLibrary$6.
final class StringCipher {

    static String getMediaPoolModule(final String s) {
        return ModuleFactory$CoreLibrary$6.getMediaPoolModule(s);
    }
}
