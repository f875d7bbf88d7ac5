/*
 * Carries model, manufacturer, OS version and locale. The factory fills the first three from the
 * session's DeviceInfo and the locale from the session itself. getPostData emits one named pair
 * per non-null field.
 */
package module.session.postdata;

import java.util.List;

import org.apache.http.NameValuePair;

public class DeviceInfoPostData implements PostDataInterface {

    public String model;
    public String manufacturer;
    public String osVersion;
    public String locale;

    public DeviceInfoPostData(String model, String manufacturer, String osVersion, String locale) {
        this.model = model;
        this.manufacturer = manufacturer;
        this.osVersion = osVersion;
        this.locale = locale;
    }

    @Override
    public List<NameValuePair> getPostData() {
        return PostDataFactory.fieldsPostData(this);
    }
}
