/*
 * Tests the main list against month files written straight to storage: the permission flow,
 * per-customer and grand totals, carrying net amounts into a new month, switching months from the
 * settings dialog, and adding customers. Most tests start through startMain, which grants storage
 * and sets the "time" pref; the permission test starts the activity bare so nothing is granted.
 */
package com.mirovex.accountnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AccountNotesTest {

    /**
     * Ann has notes 500 and -200, net 300; Bob has one note of -400; other test classes load this
     * sample too.
     */
    static final String CUSTOMERS = "[{\"name\":\"Ann\",\"phone\":\"111\",\"notes\":[{\"time\":1,\"amount\":500,\"note\":\"a\"},"
        + "{\"time\":1,\"amount\":-200,\"note\":\"b\"}]},{\"name\":\"Bob\",\"phone\":\"222\",\"notes\":[{\"time\":1,\"amount\":-400,\"note\":\"c\"}]}]";

    @Test
    public void startReadsNoFileUntilStorageIsGranted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kept to check below that a refusal leads to a fresh request, not the same one.
        Object first = shadowOf(main).getLastRequestedPermission();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Without the permission not even the folder is expected to exist.
        assertFalse(dir().exists());

        // After a denial the test presses the dialog's positive button, then runs the main looper
        // so any posted request takes place.
        main.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_DENIED});
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
            .getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadowOf(main).getLastRequestedPermission());
        assertFalse(dir().exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(dir(), month(0) + ".json").exists());
    }

    @Test
    public void monthListShowsEachTotalAndTheGrandTotal() throws Exception {
        writeMonth("3-2026", CUSTOMERS);
        MainActivity main = startMain("3-2026");
        ListView list = (ListView) main.findViewById(R.id.list_view);
        assertEquals("3-2026", ((TextView) main.findViewById(R.id.main_time)).getText().toString());
        assertEquals("Ann", text(list, 0, R.id.name));
        assertEquals("$300", text(list, 0, R.id.main_list_item_amount));
        assertEquals("$-400", text(list, 1, R.id.main_list_item_amount));
        TextView bob = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.main_list_item_amount);
        // Bob's -400 is below 0, so red.
        assertEquals(main.getColor(R.color.amount_color_red), bob.getCurrentTextColor());
        TextView total = (TextView) main.findViewById(R.id.main_total);
        assertEquals("$100", total.getText().toString());
        // The grand total, 300 + (-400), is below 0, so red is expected here too.
        assertEquals(main.getColor(R.color.amount_color_red), total.getCurrentTextColor());
    }

    @Test
    public void newMonthCarriesEachCustomersNetAmountOver() throws Exception {
        writeMonth(month(1), CUSTOMERS);
        MainActivity main = startMain(month(1));
        // Read by path for month(0), since the pref is expected to have moved to the current
        // month.
        JSONArray now = new JSONArray(FileManager.readFile(new File(dir(), month(0) + ".json").getPath()));
        assertEquals(2, now.length());
        JSONArray notes = now.getJSONObject(0).getJSONArray("notes");
        assertEquals(1, notes.length());
        // Ann's 500 and -200 are expected to carry over as a single note of 300.
        assertEquals(300, notes.getJSONObject(0).getInt("amount"));
        assertEquals(-400, now.getJSONObject(1).getJSONArray("notes").getJSONObject(0).getInt("amount"));
        assertEquals(month(0), PreferenceManager.getDefaultSharedPreferences(main).getString("time", ""));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsSwitchesTheMonth() throws Exception {
        writeMonth(month(0), "[]");
        writeMonth("3-2026", CUSTOMERS);
        MainActivity main = startMain(month(0));
        shadowOf(main).clickMenuItem(R.id.main_settings);
        // The month list has no id known here, so find searches the dialog's decor view for it.
        ListView months = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int row = 0;
        while (!months.getAdapter().getItem(row).equals("3-2026")) row++;
        months.performItemClick(null, row, row);
        assertEquals("3-2026", PreferenceManager.getDefaultSharedPreferences(main).getString("time", ""));
        // The list is expected to reload with the two customers of 3-2026.
        assertEquals(2, ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    /**
     * Depth-first search in child order, returning the first ListView found or null when there is
     * none.
     */
    static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            ListView found = v instanceof ListView ? (ListView) v : v instanceof ViewGroup ? find((ViewGroup) v) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void addCustomerKeepsTheListSortedAndSkipsAnEmptyName() throws Exception {
        writeMonth("3-2026", CUSTOMERS);
        MainActivity main = startMain("3-2026");
        main.findViewById(R.id.add_customer).performClick();
        SetCustomerActivity form = next(main, SetCustomerActivity.class);
        form.findViewById(R.id.setcustomer_save).performClick();
        // Saving with an empty name is expected to leave the form open.
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.setcustomer_name)).setText("Bea");
        ((EditText) form.findViewById(R.id.setcustomer_phone)).setText("333");
        form.findViewById(R.id.setcustomer_save).performClick();
        assertTrue(form.isFinishing());
        finish(main, form);
        ListView list = (ListView) main.findViewById(R.id.list_view);
        // Bea sorts between Ann and Bob, so row 1.
        assertEquals("Bea", text(list, 1, R.id.name));
        // readFile follows the "time" pref, still 3-2026, and the static state set when the
        // activities constructed FileManager.
        JSONObject bea = new JSONArray(FileManager.readFile()).getJSONObject(1);
        assertEquals("333", bea.getString("phone"));
        assertEquals(0, bea.getJSONArray("notes").length());
    }
}
