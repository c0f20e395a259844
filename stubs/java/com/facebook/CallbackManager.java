// Stand-in for the Facebook sign-in SDK's callback manager (a hosted sign-in that can't be had
// here): no sign-in flow is ever started, so no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when the result belonged to a sign-in flow. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // No sign-in flow runs here, so no result is ours.
                    return false;
                }
            };
        }
    }
}
