// Stand-in for Google Play services' Task: an already finished task holding a result or the
// failure that getResult() throws.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;
    private final RuntimeException failure;

    public Task(TResult result, RuntimeException failure) {
        this.result = result;
        this.failure = failure;
    }

    public TResult getResult() {
        if (failure != null) {
            throw failure;
        }
        return result;
    }
}
