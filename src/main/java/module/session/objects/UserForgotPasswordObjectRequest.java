/*
 * Reply type adding only a public displayMessage string to the base reply fields.
 */
package module.session.objects;

public class UserForgotPasswordObjectRequest extends RestObjectRequest {

    public String displayMessage;
}
