/*
 * Sends a profile update from a background worker and reports the result as a
 * UserUpdateProfileStatus. The first request parameter gives the base URL and data, to which
 * apiURL is appended. connectRESTAPIGson parses the reply into an UpdateProfileObjectRequest.
 * Connection and JSON failures are logged and reported with requestFromServer false, a fixed
 * ErrorCode and accountDisabled false. A parsed reply passes on the server's flag, error and
 * accountDisabled value.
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
import module.session.objects.UpdateProfileObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class UserUpdateProfileTask extends SessionManager.NetworkAsyncTask {

	public UserUpdateProfileTask(Context context) {
		super(context);
	}

	/**
	 * Endpoint path computed once for each instance during field initialization, after the
	 * superclass constructor.
	 */
	private String apiURL = CatchImpressionTask$SessionStatusTask.createSocket("");

	@Override
	protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
		Thread.currentThread().setName(getClass().getSimpleName());
		// No parameter means no URL or data, so the task ends through the argument-free endTask
		// without contacting the server.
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
		param = params[0];
		// Joined with no separator, so the base URL or path must carry any slash between them.
		String fullUrl = param.getUrl() + apiURL;
		UpdateProfileObjectRequest obj = null;
		try {
			try {
				obj = (UpdateProfileObjectRequest) SessionManager.connectRESTAPIGson(mContext, fullUrl, param.getDatas(), UpdateProfileObjectRequest.class.getName());
			} catch (JsonSyntaxException e) {
				CLog.e(getClass().getName(), Log.getStackTraceString(e));
				// On every failure path accountDisabled is false, because no server reply exists
				// to say otherwise.
				return endTask(new SessionInterface.UserUpdateProfileStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON, false));
			} catch (JsonIOException e) {
				CLog.e(getClass().getName(), Log.getStackTraceString(e));
				return endTask(new SessionInterface.UserUpdateProfileStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM, false));
			} catch (ClassNotFoundException e) {
				CLog.e(getClass().getName(), Log.getStackTraceString(e));
				return endTask(new SessionInterface.UserUpdateProfileStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON, false));
			} catch (ConnectTimeoutException e) {
				CLog.e(getClass().getName(), Log.getStackTraceString(e));
				return endTask(new SessionInterface.UserUpdateProfileStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT, false));
			} catch (UnknownHostException e) {
				CLog.e(getClass().getName(), Log.getStackTraceString(e));
				return endTask(new SessionInterface.UserUpdateProfileStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET, false));
			} catch (IOException e) {
				CLog.e(getClass().getName(), Log.getStackTraceString(e));
				return endTask(new SessionInterface.UserUpdateProfileStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER, false));
			}
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
			return null;
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
			return null;
		}
		SessionInterface.ErrorCode errorCode = new SessionInterface.ErrorCode(obj.error, obj.errorMessage);
		try {
			// Here the last status argument is the server's accountDisabled value instead of a
			// display message.
			return endTask(new SessionInterface.UserUpdateProfileStatus(this, obj.requestFromServer, errorCode, obj.accountDisabled));
		} catch (InvocationTargetException e) {
			CLog.e(getClass().getName(), Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			CLog.e(getClass().getName(), Log.getStackTraceString(e));
		}
		return null;
	}

}
