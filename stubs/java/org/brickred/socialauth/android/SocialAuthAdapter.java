// Stand-in for SocialAuth Android's SocialAuthAdapter: a sign-in service, not rebuilt.
// No account can sign in here, so every sign-in and every post reports an error.
package org.brickred.socialauth.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class SocialAuthAdapter {

    private static final String TAG = "SocialAuth";
    private static final String NO_SIGN_IN = "No account can sign in here";

    public enum Provider {
        FACEBOOK, TWITTER
    }

    private final DialogListener listener;

    public SocialAuthAdapter(DialogListener listener) {
        this.listener = listener;
    }

    public void authorize(Context context, Provider provider) {
        Log.d(TAG, "authorize " + provider + ": " + NO_SIGN_IN);
        listener.onError(new SocialAuthError(NO_SIGN_IN, null));
    }

    public void updateStatus(String message, SocialAuthListener<Integer> listener) {
        Log.d(TAG, "updateStatus refused: not signed in");
        listener.onError(new SocialAuthError("Not signed in; status not posted", null));
    }

    public void uploadImageAsync(String message, String fileName, Bitmap bitmap, int quality,
            SocialAuthListener<Integer> listener) throws Exception {
        Log.d(TAG, "uploadImageAsync refused: not signed in");
        listener.onError(new SocialAuthError("Not signed in; image not uploaded", null));
    }

    /** Returns false: no provider was ever signed in. */
    public boolean signOut(String providerName) {
        Log.d(TAG, "signOut " + providerName + ": nothing to sign out");
        return false;
    }
}
