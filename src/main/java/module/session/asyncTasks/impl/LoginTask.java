/*
 * Logs a user in. The post data goes to the base URL plus a decoded path, the JSON reply becomes a
 * UserLoginObjectRequest, and a LoginStatus goes to endTask. Parse and network failures map to
 * fixed ErrorCode constants with empty credentials, and a non-zero server code returns without
 * credentials. A zero code passes on the token, secret key, daily values, PIN and new-user flag.
 * NewUserTask reuses this whole flow with another path.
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
import module.session.objects.UserLoginObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class LoginTask extends SessionManager.NetworkAsyncTask {

    public LoginTask(Context context) {
        super(context);
    }

    /**
     * Protected so NewUserTask can replace it. This initializer runs inside LoginTask's
     * constructor, and the subclass assignment after super(context) overwrites the value before
     * any request is made.
     */
    protected String apiURL = CatchImpressionTask$SessionStatusTask.createSocket("");

    @Override
    protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
        // getClass() gives the runtime class, so a NewUserTask names its thread NewUserTask and
        // logs under its own class name.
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
        // Only params[0] is read, and it is stored in the inherited param field.
        param = params[0];
        String fullUrl = param.getUrl() + apiURL;
        UserLoginObjectRequest obj = null;
        // Reflective exceptions thrown by endTask in the inner handlers reach the outer catches,
        // which print the trace and return null.
        try {
            try {
                // The IOException handler must stay below the handlers for its subclasses
                // ConnectTimeoutException and UnknownHostException, or Java rejects those catches
                // as unreachable.
                obj = (UserLoginObjectRequest) SessionManager.connectRESTAPIGson(mContext, fullUrl, param.getDatas(), UserLoginObjectRequest.class.getName());
            } catch (JsonSyntaxException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                // Every failure status carries requestFromServer false, a null token and key, zero
                // daily values, a null PIN and false flags.
                return endTask(new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON, null, null, 0, 0, null, false, false, ""));
            } catch (JsonIOException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM, null, null, 0, 0, null, false, false, ""));
            } catch (ClassNotFoundException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON, null, null, 0, 0, null, false, false, ""));
            } catch (ConnectTimeoutException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT, null, null, 0, 0, null, false, false, ""));
            } catch (UnknownHostException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET, null, null, 0, 0, null, false, false, ""));
            } catch (IOException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER, null, null, 0, 0, null, false, false, ""));
            }
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
            return null;
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            return null;
        }
        SessionInterface.ErrorCode code = new SessionInterface.ErrorCode(obj.error, obj.errorMessage);
        // A non-zero code from the server returns here with its message and requestFromServer, but
        // with none of the credential fields.
        if (code.errorCode != 0) {
            try {
                return endTask(new SessionInterface.LoginStatus(this, obj.requestFromServer, code, null, null, 0, 0, null, false, false, ""));
            } catch (InvocationTargetException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
            } catch (IllegalAccessException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
            }
        }
        try {
            // A zero code passes the reply's fields straight through. The tenth argument is false
            // here, as in every failure status.
            return endTask(new SessionInterface.LoginStatus(this, obj.requestFromServer, code, obj.userToken, obj.userSecrKey, obj.daily_reset_time, obj.daily_catch_left, obj.userAccountPIN, obj.newUserRegistration, false, ""));
        } catch (InvocationTargetException e) {
            CLog.e(getClass().getName(), Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            CLog.e(getClass().getName(), Log.getStackTraceString(e));
        }
        // Reached only if endTask throws while reporting the parsed reply.
        return null;
    }
}
