/*
 * Holds no data of its own, only the nested TriggerType and TriggerMode enums.
 */
package module.session.postdata;

public class CatchPromotionPostData_new {

    // What caught the promotion; the names are the server's trigger types
    public enum TriggerType {
        push,
        daily,
        beacon
    }

    // How the catch was started
    public enum TriggerMode {
        auto
    }
}
