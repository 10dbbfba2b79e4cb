// Stand-in for SocialAuth Android's SocialAuthListener: hears how a post ended.
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {

    void onExecute(T t);

    void onError(SocialAuthError e);
}
