/*
 * String-to-string map that PromotionObject keeps and passes as is to
 * DigitalOfferLight.setHeaders.
 */
package module.session.objects;

import java.util.HashMap;

public class PromotionHeader extends HashMap<String, String> {
}
