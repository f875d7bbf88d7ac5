/*
 * Sends session statuses into the CoreLibrary singleton and records what the RecordingActivity
 * built in setUp receives. One test covers offers, login, wallet and profile results, including
 * error codes. The other covers request-from-server statuses turned into a Bundle. The tests
 * depend on CoreLibrary handing its results to the activity that setUp created.
 */
package me.actv8.core.util;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.impl.CoreLibrary;
import module.session.SessionInterface.*;
import module.session.objects.RequestFromServerObjectRequest;

// The session results that CoreLibrary hands to the host Activity, and where Actv8Activity routes them
@RunWith(RobolectricTestRunner.class)
public class ActivityCallbacksTest {

	/**
	 * A status whose error code is 0 is treated as success throughout these tests.
	 */
	private static final ErrorCode OK = new ErrorCode(0, null);
	private final CoreLibrary core = CoreLibrary.getInstance();
	private ActivityController<RecordingActivity> controller;
	private RecordingActivity activity;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(RecordingActivity.class).setup();
		activity = controller.get();
		// Clears anything recorded during activity setup, such as the init result, so only this
		// test's callbacks are compared.
		activity.calls.clear();
	}

	@After
	public void tearDown() {
		// Destroys the activity so that each test works with the activity its own setUp created.
		controller.pause().stop().destroy();
	}

	@Test
	public void offerLoginWalletAndProfileReachTheirProcessMethod() throws Exception {
		DigitalOffer offer = new DigitalOffer();
		offer.setCampaignID("c1");
		core.onCatchItem(new CatchItemStatus(null, false, OK, null, null, offer, 0, 0, false));
		// without offer the error goes on only if the activity processes promotion errors (it does not)
		core.onCatchItem(new CatchItemStatus(null, false, ErrorCode.ERRORGENERIC, null, null, null, 0, 0, false));
		core.onLogin(new LoginStatus(null, false, ErrorCode.ERROR_NO_INTERNET, "t", null, 0, 0, null, false, false, null));
		core.onWalletUpdate(new WalletUpdateStatus(null, false, ErrorCode.ERRORACCESSSERVER, "w", null, null, 0, 0, false, false, false));
		// Profile statuses go straight to the activity's onUserUpdateProfile rather than through
		// CoreLibrary.
		activity.onUserUpdateProfile(new UserUpdateProfileStatus(null, false, ErrorCode.ERROR_MALFORMJSON, false));
		activity.onUserUpdateProfile(new UserUpdateProfileStatus(null, false, OK, false));

		// Reading the list in order: the error-only catch added nothing, the failed login added
		// its error and then its login, the failed wallet update added only its error, and the
		// profile added its error and then "profile".
		assertEquals(Arrays.asList("offer c1", "error 9007 no internet", "login t", "error 9008 server not reachable",
				"error 9003 malformed json", "profile"), activity.calls);
	}

	@Test
	public void requestFromServerGoesThroughToBundleUnderTheHiddenKey() {
		RequestFromServerObjectRequest object = new RequestFromServerObjectRequest();
		object.errorMessage = "message";
		object.requirements = new RequestFromServerObjectRequest.Requirements();
		object.requirements.reqFieldName = "name";
		core.onRequestFromServerStatus(new RequestFromServerStatus(null, false, object, OK));
		// every key is the hidden "": the last put wins
		assertEquals(1, activity.request.size());
		assertEquals("name", activity.request.getString(""));

		// A failed status with no object still yields a bundle, and that bundle holds the error
		// text.
		core.onRequestFromServerStatus(new RequestFromServerStatus(null, false, null, ErrorCode.ERRORGENERIC));
		assertEquals("generic error", activity.request.getString(""));

		// an object without requirements is malformed: toBundle gives null and the activity gets nothing
		activity.request = null;
		object.requirements = null;
		core.onRequestFromServerStatus(new RequestFromServerStatus(null, false, object, OK));
		assertNull(activity.request);
	}
}
