/* Stand-in for Play services' Task: the result of a piece of work, with the members the app calls. */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    /** The listener hears of completion on the main thread. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
