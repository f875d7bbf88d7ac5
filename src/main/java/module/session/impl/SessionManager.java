/*
 * Implements the SDK's session layer on Android. It keeps the session user, device info, API
 * metadata and context, and turns each public call into a server request. Most operations come as
 * a pair of overloads. The first gathers inputs into a map, has PostDataFactory build name/value
 * pairs, wraps them in a NetworkRequestParam and appends zip and state from a cached reverse
 * geocode. The second checks the device id and, for most calls, login state; it reports a failed
 * check straight to the callback, and otherwise starts a task on a single-thread executor. init
 * must run before any request, since requests read the user, device and context it stores.
 */
package module.session.impl;

import actv8.me.tvwalletsdk.AssetStreams;
import actv8.me.tvwalletsdk.R;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.User;
import me.actv8.core.util.A8DataDic;
import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionTaskInterface.AbstractNetworkAsyncTask;
import module.session.asyncTasks.impl.CatchImpressionTask;
import module.session.asyncTasks.impl.CatchOfferTask;
import module.session.asyncTasks.impl.DeleteFromWalletTask;
import module.session.asyncTasks.impl.GetAdressTask;
import module.session.asyncTasks.impl.GetServerPathTask;
import module.session.asyncTasks.impl.GetTermsTask;
import module.session.asyncTasks.impl.GetUserProfileTask;
import module.session.asyncTasks.impl.GetWalletTask;
import module.session.asyncTasks.impl.LogActionTask;
import module.session.asyncTasks.impl.LoginTask;
import module.session.asyncTasks.impl.LogoutTask;
import module.session.asyncTasks.impl.NewUserTask;
import module.session.asyncTasks.impl.RegistrationTask;
import module.session.asyncTasks.impl.ReplyServerRequestTask;
import module.session.asyncTasks.impl.RequestFromServerTask;
import module.session.asyncTasks.impl.ResendEmailTask;
import module.session.asyncTasks.impl.ResetDailyScratchersTask;
import module.session.asyncTasks.impl.SaveToWalletTask;
import module.session.asyncTasks.impl.SessionStatusTask;
import module.session.asyncTasks.impl.SyndicatedUserLogOnTask;
import module.session.asyncTasks.impl.UserChangePasswordTask;
import module.session.asyncTasks.impl.UserForgotPasswordTask;
import module.session.asyncTasks.impl.UserUpdateProfileTask;
import module.session.asyncTasks.impl.pushTokenTask;
import module.session.objects.JSONObjectBased;
import module.session.objects.MainMedia;
import module.session.objects.MainMediaDeserializer;
import module.session.objects.PromotionHeader;
import module.session.objects.PromotionHeaderDeserializer;
import module.session.objects.RestObjectRequest;
import module.session.objects.StringDeserializer;
import module.session.postdata.CatchPromotionPostData_new.TriggerMode;
import module.session.postdata.CatchPromotionPostData_new.TriggerType;
import module.session.postdata.PostDataInterface.PostDataFactory;
import module.session.postdata.PostDataInterface.PostDataType;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

/**
 * Per-session state lives in instance fields, while the executors, the lazily built Gson parser
 * and the crypto helpers are static and shared by every instance.
 */
public class SessionManager implements SessionInterface<Context> {

    private static final String TAG = SessionManager.class.getSimpleName();
    /**
     * Has one worker thread, so reverse-geocode lookups run one at a time. getLocationData blocks
     * on their result, and keeping them apart from the server pool means that wait never queues
     * behind server tasks.
     */
    private static Executor geocodeExecutor = Executors.newFixedThreadPool(1);
    /**
     * Has one worker thread, so every task started by this class runs strictly after the previous
     * one, in submission order; a slow request delays all later ones.
     */
    private static Executor actv8ServerExecutor = Executors.newFixedThreadPool(1);
    /**
     * Built on the first call to getObjectFromBuffer, under the class lock, and reused for every
     * later response parse.
     */
    private static Gson gson;
    private static final String secretKey = EncodedStrings.decode("");
    private static final String DELIMITER = EncodedStrings.decode("");
    /**
     * Null until init runs; most request builders read it, and isSessionLogged decides login state
     * from its session token.
     */
    private User sessionUser;

    private DeviceInfo device;
    private String sdkOwner;
    private String apiVersion;
    private String apiKey;
    private String sdkVersion;
    /**
     * Last reverse-geocode result, paired with lastGeoCodeUpdate (wall-clock milliseconds of that
     * result) to form the 15-second cache in getLocationData.
     */
    private LocationData reverseGeocodeAddress;
    private long lastGeoCodeUpdate;
    private Context mContext;
    /**
     * Captured from the context's configuration in init; getLocale uses a fallback while it is
     * still null.
     */
    private Locale current = null;

    /**
     * Reads the key from a bundled asset on every call and overwrites the field with it. If the
     * asset cannot be opened or read, the error is logged and the value last set by init or by an
     * earlier successful read is returned, which is null if neither happened.
     */
    @Override
    public String getApiKey() {
        AssetManager assetManager = mContext.getAssets();
        // try-with-resources closes the wrapped asset stream even when reading fails partway.
        try (InputStream apiKeyStream = AssetStreams.wrap(assetManager.open(EncodedStrings.decode(""))))
        {
            apiKey = IOUtils.toString(apiKeyStream);
        }
        catch (IOException io)
        {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(io));
        }
        return apiKey;
    }

    // Add a line number for tracing purpose
    private static String TAG() {
        // Appends the line number found in frame 3 of the current thread's stack trace. Which
        // caller that frame belongs to depends on how the runtime lists its own frames.
        return TAG + EncodedStrings.decode("") + Thread.currentThread().getStackTrace()[3].getLineNumber();
    }

    /**
     * Delivers a finished task's status to its callback. Only the first status is used; it is
     * logged, then every method declared on the status's callback class whose name starts with a
     * decoded prefix is invoked reflectively on the request's handler. The handler must be an
     * instance of that callback class, or invoke throws IllegalArgumentException, which is logged
     * with the handler's class name and rethrown.
     */
    protected static void NetworkRequestNotification(final NetworkRequestParam param, final NetworkRequestStatus... status)
            throws IllegalAccessException, InvocationTargetException {

        // No status means there is nothing to deliver; endTask reaches this path when it is called
        // with no arguments.
        if (status.length == 0)
            return;
        NetworkRequestStatus aStatus = status[0];
        // Log reset of daily scratches into console
        if (aStatus instanceof ResetDailyScratchersStatus)
            CLog.w(TAG(), EncodedStrings.decode("") + aStatus);

        CLog.v(TAG(), param.getTaskType() + EncodedStrings.decode("") + aStatus.getErrorCode().errorCode
                + EncodedStrings.decode("") + aStatus.getErrorCode().errorMsg);

        // Put error receiver here
        onErrorHandler(aStatus.getErrorCode().errorCode);

        if (param.getCallbackHandler() != null && aStatus != null) {
            NetworkStatusCallback callbackInstance = param.getCallbackHandler();
            // getDeclaredMethods returns methods in no particular order, so when several methods
            // match the prefix their call order is not fixed.
            Method[] callbackMethods = aStatus.getCallbackClass().getDeclaredMethods();
            for (Method callback : callbackMethods) {
                if (callback.getName().startsWith(EncodedStrings.decode(""))) {
                    try {
                        // An exception thrown inside a callback arrives wrapped in
                        // InvocationTargetException. It is logged and rethrown to the task, so any
                        // remaining matching methods are not called.
                        callback.invoke(callbackInstance, aStatus);
                    } catch (IllegalAccessException ia) {
                        CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(ia));
                        throw ia;
                    } catch (IllegalArgumentException ian) {
                        CLog.e(TAG(), EncodedStrings.decode("") + callbackInstance.getClass().getSimpleName());
                        CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(ian));
                        throw ian;
                    } catch (InvocationTargetException i) {
                        CLog.e(TAG(), EncodedStrings.decode("") + callbackInstance.getClass().getSimpleName());
                        CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(i));
                        throw i;
                    }
                }
            }
        }
    }

    /**
     * Reads the whole response body, reverses the transport encryption with decode, and maps the
     * JSON onto the class named by className. That class must be a RestObjectRequest subtype, or
     * the cast throws ClassCastException. Being synchronized on the class guards the lazy Gson
     * creation, and it also means concurrent parses run one at a time.
     */
    protected static synchronized RestObjectRequest getObjectFromBuffer(final BufferedReader bufferReader, String className) throws Exception {

        if (gson == null) {
            // The custom adapters control how MainMedia, PromotionHeader and every String field
            // are read. getObjectFromJson registers the same three, so any change must be made in
            // both places.
            gson = new GsonBuilder().registerTypeAdapter(MainMedia.class, new MainMediaDeserializer())
                    .registerTypeAdapter(PromotionHeader.class, new PromotionHeaderDeserializer())
                    .registerTypeAdapter(String.class, new StringDeserializer()).create();
        }

        RestObjectRequest oRequest = null;

        String line = "";
        StringBuilder builder = new StringBuilder();
        try {
            // readLine strips line terminators, so the body is joined without newlines before it
            // is Base64-decoded.
            while ((line = bufferReader.readLine()) != null) {
                builder.append(line);
            }

        } catch (IOException io) {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(io));
            throw io;
        }
        String text = builder.toString();
        // Class.forName throws ClassNotFoundException for an unknown name. If Gson yields null,
        // connectRESTAPIGson treats that as a failed request.
        oRequest = (RestObjectRequest) gson.fromJson(decode(text), Class.forName(className));

        return oRequest;
    }

    /**
     * Builds the request body. Each pair's name and value are URL-encoded with a decoded charset
     * name and joined by a decoded separator, and a second decoded separator goes between pairs
     * but not before the first. For two pairs the text is name1, separator, value1, pair
     * separator, name2, separator, value2. The whole string is then encrypted and prefixed with a
     * decoded string, so the fields leave the device only in encrypted form.
     */
    private static String getQuery(List<NameValuePair> params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            // The flag suppresses the pair separator before the first pair; an empty list yields
            // an empty string, which is still encrypted and sent.
            if (first)
                first = false;
            else
                result.append(EncodedStrings.decode(""));

            result.append(URLEncoder.encode(pair.getName(), EncodedStrings.decode("")));
            result.append(EncodedStrings.decode(""));
            // URLEncoder.encode throws NullPointerException on a null value, so every pair in the
            // post data, including the location fields, must carry a non-null value.
            result.append(URLEncoder.encode(pair.getValue(), EncodedStrings.decode("")));
        }
        String payload = null;
        try {
            payload = encrypt(result.toString());
        } catch (Exception ex) {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(ex));
            throw ex;
        }

        return EncodedStrings.decode("") + payload;
    }

    // Static method to make a rest connection
    public static RestObjectRequest connectRESTAPIGson(Context mContext,
                                                       String url, List<NameValuePair> datas, String className)
            throws JsonSyntaxException, JsonIOException, ClassNotFoundException, IOException {
        // Sends one request synchronously on the calling thread and returns the parsed reply.
        // Android rejects network calls on the main thread by default, so call it from a worker
        // thread. It checks that some network exists, opens the connection with 60-second
        // timeouts, writes the encrypted query and then decodes and parses the reply. When reading
        // fails with an IOException it tries to parse the error body into the same class, so a
        // server error message can still come back as an object. Any path that ends without an
        // object throws IOException.
        final ConnectivityManager connManager = (ConnectivityManager) mContext.
                getSystemService(EncodedStrings.decode(""));
        final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // devices without a cellular radio have no mobile network; wired ones are online through the active network
        final NetworkInfo mActive = connManager.getActiveNetworkInfo();

        // The device counts as offline only when Wi-Fi and mobile are each missing or unavailable
        // and there is no active network at all. An offline device fails at once with
        // UnknownHostException instead of waiting for a timeout.
        if ((mWifi == null || !mWifi.isAvailable()) && (mMobile == null || !mMobile.isAvailable()) && mActive == null)
            throw new UnknownHostException(EncodedStrings.decode(""));
        HttpURLConnection conn = null;
        RestObjectRequest request = null;
        try {
            // The post data may hold passwords and tokens, so only the url is logged
            CLog.d(TAG(), url);

            final URL urls = new URL(url);
            conn = (HttpURLConnection) urls.openConnection();
            // Both values are in milliseconds: 60000 allows 60 seconds to connect and 60 seconds
            // of waiting on each read before giving up.
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);
            conn.setRequestMethod(EncodedStrings.decode(""));
            conn.setDoInput(true);
            // Output must be enabled before connect so the encrypted query can be written as the
            // request body.
            conn.setDoOutput(true);

            conn.connect();
            OutputStream os = conn.getOutputStream();
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, EncodedStrings.decode("")));

            // The post data passes through getQuery, so it leaves the device encrypted. An
            // encryption failure surfaces here as a plain Exception and ends in the broad catch
            // below.
            writer.write(getQuery(datas));
            writer.flush();
            writer.close();
            os.close();

            // HttpURLConnection.getInputStream throws an IOException for error HTTP statuses,
            // which sends control to the error-stream branch below.
            final InputStreamReader in = new InputStreamReader(conn.getInputStream(), EncodedStrings.decode(""));

            request = getObjectFromBuffer(new BufferedReader(in), className);

            conn.disconnect();

            // A null parse result counts as a failure. The IOException thrown here is caught by
            // the IOException branch below, which then tries the error stream.
            if (request == null)
                throw new IOException(EncodedStrings.decode(""));

            return request;
        } catch (org.apache.http.conn.ConnectTimeoutException ce) {
            // Replaced by a new ConnectTimeoutException that carries a decoded message instead of
            // the original one.
            throw new ConnectTimeoutException(EncodedStrings.decode(""));
        } catch (IOException io) {
            try {
                // getErrorStream returns null when there is no error body. Building the reader
                // then fails, and the attempt is only logged before the method falls through to
                // the final IOException.
                final InputStreamReader in = new InputStreamReader(conn.getErrorStream(), EncodedStrings.decode(""));

                request = getObjectFromBuffer(new BufferedReader(in), className);
            } catch (IOException iu) {
                // An IOException raised while reading or decoding the error body reaches the
                // caller in place of the original error.
                throw iu;
            } catch (Exception en) {
                try {
                    throw en;
                } catch (Exception e) {
                    CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(io));
                }
            }
        } catch (Exception e) {
            // Other failures, such as encryption or JSON errors, are only logged here; the method
            // then ends in the IOException after finally, because request is still null.
            try {
                throw e;
            } catch (Exception e1) {
                CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(e));
            }
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        // Reached after a successful error-body parse or a logged failure; only a parsed object is
        // returned, and anything else becomes an IOException.
        if (request != null)
            return request;
        else
            throw new IOException(EncodedStrings.decode(""));

    }

    private static void onErrorHandler(int errorCode) {

        switch (errorCode) {
            default:
                break;
        }

    }

    /**
     * Every request builder here except getServerPath targets this shared base URL; getServerPath
     * passes an empty url string instead.
     */
    private final String serverBaseUrl() {
        return A8DataDic.serverBaseURL;
    }

    @Override
    public User getSessionUser() {
        return sessionUser;
    }

    protected void setSessionUser(User sessionUser) {
        this.sessionUser = sessionUser;
    }

    /**
     * Stores everything later requests depend on, so it must run before any request method, all of
     * which read mContext, device or sessionUser. user must be non-null, because its location is
     * refreshed at once. The debug flag read from resources is written to a static field in
     * A8DataDic, so it changes for all code that reads it.
     */
    @Override
    public void init(String sdkOwner, String apiVersion, String sdkVersion, User user, DeviceInfo device, Context context, String apiKey) {
        CLog.d(TAG(), EncodedStrings.decode(""));
        this.device = device;
        setSessionUser(user);
        user.updateLocation();
        this.sdkOwner = sdkOwner;
        this.apiVersion = apiVersion;
        setSdkVersion(sdkVersion);
        this.mContext = context;
        this.apiKey = apiKey;
        // The locale is captured once, so a later language change is not seen until init runs
        // again.
        this.current =  context.getResources().getConfiguration().locale;
        A8DataDic.isDebugActive = context.getResources().getBoolean(R.bool.debug_mode);
    }

    // /////////////////////////////////////////////////////////////////////////////
    // APIs exposed by SessionMager
    // ///////////////////////////////////////////////////////////////////////////////
    @Override
    public void updateContext(Context context)
    {
        // Tasks created after this call receive the new context; tasks created earlier keep the
        // one they were constructed with.
        this.mContext =  context;
    }

    /**
     * Builds the app-load request from the API key alone, with an empty url, and adds location
     * fields. No session user or login is required at this step.
     */
    @Override
    public NetworkAsyncTask getServerPath(String apiKey, final GetServerPathStatusCallback getServerPathStatusCallbackHandler) {

        final HashMap<String, Object> inputparams = new HashMap<String, Object>();
        NetworkRequestParam params;
        inputparams.put(EncodedStrings.decode(""), apiKey);

        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this, PostDataType.APPLOADPD,
                inputparams).getPostData();
        params = new NetworkRequestParam("",
                postData, NetworkTaskType.APPLOAD,
                getServerPathStatusCallbackHandler);

        // This may block the caller while a reverse geocode runs, because getLocationData waits
        // for its result when the cache is stale.
        assignLocationPostData(params.getDatas());

        return getServerPath(getServerPathStatusCallbackHandler, params);
    }

    /**
     * Runs the app-load task with no callback check and no device-id or login check.
     */
    @Override
    public NetworkAsyncTask getServerPath(
            final GetServerPathStatusCallback getServerPathStatusCallbackHandler,
            final NetworkRequestParam params) {

        NetworkAsyncTask aNetworkTask = null;

        aNetworkTask = new GetServerPathTask(mContext);

        // executeOnExecutor returns the task itself, so the cast yields the same object that was
        // just created.
        return (NetworkAsyncTask) aNetworkTask.executeOnExecutor(actv8ServerExecutor, params);
    }

    /**
     * Returns null before any work when there is no session user. Otherwise it starts the new-user
     * task with no callback check and no device-id or login check.
     */
    @Override
    public NetworkAsyncTask newUser(
            final NewUserStatusCallback newUserStatusCallbackHandler) {

        if (sessionUser == null)
            return null;

        NetworkAsyncTask aNetworkTask;
        aNetworkTask = new NewUserTask(mContext);

        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this, PostDataType.NEWUSERPD,
                null).getPostData();

        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.NEWUSERTASK,
                newUserStatusCallbackHandler);

        assignLocationPostData(params.getDatas());
        aNetworkTask.executeOnExecutor(actv8ServerExecutor, params);
        return aNetworkTask;
    }

    /**
     * Only builds the login request; login(callback, param) sends it. The factory receives this
     * manager and a null input map, and location fields are appended afterwards.
     */
    @Override
    public NetworkRequestParam generateLoginParam(final LoginStatusCallback loginStatusCallbackHandler) {
        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this, PostDataType.LOGINDP,
                null).getPostData();

        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.LOGINTASK, loginStatusCallbackHandler);

        assignLocationPostData(params.getDatas());

        return params;
    }

    /**
     * Same steps as generateLoginParam but with the syndicated post-data type; the task type stays
     * LOGINTASK.
     */
    @Override
    public NetworkRequestParam generateSyndicatedLoginParam(final LoginStatusCallback loginStatusCallbackHandler) {
        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this, PostDataType.LOGINSYNDICATEDP,
                null).getPostData();

        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.LOGINTASK, loginStatusCallbackHandler);

        assignLocationPostData(params.getDatas());

        return params;
    }
    /**
     * Login requires a device id but not an existing session. With no udid, getErrorCode returns
     * 9002, the failure is reported to the callback synchronously, and null is returned. The param
     * is stored on the unstarted task so the status still refers to the request.
     */
    @Override
    public NetworkAsyncTask login(
            final LoginStatusCallback loginStatusCallback, NetworkRequestParam param)
            throws Exception {
        NetworkAsyncTask aNetworkTask = null;
        // Without a callback nothing is started and null is returned.
        if (loginStatusCallback == null)
            return null;

        aNetworkTask = new LoginTask(mContext);
        if (!hasValidUdid()) {
            aNetworkTask.param = param;
            loginStatusCallback.onLogin(new LoginStatus(aNetworkTask, false, new ErrorCode(
                    getErrorCode(), mContext.getResources().getString(R.string.mobii_login_failure)),
                    null, null, 0, 0, null, false, false, ""));
            return null;
        }
        aNetworkTask.executeOnExecutor(actv8ServerExecutor, param);

        return aNetworkTask;

    }

   /**
    * Unlike login, this starts the task without checking the device id; only a null callback stops
    * it.
    */
   @Override
   public NetworkAsyncTask syndicatedLogin(final LoginStatusCallback loginStatusCallback,NetworkRequestParam param)
            throws Exception {

        NetworkAsyncTask aNetworkTask = null;
        if (loginStatusCallback == null)
            return null;

        aNetworkTask = new SyndicatedUserLogOnTask(mContext);

            aNetworkTask.executeOnExecutor(actv8ServerExecutor, param);
        return aNetworkTask;

    }
    /**
     * Returns null when there is no session user; otherwise builds the syndicated param and passes
     * it to the overload above.
     */
    @Override
    public NetworkAsyncTask syndicatedLogin(final LoginStatusCallback loginCallbackHandler)
            throws Exception {


        if (sessionUser == null )
            return null;

        NetworkAsyncTask aNetworkTask = syndicatedLogin(loginCallbackHandler,
                generateSyndicatedLoginParam(loginCallbackHandler));

        return aNetworkTask;
    }
    /**
     * Requires a session user, then builds the standard login param and sends it through
     * login(callback, param).
     */
    @Override
    public NetworkAsyncTask login(
            final LoginStatusCallback loginStatusCallbackHandler, String loginOption)
            throws Exception {

        if (sessionUser == null)
            return null;

        NetworkAsyncTask aNetworkTask = login(loginStatusCallbackHandler,
                generateLoginParam(loginStatusCallbackHandler));

        return aNetworkTask;
    }

    /**
     * With no udid, nothing is cleared here, and the callback, if present, gets a failure status
     * with code 9002. Otherwise the logout task is queued, and the local credentials are cleared
     * at once without waiting for the server. sessionUser must be non-null, or the clearing steps
     * throw NullPointerException.
     */
    @Override
    public NetworkAsyncTask logout(
            final LogoutStatusCallbackHandler logoutStatusCallbackHandler, NetworkRequestParam param)
            throws Exception {
        NetworkAsyncTask aNetworkTask = null;
        aNetworkTask = new LogoutTask(mContext);
        if (!hasValidUdid()) {
            aNetworkTask.param = param;
            if (logoutStatusCallbackHandler != null)
                logoutStatusCallbackHandler.onLogout(new LogoutStatus(aNetworkTask, false,
                        new ErrorCode(getErrorCode(), mContext.getResources().getString(R.string.mobii_login_failure)),
                        null,
                        null));
            return null;

        }

        aNetworkTask.executeOnExecutor(actv8ServerExecutor, param);

        // These lines run as soon as the task is queued, not when it finishes. The post data was
        // built before this call, so clearing the user here does not change what the queued task
        // sends.
        sessionUser.setSessionToken(EncodedStrings.decode(""));
        sessionUser.setLoginCredentials(User.LoginType.EMAILLOGIN_SAVED, null);
        sessionUser.setLoginType(User.LoginType.EMAILLOGIN);
        sessionUser.setTwitterAccessToken("");
        sessionUser.setTwitterAccessTokenSecret("");
        return aNetworkTask;

    }

    /**
     * Puts the user's secret key, session token and device id into the input map, and sends them
     * through logout(callback, param). device must be set, or reading the udid throws
     * NullPointerException.
     */
    @Override
    public NetworkAsyncTask logout(
            final LogoutStatusCallbackHandler logoutStatusCallbackHandler)
            throws Exception {
        NetworkAsyncTask aNetworkTask = null;
        if (sessionUser == null)
            return null;
        HashMap<String, Object> inputparams = new HashMap<String, Object>();
        inputparams.put(EncodedStrings.decode(""), sessionUser.getSecrKey());
        inputparams.put(EncodedStrings.decode(""), sessionUser.getSessionToken());
        inputparams.put(EncodedStrings.decode(""), device.getUdid());
        List<NameValuePair> postData = null;

        postData = PostDataFactory.getPostData(this, PostDataType.LOGOUTDP,
                inputparams).getPostData();

        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.LOGOUTTASK, logoutStatusCallbackHandler);
        assignLocationPostData(params.getDatas());
        aNetworkTask = logout(logoutStatusCallbackHandler,params);
        // Runs even when the delegate returned null because the udid was missing, so the local
        // session ends either way.
        sessionUser.logout();
        return aNetworkTask;
    }

    /**
     * Builds the forgot-password request from the email; like login, it needs a device id but no
     * session.
     */
    @Override
    public AbstractNetworkAsyncTask userForgotPassword(
            final UserForgotPasswordCallback userForgotPasswordCallback,
            final String email) throws Exception {
        HashMap<String, Object> inputparams = new HashMap<String, Object>();
        List<NameValuePair> postData = null;

        inputparams.put(EncodedStrings.decode(""), email);

        postData = PostDataFactory.getPostData(this,
                PostDataType.FORGOTPWDPD, inputparams).getPostData();
        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.FORGOTPWDTASK,
                userForgotPasswordCallback);
        assignLocationPostData(params.getDatas());
        return userForgotPassword(userForgotPasswordCallback, params);
    }

    /**
     * A missing callback is logged and the call ignored. A missing udid is logged and reported to
     * the callback with code 9002 and a localized failure message.
     */
    @Override
    public AbstractNetworkAsyncTask userForgotPassword(
            final UserForgotPasswordCallback userForgotPasswordCallback, NetworkRequestParam param)
            throws Exception {
        NetworkAsyncTask aNetworkTask = null;
        if (userForgotPasswordCallback == null) {
            CLog.w(TAG(), EncodedStrings.decode(""));
            return null;
        }

        aNetworkTask = new UserForgotPasswordTask(mContext);

        if (!hasValidUdid()) {
            CLog.w(TAG(), mContext.getResources().getString(R.string.mobii_login_failure));
            aNetworkTask.param = param;
            userForgotPasswordCallback.onUserForgotPasswordStatus(new UserForgotPasswordStatus(
                    aNetworkTask, false, new ErrorCode(getErrorCode(), mContext.getResources().getString(R.string.mobii_login_failure)),
                    null));
            return null;

        }

        aNetworkTask.executeOnExecutor(actv8ServerExecutor, param);
        return aNetworkTask;
    }

    /**
     * The old and new passwords go into the input map and end up inside the encrypted query;
     * connectRESTAPIGson logs only the url.
     */
    @Override
    public AbstractNetworkAsyncTask userChangePassword(
            final UserChangePasswordCallback userChangePasswordCallback,
            final String oldPassword, final String newPassword) throws Exception {

        HashMap<String, Object> inputparams = new HashMap<String, Object>();
        List<NameValuePair> postData = null;

        inputparams.put(EncodedStrings.decode(""), oldPassword);
        inputparams.put(EncodedStrings.decode(""), newPassword);

        postData = PostDataFactory.getPostData(this,
                PostDataType.CHANGEPWDPD, inputparams).getPostData();
        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.CHANGEPWDTASK,
                userChangePasswordCallback);

        assignLocationPostData(params.getDatas());

        return userChangePassword(userChangePasswordCallback, params);
    }

    /**
     * The check here is the device id only, not login state; a failure is reported to the callback
     * with code 9002.
     */
    @Override
    public AbstractNetworkAsyncTask userChangePassword(
            final UserChangePasswordCallback userChangePasswordCallback, NetworkRequestParam param) throws Exception {

        NetworkAsyncTask aNetworkTask = null;

        if (userChangePasswordCallback == null)
            return null;

        aNetworkTask = new UserChangePasswordTask(mContext);

        if (!hasValidUdid()) {
            aNetworkTask.param = param;
            userChangePasswordCallback.onChangePasswordStatus(new UserChangePasswordStatus(
                    aNetworkTask, false, new ErrorCode(getErrorCode(), mContext.getResources().getString(R.string.mobii_login_failure)),
                    null));
            return null;

        }
        aNetworkTask.executeOnExecutor(actv8ServerExecutor, param);
        return aNetworkTask;

    }

    /**
     * The check here is the device id only, so registration can run without a session; with no
     * udid, the callback gets code 9002.
     */
    @Override
    public NetworkAsyncTask registration(final RegistrationStatusCallback registrationCallbackHandler, NetworkRequestParam param)
            throws Exception {
        NetworkAsyncTask aNetworkTask = null;
        if (registrationCallbackHandler == null)
            return null;

        aNetworkTask = new RegistrationTask(mContext);

        if (!hasValidUdid()) {
            aNetworkTask.param = param;
            registrationCallbackHandler.onRegistration(new RegistrationStatus(
                    aNetworkTask, false, new ErrorCode(getErrorCode(), mContext.getResources().getString(R.string.mobii_login_failure)),
                    null));

            return null;
        }
        aNetworkTask.executeOnExecutor(actv8ServerExecutor, param);
        return aNetworkTask;
    }

    /**
     * Builds the registration request with a null input map, so the factory works only from this
     * manager it is given.
     */
    @Override
    public NetworkAsyncTask registration(final User user,
                                         final RegistrationStatusCallback registrationCallbackHandler)
            throws Exception {
        NetworkAsyncTask aNetworkTask = null;

        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this,
                PostDataType.REGISTERDP, null).getPostData();

        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.REGISTERTASK,
                registrationCallbackHandler);
        assignLocationPostData(params.getDatas());
        aNetworkTask = registration(registrationCallbackHandler, params);
        return aNetworkTask;
    }

    /**
     * Gender and year of birth become strings by concatenation with an empty string, so a year of
     * 1990 is sent as "1990". The privacy opt-out goes through String.valueOf.
     */
    @Override
    public NetworkAsyncTask userUpdateProfile(final User user,
                                              final UserUpdateProfileStatusCallback userUpdateProfileCallbackHandler)
            throws Exception {
        NetworkAsyncTask aNetworkTask = null;

        HashMap<String, Object> inputparams = new HashMap<String, Object>();
        inputparams.put(EncodedStrings.decode(""), user.getGenderIntValue()
                + "");
        inputparams.put(EncodedStrings.decode(""), user.getYearOfBirth() + "");
        inputparams.put(EncodedStrings.decode(""), String.valueOf(user.getUserPrivacyOptout()));

        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this,
                PostDataType.UPDATEUSERPD, inputparams).getPostData();

        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.UPDATEUSERTASK,
                userUpdateProfileCallbackHandler);
        assignLocationPostData(params.getDatas());
        aNetworkTask = userUpdateProfile(userUpdateProfileCallbackHandler, params);
        return aNetworkTask;
    }

    /**
     * From here on, most calls are checked with canProcessRequest, which also requires login. With
     * a udid but no usable session token, the callback gets code 408 and an empty message; with no
     * udid, it gets 9002.
     */
    @Override
    public NetworkAsyncTask userUpdateProfile(final UserUpdateProfileStatusCallback userUpdateProfileCallbackHandler, NetworkRequestParam param)
            throws Exception {
        NetworkAsyncTask aNetworkTask = null;
        if (userUpdateProfileCallbackHandler == null)
            return null;

        aNetworkTask = new UserUpdateProfileTask(mContext);

        if (!canProcessRequest()) {
            aNetworkTask.param = param;
            userUpdateProfileCallbackHandler.onUserUpdateProfile(new UserUpdateProfileStatus(aNetworkTask, false,
                    new ErrorCode(getErrorCode(), ""), false));
            return null;
        }

        aNetworkTask.executeOnExecutor(actv8ServerExecutor, param);
        return aNetworkTask;
    }


    /**
     * The input map is left empty, so the factory sees no per-call values for this request.
     */
    @Override
    public AbstractNetworkAsyncTask getUserProfile(final User user,
                                                   final GetUserProfileStatusCallback getUserProfileStatusCallbackHandler)
            throws Exception {

        NetworkAsyncTask aNetworkTask = null;
        final HashMap<String, Object> inputparams = new HashMap<String, Object>();
        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this,
                PostDataType.GETUSERPROFILEPD, inputparams).getPostData();

        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.GETUSERPROFILETASK,
                getUserProfileStatusCallbackHandler);
        assignLocationPostData(params.getDatas());
        // The cast is needed because the delegate is declared to return AbstractNetworkAsyncTask;
        // it returns the NetworkAsyncTask it created, or null.
        aNetworkTask = (NetworkAsyncTask) getUserProfile(
                getUserProfileStatusCallbackHandler, params);
        return aNetworkTask;
    }

    @Override
    public AbstractNetworkAsyncTask getUserProfile(
            final GetUserProfileStatusCallback getUserProfileStatusCallbackHandler, NetworkRequestParam param)
            throws Exception {
        NetworkAsyncTask aNetworkTask = null;
        if (getUserProfileStatusCallbackHandler == null)
            return null;

        aNetworkTask = new GetUserProfileTask(mContext);

        if (!canProcessRequest()) {
            aNetworkTask.param = param;
            getUserProfileStatusCallbackHandler.onGetUserProfile(new GetUserProfileStatus(
                    aNetworkTask, false, new ErrorCode(getErrorCode(), ""),
                    null));
            return null;
        }

        aNetworkTask.executeOnExecutor(actv8ServerExecutor, param);
        return aNetworkTask;
    }

    /**
     * Sends the session user's share method, so a session user must exist or this throws
     * NullPointerException. option is passed to the task's constructor rather than placed in the
     * post data.
     */
    @Override
    public AbstractNetworkAsyncTask resetDailyScratchers(
            final String userSecretToken,
            final ResetDailyScratchersRequestCallback resetDailyScratchersCallback,
            final int option) throws Exception {
        NetworkAsyncTask aNetworkTask = null;
        HashMap<String, Object> inputparams = new HashMap<String, Object>();

        List<NameValuePair> postData = null;
        inputparams.put(EncodedStrings.decode(""), getSessionUser().getShareMethod());
        postData = PostDataFactory.getPostData(this,
                PostDataType.RESETDAILYSCRATCHERS, inputparams).getPostData();

        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.RESETDAILYSCRATCHERS,
                resetDailyScratchersCallback);
        assignLocationPostData(params.getDatas());

        aNetworkTask = resetDailyScratchers(resetDailyScratchersCallback, params, option);

        return aNetworkTask;
    }

    /**
     * On a failed check, the callback gets a status whose result fields are zeros and false,
     * together with the error code.
     */
    @Override
    public NetworkAsyncTask resetDailyScratchers(
            final ResetDailyScratchersRequestCallback resetDailyScratchersCallback, NetworkRequestParam param, final int option)
            throws Exception {

        NetworkAsyncTask aNetworkTask = null;
        if (resetDailyScratchersCallback == null)
            return null;

        aNetworkTask = new ResetDailyScratchersTask(mContext, option);

        if (!canProcessRequest()) {
            aNetworkTask.param = param;
            resetDailyScratchersCallback
                    .onResetDailyScratchersRequestStatus(new ResetDailyScratchersStatus(
                            aNetworkTask, false, new ErrorCode(getErrorCode(), ""),
                            0, 0, false));
            return null;
        }

        aNetworkTask.executeOnExecutor(actv8ServerExecutor, param);
        return aNetworkTask;
    }

    /**
     * Starts the resend task with no callback check and no device-id or login check.
     */
    @Override
    public NetworkAsyncTask sendEmailValidation(NetworkRequestParam param)
            throws Exception {
        NetworkAsyncTask aNetworkTask = null;

        aNetworkTask = new ResendEmailTask(mContext);

        aNetworkTask.executeOnExecutor(actv8ServerExecutor, param);
        return aNetworkTask;
    }

    /**
     * The request carries a null callback handler, so no caller callback is attached to it.
     */
    @Override
    public NetworkAsyncTask sendEmailValidation(String email)
            throws Exception {
        NetworkAsyncTask aNetworkTask = null;
        HashMap<String, Object> inputparams = new HashMap<String, Object>();
        List<NameValuePair> postData = null;
        inputparams.put(EncodedStrings.decode(""), email);

        postData = PostDataFactory.getPostData(this,
                PostDataType.RESENDEMAILVALIDATION, inputparams).getPostData();

        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.RESENDEMAILVALIDATION,
                null);
        assignLocationPostData(params.getDatas());
        aNetworkTask = sendEmailValidation(params);
        return aNetworkTask;

    }

    /**
     * Requires a callback but applies no device-id or login check before starting the catch task.
     */
    @Override
    public NetworkAsyncTask getCatchItem(CatchItemCallback catchItemCallbackHandler,NetworkRequestParam param) throws Exception{
        NetworkAsyncTask aNetworkTask = null;
        if (catchItemCallbackHandler == null)
            return null;

        aNetworkTask = new CatchOfferTask(mContext);

        aNetworkTask.executeOnExecutor(actv8ServerExecutor, param);
        return aNetworkTask;
    }

    /**
     * The trigger value is stored as given, and the type and mode are stored as enum objects for
     * the factory to format.
     */
    @Override
    public NetworkAsyncTask getCatchItem(String triggerValue, TriggerType type,
                                         TriggerMode mode, CatchItemCallback catchItemCallbackHandler) throws Exception {
        NetworkAsyncTask aNetworkTask = null;
        HashMap<String, Object> inputparams = new HashMap<String, Object>();
        List<NameValuePair> postData = null;

        inputparams.put(EncodedStrings.decode(""), triggerValue);
        inputparams.put(EncodedStrings.decode(""), type);
        inputparams.put(EncodedStrings.decode(""), mode);
        postData = PostDataFactory.getPostData(this,
                PostDataType.CATCHPROMODP_NEW, inputparams).getPostData();

        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.CATCHTASK, catchItemCallbackHandler);
        assignLocationPostData(params.getDatas());

        aNetworkTask = getCatchItem(catchItemCallbackHandler,params);
        return aNetworkTask;
    }

    /**
     * Beacon variant: adds the beacon id and trigger function to the trigger fields and uses the
     * beacon post-data type, while keeping the same CATCHTASK task type.
     */
    @Override
    public NetworkAsyncTask getCatchItem(String beaconUID,
                                         String trigger_val, String trigger_func,TriggerType type,TriggerMode mode,final CatchItemCallback catchItemCallbackHandler)
            throws Exception {
        NetworkAsyncTask aNetworkTask = null;
        HashMap<String, Object> inputparams = new HashMap<String, Object>();
        List<NameValuePair> postData = null;

        inputparams.put(EncodedStrings.decode(""), type);
        inputparams.put(EncodedStrings.decode(""), trigger_val);
        inputparams.put(EncodedStrings.decode(""), mode);
        inputparams.put(EncodedStrings.decode(""), beaconUID);
        inputparams.put(EncodedStrings.decode(""), trigger_func);

        postData = PostDataFactory.getPostData(this,
                PostDataType.BEACONPROMO_NEW, inputparams).getPostData();
        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.CATCHTASK, catchItemCallbackHandler);
        assignLocationPostData(params.getDatas());
        aNetworkTask = getCatchItem(catchItemCallbackHandler,params);
        return aNetworkTask;
    }

    /**
     * GetWalletTask also receives this manager, which the other task constructors here do not.
     */
    @Override
    public NetworkAsyncTask getWallet(GetWalletCallback getWalletCallbackHandler,
                                      NetworkRequestParam param) throws Exception {

        NetworkAsyncTask aNetworkTask = null;

        if (getWalletCallbackHandler == null)
            return null;

        aNetworkTask = new GetWalletTask(mContext, this);

        if (!canProcessRequest()) {
            aNetworkTask.param = param;
            getWalletCallbackHandler.onWalletUpdate(new WalletUpdateStatus(aNetworkTask, false,
                    new ErrorCode(getErrorCode(), EncodedStrings.decode("")), null, null, null, 0, 0,
                    false, false, false));
            return null;
        }

        aNetworkTask.executeOnExecutor(actv8ServerExecutor, param);
        return aNetworkTask;
    }

    /**
     * Returns null without contacting the server when the user has no wallet of the given type.
     * That wallet's stored time is sent along with the type. The user travels in
     * WalletRequestParam rather than in the post data.
     */
    @Override
    public NetworkAsyncTask getWallet(User user, String walletType, GetWalletCallback getWalletCallbackHandler)
            throws Exception {
        NetworkAsyncTask aNetworkTask = null;

        if (user.getDigitalWallet(walletType) == null)
            return null;

        HashMap<String, Object> inputparams = new HashMap<String, Object>();
        inputparams.put(EncodedStrings.decode(""), walletType);
        inputparams
                .put(EncodedStrings.decode(""),
                        user.getDigitalWallet(walletType)
                                .getWalletTime());
        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this,
                PostDataType.GETWALLETDP, inputparams).getPostData();

        WalletRequestParam params = new WalletRequestParam(serverBaseUrl(),
                postData,user,getWalletCallbackHandler);
        assignLocationPostData(params.getDatas());
        aNetworkTask = getWallet(getWalletCallbackHandler, params);
        return aNetworkTask;
    }

    /**
     * The check requires both a device id and login; a failed check gives a false status with null
     * offer data.
     */
    @Override
    public NetworkAsyncTask saveToWallet(
            SaveToWalletCallback saveToWalletCallbackHandler,NetworkRequestParam param) throws Exception {
        NetworkAsyncTask aNetworkTask = null;
        if (saveToWalletCallbackHandler == null)
            return null;

        aNetworkTask = new SaveToWalletTask(mContext);

        if (!canProcessRequest()) {
            aNetworkTask.param = param;
            saveToWalletCallbackHandler.onSaveToWalletStatus(new SaveToWalletStatus(aNetworkTask, false,
                    new ErrorCode(getErrorCode(), ""), false, null));
            return null;
        }

        aNetworkTask.executeOnExecutor(actv8ServerExecutor,param);
        return aNetworkTask;
    }

    /**
     * Copies the offer's ids into the input map and fills in missing trigger data. A non-null
     * trigger type must match a TriggerType constant name exactly, or valueOf throws
     * IllegalArgumentException before any request is built; for example, "push" maps to
     * TriggerType.push.
     */
    @Override
    public NetworkAsyncTask saveToWallet(DigitalOffer newOffer,
                                         SaveToWalletCallback saveToWalletCallbackHandler) throws Exception {

        HashMap<String, Object> inputparams = new HashMap<String, Object>();

        // getOfferInfoLight must return a non-null object, because its offer id is read directly.
        inputparams.put(EncodedStrings.decode(""), newOffer.getOfferInfoLight()
                .getOfferId());
        inputparams.put(EncodedStrings.decode(""), newOffer.getCampaignID());
        inputparams.put(EncodedStrings.decode(""), newOffer.getMediaID());
        inputparams.put(EncodedStrings.decode(""), newOffer.getMediaTargetID());

        // A null trigger type falls back to TriggerType.push, and a null trigger value falls back
        // to a decoded default, so the map always holds both keys.
        if(newOffer.getTrigger_type() != null)
        {
            CLog.i(EncodedStrings.decode(""), EncodedStrings.decode("") + newOffer.getTrigger_type());
            inputparams.put(EncodedStrings.decode(""), TriggerType
                    .valueOf(newOffer.getTrigger_type()));
        }
        else
        {
            inputparams.put(EncodedStrings.decode(""), TriggerType.push);
        }
        if(newOffer.getTrigger_value() == null)
        {
            inputparams.put(EncodedStrings.decode(""), EncodedStrings.decode(""));
        }
        else
        {
            inputparams.put(EncodedStrings.decode(""), newOffer.getTrigger_value());
        }
        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this,
                PostDataType.INSERTTOWALLETDP_NEW, inputparams).getPostData();

        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.SAVETOWALLETTASK,
                saveToWalletCallbackHandler);
        assignLocationPostData(params.getDatas());
        NetworkAsyncTask aNetworkTask = saveToWallet(saveToWalletCallbackHandler, params);

        return aNetworkTask;
    }

    /**
     * The check requires both a device id and login; no exception is declared, so only runtime
     * failures can escape.
     */
    @Override
    public NetworkAsyncTask deleteFromWallet(DeleteFromWalletCallBack deleteFromWalletCallbackHandler,NetworkRequestParam param) {

        NetworkAsyncTask aNetworkTask = null;
        if (deleteFromWalletCallbackHandler == null)
            return null;

        aNetworkTask = new DeleteFromWalletTask(mContext);

        if (!canProcessRequest()) {
            aNetworkTask.param = param;
            deleteFromWalletCallbackHandler.onDeleteFromWalletCallback(new DeleteFromWalletStatus(aNetworkTask, false,
                    new ErrorCode(getErrorCode(), "")));
            return null;
        }
        aNetworkTask.executeOnExecutor(actv8ServerExecutor,param);
        return aNetworkTask;
    }
    /**
     * Sends the item id, its source and the date it was added to the wallet; the date string is
     * passed through without parsing.
     */
    @Override
    public  NetworkAsyncTask deleteFromWallet(String id, String source,
                                              DeleteFromWalletCallBack deleteFromWalletCallbackHandler, String promotionWalletAddedDate) {
        NetworkAsyncTask aNetworkTask = null;

        HashMap<String, Object> inputparams = new HashMap<String, Object>();
        inputparams.put(EncodedStrings.decode(""), id);
        inputparams.put(EncodedStrings.decode(""), source);
        inputparams.put(EncodedStrings.decode(""), promotionWalletAddedDate);


        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this,
                PostDataType.DELETEWALLETPD, inputparams).getPostData();
        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.DELETEFROMWALLETTASK,
                deleteFromWalletCallbackHandler);
        assignLocationPostData(params.getDatas());
        aNetworkTask = deleteFromWallet(deleteFromWalletCallbackHandler, params);

        return aNetworkTask;
    }



    /**
     * The check requires both a device id and login; the failure status carries only the error
     * code.
     */
    @Override
    public NetworkAsyncTask logAction(LogActionStatusCallback logActionStatusCallbackHandler,NetworkRequestParam param) {

        NetworkAsyncTask aNetworkTask = null;
        if (logActionStatusCallbackHandler == null)
            return null;

        aNetworkTask = new LogActionTask(mContext);

        if (!canProcessRequest()) {
            aNetworkTask.param = param;
            logActionStatusCallbackHandler.onLogActionStatus(new LogActionStatus(aNetworkTask, false,
                    new ErrorCode(getErrorCode(), "")));
            return null;
        }
        aNetworkTask.executeOnExecutor(actv8ServerExecutor,param);
        return aNetworkTask;
    }
    /**
     * Records an action with the given email and details; the request still needs a logged-in
     * session to be sent.
     */
    @Override
    public NetworkAsyncTask logAction(String email,String action, String logDetails, LogActionStatusCallback logActionStatusCallbackHandler){
        NetworkAsyncTask aNetworkTask = null;
        HashMap<String, Object> inputparams = new HashMap<String, Object>();
        inputparams.put(EncodedStrings.decode(""), email);
        inputparams.put(EncodedStrings.decode(""), action);
        inputparams.put(EncodedStrings.decode(""), logDetails);


        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this,
                PostDataType.LOGACTIONPD, inputparams).getPostData();
        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.LOGACTIONTASK,
                logActionStatusCallbackHandler);
        assignLocationPostData(params.getDatas());
        aNetworkTask = logAction( logActionStatusCallbackHandler, params);

        return aNetworkTask;
    }

    /**
     * The check requires both a device id and login; the failure status has a null terms payload.
     */
    @Override
    public  NetworkAsyncTask getTerms(GetTermsStatusCallback getTermsStatusCallbackHandler,NetworkRequestParam param) {

        NetworkAsyncTask aNetworkTask = null;
        if (getTermsStatusCallbackHandler == null)
            return null;

        aNetworkTask = new GetTermsTask(mContext);

        if (!canProcessRequest()) {
            aNetworkTask.param = param;
            getTermsStatusCallbackHandler.onGetTermsStatus(new GetTermsStatus(aNetworkTask, false,
                    new ErrorCode(getErrorCode(), ""),null));
            return null;
        }
        aNetworkTask.executeOnExecutor(actv8ServerExecutor,param);
        return aNetworkTask;
    }

    /**
     * Unlike most builders, this one adds no location fields to the post data.
     */
    @Override
    public  NetworkAsyncTask getTerms(String promotionID,GetTermsStatusCallback getTermsStatusCallbackHandler) {
        NetworkAsyncTask aNetworkTask = null;
        HashMap<String, Object> inputparams = new HashMap<String, Object>();
        inputparams.put(EncodedStrings.decode(""), promotionID);
        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this,
                PostDataType.GETTERMSPD, inputparams).getPostData();
        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.GETTERMSTASK,
                getTermsStatusCallbackHandler);

        aNetworkTask = getTerms( getTermsStatusCallbackHandler, params);

        return aNetworkTask;
    }


    /**
     * Sends the offer, campaign, media and media-target ids with the source and impression type.
     * The map is keyed by decoded names, so the order of the put calls does not matter.
     */
    @Override
    public NetworkAsyncTask catchImpression(String id, String cid,String mId,String mtId, String source,String impressType, CatchImpressionCallBack catchImpressionCallbackHandler) {

        NetworkAsyncTask aNetworkTask = null;


        HashMap<String, Object> inputparams = new HashMap<String, Object>();
        inputparams.put(EncodedStrings.decode(""), id);
        inputparams.put(EncodedStrings.decode(""), cid);
        inputparams.put(EncodedStrings.decode(""), impressType);
        inputparams.put(EncodedStrings.decode(""), source);
        inputparams.put(EncodedStrings.decode(""), mId);
        inputparams.put(EncodedStrings.decode(""), mtId);

        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this,
                PostDataType.CATCHIMPRESSIONPD, inputparams).getPostData();
        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.CATCHIMPRESSION,
                catchImpressionCallbackHandler);
        assignLocationPostData(params.getDatas());
        aNetworkTask = catchImpression(catchImpressionCallbackHandler,params);

        return aNetworkTask;
    }

    /**
     * The check requires both a device id and login before the impression task starts.
     */
    @Override
    public NetworkAsyncTask catchImpression(CatchImpressionCallBack catchImpressionCallbackHandler,NetworkRequestParam param) {
        NetworkAsyncTask aNetworkTask = null;

        if (catchImpressionCallbackHandler == null)
            return null;

        aNetworkTask = new CatchImpressionTask(mContext);

        if (!canProcessRequest()) {
            aNetworkTask.param = param;
            catchImpressionCallbackHandler.onCatchImpressionStatus(new CatchImpressionStatus(aNetworkTask, false,
                    new ErrorCode(getErrorCode(), "")));
            return null;
        }
        aNetworkTask.executeOnExecutor(actv8ServerExecutor,param);
        return aNetworkTask;
    }

   /**
    * No location fields are added to this request.
    */
   @Override
   public  NetworkAsyncTask pushToken(String token,PushTokenCallBack pushTokenCallbackHandler){
       NetworkAsyncTask aNetworkTask = null;
       HashMap<String, Object> inputparams = new HashMap<String, Object>();
       inputparams.put(EncodedStrings.decode(""),token);
       List<NameValuePair> postData = null;
       postData = PostDataFactory.getPostData(this,
               PostDataType.PUSHTOKEN, inputparams).getPostData();

       NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
               postData, NetworkTaskType.PUSHTOKENTASK,
               pushTokenCallbackHandler);
       aNetworkTask = pushToken(pushTokenCallbackHandler,params);

       return aNetworkTask;
   }

    /**
     * The check requires both a device id and login; the class name starts in lower case but is
     * used as it stands.
     */
    @Override
    public NetworkAsyncTask pushToken(PushTokenCallBack pushTokenCallbackHandler,NetworkRequestParam param){
        NetworkAsyncTask aNetworkTask = null;
        if (pushTokenCallbackHandler == null)
            return null;

        aNetworkTask = new pushTokenTask(mContext);

        if (!canProcessRequest()) {
            aNetworkTask.param = param;
            pushTokenCallbackHandler.onPushTokenStatus(new PushTokenStatus(aNetworkTask, false,
                    new ErrorCode(getErrorCode(), "")));
            return null;
        }
        aNetworkTask.executeOnExecutor(actv8ServerExecutor,param);
        return aNetworkTask;
    }

    /**
     * sess_status is boxed to an Integer when it is put into the map.
     */
    @Override
    public NetworkAsyncTask sessionStatus(SessionStatusCallBack sessionCallbackHandler,int sess_status){
        NetworkAsyncTask aNetworkTask = null;
        HashMap<String, Object> inputparams = new HashMap<String, Object>();
        inputparams.put(EncodedStrings.decode(""),sess_status);
        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this,
                PostDataType.SESSIONSTATUS, inputparams).getPostData();

        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.SESSIONSTATUS,
                sessionCallbackHandler);
        assignLocationPostData(params.getDatas());
        aNetworkTask = sessionStatus(sessionCallbackHandler, params);

        return aNetworkTask;
    }

    /**
     * Starts the task with no callback check and no device-id or login check.
     */
    @Override
    public NetworkAsyncTask sessionStatus(SessionStatusCallBack sessionCallbackHandler,NetworkRequestParam param)
    {
        NetworkAsyncTask aNetworkTask = null;
        aNetworkTask = new SessionStatusTask(mContext);
        aNetworkTask.executeOnExecutor(actv8ServerExecutor,param);
        return aNetworkTask;
    }
    /**
     * Built with a null input map and no location fields.
     */
    @Override
    public NetworkAsyncTask requestFromServer(RequestFromServerCallBack requestFromServerCallbackHandler){
        NetworkAsyncTask aNetworkTask = null;
        List<NameValuePair> postData = null;
        postData = PostDataFactory.getPostData(this,
                PostDataType.REQUESTFROMSERVERPD, null).getPostData();

        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.REQUESTFROMSERVER,
                requestFromServerCallbackHandler);

        aNetworkTask = requestFromServer(requestFromServerCallbackHandler,params);
        return aNetworkTask;
    }
    /**
     * RequestFromServerStatus takes the error code after a null payload, so its argument order
     * differs from the other status types here.
     */
    @Override
    public NetworkAsyncTask requestFromServer(RequestFromServerCallBack requestFromServerCallbackHandler ,NetworkRequestParam param){
        NetworkAsyncTask aNetworkTask = null;
        if (requestFromServerCallbackHandler == null)
            return null;
        aNetworkTask = new RequestFromServerTask(mContext);

        if ((!canProcessRequest())) {
            aNetworkTask.param = param;
            requestFromServerCallbackHandler.onRequestFromServerStatus(new RequestFromServerStatus(aNetworkTask, false,
                    null,new ErrorCode(getErrorCode(),"")));
            return null;
        }
        aNetworkTask.executeOnExecutor(actv8ServerExecutor,param);
        return aNetworkTask;
    }
    /**
     * Sends one field's name, value and type; no location fields are added.
     */
    @Override
    public NetworkAsyncTask replyServerRequest(String reqFieldName, String reqFieldValue,String reqFieldType,
                                               ReplyServerRequestCallback replyServerRequestCallback){
        NetworkAsyncTask aNetworkTask = null;
        HashMap<String, Object> inputparams = new HashMap<String, Object>();
        List<NameValuePair> postData = null;

        inputparams.put(EncodedStrings.decode(""),reqFieldName);
        inputparams.put(EncodedStrings.decode(""),reqFieldValue);
        inputparams.put(EncodedStrings.decode(""),reqFieldType);
        postData = PostDataFactory.getPostData(this,
                PostDataType.REPLYSERVERREQUESTPD, inputparams).getPostData();

        NetworkRequestParam params = new NetworkRequestParam(serverBaseUrl(),
                postData, NetworkTaskType.REPLYSERVERREQUEST,
                replyServerRequestCallback);

        aNetworkTask = replyServerRequest(replyServerRequestCallback,params);
        return aNetworkTask;
    }
    /**
     * The check requires both a device id and login; the failure status carries only the error
     * code.
     */
    @Override
    public NetworkAsyncTask replyServerRequest(ReplyServerRequestCallback replyServerRequestCallback,NetworkRequestParam param){
        NetworkAsyncTask aNetworkTask = null;
        if (replyServerRequestCallback == null)
            return null;
        aNetworkTask = new ReplyServerRequestTask(mContext);

        if ((!canProcessRequest())) {
            aNetworkTask.param = param;
            replyServerRequestCallback.onReplyServerRequestStatus(new ReplyServerRequestStatus(aNetworkTask, false,
                    new ErrorCode(getErrorCode(),"")));
            return null;
        }
        aNetworkTask.executeOnExecutor(actv8ServerExecutor,param);
        return aNetworkTask;
    }

    /**
     * Parses JSON that is already plain text, with no decryption, using a new Gson built on each
     * call with the same three adapters as getObjectFromBuffer. The named class must be a
     * JSONObjectBased subtype, or the cast throws ClassCastException.
     */
    @Override
    public JSONObjectBased getObjectFromJson(String json, String className)
            throws JsonSyntaxException, ClassNotFoundException {

        Gson gson = new GsonBuilder().registerTypeAdapter(MainMedia.class, new MainMediaDeserializer())
                .registerTypeAdapter(PromotionHeader.class, new PromotionHeaderDeserializer())
                .registerTypeAdapter(String.class, new StringDeserializer()).create();

        JSONObjectBased oRequest = null;

        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapter(MainMedia.class, new MainMediaDeserializer())
                    .registerTypeAdapter(PromotionHeader.class, new PromotionHeaderDeserializer())
                    .registerTypeAdapter(String.class, new StringDeserializer()).create();

        }

        oRequest = (JSONObjectBased) gson.fromJson(json, Class.forName(className));

        return oRequest;
    }

    /**
     * Appends zip and state from getLocationData to the given list, which must therefore be
     * mutable. When no location is known, nothing is added and an info line is logged.
     */
    public void assignLocationPostData(List<NameValuePair> postdata) {

         LocationData locationData = getLocationData();

        if (locationData != null) {
            postdata.add(new BasicNameValuePair(EncodedStrings.decode("") , locationData.zip));
            postdata.add(new BasicNameValuePair(EncodedStrings.decode("") , locationData.state));
        }
        else
        {
            CLog.i(TAG(),EncodedStrings.decode(""));
        }
    }

    /**
     * Returns the cached address while it is under 15000 ms old; otherwise runs a reverse-geocode
     * task on the geocode executor and blocks on get(). For example, if the address was fetched at
     * t=100000, a call at t=110000 reuses it (10000 < 15000) and a call at t=116000 fetches again.
     * Any failure, including a missing session user, returns null and leaves the old cache and
     * timestamp unchanged.
     */
    private LocationData getLocationData() {
        GetAdressTask reverseGeoCode;
        reverseGeoCode = new GetAdressTask(mContext);

        long now = System.currentTimeMillis();

        // Reuse the cached address while it is still recent
        if (reverseGeocodeAddress != null
                && now - lastGeoCodeUpdate < 15000L) {
            return reverseGeocodeAddress;

        }
        try {
            // A null result is stored as well; because the cache check needs a non-null address,
            // the next call fetches again.
            reverseGeocodeAddress = reverseGeoCode
                    .executeOnExecutor(geocodeExecutor, (Location) sessionUser.getLocation()).get();
        } catch (Exception e) {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(e));
            //Nothing to do here - location data is optional
            return null;
        }
        // The timestamp is taken after the lookup finishes, so the 15-second window starts when
        // the result arrives, not when the request began.
        lastGeoCodeUpdate = System.currentTimeMillis();
        return reverseGeocodeAddress;

    }

    /**
     * Does nothing before init has stored a DeviceInfo.
     */
    @Override
    public void updateUdid(String udid) {

    	if(device == null)
    		return;
    	
        device.setUdid(udid);
    }

    /**
     * A non-null device id is the minimum condition for every checked request.
     */
    private boolean hasValidUdid() {
        return (device != null && device.getUdid() != null);
    }

    /**
     * The check used by calls that need a session: a device id plus a logged-in user.
     */
    private boolean canProcessRequest() {
        return hasValidUdid() && isSessionLogged();
    }

    /**
     * Maps the first failed condition to a code, checked in order: no udid gives 9002, then no
     * login gives 408, otherwise 0. A logged-in user with no udid therefore gets 9002, because the
     * udid check comes first.
     */
    private int getErrorCode()
    {
        if (!hasValidUdid())
            return 9002;
        else if (!isSessionLogged())
            return 408;
        else return 0;
    }

    /**
     * Logged in means there is a session user whose token is non-null and differs from a decoded
     * marker value.
     */
    @Override
    public boolean isSessionLogged()
    {
        if(sessionUser == null || sessionUser.getSessionToken() == null) {
            CLog.i(TAG(), EncodedStrings.decode(""));
            return false;
        }
        return !EncodedStrings.decode("").equals(sessionUser.getSessionToken());
    }

    @Override
    public String getSdkOwner() {
        return sdkOwner;
    }

    @Override
    public String getApiVersion() {
        return apiVersion;
    }

    @Override
    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public DeviceInfo getDevice() {
        return device;
    }


    /**
     * Request parameter fixed to GETWALLETTASK that also carries the user whose wallet is being
     * fetched, so the user travels with the request.
     */
    public static class WalletRequestParam extends NetworkRequestParam
    {
        public User user;

        public WalletRequestParam(String url, List<NameValuePair> datas, User user, NetworkStatusCallback callbackHandler) {
            super(url, datas, NetworkTaskType.GETWALLETTASK, callbackHandler);
            this.user = user;
        }
    }

    /**
     * Base for the session tasks: it holds the context given at creation, and endTask passes a
     * result on to NetworkRequestNotification.
     */
    public static abstract class NetworkAsyncTask extends AbstractNetworkAsyncTask {

        protected Context mContext;


        public NetworkAsyncTask(Context context) {
            this.mContext = context;

        }

        /**
         * Forwards only the first status, together with this task's param, and returns that
         * status; with no status it returns null. Reflection errors raised while calling the
         * callback propagate to the caller of endTask.
         */
        protected NetworkRequestStatus endTask(final NetworkRequestStatus... status)
                throws InvocationTargetException, IllegalAccessException {
            if (status.length > 0) {
                NetworkRequestNotification(param, status[0]);
                return status[0];
            } else {
                NetworkRequestNotification(param);
                return null;
            }

        }


    }

    /**
     * Reverse-geocode result whose zip and state are sent as extra post fields by
     * assignLocationPostData.
     */
    public static class LocationData {
        public String zip;
        public String state;
    }

    /**
     * Throws NullPointerException if called before a session user has been set.
     */
    @Override
    public String userToken()
    {
        return sessionUser.getSessionToken();
    }

    /**
     * Uses a fresh random 16-byte IV on each call, so the same text gives different output each
     * time. The payload is the 16 IV bytes, then the marker bytes, then the ciphertext, and the
     * whole is Base64-encoded with DEFAULT flags, which wrap lines and add a trailing newline. The
     * key is the bytes of the md5 string of a decoded value. The algorithm, transformation and
     * charset names come from decoded strings.
     */
    public static String encrypt(String unemcryptedText) throws Exception {
        byte[] encryptedData = null;
        String encryptedString = null;
        // getBytes with no charset uses the platform default encoding.
        byte[] plainBytes = unemcryptedText.getBytes();

        byte[] marker = EncodedStrings.decode("").getBytes();

        SecureRandom random = new SecureRandom();

        byte[] ivBytes = new byte[16];

        random.nextBytes(ivBytes);

        IvParameterSpec ivspec = new IvParameterSpec(ivBytes);

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(md5(EncodedStrings.decode("")).getBytes(), EncodedStrings.decode(""));

            Cipher cipher = Cipher.getInstance(EncodedStrings.decode(""));
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);

            byte[] encryptedPackage = cipher.doFinal(plainBytes);

            ByteArrayOutputStream workOutputStream = new ByteArrayOutputStream();

            workOutputStream.write(ivBytes);
            workOutputStream.write(marker);

            workOutputStream.write(encryptedPackage);

            encryptedData = Base64.encode(workOutputStream.toByteArray(), Base64.DEFAULT);
            encryptedString = new String(encryptedData, EncodedStrings.decode(""));
            return encryptedString;
        } catch (NoSuchAlgorithmException nse) {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(nse));
            throw nse;
        } catch (NoSuchPaddingException nsp) {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(nsp));
            throw nsp;
        } catch (Exception e) {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(e));
            throw new Exception(EncodedStrings.decode("") + e.getMessage());
        }

    }

    /**
     * Hashes the input's default-charset bytes and reads the digest as a non-negative BigInteger,
     * so any leading zero bytes of the digest are lost unless the decoded format string pads them
     * back.
     */
    public static String md5(final String input) throws NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance(EncodedStrings.decode(""));
        final byte[] messageDigest = md.digest(input.getBytes());
        final BigInteger number = new BigInteger(1, messageDigest);

        return String.format(EncodedStrings.decode(""), number);
    }

    /**
     * Reverses the transport encoding of a reply. It Base64-decodes the body, turns it into text,
     * and splits it at the first match of a decoded separator, which String.split treats as a
     * regular expression. The text before the separator is used as the IV and the rest as the
     * ciphertext. A body with no separator gives a one-element array, and parts[1] then throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String decode(String encryptedData) throws Exception {
        byte[] encryptedByteArray = Base64.decode(encryptedData.getBytes(), Base64.DEFAULT);
        String encryptedString = null;
        try {
            encryptedString = new String(encryptedByteArray, EncodedStrings.decode(""));
        } catch (UnsupportedEncodingException u) {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(u));
            throw u;
        }
        final String[] parts = encryptedString.split(EncodedStrings.decode(""), 2);
        return decrypt(parts[1], parts[0], EncodedStrings.decode(""));
    }

    /**
     * Uses the bytes of the md5 string of secretKey as the key and the IV string's bytes in a
     * decoded charset as the IV. It decrypts, then strips every match of a decoded pattern from
     * the plain text with replaceAll. Each listed crypto or charset exception is logged and
     * rethrown unchanged.
     */
    private static String decrypt(String encryptedData, String initialVectorString, String secretKey)
            throws Exception {

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(md5(secretKey).getBytes(), EncodedStrings.decode(""));

            IvParameterSpec initialVector = new IvParameterSpec(initialVectorString
                    .getBytes(EncodedStrings.decode("")));
            Cipher cipher;
            cipher = Cipher.getInstance(EncodedStrings.decode(""));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, initialVector);
            // The ciphertext is the bytes, in a decoded charset, of the text after the separator,
            // taken as it stands.
            byte[] decryptedByteArray = cipher.doFinal(encryptedData.getBytes(EncodedStrings.decode("")));

            String decryptedData = new String(decryptedByteArray, EncodedStrings.decode(""));
            return decryptedData.replaceAll(EncodedStrings.decode(""),"");

        } catch (InvalidKeyException e) {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(e));
            throw e;
        } catch (NoSuchAlgorithmException e) {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(e));
            throw e;
        } catch (NoSuchPaddingException e) {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(e));
            throw e;
        } catch (InvalidAlgorithmParameterException e) {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(e));
            throw e;
        } catch (BadPaddingException e) {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(e));
            throw e;
        } catch (IllegalBlockSizeException e) {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(e));
            throw e;
        } catch (UnsupportedEncodingException e) {
            CLog.e(EncodedStrings.decode(""), Log.getStackTraceString(e));
            throw e;
        }
    }

    /**
     * Returns the three-letter ISO 639-2 language code of the locale captured in init, for example
     * "eng" for English, or a decoded fallback when init has not run.
     */
    @Override
    public String getLocale() {
        return this.current!= null?this.current.getISO3Language():EncodedStrings.decode("");
    }
}
