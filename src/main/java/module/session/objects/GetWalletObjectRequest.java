/*
 * Holds a wallet response with active and pending lists of PromotionObject plus daily catch,
 * reset, limit and privacy values, and builds a DigitalWallet from one of the two lists. adapt
 * picks the list by wallet type and converts each entry through PromotionObject.adapt. It then
 * expands each entry's instances into extra offers that copy the parent's display data but carry
 * their own added date and redeem code. Failures while converting an entry are logged through CLog
 * rather than thrown.
 */
package module.session.objects;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.User;
import me.actv8.core.util.CLog;

public class GetWalletObjectRequest extends RestObjectRequest{

    private long daily_reset_time;
    private int daily_catch_left;
    public int touchLimitPerDay;
    private boolean scratcherShareEnabled;
    private boolean userPrivacyOptOut;

    /**
     * Filled from the "wallet" key; adapt reads it when walletType matches the selector key.
     */
    @SerializedName("wallet")
    private List<PromotionObject> wallet;

    @Expose
    public TouchCatch touchCatch;

    /**
     * Filled from the capitalised "PendingWallet" key and used for every other wallet type.
     */
    @SerializedName("PendingWallet")
    private List<PromotionObject> pendingWallet;

    @Expose
    private boolean dailyScratchersEnabled;

    public boolean isDailyScratchersEnabled() {
        return dailyScratchersEnabled;
    }

    public boolean isUserPrivacyOptOut() {
        return userPrivacyOptOut;
    }

    public static class TouchCatch {
        public String touchValue;
        public List<String> touchValues;
        public long lastUpdated;
    }

    public long getDaily_reset_time() {
        return daily_reset_time;
    }

    public void setDaily_reset_time(long daily_reset_time) {
        this.daily_reset_time = daily_reset_time;
    }

    public int getDaily_catch_left() {
        return daily_catch_left;
    }

    public void setDaily_catch_left(int daily_catch_left) {
        this.daily_catch_left = daily_catch_left;
    }

    public List<PromotionObject> getWallet() {
        return wallet;
    }

    public void setWallet(ArrayList<PromotionObject> wallet) {
        this.wallet = wallet;
    }

    public List<PromotionObject> getPendingWallet() {
        return pendingWallet;
    }

    public void setPendingWallet(ArrayList<PromotionObject> pendingWallet) {
        this.pendingWallet = pendingWallet;
    }

    public boolean isScratcherShareEnabled() {
        return scratcherShareEnabled;
    }

    public void setScratcherShareEnabled(boolean scratcherShareEnabled) {
        this.scratcherShareEnabled = scratcherShareEnabled;
    }


    /**
     * offerClass must produce a DigitalOffer and have a no-argument constructor that newInstance
     * can call. In the returned wallet, each kept parent offer comes before its instances, in list
     * order.
     */
    public DigitalWallet adapt( String walletType, User user, Class<?> offerClass ) {
        List<PromotionObject> newWalletRaw;

        DigitalWallet newWallet = new DigitalWallet(walletType, user);

        // A case-insensitive match against the key from UserLoginObjectRequest selects the active
        // list; any other type, null included, selects the pending list.
        if(UserLoginObjectRequest.toString("").equalsIgnoreCase(walletType))
            newWalletRaw = this.getWallet();
        else
            newWalletRaw = this.getPendingWallet();

        // A missing list yields an empty wallet of the requested type rather than null.
        if(newWalletRaw == null) {
            return newWallet;
        }

        for(PromotionObject walletObject : newWalletRaw) {
            DigitalOffer offer = null;
            // The try covers the whole entry, so an exception from adapt, reflection or date
            // parsing drops the rest of this entry's instances, keeps the offers already added,
            // and moves on.
            try {
                offer = walletObject.adapt(offerClass);

                // Deleted offers are left out, but their instances below are still added.
                if ( offer.isDeleted() == false) {
                    newWallet.offers.add(offer);
                    newWallet.offersLight.add(offer.getOfferInfoLight());
                }

                if(walletObject.getInstances() != null && !walletObject.getInstances().isEmpty()) {
                    List<PromotionObject> duplicateEntries = walletObject.getInstances();
                    for (PromotionObject duplicate : duplicateEntries) {
                        // Each instance starts as a fresh offerClass object with a new
                        // DigitalOfferLight; the parent's data is then copied in by copyOffer and
                        // field by field.
                        DigitalOffer duplicateOffer = (DigitalOffer) offerClass.newInstance();
                        duplicateOffer.setOfferInfoLight(new DigitalOfferLight());
                        duplicateOffer.copyOffer(offer);

                        duplicateOffer.getOfferInfoLight().setHeaders(offer.getOfferInfoLight().getHeaders());
                        duplicateOffer.getOfferInfoLight().setTitle(offer.getOfferInfoLight().getTitle());
                        duplicateOffer.getOfferInfoLight().setOfferId(offer.getOfferInfoLight().getOfferId());
                        duplicateOffer.getOfferInfoLight().setSubTitle(offer.getOfferInfoLight().getPromoFrom());
                        duplicateOffer.getOfferInfoLight().setThumbnailUrl(offer.getOfferInfoLight().getThumbnailUrl());
                        duplicateOffer.getOfferInfoLight().setExpiredDate(offer.getOfferInfoLight().getExpiredDate());
                        duplicateOffer.getOfferInfoLight().setExpiredTime(offer.getOfferInfoLight().getExpiredTime());
                        duplicateOffer.getOfferInfoLight().setIssuedTime(offer.getOfferInfoLight().getIssuedTime());
                        duplicateOffer.getOfferInfoLight().setPromoFrom(offer.getOfferInfoLight().getPromoFrom());
                        duplicateOffer.getOfferInfoLight().setFromImg(offer.getOfferInfoLight().getFromImg());
                        duplicateOffer.getOfferInfoLight().setNetworkImg(offer.getOfferInfoLight().getNetworkImg());
                        duplicateOffer.getOfferInfoLight().setBrand(offer.getOfferInfoLight().getBrand());
                        duplicateOffer.getOfferInfoLight().setSeen(offer.getOfferInfoLight().isSeen());
                        // Status follows the parent's redemption: 1 when redeemed, 0 otherwise.
                        if (offer.isRedeemed()) {
                            duplicateOffer.getOfferInfoLight().setStatus(1);
                        } else {
                            duplicateOffer.getOfferInfoLight().setStatus(0);
                        }

                        // Both formats are built for each instance from keys of
                        // UserLoginObjectRequest: the first parses stored dates, the second
                        // renders the date shown to the user.
                        SimpleDateFormat format = new SimpleDateFormat(UserLoginObjectRequest.toString(""));
                        SimpleDateFormat formatToBeDisplayed = new SimpleDateFormat(UserLoginObjectRequest.toString(""));

                        try {

                            // A null or empty added date leaves the date fields untouched here.
                            if (duplicate.getPromotionWalletAddedDate() != null && !duplicate.getPromotionWalletAddedDate().isEmpty()) {
                                Date addedDate;
                                // A string matching the pattern from UserLoginObjectRequest is
                                // read as epoch milliseconds, and any other string goes through
                                // format; a matching string that Long.parseLong rejects throws
                                // NumberFormatException, which only the outer catch handles.
                                if (duplicate.getPromotionWalletAddedDate()
                                        .matches(UserLoginObjectRequest.toString(""))) {
                                    addedDate = new Date(Long.parseLong(duplicate.getPromotionWalletAddedDate()));
                                } else {
                                    addedDate = format.parse(duplicate.getPromotionWalletAddedDate());
                                }


                                duplicateOffer.setPromoWalletAddedDate(duplicate.getPromotionWalletAddedDate());
                                duplicateOffer.getOfferInfoLight().setPromotionDateAdded(formatToBeDisplayed.format(addedDate));
                                duplicateOffer.getOfferInfoLight().setPromotionWalletAddedDate(addedDate.getTime());
                                duplicateOffer.getOfferInfoLight().setPromoWalletAddedDate(duplicate.getPromotionWalletAddedDate());
                            }
                        } catch (ParseException e) {
                            CLog.e(UserLoginObjectRequest.toString(""), Log.getStackTraceString(e));
                            // An unparsable date sets the millisecond value to 0, and the instance
                            // is still added.
                            duplicateOffer.getOfferInfoLight().setPromotionWalletAddedDate(0L);
                        }

                        // Each instance takes its own one-time redeem code as UPC, which makes it,
                        // with the added date, the only data read from the instance rather than
                        // the parent.
                        duplicateOffer.setUpc(duplicate.getOneTimeRedeemCode());

                        newWallet.offers.add(duplicateOffer);
                        newWallet.offersLight.add(duplicateOffer.getOfferInfoLight());
                    }
                }
            } catch (Exception e) {
                // Logged and skipped; the loop continues with the next wallet entry.
                CLog.e(UserLoginObjectRequest.toString(""), Log.getStackTraceString(e));
            }
        }
        return newWallet;
    }
}
