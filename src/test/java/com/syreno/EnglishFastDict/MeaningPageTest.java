/*
 * Drives the main activity and the meaning page through Robolectric the way a user would. Tapping
 * a list row or submitting the search box starts a WordMeaningActivity intent that carries a word
 * index. Opening that intent renders the meaning HTML and writes the word to the front of the
 * "history" preference. A word not in the dictionary travels as Integer.MAX_VALUE plus the raw
 * query text, and is stored with WordSearchFragment.ONLINE_PREFIX. The favourites and history tabs
 * are checked against their preferences, and bottom navigation on the meaning page is checked to
 * close the page and select that tab in the main activity.
 */
package com.syreno.EnglishFastDict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The meaning page, the online lookup, favourites and history, as a user reaches them. */
public class MeaningPageTest extends AppTest {

    /**
     * Clicks the row with its position also passed as the row id, then returns whatever the app
     * started next; a blank row starts nothing, and the test then expects null.
     */
    private static Intent tapRow(MainActivity app, ListView list, int position) {
        list.performItemClick(null, position, position);
        return nextStarted(app);
    }

    @Test
    public void tappingARowOpensItsMeaningAndPutsItOnTopOfHistory() throws Exception {
        MainActivity app = startApp();
        // Position 15 of the starting window passes through unchanged as the word index, and index
        // 15 renders as "apple".
        Intent intent = tapRow(app, visibleList(app), 15);
        assertEquals(WordMeaningActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(15, intent.getIntExtra(WordMeaningActivity.WORD_INDEX_PARAM, -1));

        WordMeaningActivity page = openMeaning(intent);
        String html = pageHtml(page);
        assertTrue(html.contains("<h1>apple</h1>"));
        assertTrue(html.contains("Fruit with red or yellow or green skin"));
        // No IPA span appears here; SettingsTest shows one once the subscription is owned and the
        // variant is US.
        assertFalse(html.contains("class=\"ipa\""));
        // It is opening the page, not tapping the row, that records history, newest first at index
        // 0.
        assertEquals("apple", readPref("history").get(0));

        ((SearchView) app.findViewById(R.id.searchView)).setQuery("zebr", false);
        // Near the end of the dictionary the 100-row window is padded, so row 99 is an empty
        // string and clicking it starts no activity.
        assertEquals("", rows(visibleList(app)).get(99));
        assertEquals(null, tapRow(app, visibleList(app), 99));
    }

    @Test
    public void historyKeepsTheHundredNewestWithoutDuplicates() throws Exception {
        String[] old = new String[100];
        for (int i = 0; i < 99; i++) {
            old[i] = "word" + i;
        }
        old[99] = "apple";
        savePref("history", old);
        // Index 15 is "apple", already the 100th entry, so it moves to the front instead of being
        // added again: the list stays at 100 with word0 to word98 shifted down one and nothing
        // dropped.
        openMeaning(new Intent(context(), WordMeaningActivity.class).putExtra(WordMeaningActivity.WORD_INDEX_PARAM, 15));
        List<String> history = readPref("history");
        assertEquals(100, history.size());
        assertEquals(Arrays.asList("apple", "word0"), history.subList(0, 2));
        assertEquals("word98", history.get(99));
    }

    @Test
    public void submittingAnUnknownWordOpensTheNotFoundPageTitledAsText() throws Exception {
        MainActivity app = startApp();
        SearchView searchView = app.findViewById(R.id.searchView);
        // Submitting (true), not just typing, starts the activity; the markup in the query checks
        // that it reaches the page as text.
        searchView.setQuery("<b>qwzx</b>", true);
        Intent intent = nextStarted(app);
        // An unknown word gets index Integer.MAX_VALUE and travels as the raw query in
        // WORD_ONLINE_PARAM.
        assertEquals(Integer.MAX_VALUE, intent.getIntExtra(WordMeaningActivity.WORD_INDEX_PARAM, 0));
        assertEquals("<b>qwzx</b>", intent.getStringExtra(WordMeaningActivity.WORD_ONLINE_PARAM));

        WordMeaningActivity page = openMeaning(intent);
        // The title starts empty and is filled only after loading, by a script that sets
        // textContent from a JSON-quoted string, so the tags show as literal text.
        assertTrue(pageHtml(page).contains("<h1 id='wordtitle'></h1>"));
        finishLoading(page);
        assertTrue(pageScripts(page).contains("javascript:(function() {document.getElementById(\"wordtitle\").textContent="
                + JSONObject.quote("<b>qwzx</b>") + "})()"));
        // Online lookups go into history with ONLINE_PREFIX, which sets them apart from dictionary
        // words.
        assertEquals(WordSearchFragment.ONLINE_PREFIX + "<b>qwzx</b>", readPref("history").get(0));

        // Submission matches without regard to case: "Apple" opens index 15.
        searchView.setQuery("Apple", true);
        assertEquals(15, nextStarted(app).getIntExtra(WordMeaningActivity.WORD_INDEX_PARAM, -1));
    }

    @Test
    public void theStarAddsAndRemovesAFavourite() throws Exception {
        // One existing favourite shows where a newly added word is placed relative to it.
        savePref("favorite", "zebra");
        MainActivity app = startApp();
        ((BottomNavigationView) app.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottomNavigationFavorites);
        WordMeaningActivity page = openMeaning(new Intent(context(), WordMeaningActivity.class).putExtra(WordMeaningActivity.WORD_INDEX_PARAM, 15));

        // The star toggles: the first call adds the word with a toast and the filled icon, the
        // second removes it.
        menu(page).performIdentifierAction(R.id.menu_set_favorite, 0);
        assertEquals(Arrays.asList("apple", "zebra"), readPref("favorite"));
        assertEquals("apple was added into favorites list", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_white_24dp,
                shadowOf(menu(page).findItem(R.id.menu_set_favorite).getIcon()).getCreatedFromResId());
        // The favourites list in the still-running main activity updates without a restart.
        assertEquals(Arrays.asList("apple", "zebra"), rows(visibleList(app)));

        menu(page).performIdentifierAction(R.id.menu_set_favorite, 0);
        assertEquals(Arrays.asList("zebra"), readPref("favorite"));
        assertEquals("apple was removed from favorites list", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("zebra"), rows(visibleList(app)));
    }

    @Test
    public void favoritesTabListsWordsAndOpensThem() throws Exception {
        MainActivity app = startApp();
        ((BottomNavigationView) app.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottomNavigationFavorites);
        // With no favourites stored, the empty-state text shows.
        assertEquals(View.VISIBLE, app.findViewById(R.id.txtEmptyFavorite).getVisibility());

        // Favourites can mix an online entry with a dictionary word; startApp runs again so the
        // tab reads the new preference.
        savePref("favorite", WordSearchFragment.ONLINE_PREFIX + "qwzx", "apple");
        app = startApp();
        ((BottomNavigationView) app.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottomNavigationFavorites);
        ListView list = visibleList(app);
        assertEquals(readPref("favorite"), rows(list));
        // The prefixed entry opens as an online lookup, and opening it records the prefixed form
        // in history.
        Intent online = tapRow(app, list, 0);
        assertEquals(Integer.MAX_VALUE, online.getIntExtra(WordMeaningActivity.WORD_INDEX_PARAM, 0));
        openMeaning(online);
        assertEquals(WordSearchFragment.ONLINE_PREFIX + "qwzx", readPref("history").get(0));
        assertEquals(15, tapRow(app, list, 1).getIntExtra(WordMeaningActivity.WORD_INDEX_PARAM, -1));
    }

    @Test
    public void historyTabListsNewestFirstAndOpensAWord() throws Exception {
        // History is stored newest first, and the tab lists it in stored order.
        savePref("history", "zebra", "apple");
        MainActivity app = startApp();
        ((BottomNavigationView) app.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottomNavigationHistory);
        ListView list = visibleList(app);
        assertEquals(Arrays.asList("zebra", "apple"), rows(list));
        assertEquals(15, tapRow(app, list, 1).getIntExtra(WordMeaningActivity.WORD_INDEX_PARAM, -1));
    }

    @Test
    public void bottomNavigationInTheMeaningPageReturnsToThatTab() {
        // A controller is kept so the test can stop and restart the main activity around the
        // meaning page, as when the page covers it.
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        WordMeaningActivity page = openMeaning(new Intent(context(), WordMeaningActivity.class).putExtra(WordMeaningActivity.WORD_INDEX_PARAM, 15));
        main.pause().stop();
        ((BottomNavigationView) page.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottomNavigationHistory);
        // Picking a tab on the meaning page finishes that page; the main activity acts on the
        // choice when it comes back.
        assertTrue(page.isFinishing());
        // Once restarted and resumed, the main activity must show the tab picked on the meaning
        // page, with that tab's fragment visible.
        main.restart().resume();
        assertEquals(R.id.bottomNavigationHistory,
                ((BottomNavigationView) main.get().findViewById(R.id.bottomNavigationView)).getSelectedItemId());
        assertTrue(main.get().historyFragment.isVisible());
    }
}
