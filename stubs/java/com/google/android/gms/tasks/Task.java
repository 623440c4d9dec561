// Stand-in for Play services' Task (com.google.android.gms.tasks): the served tasks library brings
// androidx-based Play services. A task that has already finished successfully; it calls each
// completion listener added to it at once. Written from the app's calls.
package com.google.android.gms.tasks;

public class Task<TResult> {
    public boolean isSuccessful() {
        return true;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    /** The task succeeded, so failure listeners are never called. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
