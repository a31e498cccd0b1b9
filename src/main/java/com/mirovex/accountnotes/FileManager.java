package com.mirovex.accountnotes;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * The app's storage: one JSON file a month in DIR, named "month-year.json" like MainActivity's
 * today_time, and the "time" pref that names the month shown. Each activity constructs one
 * before any static call, which keeps the context and sets DIR.
 */
public class FileManager {

    static String DIR;
    static Context context;

    FileManager(Context c) {
        context = c.getApplicationContext();
        DIR = new File(Environment.getExternalStorageDirectory(), "AccountNotes").getAbsolutePath();
    }

    static String getPref(String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }

    static void setPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * The file of the month named by the "time" pref.
     */
    static String getFilePath() {
        return DIR + "/" + getPref("time", "") + ".json";
    }

    /**
     * The file of the month n months before the current one, e.g. n = 1 in January 2027 gives
     * 12-2026.json.
     */
    static String getFilePath(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -n);
        return DIR + "/" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR) + ".json";
    }

    static String getCurrentFilePath() {
        return getFilePath(0);
    }

    static String readFile() throws IOException {
        return readFile(getFilePath());
    }

    /**
     * The whole text of the file; a missing file throws.
     */
    static String readFile(String path) throws IOException {
        File f = new File(path);
        byte[] data = new byte[(int) f.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(f));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return new String(data, "UTF-8");
    }

    static void writeFile(String data) throws IOException {
        writeFile(getFilePath(), data);
    }

    /**
     * Replaces the whole text of the file.
     */
    static void writeFile(String path, String data) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
