package com.meldavik.golftimes.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import com.dalredex.lib.app.RatingHelper;
import com.dalredex.lib.engine.CypressGolfServiceClient;
import com.dalredex.lib.engine.DefaultGolfEngine;
import com.dalredex.lib.engine.GolfEngine;
import com.dalredex.lib.model.SearchCriteria;
import com.dalredex.lib.model.ServiceConfiguration;
import com.dalredex.lib.places.PlacesManager;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.model.LocationHistory;
import com.meldavik.golftimes.model.SavedSettings;
import com.meldavik.golftimes.search.TeeTimeFormatter;

import java.util.Arrays;

/**
 * The application: creates at start, and holds for the life of the process, what the screens
 * share.
 */
public class GolfTimesApp extends Application {

	/** Prefix of the actions of this app's broadcast intents. */
	public static final String BROADCAST_PREFIX = "com.meldavik.golftimes.";

	private GolfEngine golfEngine;
	private TeeTimeFormatter teeTimeFormatter;
	private LocationHistory locationHistory;
	private RatingHelper ratingHelper;
	/** The one search that the search screens share. */
	private SearchCriteria currentSearch;
	/** Searches made since the last booking. */
	private int searchCount;

	@Override
	public void onCreate() {
		super.onCreate();

		// Application.onCreate runs before any activity, so every screen finds these already set.
		Tracker.init(this);
		PlacesManager.setApiKey(getString(R.string.placesApiKey));

		// The channel, service account, app name and facility tags all come from resources, so a
		// build changes them without code changes.
		ServiceConfiguration configuration = new ServiceConfiguration();
		configuration.setChannelId(getResources().getInteger(R.integer.serviceChannelId));
		configuration.setProdUsername(getString(R.string.serviceUsername));
		configuration.setProdPassword(getString(R.string.servicePassword));
		configuration.setAppName(getString(R.string.serviceAppName));
		configuration.setFacilityTags(Arrays.asList(getResources().getStringArray(R.array.serviceFacilityTags)));
		golfEngine = new DefaultGolfEngine(new CypressGolfServiceClient(configuration), this);
		// Each getter below returns null until this method has run.
		golfEngine.init();

		teeTimeFormatter = new TeeTimeFormatter(this);
		locationHistory = new LocationHistory(this);
		ratingHelper = new RatingHelper(this);
		// A fresh default search for each process. It is not restored, so after a process restart
		// the filters start over.
		currentSearch = new SearchCriteria();
	}

	public GolfEngine getGolfEngine() {
		return golfEngine;
	}

	public TeeTimeFormatter getTeeTimeFormatter() {
		return teeTimeFormatter;
	}

	public LocationHistory getLocationHistory() {
		return locationHistory;
	}

	public RatingHelper getRatingHelper() {
		return ratingHelper;
	}

	public SearchCriteria getCurrentSearch() {
		return currentSearch;
	}

	public void incrementSearchCount() {
		// The count lives only in memory and is back at 0 in a new process.
		searchCount++;
	}

	public int getSearchCount() {
		return searchCount;
	}

	public void resetSearchCount() {
		searchCount = 0;
	}

	public int findVersionCode() {
		return findPackageInfo().versionCode;
	}

	public String findVersionName() {
		return findPackageInfo().versionName;
	}

	/**
	 * A legacy user is one whose settings hold the build number stored by an earlier version of
	 * the app; this version never stores it.
	 */
	public boolean isLegacyUser() {
		return SavedSettings.getInstance(this).getLastBuildNumber() > 0;
	}

	private PackageInfo findPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			// This app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}
}
