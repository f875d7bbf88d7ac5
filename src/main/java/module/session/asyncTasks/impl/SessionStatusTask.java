/*
 * Fetches the session status on a background thread. When the server's touch-catch data is newer
 * than the copy the app holds, it copies that data into the static fields of A8DataDic, then
 * reports a SessionStatusUpdateStatus through endTask. SessionManager.connectRESTAPIGson parses
 * the reply into a SessionObjectRequest, and each parsing or connection failure ends the task with
 * its own error code. A nonzero server error ends the task before A8DataDic is touched. Because
 * A8DataDic's fields are static, the values, timestamp, index and share amount written here are
 * visible to every reader of that class.
 */
package module.session.asyncTasks.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.util.A8DataDic;
import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.objects.SessionObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

@SuppressWarnings("unchecked")
public class SessionStatusTask extends SessionManager.NetworkAsyncTask
{
	public SessionStatusTask(Context context)
	{
		super(context);
	}	
	
	/**
	 * Suffix appended to the request parameter's base URL when the request is built.
	 */
	private String apiURL = CatchImpressionTask$SessionStatusTask.createSocket("");
	@Override
	protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... args)
	{
		Thread.currentThread().setName(this.getClass().getSimpleName());
		// With no arguments there is nothing to post, so the task ends through the no-argument
		// endTask.
		if (args.length==0) {
			try {
				return endTask();
			} catch (InvocationTargetException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
			} catch (IllegalAccessException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
			}
		} 
		
		param = args[0];
		
		String requestURL = param.getUrl() + apiURL;
		SessionObjectRequest sessionStatusObject = null;
		
		
		// the outer handlers also cover endTask failures raised from the inner handlers
		try {
			try {
				sessionStatusObject = (SessionObjectRequest) SessionManager.connectRESTAPIGson(mContext,requestURL, param.getDatas(), SessionObjectRequest.class.getName());
			} catch (JsonSyntaxException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.SessionStatusUpdateStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON));
			} catch (JsonIOException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.SessionStatusUpdateStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM));
			} catch (ClassNotFoundException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.SessionStatusUpdateStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON));
			} catch (ConnectTimeoutException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.SessionStatusUpdateStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT));
			} catch (UnknownHostException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.SessionStatusUpdateStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET));
			} catch (IOException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.SessionStatusUpdateStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER));
			}
		}catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		SessionInterface.ErrorCode errorCode = new SessionInterface.ErrorCode(sessionStatusObject.error,sessionStatusObject.errorMessage);
		// A nonzero code reports the server's error and skips the cache update below.
		if(errorCode.errorCode != 0)
		{
			try {
				return endTask(new SessionInterface.SessionStatusUpdateStatus(this, sessionStatusObject.requestFromServer, errorCode));
			} catch (InvocationTargetException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
			} catch (IllegalAccessException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
			}
		}
		
		// lastUpdated works as a version stamp. Only a strictly newer server timestamp replaces
		// the cached data, so a reply with an equal or older stamp leaves A8DataDic unchanged.
		if(A8DataDic.lastUpdated < sessionStatusObject.touchCatch.lastUpdated)
		{
			// The list reference from the reply is stored as it is, through a raw ArrayList cast,
			// so the cache and the parsed reply share one list.
			A8DataDic.values 				 = (ArrayList) sessionStatusObject.touchCatch.touchValues;
			A8DataDic.lastUpdated 			 = sessionStatusObject.touchCatch.lastUpdated;
			// The index is recalculated only for a logged-in user; otherwise the earlier index
			// stays alongside the new values.
			if(CoreLibrary.getInstance().isUserLogged())
				A8DataDic.index 				= (sessionStatusObject.touchLimitPerDay - sessionStatusObject.daily_catch_left)%(A8DataDic.values.size());
			A8DataDic.scratcherShareAddAmount = sessionStatusObject.scratcherShareAddAmount;
		}

		try {
			// This runs whether or not the cache was refreshed, so a successful status does not
			// show that A8DataDic changed.
			return endTask(new SessionInterface.SessionStatusUpdateStatus(this, sessionStatusObject.requestFromServer, errorCode));
		} catch (InvocationTargetException e) {
			CLog.e(getClass().getName(),Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			CLog.e(getClass().getName(),Log.getStackTraceString(e));
		}
		
		return null;
	}

}
