/*
 * Runs a hangman-style word game. A random dictionary word is shown as one blank tile per letter,
 * and tiles are revealed as the player taps letter buttons. Each wrong letter raises a fail
 * counter, which a 500 ms timer turns into a two-frame animated pig picture. onCreateView sets up
 * a banner and an interstitial ad, wires the 28 buttons and starts the first round through
 * resetGame. onClick updates the shared counters and, on a win or a loss, opens a dialog whose
 * button calls resetGame again. The timer is created in onViewCreated and cancelled in onDestroy.
 */
package com.syreno.EnglishFastDict;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.banner.BannerView;

import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class HangpigFragment extends Fragment implements View.OnClickListener {
    private BannerView bannerView;

    private Timer timer;
    /**
     * Number of wrong letters this round, from 0 to 7; 7 ends the round, and updatePig uses the
     * value to pick the pig picture.
     */
    private int hpFailState = 0;
    /**
     * Flips between 0 and 1 on each timer tick to choose the "a" or "b" frame of the current pig
     * picture.
     */
    private int hpAniState = 0;
    /**
     * Counts revealed tiles, not distinct letters, so it reaches quizWord.length() exactly when
     * every tile is shown.
     */
    private int hpCorrectCount = 0;
    /**
     * Copy of quizWord in which each guessed letter is replaced by a space; the hint button picks
     * only from characters that are still letters.
     */
    private String hpPlayingWord = "";

    private String quizWord = "";
    private String quizMeaning = "";
    /**
     * Third line of the word's meaning text, or empty when the meaning has fewer than three lines.
     */
    private String quizMeaningHint = "";
    /**
     * Indexes 0 to 25 hold the letter buttons a to z, 26 the hint-letter button and 27 the
     * hint-meaning button; each button's index is also stored as its tag.
     */
    private View[] gameButtons = new View[28];

    private Random rand = new Random();

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Rounds started since the interstitial was last shown, or since this view was created;
     * resetGame compares it with the interval below.
     */
    private int mCurrentGamePlayCount = 0;
    private int mGamePlayCountBeforeInterstitial = 10;

    private InterstitialAd hmsInterstitialAd;

    public HangpigFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_hangpig, container, false);

        RelativeLayout adContainer = v.findViewById(R.id.adViewContainer);

        // Ads are added only when the layout has a container and both flags allow ads; the HMS
        // branch is checked first, so the GMS branch runs only when HMS is unavailable.
        if (adContainer != null && MainActivity.adsEnabled && !MainActivity.GLOBAL_ADS_DISABLED) {
            if(HmsGmsUtil.isHmsAvailable(getContext())){
                BannerView topBannerView=new BannerView(getActivity());
                //Developer can specify the value with their own Banner advertising slot ID.
                topBannerView.setAdId("YOUR_HMS_BANNER_AD_ID");
                topBannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adContainer.addView(topBannerView, layoutParams);
                AdParam adParam=new AdParam.Builder().build();
                topBannerView.loadAd(adParam);

                // The interstitial is loaded now so it can already be loaded when resetGame checks
                // isLoaded.
                hmsInterstitialAd = new com.huawei.hms.ads.InterstitialAd(getContext());
                hmsInterstitialAd.setAdId("YOUR_HMS_INTERSTITIAL_AD_ID");
                AdParam adParamFull = new AdParam.Builder().build();
                hmsInterstitialAd.loadAd(adParamFull);
                hmsInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Refresh an ad.
                        if(MainActivity.adsEnabled) {
                            // After an interstitial closes, the next one is requested only while
                            // ads are still enabled.
                            AdParam adParamFull = new AdParam.Builder().build();
                            hmsInterstitialAd.loadAd(adParamFull);
                        }
                    }
                });
            } else if(HmsGmsUtil.isGmsAvailable(getContext())){

                // The GMS banner unit, interstitial unit and play interval all come from remote
                // config keys rather than constants.
                FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                String adUnitIDRemote = firebaseRemoteConfig.getString("efdandroid_adsAdmobUnitIdHangPig");

                AdView adView = new AdView(v.getContext());

                Log.i("EFDremote_config", "Ad Unit ID Hangpig = " + adUnitIDRemote);
                adView.setAdUnitId(adUnitIDRemote);
                adView.setAdSize(MainActivity.instance.getAdmobAdSize());

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adContainer.addView(adView, layoutParams);

                AdRequest adRequest1 = new AdRequest.Builder().build();
                adView.loadAd(adRequest1);

                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        Log.d("EFD", "Hangpig banner ad failed to load " + i);
                    }
                });

                // Interstitial Ads for Game
                mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getContext());
                String adUnitIDRemoteFull = firebaseRemoteConfig.getString("efdandroid_adsAdmobInterstitialHangpigId");
                // This interval replaces the default of 10 and is the threshold resetGame tests
                // against.
                mGamePlayCountBeforeInterstitial = (int) firebaseRemoteConfig.getLong("efdandroid_adsInterstitialGamePlayInterval");
                Log.i("remote_config", "Ad Unit ID Hangpig Interstitial = " + adUnitIDRemoteFull);
                mInterstitialAd.setAdUnitId(adUnitIDRemoteFull);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                // Restarts counting for this view; the resetGame call below then raises it to 1
                // for the first round.
                mCurrentGamePlayCount = 0;

                // Requests the next interstitial as soon as one closes, so a later resetGame may
                // find it loaded.
                mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Load the next interstitial.
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
            }
        }

        ImageView gameFrame = (ImageView) v.findViewById(R.id.imgHangpig);

        // The pig starts invisible; updatePig keeps it at alpha 0 while hpFailState is 0.
        gameFrame.setAlpha(0f);

        // get input character buttons
        gameButtons[0] = v.findViewById(R.id.hp_btnA);
        gameButtons[1] = v.findViewById(R.id.hp_btnB);
        gameButtons[2] = v.findViewById(R.id.hp_btnC);
        gameButtons[3] = v.findViewById(R.id.hp_btnD);
        gameButtons[4] = v.findViewById(R.id.hp_btnE);
        gameButtons[5] = v.findViewById(R.id.hp_btnF);
        gameButtons[6] = v.findViewById(R.id.hp_btnG);
        gameButtons[7] = v.findViewById(R.id.hp_btnH);
        gameButtons[8] = v.findViewById(R.id.hp_btnI);
        gameButtons[9] = v.findViewById(R.id.hp_btnJ);
        gameButtons[10] = v.findViewById(R.id.hp_btnK);
        gameButtons[11] = v.findViewById(R.id.hp_btnL);
        gameButtons[12] = v.findViewById(R.id.hp_btnM);
        gameButtons[13] = v.findViewById(R.id.hp_btnN);
        gameButtons[14] = v.findViewById(R.id.hp_btnO);
        gameButtons[15] = v.findViewById(R.id.hp_btnP);
        gameButtons[16] = v.findViewById(R.id.hp_btnQ);
        gameButtons[17] = v.findViewById(R.id.hp_btnR);
        gameButtons[18] = v.findViewById(R.id.hp_btnS);
        gameButtons[19] = v.findViewById(R.id.hp_btnT);
        gameButtons[20] = v.findViewById(R.id.hp_btnU);
        gameButtons[21] = v.findViewById(R.id.hp_btnV);
        gameButtons[22] = v.findViewById(R.id.hp_btnW);
        gameButtons[23] = v.findViewById(R.id.hp_btnX);
        gameButtons[24] = v.findViewById(R.id.hp_btnY);
        gameButtons[25] = v.findViewById(R.id.hp_btnZ);
        gameButtons[26] = v.findViewById(R.id.hp_hint);
        gameButtons[27] = v.findViewById(R.id.btnHintMeaning);
        // Every button gets its index as a boxed Integer tag, which onClick uses to tell the two
        // hint buttons apart and to match letter buttons against tile tags.
        for(int i=0; i<gameButtons.length; i++) {
            gameButtons[i].setTag(i);
            gameButtons[i].setOnClickListener(this);
        }
        // Builds the first round's tiles; this also counts as one round for the interstitial
        // interval.
        resetGame(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // drive the hang pig animation every 500 ms
        if(timer == null) {
            timer = new Timer();
            TimerTask updateHP = new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on a background thread, so the view update is posted to the
                    // UI thread.
                    getActivity().runOnUiThread(updatePig);
                }
            };
            // The first tick comes after 500 ms, and later ticks follow every 500 ms.
            timer.scheduleAtFixedRate(updateHP, 500, 500);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        // Cancelling the timer stops any further updatePig posts once the fragment is destroyed.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void resetGame(View v) {
        // The pre-increment counts this round. With an interval of 10, calls 1 to 10 show nothing,
        // and call 11 shows a loaded interstitial and sets the counter to 1, so the next ad comes
        // 10 rounds later. If no ad is loaded, the counter keeps rising and every later reset
        // tries again.
        if(++mCurrentGamePlayCount > mGamePlayCountBeforeInterstitial && MainActivity.adsEnabled) {
            if(mInterstitialAd!=null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                mCurrentGamePlayCount = 1;
            }
            if(hmsInterstitialAd!=null && hmsInterstitialAd.isLoaded()){
                hmsInterstitialAd.show();
                mCurrentGamePlayCount = 1;
            }
        }
        hpFailState = 0;
        hpAniState = 0;
        hpCorrectCount = 0;

        // Restoring full alpha re-enables every button, because onClick accepts only views at
        // alpha 1.
        for(View button : gameButtons) {
            button.setAlpha(1.0f);
        }

        LinearLayout quizLayout = (LinearLayout) v.findViewById(R.id.quizLayout);

        // Removes the previous round's tiles before tiles for the new word are added.
        quizLayout.removeAllViews();

        // hide the hint meaning if need, and gen new word
        TextView lb = (TextView) v.findViewById(R.id.txtHintMeaning);
        if (lb != null) {
            lb.setText("");
        }

        quizWord = getQuizString();
        hpPlayingWord = new String(quizWord);
        Log.d("dict", "quiz word = " + quizWord);
        for(int i=0; i<quizWord.length(); i++) {
            ImageView imgQuiz = new ImageView(getActivity());
            imgQuiz.setImageResource(R.drawable.hp_line);
            imgQuiz.setPadding(2, 0, 2, 0);
            // The tile tag is the letter's offset from 'a', for example 'c' gives 2, which is the
            // same tag as hp_btnC, so guesses can be matched by tag.
            imgQuiz.setTag(quizWord.charAt(i) -'a');
            quizLayout.addView(imgQuiz);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored once the pig has 7 fails, once every tile is revealed, or when the
        // button was already used; a used button is marked by alpha 0.3.
        if(hpFailState < 7 && hpCorrectCount < quizWord.length() && view.getAlpha() == 1.0f) {

            view.setAlpha(0.3f);
            int lc[] = new int[2];
            view.getLocationInWindow(lc);

            // Tag 26 is the hint-letter button; because it is dimmed above, it works once per
            // round.
            if((int)view.getTag() == 26) {

                // It's the lucky button
                int z = 0;
                // Draws random positions until it hits a letter not yet guessed. The matching
                // letter button still has alpha 1 because guessed letters are blanked in
                // hpPlayingWord, so the recursive click goes through the normal reveal path.
                do {
                    z = rand.nextInt(hpPlayingWord.length());
                } while (hpPlayingWord.charAt(z) == ' ');
                Log.d("EFD", "Hint (1): " + z+"");
                Log.d("EFD", "Hint (2): " + hpPlayingWord.charAt(z)+"");
                Log.d("EFD", "Hint (3): " + (hpPlayingWord.charAt(z)-'a')+"");
                onClick(gameButtons[hpPlayingWord.charAt(z)-'a']);

            } else if((int)view.getTag() == 27) {
                // Tag 27 shows the third meaning line, also once per round because the button is
                // dimmed.
                View v = getView();
                if(v != null) {
                    TextView tv = (TextView) v.findViewById(R.id.txtHintMeaning);
                    if(tv != null) {
                        tv.setText("Hint\n" + quizMeaningHint);
                    }
                }
            } else {
                // It's the charter buttons
                View v = getView();
                if(v != null) {
                    LinearLayout boxLayout = (LinearLayout) v.findViewById(R.id.quizLayout);
                    boolean found = false;
                    // Every tile with the pressed letter's tag is revealed and counted, so for
                    // "apple" pressing p reveals two tiles and adds 2 to hpCorrectCount.
                    for (int i = 0; i < boxLayout.getChildCount(); i++) {
                        ImageView childBox = (ImageView) boxLayout.getChildAt(i);


                        // Tags 0 to 25 are autoboxed through Integer.valueOf, whose cache returns
                        // the same object for equal small values, so == matches equal letter
                        // indexes here.
                        if (childBox.getTag() == view.getTag()) {

                            Resources resources = getContext().getResources();
                            // The drawable name is built from the tag, for example tag 15 gives
                            // 'p' and looks up "hp_fnt_p".
                            final int resourceId = resources.getIdentifier("hp_fnt_" +
                                            (char) (((int) childBox.getTag()) + 'a'), "drawable",
                                    getContext().getPackageName());
                            // From API 21, the two-argument getDrawable overload is used; older
                            // versions fall back to the single-argument call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                childBox.setImageDrawable(resources.getDrawable(resourceId, null));
                            } else {
                                childBox.setImageDrawable(resources.getDrawable(resourceId));
                            }
                            hpCorrectCount++;
                            found = true;
                        }
                    }
                    // Blanking the guessed letter keeps the hint button from choosing it again.
                    hpPlayingWord = hpPlayingWord.replace((char)((int)view.getTag()+'a'), ' ');

                    // A letter absent from the word costs one fail, and the seventh fail ends the
                    // round.
                    if (!found) {

                        hpFailState++;
                    }

                    // The loss is checked before the win. The dialogs cannot be cancelled, so
                    // "Next Puzzle", which calls resetGame, is the way into the next round.
                    if (hpFailState >= 7) {
                        // HP is dead : dialog, show meaning, ask to reset
                        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                        dlg.setTitle("Save me next time!");
                        dlg.setMessage(quizMeaning);
                        dlg.setIcon(R.drawable.hp_piglose);
                        dlg.setPositiveButton("Next Puzzle", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reset Game
                                dialog.dismiss();
                                resetGame(getView());
                            }
                        });
                        dlg.setCancelable(false);
                        dlg.show();
                    } else if (hpCorrectCount >= quizWord.length()) {
                        // save pig : dialog, show meaning, ask to reset
                        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                        dlg.setTitle("Thanks for saving me!");
                        dlg.setMessage(quizMeaning);
                        dlg.setIcon(R.drawable.hp_pigwin);
                        dlg.setPositiveButton("Next Puzzle", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reset Game
                                dialog.dismiss();
                                resetGame(getView());
                            }
                        });
                        dlg.setCancelable(false);
                        dlg.show();
                    }
                }
            }
        }
    }

    /**
     * Runs once per tick on the UI thread: it flips the frame and picks the picture pair for the
     * current fail count. States 0 and 1 share the first pair, but state 0 keeps the image
     * invisible.
     */
    private Runnable updatePig = new Runnable() {
        @Override
        public void run() {

            hpAniState++;
            hpAniState = hpAniState % 2;
            try {
                View v = getView();
                if (v != null) {
                    ImageView imgView = (ImageView) v.findViewById(R.id.imgHangpig);
                    // Alpha is set to 1 first and then back to 0 only for state 0, so the pig
                    // appears from the first wrong letter on.
                    imgView.setAlpha(1.0f);
                    if (hpFailState <= 0) {
                        imgView.setAlpha(0.0f);
                        if (hpAniState == 0) {
                            imgView.setImageResource(R.drawable.hp_hangpig1a);
                        } else {
                            imgView.setImageResource(R.drawable.hp_hangpig1b);
                        }
                    } else if (hpFailState == 1) {
                        if (hpAniState == 0) {
                            imgView.setImageResource(R.drawable.hp_hangpig1a);
                        } else {
                            imgView.setImageResource(R.drawable.hp_hangpig1b);
                        }
                    } else if (hpFailState == 2) {
                        if (hpAniState == 0) {
                            imgView.setImageResource(R.drawable.hp_hangpig2a);
                        } else {
                            imgView.setImageResource(R.drawable.hp_hangpig2b);
                        }
                    } else if (hpFailState == 3) {
                        if (hpAniState == 0) {
                            imgView.setImageResource(R.drawable.hp_hangpig3a);
                        } else {
                            imgView.setImageResource(R.drawable.hp_hangpig3b);
                        }
                    } else if (hpFailState == 4) {
                        if (hpAniState == 0) {
                            imgView.setImageResource(R.drawable.hp_hangpig4a);
                        } else {
                            imgView.setImageResource(R.drawable.hp_hangpig4b);
                        }
                    } else if (hpFailState == 5) {
                        if (hpAniState == 0) {
                            imgView.setImageResource(R.drawable.hp_hangpig5a);
                        } else {
                            imgView.setImageResource(R.drawable.hp_hangpig5b);
                        }
                    } else if (hpFailState == 6) {
                        if (hpAniState == 0) {
                            imgView.setImageResource(R.drawable.hp_hangpig6a);
                        } else {
                            imgView.setImageResource(R.drawable.hp_hangpig6b);
                        }
                    } else if (hpFailState >= 7) {
                        if (hpAniState == 0) {
                            imgView.setImageResource(R.drawable.hp_hangpig7a);
                        } else {
                            imgView.setImageResource(R.drawable.hp_hangpig7b);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Draws random dictionary indexes until a word passes every filter, then stores its meaning
     * and hint as a side effect. An empty dictionary returns "error" without touching the meaning
     * fields.
     */
    private String getQuizString() {
        EFDDictionary dic = MainActivity.getDictionaryInstance(getContext().getApplicationContext());

        int wordCount = dic.getTotalWordInDictionary();
        if(wordCount <= 0) {
            return "error";
        }
        String word;
        do {
            int x = rand.nextInt(wordCount);
            word = dic.readWord(x);
            // Words starting with an uppercase letter are skipped before lowercasing.
            if(!Character.isUpperCase(word.charAt(0))) {
                word = word.toLowerCase(Locale.ENGLISH);
                // Only words made of a to z pass, so every character maps to one of the letter
                // buttons 0 to 25 and to a "hp_fnt_" drawable.
                if(word.matches("^[a-z]*$")) {
                    // Accepted words are 3 to 12 letters long and do not end in "ed" or "ing".
                    if(word.length()>=3 && word.length()<=12) {
                        if(!word.endsWith("ed") && !word.endsWith("ing")) {
                            if(!word.endsWith(".") && !word.endsWith("!")) {
                                quizMeaning = dic.getPainTextMeaningOfWord(x);
                                String[] m = quizMeaning.split("\n");
                                quizMeaningHint = "";
                                // The hint is element 2 of the newline-split meaning; with fewer
                                // than three lines, the hint stays empty.
                                if(m.length >= 3) {
                                    quizMeaningHint = m[2];
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } while(true);
        Log.d("EFD", "getQuizString: "+word);
        return word;
    }
}
