/*
 * Shows the saved favorite words as a list with an optional bottom banner ad, and opens the
 * meaning screen for a tapped word. Favorites are deserialized from the "favorite" key of the
 * private "setting" preferences into favoriteList, which the adapter wraps directly. onCreate
 * loads the list, and onStart reloads it in place and notifies the adapter. A tap resolves the
 * entry to a dictionary index, or to the Integer.MAX_VALUE marker plus text for online entries.
 */
package com.syreno.EnglishFastDict;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;

import java.io.IOException;
import java.util.ArrayList;

public class FavoritesFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ArrayAdapter<String> mAdapter;
    /**
     * Backing list shared with mAdapter; it is refilled in place and never replaced, so the
     * adapter always sees the current contents.
     */
    private ArrayList<String> favoriteList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        favoriteList = new ArrayList<String>();

        loadFavoritesList();

        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, favoriteList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text1 = view.findViewById(android.R.id.text1);
                // Forces black text on every row, whatever the theme's default list text color is.
                text1.setTextColor(Color.BLACK);

                return view;
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads from preferences each time the fragment starts, so favorites changed on other
        // screens show up on return.
        refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites_list, container, false);

        final AbsListView mListView = view.findViewById(android.R.id.list);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        TextView txtEmptyFavorite = view.findViewById(R.id.txtEmptyFavorite);
        txtEmptyFavorite.setGravity(Gravity.CENTER);
        txtEmptyFavorite.setTextColor(Color.GRAY);
        // The grey, centered message is shown instead of the list while favoriteList is empty.
        mListView.setEmptyView(txtEmptyFavorite);

        //Ads
        RelativeLayout adViewLayout = view.findViewById(R.id.adViewContainer);
        // A banner is added only when the container exists and both MainActivity ad flags allow
        // it; HMS is checked first, so a device with both services gets only the Huawei banner.
        if ( adViewLayout != null && MainActivity.adsEnabled && !MainActivity.GLOBAL_ADS_DISABLED) {

            //Huawei Ads
            if (HmsGmsUtil.isHmsAvailable(getContext())){

                BannerView bottomAdView = new BannerView(getActivity());

                bottomAdView.setAdId("YOUR_HUAWEI_BANNER_AD_ID");
                final BannerAdSize adSize = BannerAdSize.BANNER_SIZE_360_57;
                bottomAdView.setBannerAdSize(adSize);

                RelativeLayout.LayoutParams adParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adViewLayout.addView(bottomAdView, adParams);

                AdParam adParam = new AdParam.Builder().build();
                bottomAdView.loadAd(adParam);

                bottomAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        // After the banner loads, the list gets a bottom margin equal to the
                        // banner height so its last rows are not hidden under the ad; the cast
                        // requires FrameLayout layout parameters on the list.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mListView.getLayoutParams();
                        params.setMargins(0, 0, 0, adSize.getHeightPx(getContext()));
                    }
                });
            }
            else if (HmsGmsUtil.isGmsAvailable(getContext())) {

                //GMS Ads
                String adUnitId = FirebaseRemoteConfig.getInstance().getString("efdandroid_adsAdmobUnitIdFavoriteView");
                final AdView  bottomAdView = new AdView (view.getContext());
                Log.i("EFDremote_config", "Ad Unit ID Favorite = " + adUnitId);
                bottomAdView.setAdUnitId(adUnitId);

                // The size comes from the running MainActivity, so this branch needs
                // MainActivity.instance to be set.
                final AdSize adSize = MainActivity.instance.getAdmobAdSize();
                bottomAdView.setAdSize(adSize);

                RelativeLayout.LayoutParams adParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                adViewLayout.addView(bottomAdView, adParams);

                AdRequest adRequest = new AdRequest.Builder().build();
                bottomAdView.loadAd(adRequest);

                //Adjust list view margin
                bottomAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        // Same bottom-margin adjustment as the Huawei branch, using the AdMob
                        // size's height in pixels.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mListView.getLayoutParams();
                        params.setMargins(0, 0, 0, adSize.getHeightInPixels(getContext()));
                    }
                });
            }
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        String word = favoriteList.get(position);
        // Empty entries are ignored and open nothing.
        if (word.length() == 0)
            return;

        int wordIndex;

        // Online entries are not looked up in the local dictionary; Integer.MAX_VALUE marks them
        // for WordMeaningActivity instead of a real index.
        if (word.startsWith(WordSearchFragment.ONLINE_PREFIX)) {
            wordIndex = Integer.MAX_VALUE;
        } else {
            EFDDictionary dict = MainActivity.getDictionaryInstance(getContext().getApplicationContext());
            // Looks the word up in the shared dictionary instance to get its index.
            wordIndex = dict.getIndexForWord(favoriteList.get(position));
        }

        Intent meaningIntent = new Intent(getActivity(), WordMeaningActivity.class);
        meaningIntent.putExtra(WordMeaningActivity.WORD_INDEX_PARAM, wordIndex);

        // Only for the marker case, the text after the first two characters is passed as the
        // online word, e.g. an entry "xyhello" would be sent as "hello".
        if (wordIndex == Integer.MAX_VALUE)
            meaningIntent.putExtra(WordMeaningActivity.WORD_ONLINE_PARAM, word.substring(2));

        startActivity(meaningIntent);
    }

    private void loadFavoritesList() {
        // Cleared first so that repeated loads replace the contents rather than append to them.
        favoriteList.clear();
        final SharedPreferences pref = getActivity().getSharedPreferences("setting",
                Context.MODE_PRIVATE);

        //Get favorite string
        String str = pref.getString("favorite", "");
        // A missing or empty preference leaves the list empty; otherwise the stored string is
        // deserialized as an ArrayList of words and appended in its saved order.
        if (str.length() > 0) {
            //Convert string to list
            ArrayList<String> strList = null;
            try {
                strList = (ArrayList<String>) ObjectSerializer.deserialize(str);
                favoriteList.addAll(strList);

            } catch (IOException e) {
            }

        }
    }

    protected void refreshList() {

        // favoriteList is only created in onCreate, so this guard skips refreshes before it
        // exists.
        if (favoriteList != null) {
            loadFavoritesList();
            // The adapter holds this same list object, so notifying it is enough to redraw the
            // reloaded entries.
            mAdapter.notifyDataSetChanged();
        }
    }

}
