/*
 * Posts a request that saves an offer to the wallet on a background thread, and reports the
 * outcome as a SaveToWalletStatus through endTask. SessionManager.connectRESTAPIGson parses the
 * reply into a WalletInsertObjectRequest. Transport and parsing failures each end the task with
 * their own error code, a false success flag and no offer. A nonzero server error ends the task
 * with that error. Otherwise, a successful reply's promotion data is adapted into a DigitalOfferXT
 * and returned with the status. If adapting throws, the status is still sent, carrying the success
 * flag but no offer.
 */
package module.session.asyncTasks.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.objects.WalletInsertObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

@SuppressWarnings("unchecked")
public class SaveToWalletTask extends SessionManager.NetworkAsyncTask {

	public SaveToWalletTask(Context context)
	{
		super(context);
	}
	/**
	 * Suffix appended to the request parameter's base URL; it is set once per instance and is the
	 * same for every run.
	 */
	private String apiURL = CatchImpressionTask$SessionStatusTask.createSocket("");
	@Override
	protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params)
	{
		Thread.currentThread().setName(this.getClass().getSimpleName());
		
		// With no parameters there is no URL or data to send, so the task ends through the
		// no-argument endTask.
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
		
		// The base URL comes from the caller's parameter, and the fixed suffix is added to it.
		String requestURL = param.getUrl() + apiURL;
		WalletInsertObjectRequest walletInsertObject = null;
		
		// the outer handlers also cover endTask failures raised from the inner handlers
		try {
			try {
				walletInsertObject = (WalletInsertObjectRequest) SessionManager.connectRESTAPIGson(mContext,requestURL,param.getDatas(),WalletInsertObjectRequest.class.getName());
			} 
			catch (JsonSyntaxException e)
			{
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.SaveToWalletStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON,false,null));
			}			
			catch (JsonIOException e)
			{
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.SaveToWalletStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM,false,null));
			} 
			catch (ClassNotFoundException e)
			{
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.SaveToWalletStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON,false,null));
			}
			catch (ConnectTimeoutException e)
			{
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.SaveToWalletStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT,false,null));
			}
			catch (UnknownHostException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.SaveToWalletStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET,false,null));
			} catch (IOException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
				return endTask(new SessionInterface.SaveToWalletStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER,false,null));
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		
		SessionInterface.ErrorCode errorCode = new SessionInterface.ErrorCode(walletInsertObject.error,walletInsertObject.errorMessage);
		// Zero means the server reported no error. Any other code ends the task here, before the
		// reply's success flag or promotion data are read.
		if(errorCode.errorCode != 0)
		{
			try {
				return endTask(new SessionInterface.SaveToWalletStatus(this, walletInsertObject.requestFromServer, errorCode,false,null));
			} catch (InvocationTargetException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
			} catch (IllegalAccessException e) {
				CLog.e(getClass().getName(),Log.getStackTraceString(e));
			}
		}
		
		DigitalOffer digitalOffer = null;
		// success decides whether allPromotionData is read. When it is false, digitalOffer stays
		// null and the final status carries success=false.
		boolean success = walletInsertObject.success;
		CLog.w(this.getClass().getSimpleName(), CatchImpressionTask$SessionStatusTask.createSocket("") + success);
		// The broad catch stops an exception from adapt (for example a NullPointerException when
		// allPromotionData is null) from ending the task. Control then drops to the last endTask,
		// which reports success without an offer.
		try {
			if(success)
			{
				// adapt converts the parsed promotion data into a DigitalOfferXT, which is held as
				// the DigitalOffer handed back in the status.
				digitalOffer = walletInsertObject.allPromotionData.adapt(DigitalOfferXT.class);
				CLog.i(this.getClass().getSimpleName(), CatchImpressionTask$SessionStatusTask.createSocket("") + digitalOffer);
				return endTask(new SessionInterface.SaveToWalletStatus(this, walletInsertObject.requestFromServer, errorCode,success,digitalOffer));
			}
		}catch(Exception e)
		{
			CLog.e(getClass().getName(),Log.getStackTraceString(e));
		}
		
		try {
			// This is reached when success is false or when building the offer threw; in both
			// cases the offer argument is null.
			return endTask(new SessionInterface.SaveToWalletStatus(this, walletInsertObject.requestFromServer, errorCode,success,null));
		} catch (InvocationTargetException e) {
			CLog.e(getClass().getName(),Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			CLog.e(getClass().getName(),Log.getStackTraceString(e));
		}
		
		return null;
	}

}
