/*
 * Drives QuoteActivity through AppRun to check the two purchases, language choice and ad removal.
 * With nothing bought, the language button opens no dialog and the remove-ads button leaves the
 * banner visible, with no payment, language or disabled-ads preference stored. A purchase is
 * reported with reportPurchase on the same activity the test started. For languages, the purchase
 * opens the language list, and the pick is stored, shown as a flag and sent in the quote URL. For
 * ad removal, the purchase hides the banner and stops interstitials.
 */
package com.peltetor.quoteoftheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.peltetor.quoteoftheday.activities.popups.PopupLanguage;
import com.peltetor.quoteoftheday.activities.quotes.QuoteActivity;
import com.peltetor.quoteoftheday.activities.quotes.content.QuoteManager;
import com.peltetor.quoteoftheday.utils.SharedPreferenceHandler;
import com.peltetor.quoteoftheday.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 8 and 9: the paid language choice and ad removal. The billing stand-in answers unpaid; only
 * this test code reports a purchase, through QuoteActivity's billing handler.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidFeaturesTest {

    /**
     * Builds purchase data with only productId set and passes it to the activity's purchase
     * callback. It then idles 500 ms so that work the callback posts to the main looper, such as
     * the popup or the banner change, has run before the caller asserts.
     */
    private static void reportPurchase(QuoteActivity activity, String productId) {
        PurchaseData data = new PurchaseData();
        data.productId = productId;
        activity.onProductPurchased(productId, new PurchaseInfo(data));
        AppRun.idleFor(500);
    }

    @Test
    public void unpaidLanguageTapOpensNothing() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        // Without a purchase the tap does nothing visible: no dialog, and no payment verification
        // or language is written to preferences.
        AppRun.tap(activity, activity.findViewById(R.id.sharingoverlay_button_language));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(new SharedPreferenceHandler(activity).getPaymentVerification());
        assertNull(new SharedPreferenceHandler(activity).getLanguage());
    }

    @Test
    public void paidLanguageListStoresTheChoiceShowsItsFlagAndAsksForItsQuotes() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        // The language purchase itself opens the list, so the popup is taken from the latest
        // dialog rather than from a tap.
        reportPurchase(activity, Utils.PRODUCT_KEY_UNLOCK_LANGUAGES);
        PopupLanguage popup = (PopupLanguage) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());

        ((android.view.ViewGroup) popup.findViewById(R.id.languageList)).getChildAt(4).performClick();
        assertFalse(popup.isShowing());
        assertEquals("fr", new SharedPreferenceHandler(activity).getLanguage().getCode());
        ImageView flag = activity.findViewById(R.id.sharingoverlay_button_language);
        assertEquals(R.drawable.fr, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertTrue(QuoteManager.quotesURLString().contains("?lang=fr&"));

        // Once paid, a tap on the flag opens a new PopupLanguage instead of showing the one closed
        // above.
        AppRun.tap(activity, flag);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PopupLanguage && ShadowDialog.getLatestDialog() != popup);
    }

    @Test
    public void removeAdsUnpaidKeepsTheBannerAndPaidHidesIt() {
        QuoteActivity activity = AppRun.startAfterTutorial();
        View banner = activity.findViewById(R.id.adView);
        // Before any purchase, the remove-ads button changes neither the banner nor the stored
        // flag, and interstitials stay allowed.
        AppRun.tap(activity, activity.findViewById(R.id.disable_ads));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNull(new SharedPreferenceHandler(activity).getDisabledAds());
        assertTrue(activity.canShowInterstitial());

        reportPurchase(activity, Utils.PRODUCT_KEY_REMOVE_ADS);
        // After the purchase the banner is INVISIBLE rather than GONE, and canShowInterstitial
        // turns false.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertFalse(activity.canShowInterstitial());
    }
}
