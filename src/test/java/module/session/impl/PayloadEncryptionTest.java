/*
 * Shows that SessionManager's md5 and encrypt both fail with NoSuchAlgorithmException when called
 * directly.
 */
package module.session.impl;

import static org.junit.Assert.assertThrows;

import java.security.NoSuchAlgorithmException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The payload cipher and its md5 key stop at their hidden algorithm names ("")
@RunWith(RobolectricTestRunner.class)
public class PayloadEncryptionTest {

	@Test
	public void md5AndEncryptStopAtTheHiddenAlgorithmName() {
		assertThrows(NoSuchAlgorithmException.class, () -> SessionManager.md5("key"));
		// encrypt makes its key with md5 first and hands the same exception on
		assertThrows(NoSuchAlgorithmException.class, () -> SessionManager.encrypt("a=1"));
	}
}
