package com.garteno.ourdoctors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Steps through the app as a user would, against the stand-in server (stubs/server.py). */
final class Screens {

	private Screens() {
	}

	/** Runs the main looper until the condition holds; replies arrive from the client's threads. */
	static void waitFor(String what, BooleanSupplier condition) {
		// The 30 s limit covers slow replies, and the failing assert names what was awaited.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Posted callbacks run before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				// Polls every 20 ms while the client's threads deliver their replies.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// If interrupted, the test fails rather than waiting on.
				throw new AssertionError(e);
			}
		}
	}

	/** The launcher screen, once the first hospital's specialties have arrived. */
	static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Spinner specialties = (Spinner) main.findViewById(R.id.spinner3);
		waitFor("specialties", () -> specialties.getCount() > 0);
		return main;
	}

	/** The intent the activity starts next, once it has started one. */
	static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// The intent is taken as it is read, so it is kept in next[0]; a lambda can only write
		// through an array.
		waitFor("next activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Searches the first hospital for one of its specialties and opens the results as the app does. */
	static SearchResults searchResults(int specialty) {
		MainActivity main = startMain();
		Spinner specialties = (Spinner) main.findViewById(R.id.spinner3);
		specialties.setSelection(specialty);
		// The choice reaches selectedSpecialty only through the listener the looper runs, so wait
		// before searching.
		waitFor("specialty chosen", () -> specialties.getItemAtPosition(specialty).equals(main.selectedSpecialty));
		main.findViewById(R.id.searchBtn).performClick();
		// Built from the intent the app started, so the extras are the app's own.
		return Robolectric.buildActivity(SearchResults.class, nextStarted(main)).setup().get();
	}

	/** Taps the results' row and opens the doctor's tabs with the intent the app builds. */
	static TabController doctorTabs(SearchResults results, int row) {
		// No row view is passed; the id equals the row, as LazyAdapter's ids are positions.
		results.getListView().performItemClick(null, row, row);
		return Robolectric.buildActivity(TabController.class, nextStarted(results)).setup().get();
	}
}
