/*
 * Runs a forgot-password request on a background worker and answers with a
 * UserForgotPasswordStatus. The first request parameter gives the base URL and payload. The apiURL
 * path is appended, and connectRESTAPIGson turns the reply into a UserForgotPasswordObjectRequest.
 * Failures while connecting or parsing are logged and mapped to one ErrorCode constant each with
 * requestFromServer false. A parsed reply reports the server's own flag, error and display
 * message, all through endTask.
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
import module.session.objects.UserForgotPasswordObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class UserForgotPasswordTask extends SessionManager.NetworkAsyncTask {

    public UserForgotPasswordTask(Context context) {
        super(context);
    }

    /**
     * Path suffix set once per task instance by the field initializer, which runs right after the
     * superclass constructor.
     */
    private String apiURL = CatchImpressionTask$SessionStatusTask.createSocket("");

    @Override
    protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
        // Names the worker thread after the class so that logs and thread dumps identify this
        // task.
        Thread.currentThread().setName(getClass().getSimpleName());
        // Without a parameter there is nothing to send, so endTask with no status is returned and
        // no request is made.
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
        // Only the first parameter is used. It is stored in the inherited param field, not a
        // local.
        param = params[0];
        String fullUrl = param.getUrl() + apiURL;
        UserForgotPasswordObjectRequest obj = null;
        try {
            try {
                // The reply type is passed by class name, and the result is cast to that same
                // type.
                obj = (UserForgotPasswordObjectRequest) SessionManager.connectRESTAPIGson(mContext, fullUrl, param.getDatas(), UserForgotPasswordObjectRequest.class.getName());
            } catch (JsonSyntaxException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.UserForgotPasswordStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON, null));
            } catch (JsonIOException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.UserForgotPasswordStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM, null));
            } catch (ClassNotFoundException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.UserForgotPasswordStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON, null));
            } catch (ConnectTimeoutException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.UserForgotPasswordStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT, null));
            } catch (UnknownHostException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.UserForgotPasswordStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET, null));
            } catch (IOException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.UserForgotPasswordStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER, null));
            }
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
            return null;
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            return null;
        }
        SessionInterface.ErrorCode code = new SessionInterface.ErrorCode(obj.error, obj.errorMessage);
        try {
            return endTask(new SessionInterface.UserForgotPasswordStatus(this, obj.requestFromServer, code, obj.displayMessage));
        } catch (InvocationTargetException e) {
            CLog.e(getClass().getName(), Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            CLog.e(getClass().getName(), Log.getStackTraceString(e));
        }
        // Only reached when the final endTask threw a reflection exception, which was logged
        // above.
        return null;
    }
}
