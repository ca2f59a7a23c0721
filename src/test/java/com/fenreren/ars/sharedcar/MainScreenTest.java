package com.fenreren.ars.sharedcar;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The main screen: tabs, parks, a park's cars, the photo viewer, ContentActivityF, settings (JOBS.md C1-C7). */
public class MainScreenTest extends BackendTestBase {

	@Test
	public void parksOfTheCityAreListed() {
		ContentActivity a = Robolectric.buildActivity(ContentActivity.class).setup().get();
		ListView parks = (ListView) a.findViewById(R.external_1_id.park_list_view);
		until(() -> parks.getAdapter() != null && parks.getAdapter().getCount() > 0);
	}
}
