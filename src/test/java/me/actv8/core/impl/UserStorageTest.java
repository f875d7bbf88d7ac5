/*
 * Saves a User through UserStorage into the Robolectric application's SharedPreferences, then
 * reads it into a fresh User. The assertions show which field was written last and what defaults a
 * read gives. Each test works on its own storage instance.
 */
package me.actv8.core.impl;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.actv8.core.classes.User;

// The user goes to SharedPreferences and back; every key is the hidden "", so the last put wins
@RunWith(RobolectricTestRunner.class)
public class UserStorageTest {

	private final UserStorage storage = new UserStorage(new CoreLibrary(), RuntimeEnvironment.getApplication());

	/**
	 * Gives the three fields three different values before saving. Whatever comes back in all of
	 * them shows which value the storage wrote last.
	 */
	private User saveAndRetrieve(User.LoginType loginType) {
		User user = new User(null, storage);
		user.secr_key = "secret";
		user.sessionToken = "token";
		user.loginType = loginType;
		storage.saveUser(user);
		User back = new User(null, storage);
		storage.retrieveUser(back);
		return back;
	}

	@Test
	public void everyValueComesBackAsTheLoginType() {
		User back = saveAndRetrieve(User.LoginType.EMAILLOGIN_SAVED);
		// Both string fields hold the enum's name, so the login type is the last value put.
		assertEquals("EMAILLOGIN_SAVED", back.secr_key);
		assertEquals("EMAILLOGIN_SAVED", back.sessionToken);
		assertEquals(User.LoginType.EMAILLOGIN_SAVED, back.loginType);
	}

	@Test
	public void nothingSavedOrNoLoginTypeGivesEmailLogin() {
		User fresh = new User(null, storage);
		storage.retrieveUser(fresh);
		assertNull(fresh.secr_key);
		// With nothing saved, the secret key reads as null but the session token reads as an empty
		// string, and the login type falls back to EMAILLOGIN.
		assertEquals("", fresh.sessionToken);
		assertEquals(User.LoginType.EMAILLOGIN, fresh.loginType);

		// a user without login type is saved as "null", which names no login type
		User back = saveAndRetrieve(null);
		// A null loginType is stored as its string form. Reading it back puts "null" in the token,
		// and the login type falls back to EMAILLOGIN.
		assertEquals("null", back.sessionToken);
		assertEquals(User.LoginType.EMAILLOGIN, back.loginType);
	}
}
