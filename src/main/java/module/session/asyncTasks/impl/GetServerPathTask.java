/*
 * Requests the app-load configuration from the endpoint in A8DataDic.appLoadApi on a background
 * task and turns the Gson-parsed AppLoadObjectRequest into a SessionInterface.ServerPathStatus
 * passed to endTask. Transport and parsing exceptions become fixed ErrorCode constants with no
 * payload, and a non-zero server error code ends the task with only that code. On success the
 * server, media, legal, share and alert values are copied into static A8DataDic fields, shared
 * state read elsewhere in the app, before the full status is returned.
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

import me.actv8.core.util.A8DataDic;
import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.objects.AppLoadObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class GetServerPathTask extends SessionManager.NetworkAsyncTask {

    private static final String TAG = GetServerPathTask.class.getSimpleName();
    private String apiURL;

    public GetServerPathTask(Context context) {
        super(context);
        // The endpoint is copied once, when the task is built, so a later change to
        // A8DataDic.appLoadApi affects only tasks created after it.
        apiURL = A8DataDic.appLoadApi;
    }

    @Override
    protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
        // Names the worker thread after the task class so logs show which request is running.
        Thread.currentThread().setName(this.getClass().getSimpleName());
        // With no parameter there is no data to send, so the task is finished through endTask()
        // without a status object.
        if (params.length == 0) {
            try {
                return endTask();
            } catch (InvocationTargetException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
            } catch (IllegalAccessException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
            }
        }

        AppLoadObjectRequest apiObject = null;

        // Only the first parameter is used; it is kept in the inherited param field, and its
        // getDatas() supplies the data sent with the request.
        param = params[0];

        try {
            try {
                // connectRESTAPIGson takes the target class by name and returns a general object,
                // hence the cast; a ClassNotFoundException from it is reported as
                // ERROR_INCOMPATIBLEJSON.
                apiObject = (AppLoadObjectRequest) SessionManager.connectRESTAPIGson(mContext, apiURL, param.getDatas(), AppLoadObjectRequest.class.getName());
            } catch (JsonSyntaxException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.ServerPathStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON));
            } catch (JsonIOException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.ServerPathStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM));
            } catch (ClassNotFoundException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.ServerPathStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON));
            } catch (ConnectTimeoutException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.ServerPathStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT));
            } catch (UnknownHostException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.ServerPathStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET));
            } catch (IOException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.ServerPathStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER));
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        SessionInterface.ErrorCode errorCode = new SessionInterface.ErrorCode(apiObject.error, apiObject.errorMessage);

        // A non-zero code stops processing: the status carries requestFromServer and the code but
        // no URLs, and A8DataDic keeps its previous values.
        if (errorCode.errorCode != 0) {
            //Report error
            CLog.e(TAG, CatchImpressionTask$SessionStatusTask.createSocket("") + errorCode.errorMsg);
            try {
                return endTask(new SessionInterface.ServerPathStatus(this, apiObject.requestFromServer, errorCode));
            } catch (InvocationTargetException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
            } catch (IllegalAccessException e) {
                CLog.e(getClass().getName(), Log.getStackTraceString(e));
            }
        }


        //Initialise all variables for ServerPathStatus

        String message = null;
        String serverBaseURL = null;
        String mediaServerBaseUrl = null;
        String mediaServerTutorialOverlayImg = null;
        String mediaServerFromImgUrl = null;
        String mediaServerNetworkImgUrl = null;
        String contactUsURL = null;
        String scheduleURL = null;
        String gameScheduleURL = null;
        String rulesURL = null;
        String prizesURL = null;
        String termsURL = null;
        String privacyURL = null;
        String shareImgUrl = null;
        int sharePoints = 0;
        boolean isSyndicate = false;


        //Get data from server response

        message = apiObject.message;

        serverBaseURL = apiObject.apiUrl;

        // Each asset URL is looked up in the response's assets map by the string createSocket
        // returns.
        mediaServerBaseUrl = apiObject.assets.get(CatchImpressionTask$SessionStatusTask.createSocket(""));

        mediaServerTutorialOverlayImg = apiObject.assets.get(CatchImpressionTask$SessionStatusTask.createSocket(""));

        mediaServerFromImgUrl = apiObject.assets.get(CatchImpressionTask$SessionStatusTask.createSocket(""));

        mediaServerNetworkImgUrl = apiObject.assets.get(CatchImpressionTask$SessionStatusTask.createSocket(""));

        shareImgUrl = apiObject.assets.get(CatchImpressionTask$SessionStatusTask.createSocket(""));

        // When the image URL lacks one substring, another substring in it is replaced; otherwise
        // the URL is kept as received, and the network image URL follows the same rule.
        if (!mediaServerFromImgUrl.contains(CatchImpressionTask$SessionStatusTask.createSocket(""))){
            mediaServerFromImgUrl = mediaServerFromImgUrl.replace(CatchImpressionTask$SessionStatusTask.createSocket(""), CatchImpressionTask$SessionStatusTask.createSocket(""));
        }

        if (!mediaServerNetworkImgUrl.contains(CatchImpressionTask$SessionStatusTask.createSocket(""))){
            mediaServerNetworkImgUrl = mediaServerNetworkImgUrl.replace(CatchImpressionTask$SessionStatusTask.createSocket(""), CatchImpressionTask$SessionStatusTask.createSocket(""));
        }

        contactUsURL = apiObject.contactUs;
        rulesURL = apiObject.rules;
        prizesURL = apiObject.prizesUrl;
        termsURL = apiObject.termsUrl;
        privacyURL = apiObject.privacyUrl;
        scheduleURL = apiObject.scheduleUrl;
        gameScheduleURL = apiObject.gameScheduleUrl;
        // sharePoints goes only to A8DataDic, while the final status reads
        // apiObject.scratcherShareAddAmount directly; isSyndicate is passed only in the status.
        sharePoints = apiObject.scratcherShareAddAmount;
        isSyndicate = apiObject.isSyndicated;

        CLog.w(TAG, CatchImpressionTask$SessionStatusTask.createSocket("") + message);
        CLog.w(TAG, CatchImpressionTask$SessionStatusTask.createSocket("") + serverBaseURL);
        CLog.w(TAG, CatchImpressionTask$SessionStatusTask.createSocket("") + mediaServerBaseUrl);
        CLog.w(TAG, CatchImpressionTask$SessionStatusTask.createSocket("") + mediaServerTutorialOverlayImg);
        CLog.w(TAG, CatchImpressionTask$SessionStatusTask.createSocket("") + mediaServerFromImgUrl);
        CLog.w(TAG, CatchImpressionTask$SessionStatusTask.createSocket("") + gameScheduleURL);
        CLog.w(TAG, CatchImpressionTask$SessionStatusTask.createSocket("") + mediaServerNetworkImgUrl);

        // Static fields are overwritten only on a zero code, so a failed response leaves the
        // earlier configuration in place.
        if (errorCode.errorCode == 0) {
            //Store the values in the static A8DataDic fields
            A8DataDic.serverBaseURL = serverBaseURL;
            A8DataDic.mediaServerBaseUrl = mediaServerBaseUrl;
            A8DataDic.mediaServerTutorialUrl = mediaServerTutorialOverlayImg;
            A8DataDic.mediaServerFromImgUrl = mediaServerFromImgUrl;
            A8DataDic.mediaServerNetworkImgUrl = mediaServerNetworkImgUrl;
            A8DataDic.facebookShareImg = shareImgUrl;

            A8DataDic.contactUsUrl = contactUsURL;
            A8DataDic.rulesUrl = rulesURL;
            A8DataDic.prizesLink = prizesURL;
            A8DataDic.termsUrl = termsURL;
            A8DataDic.privacyUrl = privacyURL;
            A8DataDic.scheduleUrl = scheduleURL;
            A8DataDic.gameScheduleUrl = gameScheduleURL;
            A8DataDic.videoUrl = apiObject.assets.get(CatchImpressionTask$SessionStatusTask.createSocket(""));
            A8DataDic.scratcherShareAddAmount = sharePoints;
            A8DataDic.facebookShareMsg = apiObject.facebookShareMsg;
            A8DataDic.twitterShareMsg = apiObject.twitterShareMsg;

            //App alert messages
            A8DataDic.appDisabledTitle = apiObject.appAlertMessage.title;
            A8DataDic.appDisabledMessage = apiObject.appAlertMessage.body;
            A8DataDic.appDisabledButtonText = apiObject.appAlertMessage.buttonText;
            A8DataDic.mobiDownloadUrl = apiObject.appAlertMessage.upgradeLinkAndroid;
            A8DataDic.winnersListUrl = apiObject.winnersListUrl;
            A8DataDic.mobiiChatUrl = apiObject.mobiiChatUrl;
            A8DataDic.entertainmentUrl = apiObject.entertainmentUrl;
            A8DataDic.mobiiMallUrl = apiObject.mobiiMallUrl;
            A8DataDic.emailVerificationTimeout = apiObject.emailVerificationTimeout;
            // The touchValues list is cast to a raw ArrayList, which holds because Gson builds
            // List fields as ArrayList by default.
            A8DataDic.values = (ArrayList) apiObject.touchCatch.touchValues;
            A8DataDic.lastUpdated = apiObject.touchCatch.lastUpdated;

        }

        try {
            // The status mixes the locals above with fields read straight from apiObject, such as
            // autoModeDuration, touchLimitPerDay, appDisabled and the daily-scratcher flag.
            return endTask(new SessionInterface.ServerPathStatus(this, apiObject.requestFromServer, errorCode, message,
                                                  serverBaseURL, mediaServerBaseUrl, apiObject.autoModeDuration, apiObject.touchCatch, contactUsURL, rulesURL, prizesURL,
                                                  termsURL, privacyURL, scheduleURL, apiObject.touchLimitPerDay, apiObject.scratcherShareAddAmount, apiObject.facebookShareMsg, apiObject.twitterShareMsg,
                                                  apiObject.isDailyScratchersEnabled(), apiObject.appDisabled, isSyndicate));
        } catch (InvocationTargetException e) {
            CLog.e(getClass().getName(), Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            CLog.e(getClass().getName(), Log.getStackTraceString(e));
        }

        // Reached only when endTask throws; the caller then gets null.
        return null;
    }

}
