/*
 * Checks the search settings kept across app starts. load() builds a new instance over the same
 * stored preferences through the private constructor, which stands in for a restart. The first
 * load shows the defaults. Setters change only the instance until commit() writes them, and a
 * later load reads back exactly what was committed. Clearing the facility and setting a null time
 * of day are stored as -1 and ANY.
 */
package com.meldavik.golftimes.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalredex.lib.model.SearchCriteria.TimeOfDay;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search settings kept between app starts. */
@RunWith(RobolectricTestRunner.class)
public class SavedSettingsTest {

	/** A fresh instance over the stored preferences, as at the next app start (the class is a singleton). */
	private static SavedSettings load() throws Exception {
		// The constructor is not public, so reflection is needed to get an instance other than the
		// shared one.
		Constructor<SavedSettings> constructor = SavedSettings.class.getDeclaredConstructor(Context.class);
		constructor.setAccessible(true);
		return constructor.newInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void committedValuesComeBackAndFirstRunHasDefaults() throws Exception {
		// Defaults on first run: use the current location, facility -1, radius 25, players 0, time
		// ANY and an empty place name.
		SavedSettings first = load();
		assertTrue(first.isUsingCurrentLocation());
		assertEquals(-1L, first.getSearchFacilityId());
		assertEquals(25, first.getSearchRadius());
		assertEquals(0, first.getSearchPlayers());
		assertEquals(TimeOfDay.ANY, first.getSearchTimeOfDay());
		assertEquals("", first.getLocationPlaceName());

		first.setUsingCurrentLocation(false);
		first.setLocationPlaceName("Scottsdale, AZ");
		first.setLocationReference("ref-s");
		first.setSearchFacilityId(42);
		first.setSearchMinPrice(20);
		first.setSearchMaxPrice(80);
		first.setSearchRadius(50);
		first.setSearchPlayers(3);
		first.setSearchHoleCount(9);
		first.setSearchTimeOfDay(TimeOfDay.PM);
		first.setTutorialBuildNumber(12);
		// Without this commit, the second load would still see the defaults.
		first.commit();

		SavedSettings second = load();
		assertFalse(second.isUsingCurrentLocation());
		assertEquals("Scottsdale, AZ", second.getLocationPlaceName());
		assertEquals("ref-s", second.getLocationReference());
		assertEquals(42L, second.getSearchFacilityId());
		assertEquals(20, second.getSearchMinPrice());
		assertEquals(80, second.getSearchMaxPrice());
		assertEquals(50, second.getSearchRadius());
		assertEquals(3, second.getSearchPlayers());
		assertEquals(9, second.getSearchHoleCount());
		assertEquals(TimeOfDay.PM, second.getSearchTimeOfDay());
		assertEquals(12, second.getTutorialBuildNumber());

		// Changes are kept only on commit; clearing the facility and a null time store -1 and ANY.
		second.setSearchRadius(10);
		second.clearSearchFacilityId();
		second.setSearchTimeOfDay(TimeOfDay.AM);
		// Radius 10 was set but not committed, so a fresh load still reads 50.
		assertEquals(50, load().getSearchRadius());
		// The instance itself sees its uncommitted change at once.
		assertEquals(TimeOfDay.AM, second.getSearchTimeOfDay());
		second.setSearchTimeOfDay(null);
		second.commit();
		SavedSettings third = load();
		// After the commit, all three pending changes are read back.
		assertEquals(10, third.getSearchRadius());
		assertEquals(-1L, third.getSearchFacilityId());
		assertEquals(TimeOfDay.ANY, third.getSearchTimeOfDay());
	}
}
