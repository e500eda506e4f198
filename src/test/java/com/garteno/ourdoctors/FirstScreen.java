package com.garteno.ourdoctors;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (README: run it alone with -Dtest=FirstScreen): launches
 * MainActivity against the stand-in server and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstScreen {

	/**
	 * Items are joined with commas, as in "Subang Jaya, Ara Damansara, Park City".
	 */
	private static String items(Spinner spinner) {
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.append(i == 0 ? "" : ", ").append(spinner.getItemAtPosition(i));
		}
		return items.toString();
	}

	/**
	 * This test has no assertions: it fails only if start-up doesn't finish within waitFor's 30 s.
	 */
	@Test
	public void start() {
		MainActivity main = Screens.startMain();
		System.out.println();
		System.out.println("== Our Doctors: first screen ==");
		System.out.println("Hospitals:   " + items((Spinner) main.findViewById(R.id.spinner2)));
		System.out.println("Specialties: " + items((Spinner) main.findViewById(R.id.spinner3)));
		// Retry shows in place of Search after a fetch has failed.
		System.out.println("Showing:     "
				+ (main.findViewById(R.id.searchBtn).getVisibility() == View.VISIBLE ? "Search" : "Retry"));
	}
}
