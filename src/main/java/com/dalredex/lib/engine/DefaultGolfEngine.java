/*
 * Implements the golf engine by passing facility, tee-time and invoice calls straight to a
 * GolfServiceClient while it tracks which customer is logged in. Logins go through
 * CustomerLoginHandler, which tags each attempt with a UUID so that only the latest attempt that
 * was not cancelled sets authenticatedCustomer and broadcasts the change. For auto-login,
 * credentials are sealed with a key held in a password-protected keystore file and written to a
 * private app file. init loads both early, and retrieval loads them on demand. Customer calls run
 * inside InCustomerSessionCommand, which makes sure a session exists and, after an auth-invalid
 * error, logs in again from stored credentials and retries once.
 */
package com.dalredex.lib.engine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;

import com.dalredex.lib.R;
import com.dalredex.lib.model.BookedTeeTime;
import com.dalredex.lib.model.Credentials;
import com.dalredex.lib.model.CreditCard;
import com.dalredex.lib.model.Customer;
import com.dalredex.lib.model.Facility;
import com.dalredex.lib.model.FacilitySuggestion;
import com.dalredex.lib.model.HeldTeeTime;
import com.dalredex.lib.model.HistoricalReservation;
import com.dalredex.lib.model.Invoice;
import com.dalredex.lib.model.RateTag;
import com.dalredex.lib.model.SearchCriteria;
import com.dalredex.lib.model.SelectedTeeTime;
import com.dalredex.lib.model.TeeTimeList;
import com.dalredex.lib.util.StreamUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

public class DefaultGolfEngine implements GolfEngine {

	/**
	 * Action of the intent broadcast on every call to setAuthenticatedCustomer, including the null
	 * set on logout.
	 */
	public static final String AUTHENTICATED_CUSTOMER_CHANGED = "com.dalredex.lib.AUTHENTICATED_CUSTOMER_CHANGED";

	private static final String TAG = "DefaultGolfEngine";

	/**
	 * The key made with this algorithm is later used with CIPHER_SPEC in buildCipher, so the two
	 * must name the same algorithm.
	 */
	private static final String KEY_GENERATOR_SPEC = "DES";
	private static final String CIPHER_SPEC = "DES/ECB/PKCS5Padding";
	private static final String KEYSTORE_TYPE = "BKS";
	/**
	 * Entry name under which the credentials key is read from and written to the keystore file.
	 */
	private static final String KEY_ALIAS = "CustomerCredentialsKey";

	private static final String KEYSTORE_FILE_NAME = "keystore";
	private static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";

	/**
	 * Private app file holding the serialized SealedObject; it is deleted instead of written when
	 * no credentials are stored.
	 */
	private static final String SEALED_CREDENTIALS_FILE_NAME = "sealed_credentials";

	/**
	 * Called from autoLoginWithCredentials: succeeded whenever authenticate returns without a
	 * RuntimeException, even if no customer was found, and failed with the caught exception
	 * otherwise.
	 */
	public static interface AutoLoginListener {

		public void autoLoginSucceeded();
		public void autoLoginFailed(Exception exception);

	}

	private GolfServiceClient client;
	private Context context;

	private LinkedHashMap<String, RateTag> rateTagMap;
	private SecretKey credentialsKey;
	private SealedObject sealedCredentials;
	/**
	 * Set once the sealed-credentials file has been read or written, so retrieval reads the file
	 * at most once; stays false if loading throws, so the next retrieval tries again.
	 */
	private boolean sealedCredentialsLoaded;
	private CustomerLoginHandler customerLoginHandler;
	/**
	 * Null while logged out; changed by setAuthenticatedCustomer and also by
	 * refreshAuthenticatedCustomer, which sends no broadcast.
	 */
	private Customer authenticatedCustomer;
	private AutoLoginListener autoLoginListener;

	public AutoLoginListener getAutoLoginListener() {
		return autoLoginListener;
	}

	public void setAutoLoginListener(AutoLoginListener autoLoginListener) {
		this.autoLoginListener = autoLoginListener;
	}

	public DefaultGolfEngine(GolfServiceClient client, Context context) {

		this.client = client;
		this.context = context;

		customerLoginHandler = new CustomerLoginHandler();

		// Rate tags are read once from app resources here, so the context must be usable at
		// construction time.
		loadRateTags();

	}

	@Override
	public synchronized void init() {

		// Each load is caught on its own, so a keystore failure does not stop the sealed
		// credentials from loading; both are loaded again on demand later.
		try {

			loadCustomerCredentialsKey();

		}
		catch (Exception e) {

			Log.w(TAG, "Failed to load customer credentials key on init", e);

		}

		try {

			loadSealedCredentials();

		}
		catch (Exception e) {

			Log.w(TAG, "Failed to load sealed customer credentials on init", e);

		}

	}

	@Override
	public Facility findFacilityById(long facilityId) {

		return client.findFacilityById(facilityId);

	}

	@Override
	public List<FacilitySuggestion> findFacilitySuggestions(String query, int resultLimit) {

		return client.findFacilitySuggestions(query, resultLimit);

	}

	@Override
	public TeeTimeList searchTeeTimes(SearchCriteria searchCriteria) {

		return client.searchTeeTimes(searchCriteria);

	}

	@Override
	public Invoice getInvoiceForSelectedTeeTime(final SelectedTeeTime selectedTeeTime, final int playerCount) {

		return client.getInvoiceForSelectedTeeTime(selectedTeeTime, playerCount);

	}

	@Override
	public Invoice getInvoiceForCustomer(final SelectedTeeTime selectedTeeTime, final int playerCount) {

		// The customer is read inside the command, so a retry after a re-login uses the new
		// customer and token.
		return new InCustomerSessionCommand<Invoice>() {

			@Override
			protected Invoice executeInCustomerSession() {

				return client.getInvoiceForCustomer(authenticatedCustomer, selectedTeeTime, playerCount);

			}

		}.execute();

	}

	@Override
	public BookedTeeTime bookTeeTime(final HeldTeeTime heldTeeTime, final CreditCard creditCard) {

		return new InCustomerSessionCommand<BookedTeeTime>() {

			@Override
			protected BookedTeeTime executeInCustomerSession() {

				return client.bookTeeTime(heldTeeTime, authenticatedCustomer, creditCard);

			}

		}.execute();

	}

	@Override
	public List<HistoricalReservation> listReservationHistory() {

		return new InCustomerSessionCommand<List<HistoricalReservation>>() {

			@Override
			protected List<HistoricalReservation> executeInCustomerSession() {

				return client.listReservationHistory(authenticatedCustomer);

			}

		}.execute();

	}

	@Override
	public Customer getAuthenticatedCustomer() {

		return authenticatedCustomer;

	}

	@Override
	public void refreshAuthenticatedCustomer() {

		// Fetches a fresh copy of the current customer by email with the existing auth token.
		Customer customer = new InCustomerSessionCommand<Customer>() {

			@Override
			protected Customer executeInCustomerSession() {

				return client.findCustomerByEmail(authenticatedCustomer.getEmail(), authenticatedCustomer.getAuthToken());

			}

		}.execute();

		// authenticatedCustomer is checked again because a logout during the call may have cleared
		// it; the existing token is copied onto the fetched customer before it replaces the old
		// one.
		if (customer != null && authenticatedCustomer != null) {

			customer.setAuthToken(authenticatedCustomer.getAuthToken());

			this.authenticatedCustomer = customer;

		}

	}

	@Override
	public Customer autoLoginCustomer() {

		Credentials credentials = retrieveCustomerCredentials();

		// Returns null without a login attempt when nothing is stored; after a failed login it can
		// still return null, with the listener told of the failure.
		if (credentials == null) return null;

		autoLoginWithCredentials(credentials);

		return this.authenticatedCustomer;

	}

	@Override
	public void createCustomer(Customer customer) {

		client.createCustomer(customer);

	}

	@Override
	public Customer loginCustomer(Credentials credentials,
			boolean autoLogin) {

		// Exceptions from authenticate propagate, so stored credentials change only after
		// authenticate returns; passing autoLogin false deletes any stored credentials.
		customerLoginHandler.authenticate(credentials);
		
		storeCustomerCredentials(autoLogin == false ? null : credentials);
		
		return this.authenticatedCustomer;

	}

	@Override
	public void logoutCustomer() {

		// Cancelled first so that a login still in flight finds a different loadingId in its
		// finally block and cannot set a customer after logout.
		customerLoginHandler.cancel();

		setAuthenticatedCustomer(null);

		storeCustomerCredentials(null);

	}

	@Override
	public void forgotPassword(String loginId) {

		client.forgotPassword(loginId);

	}

	@Override
	public void reset() {

		logoutCustomer();

	}

	@Override
	public List<RateTag> listRateTags() {

		// Returned as a copy in resource order, because the LinkedHashMap keeps insertion order.
		return new ArrayList<RateTag>(rateTagMap.values());

	}

	@Override
	public RateTag findRateTagById(String rateTagId) {

		// Returns null for an unknown id.
		return rateTagMap.get(rateTagId);

	}	
	
	@Override
	public boolean hasStoredCustomerCredentials() {

		// Decrypts the stored credentials on every call; a decryption failure counts as nothing
		// stored.
		return retrieveCustomerCredentials() != null;

	}

	private void loadRateTags() {

		Resources res = context.getResources();

		String[] rateTagIds = res.getStringArray(R.array.rateTagIds);
		String[] rateTagDescriptions = res.getStringArray(R.array.rateTagDescriptions);
		TypedArray rateTagImageResIds = res.obtainTypedArray(R.array.rateTagImageResIds);

		int count = rateTagIds.length;

		// Mismatched arrays are cut to the shortest: 5 ids, 4 descriptions and 5 images give 4
		// tags.
		if (count != rateTagDescriptions.length || count != rateTagImageResIds.length()) {

			Log.w(TAG, String.format("Mismatched resource count for rate tags: %d ids, %d descriptions, %d images",
					rateTagIds.length, rateTagDescriptions.length, rateTagImageResIds.length()));

			count = Math.min(count, Math.min(rateTagDescriptions.length, rateTagImageResIds.length()));

		}

		// A repeated id replaces the earlier tag's value but keeps the earlier position in
		// iteration order.
		rateTagMap = new LinkedHashMap<String, RateTag>(rateTagIds.length);

		for (int i = 0; i < count; ++i) {

			String rateTagId = rateTagIds[i];
			String rateTagDescription = rateTagDescriptions[i];
			// Yields 0 when the entry is not a resource reference.
			int rateTagImageResId = rateTagImageResIds.getResourceId(i, 0);

			RateTag rateTag = new RateTag(rateTagId, rateTagDescription, rateTagImageResId);

			rateTagMap.put(rateTagId, rateTag);

		}

		// The TypedArray is recycled only after every image id has been read.
		rateTagImageResIds.recycle();

	}

	private synchronized Credentials retrieveCustomerCredentials() {

		Credentials credentials = null;

		try {

			// Any failure here, such as a missing key or an unreadable file, is logged and gives
			// null, which callers treat as no stored credentials.
			if (!sealedCredentialsLoaded) loadSealedCredentials();

			if (sealedCredentials != null) {

				loadCredentialsKeyIfNeeded();

				final Cipher cipher = buildCipher(Cipher.DECRYPT_MODE, credentialsKey);

				credentials = (Credentials)sealedCredentials.getObject(cipher);

			}

		}
		catch (Exception e) {

			Log.w(TAG, "Failed to retrieve customer credentials", e);

		}

		return credentials;

	}

	private synchronized void storeCustomerCredentials(Credentials credentials) {

		try {

			// With null credentials nothing is encrypted, and storeSealedCredentials then deletes
			// the file.
			sealedCredentials = null;

			if (credentials != null) {

				loadCredentialsKeyIfNeeded();

				final Cipher cipher = buildCipher(Cipher.ENCRYPT_MODE, credentialsKey);

				sealedCredentials = new SealedObject(credentials, cipher);

			}

			storeSealedCredentials();

		}
		catch (Exception e) {

			Log.w(TAG, "Failed to store customer credentials", e);

		}

	}

	private Cipher buildCipher(int operationMode,
			SecretKey key) throws Exception {

		Cipher cipher = Cipher.getInstance(CIPHER_SPEC);

		cipher.init(operationMode, key);

		return cipher;

	}

	private synchronized void loadCredentialsKeyIfNeeded() throws Exception {

		// The key is cached in credentialsKey after the first successful load.
		if (this.credentialsKey == null) loadCustomerCredentialsKey();

	}

	/**
	 * Reads the key from the keystore file, or generates one and saves it at once so that later
	 * runs can unseal the same credentials.
	 */
	private synchronized void loadCustomerCredentialsKey() throws Exception {

		KeyStore keyStore = loadKeyStore();

		char[] keyPassword = buildKeyStorePassword();

		SecretKey key = (SecretKey)keyStore.getKey(KEY_ALIAS, keyPassword);

		// Create the key if we don't yet have one
		if (key == null) {

			KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_GENERATOR_SPEC);

			key = keyGenerator.generateKey();

			keyStore.setKeyEntry(KEY_ALIAS, key, keyPassword, null);

			storeKeyStore(keyStore);

		}

		this.credentialsKey = key;

	}

	private synchronized KeyStore loadKeyStore() throws Exception {

		KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);

		// Stays null when no keystore file exists; KeyStore.load with a null stream creates an
		// empty keystore.
		InputStream fileIn = null;

		try {

			fileIn = context.openFileInput(KEYSTORE_FILE_NAME);

		}
		catch (FileNotFoundException e) {}
		catch (Exception e) {

			// A failure opening an existing file is only logged; the keystore is then
			// loaded empty

			Log.w(TAG, "Failed to load existing keystore file, attempting to rebuild", e);

		}

		try {

			keyStore.load(fileIn, buildKeyStorePassword());

		}
		finally {

			StreamUtil.close(fileIn);

		}

		return keyStore;

	}

	private synchronized void storeKeyStore(KeyStore keyStore) throws Exception {

		// MODE_PRIVATE replaces any existing keystore file.
		OutputStream fileOut = context.openFileOutput(KEYSTORE_FILE_NAME, Context.MODE_PRIVATE);

		try {

			keyStore.store(fileOut, buildKeyStorePassword());

		}
		finally {

			StreamUtil.close(fileOut);

		}

	}

	/**
	 * Each output character i is the stored string's character at index (code of character i + 64)
	 * mod length. For example, with length 10 and a character code of 65, index 129 % 10 = 9 is
	 * taken. The result is deterministic, so loads and stores use the same password.
	 */
	private char[] buildKeyStorePassword() {

		int pwlen = KEYSTORE_PASSWORD.length();

		char[] pwBuf = new char[pwlen];

		for (int i = 0; i < pwlen; ++i) {

			// The actual password is a scrambled permutation of the stored string's characters

			char c = KEYSTORE_PASSWORD.charAt(i);
			int shift = c + 64;

			c = KEYSTORE_PASSWORD.charAt(shift % pwlen);

			pwBuf[i] = c;

		}

		return pwBuf;

	}

	/**
	 * A missing file means nothing is stored. Other read errors propagate and leave
	 * sealedCredentialsLoaded false.
	 */
	private synchronized void loadSealedCredentials() throws Exception {

		InputStream fileIn = null;
		ObjectInputStream objOIn = null;

		try {

			try {

				fileIn = context.openFileInput(SEALED_CREDENTIALS_FILE_NAME);
				objOIn = new ObjectInputStream(fileIn);

				sealedCredentials = (SealedObject)objOIn.readObject();

			}
			catch (FileNotFoundException e) { sealedCredentials = null; }

		}
		finally {

			// The object stream is closed before the file stream it wraps.
			StreamUtil.close(objOIn);
			StreamUtil.close(fileIn);

		}

		sealedCredentialsLoaded = true;

	}

	private synchronized void storeSealedCredentials() throws Exception {

		ObjectOutputStream objOOut = null;

		try {

			// A null value deletes the file, keeping the file in step with memory.
			if (sealedCredentials == null) {

				context.deleteFile(SEALED_CREDENTIALS_FILE_NAME);

			}
			else {

				// MODE_PRIVATE replaces the previous contents of the file.
				objOOut = new ObjectOutputStream(context.openFileOutput(SEALED_CREDENTIALS_FILE_NAME, Context.MODE_PRIVATE));

				objOOut.writeObject(sealedCredentials);

			}

		}
		finally {

			StreamUtil.close(objOOut);

		}

		// Memory and file now agree, so retrieval must not read the file again.
		sealedCredentialsLoaded = true;

	}

	private void setAuthenticatedCustomer(Customer customer) {

		this.authenticatedCustomer = customer;

		// The broadcast is sent even when the customer did not change.
		context.sendBroadcast(new Intent(AUTHENTICATED_CUSTOMER_CHANGED));

	}

	/**
	 * With reuse true a current customer is kept; with false a fresh login from stored credentials
	 * is forced. Throws CUSTOMER_AUTH_INVALID when nothing is stored or the login sets no customer.
	 */
	private void createCustomerSession(boolean reuseActiveSession) {

		if (!reuseActiveSession || this.authenticatedCustomer == null) {

			Credentials credentials = retrieveCustomerCredentials();

			if (credentials == null) throw new GolfServiceException(GolfServiceException.ErrorCode.CUSTOMER_AUTH_INVALID,
					"Auto login is not available");

			autoLoginWithCredentials(credentials);

			// autoLoginWithCredentials swallows RuntimeExceptions, so a failed login shows up only
			// as authenticatedCustomer still being null.
			if (this.authenticatedCustomer == null) throw new GolfServiceException(GolfServiceException.ErrorCode.CUSTOMER_AUTH_INVALID,
					"Auto login failed");

		}

	}

	private void autoLoginWithCredentials(Credentials credentials) {

		try {

			customerLoginHandler.authenticate(credentials);

			if (this.autoLoginListener != null) autoLoginListener.autoLoginSucceeded();

		}
		catch (RuntimeException e) {

			if (this.autoLoginListener != null) autoLoginListener.autoLoginFailed(e);

		}
		
	}

	/**
	 * Runs executeInCustomerSession after making sure a session exists; if the call fails as
	 * auth-invalid, it logs in again and retries exactly once.
	 */
	abstract class InCustomerSessionCommand<T> {

		public T execute() {

			createCustomerSession(true);

			T result = null;

			try {

				result = executeInCustomerSession();

			}
			catch (GolfServiceException e) {

				// Other errors are rethrown unchanged, and any exception from the retry propagates
				// to the caller.
				if (e.getErrorCode() != GolfServiceException.ErrorCode.CUSTOMER_AUTH_INVALID) throw e;

				// Forces a fresh login from stored credentials, replacing the customer whose call
				// was rejected.
				createCustomerSession(false);

				result = executeInCustomerSession();

			}

			return result;

		}

		protected abstract T executeInCustomerSession();

	}

	class CustomerLoginHandler {

		/**
		 * Id of the most recent login attempt; null when no login is pending or the attempt was
		 * cancelled.
		 */
		private UUID loadingId;

		void authenticate(Credentials credentials) {

			UUID loadingId = UUID.randomUUID();

			setLoadingId(loadingId);

			// The login runs on the caller's thread; client exceptions propagate after the finally
			// block in login.
			login(credentials, loadingId);

		}

		void cancel() {

			setLoadingId(null);

		}

		private void login(Credentials credentials,
				UUID loadingId) {

			Customer customer = null;

			try {

				String authToken = client.authenticateCustomer(credentials.getLoginId(), credentials.getPassword());

				// A null or empty token skips the customer lookup, and the null customer still
				// replaces authenticatedCustomer below.
				if (authToken != null && authToken.length() > 0) {

					customer = client.findCustomerByEmail(credentials.getLoginId(), authToken);

					if (customer != null) customer.setAuthToken(authToken);

				}

			}
			finally {

				// Runs even when the client throws. Only the latest login that was not cancelled
				// publishes its result, so a failed current login logs out, while a superseded or
				// cancelled one is dropped.
				synchronized (this) {

					if (loadingId.equals(this.loadingId)) {

						setAuthenticatedCustomer(customer);

						setLoadingId(null);

					}

				}

			}

		}

		private synchronized void setLoadingId(UUID loadingId) {

			this.loadingId = loadingId;

		}

	}

}
