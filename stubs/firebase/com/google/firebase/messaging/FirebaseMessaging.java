/*
 * Stand-in for Google's FirebaseMessaging: the push service cannot run here. It has only the
 * members the app calls; each topic call returns a Task of the served play-services-tasks that
 * has already completed, so the app's completion listeners run as they would after a reply.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // The topic is ignored and the Task is already complete, whereas the real class's Task
        // finishes only after the push service answers and may fail.
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return Tasks.forResult(null);
    }
}
