/*
 * Drives DefaultGolfEngine with an in-memory fake client that numbers its tokens per login and can
 * refuse the history call on demand. The engines use the Robolectric application context, where
 * keep-signed-in credentials are stored in a file. A new engine built over the same context stands
 * for the next app start, which lets a test check what survives between engines. Assertions count
 * logins and history calls to show when the engine logs in again and when it gives up.
 */
package com.dalredex.lib.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dalredex.lib.engine.GolfServiceException.ErrorCode;
import com.dalredex.lib.model.BookedTeeTime;
import com.dalredex.lib.model.Credentials;
import com.dalredex.lib.model.CreditCard;
import com.dalredex.lib.model.Customer;
import com.dalredex.lib.model.Facility;
import com.dalredex.lib.model.FacilitySuggestion;
import com.dalredex.lib.model.HeldTeeTime;
import com.dalredex.lib.model.HistoricalReservation;
import com.dalredex.lib.model.Invoice;
import com.dalredex.lib.model.SearchCriteria;
import com.dalredex.lib.model.SelectedTeeTime;
import com.dalredex.lib.model.TeeTimeList;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's customer session: re-login after an expired token, and kept sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DefaultGolfEngineTest {

	private static final String EMAIL = "pat@example.com";
	/**
	 * Both constants are searched for in the stored file to show they are not kept as plain text.
	 */
	private static final String PASSWORD = "s3cret-Passw0rd";

	/** Issues tok-1, tok-2, ... per login; the history call fails as told. */
	static class FakeClient implements GolfServiceClient {
		/**
		 * Counts successful logins; the count also numbers the token, so the first login gets
		 * tok-1.
		 */
		int authCalls;
		String lastLoginId;
		String lastPassword;
		/**
		 * Number of history calls still to refuse with the auth error before one succeeds.
		 */
		int authFailuresLeft;
		RuntimeException loginError;
		/**
		 * Thrown only after the auth refusals are used up.
		 */
		RuntimeException historyError;
		/**
		 * Records the token of every history call, refused or not.
		 */
		final List<String> historyTokens = new ArrayList<String>();
		final List<HistoricalReservation> history = new ArrayList<HistoricalReservation>();

		@Override
		public String authenticateCustomer(String username, String password) {
			lastLoginId = username;
			lastPassword = password;
			if (loginError != null) throw loginError;
			// A failing login throws before the increment, so it issues no token and leaves the
			// count as it was.
			return "tok-" + (++authCalls);
		}

		@Override
		public Customer findCustomerByEmail(String emailAddress, String token) {
			Customer customer = new Customer();
			customer.setEmail(emailAddress);
			return customer;
		}

		@Override
		public List<HistoricalReservation> listReservationHistory(Customer customer) {
			historyTokens.add(customer.getAuthToken());
			// The auth refusal is checked before historyError, so it wins when both are set.
			if (authFailuresLeft > 0) {
				authFailuresLeft--;
				throw new GolfServiceException(ErrorCode.CUSTOMER_AUTH_INVALID, "Customer login required");
			}
			if (historyError != null) throw historyError;
			return history;
		}

		/**
		 * The engine calls under test should never reach these, so any such call fails the test.
		 */
		@Override public List<FacilitySuggestion> findFacilitySuggestions(String s, int max) { throw new UnsupportedOperationException(); }
		@Override public Facility findFacilityById(long id) { throw new UnsupportedOperationException(); }
		@Override public TeeTimeList searchTeeTimes(SearchCriteria criteria) { throw new UnsupportedOperationException(); }
		@Override public void forgotPassword(String email) { throw new UnsupportedOperationException(); }
		@Override public void createCustomer(Customer customer) { throw new UnsupportedOperationException(); }
		@Override public Invoice getInvoiceForCustomer(Customer c, SelectedTeeTime s, int p) { throw new UnsupportedOperationException(); }
		@Override public Invoice getInvoiceForSelectedTeeTime(SelectedTeeTime s, int p) { throw new UnsupportedOperationException(); }
		@Override public BookedTeeTime bookTeeTime(HeldTeeTime h, Customer c, CreditCard card) { throw new UnsupportedOperationException(); }
	}

	private static Credentials credentials() {
		Credentials credentials = new Credentials();
		credentials.setLoginId(EMAIL);
		credentials.setPassword(PASSWORD);
		return credentials;
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns the error code of the expected failure; the null after fail() is never reached.
	 */
	private static ErrorCode historyFailure(DefaultGolfEngine engine) {
		try {
			engine.listReservationHistory();
		} catch (GolfServiceException e) {
			return e.getErrorCode();
		}
		fail("the history call should have failed");
		return null;
	}

	@Test
	public void expiredTokenLogsInAgainFromStoredCredentialsAndRetriesOnce() {
		FakeClient client = new FakeClient();
		DefaultGolfEngine engine = new DefaultGolfEngine(client, context());
		// Keep-signed-in is on, so the credentials are stored for the re-login below.
		assertEquals("tok-1", engine.loginCustomer(credentials(), true).getAuthToken());

		// One refusal: the engine logs in again from the stored credentials, gets tok-2 and
		// retries once.
		client.authFailuresLeft = 1;
		assertSame(client.history, engine.listReservationHistory());
		assertEquals(2, client.authCalls);
		assertEquals(EMAIL, client.lastLoginId);
		assertEquals(PASSWORD, client.lastPassword);
		assertEquals("the retry uses the new token", List.of("tok-1", "tok-2"), client.historyTokens);
		assertEquals("tok-2", engine.getAuthenticatedCustomer().getAuthToken());

		// A second refusal is the caller's: one retry only.
		client.historyTokens.clear();
		// Both the first call and the retry are refused, so the error reaches the caller after one
		// more login, making three logins in all.
		client.authFailuresLeft = 2;
		assertEquals(ErrorCode.CUSTOMER_AUTH_INVALID, historyFailure(engine));
		assertEquals(2, client.historyTokens.size());
		assertEquals(3, client.authCalls);

		// Other service errors pass straight through without a new login.
		client.historyTokens.clear();
		client.authFailuresLeft = 0;
		// A non-auth error causes one call, no new login and no retry.
		client.historyError = new GolfServiceException(ErrorCode.GENERAL, "Service down");
		assertEquals(ErrorCode.GENERAL, historyFailure(engine));
		assertEquals(1, client.historyTokens.size());
		assertEquals(3, client.authCalls);
	}

	@Test
	public void withoutStoredCredentialsAnExpiredTokenIsNotRetried() {
		FakeClient client = new FakeClient();
		DefaultGolfEngine engine = new DefaultGolfEngine(client, context());
		// Keep-signed-in is off, so nothing is stored to log in again with.
		engine.loginCustomer(credentials(), false);
		assertEquals("tok-1", engine.getAuthenticatedCustomer().getAuthToken());

		client.authFailuresLeft = 1;
		assertEquals(ErrorCode.CUSTOMER_AUTH_INVALID, historyFailure(engine));
		assertEquals(1, client.historyTokens.size());
		assertEquals(1, client.authCalls);

		// Logged out with nothing stored: refused before any service call.
		engine.logoutCustomer();
		client.historyTokens.clear();
		assertEquals(ErrorCode.CUSTOMER_AUTH_INVALID, historyFailure(engine));
		assertTrue(client.historyTokens.isEmpty());
	}

	@Test
	public void aRefusedStoredLoginFailsSessionCallsWithoutACustomer() {
		// The first engine stores the credentials; the second engine's client refuses every login.
		new DefaultGolfEngine(new FakeClient(), context()).loginCustomer(credentials(), true);
		FakeClient refusing = new FakeClient();
		refusing.loginError = new GolfServiceException(ErrorCode.CUSTOMER_AUTH_INVALID, "Invalid login");
		DefaultGolfEngine restarted = new DefaultGolfEngine(refusing, context());

		// The failure comes before any history request, since no customer could be signed in.
		assertEquals(ErrorCode.CUSTOMER_AUTH_INVALID, historyFailure(restarted));
		assertTrue(refusing.historyTokens.isEmpty());
		try {
			restarted.refreshAuthenticatedCustomer();
			fail("the refresh should have failed");
		} catch (GolfServiceException e) {
			assertTrue(e.isCustomerAuthErrorCode());
		}
	}

	@Test
	public void keepSignedInStoresSealedCredentialsForTheNextEngineUntilLogout() throws Exception {
		new DefaultGolfEngine(new FakeClient(), context()).loginCustomer(credentials(), true);
		// The credentials are kept in the file sealed_credentials in the app's files directory.
		byte[] stored = Files.readAllBytes(context().getFileStreamPath("sealed_credentials").toPath());
		// ISO-8859-1 maps each byte to one character, so any stored bytes can be searched as text.
		String storedText = new String(stored, StandardCharsets.ISO_8859_1);
		assertFalse("the password is not stored in the clear", storedText.contains(PASSWORD));
		assertFalse(storedText.contains(EMAIL));

		// A new engine (the next app start) signs in from storage, also for session calls.
		FakeClient second = new FakeClient();
		DefaultGolfEngine restarted = new DefaultGolfEngine(second, context());
		assertTrue(restarted.hasStoredCustomerCredentials());
		// Logs in with the stored credentials through the new client, whose first token is tok-1.
		Customer customer = restarted.autoLoginCustomer();
		assertEquals(EMAIL, customer.getEmail());
		assertEquals("tok-1", customer.getAuthToken());
		assertEquals(EMAIL, second.lastLoginId);
		assertEquals(PASSWORD, second.lastPassword);
		FakeClient third = new FakeClient();
		// A third engine with no explicit login signs in from storage before its history call,
		// which then carries tok-1.
		assertSame(third.history, new DefaultGolfEngine(third, context()).listReservationHistory());
		assertEquals(List.of("tok-1"), third.historyTokens);

		// Logout clears the customer and the stored credentials.
		restarted.logoutCustomer();
		assertNull(restarted.getAuthenticatedCustomer());
		FakeClient afterLogout = new FakeClient();
		DefaultGolfEngine next = new DefaultGolfEngine(afterLogout, context());
		assertFalse(next.hasStoredCustomerCredentials());
		// Nothing is stored, so autoLoginCustomer returns null without calling the client.
		assertNull(next.autoLoginCustomer());
		assertEquals(0, afterLogout.authCalls);

		// Signing in without keep-signed-in stores nothing, and drops what was kept before.
		next.loginCustomer(credentials(), true);
		next.loginCustomer(credentials(), false);
		assertEquals(EMAIL, next.getAuthenticatedCustomer().getEmail());
		assertFalse(new DefaultGolfEngine(new FakeClient(), context()).hasStoredCustomerCredentials());
	}
}
