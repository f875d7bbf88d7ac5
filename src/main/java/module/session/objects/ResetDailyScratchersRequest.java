/*
 * Reply type whose three private fields have getters only, so inside this code they are filled
 * only by reflection-based parsing.
 */
package module.session.objects;

public class ResetDailyScratchersRequest extends RestObjectRequest {

    private int dailiesNumber;
    private int daily_catch;
    private boolean scratcher_added;

    public int getDailiesNumber() {
        return dailiesNumber;
    }

    public int getDaily_catch() {
        return daily_catch;
    }

    public boolean isScratcher_added() {
        return scratcher_added;
    }
}
