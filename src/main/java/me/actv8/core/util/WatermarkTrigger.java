/*
 * distpathStatus returns its argument unchanged, null included.
 */
package me.actv8.core.util;

// This package has no decoder of its own: the text is handed back as it is.
final class WatermarkTrigger {

	static String distpathStatus(final String s) {
		return s;
	}
}
