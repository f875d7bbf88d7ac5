/*
 * Extends UserLoginObjectRequest with an initialized flag and a udid string.
 */
package module.session.objects;

public class SyndicatedUserLoginRequest extends UserLoginObjectRequest {

    public boolean initialized;
    public String udid;
}
