/*
 * Checks the Search tab's word list, which shows a window of dictionary rows rather than the whole
 * dictionary. The search box moves the window so that the nearest match sits in the second row,
 * and the newest history word picks where the list opens. Scroll callbacks shift the window by
 * half or append the dictionary's tail once. Scrolling is simulated by calling the list's scroll
 * listener, read by reflection, rather than by moving the view.
 */
package com.syreno.EnglishFastDict;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The Search tab's word list, moved by the search box and paged by scrolling. */
public class WordListTest extends AppTest {

    /** Scrolls so that the list's last ten rows show, or its first ten. */
    private static void scroll(ListView list, boolean toEnd) {
        // Reports ten visible rows starting at the last ten or at the first, with the adapter's
        // count as the total, so the list reacts as though the user had reached that end.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int count = list.getAdapter().getCount();
        listener.onScroll(list, toEnd ? count - 10 : 0, 10, count);
    }

    @Test
    public void startShowsTheDictionaryFromA() {
        MainActivity app = startApp();
        List<String> rows = rows(visibleList(app));
        assertEquals(100, rows.size());
        assertEquals("a", rows.get(0));
        assertEquals("act", rows.get(1));
    }

    @Test
    public void typingMovesTheNearestWordToTheSecondRow() {
        MainActivity app = startApp();
        SearchView searchView = app.findViewById(R.id.searchView);
        // Matching ignores case, so "O'CLOCK" lands on "o'clock"; a blank query returns the list
        // to its start.
        searchView.setQuery("O'CLOCK", false);
        assertEquals("o'clock", rows(visibleList(app)).get(1));
        searchView.setQuery("zebr", false);
        assertEquals("zebra", rows(visibleList(app)).get(1));
        searchView.setQuery(" ", false);
        assertEquals("a", rows(visibleList(app)).get(0));
    }

    @Test
    public void resumeOpensAtTheNewestHistoryWord() throws Exception {
        // A prefixed online entry counts as well: the list opens with "zebra", the word after the
        // prefix, in row 1.
        savePref("history", WordSearchFragment.ONLINE_PREFIX + "zebra", "apple");
        MainActivity app = startApp();
        assertEquals("zebra", rows(visibleList(app)).get(1));
    }

    @Test
    public void scrollingShiftsTheWindowByHalf() {
        MainActivity app = startApp();
        ListView list = visibleList(app);
        // Reaching the end moves the window forward by half and leaves 101 rows; scrolling back to
        // the top returns it to "a".
        scroll(list, true);
        assertEquals("consider", rows(list).get(0));
        assertEquals(101, rows(list).size());
        scroll(list, false);
        assertEquals("a", rows(list).get(0));
    }

    @Test
    public void theRestOfTheDictionaryIsAppendedOnce() {
        MainActivity app = startApp();
        SearchView searchView = app.findViewById(R.id.searchView);
        ListView list = visibleList(app);
        // From "reach" a scroll to the end appends the rest of the dictionary once, giving 104
        // rows ending with "zebra"; later scrolls in either direction do not add it again.
        searchView.setQuery("reach", false);
        scroll(list, true);
        List<String> rows = rows(list);
        assertEquals(104, rows.size());
        assertEquals("zebra", rows.get(103));
        scroll(list, false);
        scroll(list, true);
        scroll(list, true);
        assertEquals(104, rows(list).size());

        // From "receive" the end scroll gives 101 rows ending with "youth" and "zebra".
        searchView.setQuery("receive", false);
        scroll(list, true);
        rows = rows(list);
        assertEquals(101, rows.size());
        assertEquals("youth", rows.get(99));
        assertEquals("zebra", rows.get(100));
    }
}
