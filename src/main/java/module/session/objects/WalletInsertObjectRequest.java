/*
 * Reply type adding a success flag and one PromotionObject in allPromotionData.
 */
package module.session.objects;

public class WalletInsertObjectRequest extends RestObjectRequest {

    public boolean success;
    public PromotionObject allPromotionData;
}
