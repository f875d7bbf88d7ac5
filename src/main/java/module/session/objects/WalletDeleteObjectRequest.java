/*
 * Reply type with nothing beyond RestObjectRequest's error, errorMessage and requestFromServer.
 */
package module.session.objects;

public class WalletDeleteObjectRequest extends RestObjectRequest {
}
