/*
 * Opens a doctor's three tabs through Screens and checks each one. It covers the profile's fields
 * and the conditions, procedures and slots it fetches, and the confirm dialog guarding a call. It
 * also covers the map's marker and camera, including an address geocoded when coordinates are
 * missing. The last test builds tabs for a doctor the service does not know. It expects a failure
 * toast, an empty slots object, a marker at zero, and a timetable with header and legend cells but
 * no slot cells.
 */
package com.garteno.ourdoctors;

import static com.garteno.ourdoctors.Screens.doctorTabs;
import static com.garteno.ourdoctors.Screens.searchResults;
import static com.garteno.ourdoctors.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoctorTabsTest {

	private static final String FAILED = "Server could not be contacted, please check your internet connection";

	private static String text(DocProfile profile, int id) {
		return ((TextView) profile.findViewById(id)).getText().toString();
	}

	/**
	 * Opens row 0 of the results for the given specialty and returns the Profile tab's activity,
	 * which the tab host has already started.
	 */
	private static DocProfile profile(int specialty) {
		TabController tabs = doctorTabs(searchResults(specialty), 0);
		return (DocProfile) tabs.getLocalActivityManager().getActivity("Profile");
	}

	@Test
	public void profileShowsTheDoctorAndFetchesConditionsProceduresAndSlots() throws Exception {
		DocProfile profile = profile(0);
		assertEquals("Dr Aminah Yusof", text(profile, R.id.name));
		assertEquals("Cardiology", text(profile, R.id.specialty));
		assertEquals("Subang Jaya Medical Centre", text(profile, R.id.hospital));
		assertEquals("Jalan SS 12/1A, Subang Jaya, Malaysia", text(profile, R.id.address));
		assertEquals("+60356391212", text(profile, R.id.phoneNumber));

		// The profile's own fields are shown at once from the intent, but conditions need a reply
		// from the service, so the test waits for their text.
		waitFor("conditions", () -> text(profile, R.id.conditionsBody).length() > 0);
		assertEquals("Heart failure, Arrhythmia", text(profile, R.id.conditionsBody));
		assertEquals("Angioplasty, Echocardiogram", text(profile, R.id.proceduresBody));
		// The slots are kept in Data's shared instance rather than in a view, keyed by day and
		// half of day.
		assertEquals("Dr Aminah Yusof", Data.getInstance().availTimes.getString("Doctor_Name"));
		assertEquals("2", Data.getInstance().availTimes.getString("Tue_AM"));
	}

	@Test
	public void tappingThePhoneNumberCallsOnlyWhenConfirmed() {
		DocProfile profile = profile(0);
		profile.findViewById(R.id.phoneNumber).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling must close the dialog and start no activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(profile).getNextStartedActivity());

		profile.findViewById(R.id.phoneNumber).performClick();
		// Confirming starts ACTION_CALL with the number as a tel: URI.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+60356391212", call.getDataString());
	}

	private static GoogleMap map(TabController tabs) {
		// Tab 1 is Location; the GoogleMap here draws nothing and only records markers and the
		// camera, which the asserts read back.
		tabs.getTabHost().setCurrentTab(1);
		MapView location = (MapView) tabs.getLocalActivityManager().getCurrentActivity();
		return ((SupportMapFragment) location.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
	}

	@Test
	public void locationMarksTheClinicAndGeocodesAMissingPlace() {
		GoogleMap map = map(doctorTabs(searchResults(0), 0));
		assertEquals(1, map.getMarkers().size());
		MarkerOptions marker = map.getMarkers().get(0);
		assertEquals("Dr Aminah Yusof", marker.getTitle());
		assertEquals("Subang Jaya Medical Centre, Subang Jaya, Malaysia", marker.getSnippet());
		// The doctor's coordinates go to the marker as given, compared to within 1e-9.
		assertEquals(3.0810, marker.getPosition().latitude, 1e-9);
		assertEquals(101.5860, marker.getPosition().longitude, 1e-9);
		// An unmoved camera reads zoom 0, so 13 shows the screen moved it.
		assertEquals(13, map.getCameraZoom(), 0);

		// Dr Lim Wei Han (Orthopaedics) has no coordinates: his clinic address is geocoded.
		GoogleMap geocoded = map(doctorTabs(searchResults(1), 0));
		// A marker at latitude 0 is the placeholder, as the last test shows, so the wait also
		// needs a real position.
		waitFor("geocoded marker", () -> geocoded.getMarkers().size() == 1
				&& geocoded.getMarkers().get(0).getPosition().latitude != 0);
		assertEquals("Dr Lim Wei Han", geocoded.getMarkers().get(0).getTitle());
		// The camera, not only the marker, is moved to the geocoded point.
		assertEquals(3.0810, geocoded.getCameraTarget().latitude, 1e-9);
		assertEquals(101.5860, geocoded.getCameraTarget().longitude, 1e-9);
	}

	@Test
	public void aDoctorTheServiceDoesNotKnowFailsWithoutCrashingAnyTab() {
		// A hand-built doctor with only ObjectID, Title and Name: no coordinates and no address to
		// geocode.
		Intent unknown = new Intent().putExtra("doctor", "{\"ObjectID\":\"999\",\"Title\":\"Dr\",\"Name\":\"Tan\"}")
				.putExtra("sdhospital", "1");
		TabController tabs = Robolectric.buildActivity(TabController.class, unknown).setup().get();
		// The service answers with an error object, not a list: a failure, and no slots are kept.
		waitFor("failure", () -> ShadowToast.showedToast(FAILED));
		// After the failure, Data holds an empty object rather than null, so later readers see
		// length 0.
		assertEquals(0, Data.getInstance().availTimes.length());

		// Neither coordinates nor an address: the marker stays at the placeholder.
		MarkerOptions marker = map(tabs).getMarkers().get(0);
		// The title joins Title and Name with a space.
		assertEquals("Dr Tan", marker.getTitle());
		assertEquals(0, marker.getPosition().latitude, 0);

		// No slots: the timetable keeps its header and legend, with empty rows between.
		tabs.getTabHost().setCurrentTab(2);
		ListView timetable = (ListView) tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listView);
		waitFor("timetable rows", () -> timetable.getChildCount() == 5);
		// The header has seven cells: the label plus six days. The slot row has none. The legend
		// has six: an image and a name for each of three hospitals.
		assertEquals(7, ((ViewGroup) timetable.getChildAt(0)).getChildCount());
		assertEquals(0, ((ViewGroup) timetable.getChildAt(1)).getChildCount());
		assertEquals(6, ((ViewGroup) timetable.getChildAt(4)).getChildCount());
	}
}
