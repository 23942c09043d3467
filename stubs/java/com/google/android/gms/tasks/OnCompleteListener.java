/*
 * Stand-in for Google Play services' OnCompleteListener (com.google.android.gms:play-services-tasks).
 * Not the real library: the callback a stand-in Task calls when it is complete.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
