/*
 * Checks the recent-locations store the search screen offers. Entries are kept newest first, with
 * at most three. Re-adding an equal entry moves it to the front, but a different suggestion kind
 * with the same name counts as separate. The list survives into a new instance built on the same
 * context, with each entry's kind and fields intact. clear() also removes the stored copy.
 */
package com.meldavik.golftimes.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalredex.lib.model.FacilitySuggestion;
import com.dalredex.lib.model.LocationSuggestion;
import com.dalredex.lib.places.PlaceSuggestion;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recent locations offered by the search screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationHistoryTest {

	/**
	 * Names are returned in the store's order, newest first.
	 */
	private static List<String> names(LocationHistory history) {
		List<String> names = new ArrayList<String>();
		for (LocationSuggestion item : history.getItems()) {
			names.add(item.getName());
		}
		return names;
	}

	@Test
	public void newestFirstWithoutDuplicatesCappedAtThreeAndKeptAcrossInstances() {
		Context context = RuntimeEnvironment.getApplication();
		LocationHistory history = new LocationHistory(context);
		// Stored entries survive between instances, so the store is cleared first to keep
		// leftovers from shifting the expected order.
		history.clear();

		history.addItem(new PlaceSuggestion("Austin", "ref-a"));
		history.addItem(new FacilitySuggestion(1, "Pine Hills", "Pine Hills, Austin, TX"));
		history.addItem(new PlaceSuggestion("Dallas", "ref-d"));
		assertEquals(List.of("Dallas", "Pine Hills", "Austin"), names(history));

		// A fourth entry drops the oldest.
		history.addItem(new PlaceSuggestion("Tempe", "ref-t"));
		assertEquals(List.of("Tempe", "Dallas", "Pine Hills"), names(history));

		// Choosing an entry again moves it to the front instead of adding a copy.
		history.addItem(new FacilitySuggestion(1, "Pine Hills", "Pine Hills, Austin, TX"));
		assertEquals(List.of("Pine Hills", "Tempe", "Dallas"), names(history));
		// A different kind of suggestion with the same name is a different entry.
		history.addItem(new PlaceSuggestion("Pine Hills", "ref-p"));
		assertEquals(List.of("Pine Hills", "Pine Hills", "Tempe"), names(history));

		// A new instance reads the stored list rather than sharing the first one's memory.
		LocationHistory reloaded = new LocationHistory(context);
		assertEquals(names(history), names(reloaded));
		// Index 0 is the place suggestion added last; its reference and concrete type survive the
		// reload.
		assertEquals("ref-p", ((PlaceSuggestion) reloaded.getItemAtIndex(0)).getReference());
		// The facility at index 1 keeps its id 1 through storage.
		assertEquals(1, ((FacilitySuggestion) reloaded.getItemAtIndex(1)).getId());

		reloaded.clear();
		// Clearing one instance empties storage, so a new instance finds no items.
		assertEquals(0, new LocationHistory(context).getItemCount());
	}
}
