/*
 * Opens the reports screen from the main menu with two month files on storage and calls the object
 * the page reaches as "JSI" directly, checking the page's location, the current month, all months,
 * the theme color and the language.
 */
package com.mirovex.accountnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.Scanner;

import org.json.JSONArray;
import org.junit.Test;

public class ReportsActivityTest extends AccountNotesTest {

    @Test
    public void reportsPageGetsTheMonthsThroughTheBridge() throws Exception {
        writeMonth("3-2026", MainActivityTest.CUSTOMERS);
        writeMonth("2-2026", "[{\"name\":\"Cy\",\"phone\":\"\",\"notes\":[]}]");
        MainActivity main = startMain("3-2026");
        shadowOf(main).clickMenuItem(R.id.main_reports);
        ReportsActivity reports = next(main, ReportsActivity.class);

        WebView browser = (WebView) reports.findViewById(R.id.reports_browser);
        assertEquals("file:///android_asset/reports/index.html", shadowOf(browser).getLastLoadedUrl());
        // The "\\A" delimiter makes Scanner return the whole asset as one token.
        String page = new Scanner(reports.getAssets().open("reports/index.html")).useDelimiter("\\A").next();
        assertTrue(page.contains("JSI.getAllJSON()"));

        ReportsActivity.JSInterface jsi = (ReportsActivity.JSInterface) shadowOf(browser).getJavascriptInterface("JSI");
        // getJSON is expected to give the month named by the pref, 3-2026.
        assertEquals("Bob", new JSONArray(jsi.getJSON()).getJSONObject(1).getString("name"));
        JSONArray all = new JSONArray(jsi.getAllJSON());
        assertEquals(2, all.length());
        // Both months' names are joined and checked with contains, since their order is not relied
        // on.
        String times = all.getJSONObject(0).getString("time") + all.getJSONObject(1).getString("time");
        assertTrue(times.contains("2-2026") && times.contains("3-2026"));
        assertEquals("#3f51b5", jsi.getThemeColor(0));
        assertEquals("en", jsi.getLang());
    }
}
