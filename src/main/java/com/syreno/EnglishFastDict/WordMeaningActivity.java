/*
 * Shows one dictionary entry in a WebView. It reads the word and its HTML meaning from the shared
 * dictionary, moves the word to the front of the saved history, and, once the page finishes
 * loading, fills in extra server content, an optional image result and ad slots by injecting
 * JavaScript. The bottom navigation bar never switches views here; it writes a tab index into the
 * static selectedTabIndex and finishes this activity. Speech uses Huawei ML TTS when HMS is
 * present, otherwise the platform TextToSpeech after a voice-data check that returns through
 * onActivityResult. Page scripts call back through the "Android" JavaScript bridge to toggle
 * images, jump to the subscription tab, or report the ad placeholder's offset, which moves a
 * native 300x250 ad view over it.
 */
package com.syreno.EnglishFastDict;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.mlsdk.tts.MLTtsCallback;
import com.huawei.hms.mlsdk.tts.MLTtsConfig;
import com.huawei.hms.mlsdk.tts.MLTtsEngine;
import com.huawei.hms.mlsdk.tts.MLTtsError;
import com.huawei.hms.mlsdk.tts.MLTtsWarn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WordMeaningActivity extends AppCompatActivity {
    /**
     * Intent extra key for the dictionary index. The value Integer.MAX_VALUE marks a word that is
     * not in the local dictionary, and the text then comes from WORD_ONLINE_PARAM instead.
     */
    public static String WORD_INDEX_PARAM = "WORD_INDEX";
    /**
     * Intent extra key for the raw typed word. It is read only when the index extra is
     * Integer.MAX_VALUE, and it is trimmed before use.
     */
    public static String WORD_ONLINE_PARAM = "WORD_ONLINE";

    /**
     * Static, so it outlives this activity. onCreate reads it to preselect a bottom tab, and each
     * tab tap and goSubscriptionPage overwrite it before finishing. Values 0 to 4 select search,
     * favorites, history, Hangpig and settings; any other value leaves the layout's default
     * selection.
     */
    public static int selectedTabIndex = 0;
    /**
     * Label put into the page element 'onoffgimage' while image results are off.
     */
    private static final String TXT_TURN_IMAGE_ON = "[Show Image Result]";
    /**
     * Label put into 'onoffgimage' by showImageResult once an image result has been inserted.
     */
    private static final String TXT_TURN_IMAGE_OFF = "[Turn image result off]";
    /**
     * Static, so it is filled only once per process, by the first onCreate that finds it null.
     */
    private static ArrayList<String> sensorImageList = null;
    /**
     * Observable variant whose scroll callback drives the 300x250 ad's position.
     */
    private ObservableWebView webView;
    private ProgressBar progressBarLoading;
    /**
     * Dictionary index of the shown word, or Integer.MAX_VALUE for a typed online word. History
     * keys, favorite keys, the page title and the "no database" notice all branch on that
     * sentinel.
     */
    private int curWordIdx;
    private String curWord;
    /**
     * Set in onPageFinished with Uri.encode so the word can be a query value. For example, "ice
     * cream" becomes "ice%20cream".
     */
    private String wordWithPercentEscaped;

    /**
     * Request code that onActivityResult matches to recognise the voice-data check result.
     */
    private static final int MY_CHECK_CODE = 1;
    /**
     * Package id used in the store links opened by noLocalTTSInstalled.
     */
    private static String TTS_PACKAGE = "com.google.android.tts";

    // google text-to-speech
    private TextToSpeech tts;
    /**
     * Every speech method returns early when this is false, and onCreateOptionsMenu then hides the
     * speak item.
     */
    private static boolean bTTSEnabled = true;
    /**
     * Static, so a positive voice-data check made by one instance of this activity still holds in
     * the next. speakWord uses it to pick the platform engine when HMS is absent.
     */
    private static boolean bFoundGmsTTSEngine = false;
    /**
     * Set when HMS is present, before newHmsTTSService builds the ML engine.
     */
    private static boolean bFoundHmsTTSEngine = false;

    // Huawei Machine Learning - Text to Speech
    private MLTtsEngine mlTtsEngine;

    // Google Adview
    private AdView adView300250;
    /**
     * Saved by onCreateOptionsMenu so TTS callbacks can swap item 1 between a spinner and its
     * icon. It stays null until the menu is built, and menuSpeakSetEnabled checks for that.
     */
    private Menu mOptionMenu;
    /**
     * Favorite keys. Online words carry ONLINE_PREFIX, and the list is re-sorted on each add.
     */
    private ArrayList<String> favoriteList;

    /**
     * When non-empty, onPageFinished writes it as an IPA line into 'extratop'. It starts empty.
     */
    private String localIPA = "";

    /**
     * Whether to request an image result. It is read from the "showImage" preference (default
     * true), re-read in onResume and flipped by the JavaScript bridge.
     */
    private boolean bShowImage;

    // Huawei Adview
    private BannerView hmsAdView300250;
    /**
     * Layout params of whichever 300x250 view was created. Only topMargin changes afterward, so
     * the ad can follow the page placeholder.
     */
    private RelativeLayout.LayoutParams lp300250;
    /**
     * Parent that receives the 300x250 ad at child index 1.
     */
    private ViewGroup mainView;

    // addMediumRect Position
    private int adMediumRectTop = 0;
    /**
     * Screen density used to turn CSS pixels into view pixels. For example, a top of 400 at
     * density 2.75 gives a margin of 1100.
     */
    private float displayDensityPxToDp;

    // Huawei Analytics Kit
    private HiAnalyticsInstance mHiAnalyticsInstance;

    /**
     * Converts the screen width from pixels to dp for the anchored adaptive banner. For example,
     * 1080 px at density 2.625 gives 411.4 dp, which is cast down to 411.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        float adWidth = widthPixels / density;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) adWidth);
    }


    @Override
    protected void
    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_word_meaning);
        // Makes the hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);


        // The tab is preselected before the listener is attached. Selecting it afterward would run
        // the listener and finish this activity at once.
        switch (selectedTabIndex) {
            case 0:
                bottomNavigationView.setSelectedItemId(R.id.bottomNavigationSearch);
                break;
            case 1:
                bottomNavigationView.setSelectedItemId(R.id.bottomNavigationFavorites);
                break;
            case 2:
                bottomNavigationView.setSelectedItemId(R.id.bottomNavigationHistory);
                break;
            case 3:
                bottomNavigationView.setSelectedItemId(R.id.bottomNavigationHangpig);
                break;
            case 4:
                bottomNavigationView.setSelectedItemId(R.id.bottomNavigationSettings);
                break;
        }
        // Every tab tap, including the already selected tab, stores its index and closes this
        // activity. Returning true keeps the tapped item shown as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                Log.i("EFD", menuItem.toString());
                switch (menuItem.getItemId()) {
                    case R.id.bottomNavigationSearch:
                        selectedTabIndex = 0;
                        finish();
                        break;
                    case R.id.bottomNavigationFavorites:
                        selectedTabIndex = 1;
                        finish();
                        break;
                    case R.id.bottomNavigationHistory:
                        selectedTabIndex = 2;
                        finish();
                        break;
                    case R.id.bottomNavigationHangpig:
                        selectedTabIndex = 3;
                        finish();
                        break;
                    case R.id.bottomNavigationSettings:
                        selectedTabIndex = 4;
                        finish();
                        break;
                }
                return true;
            }
        });

        progressBarLoading = findViewById(R.id.progressBarLoading);
        progressBarLoading.setVisibility(View.VISIBLE);


        // Get the Intent that started this activity and extract the string
        Intent intent = getIntent();

        String meaning = "";
        // If the dictionary is unavailable, meaning stays empty and curWord stays null, and the
        // page then loads empty.
        EFDDictionary d = MainActivity.getDictionaryInstance(this.getApplicationContext());
        if (d != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                curWordIdx = bundle.getInt(WORD_INDEX_PARAM);
                // Integer.MAX_VALUE means the word was typed rather than picked, so its text comes
                // from the online extra instead of the dictionary.
                if (curWordIdx != Integer.MAX_VALUE) {
                    curWord = d.readWord(curWordIdx);
                } else {
                    curWord = bundle.getString(WORD_ONLINE_PARAM);
                    if (curWord != null) {
                        curWord = curWord.trim();
                    }
                }
            }

            meaning = d.getHtmlTextMeaningOfWord(curWordIdx);
            // The HTML is base64-encoded and loadData is given the "base64" encoding, so
            // characters such as '#' and '%' in the markup need no URL escaping. NO_PADDING only
            // drops trailing '=' characters.
            meaning = Base64.encodeToString(meaning.getBytes(), Base64.NO_PADDING);
        }

        progressBarLoading.setVisibility(View.GONE);


        Log.d("EFD", "On create curWord meaning activity");
        mainView = findViewById(R.id.mainView);
        webView = findViewById(R.id.webView);
        // JavaScript must be on for the injected scripts and the window.Android bridge calls to
        // run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Fixes text zoom at 100 percent, so the page ignores the system font scale.
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new WordMeaningActivity.MyWebViewClient());
        // Exposes WebAppInterface to page scripts as window.Android. The injected offset scripts
        // report back through it.
        webView.addJavascriptInterface(new WordMeaningActivity.WebAppInterface(this), "Android");
        webView.loadData(meaning, "text/html; charset=UTF-8", "base64");

        // The list is built once per process and kept in the static field.
        if (sensorImageList == null) {
            sensorImageList = new ArrayList<>();
            sensorImageList.add("sex");
            sensorImageList.add("nudi");
            sensorImageList.add("adulteress");
            sensorImageList.add("porn");
            sensorImageList.add("nude");
            sensorImageList.add("lick");
            sensorImageList.add("คัน");
            sensorImageList.add("หำ");
            sensorImageList.add("หี");
        }

        ArrayList<String> historyList;
        SharedPreferences sharedPref = getSharedPreferences("setting", Context.MODE_PRIVATE);

        // The image setting is loaded before the page finishes, because onPageFinished checks it.
        bShowImage = sharedPref.getBoolean("showImage", true);

        // If the history is missing, empty or unreadable, it starts as an empty list. The same
        // rule applies to favorites below.
        String strhistory = sharedPref.getString("history", "");
        if (strhistory.length() > 0) {
            try {
                historyList = (ArrayList<String>) ObjectSerializer.deserialize(strhistory);
            } catch (IOException e) {
                historyList = new ArrayList<>();
            }
        } else {
            historyList = new ArrayList<>();
        }
        String strfavorite = sharedPref.getString("favorite", "");
        if (strfavorite.length() > 0) {
            try {
                favoriteList = (ArrayList<String>) ObjectSerializer.deserialize(strfavorite);
            } catch (IOException e) {
                favoriteList = new ArrayList<>();
            }
        } else {
            favoriteList = new ArrayList<>();
        }


        // Online words are stored with ONLINE_PREFIX, so they stay apart from a dictionary word
        // with the same spelling.
        String wordForHistory = curWord;
        if (curWordIdx == Integer.MAX_VALUE) {
            wordForHistory = WordSearchFragment.ONLINE_PREFIX + curWord;
        }
        // Removing the word first and then inserting it at index 0 moves a repeated word to the
        // front without a duplicate. For example, [b, a] becomes [a, b] after viewing a. The list
        // is then trimmed from the end to at most 100 entries.
        historyList.remove(wordForHistory);
        historyList.add(0, wordForHistory);
        while (historyList.size() > 100) {
            historyList.remove(historyList.size() - 1);
        }
        // apply() saves in the background. If serialization fails, the save is skipped without
        // notice.
        try {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history", ObjectSerializer.serialize(historyList));
            editor.apply();
        } catch (IOException ignored) {
        }

        RelativeLayout adViewContainer = findViewById(R.id.adViewContainer);
        // Ads load only when the container exists, ads are enabled, and the global switch is off.
        if (adViewContainer != null && MainActivity.adsEnabled && !MainActivity.GLOBAL_ADS_DISABLED) {
            // HMS is checked first, so the Google ads branch runs only on devices without HMS.
            if (HmsGmsUtil.isHmsAvailable(this)) {

                BannerView bottomBannerView = new BannerView(this);
                bottomBannerView.setAdId("YOUR_HMS_BANNER_AD_ID");
                bottomBannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);

                RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);

                adViewContainer.addView(bottomBannerView, layoutParams4);

                AdParam adParam = new AdParam.Builder().build();
                bottomBannerView.loadAd(adParam);
                Log.d("EFDADS", "bannerView.loadAd");
                bottomBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d("EFDADS", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailed(int errorCode) {
                        Log.d("EFDADS", "onAdFailed " + errorCode);
                    }
                });

                // Second ad: a 300x250 view placed over the page's 'adMediumRect' placeholder, not
                // in the bottom container.
                hmsAdView300250 = new BannerView(this);
                hmsAdView300250.setAdId("YOUR_HMS_300x250_AD_ID");
                hmsAdView300250.setBannerAdSize(BannerAdSize.BANNER_SIZE_300_250);

                lp300250 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp300250.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp300250.topMargin = adMediumRectTop;

                // Add the hmsAdView to the view hierarchy.
                mainView.addView(hmsAdView300250, 1, lp300250);

                AdParam adParam2 = new AdParam.Builder().build();

                displayDensityPxToDp = getApplicationContext().getResources().getDisplayMetrics().density;
                // On load, the placeholder is grown to 270px with no border so the native ad can
                // cover it, and the margin is converted from CSS to view pixels. On failure, the
                // placeholder collapses to 0px and the ad is hidden.
                hmsAdView300250.setAdListener(new com.huawei.hms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.i("EFD", "HMS Ad 300x250 loaded");
                        webView.loadUrl("javascript:(function() {document.getElementById('adMediumRect').style.height='270px';})()");
                        webView.loadUrl("javascript:(function() {document.getElementById('adMediumRect').style.border='none';})()");
                        webView.loadUrl("javascript:(function() {document.getElementById('adMediumRect').style.marginBottom='10px';})()");
                        hmsAdView300250.setVisibility(View.VISIBLE);
                        lp300250.topMargin = (int)(adMediumRectTop * displayDensityPxToDp);
                        mainView.requestLayout();
                    }

                    @Override
                    public void onAdFailed(int errorCode) {
                        super.onAdFailed(errorCode);
                        Log.i("EFD", "HMS Ad 300x250 failed to loaded. " + errorCode);
                        // Ads adMediumRect failed to loaded.
                        webView.loadUrl("javascript:(function() {document.getElementById('adMediumRect').style.height='0px';})()");
                        hmsAdView300250.setVisibility(View.INVISIBLE);
                    }
                });

                // Kept hidden until a load callback sizes the placeholder, so it never floats over
                // unrelated text.
                hmsAdView300250.setVisibility(View.INVISIBLE);
                hmsAdView300250.loadAd(adParam2);

            } else if (HmsGmsUtil.isGmsAvailable(this)) {

                // Both AdMob unit ids come from Firebase Remote Config keys instead of constants.
                final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                String adUnitId = mFirebaseRemoteConfig.getString("efdandroid_adsAdmobUnitIdMeanningView");
                AdView mAdView = new AdView(getApplicationContext());
                Log.i("EFDremote_config", "Ad Unit ID Meaning Page = " + adUnitId);
                mAdView.setAdUnitId(adUnitId);
                mAdView.setAdSize(getAdSize());

                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);

                adViewContainer.addView(mAdView, layoutParams2);

                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                String adUnitId300250 = mFirebaseRemoteConfig.getString("efdandroid_adsAdmobUnitIdMeanningView300250");
                adView300250 = new AdView(getApplicationContext());
                Log.i("EFDremote_config", "Ad Unit ID Meaning Page = " + adUnitId300250);
                adView300250.setAdUnitId(adUnitId300250);
                adView300250.setAdSize(AdSize.MEDIUM_RECTANGLE);

                lp300250 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp300250.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp300250.topMargin = adMediumRectTop;

                // Add the adView to the view hierarchy.
                mainView.addView(adView300250, 1, lp300250);

                AdRequest adRequest2 = new AdRequest.Builder().build();
                displayDensityPxToDp = getApplicationContext().getResources().getDisplayMetrics().density;
                // Same show and hide handling as the HMS listener. The failure branch also logs a
                // named warning for the four known error codes.
                adView300250.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.i("EFD", "Ad 300x250 loaded");
                        webView.loadUrl("javascript:(function() {document.getElementById('adMediumRect').style.height='270px';})()");
                        webView.loadUrl("javascript:(function() {document.getElementById('adMediumRect').style.border='none';})()");
                        webView.loadUrl("javascript:(function() {document.getElementById('adMediumRect').style.marginBottom='10px';})()");
                        adView300250.setVisibility(View.VISIBLE);
                        lp300250.topMargin = (int)(adMediumRectTop * displayDensityPxToDp);
                        mainView.requestLayout();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.i("EFD", "Ad 300x250 failed to loaded. " + errorCode);
                        if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                            Log.w("EFD", "300x250 ERROR_CODE_INTERNAL_ERROR");
                        }
                        if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                            Log.w("EFD", "300x250 ERROR_CODE_INVALID_REQUEST");
                        }
                        if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                            Log.w("EFD", "300x250 ERROR_CODE_NETWORK_ERROR");
                        }
                        if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                            Log.w("EFD", "300x250 ERROR_CODE_NO_FILL");
                        }
                        // Ads adMediumRect failed to loaded.
                        webView.loadUrl("javascript:(function() {document.getElementById('adMediumRect').style.height='0px';})()");
                        adView300250.setVisibility(View.INVISIBLE);
                    }
                });

                adView300250.setVisibility(View.INVISIBLE);
                adView300250.loadAd(adRequest2);
            }
            // Each scroll asks the page for the placeholder's offsetTop. The reply arrives through
            // the bridge's adMediumRectTop, and updateAdMediumRectPosition subtracts scrollY so
            // the ad stays over the placeholder. This callback is only set when the ads branch
            // runs.
            webView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                public void onScroll(int l, int t, int oldl, int oldt) {
                    webView.loadUrl("javascript:(function() {var top = document.getElementById('adMediumRect').offsetTop; window.Android.adMediumRectTop(top);})()");
                }
            });
        }


        // Setup Huawei Analytics Kit
        mHiAnalyticsInstance = HiAnalytics.getInstance(this);

        // Enable collection capability.
        mHiAnalyticsInstance.setAutoCollectionEnabled(true);

        // Records the screen name and a "Meaning" event carrying the current word.
        mHiAnalyticsInstance.setAutoCollectionEnabled(true);
        mHiAnalyticsInstance.setCurrentActivity(this, "Meaning View", null);

        Bundle hiAnalyticBundle = new Bundle();
        hiAnalyticBundle.putString("word", curWord);

        // Upload a custom event.
        mHiAnalyticsInstance.onEvent("Meaning", hiAnalyticBundle);

        // Starts engine setup. The platform engine path finishes later in onActivityResult.
        checkTTSService();

        String appConfig = this.getResources().getConfiguration().toString();
        Log.d("EFD", "App running with configuration:");
        Log.d("EFD", appConfig);
        // Checks the configuration text for either multi-window marker. When one is present, the
        // bottom bar is hidden and the WebView's bottom margin is cleared on its existing params
        // object.
        if (appConfig.contains("hwMultiwindow-magic") || appConfig.contains("hw-magic-windows")) {
            bottomNavigationView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            rp.bottomMargin = 0;
        }
    }

    /**
     * Makes the main activity's favorites and history fragments reload from preferences. Each is
     * skipped when it does not exist.
     */
    private void refreshFavoriteAndHistoryListInMainActivity() {
        if (MainActivity.instance != null) {
            if (MainActivity.instance.favoritesFragment != null) {
                Log.d("EFD", "Refresh favorite list");
                MainActivity.instance.favoritesFragment.refreshList();
            }
            if (MainActivity.instance.historyFragment != null) {
                Log.d("EFD", "Refresh history list");
                MainActivity.instance.historyFragment.refreshList();
            }
        }
    }

    /**
     * Called from the JavaScript bridge, so the view changes are posted to the UI thread. The
     * margin is the placeholder top in view pixels minus the scroll. For example, top 500 at
     * density 2 with scrollY 300 gives 700. Any ad view that exists is made visible each time.
     */
    protected void updateAdMediumRectPosition() {
        Log.d("EFD", "updateAdMediumRectPosition, top = " + adMediumRectTop);
        Log.d("EFD", "updateAdMediumRectPosition, scrollY = " + webView.getScrollY());
        Log.d("EFD", "updateAdMediumRectPosition, lp300250.topMargin = " + ((int)(adMediumRectTop * displayDensityPxToDp) - webView.getScrollY()));
        runOnUiThread(new Runnable() {
            public void run() {
                if (hmsAdView300250 != null) {
                    hmsAdView300250.setVisibility(View.VISIBLE);
                }
                if (adView300250 != null) {
                    adView300250.setVisibility(View.VISIBLE);
                }
                if (lp300250 != null) {
                    lp300250.topMargin = (int)(adMediumRectTop * displayDensityPxToDp) - webView.getScrollY();
                }
                mainView.requestLayout();
            }
        });
    }

    @Override
    protected void onResume() {
        // Re-reads the image preference, so a change saved while this activity was in the
        // background applies on the next page load.
        SharedPreferences sharedPref = getSharedPreferences("setting", Context.MODE_PRIVATE);
        bShowImage = sharedPref.getBoolean("showImage", true);
        if (MainActivity.instance != null) {
            MainActivity.instance.updatePushTokenToServer();
        }
        super.onResume();
    }

    /**
     * Saves favorites under "favorite" in the same format as history. A serialization failure
     * skips the save.
     */
    private void saveFavoriteList() {
        SharedPreferences sharedPref = getSharedPreferences("setting", Context.MODE_PRIVATE);
        try {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("favorite", ObjectSerializer.serialize(favoriteList));
            editor.apply();
        } catch (IOException ignored) {
        }
    }


    /**
     * Stops and releases whichever speech engines were created before the activity ends.
     */
    @Override
    protected void onDestroy() {
        if (tts != null) {
            Log.v("EFD", "Stop and shutdown TTS");
            tts.stop();
            tts.shutdown();
        }
        if (mlTtsEngine != null) {
            Log.v("EFD", "Stop and shutdown Huawei ML TTS");
            mlTtsEngine.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Item 0 is the favorite toggle and item 1 is the speak action; menuSpeakSetEnabled also
     * relies on this order. The favorite key is rebuilt from the intent extras with the same
     * prefix rule as onCreate, and that key chooses the filled or outlined heart.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_word_meaning, menu);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String onlineWord = bundle.getString(WORD_ONLINE_PARAM);
            if (onlineWord != null) {
                onlineWord = onlineWord.trim();
            }
            String cmpWord = onlineWord;
            int wordIdx = bundle.getInt(WORD_INDEX_PARAM);
            if (wordIdx == Integer.MAX_VALUE) {
                cmpWord = WordSearchFragment.ONLINE_PREFIX + onlineWord;
            } else {
                cmpWord = curWord;
            }

            if (favoriteList.contains(cmpWord)) {
                menu.getItem(0).setIcon(R.drawable.ic_favorite_white_24dp);
            } else {
                menu.getItem(0).setIcon(R.drawable.ic_favorite_border_white_24dp);
            }

        }

        if (!bTTSEnabled) {
            menu.getItem(1).setVisible(false);
        }

        mOptionMenu = menu;

        return true;
    }


    /**
     * CHECK_VOICE_DATA_MISSING_DATA is treated like PASS, so the platform engine is still created.
     * FAIL opens the voice-data installer, and other result codes do nothing.
     */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        if (!bTTSEnabled) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == MY_CHECK_CODE) {
            Log.d("EFD", "return check TTS with result " + resultCode);
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS
                    || resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA) {
                Log.d("EFD", "return check TTS with result PASS");
                bFoundGmsTTSEngine = true;
                newGmsTTSService(false);
            } else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL) {
                Log.d("EFD", "return check TTS with result CHECK_VOICE_DATA_FAIL");
                startTTSInstallActivity();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both engines can be set up on one device. HMS is built at once. The platform engine waits
     * for the voice-data check, and if no activity handles that check, its flag is cleared.
     */
    private void checkTTSService() {
        if (!bTTSEnabled) {
            return;
        }
        if (HmsGmsUtil.isHmsAvailable(this)) {
            bFoundHmsTTSEngine = true;
            newHmsTTSService(false);
        }

        if (HmsGmsUtil.isGmsAvailable(this)) {
            try {
                Intent checkTTSIntent = new Intent();
                checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(checkTTSIntent, MY_CHECK_CODE);
            } catch (ActivityNotFoundException anfe) {
                bFoundGmsTTSEngine = false;
            }
        }
    }

    /**
     * When bSpeak is true, the word is spoken once init reports SUCCESS. Utterance callbacks can
     * run off the main thread, so the toast is posted to the main looper, and menuSpeakSetEnabled
     * posts its own work.
     */
    private void newGmsTTSService(final boolean bSpeak) {
        if (!bTTSEnabled) {
            return;
        }

        if (bFoundGmsTTSEngine && HmsGmsUtil.isGmsAvailable(this)) {
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    Log.d("EFD", "tts status " + status);
                    if (status == TextToSpeech.SUCCESS && bSpeak) {
                        speakWord();
                    }
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    Log.d("EFD", ".... onStart() " + utteranceId);
                }

                @Override
                public void onDone(String utteranceId) {
                    Log.d("EFD", ".... onDone() " + utteranceId);
                    menuSpeakSetEnabled(true);
                }

                @Override
                public void onError(String utteranceId) {
                    Log.d("EFD", ".... onError() " + utteranceId);
                    new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Please wait until voice data has been installed.", Toast.LENGTH_SHORT).show();
                        }
                    });

                    menuSpeakSetEnabled(true);
                }

            });
        }
    }

    /**
     * Builds the ML engine for US English at normal speed and volume. Its callback re-enables the
     * speak item on errors and on event 4, and when bSpeak is true the word is spoken right away.
     */
    private void newHmsTTSService(boolean bSpeak) {
        if (!bTTSEnabled) {
            return;
        }

        if (bFoundHmsTTSEngine && HmsGmsUtil.isHmsAvailable(this)) {
            MLTtsConfig mlTtsConfig = new MLTtsConfig()
                    // Set the text converted to speech to US English.
                    .setLanguage("en-US")
                    // Set the English female timbre.
                    .setPerson("Female-en")
                    // Set the speech speed. 1.0 indicates 1x speed.
                    .setSpeed(1.0f)
                    // Set the volume. 1.0 indicates 1x volume.
                    .setVolume(1.0f);

            mlTtsEngine = new MLTtsEngine(mlTtsConfig);

            MLTtsCallback callback = new MLTtsCallback() {
                @Override
                public void onError(String taskId, MLTtsError err) {
                    // Processing logic for TTS failure.
                    Log.d("EFD", ".... HMS TTS onError() ");
                    menuSpeakSetEnabled(true);

                    new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Huawei TTS service error. " + err.getErrorMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onWarn(String taskId, MLTtsWarn warn) {
                }

                @Override
                public void onRangeStart(String taskId, int start, int end) {
                }

                @Override
                public void onEvent(String taskId, int eventName, Bundle bundle) {
                    // Re-enable the speak menu item on event 4
                    if (eventName == 4) {
                        bundle.getBoolean("interrupted");
                        menuSpeakSetEnabled(true);
                    }
                }
            };

            mlTtsEngine.setTtsCallback(callback);

            if (bSpeak) {
                speakWord();
            }
        }
    }

    /**
     * Posts to the main looper, so TTS threads can call it. Disabling swaps item 1's icon for a
     * tinted spinner and greys it out; enabling clears the action view so the icon returns.
     */
    private void menuSpeakSetEnabled(final boolean enable) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mOptionMenu != null) {
                    MenuItem item = mOptionMenu.getItem(1);
                    if (enable) {
                        item.setActionView(null);
                    } else {
                        ProgressBar progressView = new ProgressBar(WordMeaningActivity.this);
                        progressView.setPadding(0, 40, 0, 40);
                        Drawable drawable = progressView.getIndeterminateDrawable();
                        // MULTIPLY with this color filter tints the spinner drawable.
                        drawable.setColorFilter(0xC0FFFFFF, PorterDuff.Mode.MULTIPLY);
                        item.setActionView(progressView);
                    }
                    item.setEnabled(enable);
                }
            }
        });
    }

    /**
     * HMS is preferred whenever it is available. The platform engine is used only after a
     * successful voice-data check, and otherwise nothing is spoken.
     */
    private void speakWord() {
        if (!bTTSEnabled) {
            return;
        }
        if (HmsGmsUtil.isHmsAvailable(this)) {
            hmsSpeakWord();
        } else if (bFoundGmsTTSEngine) {
            gmsSpeakWord();
        }
    }

    /**
     * The speak item stays disabled until the ML callback reports an error or event 4. If the
     * engine was never built, nothing happens.
     */
    private void hmsSpeakWord() {
        if (mlTtsEngine != null) {
            menuSpeakSetEnabled(false);
            mlTtsEngine.speak(curWord, 0);
        }
    }

    /**
     * Uses a UK voice when the app language mode is uk and a US voice otherwise. When no platform
     * engine exists, the install prompt is shown instead.
     */
    private void gmsSpeakWord() {
        if (tts != null) {
            menuSpeakSetEnabled(false);
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                    "EFD" + curWord + new Date().toString());

            Locale accent = Locale.US;
            if (MainActivity.langMode == MainActivity.LanguageMode.uk) {
                accent = Locale.UK;
            }

            int result = tts.setLanguage(accent);

            // setLanguage returns LANG_MISSING_DATA when that voice is not installed, so speech is
            // attempted only otherwise. QUEUE_FLUSH drops any earlier word still being spoken.
            if (result != TextToSpeech.LANG_MISSING_DATA) {
                tts.setLanguage(accent);
                tts.speak(curWord, TextToSpeech.QUEUE_FLUSH, null, "EFD" + curWord);
            } else {
                // Nothing is spoken, so no utterance callback re-enables the item.
                menuSpeakSetEnabled(true);
            }

        } else {
            noLocalTTSInstalled();
        }
    }

    /**
     * Shown only on devices with GMS. The store app link is tried first, and the web store page is
     * opened when no app handles the market scheme.
     */
    private void noLocalTTSInstalled() {
        if (!bTTSEnabled) {
            return;
        }
        if (HmsGmsUtil.isGmsAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            builder.setMessage("Your device has no TTS! Please install Google Text-to-speech from Google Play.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TTS_PACKAGE));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + TTS_PACKAGE));
                        startActivity(intent);
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * The Up button finishes this activity. Speak runs only while TTS is enabled. Unrecognised ids
     * still return true, so the event is treated as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_set_favorite) {
            String cmpWord = curWord;
            if (curWordIdx == Integer.MAX_VALUE) {
                cmpWord = WordSearchFragment.ONLINE_PREFIX + curWord;
            }
            // Adding a favorite re-sorts the whole list through an array, in case-sensitive
            // natural String order. For example, [cat, dog] plus ant gives [ant, cat, dog], and
            // "Zebra" sorts before "apple". Either branch is then saved and pushed to the main
            // activity's lists.
            if (!favoriteList.contains(cmpWord)) {
                favoriteList.add(cmpWord);
                String[] flist = favoriteList.toArray(new String[favoriteList.size()]);
                Arrays.sort(flist);
                favoriteList.clear();
                Collections.addAll(favoriteList, flist);
                item.setIcon(R.drawable.ic_favorite_white_24dp);
                Toast.makeText(WordMeaningActivity.this, curWord + " was added into favorites list", Toast.LENGTH_SHORT).show();
            } else {
                favoriteList.remove(cmpWord);
                item.setIcon(R.drawable.ic_favorite_border_white_24dp);
                Toast.makeText(WordMeaningActivity.this, curWord + " was removed from favorites list", Toast.LENGTH_SHORT).show();
            }
            saveFavoriteList();
            refreshFavoriteAndHistoryListInMainActivity();
            Log.d("EFD", "toggle favorite");
            return true;
        } else if (id == R.id.menu_speak) {
            if (bTTSEnabled) {
                speakWord();
            }
            return true;
        }

        return true;
    }

    /**
     * Opens the platform voice-data installer. If no activity handles it, the install prompt
     * dialog is shown instead.
     */
    private void startTTSInstallActivity() {
        if (!bTTSEnabled) {
            return;
        }
        Log.d("EFD", "Please wait until voice data installed");
        // missing data, install it
        try {
            Intent installIntent = new Intent();
            installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(installIntent);
            Toast.makeText(getApplicationContext(), "Downloading TTS voice data...", Toast.LENGTH_SHORT).show();
        } catch (ActivityNotFoundException anfe) {
            noLocalTTSInstalled();
        }
    }

    public class WebAppInterface {
        private WordMeaningActivity activity;

        public WebAppInterface(WordMeaningActivity activity) {
            this.activity = activity;
        }

        /**
         * Flips the image setting, saves it, and reloads the page. onPageFinished then requests or
         * skips the image according to the new value.
         */
        @JavascriptInterface
        public void toggleGoogleImage() {
            Log.d("EFD", "Toggle Google Image");
            bShowImage = !bShowImage;
            SharedPreferences.Editor editor = getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
            editor.putBoolean("showImage", bShowImage);
            editor.apply();

            runOnUiThread(new Runnable() {
                public void run() {
                    webView.reload();
                }
            });
        }


        /**
         * Receives the placeholder's offsetTop in CSS pixels from the injected scripts and
         * repositions the native ad.
         */
        @JavascriptInterface
        public void adMediumRectTop(int top) {
            Log.i("EFD", "adMediumRect's top = " + top);
            adMediumRectTop = top;
            activity.updateAdMediumRectPosition();
        }

        /**
         * Selects the settings tab index (4) and finishes, the same route the settings tab button
         * takes.
         */
        @JavascriptInterface
        public void goSubscriptionPage() {
            Log.i("EFD_SUB", "goSubscriptionPage()");
            selectedTabIndex = 4;
            finish();
        }
    }

    /**
     * Loads of "javascript:" URLs are skipped, so the injected scripts do not set off the
     * page-setup steps again. For a real page load, this fetches the extra content, writes the IPA
     * and image label, sets the title for typed words, requests the image and the lookup log, and
     * asks for the ad placeholder's offset.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!url.startsWith("javascript")) {
                wordWithPercentEscaped = Uri.encode(curWord);
                String extraContentUrl = MainActivity.serverUrl("efdcontent.php") + "?q=" + wordWithPercentEscaped;
                if(MainActivity.OAID != null){
                    extraContentUrl += "&oaid="+Uri.encode(MainActivity.OAID);
                }
                Log.d("EFD", "extraContentUrl: " + extraContentUrl);

                new WordMeaningActivity.ExtraContentAsynTask().execute(extraContentUrl);

                if (localIPA.length() > 0) {
                    String code = "javascript:(function() {document.getElementById('extratop').innerHTML = '<span class=\"ipa\">/" + localIPA + "/</span> <a href=\"http://lexicon.example/ipa-info\" style=\"text-decoration: none;\">&#9432;</a>';})()";
                    webView.loadUrl(code);
                }

                if (!bShowImage) {
                    view.loadUrl("javascript:(function() {document.getElementById(\"onoffgimage\").innerHTML=\"" + TXT_TURN_IMAGE_ON + "\"})()");
                }
                if (curWordIdx == Integer.MAX_VALUE) {
                    // The word is user input: pass it as an escaped JS string and show it as text
                    view.loadUrl("javascript:(function() {document.getElementById(\"wordtitle\").textContent=" + JSONObject.quote(curWord) + "})()");
                }

                // The image request goes out only while image results are on. Its reply is applied
                // only if it names the current word.
                if (bShowImage) {
                    String urlGImage = MainActivity.serverUrl("efdgetimageresult.php") + "?q=" + wordWithPercentEscaped;
                    new WordMeaningActivity.EFDAPIImageAsynTask().execute(urlGImage);
                }

                // Log user
                String urlLogUser = MainActivity.serverUrl("LogUser_insert.php") + "?q=" + wordWithPercentEscaped;
                new WordMeaningActivity.LogUserAsynTask().execute(urlLogUser);

                view.loadUrl("javascript:(function() {var top = document.getElementById('adMediumRect').offsetTop; window.Android.adMediumRectTop(top);})()");
            }

            super.onPageFinished(view, url);
        }

        /**
         * Links to a "/team" path on two of the listed hosts, or to any host outside the three
         * listed, open in an external app. The listed hosts load inside the WebView. A URL with no
         * host, such as one with only a scheme and path, is swallowed without loading.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String domain = uri.getHost();
            if (domain != null) {
                Log.d("EFD", url);
                if (url.contains("lexicon.example/team") || url.contains("lexicon-alt.example/team") ||
                        (!domain.equals("vendor.example") && !domain.equals("lexicon.example") && !domain.equals("lexicon-alt.example"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }
            return true;
        }
    }

    /**
     * GETs the url and returns its body as one string without line breaks, or null on an I/O error.
     */
    private static String readUrl(String url) {
        URL myUrl = null;
        try {
            myUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection)
                    myUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            // Lines are joined with no separator, which a JSON body tolerates. A non-success HTTP
            // status makes getInputStream throw, which ends in null. The connection is closed in
            // the finally block either way.
            try (BufferedReader reader = new BufferedReader(new
                    InputStreamReader(connection.getInputStream()))) {
                StringBuilder jsonResults = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    jsonResults.append(line);
                }
                return jsonResults.toString();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the lookup to the logging endpoint off the UI thread. A null body from readUrl ends
     * the post-processing early.
     */
    private class LogUserAsynTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return readUrl(params[0]);
        }

        @Override
        protected void onPostExecute(String ret) {
            if (ret == null) {
                return;
            }
            JSONObject resultObject = null;
            try {
                resultObject = new JSONObject(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(ret);
        }
    }

    /**
     * Fetches the image result as JSON. All five keys must be present, or nothing is shown. A
     * reply whose "q" does not equal the current word is ignored.
     */
    private class EFDAPIImageAsynTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return readUrl(params[0]);
        }

        @Override
        protected void onPostExecute(String ret) {
            if (ret == null) {
                return;
            }
            JSONObject resultObject = null;
            try {
                resultObject = new JSONObject(ret);
            } catch (JSONException e) {
                e.printStackTrace();
                super.onPostExecute(ret);
                return;
            }

            try {
                String q = resultObject.getString("q");
                String imgurl = resultObject.getString("imgurl");
                String title = resultObject.getString("title");
                String visurl = resultObject.getString("visurl");
                String orgurl = resultObject.getString("orgurl");

                if (curWord.equals(q)) {
                    // An image URL containing the site's own host counts as self-hosted, and the
                    // image is then shown without the selection notice and attribution lines.
                    boolean isSelfHosted = imgurl.indexOf("lexicon.example") != -1;
                    showImageResult(imgurl, title, visurl, orgurl, isSelfHosted);
                }
            } catch (JSONException exr) {
            }

            super.onPostExecute(ret);
        }
    }

    /**
     * Every server field is HTML-encoded before being placed in the markup. The whole block is
     * then passed through JSONObject.quote, so it becomes one valid JavaScript string literal for
     * innerHTML.
     */
    void showImageResult(String imgurl, String title, String visurl, String orgurl, boolean isSelfHosted) {

        String thumbText = "<div><font color=#ff8080 size=2>Following image was automatically selected by Google Images. It may not relate to the actual current word meaning.</font></div>";
        String poweredByText = "<font color=#404040 size=1>Powered by Google&trade;</font>";
        if (isSelfHosted) {
            thumbText = "";
            poweredByText = "";
        }
        String displayHtml = "<div style='border: 1px gray solid; border-style: dotted; padding: 10px;'>" +
                thumbText +
                "<a href='" + TextUtils.htmlEncode(orgurl) + "'><img src='" + TextUtils.htmlEncode(imgurl) + "' width='100%%'/></a>" +
                "<div><font color=#008000 size=2>" + TextUtils.htmlEncode(title) + "</font>" +
                "<br/>" +
                "<font color=#808080 size=2>http://" + TextUtils.htmlEncode(visurl) + "</font>" +
                "<br/>" +
                poweredByText +
                "</div>" +
                "</div>";
        WebView v = findViewById(R.id.webView);
        v.loadUrl("javascript:(function() {document.getElementById('nimage').innerHTML = " + JSONObject.quote(displayHtml) + ";})()");
        v.loadUrl("javascript:(function() {document.getElementById('onoffgimage').innerHTML=\"" + TXT_TURN_IMAGE_OFF + "\"})()");
    }

    /**
     * Applies the extra-content reply only when its "q" equals the current word. The "top",
     * "bottom", "adsText" and "script" keys are each optional, and a missing key skips just that
     * step. Premium users get an info link appended instead of "top", and no sponsors or ad-offset
     * request.
     */
    private class ExtraContentAsynTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return readUrl(params[0]);
        }

        @Override
        protected void onPostExecute(String ret) {
            if (ret == null) {
                return;
            }
            JSONObject resultObject = null;
            try {
                resultObject = new JSONObject(ret);
                String q = resultObject.getString("q");
                if (curWord.equals(q)) {
                    WebView v = findViewById(R.id.webView);

                    if (MainActivity.premiumContentEnabled) {
                        v.loadUrl("javascript:(function() {document.getElementById('extratop').innerHTML += '<a href=\"https://lexicon.example/ipa-info\" style=\"text-decoration: none;\">&#9432;</a>';})()");
                    } else {
                        try {
                            String top = resultObject.getString("top");
                            v.loadUrl("javascript:(function() {document.getElementById('extratop').innerHTML = " + JSONObject.quote(top) + ";})()");
                        } catch (JSONException e) {
                        }
                    }
                    try {
                        String bottom = resultObject.getString("bottom");
                        // When a typed online word gets an empty "bottom", a "No database found"
                        // notice is shown in its place.
                        if ((curWordIdx == Integer.MAX_VALUE) && (bottom.length() == 0)) {
                            bottom = "<div class=\"cat\" style=\"border: 2px solid lightgray; padding: 5px; color: gray;\">No database found for this word.</div>";
                        }
                        v.loadUrl("javascript:(function() {document.getElementById('extrabottom').innerHTML = " + JSONObject.quote(bottom) + ";})()");
                    } catch (JSONException e) {
                    }

                    if (!MainActivity.premiumContentEnabled) {
                        try {
                            String adsText = resultObject.getString("adsText");
                            v.loadUrl("javascript:(function() {document.getElementById('sponsors').innerHTML = " + JSONObject.quote(adsText) + ";})()");
                        } catch (JSONException e) {
                        }
                    }

                    try {
                        String script = resultObject.getString("script");
                        // The server-supplied script is wrapped in a setTimeout, so it runs one
                        // second after injection.
                        v.loadUrl("javascript:(function() {setTimeout(function() {" + script + "}, 1000);})()");
                    } catch (JSONException e) {
                    }

                    // adMediumRect
                    if (!MainActivity.premiumContentEnabled) {
                        v.loadUrl("javascript:(function() {var top = document.getElementById('adMediumRect').offsetTop; window.Android.adMediumRectTop(top);})()");
                    }

                    progressBarLoading.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(ret);
        }

    }

}
