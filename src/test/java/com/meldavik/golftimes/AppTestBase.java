package com.meldavik.golftimes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dalredex.lib.engine.CypressGolfServiceClient;
import com.meldavik.golftimes.model.SavedSettings;
import com.meldavik.golftimes.stub.StubServer;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stub services once, points the app at them and gives the device a location fix in
 * Scottsdale, near the seed courses.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so the stub is started once and reused by every later test in the same run.
	 */
	protected static StubServer server;

	@Before
	public void pointAppAtStub() throws Exception {
		forgetSavedSettings();
		if (server == null) {
			server = StubServer.start(0);
		}
		// The app finds the services through these properties; they are set again before every
		// test.
		System.setProperty("teeservice.baseUri", server.getBaseUri());
		System.setProperty("places.baseUrl", server.getPlacesBaseUrl());

		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The provider must be enabled for the simulated fix to be delivered.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).simulateLocation(scottsdaleFix());
	}

	/** A fresh, accurate GPS fix in Scottsdale. */
	protected static Location scottsdaleFix() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(33.4942);
		location.setLongitude(-111.9261);
		location.setAccuracy(10);
		// Stamped with the current time so the fix reads as fresh.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * SavedSettings and the client's environment are process-wide; each test, and each relaunch
	 * within one, starts as a fresh process.
	 */
	protected static void forgetSavedSettings() throws Exception {
		// Clearing the singleton makes the next use build SavedSettings anew. The field name must
		// match the field in SavedSettings.
		Field instance = SavedSettings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The client's environment is process-wide, so it goes back to PROD before each test.
		CypressGolfServiceClient.setEnvironment(CypressGolfServiceClient.Environment.PROD);
	}

	/** Runs the main looper until the condition holds, as background tasks finish. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 500 rounds with 20 ms sleeps give about 10 seconds, plus the looper time, before
		// failing.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}
}
