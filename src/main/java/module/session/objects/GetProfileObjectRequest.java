/*
 * Wraps one nested AllUserDetails record with a profile's status and activity codes, email,
 * gender, login method and birth year.
 */
package module.session.objects;

public class GetProfileObjectRequest extends RestObjectRequest {
    public AllUserDetails allUserDetails;

    public static class AllUserDetails{
        public int status;
        public int userIsActive;
        public String userEmail;
        public String userGender;
        public String loginMethod;
        public String userBirthYear;
    }
}
