package com.mirovex.accountnotes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's tests share: month files on the external storage, and activities started the way
 * the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountNotesTest {

    static File dir() {
        return new File(Environment.getExternalStorageDirectory(), "AccountNotes");
    }

    /** "month-year" of the month n months before this one. */
    static String month(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -n);
        return (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    }

    static void writeMonth(String month, String json) throws Exception {
        dir().mkdirs();
        FileWriter w = new FileWriter(new File(dir(), month + ".json"));
        w.write(json);
        w.close();
    }

    static MainActivity startMain(String time) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putString("time", time).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The activity that parent started last, created from its intent. */
    static <T extends Activity> T next(Activity parent, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(parent).peekNextStartedActivity()).setup().get();
    }

    /** Hands child's result back to parent, as the system does when child finishes. */
    static void finish(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivity(),
            shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
