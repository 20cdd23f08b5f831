/*
 * onCreate restores the language mode from the "setting" preferences and wires the bottom
 * navigation and search box to showTab and openWord. It then asks the store for an owned
 * subscription and, on HMS devices, reads the advertising id. Most state lives in static fields so
 * other screens can read it: the flags setPremium changes, the account fields filled in
 * onActivityResult, and the dictionary getDictionaryInstance opens. Tabs are swapped by hiding and
 * showing fragments, and WordMeaningActivity.selectedTabIndex carries the current tab across
 * screens.
 */
package com.syreno.EnglishFastDict;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's start: the search box over the word list and the five tabs of the bottom navigation
 * (Search, Favorites, History, Hangpig, Settings). It also holds the app-wide state: the IPA
 * variant, the subscription and ads flags, the signed-in accounts and the push tokens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The constant names are the stored strings, so valueOf in onCreate turns a saved langMode
     * back into a value.
     */
    public enum LanguageMode { uk, us }

    /**
     * Points at the live activity between onCreate and onDestroy, and is null otherwise.
     */
    public static MainActivity instance = null;
    public static LanguageMode langMode = LanguageMode.uk;

    /** Set only by an owned subscription; it unlocks the offline IPA and turns ads off. */
    public static boolean premiumContentEnabled = false;
    /** AES-256 key of the dictionary file's encrypted fields; every user needs it to read the file. */
    public static byte[] premiumContentKey = "EFD:princeton03:field-key:v1.0.0".getBytes(StandardCharsets.US_ASCII);
    /**
     * Once setPremium has run, this is always the reverse of premiumContentEnabled.
     */
    public static boolean adsEnabled = true;
    public static final boolean GLOBAL_ADS_DISABLED = false;

    /**
     * Made only when the device has GMS but not HMS, and null otherwise. onGmsPurchases uses it to
     * acknowledge purchases.
     */
    public static BillingClient billingClient = null;
    public static String hmsAccountDisplayName = null;
    public static String hmsAccountIdToken = null;
    public static String gmsAccountDisplayName = null;
    public static String gmsAccountIdToken = null;
    public static String gmsAccountEmail = null;
    public static String hmsPushToken = null;
    public static String gmsPushToken = null;
    /**
     * Filled from a background thread by readOaid and read by sendPushToken. It stays null until
     * then, or when the id cannot be read.
     */
    public static String OAID = null;
    /**
     * Set from the first context passed to getDictionaryInstance.
     */
    public static AssetManager assetManager = null;

    /** Base URL of the app's server; the system property efd.server points it elsewhere. */
    public static String serverUrl(String page) {
        // For example, serverUrl("efdpushtoken.php") gives the base URL followed by
        // "/efdpushtoken.php".
        return System.getProperty("efd.server", "https://www.lexicon.example") + "/" + page;
    }

    private static final String SUBSCRIPTION_ID = "efd_1year_sub";
    /**
     * Each menu item's array position is its tab index, the same index that tabFragment and
     * selectedTabIndex use: 0 is Search and 4 is Settings.
     */
    private static final int[] TAB_ITEM_IDS = {R.id.bottomNavigationSearch, R.id.bottomNavigationFavorites,
            R.id.bottomNavigationHistory, R.id.bottomNavigationHangpig, R.id.bottomNavigationSettings};
    /**
     * Holds tokens already sent or in flight. A token is removed again when its send fails, so a
     * later call retries it. The set is synchronized because send threads remove from it.
     */
    private static final Set<String> tokensSentToServer = Collections.synchronizedSet(new HashSet<String>());
    private static EFDDictionary dictionary = null;

    WordSearchFragment wordSearchFragment;
    FavoritesFragment favoritesFragment;
    HistoryFragment historyFragment;
    HangpigFragment hangpigFragment;
    InformationAndSettingsFragment settingsFragment;
    private Fragment activeFragment;
    private BottomNavigationView bottomNavigationView;

    /**
     * The dictionary is opened once and shared. A file that fails to load is handed back as it is
     * (isErrorLoading set) and tried again on the next call.
     */
    public static synchronized EFDDictionary getDictionaryInstance(Context context) {
        // The method is synchronized, so two callers cannot both open the file and overwrite each
        // other's result.
        if (dictionary == null) {
            if (assetManager == null) {
                assetManager = context.getAssets();
            }
            EFDDictionary dict = new EFDDictionary(context, EFDDictionary.DB_NAME_UK);
            // A failed load is not cached, so dictionary stays null and the next call builds a new
            // EFDDictionary.
            if (dict.isErrorLoading) {
                return dict;
            }
            dictionary = dict;
        }
        return dictionary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // A stored value that names no mode makes valueOf throw, and uk is used instead.
        try {
            langMode = LanguageMode.valueOf(sp.getString("langMode", LanguageMode.uk.toString()));
        } catch (IllegalArgumentException e) {
            langMode = LanguageMode.uk;
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The tapped item's id is matched against TAB_ITEM_IDS to find its index. An
                // unknown id shows no tab, but the item is still selected because true is
                // returned.
                for (int i = 0; i < TAB_ITEM_IDS.length; i++) {
                    if (TAB_ITEM_IDS[i] == item.getItemId()) {
                        showTab(i);
                    }
                }
                return true;
            }
        });

        SearchView searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Any typing first switches to the Search tab, which makes wordSearchFragment and
                // adds it before searchForWord is called.
                selectTab(0);
                wordSearchFragment.searchForWord(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                openWord(query.trim());
                return true;
            }
        });

        readOwnedSubscriptions();
        if (HmsGmsUtil.isHmsAvailable(this)) {
            readOaid(getApplicationContext());
        }
    }

    /** The device's advertising id, read off the main thread; the server requests then carry it. */
    private static void readOaid(final Context context) {
        // getAdvertisingIdInfo may block, so it runs on a new thread. OAID stays null if it
        // throws.
        new Thread(() -> {
            try {
                OAID = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (IOException e) {
                Log.d("EFD", "OAID not available: " + e.getMessage());
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The meaning page sets the tab to come back to when it is closed through its own bottom
        // navigation or its subscription link.
        selectTab(WordMeaningActivity.selectedTabIndex);
    }

    @Override
    protected void onDestroy() {
        // A newer MainActivity may already have replaced instance, so it is cleared only while it
        // still points here.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void selectTab(int index) {
        // Checking the menu item keeps the bottom bar in step with tabs chosen from code, such as
        // from search or onResume.
        bottomNavigationView.getMenu().getItem(index).setChecked(true);
        showTab(index);
    }

    private void showTab(int index) {
        // Stored first, even when the tab is already shown, so WordMeaningActivity sees the
        // current tab.
        WordMeaningActivity.selectedTabIndex = index;
        Fragment fragment = tabFragment(index);
        // Reselecting the active tab does nothing more.
        if (fragment == activeFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added only the first time. After that it is just shown again, keeping its
        // views and state.
        if (!fragment.isAdded()) {
            transaction.add(R.id.fragmentContainer, fragment);
        }
        if (activeFragment != null) {
            transaction.hide(activeFragment);
        }
        // commitNow applies the change at once, so the fragment is attached before the caller uses
        // it, as onQueryTextChange does right after selectTab(0).
        transaction.show(fragment).commitNow();
        activeFragment = fragment;
    }

    /** Each tab's fragment is made when the tab is first shown and kept while the activity lives. */
    private Fragment tabFragment(int index) {
        // Any index outside 1 to 4, including 0, gives the search fragment.
        switch (index) {
            case 1:
                if (favoritesFragment == null) favoritesFragment = new FavoritesFragment();
                return favoritesFragment;
            case 2:
                if (historyFragment == null) historyFragment = new HistoryFragment();
                return historyFragment;
            case 3:
                if (hangpigFragment == null) hangpigFragment = new HangpigFragment();
                return hangpigFragment;
            case 4:
                if (settingsFragment == null) settingsFragment = new InformationAndSettingsFragment();
                return settingsFragment;
            default:
                if (wordSearchFragment == null) wordSearchFragment = new WordSearchFragment();
                return wordSearchFragment;
        }
    }

    /**
     * Opens the submitted word's meaning, or the online lookup when the dictionary does not hold
     * it (apostrophes and case aside).
     */
    private void openWord(String word) {
        // An empty query, including one made empty by trim in onQueryTextSubmit, opens nothing.
        if (word.length() == 0) {
            return;
        }
        EFDDictionary dict = getDictionaryInstance(getApplicationContext());
        // The index is checked by reading the word back at it. For example, "dont" matches an
        // entry "don't", since apostrophes are removed from both and case is ignored. No match
        // sends the raw text for an online lookup, with Integer.MAX_VALUE as the index.
        int index = dict.getIndexForWord(word);
        Intent intent = new Intent(this, WordMeaningActivity.class);
        if (dict.readWord(index).replace("'", "").equalsIgnoreCase(word.replace("'", ""))) {
            intent.putExtra(WordMeaningActivity.WORD_INDEX_PARAM, index);
        } else {
            intent.putExtra(WordMeaningActivity.WORD_INDEX_PARAM, Integer.MAX_VALUE);
            intent.putExtra(WordMeaningActivity.WORD_ONLINE_PARAM, word);
        }
        startActivity(intent);
    }

    public AdSize getAdmobAdSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The banner width is the screen width in density-independent pixels: 1080 pixels at
        // density 2.75 give 392 after the cast drops the fraction.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (metrics.widthPixels / metrics.density));
    }

    /** Premium users get the offline IPA and no ads; the Settings tab shows the new state. */
    private void setPremium(boolean premium) {
        premiumContentEnabled = premium;
        adsEnabled = !premium;
        // The Settings fragment exists only once its tab has been shown, so there may be nothing
        // to refresh.
        if (settingsFragment != null) {
            settingsFragment.loadProductAndUpdateUI(null);
        }
    }

    /** At start the store says whether the user owns the subscription. */
    private void readOwnedSubscriptions() {
        if (HmsGmsUtil.isHmsAvailable(this)) {
            OwnedPurchasesReq req = new OwnedPurchasesReq();
            // Only subscriptions are queried. Any owned one sets premium, and a null or empty list
            // clears it.
            req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
            Iap.getIapClient(this).obtainOwnedPurchases(req).addOnSuccessListener(new com.huawei.hmf.tasks.OnSuccessListener<OwnedPurchasesResult>() {
                @Override
                public void onSuccess(OwnedPurchasesResult result) {
                    setPremium(result.getInAppPurchaseDataList() != null && !result.getInAppPurchaseDataList().isEmpty());
                }
            });
        } else if (HmsGmsUtil.isGmsAvailable(this)) {
            // The client is kept in the static field because the purchase listener and
            // onGmsPurchases use it later.
            billingClient = BillingClient.newBuilder(getApplicationContext()).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
                    // Purchases made while the app runs arrive here, and results that are not OK
                    // are ignored.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        onGmsPurchases(purchases);
                    }
                }
            }).enablePendingPurchases().build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // Owned subscriptions can be queried only after the connection is set up. If
                    // setup fails, the premium flag is left as it is.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, purchases) -> onGmsPurchases(purchases));
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d("EFD_SUB", "Billing service disconnected");
                }
            });
        }
    }

    /** Premium when the subscription is among the purchases; new ones are acknowledged. */
    private void onGmsPurchases(List<Purchase> purchases) {
        boolean owned = false;
        for (Purchase purchase : purchases) {
            // Only the SUBSCRIPTION_ID product in PURCHASED state counts, so pending purchases do
            // not grant premium.
            if (purchase.getSkus().contains(SUBSCRIPTION_ID) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                owned = true;
                if (!purchase.isAcknowledged()) {
                    // Unacknowledged purchases are acknowledged here, and the result code is only
                    // logged.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> Log.d("EFD_SUB", "acknowledged " + result.getResponseCode()));
                }
            }
        }
        final boolean premium = owned;
        // Billing callbacks may arrive on another thread, so setPremium, which touches the
        // Settings fragment, is posted to the UI thread.
        runOnUiThread(() -> setPremium(premium));
    }

    /** The purchase and sign-in flows of the Settings tab are started on this activity. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == InformationAndSettingsFragment.REQ_CODE_BUY_INTENT) {
            // On GMS the purchase result arrives through the billing client's listener instead.
            if (HmsGmsUtil.isHmsAvailable(this)
                    && Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data).getReturnCode() == OrderStatusCode.ORDER_STATE_SUCCESS) {
                setPremium(true);
            }
        } else if (requestCode == InformationAndSettingsFragment.REQ_SING_IN_TO_HUAWEI_ID) {
            Task<AuthHuaweiId> task = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            // Only a successful sign-in stores the name and token. A failed one leaves the
            // previous values.
            if (task.isSuccessful()) {
                hmsAccountDisplayName = task.getResult().getDisplayName();
                hmsAccountIdToken = task.getResult().getIdToken();
            }
        } else if (requestCode == InformationAndSettingsFragment.REQ_SING_IN_TO_GOOGLE_ID) {
            try {
                // getResult throws ApiException when sign-in failed, and the stored Google account
                // fields then stay unchanged.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                gmsAccountDisplayName = account.getDisplayName();
                gmsAccountIdToken = account.getIdToken();
                gmsAccountEmail = account.getEmail();
            } catch (ApiException e) {
                Log.d("EFD", "Google sign in failed " + e.getStatusCode());
            }
        }
        // Runs for every request code, so the Settings tab's sign-in button reflects the stored
        // accounts.
        if (settingsFragment != null) {
            settingsFragment.updateSignInButton();
        }
    }

    /** Sends each push token that the server has not been given yet, off the main thread. */
    public void updatePushTokenToServer() {
        sendPushToken("hms", hmsPushToken);
        sendPushToken("gms", gmsPushToken);
    }

    private void sendPushToken(String type, final String token) {
        // add returns false for a token already in the set, so each token is sent at most once per
        // process unless a failure removes it.
        if (token == null || !tokensSentToServer.add(token)) {
            return;
        }
        // The token and OAID are URL-encoded so they fit in the query string.
        String url = serverUrl("efdpushtoken.php") + "?type=" + type + "&token=" + Uri.encode(token);
        if (OAID != null) {
            url += "&oaid=" + Uri.encode(OAID);
        }
        final String tokenUrl = url;
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(tokenUrl).openConnection();
                // getResponseCode sends the GET and waits for the reply. Any status other than 200
                // removes the token so the next update retries it.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    tokensSentToServer.remove(token);
                }
                connection.disconnect();
            } catch (IOException e) {
                Log.d("EFD", "Push token not sent: " + e.getMessage());
                tokensSentToServer.remove(token);
            }
        }).start();
    }
}
