/*
 * Exercises EFDDictionary on the shipped princeton03.bin asset of 340 words. It covers reading by
 * index, search, IPA by language mode, categories, plain-text and HTML meanings, irregular verb
 * tables and phrase IPA for premium users. The last tests cover loading: a missing asset, a copy
 * into app files that fails partway, and a truncated file.
 */
package com.syreno.EnglishFastDict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/** EFDDictionary's calls on the shipped princeton03.bin. */
public class EFDDictionaryTest extends AppTest {

    @Test
    public void readWordsClampsTheRange() {
        EFDDictionary dict = dictionary();
        assertEquals(340, dict.getTotalWordInDictionary());
        // A negative start is raised to 0 and the end is inclusive, so (-5, 2) gives indices 0, 1
        // and 2.
        assertArrayEquals(new String[]{"a", "act", "action"}, dict.readWords(-5, 2));
        // An end past the last index, 339, is cut down to it, so (338, 400) gives two words.
        assertArrayEquals(new String[]{"youth", "zebra"}, dict.readWords(338, 400));
        assertEquals("apple", dict.readWord(15));
        // Index 340 is one past the end and reads as an empty string.
        assertEquals("", dict.readWord(340));
    }

    @Test
    public void binarySearchFindsWordsAndTheNearestPlaceOfAMiss() {
        EFDDictionary dict = dictionary();
        // The search ignores case, and uppercase APPLE finds index 15.
        assertEquals(15, dict.getIndexForWord("APPLE"));
        // The apostrophe and the case both drop out of the match, so O'Clock and oclock reach the
        // same index, 199.
        assertEquals(199, dict.getIndexForWord("O'Clock"));
        assertEquals(199, dict.getIndexForWord("oclock"));
        // Blank input gives the first index. A word that sorts after every entry gives the last
        // index, 339.
        assertEquals(0, dict.getIndexForWord("  "));
        assertEquals(339, dict.getIndexForWord("zzz"));
        int miss = dict.getIndexForWord("applesauce");
        // A miss may land on either neighbour of its sorted place, which here follows apple at 15.
        assertTrue(miss == 15 || miss == 16);
    }

    @Test
    public void ipaFollowsTheLanguageMode() {
        EFDDictionary dict = dictionary();
        int water = dict.getIndexForWord("water");
        String uk = dict.getIPAOfWord(water);
        // The static language mode is read on each call, so the same index gives the US form after
        // this switch.
        MainActivity.langMode = MainActivity.LanguageMode.us;
        String us = dict.getIPAOfWord(water);
        assertEquals("wˈɔːtə", uk);
        assertEquals("wˈɔːɾɚ", us);
    }

    @Test
    public void categoriesAndPlainTextMeaning() {
        EFDDictionary dict = dictionary();
        int be = dict.getIndexForWord("be");
        // Compared through Arrays.toString, so both the order and the count of categories matter.
        assertEquals("[n, v, vt, vi]", java.util.Arrays.toString(dict.getWordCategories(be)));
        String[] lines = dict.getPainTextMeaningOfWord(dict.getIndexForWord("apple")).split("\n");
        // The first line starts with the word and a slash, and the third line starts with the
        // first noun sense.
        assertTrue(lines[0], lines[0].startsWith("apple /"));
        assertTrue(lines[2], lines[2].startsWith("[n] Fruit with red or yellow or green skin"));
        assertEquals("Data not found!", dict.getPainTextMeaningOfWord(340));
    }

    @Test
    public void wordPageListsCategoriesInAscendingOrderWithSyncAndSamples() {
        EFDDictionary dict = dictionary();
        String html = dict.getHtmlTextMeaningOfWord(dict.getIndexForWord("be"));
        assertTrue(html.contains("<h1>be</h1>"));
        int noun = html.indexOf("<span class='cat'>n</span>");
        int verb = html.indexOf("<span class='cat'>v</span>");
        // indexOf returns -1 when the tag is absent, so requiring a value above 0 also proves the
        // noun tag is present before the verb tag.
        assertTrue(noun > 0 && verb > noun);
        assertTrue(html.contains("<strong>Sync:</strong>"));
        assertTrue(html.contains("<strong>Sample:</strong>"));
    }

    @Test
    public void irregularVerbTableForAnyFormInTheTable() {
        EFDDictionary dict = dictionary();
        String was = dict.getHtmlTextMeaningOfWord(dict.getIndexForWord("was"));
        // Looking up the past form was yields the whole table for be, base form included.
        assertTrue(was.contains("<td class='irv'>be</td>"));
        assertTrue(was.contains("<td class='irv'>was / were</td>"));
        assertTrue(was.contains("<td class='irv'>been</td>"));
        String undersell = dict.getHtmlTextMeaningOfWord(dict.getIndexForWord("undersell"));
        assertTrue(undersell.contains("<td class='irv'>undersold</td>"));
        assertFalse(dict.getHtmlTextMeaningOfWord(dict.getIndexForWord("apple")).contains("Irregular Verb"));
    }

    @Test
    public void ipaShowsOnlyForPremiumAndAPhraseJoinsItsWordsIpa() {
        EFDDictionary dict = dictionary();
        int lookUp = dict.getIndexForWord("look up");
        // Premium is off after freshInstall, so the phrase has no IPA and its page has no ipa
        // span.
        assertEquals("", dict.getIPAOfWord(lookUp));
        assertFalse(dict.getHtmlTextMeaningOfWord(lookUp).contains("class=\"ipa\""));
        MainActivity.premiumContentEnabled = true;
        // The expected phrase IPA is each word's IPA joined by two non-breaking spaces, which the
        // page then wraps in slashes.
        String phrase = dict.getIPAOfWord(dict.getIndexForWord("look")) + "&nbsp;&nbsp;" + dict.getIPAOfWord(dict.getIndexForWord("up"));
        assertTrue(dict.getHtmlTextMeaningOfWord(lookUp).contains("<span class=\"ipa\">/" + phrase + "/</span>"));
    }

    @Test
    public void notFoundPageTogglesTheImageThroughTheApp() {
        // An index far past the end gives the not-found page, with an empty title and the image
        // toggle wired to the app.
        String html = dictionary().getHtmlTextMeaningOfWord(Integer.MAX_VALUE);
        assertTrue(html.contains("<h1 id='wordtitle'></h1>"));
        assertTrue(html.contains("<a href='javascript:Android.toggleGoogleImage()'><div id='onoffgimage'>"));
    }

    @Test
    public void missingAssetIsAnErrorLoading() {
        EFDDictionary missing = new EFDDictionary(context(), "missing.bin");
        assertTrue(missing.isErrorLoading);
        // The instance from MainActivity still has words, so a failed instance does not touch it.
        assertNotEquals(0, dictionary().getTotalWordInDictionary());
    }

    @Test
    public void aCopyThatFailsMidwayIsMadeAgainAtTheNextStart() {
        dictionary();
        // The shared load leaves a copy in app files. Deleting it forces the next instance to copy
        // the asset again.
        new File(context().getFilesDir(), "princeton03.bin").delete();
        // The context's openFileOutput creates the file but fails on every array write, as a full
        // disk would.
        Context fullStorage = new ContextWrapper(context()) {
            @Override
            public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
                return new FileOutputStream(new File(getFilesDir(), name)) {
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        throw new IOException("No space left on device");
                    }
                };
            }
        };
        assertTrue(new EFDDictionary(fullStorage, "princeton03.bin").isErrorLoading);
        // The broken file left by the failed copy does not stop a later instance with a working
        // context from loading all 340 words.
        EFDDictionary again = new EFDDictionary(context(), "princeton03.bin");
        assertFalse(again.isErrorLoading);
        assertEquals(340, again.getTotalWordInDictionary());
    }

    @Test
    public void aTruncatedDictionaryEndsItsLastWordAtTheEndOfTheFile() throws Exception {
        byte[] bin;
        try (InputStream asset = context().getAssets().open("princeton03.bin")) {
            bin = asset.readAllBytes();
        }
        // Reads the little-endian int at byte 4 + 4*339 = 1360 as the offset where the last word
        // starts.
        int last = ByteBuffer.wrap(bin, 4 + 4 * 339, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        // Keeps only three bytes of the last word, so it reads as zeb, with the file's end taken
        // as the word's end.
        Files.write(new File(context().getFilesDir(), "cut.bin").toPath(), Arrays.copyOf(bin, last + 3));
        assertEquals("zeb", new EFDDictionary(context(), "cut.bin").readWord(339));
    }
}
