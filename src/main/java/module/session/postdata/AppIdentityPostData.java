/*
 * Carries sdkOwner, apiVersion and sdkVersion. getPostData emits one pair per non-null field,
 * named after the field. The identity payload flattens those pairs into its own list.
 */
package module.session.postdata;

import java.util.List;

import org.apache.http.NameValuePair;

public class AppIdentityPostData implements PostDataInterface {

    public String sdkOwner;
    public String apiVersion;
    public String sdkVersion;

    public AppIdentityPostData(String sdkOwner, String apiVersion, String sdkVersion) {
        this.sdkOwner = sdkOwner;
        this.apiVersion = apiVersion;
        this.sdkVersion = sdkVersion;
    }

    @Override
    public List<NameValuePair> getPostData() {
        return PostDataFactory.fieldsPostData(this);
    }
}
