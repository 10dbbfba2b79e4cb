/*
 * Shares a message and optional bitmap to Facebook, Twitter or email, keeping everything in static
 * fields. The Facebook and Twitter paths call setSocialAuth, which builds a fresh
 * SocialAuthAdapter and shows a progress dialog, then start authorization. ResponseListener later
 * reads the stored message, bitmap and platform to either upload the image or post a status. Email
 * skips authorization and opens ChooseMailClientActivity with the subject, the message and an
 * optional file Uri from saveBitmapInSD. Because the fields are shared, callbacks always see the
 * values of the most recent share call.
 */
package com.velneza.common.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.velneza.common.MSBaseConfig;
import com.velneza.common.R;
import com.velneza.common.activities.ChooseMailClientActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.text.Normalizer;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class ShareEngine {
  private static final String TAG = "ShareEngine";
  /**
   * Only shareFacebook and shareTwitter set this, and onError reads it to pick the provider to
   * sign out.
   */
  private static int mPlatform;
  private static SocialAuthAdapter mAdapter;
  private static ProgressDialog mDialog;
  private static String mMessage;
  private static String mSubject;
  private static Bitmap mBitmap;
  /**
   * Holds the path of the last image written by saveBitmapInSD so that deleteBitmapInSD can remove
   * it.
   */
  private static String tmpBitmapInSD = "";
  public static Activity currentActivity;

  public static final int PLATFORM_FACEBOOK = 1;
  public static final int PLATFORM_TWITTER = 2;
  public static final int PLATFORM_EMAIL = 3;
  public static final int PLATFORM_SHARE = 4;

  /**
   * Replaces the adapter and dialog on every call, so it must run before mAdapter is used. The
   * dialog can be cancelled with back but not by touching outside it.
   */
  private static void setSocialAuth() {
    // First Setup
    currentActivity = MSBaseConfig.getCurrentActivity();
    mAdapter = new SocialAuthAdapter(new ResponseListener());
    mDialog = new ProgressDialog(currentActivity);
    mDialog.setCancelable(true);
    mDialog.setCanceledOnTouchOutside(false);
    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mDialog.show();
    mDialog.setMessage(currentActivity.getResources().getString(R.string.Authenticating___));
  }

  public static void shareFacebook(String msg, Bitmap bmp) {
    // The message, bitmap and platform are stored before authorize so that ResponseListener finds
    // them when authorization completes.
    setSocialAuth();
    mMessage = msg;
    mBitmap = bmp;
    mPlatform = PLATFORM_FACEBOOK;
    mAdapter.authorize(currentActivity, Provider.FACEBOOK);
  }

  public static void shareTwitter(String msg, Bitmap bmp) {
    setSocialAuth();
    mMessage = msg;
    mBitmap = bmp;
    mPlatform = PLATFORM_TWITTER;
    mAdapter.authorize(currentActivity, Provider.TWITTER);
  }

  public static void shareEmail(String msg, String subject, Bitmap bmp) {
    // The email path never touches mAdapter or mDialog, so no authentication dialog appears.
    currentActivity = MSBaseConfig.getCurrentActivity();
    mMessage = msg;
    mSubject = subject;
    mBitmap = bmp;
    final Intent intent = new Intent(currentActivity, ChooseMailClientActivity.class);
    intent.putExtra("subject", subject);
    intent.putExtra("message", msg);
    // Only a bitmap that was written to external storage is passed on as a "uri" extra; otherwise
    // the mail screen gets just the subject and message.
    if (mBitmap != null) {
      final Uri uri = saveBitmapInSD(mBitmap);
      if (uri != null)
        intent.putExtra("uri", uri.toString());
    }
    currentActivity.startActivity(intent);
  }

  /**
   * Writes to a fixed file name inside the configured app folder on external storage, so each call
   * overwrites the previous image and updates tmpBitmapInSD.
   */
  private static Uri saveBitmapInSD(Bitmap bitmap) {
    final String root = Environment.getExternalStorageDirectory().toString();
    final File myDir = new File(root + "/" + MSBaseConfig.get("KEY_APP_FOLDER_NAME"));
    if (!myDir.exists()) {
      myDir.mkdir();
    }
    final String name = "quoteoftheday.jpeg";
    final File file = new File(myDir.getAbsolutePath(), name);
    tmpBitmapInSD = file.getAbsolutePath();
    try {
      final FileOutputStream out = new FileOutputStream(file);
      // Write errors are printed, and no Uri is returned when the file could not be written.
      final boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
      out.flush();
      out.close();
      if (!written)
        return null;
    } catch (final FileNotFoundException e) {
      e.printStackTrace();
      return null;
    } catch (final Exception e) {
      e.printStackTrace();
      return null;
    }
    return Uri.fromFile(file);
  }

  /**
   * Removes the file at the path recorded by saveBitmapInSD, only if it exists.
   */
  public void deleteBitmapInSD() {
    final File file = new File(tmpBitmapInSD);
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * Receives the authorization outcome. On success the share goes out; on back, cancel or error
   * the progress dialog is dismissed.
   */
  private static final class ResponseListener implements DialogListener {
    @Override
    public void onComplete(Bundle values) {
      if (mBitmap != null) {
        mDialog.setMessage(currentActivity.getString(R.string.LOADING));
        // NFD splits accented letters into a base letter plus a combining mark, and the replaceAll
        // then drops every non-ASCII character, so "café" becomes "cafe" before the upload.
        mMessage = (Normalizer.normalize(mMessage, Normalizer.Form.NFD));
        mMessage = (mMessage.replaceAll("[^\\p{ASCII}]", ""));
        try {
          mAdapter.uploadImageAsync(mMessage, "picture.jpg", mBitmap, 25, new UploadImageListener());
        } catch (final Exception e) {
          mDialog.dismiss();
          Toast.makeText(MSBaseConfig.getContext(), R.string.The_service_encountered_an_error__Please_try_again_later_,
              Toast.LENGTH_SHORT).show();
        }
      } else {
        // The result of the status update arrives later in MessageListener. The dialog is
        // dismissed and the Saved toast is shown right away, without waiting for it.
        mAdapter.updateStatus(mMessage, new MessageListener());
        mDialog.dismiss();
        Toast.makeText(MSBaseConfig.getContext(), R.string.Saved_, Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void onBack() {
      Log.d("Share-Button", "Dialog Closed by pressing Back Key");
      mDialog.dismiss();
    }

    @Override
    public void onCancel() {
      Log.d("Custom-UI", "Cancelled");
      mDialog.dismiss();
    }

    @Override
    public void onError(SocialAuthError error) {
      Log.d("Custom-UI", "Error");
      // Any platform other than Facebook and Twitter dismisses the dialog without signing out.
      switch (mPlatform) {
        case PLATFORM_FACEBOOK:
          mAdapter.signOut(Provider.FACEBOOK.toString());
          break;
        case PLATFORM_TWITTER:
          mAdapter.signOut(Provider.TWITTER.toString());
          break;
      }
      mDialog.dismiss();
    }
  }

  private final static class MessageListener implements SocialAuthListener<Integer> {
    @Override
    public void onExecute(Integer t) {
      // Unboxes the HTTP status. 200, 201 and 204 count as success; any other code, such as 400,
      // shows the error toast.
      final int status = t.intValue();
      if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED || status == HttpURLConnection.HTTP_NO_CONTENT)
        Toast.makeText(MSBaseConfig.getContext(), R.string.Saved_, Toast.LENGTH_SHORT).show();
      else {
        Toast.makeText(MSBaseConfig.getContext(), R.string.The_service_encountered_an_error__Please_try_again_later_,
            Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void onError(SocialAuthError e) {
      Toast.makeText(MSBaseConfig.getContext(), R.string.The_service_encountered_an_error__Please_try_again_later_,
          Toast.LENGTH_SHORT).show();
    }
  }

  private static final class UploadImageListener implements SocialAuthListener<Integer> {
    @Override
    public void onExecute(Integer t) {
      // Both callbacks dismiss the dialog opened by setSocialAuth. Only success shows a toast, and
      // it logs the returned status.
      Log.d("ShareActivity", "Uploading Data");
      mDialog.dismiss();
      Log.d("ShareActivity", String.valueOf(t));
      Toast.makeText(MSBaseConfig.getContext(), R.string.Saved_, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SocialAuthError e) {
      mDialog.dismiss();
    }
  }
}
