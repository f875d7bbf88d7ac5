/*
 * Holds session values as public fields: a touch-catch record of its own nested type, the daily
 * touch limit, the catches left and a scratcher share amount.
 */
package module.session.objects;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SessionObjectRequest extends RestObjectRequest {

    @Expose
    public TouchCatch touchCatch;

    public int touchLimitPerDay;
    public int daily_catch_left;

    public int scratcherShareAddAmount;


    public static class TouchCatch {
        public String touchValue;
        public List<String> touchValues;
        public long lastUpdated;
    }
}
