/*
 * Reply type adding nothing beyond RestObjectRequest's error, errorMessage and requestFromServer.
 */
package module.session.objects;

public class GetTermsObjectRequest extends RestObjectRequest {
}
