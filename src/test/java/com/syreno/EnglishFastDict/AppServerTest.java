/*
 * Runs the meaning page and push-token handling against a local ReplacementServer on an HMS phone.
 * It checks extra content, sponsors, the image block, lookup logging, opening outside links and
 * push-token uploads. A fresh server is started before each test and stopped after it. Page tests
 * open a page, run its page-finished step, and then wait for the JavaScript URLs the page
 * receives.
 */
package com.syreno.EnglishFastDict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syreno.stubs.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The meaning page and the push services against the app-server replacement, on an HMS phone. */
public class AppServerTest extends AppTest {
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(0);
        // JUnit runs AppTest's freshInstall before this method, so this address replaces its
        // default loopback port.
        System.setProperty("efd.server", server.baseUrl());
        installHmsCore();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static WordMeaningActivity loadPage(Intent intent) {
        WordMeaningActivity page = openMeaning(intent);
        // Calls the WebViewClient's onPageFinished, as a real load would, before any script is
        // waited for.
        finishLoading(page);
        return page;
    }

    private static WordMeaningActivity loadApple() {
        return loadPage(new Intent(context(), WordMeaningActivity.class).putExtra(WordMeaningActivity.WORD_INDEX_PARAM, 15));
    }

    private static String script(WordMeaningActivity page, String elementId) throws InterruptedException {
        // The prefix stops before the assignment operator, so it matches both innerHTML= and
        // innerHTML+= scripts.
        String start = "javascript:(function() {document.getElementById('" + elementId + "').innerHTML";
        // The content arrives off the main thread, so this polls through AppTest.await until a
        // matching script is recorded.
        await(() -> pageScripts(page).stream().anyMatch(url -> url.startsWith(start)));
        // Returns the first matching script in load order, even when later ones exist.
        return pageScripts(page).stream().filter(url -> url.startsWith(start)).findFirst().get();
    }

    @Test
    public void extraContentFillsThePage() throws Exception {
        startApp();
        // OAID is filled in asynchronously after start. Waiting for it lets the content request
        // carry the value checked on the last line.
        await(() -> MainActivity.OAID != null);
        WordMeaningActivity page = loadApple();
        // Slashes appear as \/ inside the scripts' string literals, so closing tags are matched in
        // that form.
        assertTrue(script(page, "extratop").contains("Learn more about <b>apple<\\/b>"));
        assertTrue(script(page, "extrabottom").contains("The apple tree is grown"));
        assertTrue(script(page, "sponsors").contains("Sponsored: a course on words like apple"));
        assertTrue(pageScripts(page).stream().anyMatch(url -> url.contains("setTimeout(function() {document.getElementById('extratop').setAttribute('data-word', \"apple\");}")));
        assertEquals(MainActivity.OAID, server.contentRequests.get(0).get("oaid"));
    }

    @Test
    public void premiumGetsTheInfoLinkAndNoSponsors() throws Exception {
        MainActivity.premiumContentEnabled = true;
        WordMeaningActivity page = loadApple();
        assertTrue(script(page, "extratop").contains("+= '<a href=\"https://lexicon.example/ipa-info\""));
        // Waiting for the bottom block first gives any sponsors script time to arrive before its
        // absence is checked.
        script(page, "extrabottom");
        assertFalse(pageScripts(page).stream().anyMatch(url -> url.contains("getElementById('sponsors')")));
    }

    @Test
    public void anOnlineWordWithoutExtraContentSaysSo() throws Exception {
        // Passes Integer.MAX_VALUE as the index together with an online word, so the page has no
        // dictionary entry and only the word.
        WordMeaningActivity page = loadPage(new Intent(context(), WordMeaningActivity.class)
                .putExtra(WordMeaningActivity.WORD_INDEX_PARAM, Integer.MAX_VALUE).putExtra(WordMeaningActivity.WORD_ONLINE_PARAM, "qwzx"));
        assertTrue(script(page, "extrabottom").contains("No database found for this word."));
    }

    @Test
    public void theImageBlockShowsAndItsToggleTurnsItOff() throws Exception {
        WordMeaningActivity page = loadApple();
        String image = script(page, "nimage");
        // The server URL is escaped the same way as the scripts' strings before it is searched
        // for.
        assertTrue(image, image.contains(server.baseUrl().replace("/", "\\/") + "\\/images\\/apple.png"));
        assertTrue(image.contains("apple - picture"));
        assertTrue(script(page, "onoffgimage").contains("[Turn image result off]"));

        WebView webView = page.findViewById(R.id.webView);
        ((WordMeaningActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android")).toggleGoogleImage();
        // The default given here is true, so the check passes only if the toggle actually stored
        // false.
        assertFalse(context().getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("showImage", true));
    }

    @Test
    public void everyPageViewIsLoggedAndOtherHostsOpenOutside() throws Exception {
        WordMeaningActivity page = loadApple();
        await(() -> server.lookups.size() == 1);
        assertEquals("apple", server.lookups.get(0).get("q"));
        // Each page view should also produce a HiAnalytics log line naming the word.
        assertTrue(ShadowLog.getLogsForTag("HiAnalytics").stream().anyMatch(log -> log.msg.equals("event Meaning word=apple")));

        WebView webView = page.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true keeps the URL out of the WebView, and the app instead starts an activity
        // with it, as the next line checks.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        assertEquals("https://other.example/page", nextStarted(page).getDataString());
        // URLs on lexicon.example return false, so they load inside the page.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://lexicon.example/page"));
    }

    @Test
    public void pushTokensAreKeptAndSentOnce() throws Exception {
        // The HMS token arrives before any activity exists and is kept in the static field.
        new EFDPushService().onNewToken("hms-token-1");
        assertEquals("hms-token-1", MainActivity.hmsPushToken);
        MainActivity app = startApp();
        new EFDPushServiceFirebase().onNewToken("gms-token-1");
        app.updatePushTokenToServer();
        await(() -> server.tokens.size() == 2);
        // The short pause gives a duplicate upload time to reach the server, so sending a token
        // twice would fail the comparison.
        Thread.sleep(100);
        // Sorting the type:token pairs makes the comparison independent of the order of the two
        // uploads.
        List<String> sent = server.tokens.stream().map(query -> query.get("type") + ":" + query.get("token")).sorted().collect(java.util.stream.Collectors.toList());
        assertEquals(List.of("gms:gms-token-1", "hms:hms-token-1"), sent);
    }
}
