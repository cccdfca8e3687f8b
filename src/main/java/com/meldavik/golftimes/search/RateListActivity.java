/*
 * Lists every rate of one tee time, which arrives as a serialized intent extra. Tapping a rate
 * wraps the tee time and that rate in a SelectedTeeTime and opens DetailsActivity with it.
 */
package com.meldavik.golftimes.search;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalredex.lib.model.SelectedTeeTime;
import com.dalredex.lib.model.TeeTime;
import com.dalredex.lib.model.TeeTimeRate;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.app.Tracker;
import com.meldavik.golftimes.booking.DetailsActivity;

public class RateListActivity extends ListActivity {

	public static final String EXTRA_TEE_TIME = "teeTime";

	private static final String TAG = "RateListActivity";

	private RateListAdapter adapter;
	private TeeTime teeTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rates);		
		Intent intent = getIntent();
		// The extra is required: if it is missing, teeTime is null and the next line throws.
		teeTime = (TeeTime) intent.getSerializableExtra(EXTRA_TEE_TIME);
		setTitle(teeTime.getFacility().getName());
		adapter = new RateListAdapter(teeTime, this, (GolfTimesApp)getApplication());
        setListAdapter(adapter);
	}

	@Override
    protected void onResume() {
        super.onResume();
        Tracker.trackScreen("RateList");
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the first rate, the same one a results row displays; picking any later
		// rate is tracked as a multi-rate selection.
		if (position > 0) {
			Tracker.trackEvent("Search", "MultiRateSelect");
		}
		TeeTimeRate selectedRate = adapter.getItem(position);
		Intent intent = new Intent(this, DetailsActivity.class);
		SelectedTeeTime selectedTeeTime = new SelectedTeeTime();
		selectedTeeTime.setTeeTime(teeTime);
		selectedTeeTime.setSelectedRate(selectedRate);
		// The selection travels under a literal key, not a shared constant.
		intent.putExtra("selectedTeeTime", selectedTeeTime);
		startActivity(intent);
	}
	
}
