/*
 * Drives the quote-of-the-day screen. Two ScrollHandlers page three recycled views each, one for
 * background images and one for quote texts, and the text handler tells the date picker, overlays
 * and glue listener about each page change. Touches go through dispatchTouchEvent, which hands
 * them to a TouchDispatcher only after init() has set initDone and while neither the sharing flag
 * nor the interstitial flag is raised. Purchases go through a BillingProcessor, and their outcome
 * is kept as strings in SharedPreferenceHandler, which later checks read instead of asking billing
 * again. A static weak reference, set at the end of onCreate and cleared in onDestroy, lets other
 * code reach the live instance.
 */
package com.peltetor.quoteoftheday.activities.quotes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.peltetor.quoteoftheday.ADIDClass;
import com.peltetor.quoteoftheday.Global;
import com.peltetor.quoteoftheday.MSDate;
import com.peltetor.quoteoftheday.R;
import com.peltetor.quoteoftheday.activities.popups.MVMiniNewsActivity;
import com.peltetor.quoteoftheday.activities.popups.PopupComments;
import com.peltetor.quoteoftheday.activities.popups.PopupFeedback;
import com.peltetor.quoteoftheday.activities.popups.PopupInfo;
import com.peltetor.quoteoftheday.activities.popups.PopupLanguage;
import com.peltetor.quoteoftheday.activities.popups.PopupMiniNews;
import com.peltetor.quoteoftheday.activities.popups.PopupRate;
import com.peltetor.quoteoftheday.activities.popups.PopupRateStep2;
import com.peltetor.quoteoftheday.activities.popups.PopupShare;
import com.peltetor.quoteoftheday.activities.quotes.content.ImageManager;
import com.peltetor.quoteoftheday.activities.quotes.content.Quote;
import com.peltetor.quoteoftheday.activities.quotes.content.QuoteManager;
import com.peltetor.quoteoftheday.activities.quotes.model.ComebackTomorrowView;
import com.peltetor.quoteoftheday.activities.quotes.model.DatePickerLabel;
import com.peltetor.quoteoftheday.activities.quotes.model.DatePickerWindow;
import com.peltetor.quoteoftheday.activities.quotes.model.LanguageModel;
import com.peltetor.quoteoftheday.activities.quotes.model.RightOverlay;
import com.peltetor.quoteoftheday.activities.quotes.model.ScrollHandler;
import com.peltetor.quoteoftheday.activities.quotes.model.ScrollHandlerToChartboostManagerGlueCodeClass;
import com.peltetor.quoteoftheday.activities.quotes.model.ShareInputView;
import com.peltetor.quoteoftheday.activities.quotes.model.SharingOverlay;
import com.peltetor.quoteoftheday.activities.quotes.model.Splash;
import com.peltetor.quoteoftheday.activities.quotes.model.Tutorial;
import com.peltetor.quoteoftheday.activities.quotes.touch.TouchDispatcher;
import com.peltetor.quoteoftheday.activities.quotes.touch.TouchHandler;
import com.peltetor.quoteoftheday.adapters.LanguagesAdapter;
import com.peltetor.quoteoftheday.data.AppData;
import com.peltetor.quoteoftheday.data.DataReadyListener;
import com.peltetor.quoteoftheday.services.LocalNotification;
import com.peltetor.quoteoftheday.utils.SharedPreferenceHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velneza.common.MSBaseConfig;
import com.velneza.common.Utils;
import com.velneza.common.activities.RootActivity;
import com.velneza.common.animations.FadeView;
import com.velneza.common.feedback.MarketingManager;
import com.velneza.common.feedback.RegisterAppOpen;
import com.onesignal.OneSignal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements DataReadyListener so QuoteManager can call dataIsReady once quotes load, and
 * IBillingHandler so the BillingProcessor created in onCreate reports purchases back here.
 */
public class QuoteActivity extends RootActivity implements DataReadyListener, BillingProcessor.IBillingHandler {

    /**
     * Content sources for the two scroll handlers; textManager is also handed out through
     * quoteManager().
     */
    private final ImageManager imageManager = new ImageManager();
    private final QuoteManager textManager = new QuoteManager();
    /**
     * Three views filled by setReferencesToIds and recycled by the image scroll handler.
     */
    public ImageView imageViews[];
    BillingProcessor bp;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Stays false until init() runs; until then dispatchTouchEvent reports every touch outside the
     * ad banner as unhandled.
     */
    public boolean initDone = false;
    private TextView quoteViews[];
    private ScrollHandler imageScrollHandler;
    private ScrollHandler textScrollHandler;
    private SharingOverlay sharingOverlay;
    private RightOverlay rightOverlay;
    private DatePickerLabel datePicker;
    private DatePickerWindow datePickerWindow;
    private ShareInputView shareInputView;
    private ImageButton sendImageButton;
    private ImageButton cancelImageButton;
    private ComebackTomorrowView tomorrowView;
    private ImageView tomorrowBackground;
    private TouchDispatcher touchDispatcher;
    /**
     * Static, so every instance shares the size measured by the latest onCreate; HEIGHT excludes
     * the status bar estimate from statusBarHeight.
     */
    private static int WIDTH;
    private static int HEIGHT;
    private Splash splash;
    private View view;
    private AdView mAdView;
    /**
     * Pixel heights that statusBarHeight returns for low, medium, and high or extra-high density
     * screens.
     */
    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
    private Tutorial tutorialPage1;
    private Tutorial tutorialPage2;
    private Tutorial tutorialPage3;
    private Tutorial tutorialPage4;
    private ArrayList<Tutorial> tutorials = new ArrayList<>();

    /**
     * Weak, so this static field does not keep a destroyed activity alive.
     */
    private static WeakReference<QuoteActivity> quoteActivityWeakReference = null;

    /**
     * Raised by share, displayTutorial and displayDatePickerWindow, and lowered by hideTutorials;
     * while it is set, touches skip the TouchDispatcher.
     */
    public boolean touchScreenDisabledForSharing = false;
    /**
     * Raised and lowered by interstitialDidShow and interstitialDidHide, independent of the
     * sharing flag.
     */
    private boolean touchScreenDisabledForChartboost = false;
    /**
     * Touch input counts as enabled only when both blocking flags are false; each call also logs
     * both flags.
     */
    public boolean touchScreenEnabled() {
        boolean enabled = !touchScreenDisabledForSharing && !touchScreenDisabledForChartboost;
        Utils.DLog.e(TAG(), "touchScreenEnabled = " + enabled + " | disabled4Sharing = " + touchScreenDisabledForSharing + " | disabled4Chart = " + touchScreenDisabledForChartboost);
        return enabled;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, setReferencesToIds included.
        setContentView(R.layout.layout_quote);
        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The activity is its own billing handler, so purchases started later from the language
        // button or disableAds arrive in onProductPurchased.
        bp = new BillingProcessor(this,com.peltetor.quoteoftheday.utils.Utils.IAP_LISENCE_KEY,this);
        bp.initialize();

        ADIDClass adidClass = new ADIDClass();
        adidClass.checkGooglePlayServicesAvailability(getApplicationContext());
        Log.v("Test", "Google AD ID: " + Global.getADID(MSBaseConfig.getContext()));

        // Connects local references to the corresponding screen elements
        setReferencesToIds();

        // HEIGHT subtracts the status bar estimate; a medium-density display 800 px high gives 800
        // - 25 = 775.
        Display display = getWindowManager().getDefaultDisplay();
        WIDTH = display.getWidth();
        HEIGHT = display.getHeight() - statusBarHeight();
        Log.d(TAG(), "DeviceSize: " + Utils.deviceSize() + " - DeviceDensity: "+ Utils.deviceDensity());

        tomorrowView = new ComebackTomorrowView(this, findViewById(R.id.tomorrowView));
        tomorrowBackground = findViewById(R.id.tomorrowBackground);

        // Background image scroll handler (to images)
        imageScrollHandler = new ScrollHandler(this, imageManager, imageViews, WIDTH, HEIGHT, true, false);

        // text scroll handler (to text)
        textScrollHandler = new ScrollHandler(this, textManager, quoteViews, WIDTH, HEIGHT, false, true);
        textScrollHandler.setOverrunAccessory(tomorrowView.container());

        // Create objects to represent the overlay features (slides etc)
        sharingOverlay = new SharingOverlay(this, findViewById(R.id.layout_quote_sharingoverlay), textScrollHandler);

        // Restores the flag of the saved language: a flag value such as "fr" becomes
        // "@drawable/fr", which is resolved by getIdentifier. With no saved language the layout's
        // own image stays.
        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(this);
        LanguageModel languageModel = sharedPreferenceHandler.getLanguage();
        if (languageModel != null) {
            String mDrawableName = "@drawable/"+languageModel.getFlag();
            int resID = getResources().getIdentifier(mDrawableName , null, getPackageName());
            ImageView flag = findViewById(R.id.sharingoverlay_button_language);
            flag.setImageResource(resID);
        }
        // The language button branches on the stored verification string: null starts the unlock
        // purchase, "payment_verified" in any letter case opens the picker, and any other value
        // does nothing.
        sharingOverlay.setOnLanguageClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(QuoteActivity.this);
                String paymentVerification = sharedPreferenceHandler.getPaymentVerification();
                if (paymentVerification == null) {
                    bp.purchase(QuoteActivity.this, com.peltetor.quoteoftheday.utils.Utils.PRODUCT_KEY_UNLOCK_LANGUAGES);
                } else if(sharedPreferenceHandler.getPaymentVerification().equalsIgnoreCase("payment_verified")) {
                    // A chosen language is saved before QuoteManager.update(), so the reload reads
                    // the new choice; the button's flag is then swapped the same way as above.
                    new PopupLanguage(QuoteActivity.this, languageModel -> {
                        SharedPreferenceHandler sharedPreferenceHandler1 = new SharedPreferenceHandler(QuoteActivity.this);
                        sharedPreferenceHandler1.setLanguage(languageModel);
                        QuoteManager.update();
                        String mDrawableName1 = "@drawable/"+languageModel.getFlag();
                        int resID1 = getResources().getIdentifier(mDrawableName1 , null, getPackageName());
                        ImageView flag1 = findViewById(R.id.sharingoverlay_button_language);
                        flag1.setImageResource(resID1);
                    }).show();
                }
            }
        });
        rightOverlay = new RightOverlay(this, findViewById(R.id.layout_quote_rightoverlay));
        datePicker = new DatePickerLabel(this, findViewById(R.id.layout_date_picker_label));
        datePickerWindow = new DatePickerWindow(this, findViewById(R.id.layout_date_picker), textScrollHandler);
        // List order is display order: displayTutorial shows tutorialPage4 first, and
        // tutorialNextPage then moves to page 1 and page 2.
        tutorialPage1 = new Tutorial(this, findViewById(R.id.tutorialPage1));
        tutorialPage2 = new Tutorial(this, findViewById(R.id.tutorialPage2));
        tutorialPage4 = new Tutorial(this, findViewById(R.id.tutorialPage4));
        tutorialPage4.setArrowsOrientations();
        tutorials.add(tutorialPage4);
        tutorials.add(tutorialPage1);
        tutorials.add(tutorialPage2);

        // Add date picker, and main and top overlay sharing modal as an observer for the text scroll handler.
        textScrollHandler.addListener(datePicker);
        textScrollHandler.addListener(datePickerWindow);
        textScrollHandler.addListener(sharingOverlay);
        textScrollHandler.addListener(rightOverlay);
        textScrollHandler.addListener(new ScrollHandlerToChartboostManagerGlueCodeClass(this));

        // Hide the date picker to begin
        datePickerWindow.hide();

        // Hide the tutorials to begin
        hideTutorials();

        // Create the manager for dispatching touch events to the right handler (e.g. image scrolling, touch scrolling etc)
        touchDispatcher = new TouchDispatcher(this, new TouchHandler[] { imageScrollHandler.touchHandler(), textScrollHandler.touchHandler() }, sharingOverlay.container(), datePicker.container(), rightOverlay.container(), sharingOverlay, datePicker, rightOverlay);

        // Create the control for the input of the sharing feature
        shareInputView = new ShareInputView(this, findViewById(R.id.layout_share_input_view));
        shareInputView.hide();
        tomorrowBackground.setVisibility(View.GONE);
        splash = new Splash(this, findViewById(R.id.splash));
        // Three seconds after creation the splash starts its animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splash.animate();
            }
        }, 3000);

        // Overlays stay hidden until init() shows them again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setOverlaysVisible(false);
        }

        // Set the text as the first page
        textScrollHandler.setIndex(0);
        imageScrollHandler.renormaliseGUI(false, false);
        quoteActivityWeakReference = new WeakReference<>(this);

        // Listeners are registered before AppData.update() so they receive its result; onDestroy
        // removes the same two.
        AppData.addListener(tomorrowView);
        QuoteManager.addListener(this);
        AppData.update();

        // A banner is requested on every create; only disableAds or a remove-ads purchase hides it
        // afterwards.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Storage access is requested only on API levels above 22, and only when write access is
        // not yet granted.
        if (shouldAskForPermissions()) {
            verifyStoragePermissions(this);
        }
    }

    /**
     * Unregistering keeps the static listener lists and weak reference from pointing at this
     * finished instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppData.removeListener(tomorrowView);
        QuoteManager.removeListener(this);
        quoteActivityWeakReference = null;
    }

    /**
     * Reads "tutorial_seen" from the current activity's "remind_pref" file (false if no activity
     * is current) and mirrors it as "true" or "false" under "first_time" in the default
     * preferences. The tutorial is shown only when the flag is false; this method never sets it.
     */
    public void displayTutorialFirstTime() {
        boolean tutorialSeen = false;
        if (MSBaseConfig.getCurrentActivity() != null) {
             tutorialSeen = MSBaseConfig.getCurrentActivity().getSharedPreferences("remind_pref", MODE_PRIVATE).getBoolean("tutorial_seen", false);
        }
        savePreferences("first_time", tutorialSeen+"", getApplicationContext());
        if (!tutorialSeen) {
            this.tutorialPage4.setPauseTimer();
            this.displayTutorial();
        }
    }


    /**
     * Called once content is ready; it reveals the overlays and lets touches reach the
     * TouchDispatcher.
     */
    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setOverlaysVisible(true);
        }
        this.initDone = true;
    }

    /**
     * The middle entry of each array holds the page currently on screen, as currentTextView relies
     * on.
     */
    private void setReferencesToIds() {
        imageViews = new ImageView[]{ findViewById(R.id.imageView0), findViewById(R.id.imageView1), findViewById(R.id.imageView2) };
        quoteViews = new TextView[]{ findViewById(R.id.textView0), findViewById(R.id.textView1), findViewById(R.id.textView2) };
        view = findViewById(R.id.view);
    }

     /**
      * Touches inside the ad banner bypass the custom routing so the ad still receives clicks. The
      * banner's top and bottom are shifted by the status bar height before the check, and the
      * strict comparisons exclude the edges. For example, with bounds 0 to 150 and a 60 px status
      * bar, y between 60 and 210 goes to the banner.
      */
     @Override
     public boolean dispatchTouchEvent(MotionEvent event) {
     int x = Math.round(event.getX());
     int y = Math.round(event.getY());

     // Touches on the ad banner go to the default handling
     if (x > mAdView.getLeft() && x < mAdView.getRight() && y >  mAdView.getTop() + Utils.getStatusBarHeight() && y < mAdView.getBottom() + Utils.getStatusBarHeight()) {
     return super.dispatchTouchEvent(event);
     }

        if (this.initDone) {
            if (touchScreenEnabled()) {
                return this.touchDispatcher.dispatchTouchEvent(event);
            } else {
                return super.dispatchTouchEvent(event);
            }
        }
        // Before init, touches outside the banner are neither dispatched nor passed on.
        return false;
    }

    public final QuoteManager quoteManager() {
        return textManager;
    }

    /**
     * Index 1 is the centre of the three recycled text views, that is, the page in view.
     */
    public final TextView currentTextView() { return quoteViews[1]; }

    /**
     * Raising the sharing flag first makes touches go to the normal view hierarchy while the input
     * view is shown.
     */
    public void share(int platform, String message, Bitmap bitmap) {
        this.touchScreenDisabledForSharing = true;
        shareInputView.show(platform, message, bitmap);
    }

    /**
     * Writes to the default preferences, not to "remind_pref"; commit writes synchronously.
     */
    private void savePreferences(String key, String value, Context mContext) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Any image scroll hides the overlays. A text scroll onto invalid content fades in the
     * tomorrow background and hides them. A valid page fades the background out but leaves the
     * overlays as they are.
     */
    public void maybeHideSharingOverlay(final ScrollHandler sender, final boolean userInitiated) {
        if (sender == this.imageScrollHandler) {
            this.setOverlaysVisible(false);
        } else {
            if (!this.contentValid()) {
                if (this.tomorrowBackground.getVisibility() != View.VISIBLE) {
                    FadeView.fadeIn(this.tomorrowBackground);
                }
                this.setOverlaysVisible(false);
            } else {
                if (this.tomorrowBackground.getVisibility() != View.GONE) {
                    FadeView.fadeOut(this.tomorrowBackground);
                }
            }
        }
    }

    public void splashAnimationHasFinished() {

    }

    /**
     * Re-lays out the text pages once QuoteManager reports new data.
     */
    public void dataIsReady() {
        this.textScrollHandler.renormaliseGUI();
    }

    /**
     * True only when a quote exists for the current index and is not a dummy.
     */
    public boolean contentValid() {
        Quote quote = QuoteManager.quoteForDateOffset(textScrollHandler.index());
        return quote != null && !quote.isDummy();
    }

    public void displayInfoPopup() {
        new PopupInfo(this, R.style.Theme_Dialog_Translucent);
    }

    /**
     * The popup's button runs the same action as the sharing overlay's share button.
     */
    public void displayShareMarketingView() {
        new PopupShare(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharingOverlay.shareButtonClick();
            }
        });
    }

    public void displayRatePopup() {
        new PopupRate(this);
    }

    public void displayRateStep2Popup() {
        new PopupRateStep2(this);
    }

    public void displayFeedback() {
        new PopupFeedback(this);
    }

    public void displayComments() {
        new PopupComments(this);
    }

    public void displayMiniNewsMarketingViewDialog() {
        new PopupMiniNews(this);
    }


    /**
     * Opens the mini-news promotion as its own activity rather than as the dialog above.
     */
    public void  displayMiniNewsMarketingViewActivity() {
        Intent intent = new Intent(this, MVMiniNewsActivity.class);
        startActivity(intent);
    }

    /**
     * Overlays must be hidden before a tutorial page becomes visible, because setOverlaysVisible
     * does nothing while any tutorial shows.
     */
    public void displayTutorial() {
        setOverlaysVisible(false);
        this.touchScreenDisabledForSharing = true;
        tutorialPage4.setVisible(true);
    }

    /**
     * Every page is hidden first so the tutorial guard in setOverlaysVisible lets the overlays
     * come back.
     */
    public void hideTutorials() {
        for (Tutorial tut: tutorials) {
            tut.setVisible(false);
        }
        setOverlaysVisible(true);
        this.touchScreenDisabledForSharing = false;
    }

    public boolean tutorialsVisible() {
        boolean retVal = false;
        for (Tutorial tut: tutorials) {
            if(tut.visible()) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Advances from the first visible page. With three pages, a visible page at position 0 is
     * hidden and position 1 is shown, while a visible page at position 2 ends the tutorial through
     * hideTutorials. If no page is visible, nothing happens.
     */
    public void tutorialNextPage() {
        for (int i = 0; i < tutorials.size(); i++) {
            if(tutorials.get(i).visible()) {
                tutorials.get(i).setVisible(false);
                if (i < tutorials.size()-1) {
                    tutorials.get(i+1).setVisible(true);
                }
                else {
                    hideTutorials();
                }
                return;
            }
        }
    }

    /**
     * Toggles the window but always raises the sharing flag and hides the label and overlays, even
     * when the toggle closes it.
     */
    public void displayDatePickerWindow() {
        this.touchScreenDisabledForSharing = true;
        datePickerWindow.setVisible(!datePickerWindow.visible());
        datePicker.setVisible(false);
        setOverlaysVisible(false);
    }

    /**
     * The label is shown only for indices that MSDate does not treat as a future date.
     */
    public void displayDatePickerLabel() {
        if (!MSDate.futureDateSelected(this.textScrollHandler.index()))
        {
            datePicker.setVisible(true);
        }
    }

    public boolean tomorrowScreenDisplayed() {
        return MSDate.futureDateSelected(this.textScrollHandler.index());
    }

    public void refreshTomorrowView() {
        this.tomorrowView.displayData();
    }

    /**
     * Paired with finishScreenshot; the label and banner are hidden while a screenshot is taken,
     * and finishScreenshot shows both again unconditionally.
     */
    public void prepareScreenshot() {
        this.datePicker.setVisible(false);
        this.mAdView.setVisibility(View.INVISIBLE);
    }

    public void finishScreenshot() {
        this.datePicker.setVisible(true);
        this.mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * The link comes from AppData under key "appLink" for the current date string.
     */
    public void openAppDeal() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.get("appLink")));
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(i);
    }

    @Override
    public String TAG() {
        return "QuoteActivity";
    }

    /**
     * Looks up a value in AppData keyed by MSDate's current date string and the given key.
     */
    private String get(final String key) {
        String mDateString = MSDate.FAMDateString();
        Utils.DLog.e(TAG(), "get(" + key + "). mDateString=" + mDateString);
        return AppData.get(mDateString, key);
    }

    /**
     * Interstitials may show only when the activity is resumed, no date window, tutorial or
     * sharing input is active, and no ads-disabled value is stored.
     */
    @Override
    public boolean canShowInterstitial() {
        return !this.datePickerWindow.visible() && !this.tutorialsVisible() && !this.touchScreenDisabledForSharing && mResumed && new SharedPreferenceHandler(this).getDisabledAds() == null;
    }

    public int WIDTH() {
        return WIDTH;
    }

    public int HEIGHT() {
        return HEIGHT;
    }

    /**
     * Maps density to a fixed status bar height; for example a 320 dpi (extra-high) screen gives
     * 38. Densities not listed fall back to Utils.getStatusBarHeight.
     */
    public int statusBarHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return LOW_DPI_STATUS_BAR_HEIGHT;
            case DisplayMetrics.DENSITY_MEDIUM:
                return MEDIUM_DPI_STATUS_BAR_HEIGHT;
            case DisplayMetrics.DENSITY_HIGH: //fallthrough
            case DisplayMetrics.DENSITY_XHIGH:
                return HIGH_DPI_STATUS_BAR_HEIGHT;
            default:
                return Utils.getStatusBarHeight();
        }
    }


    /**
     * Back closes, in priority order, the share input, the date window, then the tutorials.
     * Otherwise it finishes the activity when at index 0 with zero offset, and jumps back to index
     * 0 in any other case. Menu toggles the overlays only on valid content and when no tutorial or
     * date window is open. Handled keys return true without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean callSuper = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callSuper = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && this.shareInputView.visible) {
                this.shareInputView.hide();
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK && this.datePickerWindow.visible) {
                this.datePickerWindow.hide();
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK && this.tutorialsVisible()) {
                this.hideTutorials();
            }
            else if (this.textScrollHandler.index() == 0 && this.textScrollHandler.getOffset() == 0.0f) {
                this.finish();
            } else {
                this.textScrollHandler.setIndex(0);
                this.textScrollHandler.setOffset(0.0f);
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU && this.contentValid()) {
            callSuper = false;
            if (!this.tutorialsVisible() && !this.datePickerWindow.visible()) {
                this.setOverlaysVisible(!this.overlaysVisible());
            }
        }

        return callSuper ? super.onKeyDown(keyCode, event) : true;
    }

    /**
     * Every resume clears posted notifications, reschedules the local one and records an app open;
     * the marketing view is queued at most once per day.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v("Test","OnResume");
        Utils.deleteNotifications(this);
        LocalNotification.scheduleNotification(MSBaseConfig.getContext());
        RegisterAppOpen.registerAppOpen(MSBaseConfig.getContext());

        if (!MarketingManager.displayedToday()) {
            MarketingManager.reset();
            MarketingManager.triggerMarketingViewWithPrescribedDelay(this);
        }
    }

    /**
     * Closes the share input and date window on pause so neither is still open when the user comes
     * back.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.v("Test","OnPause");
        if (this.shareInputView.visible) {
            this.shareInputView.hide();
        }

        if (this.datePickerWindow.visible) {
            this.datePickerWindow.hide();
        }

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Returns the instance only when it is the root of its task.
     */
    public static QuoteActivity getQuoteActivityIfActive() {
        if (quoteActivityWeakReference == null) return null;
        QuoteActivity activity = quoteActivityWeakReference.get();
        return activity.isTaskRoot() ? activity : null;
    }

    /**
     * Returns whatever instance the weak reference still holds, root or not.
     */
    public static QuoteActivity getQuoteActivityEvenIfNotActive() {
        return quoteActivityWeakReference == null ? null : quoteActivityWeakReference.get();
    }

    /**
     * Blocks custom touch routing while an interstitial is on screen; interstitialDidHide lifts
     * the block.
     */
    public void interstitialDidShow() {
        this.touchScreenDisabledForChartboost = true;
    }

    public void interstitialDidHide() {
        this.touchScreenDisabledForChartboost  = false;
    }

    public boolean overlaysVisible() {
        return sharingOverlay.visible() || rightOverlay.visible();
    }

    /**
     * Does nothing while any tutorial page is visible, so tutorials are never covered by overlays.
     */
    public void setOverlaysVisible(final boolean visible) {
        if (!this.tutorialsVisible()) {
            this.sharingOverlay.setVisible(visible);
            this.rightOverlay.setVisible(visible);
        }
    }

    /**
     * Takes a View visibility constant and, unlike setOverlaysVisible, ignores the tutorial guard.
     */
    public void setOverlaysVisibility(final int visibility) {
        this.sharingOverlay.setVisibility(visibility);
        this.rightOverlay.setVisibility(visibility);
    }

    /**
     * Away from index 1 a background tap toggles the overlays. At index 1 the raw tap position,
     * shifted up by the status bar height, is tested against each child of the tomorrow container.
     * Every child it falls inside receives onClick, and when no child matches, the container
     * itself does.
     */
    public void backgroundWasClicked(MotionEvent event) {
        if (textScrollHandler.index() != 1) {
            setOverlaysVisible(!overlaysVisible());
        }
        else {
            boolean actionTaken = false;
            ViewGroup container = this.tomorrowView.container();
            float x = event.getRawX();
            float y = event.getRawY() - Utils.getStatusBarHeight();
            for (int i = 0; i < container.getChildCount(); i++) {
                View childView = container.getChildAt(i);
                if (x > childView.getLeft() && x < childView.getRight() && y > childView.getTop() && y <  childView.getBottom()) {
                    this.tomorrowView.onClick(childView);
                    actionTaken = true;
                }
            }
            if (!actionTaken) {
                this.tomorrowView.onClick(this.tomorrowView.container());
            }
        }
    }

    public boolean datePickerVisible() {
        return datePicker.visible();
    }

    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together under request code 1, although only write access is
     * checked.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * API levels above 22 are the ones where storage permissions are granted at runtime.
     */
    protected boolean shouldAskForPermissions() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    /**
     * The language product stores "payment_verified" and opens the picker at once, with the same
     * save, reload and flag steps as the button. The remove-ads product stores "ads_disabled" and
     * hides the banner. Other product ids are ignored.
     */
    @Override
    public void onProductPurchased(String productId, PurchaseInfo purchaseInfo) {
        PurchaseData purchaseData = purchaseInfo.purchaseData;
        if (purchaseData.productId.equalsIgnoreCase(com.peltetor.quoteoftheday.utils.Utils.PRODUCT_KEY_UNLOCK_LANGUAGES)) {
            new SharedPreferenceHandler(this).setPaymentVerification("payment_verified");
            new PopupLanguage(this, new LanguagesAdapter.CountryAdapterListener() {
                @Override
                public void onCountrySelected(LanguageModel languageModel) {
                    new SharedPreferenceHandler(QuoteActivity.this).setLanguage(languageModel);
                    QuoteManager.update();
                    String mDrawableName = "@drawable/" + languageModel.getFlag();
                    int resID = getResources().getIdentifier(mDrawableName, null, getPackageName());
                    ImageView flag = findViewById(R.id.sharingoverlay_button_language);
                    flag.setImageResource(resID);
                }
            }).show();
        } else if (purchaseData.productId.equalsIgnoreCase(com.peltetor.quoteoftheday.utils.Utils.PRODUCT_KEY_REMOVE_ADS)) {
            new SharedPreferenceHandler(this).setDisableAds("ads_disabled");
            mAdView.setEnabled(false);
            mAdView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With no stored flag this starts the remove-ads purchase; with "ads_disabled" already stored
     * it only hides the banner.
     */
    public void disableAds() {
        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(this);
        if (sharedPreferenceHandler.getDisabledAds() == null) {
            bp.purchase(this, com.peltetor.quoteoftheday.utils.Utils.PRODUCT_KEY_REMOVE_ADS);
        } else if (sharedPreferenceHandler.getDisabledAds().equalsIgnoreCase("ads_disabled")) {
            mAdView.setEnabled(false);
            mAdView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * No action is taken on billing errors, on initialisation or on restored purchase history.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }
}
