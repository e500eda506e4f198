/*
 * Shows one doctor's profile from a JSON string passed in the launching intent, then asks the
 * server for that doctor's conditions and procedures. onCreate parses the extra into the doctor
 * field, starts the asynchronous fetch and fills the views at once; when the response arrives, the
 * joined lists are written back into doctor and only the two list views are refreshed. The
 * response entry that has a doctor name is stored in the shared Data instance as availTimes.
 * Tapping the phone number asks for confirmation before dialing, and MedeguideClient sends every
 * request through one static HTTP client.
 */
package com.garteno.ourdoctors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocProfile extends Activity {

	// Personalized doctor data retrieved via a JSON object, stored globally in this activity
	public JSONObject doctor;
	/**
	 * Set by buildProfileView from the "ObjectID" key; it keeps its default of 0 if the extra is
	 * missing or fails to parse.
	 */
	public int doctorId;
	
	/**
	 * Prefix for profile picture paths only; requests go to the endpoint held by the nested
	 * MedeguideClient, which has its own BASE_URL.
	 */
	static final String BASE_URL = "http://clinic-portal.example";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Android requires window features to be requested before content is set, so the no-title
		// request has to come before this call.
		setContentView(R.layout.activity_doc_profile);
		
		/**
		 * This allows the user to tap the doctor's number to call them.
		 */
		TextView phoneCall = (TextView) findViewById( R.id.phoneNumber) ;
		phoneCall.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   callDoctor();
			}
		});
		
		// Grab the passed bundle information, set it as a JSON object, and display it in the profile screen
		// via buildProfileView
		
		Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			
			try {
				this.doctor = new JSONObject( extras.getString("doctor") ); // stores for global access in the class later
				System.out.println(this.doctor);
				// The fetch is asynchronous, so buildProfileView below runs first with whatever
				// conditions and procedures the passed doctor already has, and updateProfileView
				// overwrites them when the response arrives.
				fetchProceduresAndConditions(this.doctor);
				buildProfileView(this.doctor);
							
			} catch ( JSONException e ) {
				System.out.println("JSON Exception occurred @ doctorProfile Bundle extras");
				e.printStackTrace();
			}
		} else {
			System.out.println("DoctorProfile: bundle extras was null");
		}

	}
	
/**
 * Here the app populates the selected doctors information.
 * The stored JSON object obtained from the server populates the relevant doctor profile fields.
 * 
 * @param doctorInfo
 */
	protected void buildProfileView(JSONObject doctorInfo) {
		
		TextView name = (TextView) findViewById(R.id.name);
		TextView specialty = (TextView) findViewById(R.id.specialty);
		TextView hospital = (TextView) findViewById(R.id.hospital);
		TextView address = (TextView) findViewById(R.id.address);
		TextView phoneNumber = (TextView) findViewById(R.id.phoneNumber);
		SmartImageView docImage = (SmartImageView) findViewById(R.id.list_image);
		TextView conditions = (TextView) findViewById(R.id.conditionsBody);
		TextView procedures = (TextView) findViewById(R.id.proceduresBody);
		
		
		try {

			// Any key missing from doctorInfo throws here or further down and skips every setText
			// after it; fields already set keep their values.
			doctorId = doctorInfo.getInt("ObjectID");
			String fullName = doctorInfo.getString("Title") + " " + doctorInfo.getString("Name");
			name.setText(fullName);
			specialty.setText(doctorInfo.getString("Specialty") );
			hospital.setText(doctorInfo.getString("Hospital") );
			String imagePath = doctorInfo.getString("Profile_pic");
			docImage.setImageUrl(BASE_URL+imagePath, R.drawable.placeholder);
			String fullAddress = doctorInfo.getString("Clinic_Address") + " " + doctorInfo.getString("City")
					+ ", " + doctorInfo.getString("Country");
			address.setText(fullAddress);
			phoneNumber.setText(doctorInfo.getString("Work_phone") );

			conditions.setText(doctorInfo.getString("conditions"));
			procedures.setText(doctorInfo.getString("procedures"));
										
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
	}
	
	protected void updateProfileView(JSONObject doctorInfo) {

		TextView conditions = (TextView) findViewById(R.id.conditionsBody);
		TextView procedures = (TextView) findViewById(R.id.proceduresBody);
		
		
		try {

			conditions.setText(doctorInfo.getString("conditions"));
			procedures.setText(doctorInfo.getString("procedures"));
										
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If the doctor has no "ObjectID", docId stays null and the request is still sent with that
	 * parameter.
	 */
	protected void fetchProceduresAndConditions(JSONObject doctorInfo) {
		String docId = null;
		
		try {
			docId = doctorInfo.getString("ObjectID");
		} catch (JSONException e1) {
			
			e1.printStackTrace();
		}
		
		RequestParams params = new RequestParams();
		params.put("mg_app_req", "6");
		params.put("mg_app_doctorID", docId);

		MedeguideClient.post("", params, new AsyncHttpResponseHandler() {
			@Override 
			public void onStart() {
				System.out.println("fetchProceduresConditions started...");					
			}
		
			@Override 
			// Handles successful connection to the webserver
			public void onSuccess(String response) {
				
				// Starts as an empty array so that, if the response can't be parsed, fetchFailure
				// shows its toast and the code below still runs with no entries: both lists come
				// out empty and an empty availTimes object is stored.
				JSONArray json = new JSONArray();
			
				try {
					json = new JSONArray( response );
					System.out.println( json );
				} catch ( JSONException e ) {
					e.printStackTrace();
					fetchFailure(response);
				}
			
				ArrayList<String> conditionsList = new ArrayList<String>();
				ArrayList<String> proceduresList = new ArrayList<String>();
				JSONObject availTimes = new JSONObject();
				
				try {
					// looping through all returned entries
					for(int i = 0; i < json.length(); i++)
					{
		                // A later entry with "Doctor_Name" replaces an earlier one. Any entry
		                // without "Type" or "Name" throws and ends the loop there, keeping only
		                // what was collected before it.
		                JSONObject c = json.getJSONObject(i);
		
		                // The entry holding the doctor's name carries the available times
		                if ( c.has("Doctor_Name") ) {
		                	availTimes = c;
		                }
		                
		                String type = c.getString("Type");
		                String name = c.getString("Name");
		                
		                // populates conditions and procedures array lists from their respective json responses
		                if (type.equals("condition")) {
		                	conditionsList.add(name);
		                }
		                if (type.equals("procedure")) {
		                	proceduresList.add(name);
		                }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// For entries condition Asthma, procedure X-ray and condition Flu, this gives
				// "Asthma, Flu" and "X-ray"; with no matches it is the empty string.
				String groupedConditions = TextUtils.join(", ", conditionsList);
				String groupedProcedures = TextUtils.join(", ", proceduresList);
				
				// Save to global accessor
				Data.getInstance().availTimes = availTimes;
	                
				// This writes into the activity's doctor field, not into doctorInfo, so
				// updateProfileView reads the merged object.
				try {
					doctor.put("conditions", groupedConditions);
					doctor.put("procedures", groupedProcedures);

				} catch ( JSONException e ) {
					e.printStackTrace();
				}
	            
				updateProfileView(doctor);
	        
			}
		
			@Override 
			public void onFailure(Throwable e, String response) {
				System.out.println("fetchDoctors failed!");
				// The client wraps the cause, so a connect timeout is detected on getCause();
				// every other failure gets the general server message.
				if ( e.getCause() instanceof ConnectTimeoutException ) {
					System.out.println("Connection timeout !");
					connectionTimeoutHandler(response);
				} else {
					fetchFailure(response);
				}
			
			}
		
			@Override
			public void onFinish() {
				System.out.println("fetchProceduresAndConditions finished!");
			}

		});
	}
	protected void fetchFailure( String response ) {
		Toast toast = Toast.makeText(getApplicationContext(), 
				"Server could not be contacted, please check your internet connection", Toast.LENGTH_LONG);
		toast.show();
	
		System.out.println(response);
	}
	
	/**
	 * Shows a short toast, while fetchFailure shows a long one.
	 */
	protected void connectionTimeoutHandler( String response ) {
		Toast toast = Toast.makeText(getApplicationContext(), "Server connection timed out, please check your internet connection", Toast.LENGTH_SHORT);
		toast.show();
		System.out.println("connection timeout response:" + response);
	}
	
	/**
	 * Handler for when user elects to call the doctor
	 * 
	 */
	
	public void callDoctor() {
        // The call starts only from the positive button; Cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {

                     //User pressed OK button - which initiates the call
                     Intent callIntent = new Intent(Intent.ACTION_CALL);
                     
                     TextView phoneNumber = (TextView) findViewById( R.id.phoneNumber);
                     // Reads the text shown when Yes is tapped, which buildProfileView filled from
                     // "Work_phone", and prefixes the tel: scheme that ACTION_CALL expects.
                     String phoneToCall = "tel:" + phoneNumber.getText() ;
                     callIntent.setData(Uri.parse(phoneToCall));
					 startActivity(callIntent);
               }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                  //User cancelled the dialog
                  dialog.cancel();
            }
        });

        //Sets the message and title of the dialog
        builder.setMessage("This call may be subject to international call charges. Do you wish to continue?").setTitle("Please Note");

        //Display the dialog
        AlertDialog dialog = builder.create();
        dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false tells Android not to show an options menu for this activity.
		return false;
	}
	
	// WEBSERVER COMMUNICATION HANDLED HERE!
	
	public static class MedeguideClient {
		/**
		 * Requests post to this single script; callers pass "" as the relative URL, so the request
		 * parameters alone select the operation.
		 */
		private static final String BASE_URL = "https://clinic-portal.example/sd_service_live2.php";
		// Creates the data client 
		private static AsyncHttpClient dataClient = new  AsyncHttpClient();
	
	
		public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
			// All callers share one static AsyncHttpClient, so any settings on it apply to every
			// request in the app.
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
