/*
 * Forwards each string to SessionStatusHelper.decipherText and returns whatever that produces.
 */
package module.session.asyncTasks.impl;

// The decoder of this package under the name its callers use; it hands on to SessionStatusHelper.
final class CatchImpressionTask$SessionStatusTask {

	static String createSocket(final String s) {
		return SessionStatusHelper.decipherText(s);
	}
}
