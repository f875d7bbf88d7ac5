/*
 * The display data of one offer, a plain bean that WalletAdapter reads to build its rows. There,
 * status sorts an offer into the active group (0) or the expired group (any other value), title is
 * what the text filter matches, promotionWalletAddedDate orders the rows, and thumbnailUrl and
 * fromImg are the images it loads. A new instance has null strings, status 0 and date 0, so it
 * counts as active and sorts as the oldest.
 */
package me.actv8.core.classes;

import java.util.Map;

public class DigitalOfferLight {

	/**
	 * setHeaders keeps the map it is given, so later changes to that map show through getHeaders.
	 */
	private Map<String, String> headers;
	private String title;
	private String offerId;
	/**
	 * Like promotionDateAdded and promoWalletAddedDate, this field has a setter but no getter in
	 * this class.
	 */
	private String subTitle;
	private String thumbnailUrl;
	private String expiredDate;
	private String expiredTime;
	private String issuedTime;
	private String promoFrom;
	private String fromImg;
	private String networkImg;
	private String brand;
	private boolean seen;
	private int status;
	private String promotionDateAdded;
	/**
	 * The long timestamp that WalletAdapter sorts by; it is separate from the String
	 * promoWalletAddedDate, and neither setter updates the other.
	 */
	private long promotionWalletAddedDate;
	private String promoWalletAddedDate;

	public DigitalOfferLight() {
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}

	public String getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(String expiredTime) {
		this.expiredTime = expiredTime;
	}

	public String getIssuedTime() {
		return issuedTime;
	}

	public void setIssuedTime(String issuedTime) {
		this.issuedTime = issuedTime;
	}

	public String getPromoFrom() {
		return promoFrom;
	}

	public void setPromoFrom(String promoFrom) {
		this.promoFrom = promoFrom;
	}

	public String getFromImg() {
		return fromImg;
	}

	public void setFromImg(String fromImg) {
		this.fromImg = fromImg;
	}

	public String getNetworkImg() {
		return networkImg;
	}

	public void setNetworkImg(String networkImg) {
		this.networkImg = networkImg;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPromotionDateAdded(String promotionDateAdded) {
		this.promotionDateAdded = promotionDateAdded;
	}

	public long getPromotionWalletAddedDate() {
		return promotionWalletAddedDate;
	}

	public void setPromotionWalletAddedDate(long promotionWalletAddedDate) {
		this.promotionWalletAddedDate = promotionWalletAddedDate;
	}

	public void setPromoWalletAddedDate(String promoWalletAddedDate) {
		this.promoWalletAddedDate = promoWalletAddedDate;
	}
}
