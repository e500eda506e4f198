/*
 * Checks the launcher screen against the service: hospitals and each one's specialties filling the
 * two spinners, the retry path when the service cannot be reached, and a search that opens the
 * results. The retry test cuts the network by pointing the app's static HTTP client at a closed
 * port through reflection. It restores the client in a finally block, so later tests sharing that
 * client reach the service again.
 */
package com.garteno.ourdoctors;

import static com.garteno.ourdoctors.Screens.nextStarted;
import static com.garteno.ourdoctors.Screens.startMain;
import static com.garteno.ourdoctors.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startListsHospitalsAndFetchesEachOnesSpecialties() {
		MainActivity main = startMain();
		Spinner hospitals = (Spinner) main.findViewById(R.id.spinner2);
		Spinner specialties = (Spinner) main.findViewById(R.id.spinner3);
		assertEquals(3, hospitals.getCount());
		assertEquals("Subang Jaya", hospitals.getItemAtPosition(0));
		assertEquals("Ara Damansara", hospitals.getItemAtPosition(1));
		assertEquals("Park City", hospitals.getItemAtPosition(2));
		assertEquals("Cardiology", specialties.getItemAtPosition(0));
		assertEquals("Orthopaedics", specialties.getItemAtPosition(1));

		hospitals.setSelection(2);
		// Choosing a hospital starts a new fetch; the first specialty is the same for both
		// hospitals, so the wait keys on the second item instead.
		waitFor("Park City's specialties", () -> "General Surgery".equals(specialties.getItemAtPosition(1)));
		assertEquals("Cardiology", specialties.getItemAtPosition(0));
	}

	/** Sends the app's service calls through a closed local port, as if no server were there. */
	private static void cutService(boolean cut) throws Exception {
		// dataClient is a private static field, so get(null) reads it without an instance.
		Field field = MainActivity.MedeguideClient.class.getDeclaredField("dataClient");
		field.setAccessible(true);
		HttpParams params = ((AsyncHttpClient) field.get(null)).getHttpClient().getParams();
		if (cut) {
			int closedPort;
			// Binding port 0 picks a free port, and closing the socket at once leaves nothing
			// listening there, so connections to it are refused.
			try (ServerSocket socket = new ServerSocket(0)) {
				closedPort = socket.getLocalPort();
			}
			// Setting a default proxy routes every request of this client to the closed port.
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", closedPort));
		} else {
			// Removing the proxy puts the client back on direct connections.
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	@Test
	public void failedFetchOffersRetryWhichBringsSearchBack() throws Exception {
		Button search;
		Button retry;
		cutService(true);
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			search = (Button) main.findViewById(R.id.searchBtn);
			retry = (Button) main.findViewById(R.id.retryBtn);
			// The failure callback runs on the main looper, so the wait idles it until the retry
			// button appears.
			waitFor("failure", () -> retry.getVisibility() == View.VISIBLE);
		} finally {
			cutService(false);
		}
		assertEquals("Server could not be contacted, please check your internet connection",
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, search.getVisibility());
		assertFalse(search.isEnabled());

		// With the service restored, retry fetches again and swaps the two buttons back once it
		// succeeds.
		retry.performClick();
		waitFor("search back", () -> search.getVisibility() == View.VISIBLE);
		assertTrue(search.isEnabled());
		assertFalse(retry.isEnabled());
		assertEquals(View.INVISIBLE, retry.getVisibility());
	}

	@Test
	public void searchOpensResultsWithTheReplyAndHospital() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.searchBtn).performClick();
		// The progress dialog appears while the search is in flight, so it is waited for rather
		// than read at once.
		waitFor("progress", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals("Searching...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		Intent results = nextStarted(main);
		assertEquals(SearchResults.class.getName(), results.getComponent().getClassName());
		// The hospital is passed as a string extra and the reply as JSON text under results.
		assertEquals("1", results.getStringExtra("sdhospital"));
		JSONArray doctors = new JSONArray(results.getStringExtra("results"));
		assertEquals(2, doctors.length());
		assertEquals("Aminah Yusof", doctors.getJSONObject(0).getString("Name"));
	}
}
