// Stand-in for the Facebook SDK's Profile (com.facebook): the user of the current AccessToken.
package com.facebook;

import android.net.Uri;

public final class Profile {

    private final AccessToken token;

    private Profile(AccessToken token) {
        this.token = token;
    }

    /** The signed-in user's profile, or null before a sign-in. */
    public static Profile getCurrentProfile() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : new Profile(token);
    }

    public String getId() {
        return token.user.getString("id");
    }

    /** The picture link the provider gave; the size is the provider's to serve. */
    public Uri getProfilePictureUri(int width, int height) {
        // No picture field gives an empty Uri, not the SDK's Graph link.
        return Uri.parse(token.user.getString("picture", ""));
    }
}
