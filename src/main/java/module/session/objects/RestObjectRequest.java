/*
 * Common reply shape every task reads: numeric error, errorMessage and the requestFromServer flag.
 */
package module.session.objects;

public class RestObjectRequest extends JSONObjectBased {

    public int error;
    public String errorMessage;
    public boolean requestFromServer;
}
