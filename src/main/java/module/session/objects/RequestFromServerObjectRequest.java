/*
 * Reply type adding a nested Requirements of five public strings. RequestFromServerTask passes the
 * whole object on only when error is 0.
 */
package module.session.objects;

public class RequestFromServerObjectRequest extends RestObjectRequest {

    public Requirements requirements;

    public static class Requirements {
        public String reqFieldMessage;
        public String reqFieldType;
        public String reqFieldName;
        public String onUserAppoveMessage;
        public String onUserRejectMessage;
    }
}
