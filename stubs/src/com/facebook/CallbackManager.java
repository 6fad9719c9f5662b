// Stand-in for the Facebook SDK (a sign-in and social service whose real SDK calls Facebook's
// servers when it starts): only the members the app calls.
// No login or share result comes back here, so nothing is handled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
