// Stand-in for Play services' OnFailureListener (com.google.android.gms.tasks): the served tasks
// library brings androidx-based Play services. Written from the app's calls.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
