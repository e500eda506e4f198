/*
 * Checks the results list and where it leads. It covers each row's text and its picture once
 * loaded, and the three doctor tabs with their titles, screen classes and the doctor passed to
 * each. It also covers the Up button on the results, the tab host and a tab's screen, each of
 * which must start its parent and finish itself. Results come from Screens.searchResults, which
 * first runs a real search from the launcher.
 */
package com.garteno.ourdoctors;

import static com.garteno.ourdoctors.Screens.doctorTabs;
import static com.garteno.ourdoctors.Screens.searchResults;
import static com.garteno.ourdoctors.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

	@Test
	public void listsEachDoctorWithPicture() {
		ListView list = searchResults(0).getListView();
		// Both doctors for the first specialty must be laid out before row 1 is read.
		waitFor("rows", () -> list.getChildCount() == 2);
		View row = list.getChildAt(1);
		assertEquals("Prof Rajesh Kumar", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("Cardiology", ((TextView) row.findViewById(R.id.specialty)).getText().toString());
		assertEquals("Subang Jaya Medical Centre", ((TextView) row.findViewById(R.id.hospital)).getText().toString());

		ImageView picture = (ImageView) row.findViewById(R.id.list_image);
		// The wait is for a bitmap of width 48, not just any drawable, so the placeholder shown
		// first does not end it.
		waitFor("picture", () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 48);
	}

	@Test
	public void tappingARowOpensTheDoctorsThreeTabs() throws Exception {
		TabController tabs = doctorTabs(searchResults(0), 1);
		TabHost tabHost = tabs.getTabHost();
		assertEquals(3, tabHost.getTabWidget().getTabCount());
		String[] titles = {"PROFILE", "LOCATION", "APPOINTMENT"};
		Class<?>[] screens = {DocProfile.class, MapView.class, AppointmentRequest.class};
		for (int i = 0; i < 3; i++) {
			TextView title = (TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(titles[i], title.getText().toString());
			tabHost.setCurrentTab(i);
			Activity screen = tabs.getLocalActivityManager().getCurrentActivity();
			assertEquals(screens[i], screen.getClass());
			// Every tab's activity gets the same doctor JSON, the one from the tapped row, row 1
			// here.
			assertEquals("103", new JSONObject(screen.getIntent().getStringExtra("doctor")).getString("ObjectID"));
		}
		// After the loop the current tab is Appointment, which also receives the hospital extra.
		assertEquals("1", tabs.getLocalActivityManager().getCurrentActivity().getIntent().getStringExtra("sdhospital"));
		assertTrue(tabs.getLocalActivityManager().getActivity("Appointment") instanceof AppointmentRequest);
	}

	@Test
	public void upGoesToTheParentScreen() {
		SearchResults results = searchResults(0);
		TabController tabs = doctorTabs(results, 0);
		tabs.getTabHost().setCurrentTab(1);
		// Up is checked at three levels: the results, the tab host, and the Location screen inside
		// it.
		Activity[] screens = {results, tabs, tabs.getLocalActivityManager().getCurrentActivity()};
		Class<?>[] parents = {MainActivity.class, SearchResults.class, TabController.class};
		for (int i = 0; i < 3; i++) {
			// Home must be handled (true), start the parent screen and finish the current one.
			assertTrue(screens[i].onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
			Intent up = shadowOf(screens[i]).getNextStartedActivity();
			assertEquals(parents[i].getName(), up.getComponent().getClassName());
			assertTrue(screens[i].isFinishing());
		}
	}
}
