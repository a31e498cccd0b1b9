package com.mirovex.accountnotes;

import adrt.ADRTLogCatReader;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the customer at index "i" of the current file: the name as title, the phone as subtitle,
 * the notes newest first and their total. Notes are added in NoteActivity, and the customer is
 * edited in SetCustomerActivity.
 */
public class CustomerActivity extends AppCompatActivity
{
	int customer_index;
	ListView list_view;
	TextView total_view;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer);
		setSupportActionBar((Toolbar)findViewById(R.id.customer_toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		new FileManager(this);
		customer_index = getIntent().getIntExtra("i",-1);
		list_view = (ListView)findViewById(R.id.customer_notes);
		total_view = (TextView)findViewById(R.id.customer_total);
		FloatingActionButton add = (FloatingActionButton)findViewById(R.id.customer_add_note);
		add.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(CustomerActivity.this,NoteActivity.class);
					i.putExtra("i",customer_index);
					// Request code 0 reloads the notes once a note is saved.
					startActivityForResult(i,0);
				}
			});
		setNotes();
	}
	void setNotes()
	{
		try
		{
			JSONObject customer = new JSONArray(FileManager.readFile()).getJSONObject(customer_index);
			getSupportActionBar().setTitle(customer.getString("name"));
			getSupportActionBar().setSubtitle(customer.getString("phone"));
			JSONArray notes = customer.getJSONArray("notes");
			JSONObject[] n = new JSONObject[notes.length()];
			int total_amount = 0;
			for (int i=0;i<n.length;i++)
			{
				n[i] = notes.getJSONObject(i);
				total_amount += n[i].getInt("amount");
			}
			list_view.setAdapter(new NoteAdapter(n));
			setAmount(total_view,total_amount);
		}
		catch(Exception e) { Log.e("mirovex",e.toString()); }
	}
	/**
	 * Shows the amount after the currency symbol, green, or red below 0, as the main list does.
	 */
	void setAmount(TextView view,int amount)
	{
		view.setText(getString(R.string.currency_symbol)+amount);
		view.setTextColor(getColor(amount<0?R.color.amount_color_red:R.color.amount_color_green));
	}
	@Override
	protected void onActivityResult(int req_code,int result_code,Intent data)
	{
		if (req_code==0&&result_code==RESULT_OK) setNotes();
		// After a save SetCustomerActivity answers 555 and the index may name another customer,
		// so this screen closes and the main list reloads.
		if (req_code==1&&result_code==555) finish();
		super.onActivityResult(req_code,result_code,data);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.customer,menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.customer_edit:
				Intent i = new Intent(this,SetCustomerActivity.class);
				i.putExtra("i",customer_index);
				startActivityForResult(i,1);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	class NoteAdapter extends ArrayAdapter<JSONObject>
	{
		NoteAdapter(JSONObject[] notes)
		{
			super(CustomerActivity.this,R.layout.customer_list_item,notes);
		}
		@Override
		public View getView(int i,View convert,ViewGroup p)
		{
			View view = getLayoutInflater().inflate(R.layout.customer_list_item,p,false);
			try
			{
				JSONObject note = getItem(i);
				((TextView)view.findViewById(R.id.customer_list_item_time)).setText(DateFormat.getDateTimeInstance().format(new Date(note.getLong("time"))));
				((TextView)view.findViewById(R.id.customer_list_item_note)).setText(note.getString("note"));
				setAmount((TextView)view.findViewById(R.id.customer_list_item_amount),note.getInt("amount"));
			}catch(Exception e){}
			return view;
		}
	}
}
