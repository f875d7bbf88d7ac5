/*
 * Binds an Android screen to the CoreLibrary singleton and turns the library's callbacks into
 * abstract hooks that subclasses implement, such as processWalletUpdate, processError,
 * processNewOffer and processRequestFromServer. On creation it initializes the library with the
 * package name and version, registers listeners and builds a Google location client. Lifecycle
 * overrides use the flags firstStart, requestStart, requestFinish and uiAccessible to decide when
 * to tell the library the app is in the foreground or background. Only an activity whose
 * isMainActivity returns true registers offer and server-request listeners, resumes the library
 * from onRestart, onNewIntent and onActivityResult, or shuts it down. Dialogs are built by tag
 * from a map the subclass supplies and are dismissed on pause.
 */
package me.actv8.core.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import me.actv8.core.CoreInterface;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.util.impl.WalletAdapter;

import module.MediaPool.MediaPoolInterface;
import module.session.SessionInterface;
import module.session.objects.RequestFromServerObjectRequest;

import org.apache.http.NameValuePair;

public abstract class Actv8Activity extends Activity implements
		CoreInterface.OnInitListener, CoreInterface.OfferListener, SessionInterface.LoginStatusCallback,
		DigitalWallet.WalletListener, CoreInterface.ActivityInfo, SessionInterface.RequestFromServerCallBack,
		SessionInterface.GetWalletCallback,
		SessionInterface.UserUpdateProfileStatusCallback, 
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public static final int REQUEST_CHILD_ACTIVITY = 1;
	
	public static final String CHILD_EXIT_APP = WatermarkTrigger.distpathStatus("");

/************* Request Helper functions ************/
	public static final int REQUEST_TOTAL = 2;

	private static final String TAG = Actv8Activity.class.getSimpleName();
	/**
	 * Every dialog shown through displayDialog is added here, so onPause can dismiss those still
	 * attached and then empty the set.
	 */
	HashSet<DialogFragment> dialogList = new HashSet<DialogFragment>();

	// Returns null when the server request carries a malformed object
	public static Bundle toBundle(SessionInterface.NetworkRequestStatus status) {
		Bundle aBundle = new Bundle();

		// Only a RequestFromServerStatus is unpacked; for any other status the method returns an
		// empty Bundle, not null.
		if( SessionInterface.RequestFromServerStatus.class.isAssignableFrom(status.getClass()) ){
			RequestFromServerObjectRequest object = ((SessionInterface.RequestFromServerStatus) status).getRequestFromServerObject();
			// With a server object, each requirement field is copied only when non-null, while the
			// error code and message are always copied; without one, the status's own error code
			// and message are used.
			if( object != null) {
				try {
					if (object.requirements.reqFieldMessage != null) {
						aBundle.putString(WatermarkTrigger.distpathStatus(""),
								object.requirements.reqFieldMessage);
					}
					if (object.requirements.reqFieldType != null) {
						aBundle.putString(WatermarkTrigger.distpathStatus(""),
								object.requirements.reqFieldType);
					}

					aBundle.putInt(WatermarkTrigger.distpathStatus(""), object.error);
					aBundle.putString(WatermarkTrigger.distpathStatus(""),
							object.errorMessage);

					if (object.requirements.reqFieldName != null) {
						aBundle.putString(WatermarkTrigger.distpathStatus(""),
								object.requirements.reqFieldName);
					}

					if (object.requirements.onUserAppoveMessage != null) {
						aBundle.putString(WatermarkTrigger.distpathStatus(""),
								object.requirements.onUserAppoveMessage);
					}
					if (object.requirements.onUserRejectMessage != null) {
						aBundle.putString(WatermarkTrigger.distpathStatus(""),
								object.requirements.onUserRejectMessage);
					}
				} catch (Exception e) {
					// Any exception while reading the object, such as a null requirements
					// reference, discards the partly filled bundle, and onRequestFromServerStatus
					// then delivers nothing.
					CLog.e(
							WatermarkTrigger.distpathStatus(""),
							Log.getStackTraceString(e));
					aBundle = null;
				}
			} else {
				aBundle.putInt(WatermarkTrigger.distpathStatus(""),
						status.getErrorCode().errorCode);
				aBundle.putString(WatermarkTrigger.distpathStatus(""),
						status.getErrorCode().errorMsg);
			}		
		}
		return aBundle;
	}


	// List of all wallets used by this implementation
	// wallets.getValue()=>CoreLibrary.getInstance().getWalletLightInfoList
	private HashMap<String, List<DigitalOfferLight>> wallets;

	// DialogStack
	private DialogFragment currentDialog;

	public abstract List<String> getWallets();

	/**
	 * Clears an existing map instead of replacing it, so a key set already returned by
	 * getWalletSources stays tied to it. A null getWallets() leaves the map empty, and a name
	 * listed twice just overwrites its entry with a fresh list from CoreLibrary.
	 */
	private void initWallet() {
		if (wallets != null)
			wallets.clear();
		else
			wallets = new HashMap<String, List<DigitalOfferLight>>();
		
		if(getWallets() == null)
			return;
		
		for (String wallet : getWallets()) {
			wallets.put(wallet, CoreLibrary.getInstance()
					.getWalletLightInfoList(wallet));
		}
	}

	/**
	 * Wallet change listeners are added for the keys present at this moment; the later rebuild in
	 * onInitDone does not register again.
	 */
	private void registerCoreLibraryListeners() {
		if (canUpdateCoreLibraryState()) {
			CoreLibrary.getInstance().setRequestFromServerListener(this);
			if (isCatchEnabled()) {
				CoreLibrary.getInstance().setOfferListener(this);
			}

			if (wallets == null)
				initWallet();

			for (Map.Entry<String, List<DigitalOfferLight>> entry : wallets
					.entrySet()) {
				CoreLibrary.getInstance().addOnWalletChangeListener(
						entry.getKey(), this);
			}

		}

	}

	@Override
	public abstract boolean isMainActivity();

	/**
	 * Acts as the single gate that keeps non-main activities from changing shared library state.
	 */
	private boolean canUpdateCoreLibraryState() {
		return isMainActivity();
	}

	protected abstract boolean isMonitoringLoginStatus();

	/**
	 * Asks the fused location provider for its last known fix through mGoogleApiClient and caches
	 * it in location; the result may be null when no fix is known or the client is not connected.
	 */
	public Location returnLocation(){
		
		location = LocationServices.FusedLocationApi.getLastLocation(
				mGoogleApiClient);
		
		return location;
		
	}
	
	/*** lifecycle functions ***/

	private boolean uiAccessible = false;
	/**
	 * Set by finish() and read by onPause to decide whether a finishing activity should mark the
	 * app as background.
	 */
	private boolean requestFinish = false;
	/**
	 * Lets the first onResume skip foreground marking, which onInitDone performs once
	 * initialization succeeds.
	 */
	private boolean firstStart = true;
	/**
	 * True when the last startActivity target matched the class-name check, so onPause keeps the
	 * foreground state and the next onResume does not mark it again.
	 */
	private boolean requestStart = false;

	protected ArrayList<Geofence> mGeofenceList;
	protected GoogleApiClient mGoogleApiClient;
	private Location location;

	/**
	 * The client reports to this activity, is connected in every onResume and is disconnected in
	 * onStop.
	 */
	synchronized protected void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	private static final int MAX_AVAILABLE = 10;
	private final Semaphore progressDialogLock = new Semaphore(
			MAX_AVAILABLE, true);
	private ProgressDialog netWorkRequestDialog;
	

	/**
	 * Order matters: setDialogs runs before any dialog can be shown, and the location client
	 * exists before onResume calls connect.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		uiAccessible = true;
		setDialogs();
		
		mGeofenceList = new ArrayList<Geofence>();
		buildGoogleApiClient();

		// If the package lookup fails, the library is never initialized from here; the error is
		// only logged.
		try {
			CLog.e(TAG, WatermarkTrigger.distpathStatus(""));
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			CoreLibrary.getInstance().init(pInfo.packageName, pInfo.versionName,
					WatermarkTrigger.distpathStatus(""), pInfo.packageName, this);

		} catch (PackageManager.NameNotFoundException e) {
			CLog
					.e(WatermarkTrigger.distpathStatus(""),
							Log.getStackTraceString(e));
		}

		// The same listeners are added again on each resume; the login listener is removed in
		// onStop and the wallet listener in onPause.
		if (this.isMonitoringLoginStatus()) {
			CoreLibrary.getInstance().addLoginStatusListener(this);
			CoreLibrary.getInstance().addWalletUpdateStatusListener(this);
		}

		this.registerCoreLibraryListeners();

	}

	// Implementation MUST override this method
	public abstract void proceedOnInitDone(CoreInterface.InitState state);

	/**
	 * The wallets map is rebuilt on the calling thread, while the subclass hook and foreground
	 * marking run on the UI thread. The error codes passed in are not used.
	 */
	@Override
	public void onInitDone(final CoreInterface.InitState state,
			SessionInterface.ErrorCode... errorCode) {
		CLog.i(TAG, WatermarkTrigger.distpathStatus("") + state.name());
		this.initWallet();

		this.runOnUiThread(new Runnable() {
			public void run() {
				proceedOnInitDone(state);

				// once initialized, the app is marked as foreground
				if (state == CoreInterface.InitState.INITIALIZED) {
					CLog.w(TAG, WatermarkTrigger.distpathStatus("")); 
					CoreLibrary.getInstance().setIsForeground(true);

					try {
					    updateBatteryStatus();
					} catch (Exception e) {
                        CLog.e(WatermarkTrigger.distpathStatus(""), Log.getStackTraceString(e));
                    }
				}
			}

		});

	}

	/**
	 * registerReceiver with a null receiver only returns the current sticky battery intent. For
	 * example, level 12 and scale 100 give 0.12, which is at most 0.15, so the battery is reported
	 * low; level 50 gives 0.5, reported not low. A missing extra defaults to -1, which skips the
	 * level report, but the charge state (CHARGING or FULL) is still sent.
	 */
	private void updateBatteryStatus() throws Exception{
        IntentFilter batteryFilter = new IntentFilter(WatermarkTrigger.distpathStatus(""));

        Intent batteryStatus = registerReceiver(null, batteryFilter);
        int level = batteryStatus.getIntExtra(WatermarkTrigger.distpathStatus(""), -1);
        int scale = batteryStatus.getIntExtra(WatermarkTrigger.distpathStatus(""), -1);
        int status = batteryStatus.getIntExtra(WatermarkTrigger.distpathStatus(""), -1);
        boolean bCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
        CoreLibrary.getInstance().setBatteryChargeState(bCharging);

        float low_treshold = 0.15f;
        if(level>=0 && scale>0){
            float batteryPct = (float) level / scale;

            if (batteryPct <= low_treshold)
                CoreLibrary.getInstance().setBatteryLevel(true);
            else if (batteryPct > low_treshold)
                CoreLibrary.getInstance().setBatteryLevel(false);
        }
    }

	/**
	 * Returns a live view of the wallets keys, so initWallet must have built the map first through
	 * registration, onInitDone or getListAdapter.
	 */
	public Set<String> getWalletSources() {
		return wallets.keySet();
	}

	@Override
	public void onWalletChanged(final String source, int size,
			List<DigitalOffer> walletModification) {
		// Changes for sources not in wallets, or mapped to a null list, are ignored.
		if (wallets.get(source) != null) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					processWalletUpdate(source);
				}
			});
		}
	}

	public abstract void processWalletUpdate(String walletType);
	
	public abstract boolean processError(int error_id,
									String errorMessage);
	
	// Implementation MUST override this method
	public abstract void processLoginStatus(SessionInterface.LoginStatus loginStatus);

	@Override
	public void onLogin(SessionInterface.LoginStatus loginStatus)
			throws InterruptedException {
		// Callbacks that arrive while the activity is finishing are dropped.
		if (this.isFinishing())
			return;
		
		// An error is reported to processError, but processLoginStatus is still called afterwards,
		// and processError's result is ignored.
		if(loginStatus.getErrorCode().errorCode != 0)
			this.processError(loginStatus.getErrorCode().errorCode, loginStatus.getErrorCode().errorMsg);
		
		this.processLoginStatus(loginStatus);
	}

	// GetWalletCallback
	@Override
	public void onWalletUpdate(SessionInterface.WalletUpdateStatus walletUpdateStatus) {
		// Unlike onLogin, the error and success paths here are exclusive.
		if(walletUpdateStatus.getErrorCode().errorCode != 0){
			this.processError(walletUpdateStatus.getErrorCode().errorCode, walletUpdateStatus.getErrorCode().errorMsg);
		}else{
			this.processWalletUpdate(walletUpdateStatus.getWalletType());
		}
	}

	protected abstract boolean isCatchEnabled();

	

	// //////////////////////////////////////////////////////////////////////
	// OfferListener
	public abstract void processNewOffer(DigitalOfferXT offer);

	public boolean canProcessPromotionError() {
		return false;
	}

	@Override
	public void onNewOffer(DigitalOffer newOffer, SessionInterface.CatchItemStatus status) {
		// Offers are dropped entirely when catching is disabled. Errors without an offer reach
		// processError only when canProcessPromotionError is overridden to return true.
		if (isCatchEnabled()) {
			if (newOffer != null)
				this.processNewOffer(DigitalOfferXT.adapt(newOffer));
			else if (status != null
					&& status.getErrorCode().errorCode != 0
					&& canProcessPromotionError())
				this.processError(status.getErrorCode().errorCode, status.getErrorCode().errorMsg);
		}

	}

	public abstract void processRequestFromServer(Bundle requestBundle);

	@Override
	public void onRequestFromServerStatus(SessionInterface.RequestFromServerStatus status) {

		Bundle newBundle = toBundle(status);
		if (newBundle != null)
			processRequestFromServer(newBundle);
	}

	// UserUpdateProfileStatusCallback
	public abstract void proceedUpdateProfile(SessionInterface.UserUpdateProfileStatus status);

	@Override
	public void onUserUpdateProfile(SessionInterface.UserUpdateProfileStatus status) {
		// A null status skips the error check and is passed to proceedUpdateProfile as null.
		if(status != null && status.getErrorCode().errorCode != 0)
			this.processError(status.getErrorCode().errorCode, status.getErrorCode().errorMsg);
		else
			this.proceedUpdateProfile(status);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Restores dialog access that onStop removed.
		uiAccessible = true;
		if (canUpdateCoreLibraryState()) {
			CoreLibrary.getInstance().onResume(this);
		}
	}

	// Capture new intent when it is called.
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (canUpdateCoreLibraryState()) {
			CLog.i(TAG, WatermarkTrigger.distpathStatus(""));
			CoreLibrary.getInstance().onResume(this);
			CoreLibrary.getInstance().setOfferListener(this);
		}
	}


	@Override
	public void startActivityForResult(Intent intent, int requestCode){
		// A target whose component class name passes the check sets requestStart, so the following
		// onPause keeps the app in the foreground; any other target clears it.
		if (intent != null
			&& intent.getComponent() != null
			&& intent.getComponent().getClassName() != null
			&& intent.getComponent().getClassName().contains(WatermarkTrigger.distpathStatus("")) )
		{
			requestStart= true;
		}
		else
		{
			CLog.w(this.getClass().getSimpleName(), WatermarkTrigger.distpathStatus("") + intent.getComponent());
			requestStart= false;
		}

		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivity(Intent intent) {
		// Applies the same requestStart rule as startActivityForResult.
		if (intent != null
				&& intent.getComponent() != null
				&& intent.getComponent().getClassName() != null
				&& intent.getComponent().getClassName().contains(WatermarkTrigger.distpathStatus("")) )
		{
			requestStart= true;
		}
		else
		{
			CLog.w(this.getClass().getSimpleName(), WatermarkTrigger.distpathStatus("") + intent.getComponent());
			requestStart= false;
		}

		super.startActivity(intent);
	}

	@Override
	public void finish() {
		super.finish();
		requestFinish = true;
	}

	/**
	 * For example, on the first resume firstStart is true, so the else branch clears it and
	 * nothing is marked. After returning from a matched activity, requestStart skips the marking.
	 * After returning from outside the app, the library is initialized and both flags are false,
	 * so the app is marked foreground and the battery state is refreshed.
	 */
	@Override
	public void onResume() {
		super.onResume();

		mGoogleApiClient.connect();

		CoreLibrary.getInstance().onResume(this);

		if (canUpdateCoreLibraryState()) {
			CoreLibrary.getInstance().setOfferListener(this);
		}

		if ((!firstStart) && (!requestStart) && CoreLibrary.getInstance().isInitialized()) {
			CLog.d(TAG, WatermarkTrigger.distpathStatus("")); 
			CoreLibrary.getInstance().setIsForeground(true);

			try {
				updateBatteryStatus();
			} catch (Exception e) {
				CLog.e(WatermarkTrigger.distpathStatus(""), Log.getStackTraceString(e));
			}
		} else {
			firstStart = false;
		}
        // Reset on every resume, so a matched launch suppresses foreground marking only once.
        requestStart = false;
    	if(this.isMonitoringLoginStatus()){
    		CoreLibrary.getInstance().addLoginStatusListener(this);
    		CoreLibrary.getInstance().addWalletUpdateStatusListener(this);
    	}

	}

	@Override
	public void onPause() {
		super.onPause();
		CoreLibrary.getInstance().onPause(this);

		// This reduces to (!requestFinish || main) && !requestStart. A finishing non-main activity
		// leaves the foreground state alone, the main activity marks background even while
		// finishing, and a matched launch never marks it.
		if ((!requestFinish || requestFinish && canUpdateCoreLibraryState())
		&& (!requestStart)) {
			CLog.d(TAG, WatermarkTrigger.distpathStatus("")); 
			CoreLibrary.getInstance().setIsForeground(false);
		}
    	if(this.isMonitoringLoginStatus()){
    		CoreLibrary.getInstance().removeWalletUpdateStatusListener(this);
    	}

		// kill dialog
		 for (DialogFragment dialog : dialogList) {
		 if (dialog.isAdded()) dialog.dismiss();
		 }

		 dialogList.clear();

	}

	@Override
	public void onStop() {
		super.onStop();
		uiAccessible = false;

		// The main activity pauses the library here unless auto mode is on.
		if (canUpdateCoreLibraryState()
				&& !CoreLibrary.getInstance().isAutoModeOn()) {
			CoreLibrary.getInstance().onPause(this);
		}
    	if(this.isMonitoringLoginStatus()){
    		CoreLibrary.getInstance().removeLoginStatusListener(this);
    	}
    	// Matches the connect in onResume.
    	if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The library is shut down only by the main activity, and only when auto mode is off.
		if (canUpdateCoreLibraryState()
				&& !CoreLibrary.getInstance().isAutoModeOn()) {
			CLog.w(TAG, WatermarkTrigger.distpathStatus("")); 
			CoreLibrary.getInstance().shutdown(this);
		}
	}

	public WalletAdapter getListAdapter(Context context, String source,
			String category, String filterConstraint, int layout_id, int layout_lastItemid,
     int layoutSeparatorActive,
      int layoutSeparatorExpired,
      WalletAdapter.WalletResourceAdapter resAdapter, List<NameValuePair> dataViewMap,
			MediaPoolInterface.ImageResource thumbnailSize, MediaPoolInterface.ImageResource brandIconSize,
			WalletAdapter.OrderType sortOrder, String date_prefix, String no_promotion, String promotion) {
		// Rebuilds wallets when the map is missing or the source is absent; a source that
		// getWallets still does not list gives the adapter a null list.
		if (wallets == null)
			initWallet();
		if (wallets.get(source) == null)
			initWallet();

		return new WalletAdapter(context, filterConstraint, layout_id, layout_lastItemid,
    layoutSeparatorActive, layoutSeparatorExpired, resAdapter,
				CoreLibrary.getInstance().getMediaPoolManager(), wallets.get(source),
   category, source, thumbnailSize,
      brandIconSize, sortOrder, date_prefix, no_promotion, promotion);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (canUpdateCoreLibraryState()) {
			CoreLibrary.getInstance().onResume(this);
			CoreLibrary.getInstance().setOfferListener(this);
		}

		// onActivity Result from child
		if (requestCode == REQUEST_CHILD_ACTIVITY) {
			CLog.i(this.getClass().getSimpleName(), WatermarkTrigger.distpathStatus("") + data);
			if (data != null
			&& data.getBooleanExtra(WatermarkTrigger.distpathStatus(""), false)) {
				requestStart = false;
			}


		}
	}

	/** DISPLAY DIALOG FRAGMENT **/
	private HashMap<String, Class<?>> dialogMap;

	// implementation must override this method
	protected abstract HashMap<String, Class<?>> getDialogs();

	public void setDialogs() {
		dialogMap = getDialogs();

	}

	/**
	 * Returns null while the UI is not accessible, meaning after onStop and before onRestart or
	 * onCreate. Any previous dialog is dismissed first, and a failed dismiss is only logged.
	 */
	public synchronized DialogFragment displayDialog(String tag, Bundle... args)
			throws Exception {
		if (!uiAccessible)
			return null;

		if (currentDialog != null) {
			try {
				currentDialog.dismiss();
			} catch (Exception e) {
                CLog.e(WatermarkTrigger.distpathStatus(""), Log.getStackTraceString(e));
            }
			currentDialog = null;
		}

		// An unmapped tag or a class that is not a DialogFragment throws. newInstance needs an
		// accessible no-argument constructor, and its reflection exceptions propagate to the
		// caller.
		Class<?> clazz = dialogMap.get(tag);
		if (clazz == null)
			throw new Exception(WatermarkTrigger.distpathStatus("")
					+ tag
					+ WatermarkTrigger.distpathStatus(""));

		if (!DialogFragment.class.isAssignableFrom(clazz))
			throw new ClassCastException(WatermarkTrigger.distpathStatus("")
					+ clazz.getName() + WatermarkTrigger.distpathStatus("")
					+ DialogFragment.class.getName() + WatermarkTrigger.distpathStatus(""));

		currentDialog = ((DialogFragment) clazz.newInstance());

		// Only the first Bundle is used; any further ones are ignored.
		if (args.length > 0)
			currentDialog.setArguments(args[0]);

		if (currentDialog == null)
			throw new Exception(WatermarkTrigger.distpathStatus("")
					+ tag
					+ WatermarkTrigger.distpathStatus(""));

		currentDialog.show(getFragmentManager(), tag);
		dialogList.add(currentDialog);

		return currentDialog;
	}
}
