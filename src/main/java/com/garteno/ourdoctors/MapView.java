/*
 * Shows one doctor's clinic as a marker on a Google map. onCreate parses the doctor JSON passed in
 * the intent. It then fills the static fields geocodeAddress, location, doctorName and
 * clinicAddress in that order, because getLatLong falls back to geocoding the address read just
 * before it. After inflating the layout it places a titled marker and centres the camera at zoom
 * 13. When coordinates are missing, getLatLongFromAddress queries a geocoding service and, on a
 * usable reply, clears the map and redraws the marker at the returned point.
 */
package com.garteno.ourdoctors;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapView extends FragmentActivity {
	
	
	/**
	 * Static so the static geocoding handler can reach it. It is null until onCreate looks it up,
	 * and the handler draws only when it is set.
	 */
	private static GoogleMap map; 
    public static LatLng location; 
    public static  String doctorName = null;
    public static  String clinicAddress = null;
    public static String geocodeAddress;
    
    /**
     * Stays null when there are no extras or the doctor extra cannot be parsed. Each getter below
     * then throws inside its try and keeps its defaults.
     */
    public JSONObject doctor;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		   //retrieve bundle containing the JSON doctor object
	    Bundle extras = getIntent().getExtras(); 
	    if(extras != null)
	    { 
	            try {
	    				// A missing extra throws here, which leaves doctor null.
	    				doctor = new JSONObject(extras.getString("doctor"));
	            } catch (Exception e) {
	            		System.out.println("Exception occurred @ MapView Bundle extras");
	            		e.printStackTrace();}
	       
	    }
	    else System.out.println("MapView: bundle extras was null");
	    
	    //get clinic address first for geo-coding (if lat lng isnt available)
	    getClinicAddress();
	    
	    //attempt to get latitude and longitude, then geo-code if failed
	    getLatLong();
	    //get doctor name
	    getDoctorName();
	    //get an address to display
	    getDisplayAddress();


		// The map fragment exists only after the layout is inflated, so the lookup below must
		// follow this call.
		setContentView(R.layout.activity_map_view);
		
		// Get a handle to the Map Fragment
        map = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapview)).getMap();
        
        
        // The location is never null here; on failure it is (0, 0) until geocoding moves the marker.
        if (map != null) {
            map.addMarker(new MarkerOptions()
            .position(location)
            .title(doctorName)
            .snippet(clinicAddress));
		
            // Move the camera instantly to location 
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
        }
		
	}
	
	public void getClinicAddress(){
		// Reset first so a value from an earlier screen is not reused; it stays null if the key is
		// missing.
		geocodeAddress = null;
	    
		try {
			geocodeAddress = doctor.getString("Clinic_Address");
			System.out.println("Clinic_Address:" + geocodeAddress);
		} catch (Exception e) {
			System.out.println("Exception occurred when fetching clinic address from json");
			e.printStackTrace();
		}
		

	}
	
	public void getLatLong(){
		//initialise clinic location
		location = null;
		// If Latitude parses but Longitude does not, the catch builds the location from the parsed
		// latitude and a longitude of 0.
		double latitude = 0;
		double longitude = 0;
		try {
			latitude = Double.parseDouble(doctor.getString("Latitude"));
			longitude = Double.parseDouble(doctor.getString("Longitude"));
			location = new LatLng(latitude, longitude); 	//extract location coordinates from json
		} catch (Exception e) {
			System.out.println("no coordinates found in doctor object, geocode instead");
			location = new LatLng(latitude, longitude);
			
			// With no address either, the marker stays at the placeholder.
			if (geocodeAddress != null) getLatLongFromAddress(geocodeAddress);
		}
	}
	
	/**
	 * Builds the marker title from Title and Name, joined by one space.
	 */
	public void getDoctorName(){
		doctorName = null;
		String title = null;
		String name = null;
		try {
			title = doctor.getString("Title");
			name = doctor.getString("Name");
			doctorName = title + " " + name;
			
		} catch (Exception e) {
			System.out.println("no doctor name could be retrieved from json");
			e.printStackTrace();
			doctorName = title + " " + name;
		}
	}
	
	/**
	 * Builds the marker snippet from Hospital, City and Country, joined by a comma and a space.
	 */
	public void getDisplayAddress(){
		clinicAddress = null;
		String hospital = null;
		String city = null;
		String country = null;
		try {
			hospital = doctor.getString("Hospital");
			city = doctor.getString("City");
			country = doctor.getString("Country");
			clinicAddress = hospital + ", " + city + ", " + country;
		} catch (Exception e) {
			System.out.println("no clinic details could be retrieved from json");
			e.printStackTrace();
			clinicAddress = hospital + ", " + city + ", " + country;
		}
	}
	
	//function to translate address into latitude and longitude coordinates
	public static void getLatLongFromAddress(String address){

        System.out.println("Started with address: " + address);

        // Dots are removed and the rest is URL-encoded (spaces as %20).
        String filteredAddress = address.replace(".", "");
        filteredAddress = Uri.encode(filteredAddress);
        // The whole query is carried in this URL, so params stays empty.
        String uri = "http://maps.google.com/maps/api/geocode/json?address=" + filteredAddress + "&sensor=false";
        RequestParams params = new RequestParams();
        
	    	// The reply arrives later, so the marker placed by onCreate is shown until this
	    	// handler replaces it.
	    	GeocoderClient.post(uri, params, new AsyncHttpResponseHandler() {
	 		
	 		@Override
		 	    public void onStart() {
		 	        // called before request is started
		 	    	System.out.println("getLatLongFromAddress started...");
		 	    }
		
		 	    @Override
		 		public void onSuccess(String response) {
		 	    	System.out.println("Success" + response);
		 		    try {
		 		    		JSONObject jsonobj = new JSONObject(response);
		 		    		
		 		    		//extract latitude lat, lng
		 		    		double lng = ((JSONArray)jsonobj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
		 		    		// Both values come from the first entry of results. An empty results
		 		    		// array or a missing key throws JSONException, caught below, and the
		 		    		// marker stays where it was.
		 		    		double lat = ((JSONArray)jsonobj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

		 		    		
		 		            //Define location coordinates
		 		            location = new LatLng(lat,lng);
		 		    		
		 		            if (map != null) { 
		 		                // clear removes the placeholder marker before the new one is
		 		                // added, so a single marker remains.
		 		                map.clear();
		 		                map.addMarker(new MarkerOptions()
		 		                    .position(location)
		 		                    .title(doctorName)
		 		                    .snippet(clinicAddress)); 
		 		    		
		 		                // Move the camera instantly to location 
		 		                map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
		 		            }

		 		            
		 		 	} 
		 		 	catch (JSONException e) {
		 		 		e.printStackTrace();
		 		 	}
		 	    }

		 	    
		 	    @Override
		 	    public void onFailure(Throwable e, String response) {
		 	        // called when the request fails
		 	    		System.out.println("getLatLongFromAddress failed!");
		 	    		// A failure is only logged, and the map keeps the marker set in onCreate.
		 	    		System.out.println(response);
		 	    }

	 	    @Override
		 	    public void onFinish() {
		 	        // called when request is finished
		 	    		System.out.println("getLatLongFromAddress finished!");
		 	    }
	 	});

    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (Up) item returns to the parent activity through NavUtils; every other item
        // goes to the default handling.
        switch (item.getItemId()) {
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Same shape as MainActivity's client, but with its own AsyncHttpClient.
     */
    public static class GeocoderClient {
      	 
    	  
        private static final String BASE_URL = "";
        private static AsyncHttpClient dataClient = new AsyncHttpClient();

        public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
            dataClient.get(getAbsoluteUrl(url), params, responseHandler);
        }

        public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
            dataClient.post(getAbsoluteUrl(url), params, responseHandler);
        }

        private static String getAbsoluteUrl(String relativeUrl) {
            return BASE_URL + relativeUrl;
        }
    }
}
