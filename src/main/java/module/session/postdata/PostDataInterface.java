/*
 * Contract for objects that become form name/value pairs for a POST, together with the
 * request-type enum and the factory. PostDataFactory.getPostData builds the app and device
 * identity from the session and picks a payload class by type. fieldsPostData turns public fields
 * into pairs, recursing into nested PostDataInterface values, which is how the nested identity
 * objects end up in one flat list.
 */
package module.session.postdata;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import me.actv8.core.classes.User;
import module.session.SessionInterface;

public interface PostDataInterface {

    List<NameValuePair> getPostData();

    /**
     * The factory distinguishes only REGISTERDP and LOGINDP. Every other type gets the default
     * payload without credentials.
     */
    enum PostDataType {
        APPLOADPD,
        NEWUSERPD,
        LOGINDP,
        LOGINSYNDICATEDP,
        LOGOUTDP,
        FORGOTPWDPD,
        CHANGEPWDPD,
        REGISTERDP,
        UPDATEUSERPD,
        GETUSERPROFILEPD,
        RESETDAILYSCRATCHERS,
        RESENDEMAILVALIDATION,
        CATCHPROMODP_NEW,
        BEACONPROMO_NEW,
        GETWALLETDP,
        INSERTTOWALLETDP_NEW,
        DELETEWALLETPD,
        LOGACTIONPD,
        GETTERMSPD,
        CATCHIMPRESSIONPD,
        PUSHTOKEN,
        SESSIONSTATUS,
        REQUESTFROMSERVERPD,
        REPLYSERVERREQUESTPD
    }

    class PostDataFactory {

        // Every request sends the identity of the user, the app and the device, then its own input.
        // The user's credentials go with the login and the registration only.
        public static PostDataInterface getPostData(SessionInterface<?> session, PostDataType type, HashMap<String, Object> params) {
            // getSessionUser and getDevice must not return null: every branch dereferences the
            // user and the device.
            User user = session.getSessionUser();
            SessionInterface.DeviceInfo device = session.getDevice();

            AppIdentityPostData appIdentityPostData = new AppIdentityPostData(session.getSdkOwner(),
                    session.getApiVersion(), session.getSdkVersion());
            DeviceInfoPostData deviceInfoPostData = new DeviceInfoPostData(device.model, device.manufacturer,
                    device.osVersion, session.getLocale());

            AbstractIdentityPostData postData;
            switch (type) {
                case REGISTERDP:
                    postData = new UserRegistrationPostData(appIdentityPostData, deviceInfoPostData, user.getEmail(),
                            user.getPassword(), user.getYearOfBirth(), user.getGenderIntValue(), user.getSecrKey(),
                            device.getUdid());
                    break;
                // An anonymous subclass is needed because AbstractIdentityPostData is abstract. It
                // matches the default case except that it carries the email and password.
                case LOGINDP:
                    postData = new AbstractIdentityPostData(user.getSecrKey(), device.getUdid(), appIdentityPostData,
                            user.getEmail(), user.getPassword(), deviceInfoPostData) {
                    };
                    break;
                default:
                    postData = new AbstractIdentityPostData(user.getSecrKey(), device.getUdid(), appIdentityPostData,
                            null, null, deviceInfoPostData) {
                    };
                    break;
            }
            // The token and the params are set after construction for every type. The map
            // reference is kept, not copied, so later changes to it show up when getPostData runs.
            postData.userToken = session.userToken();
            postData.inputParams = params;
            return postData;
        }

        // One pair for each public field of a post data object, named after the field; a nested post data object
        // gives its own pairs and a null field gives none
        static List<NameValuePair> fieldsPostData(PostDataInterface postDataObject) {
            List<NameValuePair> postData = new ArrayList<NameValuePair>();
            // getFields returns public fields, inherited ones included, so subclasses also emit
            // AbstractIdentityPostData's fields. Class.getFields guarantees no order, so the order
            // of the pairs should not be relied on.
            for (Field field : postDataObject.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                Object value;
                try {
                    value = field.get(postDataObject);
                } catch (IllegalAccessException e) {
                    // Fields from getFields are public, so access is not expected to fail. A
                    // failure here is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
                if (value == null)
                    continue;
                // A nested object's pairs keep their own field names with no prefix. For example,
                // the app identity's apiVersion is sent simply as "apiVersion".
                if (value instanceof PostDataInterface)
                    postData.addAll(((PostDataInterface) value).getPostData());
                else
                    postData.add(new BasicNameValuePair(field.getName(), String.valueOf(value)));
            }
            return postData;
        }
    }
}
