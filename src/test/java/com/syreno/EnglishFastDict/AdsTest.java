/*
 * Checks ad placement on an HMS phone with ads on. Banners should appear on the favorites tab and
 * the meaning page. The meaning page's medium rectangle should follow a position reported by its
 * JavaScript, a failed ad should fold its space, and an owned subscription should leave no banner
 * anywhere. Each test installs HMS Core first and then drives the app through AppTest's helpers.
 * It reads ad views from the view tree and page scripts from the URLs recorded on the WebView.
 */
package com.syreno.EnglishFastDict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.iap.Iap;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** HMS banners on an HMS phone with ads on, and none for a premium user. */
public class AdsTest extends AppTest {

    /**
     * Index 15 is apple in the shipped dictionary, as EFDDictionaryTest checks.
     */
    private static WordMeaningActivity openApple() {
        return openMeaning(new Intent(context(), WordMeaningActivity.class).putExtra(WordMeaningActivity.WORD_INDEX_PARAM, 15));
    }

    @Test
    public void favoritesBannerLiftsTheList() {
        installHmsCore();
        MainActivity app = startApp();
        ((BottomNavigationView) app.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottomNavigationFavorites);
        View tab = app.favoritesFragment.getView();
        assertEquals(1, findAll(tab.findViewById(R.id.adViewContainer), BannerView.class).size());
        // Queued main-thread work runs here, before the list's layout params are read.
        ShadowLooper.idleMainLooper();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tab.findViewById(android.R.id.list).getLayoutParams();
        // The expected margin is 57 dp turned into pixels and truncated, so a density of 2.0 gives
        // 114.
        assertEquals((int) (57 * app.getResources().getDisplayMetrics().density), params.bottomMargin);
    }

    @Test
    public void meaningPagePlacesTheMediumRectangleAtItsPlaceInThePage() {
        installHmsCore();
        WordMeaningActivity page = openApple();
        assertEquals(1, findAll(page.findViewById(R.id.adViewContainer), BannerView.class).size());
        ViewGroup mainView = page.findViewById(R.id.mainView);
        // The medium rectangle is taken to be the second child of mainView.
        View mediumRect = mainView.getChildAt(1);
        assertTrue(mediumRect instanceof BannerView);
        assertEquals(View.VISIBLE, mediumRect.getVisibility());
        assertTrue(pageScripts(page).contains("javascript:(function() {document.getElementById('adMediumRect').style.height='270px';})()"));

        WebView webView = page.findViewById(R.id.webView);
        ((WordMeaningActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android")).adMediumRectTop(100);
        ShadowLooper.idleMainLooper();
        float density = page.getResources().getDisplayMetrics().density;
        // The reported top is scaled by density and truncated, so 100 at a density of 1.5 gives a
        // top margin of 150.
        assertEquals((int) (100 * density), ((RelativeLayout.LayoutParams) mediumRect.getLayoutParams()).topMargin);
    }

    @Test
    public void aFailedMediumRectangleFoldsItsPlace() {
        installHmsCore();
        // freshInstall in AppTest sets this back to 0, so the failure applies to this test alone.
        AdParam.failWithErrorCode = 3;
        WordMeaningActivity page = openApple();
        // The failed ad stays in the layout as INVISIBLE rather than GONE. Meanwhile the page's
        // placeholder is set to 0px high.
        assertEquals(View.INVISIBLE, ((ViewGroup) page.findViewById(R.id.mainView)).getChildAt(1).getVisibility());
        assertTrue(pageScripts(page).contains("javascript:(function() {document.getElementById('adMediumRect').style.height='0px';})()"));
    }

    @Test
    public void premiumUsersGetNoAds() {
        installHmsCore();
        // Owning this subscription product is what makes the user premium in this test.
        Iap.ownedPurchases.add("efd_1year_sub");
        MainActivity app = startApp();
        ((BottomNavigationView) app.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottomNavigationFavorites);
        List<View> banners = findAll(app.getWindow().getDecorView(), BannerView.class);
        // Banners from both the main window and a meaning page are gathered, so one empty check
        // covers both screens.
        banners.addAll(findAll(openApple().getWindow().getDecorView(), BannerView.class));
        assertTrue(banners.isEmpty());
    }
}
