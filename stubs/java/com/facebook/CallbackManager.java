// Stand-in for the Facebook SDK's CallbackManager: an opaque handle that login callbacks are
// registered against.
package com.facebook;

public interface CallbackManager {

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
