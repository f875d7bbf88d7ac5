/*
 * Runs every public request of SessionManager through three setups. With no device id,
 * device-guarded requests answer 9002 through the callback. With a device id but no session,
 * session-guarded requests answer 408. With both, each request returns its AsyncTask, which fails
 * in connectRESTAPIGson while reading network info. A refused request returns null and reports
 * synchronously to a shared Recorder. An accepted one returns the task and reports nothing.
 */
package module.session.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import actv8.me.tvwalletsdk.R;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.User;
import module.session.SessionInterface.*;
import module.session.asyncTasks.impl.*;
import module.session.postdata.CatchPromotionPostData_new.TriggerMode;
import module.session.postdata.CatchPromotionPostData_new.TriggerType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Each public request of SessionManager: its guard (device id, session) or its task, run up to where it stops here
@RunWith(RobolectricTestRunner.class)
public class SessionRequestsTest {

    /**
     * Wraps one SessionManager call so the cases can be stored and run in a loop.
     */
    private interface Request { Object send() throws Exception; }

    private static final class Case {
        /**
         * guard marks which check refuses the request ('U', 'S' or '-'), and task is the class the
         * returned object must have once both checks pass.
         */
        final String name; final char guard; final Class<?> task; final Request request;
        Case(String name, char guard, Class<?> task, Request request) {
            this.name = name; this.guard = guard; this.task = task; this.request = request;
        }
    }

    private final Recorder cb = new Recorder();
    private User user;
    private SessionManager session;
    private final List<Case> cases = new ArrayList<Case>();

    @Before
    public void setUp() {
        // A user whose location is fixed at zero and whose storage does nothing, so saving or
        // reading the user has no side effects.
        user = new User(new User.LocationInterface() {
            public void refreshLocation() { }
            public double getLongitude() { return 0; }
            public Object getLocation() { return null; }
            public double getLatitude() { return 0; }
        }, new User.UserDataInterface() {
            public void saveUser(User u) { }
            public void retrieveUser(User u) { }
        });
        session = new SessionManager();
        // No device id is given here. The tests call updateUdid when they need one.
        session.init("owner", "v1", "1.0", user, new DeviceInfo("model", "maker", "15"),
                RuntimeEnvironment.getApplication(), "key");
        final DigitalOffer offer = new DigitalOffer();
        // The offer carries an empty light info for saveToWallet.
        offer.setOfferInfoLight(new DigitalOfferLight());
        // guard: 'U' device id only, 'S' device id and session, '-' none
        add("getServerPath", '-', GetServerPathTask.class, () -> session.getServerPath("key", cb));
        add("newUser", '-', NewUserTask.class, () -> session.newUser(cb));
        add("syndicatedLogin", '-', SyndicatedUserLogOnTask.class, () -> session.syndicatedLogin(cb));
        add("sendEmailValidation", '-', ResendEmailTask.class, () -> session.sendEmailValidation("a@b.c"));
        add("getCatchItem", '-', CatchOfferTask.class, () -> session.getCatchItem("v", TriggerType.push, TriggerMode.auto, cb));
        add("getCatchItem(beacon)", '-', CatchOfferTask.class,
                () -> session.getCatchItem("b", "v", "f", TriggerType.beacon, TriggerMode.auto, cb));
        add("sessionStatus", '-', SessionStatusTask.class, () -> session.sessionStatus(cb, 1));
        add("login", 'U', LoginTask.class, () -> session.login(cb, "email"));
        add("userForgotPassword", 'U', UserForgotPasswordTask.class, () -> session.userForgotPassword(cb, "a@b.c"));
        add("userChangePassword", 'U', UserChangePasswordTask.class, () -> session.userChangePassword(cb, "old", "new"));
        add("registration", 'U', RegistrationTask.class, () -> session.registration(user, cb));
        add("logout", 'U', LogoutTask.class, () -> session.logout(cb));
        add("userUpdateProfile", 'S', UserUpdateProfileTask.class, () -> session.userUpdateProfile(user, cb));
        add("getUserProfile", 'S', GetUserProfileTask.class, () -> session.getUserProfile(user, cb));
        add("resetDailyScratchers", 'S', ResetDailyScratchersTask.class, () -> session.resetDailyScratchers("s", cb, 0));
        add("getWallet", 'S', GetWalletTask.class, () -> session.getWallet(user, "main", cb));
        add("saveToWallet", 'S', SaveToWalletTask.class, () -> session.saveToWallet(offer, cb));
        add("deleteFromWallet", 'S', DeleteFromWalletTask.class, () -> session.deleteFromWallet("id", "src", cb, "0"));
        add("logAction", 'S', LogActionTask.class, () -> session.logAction("a@b.c", "act", "details", cb));
        add("getTerms", 'S', GetTermsTask.class, () -> session.getTerms("p1", cb));
        add("catchImpression", 'S', CatchImpressionTask.class,
                () -> session.catchImpression("id", "cid", "m", "mt", "src", "view", cb));
        add("pushToken", 'S', pushTokenTask.class, () -> session.pushToken("token", cb));
        add("requestFromServer", 'S', RequestFromServerTask.class, () -> session.requestFromServer(cb));
        add("replyServerRequest", 'S', ReplyServerRequestTask.class, () -> session.replyServerRequest("n", "v", "t", cb));
    }

    private void add(String name, char guard, Class<?> task, Request request) {
        cases.add(new Case(name, guard, task, request));
    }

    // sends the request: it must give nothing back and hand its callback one status with this error
    private void assertRefused(Case c, int code, String message) throws Exception {
        cb.received.clear();
        // A refused request starts no task, so it returns null.
        assertNull(c.name, c.request.send());
        // Exactly one status arrives, delivered before the call returns.
        assertEquals(c.name, 1, cb.received.size());
        assertEquals(c.name, code, cb.received.get(0).getErrorCode().errorCode);
        assertEquals(c.name, message, cb.received.get(0).getErrorCode().errorMsg);
    }

    @Test
    public void withoutDeviceIdTheDeviceGuardedRequestsAnswer9002WithTheLoginFailureText() throws Exception {
        // The expected message is the app's login-failure string resource.
        String text = RuntimeEnvironment.getApplication().getString(R.string.mobii_login_failure);
        // A session token is set first, so the check below shows that logout clears it.
        user.sessionToken = "token";
        for (Case c : cases)
            if (c.guard == 'U')
                assertRefused(c, 9002, text);
        // logout ends the local session even though nothing was sent
        assertNull(user.getSessionToken());
    }

    @Test
    public void sessionGuardedRequestsAnswer9002WithoutDeviceIdThen408WithoutSession() throws Exception {
        // Before updateUdid, session-guarded requests are refused with 9002 and an empty message.
        // This shows the device check runs before the session check.
        for (Case c : cases)
            if (c.guard == 'S')
                assertRefused(c, 9002, "");
        session.updateUdid("udid-1");
        for (Case c : cases)
            if (c.guard == 'S')
                assertRefused(c, 408, "");
        // a token equal to the (hidden) logged-out marker is no session either
        user.sessionToken = "";
        // The last case is replyServerRequest.
        assertRefused(cases.get(cases.size() - 1), 408, "");
    }

    @Test
    public void withDeviceIdAndSessionEachRequestRunsItsTaskUpToTheHiddenConnectivityServiceName() throws Exception {
        assertNull(RuntimeEnvironment.getApplication().getSystemService(""));
        session.updateUdid("udid-1");
        for (Case c : cases) {
            // The token is set again for each case, because logout clears it.
            user.sessionToken = "token";
            cb.received.clear();
            Object task = c.request.send();
            assertTrue(c.name, c.task.isInstance(task));
            try {
                ((AsyncTask<?, ?, ?>) task).get(5, TimeUnit.SECONDS);
                fail(c.name);
            } catch (ExecutionException e) {
                assertTrue(c.name, e.getCause() instanceof NullPointerException);
                StackTraceElement top = e.getCause().getStackTrace()[0];
                // The top frame and message pin the failure to connectRESTAPIGson's call to
                // ConnectivityManager.getNetworkInfo.
                assertEquals(c.name, "connectRESTAPIGson", top.getMethodName());
                assertTrue(c.name, e.getCause().getMessage().contains("ConnectivityManager.getNetworkInfo"));
            }
            // Runs whatever the task posted to the main thread, then checks that no status reached
            // the callback.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(c.name, cb.received.isEmpty());
        }
    }

    /**
     * Implements every callback interface the requests take, so one instance serves all cases.
     * Each handler only appends its status to received, in arrival order.
     */
    static final class Recorder implements GetServerPathStatusCallback, NewUserStatusCallback, LogoutStatusCallbackHandler,
            UserForgotPasswordCallback, UserChangePasswordCallback, RegistrationStatusCallback,
            UserUpdateProfileStatusCallback, GetUserProfileStatusCallback, ResetDailyScratchersRequestCallback,
            CatchItemCallback, GetWalletCallback, SaveToWalletCallback, DeleteFromWalletCallBack, LogActionStatusCallback,
            GetTermsStatusCallback, CatchImpressionCallBack, PushTokenCallBack, SessionStatusCallBack,
            RequestFromServerCallBack, ReplyServerRequestCallback {
        final List<NetworkRequestStatus> received = new ArrayList<NetworkRequestStatus>();
        public void onGetServerPathStatus(ServerPathStatus s) { received.add(s); }
        public void onLogin(LoginStatus s) { received.add(s); }
        public void onLogout(LogoutStatus s) { received.add(s); }
        public void onUserForgotPasswordStatus(UserForgotPasswordStatus s) { received.add(s); }
        public void onChangePasswordStatus(UserChangePasswordStatus s) { received.add(s); }
        public void onRegistration(RegistrationStatus s) { received.add(s); }
        public void onUserUpdateProfile(UserUpdateProfileStatus s) { received.add(s); }
        public void onGetUserProfile(GetUserProfileStatus s) { received.add(s); }
        public void onResetDailyScratchersRequestStatus(ResetDailyScratchersStatus s) { received.add(s); }
        public void onCatchItem(CatchItemStatus s) { received.add(s); }
        public void onWalletUpdate(WalletUpdateStatus s) { received.add(s); }
        public void onSaveToWalletStatus(SaveToWalletStatus s) { received.add(s); }
        public void onDeleteFromWalletCallback(DeleteFromWalletStatus s) { received.add(s); }
        public void onLogActionStatus(LogActionStatus s) { received.add(s); }
        public void onGetTermsStatus(GetTermsStatus s) { received.add(s); }
        public void onCatchImpressionStatus(CatchImpressionStatus s) { received.add(s); }
        public void onPushTokenStatus(PushTokenStatus s) { received.add(s); }
        public void onSessionStatus(SessionStatusUpdateStatus s) { received.add(s); }
        public void onRequestFromServerStatus(RequestFromServerStatus s) { received.add(s); }
        public void onReplyServerRequestStatus(ReplyServerRequestStatus s) { received.add(s); }
    }
}
