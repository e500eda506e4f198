/*
 * Drives the first doctor's appointment tab as a patient would. It checks the timetable's colours,
 * legend and shrunk time label, and the day-month-year text the date pickers write. It also checks
 * that a good request returns to the main screen with CLEAR_TOP, and the toasts for missing
 * fields, past dates and a refused request. Each test reaches the tab through Screens.
 * appointmentTab then waits until the slots in Data's shared instance belong to the same doctor
 * the profile shows.
 */
package com.garteno.ourdoctors;

import static com.garteno.ourdoctors.Screens.doctorTabs;
import static com.garteno.ourdoctors.Screens.nextStarted;
import static com.garteno.ourdoctors.Screens.searchResults;
import static com.garteno.ourdoctors.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppointmentRequestTest {

	private static final String MISSING = "Request Failed! Data is missing from one or more of the required fields";
	private static final String PAST = "The date chosen for your Appointment is invalid, please choose a date in the future";
	private static final String REFUSED = "Request Failed, please try again.";

	/** The doctor's tabs, on the Appointment tab once the profile has fetched the doctor's slots. */
	private static AppointmentRequest appointmentTab(TabController tabs) {
		DocProfile profile = (DocProfile) tabs.getLocalActivityManager().getActivity("Profile");
		// Checking only for non-null is not enough, because the shared Data can still hold slots
		// from a doctor an earlier test opened; matching the name ties the wait to this doctor.
		waitFor("slots", () -> Data.getInstance().availTimes != null
				&& profile.doctor.optString("Name").equals(Data.getInstance().availTimes.optString("Name")));
		// Tab 2 is the third tab, Appointment, and switching to it makes the local activity
		// manager start or reuse that child activity.
		tabs.getTabHost().setCurrentTab(2);
		return (AppointmentRequest) tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Touches a date field and sets its dialog to the given date; returns what the field shows. */
	private static String pickDate(AppointmentRequest form, int field, Calendar date) {
		EditText text = (EditText) form.findViewById(field);
		// A bare ACTION_DOWN on the field is what brings up its dialog, which is then taken as the
		// latest dialog shown.
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		// Setting the date alone changes nothing in the field; pressing the positive button fires
		// the date-set callback, and idling the main looper lets the field update before it is
		// read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return text.getText().toString();
	}

	private static void type(AppointmentRequest form, int field, String value) {
		((EditText) form.findViewById(field)).setText(value);
	}

	private static Calendar daysFromNow(int days) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, days);
		return date;
	}

	/** Fills every field as a patient would, with the given preferred date, and submits. */
	private static void fillAndSubmit(AppointmentRequest form, Calendar preferred) {
		// With null, the preferred field is left as already typed, so a test can enter that date
		// by hand.
		if (preferred != null) {
			pickDate(form, R.id.preferredDateField, preferred);
		}
		type(form, R.id.firstNameField, "Mei");
		type(form, R.id.lastNameField, "Tan");
		((RadioButton) ((RadioGroup) form.findViewById(R.id.genderGroup)).getChildAt(1)).setChecked(true);
		type(form, R.id.emailField, "mei@example.com");
		type(form, R.id.phoneNumberField, "0123456789");
		Calendar birth = Calendar.getInstance();
		birth.set(1990, Calendar.MAY, 17);
		// Calendar months are 0-based, so MAY comes back as 5: the field shows day-month-year with
		// no padding, here 17-5-1990.
		assertEquals("17-5-1990", pickDate(form, R.id.dobField, birth));
		type(form, R.id.mrnField, "MRN-77");
		((CheckBox) form.findViewById(R.id.smsCheckBox)).setChecked(true);
		form.findViewById(R.id.submitRequestButton).performClick();
	}

	private static int imageOf(ViewGroup row, int cell) {
		// Reads the resource the cell's drawable was created from, so colours are compared as
		// resource ids.
		return shadowOf(((ImageView) row.getChildAt(cell)).getDrawable()).getCreatedFromResId();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured for real only with native graphics
	public void timetableColoursEachSlotByHospital() {
		AppointmentRequest form = appointmentTab(doctorTabs(searchResults(0), 0));
		ListView timetable = (ListView) form.findViewById(R.id.listView);
		// Header at index 0, slot rows at 1 to 3, legend at 4.
		waitFor("timetable rows", () -> timetable.getChildCount() == 5);

		ViewGroup header = (ViewGroup) timetable.getChildAt(0);
		assertEquals("Clinic Hours", ((TextView) header.getChildAt(0)).getText().toString());
		assertEquals("Sat", ((TextView) header.getChildAt(6)).getText().toString());

		// Dr Aminah Yusof: mornings 1 2 0 3 0 0, evenings Saturday 3.
		ViewGroup morning = (ViewGroup) timetable.getChildAt(1);
		// Slot values pick the colour: 1 red, 2 green, 3 blue, 0 clear, which turns 1 2 0 3 0 0
		// into red, green, clear, blue, clear, clear.
		int[] expected = {R.drawable.red, R.drawable.green, R.drawable.clear, R.drawable.blue, R.drawable.clear, R.drawable.clear};
		for (int day = 0; day < 6; day++) {
			// Cell 0 holds the time label, so day d sits at cell d + 1.
			assertEquals(expected[day], imageOf(morning, day + 1));
		}
		// Row 3 is the evening row, and its cell 6 is Saturday with value 3, so it is blue.
		assertEquals(R.drawable.blue, imageOf((ViewGroup) timetable.getChildAt(3), 6));

		ViewGroup legend = (ViewGroup) timetable.getChildAt(4);
		// The legend pairs an image with the hospital name in the next cell: red and the first
		// hospital at cells 0 and 1, blue and the third at 4 and 5.
		assertEquals(R.drawable.red, imageOf(legend, 0));
		assertEquals("Subang Jaya", ((TextView) legend.getChildAt(1)).getText().toString());
		assertEquals(R.drawable.blue, imageOf(legend, 4));
		assertEquals("Park City", ((TextView) legend.getChildAt(5)).getText().toString());

		// The time label is shrunk until it fits its cell.
		TextView hours = (TextView) morning.getChildAt(0);
		float width = hours.getWidth() - hours.getCompoundPaddingLeft() - hours.getCompoundPaddingRight();
		assertTrue(hours.getPaint().measureText(hours.getText().toString()) <= width);
		// A plain TextView gives the default size, so a smaller label shows that the shrink took
		// place rather than the text fitting as it was.
		assertTrue(hours.getTextSize() < new TextView(form).getTextSize());
	}

	@Test
	public void requestIsPostedAndReturnsHome() {
		AppointmentRequest form = appointmentTab(doctorTabs(searchResults(0), 0));
		Calendar preferred = daysFromNow(7);
		fillAndSubmit(form, preferred);
		// Month is shown 1-based, hence the + 1 when building the expected text.
		assertEquals(preferred.get(Calendar.DAY_OF_MONTH) + "-" + (preferred.get(Calendar.MONTH) + 1) + "-"
				+ preferred.get(Calendar.YEAR), ((EditText) form.findViewById(R.id.preferredDateField)).getText().toString());

		Intent home = nextStarted(form);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP finishes the activities above MainActivity, so the tabs and results are not
		// left on the back stack.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Request Successful!"));
	}

	@Test
	public void aTypedPreferredDateIsCheckedAsAPickedOneIs() {
		AppointmentRequest form = appointmentTab(doctorTabs(searchResults(0), 0));
		// A typed past date, entered without the picker, must be rejected just as a picked one is.
		type(form, R.id.preferredDateField, "1-1-2020");
		fillAndSubmit(form, null);
		assertEquals(PAST, ShadowToast.getTextOfLatestToast());

		Calendar preferred = daysFromNow(7);
		type(form, R.id.preferredDateField, preferred.get(Calendar.DAY_OF_MONTH) + "-"
				+ (preferred.get(Calendar.MONTH) + 1) + "-" + preferred.get(Calendar.YEAR));
		// Only the date changes; every other field keeps what fillAndSubmit entered, so this
		// submit succeeds.
		form.findViewById(R.id.submitRequestButton).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(form).getComponent().getClassName());
	}

	@Test
	public void missingFieldsPastDatesAndRefusalsEachSayWhy() throws Exception {
		AppointmentRequest form = appointmentTab(doctorTabs(searchResults(0), 0));
		// An empty form fails the missing-field check before anything else.
		form.findViewById(R.id.submitRequestButton).performClick();
		assertEquals(MISSING, ShadowToast.getTextOfLatestToast());

		// Yesterday passes the missing-field check but fails the date check.
		fillAndSubmit(form, daysFromNow(-1));
		assertEquals(PAST, ShadowToast.getTextOfLatestToast());

		// A doctor the service no longer knows: the request is refused.
		SearchResults results = searchResults(0);
		results.getListView().performItemClick(null, 0, 0);
		Intent doctor = nextStarted(results);
		// Keeps the intent the app built but swaps the doctor's ObjectID, so the tabs open on a
		// doctor the service does not know.
		doctor.putExtra("doctor", new JSONObject(doctor.getStringExtra("doctor")).put("ObjectID", "999").toString());
		// Built directly from the altered intent, since doctorTabs would start the tabs from the
		// intent as the app built it.
		TabController tabs = Robolectric.buildActivity(TabController.class, doctor).setup().get();
		tabs.getTabHost().setCurrentTab(2);
		// Opened without appointmentTab, whose wait would never end: no slots carrying this
		// doctor's name arrive.
		AppointmentRequest unknown = (AppointmentRequest) tabs.getLocalActivityManager().getCurrentActivity();
		fillAndSubmit(unknown, daysFromNow(7));
		// The refusal comes back asynchronously, so it is waited for; showedToast matches any
		// toast shown so far, not only the latest.
		waitFor("refusal", () -> ShadowToast.showedToast(REFUSED));
	}
}
