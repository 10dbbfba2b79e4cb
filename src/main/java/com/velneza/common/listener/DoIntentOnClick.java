package com.velneza.common.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * When you click on a {@link View} with this listener, you click to go to the new {@link Intent} passed in parameter.
 * This is a shortcut instead of making an anoymous listener for each onClick() because a lot of other class have flags
 * added to the intent (with extras). Can be used directly when creating listener.
 */
public class DoIntentOnClick implements View.OnClickListener {

  private final Intent mIntent;
  private final Context mOwner;

  /**
   * Constructor of the listener.
   * 
   * @param owner
   *          {@link Context}
   * @param intent
   *          when user clicks, After click, current Activity will close with finish().
   */
  public DoIntentOnClick(final Context owner, final Intent intent) {
    mIntent = intent;
    mOwner = owner;
  }

  /*
   * (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(final View v) {
    // The owner must be an Activity, since it is cast to one and finished right after the new
    // Intent is started; any other Context makes the cast fail.
    mOwner.startActivity(mIntent);
    ((Activity) mOwner).finish();
  }
}
