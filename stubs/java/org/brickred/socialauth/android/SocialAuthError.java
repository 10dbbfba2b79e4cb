// Stand-in for SocialAuth Android's SocialAuthError: an error from the sign-in service.
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {

    private static final long serialVersionUID = 1L;

    public SocialAuthError(String message, Exception cause) {
        super(message, cause);
    }
}
