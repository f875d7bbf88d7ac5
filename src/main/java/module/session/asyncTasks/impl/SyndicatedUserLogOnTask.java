/*
 * Logs a syndicated user on through a background network request and reports the result as a
 * LoginStatus through endTask. The first request parameter supplies the base URL, to which apiURL
 * is appended, and the data to post. SessionManager.connectRESTAPIGson parses the reply into a
 * SyndicatedUserLoginRequest. Parsing and connection failures, and a nonzero server error, end the
 * task with empty login fields. Otherwise the token, secret key, daily reset time, catches left,
 * PIN, new-registration flag, initialized flag and udid from the reply are passed on.
 */
package module.session.asyncTasks.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.objects.SyndicatedUserLoginRequest;

import org.apache.http.conn.ConnectTimeoutException;

@SuppressWarnings("unchecked")
public class SyndicatedUserLogOnTask extends SessionManager.NetworkAsyncTask
{

	/**
	 * The tag is built from LoginTask's simple name, so the warnings here appear under LoginTask's
	 * tag rather than this class's own.
	 */
	private final static String TAG = LoginTask.class.getSimpleName();
	
	public SyndicatedUserLogOnTask(Context context)
	{
		super(context);
	}
	
	/**
	 * Suffix appended to the base URL from the request parameter.
	 */
	private String apiURL = CatchImpressionTask$SessionStatusTask.createSocket("");
	@Override
	protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params)
	{
		Thread.currentThread().setName(this.getClass().getSimpleName()); 
		
		// With no parameters, a warning is logged and the task ends through the no-argument
		// endTask.
		if (params.length==0) {
			CLog.w(TAG, CatchImpressionTask$SessionStatusTask.createSocket(""));
			try {
				return endTask();
			} catch (InvocationTargetException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
			} catch (IllegalAccessException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
			}
		}
		
		param = params[0];
		
		String requestURL = param.getUrl() + apiURL;
		SyndicatedUserLoginRequest req = null;
		// the outer handlers also cover endTask failures raised from the inner handlers
		try {
			try {
				req = (SyndicatedUserLoginRequest) SessionManager.connectRESTAPIGson(mContext,requestURL,param.getDatas(),SyndicatedUserLoginRequest.class.getName());
			} catch (JsonSyntaxException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				// Each failure status carries a null token and key, zero counters, a null PIN,
				// false flags and an empty udid.
				return endTask(new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON,null,null,0,0,null,false, false,""));
			}
			catch (JsonIOException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM,null,null,0,0,null,false, false,""));
			} 
			catch (ClassNotFoundException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON,null,null,0,0,null,false, false,""));
			}catch (ConnectTimeoutException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT,null,null,0,0,null,false, false,""));
			} catch (IOException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER,null,null,0,0,null,false, false,""));
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		
		SessionInterface.ErrorCode errorCode = new SessionInterface.ErrorCode(req.error,req.errorMessage);
		// A nonzero server code ends the task with empty login fields while keeping the reply's
		// requestFromServer value.
		if(errorCode.errorCode != 0)
		{
			try {
				return endTask(new SessionInterface.LoginStatus(this, req.requestFromServer, errorCode,null,null,0,0,null,false, false,""));
			} catch (InvocationTargetException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
			} catch (IllegalAccessException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
			}
		}
		
		try {
			// Reached only when the error code is zero or the error branch's endTask failed; every
			// login field is copied from the reply.
			return endTask(new SessionInterface.LoginStatus(this, req.requestFromServer, errorCode,req.userToken,req.userSecrKey,req.daily_reset_time,req.daily_catch_left,req.userAccountPIN,req.newUserRegistration,req.initialized,req.udid));
		} catch (InvocationTargetException e) {
			CLog.e(getClass().getName(),Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			CLog.e(getClass().getName(),Log.getStackTraceString(e));
		}
		
		return null;
	}
}
