/*
 * The signed-in user's data, tied to a location source and a storage back end given at
 * construction. Each setter of session or login data writes the whole user through
 * UserDataInterface.saveUser right after changing its field, while the public fields can be set
 * with no save. Wallets are kept per type and created on first request, so getDigitalWallet never
 * returns null.
 */
package me.actv8.core.classes;

import java.util.HashMap;

public class User {

	public enum LoginType {
		EMAILLOGIN, EMAILLOGIN_SAVED
	}

	public interface LocationInterface {
		void refreshLocation();

		double getLongitude();

		Object getLocation();

		double getLatitude();
	}

	public interface UserDataInterface {
		void saveUser(User user);

		void retrieveUser(User user);
	}

	public String email;
	public String password;
	public String yearOfBirth;
	public String shareMethod;
	public String secr_key;
	public String sessionToken;
	public String twitterAccessToken;
	public String twitterAccessTokenSecret;
	public int gender;
	public boolean userPrivacyOptout;
	public LoginType loginType;

	private final LocationInterface location;
	private final UserDataInterface storage;
	private final HashMap<String, DigitalWallet> wallets = new HashMap<String, DigitalWallet>();

	public User(LocationInterface location, UserDataInterface storage) {
		this.location = location;
		this.storage = storage;
	}

	public void updateLocation() {
		location.refreshLocation();
	}

	public Object getLocation() {
		return location.getLocation();
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getSecrKey() {
		return secr_key;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
		// Saves after every change, so CoreLibrary.onLogin, which writes secr_key directly, gets
		// that key stored together with the token by this one save.
		storage.saveUser(this);
	}

	public LoginType getLoginType() {
		return loginType;
	}

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
		storage.saveUser(this);
	}

	public void setLoginCredentials(LoginType loginType, String password) {
		this.loginType = loginType;
		this.password = password;
		storage.saveUser(this);
	}

	public void setTwitterAccessToken(String twitterAccessToken) {
		this.twitterAccessToken = twitterAccessToken;
		storage.saveUser(this);
	}

	public void setTwitterAccessTokenSecret(String twitterAccessTokenSecret) {
		this.twitterAccessTokenSecret = twitterAccessTokenSecret;
		storage.saveUser(this);
	}

	// ends the session: the user keeps its secret key and login type
	public void logout() {
		// email and password also stay; the user is saved once, after all three fields are
		// cleared.
		this.sessionToken = null;
		this.twitterAccessToken = null;
		this.twitterAccessTokenSecret = null;
		storage.saveUser(this);
	}

	public int getGenderIntValue() {
		return gender;
	}

	public String getYearOfBirth() {
		return yearOfBirth;
	}

	public boolean getUserPrivacyOptout() {
		return userPrivacyOptout;
	}

	public String getShareMethod() {
		return shareMethod;
	}

	public DigitalWallet getDigitalWallet(String walletType) {
		// A missing type gets an empty wallet that is stored, so a second call with the same type
		// returns the same object; HashMap also accepts a null type as a key.
		DigitalWallet wallet = wallets.get(walletType);
		if (wallet == null) {
			wallet = new DigitalWallet(walletType, this);
			wallets.put(walletType, wallet);
		}
		return wallet;
	}

	public void setDigitalWallet(DigitalWallet wallet) {
		DigitalWallet current = wallets.get(wallet.getWalletType());
		if (current != null && current != wallet) {
			// the lists already handed out (getDigitalWallet(..).offersLight) stay the ones that hold the wallet
			current.offers.clear();
			current.offers.addAll(wallet.offers);
			current.offersLight.clear();
			current.offersLight.addAll(wallet.offersLight);
			// The new wallet takes over the old lists, so both wallet objects share them: a holder
			// of the old offersLight that had 2 items now sees the 5 items of the new wallet.
			// Passing the stored wallet itself copies nothing.
			wallet.offers = current.offers;
			wallet.offersLight = current.offersLight;
		}
		wallets.put(wallet.getWalletType(), wallet);
	}
}
