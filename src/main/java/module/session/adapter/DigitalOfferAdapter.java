/*
 * Declares an adapter that turns a class into a DigitalOffer, and keeps three shared date
 * formatters whose patterns are produced by decrypt when the interface is initialized.
 */
package module.session.adapter;

import java.text.SimpleDateFormat;

import me.actv8.core.classes.DigitalOffer;

public interface DigitalOfferAdapter {

    static SimpleDateFormat format = new SimpleDateFormat(DigitalOfferAdapter$DigitalOfferAdapter.decrypt(""));
    static SimpleDateFormat formatIssueDate = new SimpleDateFormat(DigitalOfferAdapter$DigitalOfferAdapter.decrypt(""));
    static SimpleDateFormat formatToBeDisplayed = new SimpleDateFormat(DigitalOfferAdapter$DigitalOfferAdapter.decrypt(""));

    DigitalOffer adapt(Class<?> adaptClass);
}
