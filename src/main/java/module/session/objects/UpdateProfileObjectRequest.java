/*
 * Reply type adding only a public accountDisabled flag to RestObjectRequest's fields.
 */
package module.session.objects;

public class UpdateProfileObjectRequest extends RestObjectRequest {

    public boolean accountDisabled;
}
