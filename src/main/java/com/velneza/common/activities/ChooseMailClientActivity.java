/*
 * Shows a list of apps that can take a text/html share of a subject, a message and an optional
 * URI, and hands the share to the app that is tapped. onCreate reads these values from the
 * launching intent and asks the package manager which activities accept such an ACTION_SEND. It
 * skips any whose process name contains one of the listed texts and builds one icon-and-label row
 * for each app that remains, each row carrying an intent aimed at that activity. The rows go into
 * mListOfViews, which the Rows adapter serves by position.
 */
package com.velneza.common.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.R;
import com.velneza.common.listener.DoIntentOnClick;

import java.util.List;
import java.util.Vector;

/**
 * Share chooser whose list adapter serves prebuilt rows. It lists the apps that accept a text/html
 * ACTION_SEND, except those matched by the process-name filter below.
 */
public class ChooseMailClientActivity extends RootActivity {
	private final static String TAG = "FilteredShare";
	/**
	 * Rows follow the order of the package manager's results, minus the filtered ones; the vector
	 * is filled only in onCreate and read by Rows.
	 */
	Vector<View> mListOfViews = new Vector<View>();
	private ListView shareListView;
	private Uri mUri;
	private String mSubject;
	private String mMessage;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_mail_client);

		shareListView = findViewById(R.id.shareListView);
		// The adapter reads the vector on every call, so the rows added further down this method
		// are present when the list first lays out. Rows added after that are not announced, as
		// the adapter keeps no observers.
		shareListView.setAdapter(new Rows());

		// get some default attributes
		final Intent intent = getIntent();
		// Each extra may be absent and then is null; the URI is parsed only when present, so mUri
		// stays null otherwise.
		mSubject = intent.getStringExtra("subject");
		mMessage = intent.getStringExtra("message");
		String uri = intent.getStringExtra("uri");
		if ( uri != null )
			mUri = Uri.parse(uri);


		// This intent only decides which activities are listed: resolution depends on the action
		// and type, not on the extras.
		final Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/html");
		i.putExtra("subject", mSubject);
		i.putExtra(Intent.EXTRA_TEXT, mMessage);
		if ( mUri != null )
		{
			i.putExtra(Intent.EXTRA_STREAM, mUri);
		}
		final PackageManager packageManager = getPackageManager();
		// With flags 0, matches are not limited to activities in the default category.
		List<ResolveInfo> list = packageManager.queryIntentActivities(i, 0);

		for (int n = 0; n < list.size(); n++) {
			final Drawable d = list.get(n).loadIcon(packageManager);
			final int width = d.getIntrinsicWidth();
			final int height = d.getIntrinsicHeight();
			if (width == height && width > 20) {
			}
		}

		for (int n = 0; n < list.size(); n++) {
			final ResolveInfo info = list.get(n);
			System.out.println(info.activityInfo.name + "::" + info.activityInfo + "::" + info.activityInfo.processName);

			// Skip apps that should not be offered in the list
			final boolean shouldFilter = info.activityInfo.processName.contains("com.google.android.googlequicksearchbox") || info.activityInfo.processName.contains("com.android.bluetooth")
					|| info.activityInfo.processName.contains("mobi.beyondpod") || info.activityInfo.processName.contains("com.google.android.apps.translate")
					|| info.activityInfo.processName.contains("com.dropbox") || info.activityInfo.processName.contains("com.evernote") || info.activityInfo.processName.contains("com.google.zxing")
					|| info.activityInfo.processName.contains("com.sec") || info.activityInfo.processName.contains("flipboard") || info.activityInfo.processName.contains("com.skype")
					|| info.activityInfo.processName.contains("com.milkway.activity.shareYoutube") || info.activityInfo.processName.contains("com.facebook")
					|| info.activityInfo.processName.contains("jp.naver.line") || info.activityInfo.processName.contains("com.twitter")
					|| info.activityInfo.processName.contains("com.linkedin") || info.activityInfo.processName.contains("com.whatsapp")
					|| info.activityInfo.processName.contains("com.google.android.apps.plus") || info.activityInfo.processName.contains("com.android.mms")
					|| info.activityInfo.processName.contains("com.firestudio.movietube") || info.activityInfo.processName.contains("org.mozilla")
					|| info.activityInfo.processName.contains("lysesoft.andftp") || info.activityInfo.processName.contains("lysesoft.andsmb") || info.activityInfo.processName.contains("com.viber")
					|| info.activityInfo.processName.contains("com.box");

			// The test is a substring match on the process name, so "com.sec" also skips a process
			// named, for example, "com.secure.app".
			if (shouldFilter) {
				continue;
			} else {
				final Drawable d = info.loadIcon(packageManager);

				// horizontal row layout
				final LinearLayout rl = new LinearLayout(this);
				rl.setOrientation(LinearLayout.HORIZONTAL);

				// Image View
				final ImageView iv = new ImageView(this);
				iv.setImageDrawable(d);
				// getDimension gives pixels as a float and the cast truncates, so 48.75 becomes
				// 48; the icon is this size on both sides.
				final int dimens = (int) getResources().getDimension(R.dimen.share_icon_size);
				iv.setLayoutParams(new LinearLayout.LayoutParams(dimens, dimens));
				rl.addView(iv);

				// To Make Rows clickable
				rl.setBackgroundResource(R.drawable.share_list_background_colors);

				// Text View Name of the application
				final TextView nameTextView = new TextView(this);
				nameTextView.setText(info.loadLabel(packageManager));
				nameTextView.setTextColor(Color.BLACK);
				final LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				textViewParams.gravity = Gravity.CENTER_VERTICAL;
				// The left padding of 20 is in pixels, not dp, and sets the gap between the icon
				// and the label.
				nameTextView.setPadding(20, 0, 0, 0);
				nameTextView.setLayoutParams(textViewParams);
				rl.addView(nameTextView);

				// create an intent
				final Intent myShareIntent = new Intent(Intent.ACTION_SEND);
				myShareIntent.setType("text/html");
				myShareIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
				myShareIntent.putExtra(Intent.EXTRA_TEXT, mMessage);
				if (mUri != null) {
					myShareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
				}
				// Setting the component makes the intent explicit, so it goes only to the activity
				// this row stands for, not to a chooser.
				myShareIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));

				// Each row's listener is given its own intent, built with the same type, text and
				// stream as the query above.
				rl.setOnClickListener(new DoIntentOnClick(this, myShareIntent));

				// add to the list of views
				mListOfViews.add(rl);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume called");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart called");

		FlurryAgent.onStartSession(this, MSBaseConfig.get("KEY_FLURRY_CODE"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop called");
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		// The base class's onDestroy clears this activity as the app's current one and unregisters
		// it from Utils.
		super.onDestroy();

	}

	public void onCancel() {
	}

	public void onComplete(final Bundle values) {
	}

	/**
	 * The list's adapter over the prebuilt rows. It is a member class, as an Activity can't be a
	 * ListAdapter itself: both declare getAutofillOptions() with other return types.
	 */
	private final class Rows implements ListAdapter {
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public int getCount() {
		// One count per prebuilt row; an empty vector gives zero rows.
		return mListOfViews.size();
	}

	@Override
	public Object getItem(final int position) {
		// No item objects or ids are exposed; rows are known only by their position.
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public int getItemViewType(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// convertView is ignored and the stored row itself is returned, so each row is one live
		// view reused for its position and never recycled.
		return mListOfViews.get(position);
	}

	@Override
	public int getViewTypeCount() {
		// One view type goes with the fixed zero returned by getItemViewType.
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isEnabled(final int position) {
		return true;
	}

	@Override
	public void registerDataSetObserver(final DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer) {

	}
	}

	/**
	 * The base class uses this name in its Flurry events and in makeFlurrySuffix.
	 */
	@Override
	public final String TAG() {
		return TAG;
	}

}
