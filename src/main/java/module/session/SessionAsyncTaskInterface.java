/*
 * Declares the handle of one session request: the param it was built from, and blocking access to
 * its outcome.
 */
package module.session;

import java.util.concurrent.ExecutionException;

// A network task of the session module
public interface SessionAsyncTaskInterface {

    SessionInterface.NetworkRequestParam getParam();

    // waits for the task and gives its result
    Object getSync() throws InterruptedException, ExecutionException;
}
