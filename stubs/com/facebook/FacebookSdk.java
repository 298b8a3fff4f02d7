// Stand-in for the Facebook SDK's FacebookSdk (com.facebook): Facebook sign-in is an outside service
// that can't be had here (see FacebookActivity). The stand-in needs no set-up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
