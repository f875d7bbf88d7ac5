/*
 * Runs on a background thread to ask the server for an offer. It posts the parameter's data to its
 * base URL plus apiURL and has Gson parse the reply into a GetPromotionObjectRequest. Each outcome
 * becomes a CatchItemStatus passed to endTask: transport and parse failures map to fixed error
 * codes, and a nonzero server error returns early. Otherwise the reply is adapted into a
 * DigitalOfferXT and returned with the daily counters, after the shared A8DataDic.index is
 * updated.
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
import me.actv8.core.util.A8DataDic;
import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.objects.GetPromotionObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class CatchOfferTask extends SessionManager.NetworkAsyncTask {

  public CatchOfferTask(Context ctx) {
    super(ctx);
  }

  /**
   * Path suffix fixed when the task is built, so every run of this instance posts to the same
   * endpoint.
   */
  private String apiURL = CatchImpressionTask$SessionStatusTask.createSocket("");

  @Override
  protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
    Thread.currentThread().setName(this.getClass().getSimpleName());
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
    // The base URL and apiURL are joined with no separator, so the base must end where the path
    // begins.
    String urlString = param.getUrl() + apiURL;
    GetPromotionObjectRequest promotionObject = null;
    try {
      try {
        // The target type is passed by class name and the returned Object is cast here; each
        // failure below yields success false with empty offer fields.
        promotionObject =
            (GetPromotionObjectRequest) SessionManager.connectRESTAPIGson(mContext, urlString,
                param.getDatas(), GetPromotionObjectRequest.class.getName());
      } catch (JsonSyntaxException ex) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(ex));
        return endTask(new SessionInterface.CatchItemStatus(this, false,
            SessionInterface.ErrorCode.ERROR_MALFORMJSON, null, null, null, 0, 0, false));
      } catch (JsonIOException ex) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(ex));
        return endTask(new SessionInterface.CatchItemStatus(this, false,
            SessionInterface.ErrorCode.ERRORJSONSTREAM, null, null, null, 0, 0, false));
      } catch (ClassNotFoundException e2) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(e2));
        return endTask(new SessionInterface.CatchItemStatus(this, false,
            SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON, null, null, null, 0, 0, false));
      } catch (ConnectTimeoutException e) {
        // Both this and UnknownHostException are IOException subclasses, so they must be caught
        // before the general IOException handler.
        CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        return endTask(new SessionInterface.CatchItemStatus(this, false,
            SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT, null, null, null, 0, 0, false));
      } catch (UnknownHostException e) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        return endTask(new SessionInterface.CatchItemStatus(this, false,
            SessionInterface.ErrorCode.ERROR_NO_INTERNET, null, null, null, 0, 0, false));
      } catch (IOException ex) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(ex));
        return endTask(new SessionInterface.CatchItemStatus(this, false,
            SessionInterface.ErrorCode.ERRORACCESSSERVER, null, null, null, 0, 0, false));
      }
    } catch (InvocationTargetException e1) {
      // Reached when a call in the block above throws a reflection exception; the task then yields
      // null instead of a status.
      e1.printStackTrace();
      return null;
    } catch (IllegalAccessException e1) {
      e1.printStackTrace();
      return null;
    }
    SessionInterface.ErrorCode errorCode;
    errorCode = new SessionInterface.ErrorCode(promotionObject.error, promotionObject.errorMessage);

    // A nonzero server code returns requestFromServer and the code but no offer or daily counters.
    if (errorCode.errorCode != 0) {
      try {
        return endTask(new SessionInterface.CatchItemStatus(this, promotionObject.requestFromServer,
            errorCode, null, null, null, 0, 0, false));
      } catch (InvocationTargetException e) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
      } catch (IllegalAccessException e) {
        CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
      }
    }
    // Derives an index into A8DataDic.values from the catches used today, wrapped by the list
    // size: limit 5, 2 left and three values give (5 - 2) % 3 = 0. values must be non-empty, since
    // % by zero throws.
    A8DataDic.index =
        (promotionObject.touchLimitPerDay - promotionObject.getDaily_catch_left())
            % A8DataDic.values.size();
    // Neither is assigned below, so the success status carries null for both.
    String sessionId = null;
    String key = null;
    DigitalOffer offerObj = null;
    try {
      offerObj = promotionObject.adapt(DigitalOfferXT.class);
    } catch (Exception e) {
      CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
      try {
        return endTask(new SessionInterface.CatchItemStatus(this, promotionObject.requestFromServer,
            SessionInterface.ErrorCode.ERRORGENERIC, null, null, null, 0, 0, false));
      } catch (InvocationTargetException e1) {
        e1.printStackTrace();
      } catch (IllegalAccessException e1) {
        e1.printStackTrace();
      }
    }

    try {
      // Success path: the adapted offer is returned with the reset time, catches left and share
      // flag from the reply.
      return endTask(new SessionInterface.CatchItemStatus(this, promotionObject.requestFromServer,
          errorCode, sessionId, key, offerObj, promotionObject.getDaily_reset_time(),
          promotionObject.getDaily_catch_left(), promotionObject.isScratcherShareEnabled()));
    } catch (InvocationTargetException e) {
      CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
    } catch (IllegalAccessException e) {
      CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
    }
    return null;
  }
}
