/*
 * A minimal host Activity for the library: it extends Actv8Activity, shows a single TextView and
 * writes into it the name of the InitState it is handed in proceedOnInitDone. Every other callback
 * returns a fixed value or does nothing. As a result it marks itself the main activity, asks for
 * login monitoring and catching, and offers no wallets and no dialogs.
 */
package actv8.me.example;

import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import me.actv8.core.CoreInterface;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.util.Actv8Activity;

import com.google.android.gms.common.ConnectionResult;

import module.session.SessionInterface;

// A host app's Activity with the least code the library asks for: it shows the init state it gets
public class ExampleActivity extends Actv8Activity {

	TextView stateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// made before super.onCreate: the library's init may report its state from there
		stateView = new TextView(this);
		super.onCreate(savedInstanceState);
		setContentView(stateView);
	}

	@Override
	public void proceedOnInitDone(CoreInterface.InitState state) {
		// Shows only the enum name, INITIALIZED or FAILED, in place of any text shown before.
		stateView.setText(state.name());
	}

	@Override
	public boolean isMainActivity() {
		return true;
	}

	@Override
	protected boolean isMonitoringLoginStatus() {
		return true;
	}

	@Override
	protected boolean isCatchEnabled() {
		return true;
	}

	@Override
	public List<String> getWallets() {
		// Returns null rather than an empty list, so no wallet type is named by this Activity.
		return null;
	}

	@Override
	protected HashMap<String, Class<?>> getDialogs() {
		// A new empty map on every call, so no dialog class is registered.
		return new HashMap<String, Class<?>>();
	}

	@Override
	public void processWalletUpdate(String walletType) {
	}

	@Override
	public boolean processError(int error_id, String errorMessage) {
		return false;
	}

	@Override
	public void processLoginStatus(SessionInterface.LoginStatus loginStatus) {
	}

	@Override
	public void processNewOffer(DigitalOfferXT offer) {
	}

	@Override
	public void processRequestFromServer(Bundle requestBundle) {
	}

	@Override
	public void proceedUpdateProfile(SessionInterface.UserUpdateProfileStatus status) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
}
