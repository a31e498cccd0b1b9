/*
 * Adds one credit or debit note to the customer whose index arrives in the "i" extra. note_time
 * starts as now and is changed by the date and time pickers, and each picker refreshes the time
 * field through showDate. Saving reads the stored customer array and puts the new note first in
 * that customer's notes. It then writes the array back and returns the note's JSON as the "data"
 * extra with RESULT_OK.
 */
package com.mirovex.accountnotes;

import adrt.ADRTLogCatReader;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteActivity extends AppCompatActivity{
	int customer_index;
	Date note_time;
	EditText time;
	Spinner cd;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note);
		setSupportActionBar((Toolbar)findViewById(R.id.note_toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		new FileManager(this);
		try
		{
			// Defaults to -1 when no "i" extra was sent.
			customer_index = getIntent().getIntExtra("i",-1);
		}
		catch(Exception e){}
		note_time = new Date();
		time = (EditText)findViewById(R.id.note_time);
		final EditText amount = (EditText)findViewById(R.id.note_amount);
		final EditText note = (EditText)findViewById(R.id.note_note);
		Button set_date = (Button)findViewById(R.id.note_set_date);
		Button set_time = (Button)findViewById(R.id.note_set_time);
		cd = (Spinner)findViewById(R.id.note_cd);
		set_date.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener()
					{
						@Override
						public void onDateSet(DatePicker view, int year, int month, int day)
						{
							// The picker gives the full year and a zero-based month, which matches
							// Date's setMonth. Only the year needs the 1900 offset. Day 1 goes first, so
							// that setMonth can't roll a 31st over into the month after the one picked.
							note_time.setDate(1);
							note_time.setYear(year-1900);
							note_time.setMonth(month);
							note_time.setDate(day);
							showDate();
						}
					};
					new DatePickerDialog(NoteActivity.this,d,note_time.getYear()+1900,note_time.getMonth(),note_time.getDate()).show();
				}
			});
		set_time.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener()
				{
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute)
					{
							note_time.setHours(hour);
							note_time.setMinutes(minute);
							showDate();
					}};
				// false selects the 12-hour picker, matching the AM/PM display of getTimeString.
				new TimePickerDialog(NoteActivity.this, t,note_time.getHours(),note_time.getMinutes(),false).show();
			}
		});
		Button save = (Button)findViewById(R.id.note_save);
		save.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						JSONObject object = new JSONObject();
						object.put("time",note_time.getTime());
						// Empty or non-numeric input throws NumberFormatException, which the catch
						// logs. Nothing is written and the screen stays open.
						int a = Integer.parseInt(amount.getText().toString());
						// if debit i.e., a-
						if (cd.getSelectedItemPosition()==1) a = -a;
						object.put("amount",a);
						object.put("note",note.getText().toString());
						JSONArray data = new JSONArray(FileManager.readFile());
						JSONObject customer = data.getJSONObject(customer_index);
						// add this object at top of notes.
						JSONArray notes = customer.getJSONArray("notes");
						JSONArray notes_ = new JSONArray();
						notes_.put(object);
						// The note reaches index 0 by copying into a new array, since JSONArray
						// only appends; the older notes follow in their existing order.
						for (int i=0;i<notes.length();i++) notes_.put(notes.get(i));
						customer.put("notes",notes_);
						// Replaces the customer at the same index before the whole array is
						// written back.
						data.put(customer_index,customer);
						FileManager.writeFile(data.toString());
						Intent i=new Intent();
						i.putExtra("data",object.toString());
						setResult(RESULT_OK,i);
						finish();
					}
					catch(Exception e)
					{
						Log.e("mirovex",e.toString());
					}
				}
			});
		String[] vals = new String[]{getString(R.string.note_credit),getString(R.string.note_debit)};
		ArrayAdapter a = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,vals);
		// Index 0 is credit and index 1 is debit, the order the sign check in the save handler
		// depends on.
		cd.setAdapter(a);
		// Fills the time field with the current time before any picker is used.
		showDate();
	}
	void showDate()
	{
		time.setText(getTimeString());
	}
	/**
	 * Formats note_time as day/month/year with a 12-hour clock. Hour 0 shows as 12 AM, 12 as 12 PM
	 * and 13 as 1 PM, and minutes under 10 get a leading zero, so five past nine reads 9:05 rather
	 * than 9:5.
	 */
	String getTimeString()
	{
		boolean am=true;
		int h = note_time.getHours();
		if (h>=12)
		{
			if (h>12) h = h - 12;
			am=false;
		}
		if (h==0) h = 12;
		return note_time.getDate()+"/"+(note_time.getMonth()+1)+"/"+(note_time.getYear()+1900)+"  "+h+":"+(note_time.getMinutes()<10?"0":"")+note_time.getMinutes()+" "+(am?"AM":"PM");
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The up arrow acts like the back button, so nothing is saved.
			case android.R.id.home: 
				onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
