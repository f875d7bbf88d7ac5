/*
 * Fetches a user's digital wallet in doInBackground. The request's post data goes to its base URL
 * plus a decoded path, the JSON reply is parsed into a GetWalletObjectRequest, and the outcome
 * reaches endTask as a WalletUpdateStatus. Parse and network failures each map to a fixed
 * ErrorCode with empty wallet fields, and a non-zero server code stops before any wallet is built.
 * On success the wallet type is read from the post data, and the wallet is built, time-stamped and
 * attached to the request's User before it is reported.
 */
package module.session.asyncTasks.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;

import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.User;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.objects.GetWalletObjectRequest;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

public class GetWalletTask extends SessionManager.NetworkAsyncTask {

    public GetWalletTask(Context context, SessionManager sessionManager) {
        super(context);
    }

    /**
     * Decoded once per instance and appended to the base URL taken from the request parameter.
     */
    private String apiURL = CatchImpressionTask$SessionStatusTask.createSocket("");

    @Override
    protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
        // The worker thread takes the task's class name, so log lines and thread dumps show which
        // request is running.
        Thread.currentThread().setName(getClass().getSimpleName());
        if (params.length == 0) {
            // No request parameters.
            try {
                return endTask();
            } catch (InvocationTargetException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
            } catch (IllegalAccessException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
            }
        }
        // Only the first parameter is used. It is kept in the inherited param field, which the
        // post-data scan and the WalletRequestParam cast below read again.
        param = params[0];
        String fullUrl = param.getUrl() + apiURL;
        GetWalletObjectRequest req = null;
        // The outer catches take the reflective exceptions that endTask can throw inside the inner
        // handlers; they print the trace and return null instead of a status.
        try {
            try {
                // ConnectTimeoutException and UnknownHostException extend IOException, so their
                // handlers must stay above the IOException one, which maps every other I/O failure
                // to ERRORACCESSSERVER.
                req = (GetWalletObjectRequest) SessionManager.connectRESTAPIGson(mContext, fullUrl, param.getDatas(), GetWalletObjectRequest.class.getName());
            } catch (JsonSyntaxException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.WalletUpdateStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON, null, null, null, 0, 0, false, false, false));
            } catch (JsonIOException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.WalletUpdateStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM, null, null, null, 0, 0, false, false, false));
            } catch (ClassNotFoundException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.WalletUpdateStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON, null, null, null, 0, 0, false, false, false));
            } catch (ConnectTimeoutException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.WalletUpdateStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT, null, null, null, 0, 0, false, false, false));
            } catch (UnknownHostException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.WalletUpdateStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET, null, null, null, 0, 0, false, false, false));
            } catch (IOException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.WalletUpdateStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER, null, null, null, 0, 0, false, false, false));
            }
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
            return null;
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            return null;
        }
        // Zero means the server reported success. Any other code returns a status with the parsed
        // requestFromServer flag and no wallet, type or daily values.
        SessionInterface.ErrorCode errorCode = new SessionInterface.ErrorCode(req.error, req.errorMessage);
        if (errorCode.errorCode != 0) {
            try {
                return endTask(new SessionInterface.WalletUpdateStatus(this, req.requestFromServer, errorCode, null, null, null, 0, 0, false, false, false));
            } catch (InvocationTargetException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
            } catch (IllegalAccessException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
            }
        }

        // the request names the wallet it asks for in its post data
        String walletType = null;
        // The first pair whose name equals the decoded key wins; with no match, walletType stays
        // null and is passed to adapt as null.
        for (NameValuePair pair : param.getDatas()) {
            if (CatchImpressionTask$SessionStatusTask.createSocket("").equals(pair.getName())) {
                walletType = pair.getValue();
                break;
            }
        }

        // The caller must supply a SessionManager.WalletRequestParam, or this cast throws
        // ClassCastException.
        User user = ((SessionManager.WalletRequestParam) param).user;
        DigitalWallet wallet = req.adapt(walletType, user, DigitalOfferXT.class);
        // Stamping and storing happen before endTask, so the User already holds the new wallet
        // when the success status is reported.
        wallet.setWalletTime(System.currentTimeMillis());
        user.setDigitalWallet(wallet);

        try {
            return endTask(new SessionInterface.WalletUpdateStatus(this, req.requestFromServer, errorCode, walletType, wallet, req.touchCatch,
                    req.getDaily_reset_time(), req.getDaily_catch_left(), req.isScratcherShareEnabled(), req.isDailyScratchersEnabled(),
                    req.isUserPrivacyOptOut()));
        } catch (InvocationTargetException e) {
            CLog.e(getClass().getName(), Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            CLog.e(getClass().getName(), Log.getStackTraceString(e));
        }
        // Reached only when endTask throws while reporting success.
        return null;
    }
}
