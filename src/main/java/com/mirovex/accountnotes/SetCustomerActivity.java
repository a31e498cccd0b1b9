/*
 * Creates or edits one customer record in the JSON array read through FileManager. An "i" extra
 * picks the entry to edit and prefills its name and phone. With no extras, index is -1 and saving
 * appends a new record with empty notes. On save, the array is sorted by name and written back,
 * result code 555 is set, and the activity finishes.
 */
package com.mirovex.accountnotes;

import adrt.ADRTLogCatReader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetCustomerActivity extends AppCompatActivity {

    /**
     * Position of the customer being edited in json, or -1 when adding a new one.
     */
    int index;
    /**
     * The full customer list, loaded in onCreate and changed in place by the save listener.
     */
    JSONArray json;
    @Override
    protected void onCreate(Bundle bundle) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(bundle);
        setContentView(R.layout.new_customer);
        setSupportActionBar((Toolbar) findViewById(R.id.setcustomer_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        new FileManager(this);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // If extras exist but hold no "i", Bundle.getInt returns 0, so the first customer is
            // edited.
            index = extra.getInt("i");
            getSupportActionBar().setTitle(getString(R.string.setcustomer_label_asedit));
        } else {
            index = -1;
        }
        EditText name = (EditText) findViewById(R.id.setcustomer_name);
        EditText phone = (EditText) findViewById(R.id.setcustomer_phone);
        try {
            // If reading or parsing fails, json stays null and a later save lands in the logging
            // catch.
            json = new JSONArray(FileManager.readFile());
            if (index != -1) {
                JSONObject obj = json.getJSONObject(index);
                name.setText(obj.getString("name"));
                phone.setText(obj.getString("phone"));
            }
        } catch (Exception e) {
        }
        
        // The listener keeps both fields, so onClick reads whatever text they hold at the moment
        // of the click.
        findViewById(R.id.setcustomer_save)
            .setOnClickListener(new SaveClickListener(name,phone));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    class SaveClickListener implements View.OnClickListener {

        private final EditText name, phone;

        SaveClickListener(EditText n, EditText p) {
            name = n;
            phone = p;
        }

        @Override
        public void onClick(View v) {
            try {
                // An empty name makes the click do nothing, while an empty phone is accepted.
                if (name.getText().length() != 0 ) {
                    if (index == -1) {
                        JSONObject o = new JSONObject();
                        o.put("name", name.getText().toString());
                        o.put("phone", phone.getText().toString());
                        o.put("notes", new JSONArray());
                        json.put(o);
                    } else {
                        // Editing replaces only name and phone, so the customer's existing notes
                        // are kept.
                        JSONObject obj = json.getJSONObject(index);
                        obj.put("name", name.getText().toString());
                        obj.put("phone", phone.getText().toString());
                    }
                    // Keep customers sorted by name
                    int size = json.length();
                    // JSONArray has no sort, so the objects are copied out, sorted, and written
                    // back slot by slot with put(i, …). For example, names "b","a" end as "a","b".
                    JSONObject[] arr = new JSONObject[size];
                    for (int i=0;i<size;++i) {
                        arr[i] = json.getJSONObject(i);
                    }
                    Arrays.sort(arr, new NameComparator());
                    for(int i=0;i<size;++i) json.put(i,arr[i]);
                    FileManager.writeFile(json.toString());
                    // The result code is set only after the write succeeded.
                    setResult(555);
                    finish();
                }
            } catch (Exception e) {
                // On any failure the error is logged under the tag "mirovex" and the screen stays
                // open.
                Log.e("mirovex",e.toString());
            }
        }

        class NameComparator implements Comparator<JSONObject> {
            @Override
            public int compare(JSONObject e1, JSONObject e2) {
                // A missing name leaves c at 0, so that pair counts as equal. compareTo is
                // case-sensitive, so "Zoe" sorts before "adam".
                int c = 0;
                try {
                    String v1 = e1.getString("name");
                    String v2 = e2.getString("name");
                    c = v1.compareTo(v2);
                } catch (Exception e) {
                }
                return c;
            }
        }
    }
}
