// Stand-in for the Facebook SDK's AccessToken (com.facebook): the sign-in of one user, holding the
// fields the provider handed back for that user (see FacebookActivity). Graph requests and the
// current Profile answer from it.
package com.facebook;

import android.os.Bundle;

public final class AccessToken {

    private static AccessToken current;
    final Bundle user;

    public AccessToken(Bundle user) {
        this.user = new Bundle(user);
    }

    /**
     * Package-private here; public in the SDK.
     */
    static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
