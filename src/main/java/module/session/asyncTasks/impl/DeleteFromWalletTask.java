/*
 * Runs on a background thread to delete a wallet entry on the server. It posts the parameter's
 * data to its base URL plus apiURL and has Gson parse the reply into a WalletDeleteObjectRequest.
 * Every outcome is reported to endTask as a DeleteFromWalletStatus holding only the server flag
 * and an ErrorCode. Transport and parse failures carry a fixed code with the flag false.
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
import module.session.objects.WalletDeleteObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class DeleteFromWalletTask extends SessionManager.NetworkAsyncTask {
  public DeleteFromWalletTask(Context ctx) {
    super(ctx);
  }

  /**
   * Endpoint suffix chosen once per instance and appended to the base URL on each run.
   */
  private String apiURL = CatchImpressionTask$SessionStatusTask.createSocket("");

  @Override
  protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
    Thread.currentThread().setName(this.getClass().getSimpleName());
    // With no parameter there is no entry to delete, so the task ends through the no-argument
    // endTask.
    if (params.length == 0) {
      try {
        return endTask();
      } catch (InvocationTargetException e) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
      } catch (IllegalAccessException e) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
      }
    }
    param = params[0];
    String urlString = param.getUrl() + apiURL;
    WalletDeleteObjectRequest walletDeleteObject = null;
    try {
      try {
        // connectRESTAPIGson picks the reply type from the class name string; each exception
        // caught below yields a status with the matching predefined error code.
        walletDeleteObject =
            (WalletDeleteObjectRequest) SessionManager.connectRESTAPIGson(mContext, urlString,
                param.getDatas(), WalletDeleteObjectRequest.class.getName());
      } catch (JsonSyntaxException ex) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(ex));
        return endTask(new SessionInterface.DeleteFromWalletStatus(this, false,
            SessionInterface.ErrorCode.ERROR_MALFORMJSON));
      } catch (JsonIOException ex) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(ex));
        return endTask(new SessionInterface.DeleteFromWalletStatus(this, false,
            SessionInterface.ErrorCode.ERRORJSONSTREAM));
      } catch (ClassNotFoundException e2) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(e2));
        return endTask(new SessionInterface.DeleteFromWalletStatus(this, false,
            SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON));
      } catch (ConnectTimeoutException e) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        return endTask(new SessionInterface.DeleteFromWalletStatus(this, false,
            SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT));
      } catch (UnknownHostException e) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        return endTask(new SessionInterface.DeleteFromWalletStatus(this, false,
            SessionInterface.ErrorCode.ERROR_NO_INTERNET));
      } catch (IOException ex) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(ex));
        return endTask(new SessionInterface.DeleteFromWalletStatus(this, false,
            SessionInterface.ErrorCode.ERRORACCESSSERVER));
      }
    } catch (InvocationTargetException e1) {
      // Handles reflection exceptions from calls in the block above by returning null rather than
      // a status.
      e1.printStackTrace();
      return null;
    } catch (IllegalAccessException e1) {
      e1.printStackTrace();
      return null;
    }
    SessionInterface.ErrorCode errorCode;
    // Errors the server reports inside a readable reply come from its error and errorMessage
    // fields.
    errorCode = new SessionInterface.ErrorCode(walletDeleteObject.error, walletDeleteObject.errorMessage);

    // This branch and the one below build the same status, so success and server failure differ
    // only in the code.
    if (errorCode.errorCode != 0) {
      try {
        return endTask(new SessionInterface.DeleteFromWalletStatus(this, walletDeleteObject.requestFromServer,
            errorCode));
      } catch (InvocationTargetException e) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
      } catch (IllegalAccessException e) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
      }
    }
    try {
      // Reached when the code is zero, which the caller reads as a successful delete, with
      // requestFromServer passed through.
      return endTask(new SessionInterface.DeleteFromWalletStatus(this, walletDeleteObject.requestFromServer,
          errorCode));
    } catch (InvocationTargetException e) {
      CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
    } catch (IllegalAccessException e) {
      CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
    }
    return null;
  }
}
