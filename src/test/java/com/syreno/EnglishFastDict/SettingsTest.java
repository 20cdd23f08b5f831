/*
 * Exercises the Settings tab on a device with HMS Core installed: the show-image checkbox,
 * external links, the IPA variant picker, the yearly subscription and HUAWEI ID sign-in.
 * settings() builds the tab lazily and caches the activity in app, so a test can first change the
 * Iap stub's state (owned purchases, environment status, product failure) and have the fragment
 * read it when it is created. Setting app back to null forces a fresh start that reads new stub
 * state. Purchase and sign-in run as activities started for result, and the test feeds their
 * replies back through Robolectric's shadow activity.
 */
package com.syreno.EnglishFastDict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Settings tab on an HMS phone: image setting, links, IPA variant, subscription, sign-in. */
public class SettingsTest extends AppTest {
    /**
     * Null until settings() first runs; a test clears it to rebuild the app with different Iap
     * stub state.
     */
    private MainActivity app;

    /**
     * HMS Core is installed before the first startApp so the fragment finds the services when it
     * is created; later calls reuse the same activity and return the fragment's current view.
     */
    private View settings() {
        if (app == null) {
            installHmsCore();
            app = startApp();
            ((BottomNavigationView) app.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottomNavigationSettings);
        }
        return app.settingsFragment.getView();
    }

    /**
     * Builds the tab on first use, so calling this is enough to bring the fragment up with the
     * current stub state.
     */
    private String text(int id) {
        return ((TextView) settings().findViewById(id)).getText().toString();
    }

    /**
     * True only if the newest dialog is showing and some TextView anywhere in its window has
     * exactly this text.
     */
    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && findAll(dialog.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(view -> text.equals(((TextView) view).getText().toString()));
    }

    @Test
    public void showImageIsOnByDefaultAndTheMeaningPageFollowsItsChange() {
        CheckBox showImage = settings().findViewById(R.id.chkShowImage);
        // The box is checked on a fresh install; one click stores false under "showImage" in the
        // "setting" preferences, whose read default here is true.
        assertTrue(showImage.isChecked());
        showImage.performClick();
        assertFalse(context().getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("showImage", true));
        // A page opened after the change follows the new value: once loading ends, a script sets
        // its image toggle to the show-image link text.
        WordMeaningActivity page = openMeaning(new Intent(context(), WordMeaningActivity.class).putExtra(WordMeaningActivity.WORD_INDEX_PARAM, 15));
        finishLoading(page);
        assertTrue(pageScripts(page).contains("javascript:(function() {document.getElementById(\"onoffgimage\").innerHTML=\"[Show Image Result]\"})()"));
    }

    @Test
    public void linksOpenInABrowserAndAreLogged() {
        // The link starts a view intent with the page's URL and logs a Navigate event under the
        // HiAnalytics tag.
        settings().findViewById(R.id.btnPrivacyPolicy).performClick();
        assertEquals("https://dictionary-app.example/privacy_policy_efd.html", nextStarted(app).getDataString());
        assertTrue(ShadowLog.getLogsForTag("HiAnalytics").stream()
                .anyMatch(log -> log.msg.equals("event Navigate url=https://dictionary-app.example/privacy_policy_efd.html")));

        // checkActivities(true) makes startActivity fail when nothing resolves the intent, and the
        // app then reports the URL in a toast.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        settings().findViewById(R.id.btnTermOfUse).performClick();
        assertEquals("We cannot open web browser for https://dictionary-app.example/term_of_use_efd.html", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ipaVariantNeedsTheSubscription() {
        // Without an owned subscription the button opens a dialog titled Offline IPA Variant, and
        // the mode stays UK.
        settings().findViewById(R.id.btnSelectLanguageMode).performClick();
        assertTrue(dialogShows("Offline IPA Variant"));
        assertEquals(MainActivity.LanguageMode.uk, MainActivity.langMode);
        assertEquals("Offline IPA Variant: UK", text(R.id.btnSelectLanguageMode));
    }

    @Test
    public void premiumUsersSwitchTheIpaVariantAndTheAppKeepsIt() {
        // Seeding the purchase before the tab is built makes the user premium, so the same click
        // switches UK to US directly and adds a flag to the app name.
        Iap.ownedPurchases.add("efd_1year_sub");
        settings().findViewById(R.id.btnSelectLanguageMode).performClick();
        assertEquals(MainActivity.LanguageMode.us, MainActivity.langMode);
        assertEquals("Offline IPA Variant: US", text(R.id.btnSelectLanguageMode));
        assertEquals("English Fast Dict \ud83c\uddfa\ud83c\uddf8", text(R.id.txtAppName));

        // Word index 319 shows a US IPA span once the variant is US.
        WordMeaningActivity page = openMeaning(new Intent(context(), WordMeaningActivity.class).putExtra(WordMeaningActivity.WORD_INDEX_PARAM, 319));
        assertTrue(pageHtml(page).contains("<span class=\"ipa\">/wˈɔːɾɚ/</span>"));

        // The variant persists: after the static field is reset, a fresh startApp reads US back.
        MainActivity.langMode = MainActivity.LanguageMode.uk;
        startApp();
        assertEquals(MainActivity.LanguageMode.us, MainActivity.langMode);
    }

    @Test
    public void versionLineNamesTheBuild() {
        assertEquals("Version: 2.2.0 (HMS build 34)", text(R.id.txtVersion));
    }

    @Test
    public void subscribingRunsThroughTheStoreAndOnlyAPaidResultUnlocks() {
        // The price in both texts comes from the product info that the Iap stub returns.
        assertEquals("We provide Offline IPA with no Ads for just only $1.99 per year", text(R.id.txtPremiumContentSubscriptionItemDescription));
        Button subscribe = settings().findViewById(R.id.btnSubscribe);
        assertEquals("Subscribe $1.99 per year", subscribe.getText().toString());
        assertTrue(subscribe.isEnabled());

        subscribe.performClick();
        // The purchase runs as an activity for result; a cancelled reply leaves premium off and
        // ads on.
        ShadowActivity.IntentForResult purchase = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(IapClient.ACTION_PURCHASE, purchase.intent.getAction());
        assertEquals(InformationAndSettingsFragment.REQ_CODE_BUY_INTENT, purchase.requestCode);
        shadowOf(app).receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        assertFalse(MainActivity.premiumContentEnabled);
        assertTrue(MainActivity.adsEnabled);

        shadowOf(app).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent().putExtra("returnCode", 0));
        assertTrue(MainActivity.premiumContentEnabled);
        assertFalse(MainActivity.adsEnabled);
        assertEquals("Manage your subscription", subscribe.getText().toString());
        subscribe.performClick();
        assertTrue(nextStarted(app).getDataString().startsWith("pay://com.huawei.hwid.external/subscriptions?package=com.syreno.EnglishFastDict"));
    }

    @Test
    public void storeErrorsAreShown() {
        // Each environment status code is read when the tab is built, which is why app is cleared
        // between cases; a code without its own message shows a generic label, the number itself
        // and a disabled button.
        Iap.envReadyStatusCode = 60050;
        assertEquals("No Huawei ID logged in", text(R.id.btnSubscribe));
        app = null;
        Iap.envReadyStatusCode = 60054;
        assertEquals("Billing is not supported", text(R.id.btnSubscribe));
        app = null;
        Iap.envReadyStatusCode = 123;
        assertEquals("Product is not available", text(R.id.btnSubscribe));
        assertEquals("Error code: 123", text(R.id.txtPremiumContentSubscriptionItemDescription));
        assertFalse(settings().findViewById(R.id.btnSubscribe).isEnabled());
    }

    @Test
    public void aProductThatDoesNotLoadShowsTheFlags() {
        // When product info fails to load, the description falls back to the current premium and
        // ads flags, and a toast reports the failure.
        Iap.productInfoFails = true;
        assertEquals("Unable to load subscription", text(R.id.btnSubscribe));
        assertEquals("Premium Content: Disabled, Ads: Enabled", text(R.id.txtPremiumContentSubscriptionItemDescription));
        assertEquals("Error loading IAP product.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingInAndOutWithHuaweiId() {
        Button signIn = settings().findViewById(R.id.btnSignIn);
        assertEquals("Sign in with HUAWEI ID", signIn.getText().toString());
        // Sign-in also runs for result; the returned display name and token land in static fields
        // on MainActivity and in the button label.
        signIn.performClick();
        ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(HuaweiIdAuthService.ACTION_SIGN_IN, request.intent.getAction());
        assertEquals(InformationAndSettingsFragment.REQ_SING_IN_TO_HUAWEI_ID, request.requestCode);
        shadowOf(app).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("displayName", "Ann").putExtra("idToken", "token-1"));
        assertEquals("Ann", MainActivity.hmsAccountDisplayName);
        assertEquals("token-1", MainActivity.hmsAccountIdToken);
        assertEquals("Signed as Ann", signIn.getText().toString());

        // A second tap while signed in opens a dialog whose negative button signs out; the main
        // looper must idle before the fields and the label are cleared.
        signIn.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(MainActivity.hmsAccountDisplayName);
        assertNull(MainActivity.hmsAccountIdToken);
        assertEquals("Sign in with HUAWEI ID", signIn.getText().toString());
    }
}
