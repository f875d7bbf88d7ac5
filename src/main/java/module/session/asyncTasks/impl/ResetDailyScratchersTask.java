/*
 * Runs one network request on a background thread that resets the daily scratchers, and turns the
 * server reply or any failure into a ResetDailyScratchersStatus passed to endTask. doInBackground
 * takes the first request parameter and appends apiURL to its base URL. It posts the parameter's
 * data through SessionManager.connectRESTAPIGson, which parses the reply into a
 * ResetDailyScratchersRequest. Each parsing or connection failure maps to its own error code with
 * zeroed counts and a false added flag. A parsed reply passes on the dailies number, the daily
 * catch and the scratcher-added flag.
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
import module.session.objects.ResetDailyScratchersRequest;

import org.apache.http.conn.ConnectTimeoutException;

@SuppressWarnings("unchecked")
public class ResetDailyScratchersTask extends SessionManager.NetworkAsyncTask
{
	/**
	 * URL suffix fixed in the constructor and appended to the request parameter's base URL on
	 * every run.
	 */
	private String apiURL;
	
	/**
	 * option picks the branch that sets apiURL: 0 takes the first branch, and any other value
	 * takes the second.
	 */
	public ResetDailyScratchersTask(Context context, int option)
	{
		super(context);
		
		if(option == 0)
			apiURL = CatchImpressionTask$SessionStatusTask.createSocket("");
		else
			apiURL = CatchImpressionTask$SessionStatusTask.createSocket("");
	}
	
	
	@Override
	protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params)
	{
		Thread.currentThread().setName(this.getClass().getSimpleName()); 
		// With no parameters there is nothing to send, so the task ends through the no-argument
		// endTask.
		if (params.length==0) {
			try {
				return endTask();
			} catch (InvocationTargetException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
			} catch (IllegalAccessException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
			}
		}
		
		param = params[0];
		
		// The base URL comes from the caller's parameter, so this class posts to whichever server
		// that parameter names.
		String requestURL = param.getUrl() + apiURL;
		ResetDailyScratchersRequest req = null;
		// the outer handlers also cover endTask failures raised from the inner handlers
		try {
			try {
				req = (ResetDailyScratchersRequest) SessionManager.connectRESTAPIGson(mContext,requestURL,param.getDatas(),ResetDailyScratchersRequest.class.getName());
			} catch (JsonSyntaxException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.ResetDailyScratchersStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON,0,0,false));
			}
			catch (JsonIOException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.ResetDailyScratchersStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM,0,0,false));
			} 
			catch (ClassNotFoundException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.ResetDailyScratchersStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON,0,0,false));
			}catch (ConnectTimeoutException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.ResetDailyScratchersStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT,0,0,false));
			} catch (UnknownHostException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.ResetDailyScratchersStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET,0,0,false));
			} catch (IOException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.ResetDailyScratchersStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER,0,0,false));
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		
		// The reply's error and errorMessage fields become an ErrorCode. A nonzero code gets no
		// separate branch here, so the reply's counts are reported together with whatever error
		// the server set.
		SessionInterface.ErrorCode errorCode = new SessionInterface.ErrorCode(req.error,req.errorMessage);
		
		try {
			return endTask(new SessionInterface.ResetDailyScratchersStatus(this, false, errorCode,req.getDailiesNumber(), req.getDaily_catch(),req.isScratcher_added()));
		} catch (InvocationTargetException e) {
			CLog.e(getClass().getName(),Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			CLog.e(getClass().getName(),Log.getStackTraceString(e));
		}
		return null;
	}

}
