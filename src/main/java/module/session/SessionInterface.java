/*
 * Declares the session module's contract with the server, together with every type that carries
 * its requests and results. Most requests come as two overloads: one takes plain arguments, the
 * other a prepared NetworkRequestParam holding url, post data, NetworkTaskType and callback. Both
 * hand back a SessionAsyncTaskInterface that can be waited on. Each result is a
 * NetworkRequestStatus subclass whose getCallbackClass names the one callback interface that
 * accepts it. That is how a status finds the right method on the untyped NetworkStatusCallback
 * stored in the param, and every status carries an ErrorCode beside its payload.
 */
package module.session;

import com.google.gson.JsonSyntaxException;

import java.util.List;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.User;

import module.session.objects.AppLoadObjectRequest;
import module.session.objects.GetProfileObjectRequest;
import module.session.objects.GetTermsObjectRequest;
import module.session.objects.GetWalletObjectRequest;
import module.session.objects.JSONObjectBased;
import module.session.objects.RequestFromServerObjectRequest;
import module.session.objects.UserLoginObjectRequest;
import module.session.postdata.CatchPromotionPostData_new.TriggerMode;
import module.session.postdata.CatchPromotionPostData_new.TriggerType;

import org.apache.http.NameValuePair;

// The session module: the requests to the server and their results. T is the context type.
public interface SessionInterface<T> {

    String getApiKey();

    User getSessionUser();

    /**
     * T here is the same context type that updateContext takes, so a session's context can be
     * replaced without calling init again.
     */
    void init(String sdkOwner, String apiVersion, String sdkVersion, User user, DeviceInfo device, T context, String apiKey);

    void updateContext(T context);

    /**
     * Both getServerPath overloads report through GetServerPathStatusCallback, which receives a
     * ServerPathStatus. Neither overload declares a checked exception.
     */
    SessionAsyncTaskInterface getServerPath(String apiKey, GetServerPathStatusCallback getServerPathStatusCallbackHandler);

    SessionAsyncTaskInterface getServerPath(GetServerPathStatusCallback getServerPathStatusCallbackHandler, NetworkRequestParam params);

    /**
     * newUser takes a NewUserStatusCallback, which extends LoginStatusCallback. A LoginStatus,
     * whose getCallbackClass is LoginStatusCallback, therefore reaches it through onLogin.
     */
    SessionAsyncTaskInterface newUser(NewUserStatusCallback newUserStatusCallbackHandler);

    /**
     * Both generate methods return a NetworkRequestParam rather than a task. The login(callback,
     * param) and syndicatedLogin(callback, param) overloads accept such a param, so a caller can
     * build it first and submit it afterwards.
     */
    NetworkRequestParam generateLoginParam(LoginStatusCallback loginStatusCallbackHandler);

    NetworkRequestParam generateSyndicatedLoginParam(LoginStatusCallback loginStatusCallbackHandler);

    /**
     * From this login overload through saveToWallet, every request declares throws Exception, so
     * call sites must catch or rethrow it. getServerPath, newUser, the generate methods and the
     * requests from deleteFromWallet onward declare no checked exception.
     */
    SessionAsyncTaskInterface login(LoginStatusCallback loginStatusCallback, NetworkRequestParam param) throws Exception;

    SessionAsyncTaskInterface syndicatedLogin(LoginStatusCallback loginStatusCallback, NetworkRequestParam param) throws Exception;

    SessionAsyncTaskInterface syndicatedLogin(LoginStatusCallback loginCallbackHandler) throws Exception;

    SessionAsyncTaskInterface login(LoginStatusCallback loginStatusCallbackHandler, String loginOption) throws Exception;

    SessionAsyncTaskInterface logout(LogoutStatusCallbackHandler logoutStatusCallbackHandler, NetworkRequestParam param) throws Exception;

    SessionAsyncTaskInterface logout(LogoutStatusCallbackHandler logoutStatusCallbackHandler) throws Exception;

    SessionAsyncTaskInterface userForgotPassword(UserForgotPasswordCallback userForgotPasswordCallback, String email) throws Exception;

    SessionAsyncTaskInterface userForgotPassword(UserForgotPasswordCallback userForgotPasswordCallback, NetworkRequestParam param) throws Exception;

    SessionAsyncTaskInterface userChangePassword(UserChangePasswordCallback userChangePasswordCallback, String oldPassword, String newPassword) throws Exception;

    SessionAsyncTaskInterface userChangePassword(UserChangePasswordCallback userChangePasswordCallback, NetworkRequestParam param) throws Exception;

    SessionAsyncTaskInterface registration(RegistrationStatusCallback registrationCallbackHandler, NetworkRequestParam param) throws Exception;

    /**
     * The User overloads of registration, userUpdateProfile and getUserProfile take a user on each
     * call, separate from the user given to init.
     */
    SessionAsyncTaskInterface registration(User user, RegistrationStatusCallback registrationCallbackHandler) throws Exception;

    SessionAsyncTaskInterface userUpdateProfile(User user, UserUpdateProfileStatusCallback userUpdateProfileCallbackHandler) throws Exception;

    SessionAsyncTaskInterface userUpdateProfile(UserUpdateProfileStatusCallback userUpdateProfileCallbackHandler, NetworkRequestParam param) throws Exception;

    SessionAsyncTaskInterface getUserProfile(User user, GetUserProfileStatusCallback getUserProfileStatusCallbackHandler) throws Exception;

    SessionAsyncTaskInterface getUserProfile(GetUserProfileStatusCallback getUserProfileStatusCallbackHandler, NetworkRequestParam param) throws Exception;

    /**
     * option is passed beside the param even in the param overload, so a NetworkRequestParam alone
     * does not fully describe this request.
     */
    SessionAsyncTaskInterface resetDailyScratchers(String userSecretToken, ResetDailyScratchersRequestCallback resetDailyScratchersCallback, int option) throws Exception;

    SessionAsyncTaskInterface resetDailyScratchers(ResetDailyScratchersRequestCallback resetDailyScratchersCallback, NetworkRequestParam param, int option) throws Exception;

    /**
     * The email overload takes no callback, so a caller reads its outcome through the returned
     * task. The param overload can carry a callback inside the param.
     */
    SessionAsyncTaskInterface sendEmailValidation(NetworkRequestParam param) throws Exception;

    SessionAsyncTaskInterface sendEmailValidation(String email) throws Exception;

    SessionAsyncTaskInterface getCatchItem(CatchItemCallback catchItemCallbackHandler, NetworkRequestParam param) throws Exception;

    SessionAsyncTaskInterface getCatchItem(String triggerValue, TriggerType type, TriggerMode mode, CatchItemCallback catchItemCallbackHandler) throws Exception;

    /**
     * This overload adds beaconUID and takes trigger_val and trigger_func as separate strings.
     * Both overloads take TriggerType and TriggerMode from CatchPromotionPostData_new.
     */
    SessionAsyncTaskInterface getCatchItem(String beaconUID, String trigger_val, String trigger_func, TriggerType type, TriggerMode mode, CatchItemCallback catchItemCallbackHandler) throws Exception;

    SessionAsyncTaskInterface getWallet(GetWalletCallback getWalletCallbackHandler, NetworkRequestParam param) throws Exception;

    /**
     * The result, a WalletUpdateStatus, carries a walletType string beside the wallet, and
     * getWalletType reads it.
     */
    SessionAsyncTaskInterface getWallet(User user, String walletType, GetWalletCallback getWalletCallbackHandler) throws Exception;

    SessionAsyncTaskInterface saveToWallet(SaveToWalletCallback saveToWalletCallbackHandler, NetworkRequestParam param) throws Exception;

    SessionAsyncTaskInterface saveToWallet(DigitalOffer newOffer, SaveToWalletCallback saveToWalletCallbackHandler) throws Exception;

    SessionAsyncTaskInterface deleteFromWallet(DeleteFromWalletCallBack deleteFromWalletCallbackHandler, NetworkRequestParam param);

    /**
     * id, source and promotionWalletAddedDate are all Strings, so only the argument order tells
     * them apart; a swapped pair still compiles.
     */
    SessionAsyncTaskInterface deleteFromWallet(String id, String source, DeleteFromWalletCallBack deleteFromWalletCallbackHandler, String promotionWalletAddedDate);

    SessionAsyncTaskInterface logAction(LogActionStatusCallback logActionStatusCallbackHandler, NetworkRequestParam param);

    SessionAsyncTaskInterface logAction(String email, String action, String logDetails, LogActionStatusCallback logActionStatusCallbackHandler);

    SessionAsyncTaskInterface getTerms(GetTermsStatusCallback getTermsStatusCallbackHandler, NetworkRequestParam param);

    SessionAsyncTaskInterface getTerms(String promotionID, GetTermsStatusCallback getTermsStatusCallbackHandler);

    /**
     * Six positional String arguments come before the callback, and swapped values still compile.
     * Keep the order id, cid, mId, mtId, source, impressType.
     */
    SessionAsyncTaskInterface catchImpression(String id, String cid, String mId, String mtId, String source, String impressType, CatchImpressionCallBack catchImpressionCallbackHandler);

    SessionAsyncTaskInterface catchImpression(CatchImpressionCallBack catchImpressionCallbackHandler, NetworkRequestParam param);

    SessionAsyncTaskInterface pushToken(String token, PushTokenCallBack pushTokenCallbackHandler);

    SessionAsyncTaskInterface pushToken(PushTokenCallBack pushTokenCallbackHandler, NetworkRequestParam param);

    /**
     * sess_status is a bare int, and nothing in this interface limits its range.
     */
    SessionAsyncTaskInterface sessionStatus(SessionStatusCallBack sessionCallbackHandler, int sess_status);

    SessionAsyncTaskInterface sessionStatus(SessionStatusCallBack sessionCallbackHandler, NetworkRequestParam param);

    /**
     * The callback-only overload takes no other input. Its RequestFromServerStatus carries a
     * RequestFromServerObjectRequest, and replyServerRequest sends back a field name, value and
     * type with its own callback.
     */
    SessionAsyncTaskInterface requestFromServer(RequestFromServerCallBack requestFromServerCallbackHandler);

    SessionAsyncTaskInterface requestFromServer(RequestFromServerCallBack requestFromServerCallbackHandler, NetworkRequestParam param);

    SessionAsyncTaskInterface replyServerRequest(String reqFieldName, String reqFieldValue, String reqFieldType, ReplyServerRequestCallback replyServerRequestCallback);

    SessionAsyncTaskInterface replyServerRequest(ReplyServerRequestCallback replyServerRequestCallback, NetworkRequestParam param);

    /**
     * Parses json into a JSONObjectBased guided by className. It declares Gson's
     * JsonSyntaxException for bad json and ClassNotFoundException tied to className, so callers
     * handle both.
     */
    JSONObjectBased getObjectFromJson(String json, String className) throws JsonSyntaxException, ClassNotFoundException;

    void updateUdid(String udid);

    boolean isSessionLogged();

    String getSdkOwner();

    String getApiVersion();

    String getSdkVersion();

    DeviceInfo getDevice();

    String userToken();

    String getLocale();

    /*** support types ***/

    // The kinds of request the session module sends
    enum NetworkTaskType {
        /**
         * Each NetworkRequestParam stores one of these beside its callback. The constructor only
         * assigns them, so a param built by hand must pair a task type with a matching callback
         * itself.
         */
        APPLOAD,
        NEWUSERTASK,
        LOGINTASK,
        LOGOUTTASK,
        FORGOTPWDTASK,
        CHANGEPWDTASK,
        REGISTERTASK,
        UPDATEUSERTASK,
        GETUSERPROFILETASK,
        RESETDAILYSCRATCHERS,
        RESENDEMAILVALIDATION,
        CATCHTASK,
        GETWALLETTASK,
        SAVETOWALLETTASK,
        DELETEFROMWALLETTASK,
        LOGACTIONTASK,
        GETTERMSTASK,
        CATCHIMPRESSION,
        PUSHTOKENTASK,
        SESSIONSTATUS,
        REQUESTFROMSERVER,
        REPLYSERVERREQUEST
    }

    // One request: the server url, its post data, its kind and who gets the result
    class NetworkRequestParam {
        private String url;
        /**
         * These are Apache NameValuePair post fields. The constructor keeps this very list and
         * getDatas returns it, so changing the list after building the param changes what the
         * param holds.
         */
        private List<NameValuePair> datas;
        private NetworkTaskType taskType;
        /**
         * The field is typed as the empty marker interface so that one param type can hold any
         * request's callback. The status's getCallbackClass tells which interface, and so which
         * method, applies.
         */
        private NetworkStatusCallback callbackHandler;

        /**
         * No setters follow, so a param stays as constructed; build a new one to change its url,
         * data, kind or callback.
         */
        public NetworkRequestParam(String url, List<NameValuePair> datas, NetworkTaskType taskType, NetworkStatusCallback callbackHandler) {
            this.url = url;
            this.datas = datas;
            this.taskType = taskType;
            this.callbackHandler = callbackHandler;
        }

        public String getUrl() {
            return url;
        }

        public List<NameValuePair> getDatas() {
            return datas;
        }

        public NetworkTaskType getTaskType() {
            return taskType;
        }

        public NetworkStatusCallback getCallbackHandler() {
            return callbackHandler;
        }
    }

    // The error of a request; errorCode 0 means none
    class ErrorCode {
        /**
         * The shared codes run from 9003 to 9009, each one a single instance. Because errorCode
         * and errorMsg are public and not final, writing to a constant's field changes it for
         * every user. Treat the constants as read-only and construct a new ErrorCode for anything
         * else.
         */
        public static final ErrorCode ERROR_MALFORMJSON = new ErrorCode(9003, "malformed json");
        public static final ErrorCode ERRORJSONSTREAM = new ErrorCode(9004, "json stream error");
        public static final ErrorCode ERROR_INCOMPATIBLEJSON = new ErrorCode(9005, "incompatible json");
        public static final ErrorCode ERROR_SERVERTIMEOUT = new ErrorCode(9006, "server timeout");
        public static final ErrorCode ERROR_NO_INTERNET = new ErrorCode(9007, "no internet");
        public static final ErrorCode ERRORACCESSSERVER = new ErrorCode(9008, "server not reachable");
        public static final ErrorCode ERRORGENERIC = new ErrorCode(9009, "generic error");

        /**
         * ErrorCode does not override equals, so two instances with the same number are unequal.
         * Compare errorCode values, not references, when the source of an instance is unknown.
         */
        public int errorCode;
        public String errorMsg;

        /**
         * Any code can be built here; the constants above are only the shared ones.
         */
        public ErrorCode(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }
    }

    // The device the session runs on; the udid is given by the server
    class DeviceInfo {
        /**
         * These are public and final, set once here, so readers use the fields directly.
         */
        public final String model, manufacturer, osVersion;
        /**
         * The only mutable part of the device, udid stays null from construction until setUdid
         * runs.
         */
        private String udid;

        public DeviceInfo(String model, String manufacturer, String osVersion) {
            this.model = model;
            this.manufacturer = manufacturer;
            this.osVersion = osVersion;
        }

        public String getUdid() {
            return udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }
    }

    // The result of a request
    abstract class NetworkRequestStatus {
        private SessionAsyncTaskInterface task;
        private boolean requestFromServer;
        private ErrorCode errorCode;

        /**
         * Every status subclass forwards these three through super, so task, requestFromServer and
         * errorCode are always set together.
         */
        public NetworkRequestStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode) {
            this.task = task;
            this.requestFromServer = requestFromServer;
            this.errorCode = errorCode;
        }

        /**
         * Returns the instance given at construction; callers read errorCode and errorMsg from it.
         */
        public ErrorCode getErrorCode() {
            return errorCode;
        }

        // the callback interface that receives this status
        public abstract Class<?> getCallbackClass();
    }

    // Whoever gets the result of a request
    interface NetworkStatusCallback {
    }

    /*** callbacks ***/

    interface GetServerPathStatusCallback extends NetworkStatusCallback {
        /**
         * Each callback interface has one method taking one status type, and that status's
         * getCallbackClass names the interface. For example, CatchItemStatus returns
         * CatchItemCallback, whose onCatchItem takes it.
         */
        void onGetServerPathStatus(ServerPathStatus status);
    }

    interface LoginStatusCallback extends NetworkStatusCallback {
        /**
         * This is the only callback that may throw InterruptedException, so whatever dispatches a
         * LoginStatus must handle it. NewUserStatusCallback inherits the same clause.
         */
        void onLogin(LoginStatus status) throws InterruptedException;
    }

    // a new user gets a LoginStatus
    interface NewUserStatusCallback extends LoginStatusCallback {
    }

    interface LogoutStatusCallbackHandler extends NetworkStatusCallback {
        void onLogout(LogoutStatus status);
    }

    interface UserForgotPasswordCallback extends NetworkStatusCallback {
        void onUserForgotPasswordStatus(UserForgotPasswordStatus status);
    }

    interface UserChangePasswordCallback extends NetworkStatusCallback {
        void onChangePasswordStatus(UserChangePasswordStatus status);
    }

    interface RegistrationStatusCallback extends NetworkStatusCallback {
        void onRegistration(RegistrationStatus status);
    }

    interface UserUpdateProfileStatusCallback extends NetworkStatusCallback {
        void onUserUpdateProfile(UserUpdateProfileStatus status);
    }

    interface GetUserProfileStatusCallback extends NetworkStatusCallback {
        void onGetUserProfile(GetUserProfileStatus status);
    }

    interface ResetDailyScratchersRequestCallback extends NetworkStatusCallback {
        void onResetDailyScratchersRequestStatus(ResetDailyScratchersStatus status);
    }

    interface CatchItemCallback extends NetworkStatusCallback {
        void onCatchItem(CatchItemStatus status);
    }

    interface GetWalletCallback extends NetworkStatusCallback {
        void onWalletUpdate(WalletUpdateStatus status);
    }

    interface SaveToWalletCallback extends NetworkStatusCallback {
        void onSaveToWalletStatus(SaveToWalletStatus status);
    }

    interface DeleteFromWalletCallBack extends NetworkStatusCallback {
        void onDeleteFromWalletCallback(DeleteFromWalletStatus status);
    }

    interface LogActionStatusCallback extends NetworkStatusCallback {
        void onLogActionStatus(LogActionStatus status);
    }

    interface GetTermsStatusCallback extends NetworkStatusCallback {
        void onGetTermsStatus(GetTermsStatus status);
    }

    interface CatchImpressionCallBack extends NetworkStatusCallback {
        void onCatchImpressionStatus(CatchImpressionStatus status);
    }

    interface PushTokenCallBack extends NetworkStatusCallback {
        void onPushTokenStatus(PushTokenStatus status);
    }

    interface SessionStatusCallBack extends NetworkStatusCallback {
        void onSessionStatus(SessionStatusUpdateStatus status);
    }

    interface RequestFromServerCallBack extends NetworkStatusCallback {
        void onRequestFromServerStatus(RequestFromServerStatus status);
    }

    interface ReplyServerRequestCallback extends NetworkStatusCallback {
        void onReplyServerRequestStatus(ReplyServerRequestStatus status);
    }

    /*** statuses ***/

    class ServerPathStatus extends NetworkRequestStatus {
        private String message;
        private String serverBaseURL;
        private String mediaServerBaseUrl;
        private long autoModeDuration;
        /**
         * This TouchCatch is nested in AppLoadObjectRequest, while WalletUpdateStatus uses
         * GetWalletObjectRequest.TouchCatch; the two are distinct nested types.
         */
        private AppLoadObjectRequest.TouchCatch touchCatch;
        private String contactUsURL;
        private String rulesURL;
        private String prizesURL;
        private String termsURL;
        private String privacyURL;
        private String scheduleURL;
        private int touchLimitPerDay;
        private int scratcherShareAddAmount;
        private String facebookShareMsg;
        private String twitterShareMsg;
        private boolean dailyScratchersEnabled;
        private boolean appDisabled;
        private boolean isSyndicate;

        /**
         * This constructor leaves all eighteen payload fields at their defaults of null, 0 or
         * false. A status built with it returns 0 from getAutoModeDuration.
         */
        public ServerPathStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode) {
            super(task, requestFromServer, errorCode);
        }

        /**
         * Its eleven String arguments, two ints and three booleans are positional, so swapping two
         * of the same type still compiles. Keep the call in field order.
         */
        public ServerPathStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, String message,
                                String serverBaseURL, String mediaServerBaseUrl, long autoModeDuration, AppLoadObjectRequest.TouchCatch touchCatch,
                                String contactUsURL, String rulesURL, String prizesURL, String termsURL, String privacyURL, String scheduleURL,
                                int touchLimitPerDay, int scratcherShareAddAmount, String facebookShareMsg, String twitterShareMsg,
                                boolean dailyScratchersEnabled, boolean appDisabled, boolean isSyndicate) {
            super(task, requestFromServer, errorCode);
            this.message = message;
            this.serverBaseURL = serverBaseURL;
            this.mediaServerBaseUrl = mediaServerBaseUrl;
            this.autoModeDuration = autoModeDuration;
            this.touchCatch = touchCatch;
            this.contactUsURL = contactUsURL;
            this.rulesURL = rulesURL;
            this.prizesURL = prizesURL;
            this.termsURL = termsURL;
            this.privacyURL = privacyURL;
            this.scheduleURL = scheduleURL;
            this.touchLimitPerDay = touchLimitPerDay;
            this.scratcherShareAddAmount = scratcherShareAddAmount;
            this.facebookShareMsg = facebookShareMsg;
            this.twitterShareMsg = twitterShareMsg;
            this.dailyScratchersEnabled = dailyScratchersEnabled;
            this.appDisabled = appDisabled;
            this.isSyndicate = isSyndicate;
        }

        public long getAutoModeDuration() {
            return autoModeDuration;
        }

        @Override
        public Class<?> getCallbackClass() {
            return GetServerPathStatusCallback.class;
        }
    }

    class LoginStatus extends NetworkRequestStatus {
        private String userToken;
        private String userSecret;
        private long dailyResetTime;
        private int dailyCatchLeft;
        private String userAccountPIN;
        private boolean newUserRegistration;
        private boolean initialized;
        private String udid;

        /**
         * userToken, userSecret, userAccountPIN and udid are all positional Strings, as are the
         * two adjacent booleans, so a swapped pair compiles unnoticed.
         */
        public LoginStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, String userToken,
                           String userSecret, long dailyResetTime, int dailyCatchLeft, String userAccountPIN,
                           boolean newUserRegistration, boolean initialized, String udid) {
            super(task, requestFromServer, errorCode);
            this.userToken = userToken;
            this.userSecret = userSecret;
            this.dailyResetTime = dailyResetTime;
            this.dailyCatchLeft = dailyCatchLeft;
            this.userAccountPIN = userAccountPIN;
            this.newUserRegistration = newUserRegistration;
            this.initialized = initialized;
            this.udid = udid;
        }

        public String getUserToken() {
            return userToken;
        }

        public String getUserSecret() {
            return userSecret;
        }

        public String getUdid() {
            return udid;
        }

        @Override
        public Class<?> getCallbackClass() {
            return LoginStatusCallback.class;
        }
    }

    class LogoutStatus extends NetworkRequestStatus {
        private String userToken;
        private String userSecret;

        public LogoutStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, String userToken, String userSecret) {
            super(task, requestFromServer, errorCode);
            this.userToken = userToken;
            this.userSecret = userSecret;
        }

        @Override
        public Class<?> getCallbackClass() {
            return LogoutStatusCallbackHandler.class;
        }
    }

    class UserForgotPasswordStatus extends NetworkRequestStatus {
        private String displayMessage;

        public UserForgotPasswordStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, String displayMessage) {
            super(task, requestFromServer, errorCode);
            this.displayMessage = displayMessage;
        }

        @Override
        public Class<?> getCallbackClass() {
            return UserForgotPasswordCallback.class;
        }
    }

    class UserChangePasswordStatus extends NetworkRequestStatus {
        private String displayMessage;

        public UserChangePasswordStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, String displayMessage) {
            super(task, requestFromServer, errorCode);
            this.displayMessage = displayMessage;
        }

        @Override
        public Class<?> getCallbackClass() {
            return UserChangePasswordCallback.class;
        }
    }

    class RegistrationStatus extends NetworkRequestStatus {
        private UserLoginObjectRequest response;

        /**
         * This status holds the whole UserLoginObjectRequest response, where LoginStatus copies
         * its values into separate fields.
         */
        public RegistrationStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, UserLoginObjectRequest response) {
            super(task, requestFromServer, errorCode);
            this.response = response;
        }

        @Override
        public Class<?> getCallbackClass() {
            return RegistrationStatusCallback.class;
        }
    }

    class UserUpdateProfileStatus extends NetworkRequestStatus {
        private boolean accountDisabled;

        public UserUpdateProfileStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, boolean accountDisabled) {
            super(task, requestFromServer, errorCode);
            this.accountDisabled = accountDisabled;
        }

        @Override
        public Class<?> getCallbackClass() {
            return UserUpdateProfileStatusCallback.class;
        }
    }

    class GetUserProfileStatus extends NetworkRequestStatus {
        private GetProfileObjectRequest.AllUserDetails allUserDetails;

        public GetUserProfileStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode,
                                    GetProfileObjectRequest.AllUserDetails allUserDetails) {
            super(task, requestFromServer, errorCode);
            this.allUserDetails = allUserDetails;
        }

        @Override
        public Class<?> getCallbackClass() {
            return GetUserProfileStatusCallback.class;
        }
    }

    class ResetDailyScratchersStatus extends NetworkRequestStatus {
        private int dailiesNumber;
        private int dailyCatch;
        private boolean scratcherAdded;

        public ResetDailyScratchersStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode,
                                          int dailiesNumber, int dailyCatch, boolean scratcherAdded) {
            super(task, requestFromServer, errorCode);
            this.dailiesNumber = dailiesNumber;
            this.dailyCatch = dailyCatch;
            this.scratcherAdded = scratcherAdded;
        }

        @Override
        public Class<?> getCallbackClass() {
            return ResetDailyScratchersRequestCallback.class;
        }
    }

    class CatchItemStatus extends NetworkRequestStatus {
        private String sessionId;
        private String key;
        private DigitalOffer offer;
        private long dailyResetTime;
        private int dailyCatchLeft;
        private boolean scratcherShareEnabled;

        /**
         * dailyResetTime and dailyCatchLeft appear here as in LoginStatus and WalletUpdateStatus,
         * so each of those three results carries that pair.
         */
        public CatchItemStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, String sessionId,
                               String key, DigitalOffer offer, long dailyResetTime, int dailyCatchLeft, boolean scratcherShareEnabled) {
            super(task, requestFromServer, errorCode);
            this.sessionId = sessionId;
            this.key = key;
            this.offer = offer;
            this.dailyResetTime = dailyResetTime;
            this.dailyCatchLeft = dailyCatchLeft;
            this.scratcherShareEnabled = scratcherShareEnabled;
        }

        /**
         * Returns the stored DigitalOffer itself, so changes made through it show in this status.
         */
        public DigitalOffer getOffer() {
            return offer;
        }

        @Override
        public Class<?> getCallbackClass() {
            return CatchItemCallback.class;
        }
    }

    class WalletUpdateStatus extends NetworkRequestStatus {
        private String walletType;
        private DigitalWallet wallet;
        private GetWalletObjectRequest.TouchCatch touchCatch;
        private long dailyResetTime;
        private int dailyCatchLeft;
        private boolean scratcherShareEnabled;
        private boolean dailyScratchersEnabled;
        private boolean userPrivacyOptOut;

        /**
         * Eight payload arguments follow errorCode, ending with three adjacent booleans. A swapped
         * pair compiles, so keep the field order.
         */
        public WalletUpdateStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, String walletType,
                                  DigitalWallet wallet, GetWalletObjectRequest.TouchCatch touchCatch, long dailyResetTime, int dailyCatchLeft,
                                  boolean scratcherShareEnabled, boolean dailyScratchersEnabled, boolean userPrivacyOptOut) {
            super(task, requestFromServer, errorCode);
            this.walletType = walletType;
            this.wallet = wallet;
            this.touchCatch = touchCatch;
            this.dailyResetTime = dailyResetTime;
            this.dailyCatchLeft = dailyCatchLeft;
            this.scratcherShareEnabled = scratcherShareEnabled;
            this.dailyScratchersEnabled = dailyScratchersEnabled;
            this.userPrivacyOptOut = userPrivacyOptOut;
        }

        public String getWalletType() {
            return walletType;
        }

        public DigitalWallet getWallet() {
            return wallet;
        }

        @Override
        public Class<?> getCallbackClass() {
            return GetWalletCallback.class;
        }
    }

    class SaveToWalletStatus extends NetworkRequestStatus {
        private boolean success;
        private DigitalOffer offer;

        public SaveToWalletStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, boolean success, DigitalOffer offer) {
            super(task, requestFromServer, errorCode);
            this.success = success;
            this.offer = offer;
        }

        @Override
        public Class<?> getCallbackClass() {
            return SaveToWalletCallback.class;
        }
    }

    class DeleteFromWalletStatus extends NetworkRequestStatus {
        /**
         * DeleteFromWalletStatus, LogActionStatus, CatchImpressionStatus, PushTokenStatus,
         * SessionStatusUpdateStatus and ReplyServerRequestStatus hold no payload. Their outcome is
         * carried by the error code alone.
         */
        public DeleteFromWalletStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode) {
            super(task, requestFromServer, errorCode);
        }

        @Override
        public Class<?> getCallbackClass() {
            return DeleteFromWalletCallBack.class;
        }
    }

    class LogActionStatus extends NetworkRequestStatus {
        public LogActionStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode) {
            super(task, requestFromServer, errorCode);
        }

        @Override
        public Class<?> getCallbackClass() {
            return LogActionStatusCallback.class;
        }
    }

    class GetTermsStatus extends NetworkRequestStatus {
        private GetTermsObjectRequest terms;

        public GetTermsStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, GetTermsObjectRequest terms) {
            super(task, requestFromServer, errorCode);
            this.terms = terms;
        }

        @Override
        public Class<?> getCallbackClass() {
            return GetTermsStatusCallback.class;
        }
    }

    class CatchImpressionStatus extends NetworkRequestStatus {
        public CatchImpressionStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode) {
            super(task, requestFromServer, errorCode);
        }

        @Override
        public Class<?> getCallbackClass() {
            return CatchImpressionCallBack.class;
        }
    }

    class PushTokenStatus extends NetworkRequestStatus {
        public PushTokenStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode) {
            super(task, requestFromServer, errorCode);
        }

        @Override
        public Class<?> getCallbackClass() {
            return PushTokenCallBack.class;
        }
    }

    class SessionStatusUpdateStatus extends NetworkRequestStatus {
        public SessionStatusUpdateStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode) {
            super(task, requestFromServer, errorCode);
        }

        @Override
        public Class<?> getCallbackClass() {
            return SessionStatusCallBack.class;
        }
    }

    // unlike the other statuses, the error code comes last
    class RequestFromServerStatus extends NetworkRequestStatus {
        private RequestFromServerObjectRequest requestFromServerObject;

        /**
         * A call written in the sibling pattern, with the error code before the payload, fails to
         * compile here rather than mixing values, because ErrorCode and
         * RequestFromServerObjectRequest are different types.
         */
        public RequestFromServerStatus(SessionAsyncTaskInterface task, boolean requestFromServer,
                                       RequestFromServerObjectRequest requestFromServerObject, ErrorCode errorCode) {
            super(task, requestFromServer, errorCode);
            this.requestFromServerObject = requestFromServerObject;
        }

        public RequestFromServerObjectRequest getRequestFromServerObject() {
            return requestFromServerObject;
        }

        @Override
        public Class<?> getCallbackClass() {
            return RequestFromServerCallBack.class;
        }
    }

    class ReplyServerRequestStatus extends NetworkRequestStatus {
        public ReplyServerRequestStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode) {
            super(task, requestFromServer, errorCode);
        }

        @Override
        public Class<?> getCallbackClass() {
            return ReplyServerRequestCallback.class;
        }
    }
}
