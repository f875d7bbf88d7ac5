/*
 * Fetches the user profile on a background task by appending apiURL to the first parameter's base
 * URL, parsing the reply into GetProfileObjectRequest and returning a
 * SessionInterface.GetUserProfileStatus through endTask. Transport and parsing exceptions become
 * fixed ErrorCode constants with a null profile. Unlike GetTermsTask, there is no separate branch
 * for a non-zero server error: the profile details are passed along with whatever code the server
 * returned.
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
import module.session.objects.GetProfileObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class GetUserProfileTask extends SessionManager.NetworkAsyncTask {


    public GetUserProfileTask(Context context) {
        super(context);
    }

    /**
     * Endpoint suffix from createSocket, joined to the parameter's base URL by plain concatenation
     * with no separator added.
     */
    private String apiURL = CatchImpressionTask$SessionStatusTask.createSocket("");


    @Override
    protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
        Thread.currentThread().setName(this.getClass().getSimpleName());
        // Without a parameter there is no base URL, so the task is finished through endTask() with
        // no status.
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
        GetProfileObjectRequest getProfileObjectRequest = null;


        // Only params[0] is used; it is stored in the inherited param field and supplies both the
        // base URL and the data sent.
        param = params[0];
        url = param.getUrl() + apiURL;
        try {
            try {
                // The timeout and unknown-host catches sit above IOException because both are its
                // subclasses; any other IOException maps to ERRORACCESSSERVER.
                getProfileObjectRequest = (GetProfileObjectRequest) SessionManager.connectRESTAPIGson(mContext, url, param.getDatas(), GetProfileObjectRequest.class.getName());
            } catch (JsonSyntaxException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.GetUserProfileStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON, null));
            } catch (JsonIOException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.GetUserProfileStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM, null));
            } catch (ClassNotFoundException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.GetUserProfileStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON, null));
            } catch (ConnectTimeoutException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.GetUserProfileStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT, null));
            } catch (UnknownHostException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.GetUserProfileStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET, null));
            } catch (IOException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.GetUserProfileStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER, null));
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        // The server's error number and message become the status code; zero is treated as success
        // by the other tasks.
        SessionInterface.ErrorCode errorCode = new SessionInterface.ErrorCode(getProfileObjectRequest.error, getProfileObjectRequest.errorMessage);

        try {
            // allUserDetails is forwarded even when the code is non-zero, so listeners must check
            // the code before using the profile.
            return endTask(new SessionInterface.GetUserProfileStatus(this, getProfileObjectRequest.requestFromServer, errorCode, getProfileObjectRequest.allUserDetails));
        } catch (InvocationTargetException e) {
            CLog.e(getClass().getName(), Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            CLog.e(getClass().getName(), Log.getStackTraceString(e));
        }
        // Null only when endTask throws.
        return null;
    }

}
