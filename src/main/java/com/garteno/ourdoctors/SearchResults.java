/*
 * Shows a list of doctors parsed from a JSON array string passed in the launching intent, and
 * opens a tabbed detail screen for the row the user taps. onCreate parses the "results" extra into
 * doctorsResults, keeps the "sdhospital" extra, then calls createListView, which flattens each
 * JSON object into a string map for LazyAdapter. Rows are built in array order, so a tapped
 * position indexes straight back into doctorsResults. The raw JSON of that element is then
 * forwarded, with sdhospital, to TabController.
 */
package com.garteno.ourdoctors;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResults extends ListActivity {
	
	ListView list;
	LazyAdapter adapter;
	/**
	 * Set in onCreate before the list exists and read on every row tap, so its indices must stay
	 * aligned with the list positions.
	 */
	public JSONArray doctorsResults;
	private String sdhospital;
	JSONArray doctors = null;
	
	/**
	 * Returns the JSON text of the element at position; for example, position 2 gives the third
	 * doctor object serialised by toString.
	 */
	public String encodeDoctorAtPosition(int position) {
		Object doctor = new Object();	
		try {
			doctor = this.doctorsResults.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("SearchResults: JSON Exception occurred");
		}
	    return doctor.toString();
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_results);
		
		// Receive bundle from previous search
		Bundle extras = this.getIntent().getExtras();
		if(extras != null) {
			try {
				// Both extras are stored before createListView runs, because the click listener it
				// installs reads doctorsResults and sdhospital.
				this.doctorsResults = new JSONArray(extras.getString("results"));
				this.sdhospital = new String(extras.getString("sdhospital"));
				createListView(this.doctorsResults);
			} catch(JSONException e) {
				System.out.println("JSON Exception occurred");
				e.printStackTrace();
			}
		} else {
			System.out.println("bundle extras was null");
		}
		
	}
	
	/*
	 * Create View to accommodate results
	 */
	static final String BASE_URL = "http://profiles.example";
	
	static final String TAG_OBJECTID = "ObjectID";
	static final String TAG_NAME = "Name";
	static final String TAG_TITLE = "Title";
	static final String TAG_PROFILE_PIC = "Profile_pic";
	static final String TAG_SPECIALTY = "Specialty";
	static final String TAG_SUB_SPECIALTY = "Sub_specialty";
	static final String TAG_COUNTRY = "Country";
	static final String TAG_HOSPITAL = "Hospital";
	static final String TAG_CITY = "City";
	static final String TAG_CLINIC_ADDRESS = "Clinic_Address";
	static final String TAG_WORK_PHONE = "Work_phone";
	static final String TAG_POSTALCODE = "Postalcode";
	static final String TAG_LATITUDE = "Latitude";
	static final String TAG_LONGITUDE = "Longitude";
	static final String TAG_ZOOMLEVEL = "Zoomlevel";
	
	/**
	 * Builds one map per JSON element in array order, so list position i matches doctorsResults
	 * index i. Every element must carry all fifteen keys, because getString throws on a missing
	 * key. The catch then skips creating the adapter, so no list appears. An empty array yields an
	 * empty list.
	 */
	protected void createListView(JSONArray json) {
		
		// Hashmap for ListView
		ArrayList<HashMap<String, String>> doctorList = 
				new ArrayList<HashMap<String, String>>();
		
		try {
			for(int i = 0; i < json.length(); i++) {
				JSONObject c = json.getJSONObject(i);
				
				String id = c.getString(TAG_OBJECTID);
				String name = c.getString(TAG_NAME); 
				String title = c.getString(TAG_TITLE);
				String profile_pic = c.getString(TAG_PROFILE_PIC);
				String specialty = c.getString(TAG_SPECIALTY);
				String sub_specialty = c.getString(TAG_SUB_SPECIALTY);
				String country = c.getString(TAG_COUNTRY);
				String hospital = c.getString(TAG_HOSPITAL);
				String city = c.getString(TAG_CITY);
				String clinic_address = c.getString(TAG_CLINIC_ADDRESS);
				String work_phone = c.getString(TAG_WORK_PHONE);
				String postalcode = c.getString(TAG_POSTALCODE);
				String latitude = c.getString(TAG_LATITUDE);
				String longitude = c.getString(TAG_LONGITUDE);
				String zoomlevel = c.getString(TAG_ZOOMLEVEL);
				
				// Joined without a separator, so profile_pic must supply any leading slash;
				// "/a.jpg" becomes BASE_URL followed directly by "/a.jpg".
				String amendedURL = BASE_URL + profile_pic;
				// The Name entry holds title and name joined by a space, so "Dr" and "Jones" give
				// "Dr Jones"; the bare title is still stored under TAG_TITLE.
				String amendedName = title + " " + name;
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put(TAG_OBJECTID, id);
				map.put(TAG_NAME, amendedName);
				map.put(TAG_TITLE, title);
				map.put(TAG_PROFILE_PIC, amendedURL);
				map.put(TAG_SPECIALTY, specialty);
				map.put(TAG_SUB_SPECIALTY, sub_specialty);
				map.put(TAG_COUNTRY, country);
				map.put(TAG_HOSPITAL, hospital);
				map.put(TAG_CITY, city);
				map.put(TAG_CLINIC_ADDRESS, clinic_address);
				map.put(TAG_WORK_PHONE, work_phone);
				map.put(TAG_POSTALCODE, postalcode);
				map.put(TAG_LATITUDE, latitude);
				map.put(TAG_LONGITUDE, longitude);
				map.put(TAG_ZOOMLEVEL, zoomlevel);
				
				doctorList.add(map);
			}
			
			adapter = new LazyAdapter(this, doctorList);
			setListAdapter(adapter);
			
			// Selection
			ListView lv = getListView();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					Intent intent = new Intent(getApplicationContext(), TabController.class);
					
					// The position indexes doctorsResults directly, which holds because the
					// adapter list was built in the same order.
					String doctorJson = encodeDoctorAtPosition(position);
					intent.putExtra("doctor", doctorJson);
					intent.putExtra("sdhospital", sdhospital);
					startActivity(intent);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Handle item selection
		switch(item.getItemId()) {
		// Up navigation returns to the parent activity; every other item falls through to the
		// superclass.
		case android.R.id.home:
			// Use NavUtils to navigate up one level in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
