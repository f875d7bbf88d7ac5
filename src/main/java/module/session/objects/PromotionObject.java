/*
 * Holds one promotion record as raw strings and flags, and converts it into a DigitalOffer through
 * adapt. adapt creates the requested class reflectively and attaches a new DigitalOfferLight. It
 * copies identity and trigger fields onto the offer and display fields onto the light object. It
 * then derives the status, the thumbnail and the parsed dates. Dates stay as strings until adapt
 * parses them, and a date that fails to parse is logged and left out without stopping the
 * conversion.
 */
package module.session.objects;

import android.util.Log;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.util.CLog;
import module.session.adapter.DigitalOfferAdapter;

public class PromotionObject implements DigitalOfferAdapter {

    private String id;
    private String campaignID;
    private String mediaID;
    private String mediaTargetID;
    private String trigger_type;
    private String trigger_value;
    private String title;
    private String promoFrom;
    private String fromImg;
    private String networkImg;
    private String brand;
    private PromotionHeader headers;
    private MainMedia mainMedia;
    private String expiredDate;
    private String issuedDate;
    private String promotionWalletAddedDate;
    private String oneTimeRedeemCode;
    private boolean deleted;
    private boolean redeemed;
    private boolean seen;
    /**
     * Nested promotions of the same type. adapt does not read them; they are reachable only
     * through getInstances.
     */
    private List<PromotionObject> instances;

    public List<PromotionObject> getInstances() {
        return instances;
    }

    public String getPromotionWalletAddedDate() {
        return promotionWalletAddedDate;
    }

    public String getOneTimeRedeemCode() {
        return oneTimeRedeemCode;
    }

    /**
     * adaptClass must be a DigitalOffer type with an accessible no-argument constructor. If it
     * cannot be instantiated, newInstance fails and the error is rethrown wrapped in a
     * RuntimeException. A class that is not a DigitalOffer fails the cast with a
     * ClassCastException.
     */
    @Override
    public DigitalOffer adapt(Class<?> adaptClass) {
        DigitalOffer offer;
        try {
            offer = (DigitalOffer) adaptClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        DigitalOfferLight offerLight = new DigitalOfferLight();
        offer.setOfferInfoLight(offerLight);

        offer.setCampaignID(campaignID);
        offer.setMediaID(mediaID);
        offer.setMediaTargetID(mediaTargetID);
        offer.setTrigger_type(trigger_type);
        offer.setTrigger_value(trigger_value);
        offer.setDeleted(deleted);
        offer.setRedeemed(redeemed);
        // The one-time redeem code is stored as the offer's UPC.
        offer.setUpc(oneTimeRedeemCode);

        offerLight.setHeaders(headers);
        offerLight.setTitle(title);
        offerLight.setOfferId(id);
        // promoFrom fills both the subtitle and promoFrom; no separate subtitle field exists here.
        offerLight.setSubTitle(promoFrom);
        offerLight.setPromoFrom(promoFrom);
        offerLight.setFromImg(fromImg);
        offerLight.setNetworkImg(networkImg);
        offerLight.setBrand(brand);
        offerLight.setSeen(seen);
        // Status is 1 for a redeemed promotion and 0 otherwise. No other value is set here.
        if (redeemed) {
            offerLight.setStatus(1);
        } else {
            offerLight.setStatus(0);
        }

        // The thumbnail comes from the first main media: its thumbnail, or the image itself
        if (mainMedia != null && mainMedia.getMediaList() != null) {
            // The first non-null media entry decides the thumbnail and the loop stops there. A
            // null thumbnail falls back to that entry's image, which may itself be null. If every
            // entry is null, no thumbnail is set.
            for (MediaObject media : mainMedia.getMediaList()) {
                if (media != null) {
                    offerLight.setThumbnailUrl(media.getThumbnail() != null ? media.getThumbnail() : media.getImage());
                    break;
                }
            }
        }

        // A non-empty expiredDate is parsed once with the shared format. The result gives both the
        // display string and the expiry time, written as the decimal string of its epoch
        // milliseconds.
        try {
            if (expiredDate != null && !expiredDate.isEmpty()) {
                Date expiry = format.parse(expiredDate);
                offerLight.setExpiredDate(formatToBeDisplayed.format(expiry));
                offerLight.setExpiredTime(String.valueOf(expiry.getTime()));
            }
        } catch (ParseException e) {
            CLog.e(UserLoginObjectRequest.toString(""), Log.getStackTraceString(e));
        }

        try {
            // The issued date uses its own formatIssueDate and sets only the millisecond time,
            // with no display string.
            if (issuedDate != null && !issuedDate.isEmpty()) {
                offerLight.setIssuedTime(String.valueOf(formatIssueDate.parse(issuedDate).getTime()));
            }
        } catch (ParseException e) {
            CLog.e(UserLoginObjectRequest.toString(""), Log.getStackTraceString(e));
        }

        // The date the promotion entered the wallet arrives either as milliseconds or as a date
        if (promotionWalletAddedDate != null && !promotionWalletAddedDate.isEmpty()) {
            // The raw string is stored on both objects before parsing, so they keep it even when
            // parsing fails below.
            offer.setPromoWalletAddedDate(promotionWalletAddedDate);
            offerLight.setPromoWalletAddedDate(promotionWalletAddedDate);
            try {
                Date addedDate;
                // A value matching the pattern from UserLoginObjectRequest.toString is read as
                // epoch milliseconds. Anything else goes through the shared date format.
                if (promotionWalletAddedDate.matches(UserLoginObjectRequest.toString(""))) {
                    addedDate = new Date(Long.parseLong(promotionWalletAddedDate));
                } else {
                    addedDate = format.parse(promotionWalletAddedDate);
                }
                offerLight.setPromotionDateAdded(formatToBeDisplayed.format(addedDate));
                offerLight.setPromotionWalletAddedDate(addedDate.getTime());
            } catch (ParseException e) {
                CLog.e(UserLoginObjectRequest.toString(""), Log.getStackTraceString(e));
                // On a parse failure the added time becomes 0 and the display date stays unset.
                offerLight.setPromotionWalletAddedDate(0L);
            }
        }

        return offer;
    }

    /**
     * Media entry of a promotion. type and video have setters only; adapt reads just thumbnail and
     * image.
     */
    public static class MediaObject {
        private String type;
        private String image;
        private String video;
        private String thumbnail;

        public MediaObject() {
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }
}
