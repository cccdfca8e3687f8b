/*
 * Keeps one process-wide copy of the user's location choice, search choices and build numbers,
 * plus a server environment name in debuggable builds, all backed by a private SharedPreferences
 * file. The first getInstance call reads every value into fields. Getters and setters then work
 * only on those fields, and nothing reaches storage until commit writes them back together. Time
 * of day is stored as a short string and mapped to and from TimeOfDay on load and store.
 */
package com.meldavik.golftimes.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dalredex.lib.model.SearchCriteria.TimeOfDay;
import com.dalredex.lib.util.DebugUtil;

/**
 * This is a singleton that holds user setting that are saved and restored across sessions.
 */
public class SavedSettings {

  /**
   * Name of the preferences file; renaming it or any key below leaves old saved values unread, so
   * load falls back to its defaults.
   */
  private static final String STORAGE_NAME = "currentSearch";

  private static final String PREF_USING_CURRENT_LOCATION = "usingCurrentLocation";
  private static final String PREF_LOCATION_PLACE_NAME = "locationPlaceName";
  private static final String PREF_LOCATION_REFERENCE = "locationReference";
  private static final String PREF_SEARCH_FACILITY_ID = "searchFacilityId";
  private static final String PREF_SEARCH_MIN_PRICE = "searchMinPrice";
  private static final String PREF_SEARCH_MAX_PRICE = "searchMaxPrice";
  private static final String PREF_SEARCH_RADIUS = "searchRadius";
  private static final String PREF_SEARCH_PLAYERS = "searchPlayers";
  private static final String PREF_SEARCH_HOLE_COUNT = "searchHoleCount";
  private static final String PREF_SEARCH_TIME = "searchTime";
  private static final String PREF_TUTORIAL_BUILD_NUMBER = "tutorialBuildNumber";
  private static final String PREF_LAST_BUILD_NUMBER = "lastBuildNumber";
  private static final String PREF_SERVER_ENVIRONMENT_NAME = "serverEnvironmentName";

  /**
   * Stored forms of TimeOfDay; parseTimeOfDay and formatTimeOfDay must stay in step with these
   * three strings.
   */
  private static final String TIME_OF_DAY_ANY = "ANY";
  private static final String TIME_OF_DAY_AM = "AM";
  private static final String TIME_OF_DAY_PM = "PM";

  private static final int DEFAULT_SEARCH_RADIUS = 25;

  /**
   * Created lazily by getInstance; later calls return this same object whatever context they pass.
   */
  private static SavedSettings instance = null;

  private SharedPreferences prefs;
  /**
   * Read once at construction; decides whether the server environment name is read and written at
   * all.
   */
  private boolean debugEnabled;

  private boolean usingCurrentLocation;
  private String locationPlaceName;
  private String locationReference;
  private long searchFacilityId;
  private int searchMinPrice;
  private int searchMaxPrice;
  private int searchRadius;
  private int searchPlayers;
  private int searchHoleCount;
  /**
   * Never null right after load, since parseTimeOfDay always returns a value, though the setter
   * can still make it null.
   */
  private TimeOfDay searchTimeOfDay;
  private int tutorialBuildNumber;
  private int lastBuildNumber;
  private String serverEnvironmentName;


  /**
   * Obtains the current singleton of this class.
   * <p>
   * The supplied {@link Context} is kept by the singleton, so it should be the application context.
   * 
   * @param applicationContext The {@link Context} to associate with the {@link SharedPreferences} to be stored and restored.
   * @return The {@link SavedSettings} singleton.
   */
  public static synchronized SavedSettings getInstance(Context applicationContext) {
    // Only the first caller's context is used, and synchronization keeps two threads from each
    // building and loading an instance.
    if (instance == null) {
      instance = new SavedSettings(applicationContext);
    }
    return instance;
  }


  //
  // Getters and setters

  public boolean isUsingCurrentLocation() {
    return usingCurrentLocation;
  }

  public void setUsingCurrentLocation(boolean usingCurrentLocation) {
    this.usingCurrentLocation = usingCurrentLocation;
  }

  public String getLocationPlaceName() {
    return locationPlaceName;
  }

  public void setLocationPlaceName(String locationPlaceName) {
    this.locationPlaceName = locationPlaceName;
  }

  public String getLocationReference() {
    return locationReference;
  }

  public void setLocationReference(String locationReference) {
    this.locationReference = locationReference;
  }

  public long getSearchFacilityId() {
    return searchFacilityId;
  }

  public void setSearchFacilityId(long searchFacilityId) {
    this.searchFacilityId = searchFacilityId;
  }

  public void clearSearchFacilityId() {
    // -1 is the same value load gives when no facility id was saved.
    setSearchFacilityId(-1L);
  }

  public int getSearchMinPrice() {
    return searchMinPrice;
  }

  public void setSearchMinPrice(int searchMinPrice) {
    this.searchMinPrice = searchMinPrice;
  }

  public int getSearchMaxPrice() {
    return searchMaxPrice;
  }

  public void setSearchMaxPrice(int searchMaxPrice) {
    this.searchMaxPrice = searchMaxPrice;
  }

  public int getSearchRadius() {
    return searchRadius;
  }

  public void setSearchRadius(int searchRadius) {
    this.searchRadius = searchRadius;
  }

  public int getSearchPlayers() {
    return searchPlayers;
  }

  public void setSearchPlayers(int searchPlayers) {
    this.searchPlayers = searchPlayers;
  }

  public int getSearchHoleCount() {
    return searchHoleCount;
  }

  public void setSearchHoleCount(int searchHoleCount) {
    this.searchHoleCount = searchHoleCount;
  }

  public TimeOfDay getSearchTimeOfDay() {
    return searchTimeOfDay;
  }

  public void setSearchTimeOfDay(TimeOfDay searchTimeOfDay) {
    this.searchTimeOfDay = searchTimeOfDay;
  }

  public int getTutorialBuildNumber() {
    return tutorialBuildNumber;
  }

  public void setTutorialBuildNumber(int tutorialBuildNumber) {
    this.tutorialBuildNumber = tutorialBuildNumber;
  }

  public int getLastBuildNumber() {
    return lastBuildNumber;
  }

  public void setLastBuildNumber(int lastBuildNumber) {
    this.lastBuildNumber = lastBuildNumber;
  }

  /**
   * Obtains the name of the persisted server environment.
   * <p>
   * Note: This is only persisted for debug builds.
   * 
   * @return The name of the server environment.
   */
  public String getServerEnvironmentName() {
    return serverEnvironmentName;
  }

  /**
   * Sets the name of the server environment to be persisted.
   * <p>
   * Note: This is only persisted for debug builds.
   * 
   * @param serverEnvironmentName The name of the server environment.
   */
  public void setServerEnvironmentName(String serverEnvironmentName) {
    this.serverEnvironmentName = serverEnvironmentName;
  }

  /**
   * Stores any recent changes to the preferences store.
   */
  public void commit() {
    // One editor receives every field and is committed synchronously, so all settings land
    // together; setters on their own change only memory.
    Editor editor = prefs.edit();
    store(editor);
    editor.commit();
  }


  //
  // Private methods 

  private SavedSettings(Context applicationContext) {
    prefs = applicationContext.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    // Must be set before load runs, because load reads it to decide whether to restore the server
    // environment name.
    debugEnabled = DebugUtil.isDebuggable(applicationContext);
    load();
  }

  private void load() {
    // Defaults apply on first run or for any missing key: current location on, empty place name
    // and reference, facility -1, radius 25, and 0 for prices, players, holes and both build
    // numbers.
    usingCurrentLocation = prefs.getBoolean(PREF_USING_CURRENT_LOCATION, true);
    locationPlaceName = prefs.getString(PREF_LOCATION_PLACE_NAME, "");
    locationReference = prefs.getString(PREF_LOCATION_REFERENCE, "");
    searchFacilityId = prefs.getLong(PREF_SEARCH_FACILITY_ID, -1L);
    searchMinPrice = prefs.getInt(PREF_SEARCH_MIN_PRICE, 0);
    searchMaxPrice = prefs.getInt(PREF_SEARCH_MAX_PRICE, 0);
    searchRadius = prefs.getInt(PREF_SEARCH_RADIUS, DEFAULT_SEARCH_RADIUS);
    searchPlayers = prefs.getInt(PREF_SEARCH_PLAYERS, 0);
    searchHoleCount = prefs.getInt(PREF_SEARCH_HOLE_COUNT, 0);
    // A missing or unknown stored string becomes TimeOfDay.ANY; for example "PM" maps to PM, but
    // "pm" maps to ANY because the match is case-sensitive.
    searchTimeOfDay = parseTimeOfDay(prefs.getString(PREF_SEARCH_TIME, ""));
    tutorialBuildNumber = prefs.getInt(PREF_TUTORIAL_BUILD_NUMBER, 0);
    lastBuildNumber = prefs.getInt(PREF_LAST_BUILD_NUMBER, 0);
    // In non-debuggable builds any stored value is ignored and the field starts as null.
    serverEnvironmentName = debugEnabled ? prefs.getString(PREF_SERVER_ENVIRONMENT_NAME, null) : null;
  }

  private void store(Editor editor) {
    editor.putBoolean(PREF_USING_CURRENT_LOCATION, usingCurrentLocation);
    editor.putString(PREF_LOCATION_PLACE_NAME, locationPlaceName);
    editor.putString(PREF_LOCATION_REFERENCE, locationReference);
    editor.putLong(PREF_SEARCH_FACILITY_ID, searchFacilityId);
    editor.putInt(PREF_SEARCH_MIN_PRICE, searchMinPrice);
    editor.putInt(PREF_SEARCH_MAX_PRICE, searchMaxPrice);
    editor.putInt(PREF_SEARCH_RADIUS, searchRadius);
    editor.putInt(PREF_SEARCH_PLAYERS, searchPlayers);
    editor.putInt(PREF_SEARCH_HOLE_COUNT, searchHoleCount);
    editor.putString(PREF_SEARCH_TIME, formatTimeOfDay(searchTimeOfDay));
    editor.putInt(PREF_TUTORIAL_BUILD_NUMBER, tutorialBuildNumber);
    editor.putInt(PREF_LAST_BUILD_NUMBER, lastBuildNumber);
    // Outside debuggable builds the key is not written, so whatever value it already held stays in
    // storage.
    if (debugEnabled) {
      editor.putString(PREF_SERVER_ENVIRONMENT_NAME, serverEnvironmentName);
    }
  }


  private TimeOfDay parseTimeOfDay(String timeOfDay) {
    TimeOfDay parsed;
    // The constant comes first in equals, so a null argument falls through to ANY instead of
    // throwing.
    if (TIME_OF_DAY_AM.equals(timeOfDay)) {
      parsed = TimeOfDay.AM;
    } else if (TIME_OF_DAY_PM.equals(timeOfDay)) {
      parsed = TimeOfDay.PM;
    } else {
      parsed = TimeOfDay.ANY;
    }
    return parsed;
  }

  private String formatTimeOfDay(TimeOfDay timeOfDay) {
    String formatted;
    // A null TimeOfDay is stored as ANY, because a switch on a null enum would throw.
    if (timeOfDay == null) {
      timeOfDay = TimeOfDay.ANY;
    }
    switch(timeOfDay) {
    case AM:
      formatted = TIME_OF_DAY_AM;
      break;
    case PM:
      formatted = TIME_OF_DAY_PM;
      break;
    default: 
      formatted = TIME_OF_DAY_ANY;
      break;
    }
    return formatted;
  }

}
