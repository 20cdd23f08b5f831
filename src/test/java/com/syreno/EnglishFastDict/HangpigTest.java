/*
 * Plays the Hangpig tab by clicking its letter and hint buttons. It reads the puzzle word from the
 * slot views' tags and the game state from drawables and alpha values. game() starts the app and
 * selects the tab on first use, and the helpers go through it, so a test shares one activity. A
 * used key drops to alpha 0.3, misses advance the pig drawing, and the win or loss dialog's button
 * begins a new word. The HMS tests also check the banner and an interstitial after ten games.
 */
package com.syreno.EnglishFastDict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.iap.Iap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The Hangpig tab, played by pressing its buttons. */
public class HangpigTest extends AppTest {
    /**
     * Null until game() first runs; after that it is the single activity that every helper reads.
     */
    private MainActivity app;

    private View game() {
        if (app == null) {
            app = startApp();
            ((BottomNavigationView) app.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottomNavigationHangpig);
        }
        // Read again on every call instead of being cached, so views are looked up on the tab's
        // current view.
        return app.hangpigFragment.getView();
    }

    /** The puzzle's word, read back from its slots' tags (a = 0). */
    private String word() {
        LinearLayout slots = game().findViewById(R.id.quizLayout);
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < slots.getChildCount(); i++) {
            // A tag of 2 becomes c.
            word.append((char) ('a' + (int) slots.getChildAt(i).getTag()));
        }
        return word.toString();
    }

    private Button key(char letter) {
        // Keys are found by the resource name hp_btn plus the upper-case letter; for q that is
        // hp_btnQ.
        return game().findViewById(app.getResources().getIdentifier("hp_btn" + Character.toUpperCase(letter), "id", app.getPackageName()));
    }

    private char missingLetter() {
        for (char c = 'a'; ; c++) {
            // Returns the first letter from a upward that is not in the word and whose key is
            // still at full alpha, meaning it has not been pressed.
            if (word().indexOf(c) < 0 && key(c).getAlpha() == 1.0f) {
                return c;
            }
        }
    }

    private int slotDrawable(int i) {
        ImageView slot = (ImageView) ((LinearLayout) game().findViewById(R.id.quizLayout)).getChildAt(i);
        // Compares the slot's drawable by the resource id it was created from.
        return shadowOf(slot.getDrawable()).getCreatedFromResId();
    }

    private ImageView pig() throws InterruptedException {
        // The 600 ms sleep and looper idle let delayed main-thread work on the pig run before it
        // is read.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        return game().findViewById(R.id.imgHangpig);
    }

    @Test
    public void aNewPuzzleHasOneEmptySlotPerLetterAndEveryButtonReady() {
        String word = word();
        // A puzzle word is 3 to 12 lower-case letters and does not end in ed or ing.
        assertTrue(word, word.matches("[a-z]{3,12}") && !word.endsWith("ed") && !word.endsWith("ing"));
        for (int i = 0; i < word.length(); i++) {
            assertEquals(R.drawable.hp_line, slotDrawable(i));
        }
        for (char c = 'a'; c <= 'z'; c++) {
            assertEquals(String.valueOf(Character.toUpperCase(c)), key(c).getText().toString());
            assertEquals(1.0f, key(c).getAlpha(), 0);
        }
        assertEquals(1.0f, game().findViewById(R.id.hp_hint).getAlpha(), 0);
        assertEquals(1.0f, game().findViewById(R.id.btnHintMeaning).getAlpha(), 0);
    }

    @Test
    public void aGuessRevealsEverySlotOfItsLetterAndAMissShowsThePig() throws InterruptedException {
        // Before any miss the pig is fully transparent.
        assertEquals(0f, pig().getAlpha(), 0);
        String word = word();
        char letter = word.charAt(0);
        key(letter).performClick();
        for (int i = 0; i < word.length(); i++) {
            int expected = word.charAt(i) == letter
                    ? app.getResources().getIdentifier("hp_fnt_" + letter, "drawable", app.getPackageName()) : R.drawable.hp_line;
            assertEquals(expected, slotDrawable(i));
        }
        assertEquals(0.3f, key(letter).getAlpha(), 0.001);

        Button miss = key(missingLetter());
        miss.performClick();
        // The same missed key is clicked twice but must count once, so the pig shows stage 1 and
        // not stage 2.
        miss.performClick();
        ImageView pig = pig();
        assertEquals(1.0f, pig.getAlpha(), 0);
        int stage = shadowOf(pig.getDrawable()).getCreatedFromResId();
        // Each stage has an a drawing and a b drawing, and either may show.
        assertTrue(stage == R.drawable.hp_hangpig1a || stage == R.drawable.hp_hangpig1b);
        key(missingLetter()).performClick();
        stage = shadowOf(pig().getDrawable()).getCreatedFromResId();
        // A second distinct miss moves the pig to stage 2.
        assertTrue(stage == R.drawable.hp_hangpig2a || stage == R.drawable.hp_hangpig2b);
    }

    @Test
    public void hintsRevealALetterAndTheMeaning() {
        String word = word();
        EFDDictionary dict = dictionary();
        String third = dict.getPainTextMeaningOfWord(dict.getIndexForWord(word)).split("\n")[2];
        game().findViewById(R.id.btnHintMeaning).performClick();
        assertEquals("Hint\n" + third, ((TextView) game().findViewById(R.id.txtHintMeaning)).getText().toString());

        game().findViewById(R.id.hp_hint).performClick();
        int revealed = 0;
        for (int i = 0; i < word.length(); i++) {
            if (slotDrawable(i) != R.drawable.hp_line) {
                revealed++;
                assertEquals(0.3f, key(word.charAt(i)).getAlpha(), 0.001);
            }
        }
        assertTrue(revealed > 0);
    }

    @Test
    public void theSeventhMissLosesAndNextPuzzleStartsANewWord() throws InterruptedException {
        String first = word();
        // Seven distinct misses end the game as a loss.
        for (int i = 0; i < 7; i++) {
            key(missingLetter()).performClick();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save me next time!", shadowOf(dialog).getTitle().toString());
        // The loss message starts with the word, so the player sees the answer.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(first));
        assertFalse(shadowOf(dialog).isCancelable());
        int stage = shadowOf(pig().getDrawable()).getCreatedFromResId();
        assertTrue(stage == R.drawable.hp_hangpig7a || stage == R.drawable.hp_hangpig7b);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.hp_line, slotDrawable(0));
        // Key a back at full alpha shows the keys were reset for the new puzzle.
        assertEquals(1.0f, key('a').getAlpha(), 0);
    }

    @Test
    public void revealingEveryLetterWins() {
        String word = word();
        for (char c : word.toCharArray()) {
            // Clicks one key per letter of the word, repeats included, and the win dialog must
            // follow.
            key(c).performClick();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thanks for saving me!", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void onHmsWithAdsTheBannerIsPlacedAndAnInterstitialShowsAfterTenGames() {
        installHmsCore();
        assertNotNull(findAll(game().findViewById(R.id.adViewContainer), BannerView.class).get(0));
        ShadowLooper.idleMainLooper();
        // Loses ten games in a row, closing each loss dialog to start the next game.
        for (int game = 1; game <= 10; game++) {
            for (int i = 0; i < 7; i++) {
                key(missingLetter()).performClick();
            }
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            boolean shown = ShadowLog.getLogsForTag("HwAds").stream().anyMatch(log -> log.msg.startsWith("interstitial shown"));
            // The interstitial log line may appear only after the tenth game. The assertion
            // message names the game that broke that rule.
            assertEquals("game " + game, game == 10, shown);
        }
    }

    @Test
    public void noAdsForPremium() {
        installHmsCore();
        Iap.ownedPurchases.add("efd_1year_sub");
        assertTrue(findAll(game().findViewById(R.id.adViewContainer), BannerView.class).isEmpty());
        // A premium user should also produce no HwAds log lines at all.
        assertNull(ShadowLog.getLogsForTag("HwAds").stream().findAny().orElse(null));
    }
}
