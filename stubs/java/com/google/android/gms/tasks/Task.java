// Stand-in for Play services' Task (com.google.android.gms.tasks): the served tasks library brings
// androidx-based Play services. A task that has already finished successfully; as Play services
// does, it calls each completion listener added to it on the main thread. Written from the app's calls.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    public boolean isSuccessful() {
        return true;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** The task succeeded, so failure listeners are never called. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
