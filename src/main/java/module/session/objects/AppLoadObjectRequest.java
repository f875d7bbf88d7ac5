/*
 * Carries app start-up settings as public fields: web links, share messages, time limits and
 * counts, feature flags, a string-keyed asset map, a touch-catch record and an alert message.
 * Every outer field carries Gson's @Expose marker, and callers read the fields directly; the only
 * accessor is the getter for the daily scratcher flag.
 */
package module.session.objects;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.List;

public class AppLoadObjectRequest extends RestObjectRequest {

    @Expose
    public String message;

    @Expose
    public String locMessage;

    @Expose
    public String appVersion;

    @Expose
    public String device;

    @Expose
    public String os;

    @Expose
    public String location;

    @Expose
    public String userIP;

    @Expose
    public String apiUrl;

    @Expose
    public String contactUs;

    @Expose
    public String termsUrl;

    @Expose
    public long autoModeDuration;

    @Expose
    public TouchCatch touchCatch;

    @Expose
    public int touchLimitPerDay;

    @Expose
    public String rules;

    @Expose
    public String prizesUrl;

    @Expose
    public String privacyUrl;

    @Expose
    public String gameScheduleUrl;

    @Expose
    public String scheduleUrl;

    @Expose
    public int scratcherShareAddAmount;

    @Expose
    public int emailVerificationTimeout;

    @Expose
    public String winnersListUrl;

    @Expose
    public String mobiiMallUrl;

    @Expose
    public String entertainmentUrl;

    @Expose
    public String mobiiChatUrl;

    @Expose
    public String facebookShareMsg;

    @Expose
    public String twitterShareMsg;

    @Expose
    public String videoUrl;

    @Expose
    public HashMap<String, String> assets;

    @Expose
    public boolean dailyScratchersEnabled;

    @Expose
    public boolean appDisabled;

    @Expose
    public appAlertMessage appAlertMessage;

    @Expose
    public boolean isSyndicated;

    public boolean isDailyScratchersEnabled() {
        return dailyScratchersEnabled;
    }

    /**
     * Static nested holder, so it can be built without an enclosing AppLoadObjectRequest; next to
     * the single value it keeps a list of values, a type string and a long update stamp.
     */
    public static class TouchCatch {
        public String touchType;
        public String touchValue;
        public List<String> touchValues;
        public long lastUpdated;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing AppLoadObjectRequest; the
     * field above shares this type's name.
     */
    public class appAlertMessage {
        public String title;
        public String body;
        public String buttonText;
        public String upgradeLinkAndroid;
    }


}
