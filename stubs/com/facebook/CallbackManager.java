// Stand-in for the Facebook SDK: routes activity results to the dialogs; the stand-in dialogs answer without one.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        /**
         * Always reports the result as unhandled here; the real manager passes results to
         * registered callbacks.
         */
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
