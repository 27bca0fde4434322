/*
 * Stand-in for the Facebook SDK's CallbackManager (see FacebookSdk). The stand-in's logins and
 * dialogs answer their callbacks at once, so no activity result is left for it to hand on.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false; the SDK's returns true when a registered callback handles the
                    // request code.
                    return false;
                }
            };
        }
    }
}
