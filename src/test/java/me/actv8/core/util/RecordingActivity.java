/*
 * Extends the example host Activity and records each library callback it receives as a string in
 * calls, for the tests to compare. It keeps the last request Bundle and supplies two dialog
 * mappings. Init results still pass through to the superclass.
 */
package me.actv8.core.util;

import android.app.DialogFragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import actv8.me.example.ExampleActivity;
import me.actv8.core.CoreInterface;
import me.actv8.core.classes.impl.DigitalOfferXT;
import module.session.SessionInterface;

// The example host Activity with two dialogs, recording what the library hands to it
public class RecordingActivity extends ExampleActivity {

	/**
	 * A public static fragment class with the default constructor, which the fragment manager
	 * needs in order to create it.
	 */
	public static class InfoDialog extends DialogFragment {
	}

	/**
	 * Package-private so tests in this package can read and clear the list directly.
	 */
	final List<String> calls = new ArrayList<String>();
	Bundle request;

	@Override
	protected HashMap<String, Class<?>> getDialogs() {
		HashMap<String, Class<?>> dialogs = new HashMap<String, Class<?>>();
		dialogs.put("info", InfoDialog.class);
		// A class that is not a DialogFragment, mapped only so that displayDialog("text") fails on
		// the cast.
		dialogs.put("text", String.class);
		return dialogs;
	}

	@Override
	public void proceedOnInitDone(CoreInterface.InitState state) {
		// The superclass runs first, so the example's own init handling still happens before the
		// call is recorded.
		super.proceedOnInitDone(state);
		calls.add("init " + state);
	}

	@Override
	public boolean processError(int error_id, String errorMessage) {
		calls.add("error " + error_id + " " + errorMessage);
		// Always reports the error as handled.
		return true;
	}

	@Override
	public void processLoginStatus(SessionInterface.LoginStatus loginStatus) {
		calls.add("login " + loginStatus.getUserToken());
	}

	@Override
	public void processNewOffer(DigitalOfferXT offer) {
		calls.add("offer " + offer.getCampaignID());
	}

	@Override
	public void processRequestFromServer(Bundle requestBundle) {
		request = requestBundle;
		calls.add("request");
	}

	@Override
	public void proceedUpdateProfile(SessionInterface.UserUpdateProfileStatus status) {
		calls.add("profile");
	}
}
