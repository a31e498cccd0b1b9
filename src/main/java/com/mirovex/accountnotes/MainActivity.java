/*
 * Shows the customers stored for the month named in the "time" preference, once
 * write-external-storage permission is granted. onCreate either goes straight to continueWork or
 * goes through the permission request first, and the result callback either continues or asks
 * again. When no file exists yet at FileManager.getCurrentFilePath(), continueWork builds one from
 * the data at FileManager.getFilePath(1). Each customer keeps their name and phone, plus a single
 * note holding the sum of their amounts. setList then loads the customers through getData, fills
 * the list through MyAdapter and shows the overall balance. It runs again whenever a launched
 * screen returns or a month file is picked from the settings menu.
 */
package com.mirovex.accountnotes;

import adrt.ADRTLogCatReader;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity 
{
	ListView list_view;
	TextView time_view;
	final String LOG_TAG = "mirovex";
	@Override 
	protected void onCreate(Bundle savedInstanceState){ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setSupportActionBar((Toolbar)findViewById(R.id.main_toolbar));
		// The instance is discarded; it is built with this activity before any static FileManager
		// call below.
		new FileManager(this);
		time_view = (TextView)findViewById(R.id.main_time);
		list_view = (ListView)findViewById(R.id.list_view);
		if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)
		{			
			// When the system says a rationale should be shown, the explanation dialog comes
			// first; otherwise the system prompt opens directly.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) requestPermission();
			else showPermissionDialog();
		}
		else continueWork();
	}
	void requestPermission()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		// Not cancelable, so Ok is the only way out, and it always leads on to the system prompt.
		b.setCancelable(false);
		b.setTitle(getString(R.string.main_permission_title));
		b.setMessage(getString(R.string.main_permission_message));
		b.setPositiveButton("Ok",new DialogInterface.OnClickListener()
			{
				@Override public void onClick(DialogInterface dialog, int which) 
				{
					showPermissionDialog();
				}
			});
		b.create();
		b.show();
	}
	void showPermissionDialog()
	{	
		// Request code 0 is the one onRequestPermissionsResult matches on.
		ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
	{
		switch(requestCode)
		{
			case 0:
				// An empty grantResults array counts as a denial and brings the explanation back,
				// so work continues only once the permission is granted.
				if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED) continueWork();
				else requestPermission();
				break;
		}
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}
	void continueWork()
	{
		FloatingActionButton add = (FloatingActionButton)findViewById(R.id.add_customer);
		add.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(MainActivity.this,SetCustomerActivity.class);
				startActivityForResult(i,0);
			}
		});
		String time = FileManager.getPref("time","");
		Date d = new Date();
		// Date.getMonth is zero-based and getYear counts from 1900, so a month index of 2 gives
		// "3-" followed by the four-digit year.
		String today_time = (d.getMonth()+1)+"-"+(d.getYear()+1900);
		// Only fills in a missing preference; an existing choice is kept unless a new month file
		// is created below.
		if (time.equals("")) FileManager.setPref("time",today_time);
		File current_file_write = new File(FileManager.getCurrentFilePath());
		// The carry-over runs only while the current file is absent, and the write below stops it
		// from repeating.
		if (!current_file_write.exists())
		{
			try 
			{
				// add all the customers to next month.
				JSONArray data = new JSONArray(FileManager.readFile(FileManager.getFilePath(1)));
				JSONArray s = new JSONArray();
				for (int i=0;i<data.length();i++)
				{
					JSONObject u=data.getJSONObject(i);
					JSONObject u2 = new JSONObject();
					u2.put("name",u.getString("name"));
					u2.put("phone",u.getString("phone"));
					JSONArray notes = u.getJSONArray("notes");
					// add summary note at start...
					// first sum up all amount.
					JSONArray notes2 = new JSONArray();
					// Running balance: notes of 200 and -50 carry over as one note of 150, dated
					// now, with the text "...".
					int amount = 0;
					for (int j=0;j<notes.length();j++) amount+=(notes.getJSONObject(j).getInt("amount"));
					JSONObject note = new JSONObject();
					note.put("time",d.getTime());
					note.put("amount",amount);
					note.put("note","...");
					notes2.put(note);
					u2.put("notes",notes2);
					s.put(u2);
				}
				// The preference moves to today's month only after this write succeeds. An
				// exception anywhere in the block skips the write, the preference update and the
				// dialog, and is only logged.
				FileManager.writeFile(current_file_write.getAbsolutePath(),s.toString());
				FileManager.setPref("time",today_time);
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setCancelable(false);
				b.setTitle(getString(R.string.main_month_changed_title));
				b.setMessage(getString(R.string.main_month_changed_message));
				b.setPositiveButton(getString(R.string.main_month_changed_ok),new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					});
				b.create().show();
			} 
			catch (Exception e) 
			{
				Log.e(LOG_TAG," : "+e.toString());
			}
		}
		// Reached whether or not the carry-over succeeded.
		setList();
	}
	void setList()
	{
		try
		{
			time_view.setText(FileManager.getPref("time",""));
			JSONObject[] data = getData();
			MyAdapter adapter = new MyAdapter(this,data);
			list_view.setAdapter(adapter);
			// set total amount
			int total_amount=0;
			// Sums every note of every customer. An unexpected JSON shape throws and leaves the
			// total unset, because the catch only logs.
			for (int i=0;i<data.length;i++)
			{
				for (int j=0;j<data[i].getJSONArray("notes").length();j++)
				{
					total_amount += data[i].getJSONArray("notes").getJSONObject(j).getInt("amount");
				}
			}
			TextView total = (TextView)findViewById(R.id.main_total);
			int color = getColor(R.color.amount_color_green);
			// The sign goes into the color and the text shows the magnitude, so a total of -150
			// appears as the currency symbol and 150 in red.
			if (total_amount<0) color = getColor(R.color.amount_color_red);
			total.setText(getString(R.string.currency_symbol)+Math.abs(total_amount));
			total.setTextColor(color);
		}	
		catch(Exception e) { Log.e(LOG_TAG,"Error while setting list : "+e.toString()); }
	}
	JSONObject[] getData()
	{
		JSONObject[] empty = new JSONObject[0];
		try
		{
			File f = new File(FileManager.getFilePath());
			if(f.exists())
			{
				JSONArray j = new JSONArray(FileManager.readFile());
				JSONObject[] u=new JSONObject[j.length()];
				for (int i=0;i<u.length;i++) 
				{
					u[i] = j.getJSONObject(i);
				}
				return u;
			}
			else
			{
				// A missing file is created holding an empty JSON array so later reads find valid
				// data, and this call then returns no customers.
				f.getParentFile().mkdirs();
				FileManager.writeFile(f.getAbsolutePath(),"[]");
			}
		}catch(Exception e){;}
		return empty;
	}
	@Override
	protected void onActivityResult(int req_code,int result_code,Intent data)
	{
		// Both request codes reload the list whatever result_code is.
		switch (req_code)
		{
			case 0: 
				// add customer result
				setList();
				break;
			case 1:
				// list item result
				setList();
				break;
		}
		super.onActivityResult(req_code,result_code,data);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.main_reports:
				Intent i = new Intent(this,ReportsActivity.class);
				startActivity(i);
				break;
			case R.id.main_settings: 
				ListView lv = new ListView(this);
				// Each file in FileManager.DIR is offered as a month choice under its name with
				// the text from the last dot on removed, so "name.ext" becomes "name".
				File[] account_data_files = new File(FileManager.DIR).listFiles();
				final String[] names = new String[account_data_files.length];
				for (int i1=0;i1<account_data_files.length;i1++)
				{
					String file_name = account_data_files[i1].getName();
					int end = file_name.lastIndexOf(".");
					names[i1] = file_name.substring(0,end);
				}
				lv.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1,names));
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle(getString(R.string.main_time_dialog_title));
				b.setView(lv);
				final AlertDialog dialog = b.create();
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							// set time to...
							FileManager.setPref("time",names[position]);
							// The chosen name is now the time preference, which setList shows in
							// the header.
							setList();
							dialog.dismiss();
						}
					});
				dialog.show();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main,menu);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Adapter over the customer objects. It builds a fresh row per getView call and keeps the last
	 * row built for each position in views, so highlight can reach it.
	 */
	class MyAdapter extends ArrayAdapter<JSONObject>
	{
		Context context;
		View[] views;
		JSONObject[] users;
		MyAdapter(Context context,JSONObject[] users)
		{
			super(context,android.R.layout.simple_list_item_1,users);
			this.context=context;
			this.users = users;
			views = new View[users.length];
		}
		/**
		 * Turns the row at position i yellow, then back to white after 500 ms through a Handler on
		 * the calling thread's looper. It relies on getView having already filled views[i].
		 */
		void highlight(final int i)
		{
			views[i].setBackgroundColor(Color.YELLOW);
			new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						views[i].setBackgroundColor(Color.WHITE);
					}
				},500);
		}
		@Override 
		public View getView(final int i, View convert,ViewGroup p) 
		{ 
			LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on each call and convert is not reused.
			View view = inflater.inflate(R.layout.main_list_item,null);
			try{
			final JSONObject user = users[i];
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView amount = (TextView)view.findViewById(R.id.main_list_item_amount);
			name.setText(user.getString("name"));
			int amount_ = calculateAmount(user.getJSONArray("notes"));
			amount.setText(MainActivity.this.getResources().getString(R.string.currency_symbol)+amount_);
			int color = MainActivity.this.getResources().getColor(R.color.amount_color_green);
			if (amount_<0) color = MainActivity.this.getResources().getColor(R.color.amount_color_red);
			amount.setTextColor(color);
			}catch(Exception e){}
			view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						Intent it = new Intent(context,CustomerActivity.class);
						// The row position is passed as the "i" extra and matches the index into
						// the array getData returned. Request code 1 makes onActivityResult reload
						// the list.
						it.putExtra("i",i);
						startActivityForResult(it,1);
					}
				});
			view.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						switch (event.getAction())
						{
							case MotionEvent.ACTION_DOWN: 
								v.setBackgroundColor(getColor(R.color.list_item_highlight));
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								v.setBackgroundColor(getColor(R.color.list_item_default));
								break;
						}
						// Returning false lets the click listener still receive the tap after the
						// color change.
						return false;
					}
				});
			views[i] = view;
			return view;
		}
		/**
		 * Sums the amount of every note. If a note lacks a numeric amount, the loop stops there
		 * and the partial total is returned.
		 */
		int calculateAmount(JSONArray notes)
		{
			int amount=0;
			try
			{
				for (int i=0;i<notes.length();i++)
				{
					amount += notes.getJSONObject(i).getInt("amount");
				}
			}catch(Exception e){}
			return amount;
		}
	}
}
