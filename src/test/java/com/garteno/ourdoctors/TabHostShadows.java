package com.garteno.ourdoctors;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part of TabController under Robolectric, named in robolectric.properties. Robolectric's
 * own shadows of TabActivity, TabHost and TabSpec are fakes, so these empty ones let the real
 * classes run; and since Robolectric can't start LocalActivityManager's child activities, each
 * tab's activity is built here from the intent TabController gives it.
 */
public class TabHostShadows {

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(LocalActivityManager.class)
	public static class LocalActivityManagerShadow {
		/**
		 * Activities are keyed by tab id, and each tab's activity is built once and reused.
		 */
		private final Map<String, Activity> activities = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// For an id already seen, the existing activity is returned and the new intent is
			// ignored.
			current = activities.get(id);
			if (current == null) {
				Class<? extends Activity> type =
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// The tab's activity is driven only through create, start and resume.
				current = Robolectric.buildActivity(type, intent).create().start().resume().get();
				activities.put(id, current);
			}
			// TabHost shows this window's decor view as the tab's content.
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// The last tab started; null before any has started.
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Null for a tab not yet started.
			return activities.get(id);
		}
	}
}
