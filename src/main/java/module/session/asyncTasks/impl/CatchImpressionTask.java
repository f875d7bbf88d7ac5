/*
 * Sends one request's data to a REST endpoint, parses the reply into a RestObjectRequest, and ends
 * the task with a CatchImpressionStatus via endTask. The endpoint is the request URL plus a suffix
 * that SessionStatusHelper.decipherText decodes when the task is built. Each parse or network
 * exception maps to its own ErrorCode with a false status. Reflection failures from the connect
 * call end the task with null instead.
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
import module.session.objects.RestObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class CatchImpressionTask extends SessionManager.NetworkAsyncTask {

	public CatchImpressionTask(Context context) {
		super(context);
	}

	/**
	 * This initializer runs inside the constructor after super(context). decipherText hashes
	 * whichever stack frame the helper picked, so moving this call to another method or depth can
	 * change the result.
	 */
	private String apiURL = SessionStatusHelper.decipherText("");

	@Override
	protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
		// Renaming the worker thread makes log lines and thread dumps show the task class.
		Thread.currentThread().setName(this.getClass().getSimpleName());
		// With no parameters the task ends at once through the no-argument endTask.
		if (params.length == 0) {
			try {
				return endTask();
			} catch (InvocationTargetException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
			} catch (IllegalAccessException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
			}
		}
		RestObjectRequest catchImpressionObject = null;
		// param is an inherited field; only the first parameter is read and any extras are
		// ignored.
		param = params[0];
		// The suffix is appended with no separator, so the base URL must already end the way the
		// suffix expects.
		String curRequestURL = param.getUrl() + apiURL;
		try {
			// ConnectTimeoutException and UnknownHostException are both IOException subclasses, so
			// they are caught before the IOException clause; that order gives them their own codes
			// instead of ERRORACCESSSERVER.
			try {
				// The target type is passed as a class-name string, which is why
				// ClassNotFoundException and the reflection exceptions can arise here.
				catchImpressionObject = SessionManager.connectRESTAPIGson(mContext, curRequestURL, param.getDatas(),
						RestObjectRequest.class.getName());
			} catch (JsonSyntaxException e) {
				// Server return with invalid json format
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask(new SessionInterface.CatchImpressionStatus(this, false,
						SessionInterface.ErrorCode.ERROR_MALFORMJSON));
			} catch (JsonIOException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask(new SessionInterface.CatchImpressionStatus(this, false,
						SessionInterface.ErrorCode.ERRORJSONSTREAM));
			} catch (ClassNotFoundException e) {
				// Server return with mismatched json format
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask(new SessionInterface.CatchImpressionStatus(this, false,
						SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON));
			} catch (ConnectTimeoutException e) {
				// Check for server status
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask(new SessionInterface.CatchImpressionStatus(this, false,
						SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT));
			} catch (UnknownHostException e) {
				// Check Internet connection
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask(new SessionInterface.CatchImpressionStatus(this, false,
						SessionInterface.ErrorCode.ERROR_NO_INTERNET));
			} catch (IOException e) {
				// Check server URL exists
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask(new SessionInterface.CatchImpressionStatus(this, false,
						SessionInterface.ErrorCode.ERRORACCESSSERVER));
			}
		} catch (InvocationTargetException e) {
			// Unlike the other failures, reflection errors return null without calling endTask.
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		// The server's error number and message become an ErrorCode, and a nonzero code marks a
		// failure the server reported.
		SessionInterface.ErrorCode errorObject = new SessionInterface.ErrorCode(catchImpressionObject.error,
				catchImpressionObject.errorMessage);
		// On a nonzero code the status carries requestFromServer and the server's error. If
		// endTask throws here, the error is logged and the status is built again below.
		if (errorObject.errorCode != 0) {
			try {
				return endTask(new SessionInterface.CatchImpressionStatus(this,
						catchImpressionObject.requestFromServer, errorObject));
			} catch (InvocationTargetException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
			} catch (IllegalAccessException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
			}
		}

		// This is the path for code 0, and also the second attempt after a logged failure above.
		try {
			return endTask(new SessionInterface.CatchImpressionStatus(this, catchImpressionObject.requestFromServer,
					errorObject));

		} catch (InvocationTargetException e) {
			CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
		}
		// This is reached only when the final endTask call threw, so the caller gets null.
		return null;
	}
}
