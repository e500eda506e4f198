/*
 * Lets the user pick a hospital and then a specialty from two spinners, then searches for matching
 * doctors through an HTTP service. Choosing a hospital stores its name in selectedHospital and
 * calls fetchSpecialties, whose JSON array reply becomes the specialty spinner's items. Choosing a
 * specialty stores it in selectedSpecialty. fetchDoctors posts both values and, when the reply
 * parses, hands the raw reply and the hospital number to SearchResults. Hospitals are sent as
 * numbers taken from their position in the hospitals list, and fetchSuccess, fetchFailure and
 * connectionTimeoutHandler swap the search and retry buttons.
 */
package com.garteno.ourdoctors;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends Activity {
	
	  /**
	   * Static copy of the application context, set in onCreate and returned by getContext; it is
	   * null until the first onCreate has run.
	   */
	  private static Context mContext;

	
		/**
		 * The spinner listeners write these two fields, and the two requests read them.
		 */
		protected String selectedHospital = null;
		protected String selectedSpecialty = null;
		/**
		 * Order sets the hospital numbers sent to the service: index plus one, so the first entry
		 * is 1 and the third is 3.
		 */
		private ArrayList<String> hospitals = new ArrayList<String>();
		private ProgressDialog progressDialog;
	  	public JSONArray doctors;
    		/**
    		 * Hospital number from the last fetchDoctors call, kept in a field so the response
    		 * handler can put it into the intent.
    		 */
    		private String sdhospital = null;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the window rejects the
        // feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
 
        // Initialise hospitals ArrayList
        hospitals.add("Subang Jaya");
        hospitals.add("Ara Damansara");
        hospitals.add("Park City");
        
        // Building the spinner attaches its listener; each selection it reports then starts a
        // specialty request.
        buildHospitalSpinner(hospitals);

        // Keep the application context for static access
        mContext = this.getApplicationContext();
    }
    
     
    /**
     * response is the list of items shown in the spinner; here it is the fixed hospitals list.
     */
    protected void buildHospitalSpinner(ArrayList<String> response){
    		
            /**
             * Spinner function to choose hospital
             */
            
            //get reference to the spinner
            final Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);

            /**
             * StringArrayAdapter for the Spinner
             */
            ArrayAdapter<String> sa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, response);
    		
            // layout used for the dropdown items
            sa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attach StringArrayAdapter object to spinner
            spinner2.setAdapter(sa);       
            
            // Spinner item selection Listener  
            spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            	int count = 0;

        		@Override
        		public void onItemSelected(AdapterView<?> parent, View view, int position,
        				long id) {
        			final Spinner spinner2 = (Spinner) findViewById( R.id.spinner2);
	    			if (count>=0){
	    				// Every selection overwrites selectedHospital with the item's text and
	    				// starts a new specialty request. Earlier requests are not cancelled, so
	    				// their replies may still arrive and rebuild the specialty spinner.
	    				selectedHospital = spinner2.getSelectedItem().toString();
					System.out.println("SelectedHospital:" + selectedHospital);
					fetchSpecialties();
	    			} 
	    			else {
	    			    if(spinner2.getCount() == 1){
	    			    	selectedHospital = spinner2.getItemAtPosition(0).toString();
		    				fetchSpecialties();
	    			    }
	    			}
	    			count++;
        			
        		}

        		@Override
        		public void onNothingSelected(AdapterView<?> parent) {
        			
        		}
            	
            });
     
    }
    
    /**
     * Replaces the specialty spinner's adapter and listener each time a list arrives, so the old
     * items disappear. The caller has already set selectedSpecialty to the first item.
     */
    protected void buildSpecialtySpinner(ArrayList<String> response){
    	final Spinner spinner3 = (Spinner) findViewById( R.id.spinner3);
        
    	/**
         * StringArrayAdapter for the Spinner
         */
        ArrayAdapter<String> sa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, response);
		
        // layout used for the dropdown items
        sa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attach StringArrayAdapter object to spinner
        spinner3.setAdapter(sa);       
        
        // Spinner item selection Listener  
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	int count = 0;

    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position,
    				long id) {
    			final Spinner spinner3 = (Spinner) findViewById( R.id.spinner3);
	   			if (count>=0){
	   				// The chosen item's text is sent later as mg_app_specialty.
	   				selectedSpecialty  = spinner3.getSelectedItem().toString();
			}else {
				if(spinner3.getCount() == 1){
					selectedSpecialty  = spinner3.getItemAtPosition(0).toString();
				}
				count++;
			}
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    			
    		}
        	
        });
        
        
 }
    	
    		//Function to fetch the specialties available for the selected hospital location
	  	protected void fetchSpecialties() {
    			//Reset selectedSpecialty variable
    			selectedSpecialty = null;
    			
    			// mg_app_req picks the service operation; this request sends 7 and fetchDoctors
    			// sends 9.
    			RequestParams params = new RequestParams();
    			params.put("mg_app_req", "7");
    			// indexOf returns -1 for a name not in the list, which makes hospitalID 0. With
    			// the third entry selected it is 2 + 1 = 3.
    			int hospitalID = (hospitals.indexOf(selectedHospital) + 1);
    			System.out.println("hospitalindex:" + hospitalID);
    			params.put("mg_app_sdhospital", String.valueOf(hospitalID));
    		 	
    		 	// An empty path posts to MedeguideClient's base URL itself; the handler's
    		 	// callbacks report the reply later.
    		 	MedeguideClient.post("", params, new AsyncHttpResponseHandler() {
    		 		
    		 		@Override
    		 	    public void onStart() {
    		 	        // called before request is started
    		 	    	System.out.println("fetchSpecialties started...");
    		 	    }
    		
    		 	    @Override
    		 		public void onSuccess(String response) {
    		 	    	System.out.println("Success" + response);
    		 	    	// Runs before parsing; a reply that is not a valid array then counts as a
    		 	    	// failure.
    		 	    	fetchSuccess();
    		 	        ArrayList<String> list = new ArrayList<String>();
    		 		    try {
    		 		    		// generate JSONArray from object
    		 		    		JSONArray newArray = new JSONArray(response);

    		 		    		if (newArray != null){
    		 		    				int len = newArray.length();
    		 		    				System.out.println("array length is: " + len);

    		 		    				for (int i=0;i<len;i++){
    		 		    					// Each element is stored as its toString text, so a
    		 		    					// numeric 12 becomes "12".
    		 		    					list.add(newArray.get(i).toString());
    		 		    				}
    		 		    				
    		 		    				try{
    		 		    					// An empty array makes get(0) throw. The catch leaves
    		 		    					// selectedSpecialty null, and the spinner is still
    		 		    					// built with no items.
    		 		    					selectedSpecialty = list.get(0);
    		 		    				}
    		 		    				catch(Throwable e){
    		 		    					e.printStackTrace();
    		 		    					
    		 		    				}
    		 		    				buildSpecialtySpinner(list);
    		 		    		}
    		 		 	} 
    		 		 	catch (JSONException e) {
    		 		 		e.printStackTrace();
    		 		 		fetchFailure(response);
    		 		 	}
    		 	    }
    		 	    
    		 	    
    		 	    // Only a ConnectTimeoutException found as the cause of e counts as a timeout;
    		 	    // every other failure gets the generic message from fetchFailure.
    		 	    @Override
    		 	    public void onFailure(Throwable e, String response) {
    		 	        // called when the request fails
    		 	        if(e.getCause() instanceof ConnectTimeoutException){
    		 	        		System.out.println("Connection timeout !");
    		 	        		connectionTimeoutHandler(response);
    		 	        }
    		 	        else{
    			 	        fetchFailure(response);
    		 	        }
    		 	    }

    		
    		 	    @Override
    		 	    public void onFinish() {
    		 	        // called when request is finished
 		 	    		System.out.println("fetchSpecialties finished!");
    		 	    }
    		 	});
    		}
    		
    		//function to fetch doctors based on selected sdhospital and specialty
    		public void fetchDoctors(View view){

    			// The View parameter is not used. The request sends whatever selectedSpecialty
    			// holds at the time of the tap, which is null while a specialty request is
    			// pending.
    			RequestParams params = new RequestParams();
    			params.put("mg_app_req", "9");
    			int hospitalID = (hospitals.indexOf(selectedHospital) + 1);
    			params.put("mg_app_sdhospital", String.valueOf(hospitalID));
    			params.put("mg_app_specialty", selectedSpecialty);
    			sdhospital = String.valueOf(hospitalID);
    			System.out.println("Selected items:" + hospitalID + " and:" + selectedSpecialty);

    			//Prepare intent to go into SearchResults activity
    			final Intent nextScreenIntent = new Intent(this, SearchResults.class);
    			
    			// nextScreenIntent is final so the anonymous handler can fill it in when the reply
    			// arrives.
    			MedeguideClient.post("", params, new AsyncHttpResponseHandler() {
    		 		
    		 		@Override
				public void onStart() {
					// called before request is started
					System.out.println("fetchDoctors started...");
					// The dialog is made in onStart and dismissed in onFinish, so both depend on
					// the handler running in that order.
					// A search tapped again before the first one started replaces its dialog.
					if (progressDialog != null) progressDialog.dismiss();
					progressDialog = ProgressDialog.show(MainActivity.this, "", "Searching...");
				}
    		
    		 	    @Override
    		 		public void onSuccess(String response) {
    		 	    	fetchSuccess();

    		 		    try {
    		 		    		// generate JSONArray from object
    		 		    		JSONArray newArray = new JSONArray(response);
    		 		    		if (newArray != null){

    		 		    			int len = newArray.length();
    		 		    			System.out.println("newObject length:"+ len);
    								// The raw reply text is passed on, not the parsed array, along
    								// with the hospital number as a string.
    								nextScreenIntent.putExtra("results", response);
									nextScreenIntent.putExtra("sdhospital", sdhospital);

    								startActivity(nextScreenIntent);  


    		 		    		}
    		 		 	} 
    		 		 	catch (JSONException e) {
    		 		 		
    		 		 		// A reply that is not a JSON array only shows a toast. fetchSuccess
    		 		 		// has already run, so the search button stays available.
    		 		 		e.printStackTrace();
    		 		 		Context context = getApplicationContext();
    		 		 		CharSequence text = "JSON Exception occurred";
    		 		 		int duration = Toast.LENGTH_SHORT;
    		 		 		Toast toast = Toast.makeText(context, text, duration);
    		 		 		toast.show();
    		 		 	}
    		 	    }
    		 	    
    		 	    
    		 	    @Override
    		 	    public void onFailure(Throwable e, String response) {
    		 	        // called when the request fails
    		 	    		System.out.println("fetchDoctors failed!");

    		 	        if(e.getCause() instanceof ConnectTimeoutException){
    		 	        		System.out.println("Connection timeout !");
    		 	        		connectionTimeoutHandler(response);
    		 	        }
    		 	        else{
    		 	        		fetchFailure(response);
    		 	        }
    		 	    }

    		
    		 	    // Runs after success or failure and closes the dialog opened in onStart.
    		 	    @Override
    		 	    public void onFinish() {
    		 	        // called when request is finished
    		 	    	progressDialog.dismiss();
    		 	    	System.out.println("fetchDoctors finished!");
    		 	    }
    		 	});
    			
    			
    		}
    		
    		
    		/**
    		 * Retry only repeats the specialty request; if it succeeds, fetchSuccess brings the
    		 * search button back.
    		 */
    		public void retryConnection(View view){
    			fetchSpecialties();
    		}
    		
    		/**
    		 * Acts only while search is disabled, so repeated successes change nothing. It shows
    		 * and enables search, and hides and disables retry.
    		 */
    		protected void fetchSuccess(){
    			Button searchBtn = (Button) findViewById(R.id.searchBtn);
	 	        Button retryBtn = (Button) findViewById(R.id.retryBtn);
	 	        if(searchBtn.isEnabled() == false){
		        		searchBtn.setEnabled(true);
		        		searchBtn.setVisibility(View.VISIBLE);
		        		retryBtn.setEnabled(false);
		        		retryBtn.setVisibility(View.INVISIBLE);
	 	        }		        
    		}
    		
    		/**
    		 * Swaps to the retry button only if search is enabled, but the toast and the log line
    		 * appear on every call.
    		 */
    		protected void fetchFailure(String response){
    			Button searchBtn = (Button) findViewById(R.id.searchBtn);
	 	        Button retryBtn = (Button) findViewById(R.id.retryBtn);
	 		        if(searchBtn.isEnabled()){
		 	        		searchBtn.setEnabled(false);
		 	        		searchBtn.setVisibility(View.INVISIBLE);
		 	        		retryBtn.setEnabled(true);
		 	        		retryBtn.setVisibility(View.VISIBLE);
	 		        }
		        	Context context = getApplicationContext();
	 		        CharSequence text = "Server could not be contacted, please check your internet connection";
	 		        int duration = Toast.LENGTH_SHORT;
	 		 
	 		        Toast toast = Toast.makeText(context, text, duration);
	 		        toast.show();
		 	        System.out.println("fetchfailure response:" +response);
    		}
    		
    		/**
    		 * Same button swap as fetchFailure, with a timeout message instead.
    		 */
    		protected void connectionTimeoutHandler(String response){
    			Button searchBtn = (Button) findViewById(R.id.searchBtn);
	 	        Button retryBtn = (Button) findViewById(R.id.retryBtn);
	 		        if(searchBtn.isEnabled()){
		 	        		searchBtn.setEnabled(false);
		 	        		searchBtn.setVisibility(View.INVISIBLE);
		 	        		retryBtn.setEnabled(true);
		 	        		retryBtn.setVisibility(View.VISIBLE);
	 		        }
		        	Context context = getApplicationContext();
	 		        CharSequence text = "Server connection timed out, please check your internet connection";
	 		        int duration = Toast.LENGTH_SHORT;
	 		 
	 		        Toast toast = Toast.makeText(context, text, duration);
	 		        toast.show();
		 	        System.out.println("connection timeout response:" +response);
	        		
    		}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }
    
	//function to get mContext
	public static Context getContext(){
	    return mContext;
	  }
  
  /**
   * Static holder of one AsyncHttpClient shared by every request from this activity; each path is
   * appended to BASE_URL.
   */
  public static class MedeguideClient {
  	  
      private static final String BASE_URL = "https://api.example/sd_service_live2.php";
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
