/*
 * Declares a trigger source driven by an untyped configuration object. It reports code events, and
 * STARTED or STOPPED status, through the listener given to setOnTriggerEventListener. Only init
 * and start can fail, with ResourceInitException, and string parameters travel as a HashMap
 * through setParam and getParams.
 */
package module.Trigger;

import java.util.HashMap;

import module.Trigger.abstractClasses.AbstractTrigger;

public interface TriggerInterface {

    interface OnCodeTriggerEventListener {
        void onCodeTriggerEvent(AbstractTrigger.CodeTriggerEvent event);

        void onTriggerStatus(TriggerStatus status);
    }

    enum TriggerStatus {
        STARTED,
        STOPPED
    }

    class ResourceInitException extends Exception {
        public ResourceInitException(String message) {
            super(message);
        }
    }

    void setOnTriggerEventListener(OnCodeTriggerEventListener callback);

    void init(Object configuration) throws ResourceInitException;

    void start(Object configuration) throws ResourceInitException;

    void stop(Object configuration);

    void shutdown();

    void setParam(HashMap<String, String> param);

    HashMap<String, String> getParams();

    String getVersion();
}
