package com.meldavik.golftimes.search;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.meldavik.golftimes.AppTestBase;
import com.meldavik.golftimes.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchJobsTest extends AppTestBase {

	@Test
	public void startListsTodaysTeeTimesNearTheDevice() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		waitUntil(() -> {
			ListView list = (ListView) activity.findViewById(android.R.id.list);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
		});
	}
}
