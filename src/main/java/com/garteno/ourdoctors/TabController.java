/*
 * Hosts three tabs (profile, location and appointment) for the doctor chosen in SearchResults.
 * onCreate copies the "doctor" JSON string and "sdhospital" from the launching intent. Each tab's
 * content is an activity intent carrying the doctor string, and the appointment intent also
 * carries sdhospital. After each tab is added, its title TextView is shrunk to a single line at
 * text size 10.
 */
package com.garteno.ourdoctors;

import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

public class TabController extends TabActivity {
	
	private String sdhospital;
	/**
	 * Static, so the value is shared by every instance of this class and outlives any single
	 * screen.
	 */
	public static String doctor;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activity_tab_controller);
		
		TabHost tabHost = getTabHost();
		tabHost.setup();
		
		Bundle extras = this.getIntent().getExtras();
		if(extras != null) {
			try {
				// A missing extra makes new String throw, and the general catch only logs it. In
				// that case doctor keeps whatever value an earlier instance left, and sdhospital
				// stays null.
				doctor = new String(extras.getString("doctor"));
				this.sdhospital = new String(extras.getString("sdhospital"));
			} catch (Exception e){
				System.out.println("Exception occurred @ tabController Bundle extras");
				e.printStackTrace();
			}
		} else {
				System.out.println("tabController: bundle extras was null");
			}  
		
		//**** Profile
		TabHost.TabSpec profile_tab = tabHost.newTabSpec("Profile");
		profile_tab.setIndicator("PROFILE", getResources().getDrawable(R.drawable.icon_profile_tab));
		
		Intent profile = new Intent(this, DocProfile.class);
		// Each tab gets its own intent holding the doctor string, and the TabHost starts that
		// activity as the tab's content.
		profile.putExtra("doctor", doctor);
		profile_tab.setContent(profile);
		
		//**** Location
		TabHost.TabSpec location_tab = tabHost.newTabSpec("Location");
		location_tab.setIndicator("LOCATION", getResources().getDrawable(R.drawable.icon_map_tab));
				
		Intent location = new Intent(this, MapView.class);
		location.putExtra("doctor", doctor);				
		location_tab.setContent(location);
		
		//**** Appointment
		TabHost.TabSpec appointment_tab = tabHost.newTabSpec("Appointment");
		appointment_tab.setIndicator("APPOINTMENT", getResources().getDrawable(R.drawable.icon_appointment_tab));
				
		Intent appointment = new Intent(this, AppointmentRequest.class);
		appointment.putExtra("doctor", doctor);
		appointment.putExtra("sdhospital", sdhospital);
		appointment_tab.setContent(appointment);
	
		//**** Add tabs
		tabHost.addTab(profile_tab);
		
		// A tab's indicator view exists only after addTab, so each title is styled right after its
		// own tab is added. Reordering the addTab calls would shift these child indices.
		TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
		tv.setSingleLine(true);
		tv.setTextSize(10);
		
		tabHost.addTab(location_tab);
		
		TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
		tv2.setSingleLine(true);
		tv2.setTextSize(10);
		
		tabHost.addTab(appointment_tab);
		
		TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
		tv3.setSingleLine(true);
		tv3.setTextSize(10);
		
								
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	
    private void setupActionBar() {
        // The action bar API needs Honeycomb, so on older devices the Up arrow is not enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tab_controller, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

		// Respond to the action bar's Up/Home button
		switch(item.getItemId()) {
        // Up navigation goes to the parent activity; other items go to the superclass.
        case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
        default:
        	result = super.onOptionsItemSelected(item);
	}
	
	return result;
}

}
