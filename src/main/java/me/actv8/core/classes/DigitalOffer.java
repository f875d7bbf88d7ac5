/*
 * A mutable offer record with bean accessors, plus a nested DigitalOfferLight that carries its
 * display data. copyOffer overwrites this offer's own fields with those of another offer, which
 * DigitalOfferXT.adapt uses to turn a plain offer into its subclass. promoWalletAddedDate and upc
 * have setters but no getters here, so other code can read them out only through copyOffer.
 */
package me.actv8.core.classes;

public class DigitalOffer {

	private String campaignID;
	private String mediaID;
	private String mediaTargetID;
	private String trigger_type;
	private String trigger_value;
	private boolean deleted;
	private boolean redeemed;
	private String promoWalletAddedDate;
	private String upc;
	private DigitalOfferLight offerInfoLight;

	public DigitalOffer() {
	}

	// copies the offer's own fields; its light info stays the one of this offer
	public void copyOffer(DigitalOffer offer) {
		// Reads the other offer's private fields directly, so a null offer throws
		// NullPointerException. Every field, including deleted and redeemed, is overwritten, and
		// the String references are shared.
		this.campaignID = offer.campaignID;
		this.mediaID = offer.mediaID;
		this.mediaTargetID = offer.mediaTargetID;
		this.trigger_type = offer.trigger_type;
		this.trigger_value = offer.trigger_value;
		this.deleted = offer.deleted;
		this.redeemed = offer.redeemed;
		this.promoWalletAddedDate = offer.promoWalletAddedDate;
		this.upc = offer.upc;
	}

	public String getCampaignID() {
		return campaignID;
	}

	public void setCampaignID(String campaignID) {
		this.campaignID = campaignID;
	}

	public String getMediaID() {
		return mediaID;
	}

	public void setMediaID(String mediaID) {
		this.mediaID = mediaID;
	}

	public String getMediaTargetID() {
		return mediaTargetID;
	}

	public void setMediaTargetID(String mediaTargetID) {
		this.mediaTargetID = mediaTargetID;
	}

	public String getTrigger_type() {
		return trigger_type;
	}

	public void setTrigger_type(String trigger_type) {
		this.trigger_type = trigger_type;
	}

	public String getTrigger_value() {
		return trigger_value;
	}

	public void setTrigger_value(String trigger_value) {
		this.trigger_value = trigger_value;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isRedeemed() {
		return redeemed;
	}

	public void setRedeemed(boolean redeemed) {
		this.redeemed = redeemed;
	}

	public void setPromoWalletAddedDate(String promoWalletAddedDate) {
		this.promoWalletAddedDate = promoWalletAddedDate;
	}

	public void setUpc(String upc) {
		this.upc = upc;
	}

	public DigitalOfferLight getOfferInfoLight() {
		return offerInfoLight;
	}

	public void setOfferInfoLight(DigitalOfferLight offerInfoLight) {
		this.offerInfoLight = offerInfoLight;
	}
}
