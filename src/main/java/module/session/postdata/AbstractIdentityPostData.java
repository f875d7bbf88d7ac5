/*
 * Identity payload shared by every request. It holds the user's key, udid, optional credentials
 * and token, plus nested app and device objects. getPostData lists the public fields through
 * PostDataFactory.fieldsPostData, which flattens the nested objects and skips nulls. It then
 * appends the request's own inputParams. The class is abstract, so the factory creates it as
 * anonymous subclasses or as UserRegistrationPostData.
 */
package module.session.postdata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractIdentityPostData implements PostDataInterface {

    public String userSecrKey;
    public String udid;
    public String userEmail;
    public String userPass;
    public String userToken;
    public AppIdentityPostData appIdentityPostData;
    public DeviceInfoPostData deviceInfoPostData;

    // The request's own input, sent under the keys it was given
    HashMap<String, Object> inputParams;

    public AbstractIdentityPostData(String userSecrKey, String udid, AppIdentityPostData appIdentityPostData, String userEmail, String userPass, DeviceInfoPostData deviceInfoPostData) {
        this.userSecrKey = userSecrKey;
        this.udid = udid;
        this.appIdentityPostData = appIdentityPostData;
        this.userEmail = userEmail;
        this.userPass = userPass;
        this.deviceInfoPostData = deviceInfoPostData;
    }

    /**
     * inputParams is not public, so fieldsPostData never sees it and only the loop below sends it.
     * A key equal to a field name adds a second pair with that name rather than replacing the
     * first.
     */
    @Override
    public List<NameValuePair> getPostData() {
        List<NameValuePair> postData = PostDataFactory.fieldsPostData(this);
        if (inputParams != null) {
            for (Map.Entry<String, Object> param : inputParams.entrySet()) {
                // Null values are dropped. Other values are sent as String.valueOf, so the number
                // 5 is sent as "5".
                if (param.getValue() != null)
                    postData.add(new BasicNameValuePair(param.getKey(), String.valueOf(param.getValue())));
            }
        }
        return postData;
    }
}
