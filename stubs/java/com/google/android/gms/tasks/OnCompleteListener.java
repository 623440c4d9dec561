// Stand-in for Play services' OnCompleteListener (com.google.android.gms.tasks): the served tasks
// library brings androidx-based Play services. Written from the app's calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
