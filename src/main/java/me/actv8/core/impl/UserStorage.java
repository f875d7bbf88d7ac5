/*
 * Stores a User's credentials in private SharedPreferences and loads them back. saveUser writes
 * the secret key, session token and login type as strings; retrieveUser copies them into the
 * user's fields. Both do nothing when no context is held.
 */
package me.actv8.core.impl;

import android.content.Context;
import android.content.SharedPreferences;

import me.actv8.core.classes.User;

class UserStorage implements User.UserDataInterface {

	final Context context;
	final CoreLibrary library;

	UserStorage(CoreLibrary library, Context context) {
		this.library = library;
		this.context = context;
	}

	@Override
	public void saveUser(User user) {
		if (context == null)
			return;
		SharedPreferences settings = context.getSharedPreferences(
				StringCipher.getMediaPoolModule(""), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(StringCipher.getMediaPoolModule(""),
				user.getSecrKey());
		editor.putString(StringCipher.getMediaPoolModule(""),
				user.getSessionToken());
		editor.putString(
				StringCipher.getMediaPoolModule(""),
				user.getLoginType() + "");
		// commit writes synchronously and its boolean result is not checked.
		editor.commit();
	}

	@Override
	public void retrieveUser(User user) {
		if (context == null)
			return;
		SharedPreferences settings = context.getSharedPreferences(
				StringCipher.getMediaPoolModule(""), Context.MODE_PRIVATE);
		// A missing secret key leaves the field null, while a missing token takes the StringCipher
		// default.
		user.secr_key = settings.getString(
				StringCipher.getMediaPoolModule(""), null);
		user.sessionToken = settings.getString(
				StringCipher.getMediaPoolModule(""),
				StringCipher.getMediaPoolModule(""));
		String loginMethod = settings.getString(
				StringCipher.getMediaPoolModule(""),
				User.LoginType.EMAILLOGIN.name());
		if (loginMethod == null) {
			user.loginType = User.LoginType.EMAILLOGIN;
		} else {
			try {
				// Any unparsable stored value falls back to EMAILLOGIN, the same as when the key
				// is absent.
				user.loginType = User.LoginType.valueOf(loginMethod);
			} catch (Exception e) {
				user.loginType = User.LoginType.EMAILLOGIN;
			}
		}
	}
}
