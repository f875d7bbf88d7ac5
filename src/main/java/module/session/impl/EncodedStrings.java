/*
 * Package-private and final, so only classes in this package call it. decode returns
 * StringDecoder.decodeString's result unchanged.
 */
package module.session.impl;

// The decoder of this package under the name its callers use; it hands on to StringDecoder.
final class EncodedStrings {

    static String decode(final String s) {
        return StringDecoder.decodeString(s);
    }
}
