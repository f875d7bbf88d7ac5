/*
 * A process-wide singleton. On init it takes the session, media pool, trigger and SMCore modules
 * from ModuleFactory, starts SMCore, restores the user through UserStorage and queues an app-load
 * request. The session calls it back: onGetServerPathStatus completes init and reports to the
 * activity, and login, wallet, catch and server-request results go on to the registered listeners.
 * Trigger events become catch requests. Battery, foreground and lifecycle calls all end in
 * updateTriggers, which starts or stops every trigger module only when the wanted running state
 * changes.
 */
package me.actv8.core.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.actv8.core.CoreInterface;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.User;
import me.actv8.core.util.Actv8Activity;
import me.actv8.core.util.CLog;

import module.MediaPool.MediaPoolInterface;
import module.Trigger.TriggerInterface;
import module.Trigger.abstractClasses.AbstractTrigger;
import module.session.SessionInterface;
import module.session.postdata.CatchPromotionPostData_new.TriggerMode;
import module.session.postdata.CatchPromotionPostData_new.TriggerType;
import module.session.postdata.PostDataInterface.PostDataFactory;
import module.session.postdata.PostDataInterface.PostDataType;

// The library's facade: it joins the modules of the ModuleFactory, keeps the user and hands the session results on
public class CoreLibrary implements SessionInterface.GetServerPathStatusCallback, SessionInterface.LoginStatusCallback,
		SessionInterface.GetWalletCallback, SessionInterface.CatchItemCallback, SessionInterface.RequestFromServerCallBack {

	private static final String TAG = CoreLibrary.class.getSimpleName();
	private static CoreLibrary instance;

	Location location;

	private SessionInterface<Context> sessionModule;
	private MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> mediaPool;
	private Collection<? extends TriggerInterface> triggers = new ArrayList<TriggerInterface>();
	private SMCore smCore;
	private User user;
	private CoreInterface.OnInitListener initListener;

	private boolean initialized = false;
	private long autoModeDuration = 0;
	private boolean batteryLow = false;
	private boolean charging = false;
	private boolean foreground = false;
	private boolean paused = false;
	private boolean triggersRunning = false;
	private boolean smCoreRunning = false;

	private final Set<SessionInterface.LoginStatusCallback> loginListeners = new LinkedHashSet<SessionInterface.LoginStatusCallback>();
	private final Set<SessionInterface.GetWalletCallback> walletUpdateListeners = new LinkedHashSet<SessionInterface.GetWalletCallback>();
	private final HashMap<String, Set<DigitalWallet.WalletListener>> walletChangeListeners = new HashMap<String, Set<DigitalWallet.WalletListener>>();
	private CoreInterface.OfferListener offerListener;
	private SessionInterface.RequestFromServerCallBack requestFromServerListener;

	/**
	 * Synchronized and created lazily, so concurrent first calls share one instance; no method
	 * here clears it, so the user and the listeners live as long as the process.
	 */
	public static synchronized CoreLibrary getInstance() {
		if (instance == null)
			instance = new CoreLibrary();
		return instance;
	}

	@SuppressWarnings("unchecked")
	public void init(String sdkOwner, String sdkVersion, String apiKey, String apiVersion, Actv8Activity activity) {
		// Set before anything can fail, so both the failure path below and onGetServerPathStatus
		// report to this activity.
		initListener = activity;
		ModuleFactory factory = ModuleFactory.getInstance();
		factory.init(activity);
		// If getting any module throws, init reports FAILED and stops; the modules obtained so far
		// stay set, and the user stays null, so getWalletLightInfoList returns null.
		try {
			sessionModule = (SessionInterface<Context>) factory.getSessionModule();
			mediaPool = factory.getMediaPoolModule();
			triggers = factory.getTriggerModule();
			smCore = factory.getSMModule();
		} catch (Exception e) {
			CLog.e(TAG, Log.getStackTraceString(e));
			activity.onInitDone(CoreInterface.InitState.FAILED);
			return;
		}
		mediaPool.init(activity);
		smCore.init(sessionModule);
		// smCoreRunning records the start so that onResume does not start SMCore a second time.
		smCore.start();
		smCoreRunning = true;

		UserStorage storage = new UserStorage(this, activity);
		user = new User(new LocationProvider(this, activity), storage);
		// Fills the new User from storage before the session module receives it.
		storage.retrieveUser(user);

		if (sessionModule != null) {
			sessionModule.init(sdkOwner, apiVersion, sdkVersion, user,
					new SessionInterface.DeviceInfo(Build.MODEL, Build.MANUFACTURER, Build.VERSION.RELEASE), activity, apiKey);
			HashMap<String, Object> inputparams = new HashMap<String, Object>();
			inputparams.put(StringCipher.getMediaPoolModule(""), apiKey);
			SessionInterface.NetworkRequestParam param = new SessionInterface.NetworkRequestParam("",
					PostDataFactory.getPostData(sessionModule, PostDataType.APPLOADPD, inputparams).getPostData(),
					SessionInterface.NetworkTaskType.APPLOAD, this);
			// The app-load request is queued on SMCore rather than run here, with this object as
			// the callback for its result.
			smCore.addState(new SMCore.SMState(this, SessionInterface.NetworkTaskType.APPLOAD, param));
		}
	}

	@Override
	public void onGetServerPathStatus(SessionInterface.ServerPathStatus status) {
		// Any nonzero error code fails init and passes that code on; initialized stays false, so
		// the triggers stay off.
		if (status.getErrorCode().errorCode != 0) {
			initListener.onInitDone(CoreInterface.InitState.FAILED, status.getErrorCode());
			return;
		}
		// A duration above 0 turns auto mode on, which lets the triggers run even when the app is
		// not shown.
		autoModeDuration = status.getAutoModeDuration();
		initialized = true;
		// The triggers are started before the listener is told, so they may already be running
		// when onInitDone arrives.
		updateTriggers();
		initListener.onInitDone(CoreInterface.InitState.INITIALIZED);
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isAutoModeOn() {
		return autoModeDuration > 0;
	}

	public boolean isUserLogged() {
		return sessionModule != null && sessionModule.isSessionLogged();
	}

	public MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> getMediaPoolManager() {
		return mediaPool;
	}

	/**
	 * Returns the live offersLight list of the wallet and creates an empty wallet for an unknown
	 * type; it returns null only while no user exists.
	 */
	public List<DigitalOfferLight> getWalletLightInfoList(String walletType) {
		if (user == null)
			return null;
		return user.getDigitalWallet(walletType).offersLight;
	}

	/*** listeners ***/

	public void addLoginStatusListener(SessionInterface.LoginStatusCallback listener) {
		loginListeners.add(listener);
	}

	public void removeLoginStatusListener(SessionInterface.LoginStatusCallback listener) {
		loginListeners.remove(listener);
	}

	public void addWalletUpdateStatusListener(SessionInterface.GetWalletCallback listener) {
		walletUpdateListeners.add(listener);
	}

	public void removeWalletUpdateStatusListener(SessionInterface.GetWalletCallback listener) {
		walletUpdateListeners.remove(listener);
	}

	public void addOnWalletChangeListener(String source, DigitalWallet.WalletListener listener) {
		// Listeners are grouped by wallet type; a LinkedHashSet keeps registration order and
		// ignores a listener added twice for the same type.
		if (!walletChangeListeners.containsKey(source))
			walletChangeListeners.put(source, new LinkedHashSet<DigitalWallet.WalletListener>());
		walletChangeListeners.get(source).add(listener);
	}

	public void setOfferListener(CoreInterface.OfferListener listener) {
		offerListener = listener;
	}

	public void setRequestFromServerListener(SessionInterface.RequestFromServerCallBack listener) {
		requestFromServerListener = listener;
	}

	@Override
	public void onLogin(SessionInterface.LoginStatus status) throws InterruptedException {
		// On success the secret is set directly and the token is set through setSessionToken,
		// whose save stores both; the listeners are told whatever the error code.
		if (status.getErrorCode().errorCode == 0) {
			user.secr_key = status.getUserSecret();
			user.setSessionToken(status.getUserToken());
		}
		// Iterates over a copy, so a listener can add or remove listeners during the call without
		// a ConcurrentModificationException.
		for (SessionInterface.LoginStatusCallback listener : new ArrayList<SessionInterface.LoginStatusCallback>(loginListeners))
			listener.onLogin(status);
	}

	@Override
	public void onWalletUpdate(SessionInterface.WalletUpdateStatus status) {
		// Wallet-change listeners run only on success and only for the wallet type in the status,
		// each with the offer count and the list itself: a wallet of 3 offers calls
		// onWalletChanged(type, 3, offers).
		if (status.getErrorCode().errorCode == 0 && walletChangeListeners.containsKey(status.getWalletType())) {
			DigitalWallet wallet = status.getWallet();
			for (DigitalWallet.WalletListener listener : walletChangeListeners.get(status.getWalletType()))
				listener.onWalletChanged(status.getWalletType(), wallet.offers.size(), wallet.offers);
		}
		for (SessionInterface.GetWalletCallback listener : new ArrayList<SessionInterface.GetWalletCallback>(walletUpdateListeners))
			listener.onWalletUpdate(status);
	}

	@Override
	public void onCatchItem(SessionInterface.CatchItemStatus status) {
		// With no offer listener set, a caught item is dropped.
		if (offerListener != null)
			offerListener.onNewOffer(status.getOffer(), status);
	}

	@Override
	public void onRequestFromServerStatus(SessionInterface.RequestFromServerStatus status) {
		if (requestFromServerListener != null)
			requestFromServerListener.onRequestFromServerStatus(status);
	}

	public void onTriggerEvent(AbstractTrigger.CodeTriggerEvent event) throws Exception {
		if (sessionModule == null)
			return;
		// The event value's id is sent as a daily, auto-mode catch, and the result comes back to
		// onCatchItem on this object.
		sessionModule.getCatchItem(event.getValue().id, TriggerType.daily, TriggerMode.auto, this);
	}

	/*** states that start and stop the trigger modules and SMCore ***/

	public void setBatteryLevel(boolean isLow) {
		batteryLow = isLow;
		updateTriggers();
	}

	public void setBatteryChargeState(boolean isCharging) {
		charging = isCharging;
		updateTriggers();
	}

	public void setIsForeground(boolean isForeground) {
		foreground = isForeground;
		updateTriggers();
	}

	public void onResume(Actv8Activity activity) {
		// Clears paused, points the session at the resumed activity and restarts SMCore if
		// shutdown stopped it, then re-evaluates the triggers.
		paused = false;
		if (sessionModule != null)
			sessionModule.updateContext(activity);
		if (smCore != null && !smCoreRunning) {
			smCore.start();
			smCoreRunning = true;
		}
		updateTriggers();
	}

	public void onPause(Actv8Activity activity) {
		paused = true;
		updateTriggers();
	}

	/**
	 * Clears initialized as well, so updateTriggers keeps the triggers off until a later
	 * successful server path status; onResume restarts only SMCore.
	 */
	public void shutdown(Actv8Activity activity) {
		for (TriggerInterface trigger : triggers)
			trigger.shutdown();
		triggersRunning = false;
		if (smCore != null)
			smCore.shutdown();
		smCoreRunning = false;
		initialized = false;
	}

	// the triggers listen while the library is initialized, the app is shown (or in auto mode) and the battery allows it
	private void updateTriggers() {
		// For example, initialized with autoModeDuration 0, shown and not paused, with a low
		// battery while charging, gives true; the same case with charging false gives false.
		boolean run = initialized && (isAutoModeOn() || (foreground && !paused)) && (!batteryLow || charging);
		// Only a change of the wanted state reaches the modules, so repeated calls with the same
		// inputs do nothing.
		if (run == triggersRunning)
			return;
		// The flag is set before the loop, so a module that throws ResourceInitException is logged
		// and skipped, and is not retried until the state flips again.
		triggersRunning = run;
		for (TriggerInterface trigger : triggers) {
			try {
				if (run)
					trigger.start(null);
				else
					trigger.stop(null);
			} catch (TriggerInterface.ResourceInitException e) {
				CLog.e(TAG, Log.getStackTraceString(e));
			}
		}
	}
}
