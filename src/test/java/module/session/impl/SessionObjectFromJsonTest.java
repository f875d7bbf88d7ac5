/*
 * Parses JSON into session response objects through SessionManager.getObjectFromJson, which
 * selects the target class by its name. The tests show the String deserializer turning numbers and
 * nested objects into text, and promotion headers and main media going through their own
 * deserializers once the response is adapted to a DigitalOffer.
 */
package module.session.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Collections;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;
import module.session.objects.GetPromotionObjectRequest;
import module.session.objects.UserLoginObjectRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// getObjectFromJson with the session's deserializers (String, PromotionHeader, MainMedia)
@RunWith(RobolectricTestRunner.class)
public class SessionObjectFromJsonTest {

    private final SessionManager session = new SessionManager();

    @Test
    public void stringFieldsFlattenObjectsSkippingNullsAndTheHiddenKey() throws Exception {
        // userToken is an object. Its string leaves are joined in document order, the null "n" is
        // skipped, and nested "b" adds "t2".
        UserLoginObjectRequest login = (UserLoginObjectRequest) session.getObjectFromJson(
                "{\"error\":3,\"errorMessage\":\"bad\",\"userSecrKey\":7,\"daily_catch_left\":2,"
                        + "\"userToken\":{\"a\":\"t1\",\"n\":null,\"b\":{\"c\":\"t2\"},\"\":\"hidden\"}}",
                UserLoginObjectRequest.class.getName());
        assertEquals(3, login.error);
        assertEquals("bad", login.errorMessage);
        // The number 7 arrives as the string "7" through the String deserializer.
        assertEquals("7", login.userSecrKey);
        assertEquals(2, login.daily_catch_left);
        // the excluded key is a hidden string: here it is "", so only a "" key is left out
        assertEquals("t1t2", login.userToken);
    }

    @Test
    public void promotionHeadersAndMediaGoThroughTheirDeserializers() throws Exception {
        DigitalOfferLight light = promotion("\"headers\":{\"h1\":\"v1\"},\"mainMedia\":[]").getOfferInfoLight();
        assertEquals("T", light.getTitle());
        // A headers object becomes a map of its entries.
        assertEquals(Collections.singletonMap("h1", "v1"), light.getHeaders());
        // a plain header is kept under a hidden key, "" here
        assertEquals(Collections.singletonMap("", "x"), promotion("\"headers\":\"x\"").getOfferInfoLight().getHeaders());
        // a media entry is read by hidden keys: without a "" key it stops
        assertThrows(NullPointerException.class, () -> promotion("\"mainMedia\":[{\"type\":\"image\",\"image\":\"u\"}]"));
    }

    /**
     * Places the given fields inside a promotion titled "T" and adapts the parsed response to a
     * DigitalOffer.
     */
    private DigitalOffer promotion(String fields) throws Exception {
        GetPromotionObjectRequest request = (GetPromotionObjectRequest) session.getObjectFromJson(
                "{\"error\":0,\"promotion\":{\"title\":\"T\"," + fields + "}}", GetPromotionObjectRequest.class.getName());
        return request.adapt(DigitalOffer.class);
    }
}
