/*
 * Checks the NameValuePair lists that PostDataFactory.getPostData builds for a SessionManager set
 * up with a known user, app identity and device, by comparing them with expected maps. setUp fills
 * the user fields and initialises the session. The registration test later changes
 * user.yearOfBirth and gets different pairs, which shows the pairs are read from the live user at
 * each getPostData call. identity() gives the pairs that every request type shares, and each test
 * adds the fields its type posts.
 */
package module.session.postdata;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import me.actv8.core.classes.User;
import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.postdata.PostDataInterface.PostDataFactory;
import module.session.postdata.PostDataInterface.PostDataType;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The pairs a request posts: the user's, the app's and the device's, named after the post data fields, then its input
@RunWith(RobolectricTestRunner.class)
public class PostDataFactoryTest {

    private final SessionManager session = new SessionManager();
    /**
     * The location and storage callbacks do nothing and both coordinates are 0.
     */
    private final User user = new User(new User.LocationInterface() {
        public void refreshLocation() { }
        public double getLongitude() { return 0; }
        public Object getLocation() { return null; }
        public double getLatitude() { return 0; }
    }, new User.UserDataInterface() {
        public void saveUser(User u) { }
        public void retrieveUser(User u) { }
    });

    @Before
    public void setUp() {
        user.email = "a@b.c";
        user.password = "pw";
        user.secr_key = "secret";
        user.sessionToken = "token";
        user.gender = 2;
        session.init("owner", "v1", "1.0", user, new SessionInterface.DeviceInfo("model", "maker", "15"),
                RuntimeEnvironment.getApplication(), "key");
        session.updateUdid("udid-1");
    }

    private Map<String, String> pairs(PostDataType type, HashMap<String, Object> params) {
        Map<String, String> pairs = new HashMap<String, String>();
        for (NameValuePair pair : PostDataFactory.getPostData(session, type, params).getPostData())
            assertEquals(pair.getName(), null, pairs.put(pair.getName(), pair.getValue()));
        return pairs;
    }

    /**
     * locale is the three-letter ISO language code of the Robolectric app's configuration, so the
     * expectation follows the test locale rather than a fixed string.
     */
    private static Map<String, String> identity() {
        Map<String, String> expected = new HashMap<String, String>();
        String[] kv = {"userSecrKey", "secret", "udid", "udid-1", "userToken", "token", "sdkOwner", "owner",
                "apiVersion", "v1", "sdkVersion", "1.0", "model", "model", "manufacturer", "maker", "osVersion", "15",
                "locale", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getISO3Language()};
        for (int i = 0; i < kv.length; i += 2)
            expected.put(kv[i], kv[i + 1]);
        return expected;
    }

    @Test
    public void loginSendsTheCredentialsAndTheInputOthersOnlyTheIdentity() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("triggerValue", 42);
        // A null value is dropped, so "skipped" must not appear among the pairs.
        params.put("skipped", null);
        Map<String, String> expected = identity();
        // A non-string input is posted in its string form: 42 becomes "42".
        expected.put("triggerValue", "42");
        // Logout posts only the identity and the input; login adds email and password on top of
        // the same map.
        assertEquals(expected, pairs(PostDataType.LOGOUTDP, params));
        expected.put("userEmail", "a@b.c");
        expected.put("userPass", "pw");
        assertEquals(expected, pairs(PostDataType.LOGINDP, params));
    }

    @Test
    public void registrationAddsBirthYearAndGenderButNoEmptyBirthYear() {
        Map<String, String> expected = identity();
        expected.put("userEmail", "a@b.c");
        expected.put("userPass", "pw");
        expected.put("userGender", "2");
        // an empty birth year (the hidden default, "" here) is left out
        user.yearOfBirth = "";
        // null params adds no input pairs.
        assertEquals(expected, pairs(PostDataType.REGISTERDP, null));
        user.yearOfBirth = "1990";
        expected.put("userBirthYear", "1990");
        assertEquals(expected, pairs(PostDataType.REGISTERDP, null));
    }
}
