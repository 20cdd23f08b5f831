/*
 * Base class for the app's Robolectric tests. Before each test it resets the static app-wide state
 * and points efd.server at a loopback port. That state covers premium and ad flags, language mode,
 * account and push tokens, purchase status and ad failure codes. It then offers helpers that
 * launch activities, run the main looper, wait on background work, and read back views, page HTML,
 * sent scripts and saved preferences. A WebView shadow records every URL passed to loadUrl, which
 * is how tests read the JavaScript the app sends to its page.
 */
package com.syreno.EnglishFastDict;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.iap.Iap;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app the way a user does, with the app-wide state of a fresh install. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RecordingWebView.class)
public abstract class AppTest {

    /** Keeps every URL the page is given, so the JavaScript sent to it can be read. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Each WebView's shadow holds its own list, in call order, and pageScripts reads it for a
         * page.
         */
        public final List<String> loadedUrls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loadedUrls.add(url);
            // Calls through to ShadowWebView so its own load state still updates.
            super.loadUrl(url);
        }
    }

    @Before
    public void freshInstall() {
        // Static fields keep their values across tests in one JVM, so they are set back here
        // before each test.
        MainActivity.instance = null;
        MainActivity.premiumContentEnabled = false;
        MainActivity.adsEnabled = true;
        MainActivity.langMode = MainActivity.LanguageMode.uk;
        MainActivity.hmsAccountDisplayName = null;
        MainActivity.hmsAccountIdToken = null;
        MainActivity.hmsPushToken = null;
        MainActivity.gmsPushToken = null;
        MainActivity.OAID = null;
        WordMeaningActivity.selectedTabIndex = 0;
        Iap.envReadyStatusCode = 0;
        Iap.productInfoFails = false;
        Iap.ownedPurchases.clear();
        AdParam.failWithErrorCode = 0;
        // AppServerTest replaces this loopback address with its own server's address.
        System.setProperty("efd.server", "http://127.0.0.1:9");
    }

    /** Waits for work that the app does off the main thread, running the main thread meanwhile. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Makes at most 200 tries 25 ms apart, about five seconds in all. Each pass idles the main
        // looper so callbacks posted from background threads can run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Checks once more after the loop, so a condition met on the final pass still passes.
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    static EFDDictionary dictionary() {
        return MainActivity.getDictionaryInstance(context());
    }

    /** Makes the device an HMS phone: HMS Core's package is installed. */
    static void installHmsCore() {
        PackageInfo hmsCore = new PackageInfo();
        // The device counts as an HMS phone once a package with this name is present.
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(context().getPackageManager()).installPackage(hmsCore);
    }

    /** Launches the app through the manifest's launcher intent. */
    static MainActivity startApp() {
        // Uses the manifest's launcher intent, so the activity receives the same intent a launcher
        // tap would give.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // setup() takes the activity through its lifecycle to visible. Idling afterwards runs work
        // it posted during that lifecycle.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static WordMeaningActivity openMeaning(Intent intent) {
        WordMeaningActivity activity = Robolectric.buildActivity(WordMeaningActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Expects every adapter item to be a String; any other item type throws
            // ClassCastException.
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    static ListView visibleList(Activity activity) {
        for (android.view.View list : findAll(activity.getWindow().getDecorView(), ListView.class)) {
            // isShown also requires every ancestor to be visible, so lists on hidden tabs are
            // skipped. The first shown list in tree order is returned.
            if (list.isShown()) {
                return (ListView) list;
            }
        }
        throw new AssertionError("no list shown");
    }

    /**
     * Searches depth first with the parent before its children, so results follow view-tree order
     * and a matching root comes first.
     */
    static List<android.view.View> findAll(android.view.View root, Class<?> type) {
        List<android.view.View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** The HTML the meaning page loaded into its WebView. */
    static String pageHtml(WordMeaningActivity activity) {
        ShadowWebView.LoadData data = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadData();
        // Decodes the last loadData payload as Base64 and then as UTF-8, so it expects the page to
        // have been loaded that way.
        return new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** The meaning page's action bar menu, as the user taps it. */
    static android.view.Menu menu(WordMeaningActivity activity) {
        return ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The page has loaded: the meaning page's WebViewClient runs its page-finished work. */
    static void finishLoading(WordMeaningActivity activity) {
        WebView webView = activity.findViewById(R.id.webView);
        // Calls the page's WebViewClient directly; the URL argument is a bare data scheme.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "data:text/html");
    }

    static List<String> pageScripts(WordMeaningActivity activity) {
        // The cast holds because @Config registers RecordingWebView as the shadow for every
        // WebView.
        return ((RecordingWebView) org.robolectric.shadow.api.Shadow.extract(activity.findViewById(R.id.webView))).loadedUrls;
    }

    static void savePref(String key, String... words) throws IOException {
        // Stores the words as a serialized ArrayList, the form readPref reads back. commit()
        // writes synchronously, so the app sees the value at once.
        context().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString(key, ObjectSerializer.serialize(new ArrayList<>(Arrays.asList(words)))).commit();
    }

    static List<String> readPref(String key) throws IOException {
        String value = context().getSharedPreferences("setting", Context.MODE_PRIVATE).getString(key, "");
        // A missing key reads as an empty string and gives an empty list instead of being
        // deserialized.
        return value.isEmpty() ? new ArrayList<>() : (List<String>) ObjectSerializer.deserialize(value);
    }
}
