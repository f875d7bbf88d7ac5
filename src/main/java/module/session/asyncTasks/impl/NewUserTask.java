/*
 * Runs LoginTask's request and reply handling unchanged against a different decoded path, set
 * after LoginTask's field initializer.
 */
package module.session.asyncTasks.impl;

import android.content.Context;

// A new user is answered as a login is: a LoginStatus, which its NewUserStatusCallback gets
public class NewUserTask extends LoginTask {

    public NewUserTask(Context context) {
        super(context);
        apiURL = CatchImpressionTask$SessionStatusTask.createSocket("");
    }
}
