package com.garteno.ourdoctors;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentRequest extends FragmentActivity {

	private Button sendData;
	private String doctorId;
	private String sdhospital;
	private JSONObject json;
	private EditText preferredDate;
	private EditText dobDate;
	private EditText selectedField;
	static final int DATE_DIALOG_ID = 999;
	static final int DOB_DIALOG_ID = 998;
	private int myYear ;
	private int myMonth ;
	private int myDay ;
	private int dobYear = 1980;
	private int dobMonth = 0;
	private int dobDay = 1;
	private Date prefDateStored;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_request);
		preferredDate = (EditText) findViewById(R.id.preferredDateField);
		dobDate = (EditText) findViewById(R.id.dobField);
		addDateListenerOnPreferredDate();
		addDateListenerOnDOBDate();
		
		// API Request button
		sendData = (Button) findViewById(R.id.submitRequestButton);
		
		sendData.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				collectDataAndPost();
			}
		});
		
		// The preferred-date picker first opens on today.
		final Calendar c = Calendar.getInstance();
		myYear = c.get(Calendar.YEAR);
		myMonth = c.get(Calendar.MONTH);
		myDay = c.get(Calendar.DAY_OF_MONTH);
		
		
		// Grab the passed doctor info, print ObjectID to console
		String jsonString = TabController.doctor;
		try {
			json = new JSONObject(jsonString);
			// If the doctor JSON can't be read, doctorId stays null and is posted that way.
			doctorId = json.getString("ObjectID");
			System.out.println("ObjectID:" + doctorId );
		} catch (JSONException e) {
			System.out.println("JSON Exception occurred @ AppointmentRequest CollectAndPost");
			e.printStackTrace();
		}
		// Grab the passed bundle info
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			
			try {
				// A missing key yields null from getString, and new String(null) throws. The catch
				// then leaves sdhospital null.
				this.sdhospital = new String( extras.getString("sdhospital") );
				
			} catch ( Exception e) {
				System.out.println("Exception occurred @ AppointmentRequest Bundle extras");
				e.printStackTrace();
			}
		} else {
			System.out.println("tabController: bundle extras was null");
		}
		
		// Content list view
		ListView listview = (ListView) findViewById(R.id.listView);
		listview.setAdapter(new ImageAdapter(this));
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	
	/**
	 * This gathers all data needed for the HTTP Post & then sends it!
	 * 
	 */
	protected void collectDataAndPost() {
		
		
		EditText fieldData;
		String zeroString = "";
		
		// Only one gender radio button can be marked
		RadioGroup radioGender;
		radioGender = (RadioGroup) findViewById(R.id.genderGroup);
		
		String gender = "";
		

		
		
		// GRAB DATA AND STORE IN THEIR RESPECTIVE STRINGS!
		String prefDate = this.preferredDate.getText().toString();
		fieldData = (EditText) findViewById(R.id.firstNameField);
		String firstName = fieldData.getText().toString();
		fieldData = (EditText) findViewById(R.id.lastNameField);
		String lastName = fieldData.getText().toString();
		
		// -1 means no button in the group is checked.
		if ( radioGender.getCheckedRadioButtonId() == -1) // no radio button selected
	    {
			gender = "";
	    }
	    else
	    {
	        // get selected radio button from radioGroup
	        int selectedId = radioGender.getCheckedRadioButtonId();
	 
	        // find the radiobutton by returned id
	        View radioGenderButton = radioGender.findViewById(selectedId);
	        int radioId = radioGender.indexOfChild(radioGenderButton);
	        RadioButton btn = (RadioButton) radioGender.getChildAt(radioId);
	        String result = btn.getText().toString();
	        
	        // Gender has been marked by radio button, reformat to M / F as desirable
	        if ( result.equals("Male") ) {
	        	gender = "M";
	        } else if ( result.equals("Female") ) {
	        	gender = "F";
	        }
	        
	    }
		
		fieldData = (EditText) findViewById(R.id.emailField);
		String emailAddress = fieldData.getText().toString();
		fieldData = (EditText) findViewById(R.id.phoneNumberField);
		String phoneNumber = fieldData.getText().toString();
		

		String dateOfBirth;
		fieldData = (EditText) findViewById(R.id.dobField);
		dateOfBirth = fieldData.getText().toString();
		System.out.println("set dateofbirth:" + dateOfBirth);

		
		fieldData = (EditText) findViewById(R.id.mrnField);
		String mrn = fieldData.getText().toString();
		
		CheckBox smsOptBox = (CheckBox) findViewById(R.id.smsCheckBox);
				
		String smsOpt = "0";
		if ( smsOptBox.isChecked() ) {
			smsOpt = "1";
		}
		
		
		// Create an arraylist called inputValues which will store all required input!
		ArrayList<String> inputValues = new ArrayList<String>();
		inputValues.add(prefDate);
		inputValues.add(firstName);
		inputValues.add(lastName);
		inputValues.add(gender);
		inputValues.add(emailAddress);
		inputValues.add(phoneNumber);
		
		// Any empty required field blocks the post. Gender is empty when no button is checked or
		// its label is neither Male nor Female. Date of birth and MRN are not in this list, so
		// they may be blank.
		if ( inputValues.contains(zeroString)  ) {
			System.out.println("zero string found");
			System.out.println(inputValues);
			Toast toast = Toast.makeText(getApplicationContext(), 
					"Request Failed! Data is missing from one or more of the required fields", Toast.LENGTH_SHORT);
			toast.show();
			
		}  else {
			
			// Valid date check
			// If now is after the requested appointment date, or it can't be read, reject the request
			
			Date today = new Date();
			// The date checked is the one in the field, picked or typed, which is the one posted
			prefDateStored = new SimpleDateFormat("dd-MM-yyyy").parse(prefDate, new ParsePosition(0));
			
			// Parsing with a ParsePosition returns null instead of throwing, so unreadable text
			// lands here. The parsed date is midnight of the chosen day, so choosing today is
			// rejected because now is already past midnight; only tomorrow or later passes.
			if ( prefDateStored == null || today.after(prefDateStored) ) {
				Toast toast = Toast.makeText(getApplicationContext(), 
						"The date chosen for your Appointment is invalid, please choose a date in the future", Toast.LENGTH_SHORT);
				toast.show();
			} else {

				// All good! Send it!
				RequestParams params = new RequestParams("mg_app_req", "5");
						
				// Change date format from dd-mm-yyyy to yyyy-mm-dd as required by server API
				String prefDateFormatted = formatDate(prefDate);
				// formatDate returns "" when the text can't be parsed, so a blank date of birth is
				// posted as DOB="".
				String dobDateFormatted = formatDate(dateOfBirth);
				
				// Put data to be posted to server in the request params
				params.put("Date1", prefDateFormatted);
				// This value is null when the doctor JSON had no ObjectID.
				params.put("DoctorID", doctorId);
				params.put("First", firstName);
				params.put("Last", lastName);
				params.put("Gender", gender);
				params.put("Email", emailAddress);
				params.put("Phone", phoneNumber);
				params.put("DOB", dobDateFormatted);
				params.put("MRN", mrn);
				params.put("SMS", smsOpt);
				params.put("SD_Select", sdhospital);
				params.put("App_ID","2");
			
				MainActivity.MedeguideClient.post("", params, new AsyncHttpResponseHandler() {
					@Override 
					public void onStart() {
						System.out.println("Appointment Request started...");					
					}
				
					@Override 
					// Handles http 200 success message
					public void onSuccess(String response) {
						Toast toast = Toast.makeText(getApplicationContext(), 
								"Request Successful! A hospital representative will contact you shortly with confirmation.", Toast.LENGTH_LONG);
						toast.show();
						
						System.out.println("Appointment Post SUCCESS code:" + response);
						
						// Return to the home screen
						Intent intent = new Intent(AppointmentRequest.this, MainActivity.class );
						// CLEAR_TOP finishes every activity above an existing MainActivity,
						// including this one, so Back does not return to the submitted form.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						
					}
				
					@Override 
					public void onFailure(Throwable e, String response) {
						System.out.println("Appointment Request failed!");
						Toast toast = Toast.makeText(getApplicationContext(), 
								"Request Failed, please try again.", Toast.LENGTH_SHORT);
					
						toast.show();
					
					}
				
					@Override
					public void onFinish() {
						System.out.println("Appointment Request finished!");
					}

				});
			}
		}
	}
	
	// Changes date format from dd-mm-yyyy to yyyy-mm-dd as required by server API
	private String formatDate( String input ) {
		Date date;
		
		String output = "";
		SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
		
		
		try {
			date = inputFormat.parse(input);
			SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
			output = outputFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return output;
		
	}
	
	public void showDatePickerDialog(View v) {
	    DialogFragment newFragment = new DatePicker();
	    newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	
	/**
	 * Date Picker for when the user selects their preferred date
	 * 
	 */
	 
	   // method to add ontouchlistener
	public void addDateListenerOnPreferredDate() {
	     this.preferredDate.setOnTouchListener(new View.OnTouchListener() {
	 
	      @Override
	      public boolean onTouch(View v, MotionEvent event) {
	    	  selectedField=(EditText) findViewById(R.id.preferredDateField);
	    	  // The dialog is only opened here. Returning false lets the field go on handling the
	    	  // touch as usual.
	    	  showDialog(DATE_DIALOG_ID);	 
	    	  return false;
	      }
	   });
	 
	    }
	
	/**
	 * Date Picker for when the user selects their date of birth
	 * 
	 */
	
	public void addDateListenerOnDOBDate() {
	     this.dobDate.setOnTouchListener(new View.OnTouchListener() {
	 
	      @Override
	      public boolean onTouch(View v, MotionEvent event) {
	    	  selectedField=(EditText) findViewById(R.id.dobField);
	    	  showDialog(DOB_DIALOG_ID);	 
	    	  return false;
	      }
	   });
	 
	    }
	  
	
	  @Override
	  protected Dialog onCreateDialog(int id) {
			    Dialog dialog = null;
			    switch (id) {
			    case DATE_DIALOG_ID:
			       // showDialog builds each dialog once per id and then reuses it, so a reopened
			       // picker shows its last date rather than these values.
			       dialog = new DatePickerDialog(this, datePickerListener, myYear, myMonth, myDay);
			       break;
			    case DOB_DIALOG_ID:
				       // Date of birth starts at month index 0 (January), day 1, 1980.
				       dialog = new DatePickerDialog(this, datePickerListener, dobYear, dobMonth, dobDay);
				       break;	       
			    }
	      return dialog;
	    }
	 
	  // Shared listener for both date picker dialogs
	    private DatePickerDialog.OnDateSetListener datePickerListener 
	                = new DatePickerDialog.OnDateSetListener() {
	 
			    @Override
			    public void onDateSet(android.widget.DatePicker view, int selectedYear,
			      int selectedMonth, int selectedDay) {
			 
			    	// selectedField comes from findViewById on the same ids used in onCreate, so
			    	// it is the same object as preferredDate or dobDate and == is enough.
			    	if ( selectedField == preferredDate ) {
					     myYear = selectedYear;
					     myMonth = selectedMonth;
					     myDay = selectedDay;
					 
					     // set selected date into textview
					     selectedField.setText(myDay + "-"
					       + (myMonth + 1) + "-" + myYear );
					 
					    // stores date into global variable
					    AppointmentRequest.this.prefDateStored = getDateFromDatePicker(view);
			    } else {
			    		if ( selectedField == dobDate ) {
			    			dobYear = selectedYear;
			    			dobMonth = selectedMonth;
			    			dobDay = selectedDay;
			    			
						    // set selected date into textview
						    selectedField.setText(dobDay + "-"
						       + (dobMonth + 1) + "-" + dobYear);
						    
						    System.out.println(selectedField.getText());
						    
						    	String formattedDob = formatDate(selectedField.getText().toString());
						    	System.out.println("formattedDob:" +  formattedDob);
			    			
			    		} else {
			    			System.out.println("DatePicker exception occurred");
			    		}
			    	}
			   } 
	    };
	    
	    // used to get date from dialog picker
	  
	    public static java.util.Date getDateFromDatePicker(android.widget.DatePicker datePicker){
	        // The Calendar keeps the current time of day, so the result is the picked day at this
	        // moment's time, not at midnight.
	        int day = datePicker.getDayOfMonth();
	        int month = datePicker.getMonth();
	        int year =  datePicker.getYear();
	 
	        Calendar calendar = Calendar.getInstance();
	        calendar.set(year, month, day);
	 
	        return calendar.getTime();
	     }

}
