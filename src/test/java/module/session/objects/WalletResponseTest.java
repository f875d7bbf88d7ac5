/*
 * Checks that JSON parsed by SessionManager.getObjectFromJson into GetWalletObjectRequest and
 * GetPromotionObjectRequest adapts into DigitalWallet and DigitalOfferXT objects. Each test
 * follows the same path: a JSON string goes through parse, then adapt, then assertions on the
 * model's getters. The only thing the tests share is the WALLET constant. The wallet tests also
 * rely on ids to check that every adapted offer is a DigitalOfferXT.
 */
package module.session.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.impl.DigitalOfferXT;
import module.session.impl.SessionManager;

// A wallet / promotion response parsed with the session layer's Gson (its own deserializers) and adapted to the model
@RunWith(RobolectricTestRunner.class)
public class WalletResponseTest {

	// "a" has one more instance (its own redeem code), "b" is deleted, "c" is redeemed
	static final String WALLET = "{\"wallet\":["
			+ "{\"id\":\"a\",\"campaignID\":\"ca\",\"title\":\"A\",\"promoFrom\":\"Shop\",\"headers\":{\"h\":\"v\"},"
			+ "\"expiredDate\":\"2030-01-01\",\"promotionWalletAddedDate\":\"1600000000000\",\"oneTimeRedeemCode\":\"u1\","
			+ "\"instances\":[{\"oneTimeRedeemCode\":\"u2\",\"promotionWalletAddedDate\":\"1600000000001\"}]},"
			+ "{\"id\":\"b\",\"title\":\"B\",\"deleted\":true},"
			+ "{\"id\":\"c\",\"title\":\"C\",\"redeemed\":true}],"
			+ "\"PendingWallet\":[{\"id\":\"p\",\"title\":\"P\"}],\"daily_catch_left\":3}";

	/**
	 * Builds a new SessionManager for every call and passes the target class by name, so callers
	 * must cast the result to the class they asked for.
	 */
	static Object parse(String json, Class<?> type) throws Exception {
		return new SessionManager().getObjectFromJson(json, type.getName());
	}

	static List<String> ids(DigitalWallet wallet) {
		List<String> ids = new ArrayList<String>();
		// The test fails at the first offer that is not a DigitalOfferXT, so the returned list
		// also shows that adapt used the class argument.
		for (DigitalOffer offer : wallet.offers) {
			assertTrue(offer instanceof DigitalOfferXT);
			ids.add(offer.getOfferInfoLight().getOfferId());
		}
		return ids;
	}

	@Test
	public void walletResponseBecomesDigitalWalletWithDuplicates() throws Exception {
		GetWalletObjectRequest response = (GetWalletObjectRequest) parse(WALLET, GetWalletObjectRequest.class);
		// daily_catch_left is read from the top level of the response, beside the wallet lists,
		// here 3.
		assertEquals(3, response.getDaily_catch_left());

		// the wallet list is picked for the hidden (here empty) wallet type only
		DigitalWallet wallet = response.adapt("", null, DigitalOfferXT.class);
		assertEquals("", wallet.getWalletType());
		// the deleted offer is left out; the instance follows its offer as a copy
		assertEquals(List.of("a", "a", "c"), ids(wallet));
		// offersLight must hold the very objects returned by each offer's getOfferInfoLight, in
		// the same order, which is why == is used rather than equals.
		assertEquals(3, wallet.offersLight.size());
		for (int i = 0; i < 3; i++)
			assertTrue(wallet.offersLight.get(i) == wallet.offers.get(i).getOfferInfoLight());
		DigitalOffer offer = wallet.offers.get(0), duplicate = wallet.offers.get(1);
		// The copy made for the instance gets its own offer and light objects, distinct from those
		// of the parent entry.
		assertTrue(offer != duplicate && offer.getOfferInfoLight() != duplicate.getOfferInfoLight());
		// The instance JSON has only a redeem code and an added date, so campaign, title, source
		// and headers here can only come from entry a.
		assertEquals("ca", duplicate.getCampaignID());
		assertEquals("A", duplicate.getOfferInfoLight().getTitle());
		assertEquals("Shop", duplicate.getOfferInfoLight().getPromoFrom());
		assertEquals("v", duplicate.getOfferInfoLight().getHeaders().get("h"));
		// Status 0 for the unredeemed copy, against 1 for the redeemed entry c at index 2.
		assertEquals(0, duplicate.getOfferInfoLight().getStatus());
		assertEquals(1, wallet.offersLight.get(2).getStatus());
		// the date patterns are hidden (empty): no date parses, the added date falls back to 0
		assertNull(offer.getOfferInfoLight().getExpiredDate());
		assertEquals(0L, offer.getOfferInfoLight().getPromotionWalletAddedDate());
		assertEquals(0L, duplicate.getOfferInfoLight().getPromotionWalletAddedDate());

		// any other wallet type gets the pending list
		DigitalWallet pending = response.adapt("main", null, DigitalOfferXT.class);
		assertEquals("main", pending.getWalletType());
		// Only p is listed, so for "main" the pending list is read and the wallet list is ignored.
		assertEquals(List.of("p"), ids(pending));
		// no list at all: an empty wallet
		GetWalletObjectRequest none = (GetWalletObjectRequest) parse("{}", GetWalletObjectRequest.class);
		assertTrue(none.adapt("", null, DigitalOfferXT.class).offers.isEmpty());
	}

	@Test
	public void promotionResponseBecomesDigitalOfferXT() throws Exception {
		GetPromotionObjectRequest response = (GetPromotionObjectRequest) parse("{\"promotion\":{\"id\":\"x\","
				+ "\"campaignID\":\"cx\",\"mediaID\":\"m\",\"trigger_type\":\"daily\",\"trigger_value\":\"42\",\"title\":\"X\","
				+ "\"promoFrom\":\"Shop\",\"fromImg\":\"http://127.0.0.1/i.png\",\"brand\":\"Br\",\"seen\":true,"
				+ "\"headers\":{\"h\":\"v\"},\"issuedDate\":\"2020-01-01\"},\"touchLimitPerDay\":5}",
				GetPromotionObjectRequest.class);
		// touchLimitPerDay sits beside the promotion object, not inside it.
		assertEquals(5, response.touchLimitPerDay);

		// Every field checked below comes from inside the promotion object; adapt builds the given
		// offer class.
		DigitalOffer offer = response.adapt(DigitalOfferXT.class);
		assertTrue(offer instanceof DigitalOfferXT);
		assertEquals("cx", offer.getCampaignID());
		assertEquals("m", offer.getMediaID());
		assertEquals("daily", offer.getTrigger_type());
		assertEquals("42", offer.getTrigger_value());
		DigitalOfferLight light = offer.getOfferInfoLight();
		assertEquals("x", light.getOfferId());
		assertEquals("X", light.getTitle());
		assertEquals("http://127.0.0.1/i.png", light.getFromImg());
		assertEquals("Br", light.getBrand());
		assertTrue(light.isSeen());
		assertEquals("v", light.getHeaders().get("h"));
		// hidden (empty) date pattern: the issue date does not parse
		assertNull(light.getIssuedTime());
	}

	// the deserializers read hidden (empty) keys
	@Test
	public void deserializersStopAtHiddenKeys() throws Exception {
		// a header given as a plain value is kept under the hidden key
		GetPromotionObjectRequest header = (GetPromotionObjectRequest) parse(
				"{\"promotion\":{\"headers\":\"plain\"}}", GetPromotionObjectRequest.class);
		assertEquals("plain", header.getPromotion().adapt(DigitalOfferXT.class).getOfferInfoLight().getHeaders().get(""));
		// a media entry is looked up by its hidden type key, which it lacks
		assertThrows(NullPointerException.class, () -> parse(
				"{\"promotion\":{\"mainMedia\":[{\"type\":\"image\",\"image\":\"i.png\"}]}}", GetPromotionObjectRequest.class));
	}
}
