/*
 * Fetches terms data on a background task: the suffix in apiURL is appended to the base URL from
 * the first request parameter, and the Gson-parsed GetTermsObjectRequest is wrapped in a
 * SessionInterface.GetTermsStatus passed to endTask. Network and parsing exceptions map to fixed
 * ErrorCode constants with a null payload, and a non-zero server error code ends the task without
 * the response object.
 */
package module.session.asyncTasks.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;

import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.objects.GetTermsObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class GetTermsTask extends SessionManager.NetworkAsyncTask {

    public GetTermsTask(Context context) {
        super(context);
    }

    /**
     * Path suffix from createSocket, set by the field initialiser after super(context) returns and
     * joined to each parameter's base URL.
     */
    private String apiURL = CatchImpressionTask$SessionStatusTask.createSocket("");


    @Override
    protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
        Thread.currentThread().setName(this.getClass().getSimpleName());
        // No parameter means no base URL to build on, so the task ends with a bare endTask().
        if (params.length == 0) {
            try {
                return endTask();
            } catch (InvocationTargetException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
            } catch (IllegalAccessException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
            }

        }


        String url;
        GetTermsObjectRequest getTermsObjectRequest = null;

        param = params[0];
        // Plain concatenation adds no separator: a base ending in a slash plus a suffix without
        // one gives a single slash, so any separator must already be in one part.
        url = param.getUrl() + apiURL;
        try {
            try {
                // Each exception type below selects its own ErrorCode; the timeout and
                // unknown-host catches must precede the general IOException catch.
                getTermsObjectRequest = (GetTermsObjectRequest) SessionManager.connectRESTAPIGson(mContext, url, param.getDatas(), GetTermsObjectRequest.class.getName());
            } catch (JsonSyntaxException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.GetTermsStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON, null));
            } catch (JsonIOException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.GetTermsStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM, null));
            } catch (ClassNotFoundException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.GetTermsStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON, null));
            } catch (ConnectTimeoutException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.GetTermsStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT, null));
            } catch (UnknownHostException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.GetTermsStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET, null));
            } catch (IOException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.GetTermsStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER, null));
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        SessionInterface.ErrorCode errorCode = new SessionInterface.ErrorCode(getTermsObjectRequest.error, getTermsObjectRequest.errorMessage);
        // On a non-zero code the status gets null instead of the response, so listeners receive
        // only the code and the requestFromServer flag.
        if (errorCode.errorCode != 0) {

            try {
                return endTask(new SessionInterface.GetTermsStatus(this, getTermsObjectRequest.requestFromServer, errorCode, null));
            } catch (InvocationTargetException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
            } catch (IllegalAccessException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
            }
        }

        try {
            // The success path hands the whole parsed response to the status rather than picking
            // fields from it.
            return endTask(new SessionInterface.GetTermsStatus(this, getTermsObjectRequest.requestFromServer, errorCode, getTermsObjectRequest));
        } catch (InvocationTargetException e) {
            CLog.e(getClass().getName(), Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            CLog.e(getClass().getName(), Log.getStackTraceString(e));
        }
        // Null reaches the caller only when endTask throws.
        return null;
    }

}
