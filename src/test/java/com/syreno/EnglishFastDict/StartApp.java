package com.syreno.EnglishFastDict;

import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syreno.stubs.ReplacementServer;

import org.junit.Test;

import java.util.List;

/**
 * The README's start command: launches the app on an HMS phone with the server replacements
 * running, and prints what the screen shows. Not part of the test run.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start(0);
        System.setProperty("efd.server", server.baseUrl());
        System.setProperty("hms.tts.server", server.baseUrl());
        installHmsCore();
        MainActivity app = startApp();
        BottomNavigationView nav = app.findViewById(R.id.bottomNavigationView);
        ListView list = visibleList(app);
        List<String> words = rows(list).subList(0, 12);
        System.out.println(app.getTitle() + " (servers at " + server.baseUrl() + ")");
        System.out.println("Tab: " + nav.getMenu().findItem(nav.getSelectedItemId()).getTitle());
        System.out.println("Words: " + String.join(", ", words) + ", ... (" + list.getCount() + " rows)");
        server.stop();
    }
}
