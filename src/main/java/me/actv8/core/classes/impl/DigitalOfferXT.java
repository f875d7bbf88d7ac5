/*
 * A DigitalOffer subclass. adapt returns an XT offer unchanged and otherwise builds a new one that
 * shares the source's light info and copies its fields.
 */
package me.actv8.core.classes.impl;

import me.actv8.core.classes.DigitalOffer;

public class DigitalOfferXT extends DigitalOffer {

	public DigitalOfferXT() {
	}

	public static DigitalOfferXT adapt(DigitalOffer offer) {
		if (offer instanceof DigitalOfferXT)
			return (DigitalOfferXT) offer;
		DigitalOfferXT offerXT = new DigitalOfferXT();
		offerXT.setOfferInfoLight(offer.getOfferInfoLight());
		offerXT.copyOffer(offer);
		return offerXT;
	}
}
