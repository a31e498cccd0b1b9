/*
 * Shows a bundled HTML report page in a WebView and gives its scripts a Java bridge named "JSI".
 * onCreate reads text through FileManager into the json field, which the page fetches with
 * getJSON. getAllJSON instead reads every file in FileManager.DIR and tags each with a time taken
 * from its file name. Page console messages appear as toasts, and back navigation walks the
 * WebView history before it leaves the activity.
 */
package com.mirovex.accountnotes;

import adrt.ADRTLogCatReader;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportsActivity extends AppCompatActivity {

    String json;
    WebView browser;

    @Override
    protected void onCreate(Bundle bundle) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(bundle);
        setContentView(R.layout.reports);
        setSupportActionBar((Toolbar) findViewById(R.id.reports_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // FileManager is built with this activity before any of the static FileManager calls that
        // follow.
        new FileManager(this);

        browser = (WebView) findViewById(R.id.reports_browser);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.addJavascriptInterface(new JSInterface(), "JSI");
        browser.setWebViewClient(new WebViewClient());
        browser.setWebChromeClient(new ConsoleChromeClient());
        try {
            // If the read throws, json stays null and getJSON hands null to the page.
            json = FileManager.readFile();
        } catch (Exception e) {}
        // json is assigned before the page is loaded, so page scripts can read it through the
        // bridge.
        browser.loadUrl("file:///android_asset/reports/index.html");

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow reuses the back logic, so it first steps back through the
                // page history.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (browser.canGoBack()) {
            browser.goBack();
        } else {
            super.onBackPressed();
        }
    }
    // Exposed to the report page as "JSI"
    class JSInterface {

        @JavascriptInterface
    	public String getLang() {
    		return getString(R.string.lang);
    	}
    	@JavascriptInterface
    	public String getThemeColor(int which) {
    		int color = Color.BLACK;
    		switch (which) {
    			case 0: color = getColor(R.color.primary); break;
    			case 1: color = getColor(R.color.primary_dark); break;
    			case 2: color = getColor(R.color.accent); break;
    		}
    		int red = Color.red(color);
    		int green = Color.green(color);
    		int blue = Color.blue(color);
    		String r, g, b;
    		r = Integer.toHexString(red);
    		r = r.length() < 2 ? "0" + r : r;
    		g = Integer.toHexString(green);
    		g = g.length() < 2 ? "0" + g : g;
    		b = Integer.toHexString(blue);
    		b = b.length() < 2 ? "0" + b : b;
    		return "#" + r + g + b;
    	}
    	@JavascriptInterface
    	public String getJSON() {
    		return json;
    	}
    	@JavascriptInterface
    	public String getAllJSON() {
            try {
                // Each file must hold a JSON array. Any failure returns the exception text instead
                // of JSON. File.listFiles does not promise any order.
                File[] files = new File(FileManager.DIR).listFiles();
                JSONArray array = new JSONArray();
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    JSONArray a = new JSONArray(FileManager.readFile(file.getAbsolutePath()));
                    JSONObject obj = new JSONObject();
                    // "time" is the file name before its last dot, so "123.txt" gives "123". A
                    // name with no dot makes substring throw, and the whole call returns the
                    // exception text.
                    obj.put("time", file.getName().substring(0,file.getName().lastIndexOf(".")));
                    obj.put("json", a);
                    array.put(obj);
                }
			   return array.toString();
	        } catch (Exception e) {
                return e.toString();
            }
    	}
    }

    class ConsoleChromeClient extends WebChromeClient {

        @Override
        public void onConsoleMessage(String s, int lineNumber, String src) {
            // The message and its line number go into a short toast. The source name is not shown.
            Toast.makeText(getApplicationContext(),s+"\nline:"+lineNumber,Toast.LENGTH_SHORT).show();
        }

    }
}
