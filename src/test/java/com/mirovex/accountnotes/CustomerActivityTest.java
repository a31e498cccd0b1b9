/*
 * Drives the customer screen opened from the main list of the sample month 3-2026, where Bob, row
 * 1, starts with one note of -400. Each test opens Bob, clicks through NoteActivity or
 * SetCustomerActivity and hands each result back with finish, so screens reload as on a device;
 * the main field stays set so results can reach the main list.
 */
package com.mirovex.accountnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

public class CustomerActivityTest extends AccountNotesTest {

    MainActivity main;

    CustomerActivity openSecondCustomer() throws Exception {
        writeMonth("3-2026", MainActivityTest.CUSTOMERS);
        main = startMain("3-2026");
        ListView list = (ListView) main.findViewById(R.id.list_view);
        list.getAdapter().getView(1, null, list).performClick();
        return next(main, CustomerActivity.class);
    }

    @Test
    public void rowOpensThatCustomersNotes() throws Exception {
        CustomerActivity customer = openSecondCustomer();
        // next only peeks, so main's started intent is still there to check its "i" extra.
        assertEquals(1, shadowOf(main).peekNextStartedActivity().getIntExtra("i", -1));
        assertEquals("Bob", customer.getSupportActionBar().getTitle());
        assertEquals("222", customer.getSupportActionBar().getSubtitle());
        ListView notes = (ListView) customer.findViewById(R.id.customer_notes);
        assertEquals("c", text(notes, 0, R.id.customer_list_item_note));
        assertEquals("$-400", ((TextView) customer.findViewById(R.id.customer_total)).getText().toString());
    }

    NoteActivity saveNote(CustomerActivity customer, String amount, int creditOrDebit) {
        customer.findViewById(R.id.customer_add_note).performClick();
        NoteActivity note = next(customer, NoteActivity.class);
        ((EditText) note.findViewById(R.id.note_amount)).setText(amount);
        ((EditText) note.findViewById(R.id.note_note)).setText(amount);
        ((Spinner) note.findViewById(R.id.note_cd)).setSelection(creditOrDebit);
        note.findViewById(R.id.note_save).performClick();
        // Only a finished NoteActivity has its result delivered; a refused amount leaves the form
        // open and the customer screen unreloaded.
        if (note.isFinishing()) finish(customer, note);
        return note;
    }

    @Test
    public void notesAreSavedFirstWithDebitNegative() throws Exception {
        CustomerActivity customer = openSecondCustomer();
        // Spinner position 0 saves a credit and 1 a debit, so Bob's notes become -400, +500, -200;
        // "abc" is expected to be refused.
        saveNote(customer, "500", 0);
        saveNote(customer, "200", 1);
        assertFalse(saveNote(customer, "abc", 0).isFinishing());

        // readFile works because the activities already constructed a FileManager, setting its
        // static context and DIR; the pref still names 3-2026.
        JSONArray notes = new JSONArray(FileManager.readFile()).getJSONObject(1).getJSONArray("notes");
        assertEquals(3, notes.length());
        assertEquals(-200, notes.getJSONObject(0).getInt("amount"));
        assertEquals(500, notes.getJSONObject(1).getInt("amount"));
        ListView shown = (ListView) customer.findViewById(R.id.customer_notes);
        assertEquals("$-200", text(shown, 0, R.id.customer_list_item_amount));
        // -400 + 500 - 200 = -100; after reload the main total is Ann's 300 plus -100, giving
        // $200.
        assertEquals("$-100", ((TextView) customer.findViewById(R.id.customer_total)).getText().toString());
        customer.finish();
        finish(main, customer);
        assertEquals("$200", ((TextView) main.findViewById(R.id.main_total)).getText().toString());
    }

    @Test
    public void editSavesAtTheSortedPlaceAndClosesTheCustomer() throws Exception {
        CustomerActivity customer = openSecondCustomer();
        shadowOf(customer).clickMenuItem(R.id.customer_edit);
        SetCustomerActivity form = next(customer, SetCustomerActivity.class);
        EditText name = (EditText) form.findViewById(R.id.setcustomer_name);
        assertEquals("Bob", name.getText().toString());
        assertEquals("222", ((EditText) form.findViewById(R.id.setcustomer_phone)).getText().toString());
        name.setText("Abe");
        form.findViewById(R.id.setcustomer_save).performClick();
        // The form's result is expected to close CustomerActivity, as it does on code 555 for
        // request 1.
        finish(customer, form);
        assertTrue(customer.isFinishing());
        finish(main, customer);
        ListView list = (ListView) main.findViewById(R.id.list_view);
        // Renamed to Abe, the customer is expected to sort ahead of Ann.
        assertEquals("Abe", text(list, 0, R.id.name));
        assertEquals("Ann", text(list, 1, R.id.name));
    }
}
