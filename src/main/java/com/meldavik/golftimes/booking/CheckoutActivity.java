/*
 * Runs the checkout screen for a tee time that is already held: it reads the held tee time and the
 * customer from the launching intent, fills the form from them, and lets the user pay with the
 * saved card or enter a new one. When the user taps buy, the terms box and card fields are checked
 * one at a time, then a background task books the tee time through the app's GolfEngine. On
 * success it records analytics, opens the confirmation screen, finishes, broadcasts completion and
 * refreshes the signed-in customer in the background. The country and expiration pickers are
 * dialog fragments that write their choices straight into this activity's fields, so they only
 * work inside this activity. If the booking fails with a customer authentication error, the login
 * screen opens, and a successful login repeats the whole validate-and-book step.
 */
package com.meldavik.golftimes.booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.dalredex.lib.app.BackgroundTask;
import com.dalredex.lib.app.ProgressDialogTask;
import com.dalredex.lib.dialog.AlertDialogFragment;
import com.dalredex.lib.engine.GolfEngine;
import com.dalredex.lib.engine.GolfServiceException;
import com.dalredex.lib.list.AdapterUtil;
import com.dalredex.lib.list.NumericOption;
import com.dalredex.lib.model.BillingCountry;
import com.dalredex.lib.model.BookedTeeTime;
import com.dalredex.lib.model.CreditCard;
import com.dalredex.lib.model.CreditCard.CardType;
import com.dalredex.lib.model.Customer;
import com.dalredex.lib.model.Facility;
import com.dalredex.lib.model.HeldTeeTime;
import com.dalredex.lib.model.Invoice;
import com.dalredex.lib.model.TeeTime;
import com.dalredex.lib.model.TeeTimeRate;
import com.dalredex.lib.util.DateUtil;
import com.dalredex.lib.util.DebugUtil;
import com.dalredex.lib.util.StringUtil;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.account.LoginActivity;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.app.Tracker;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CheckoutActivity extends BaseDetailsActivity implements TextView.OnEditorActionListener {
	/**
	 * Sent once per successful booking, right after the confirmation screen is started, so other
	 * receivers can react to the new booking.
	 */
	public static final String BROADCAST_BOOKING_COMPLETED = GolfTimesApp.BROADCAST_PREFIX + "BOOKING_COMPLETED";
	
	private static final String TAG = "CheckoutActivity";
	private static final int LOGIN_REQUEST_CODE = 1;
	/**
	 * Sets how many years the expiration picker offers, counting the current year: with current
	 * year Y, the choices run from Y to Y+18.
	 */
	private static final int NUM_EXPIRATION_YEARS = 19;
	
	public static final String EXTRA_CUSTOMER = "customer";
	public static final String EXTRA_HELD_TEE_TIME = "heldTeeTime";
	
	/**
	 * Required extra: onCreate throws if it is missing, so every later method can use it without a
	 * null check.
	 */
	private HeldTeeTime heldTeeTime;
	/**
	 * Both stay null until the user confirms the expiration dialog; the month value is a
	 * zero-based index into the month names.
	 */
	private NumericOption selectedExpirationMonth, selectedExpirationYear;
	/**
	 * Starts as the customer's country, or US when the customer has none, and is replaced by the
	 * country dialog; updateBillingCountry must run after each change so the label and postal-code
	 * hint match it.
	 */
	private BillingCountry selectedBillingCountry;
	private TextView cardNumberField, firstNameField, lastNameField, addressField, postalCodeField;
	private CheckBox agreeToTermsBox, useCardOnFileBox, saveCardBox;
    private View paymentInfoSection, saveCardSection;
    
    private ImageView cardTypeVisa, cardTypeMastercard, cardTypeAmex, cardTypeDiscover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.checkout);
		
		heldTeeTime = (HeldTeeTime)getIntent().getSerializableExtra(EXTRA_HELD_TEE_TIME);
		// A missing extra stops the activity at once instead of letting the binding steps below
		// fail with a null pointer.
		if (heldTeeTime == null) {
			throw new RuntimeException("Held tee time must be set");
        }

		Customer customer = (Customer)getIntent().getSerializableExtra(EXTRA_CUSTOMER);
		if (customer == null) {
			throw new RuntimeException("Customer must be set");
        }

		agreeToTermsBox = (CheckBox)findViewById(R.id.agreeToTerms);
		useCardOnFileBox = (CheckBox)findViewById(R.id.useCardOnFile);
		saveCardBox = (CheckBox)findViewById(R.id.saveCard);
		paymentInfoSection = findViewById(R.id.paymentInfoSection);
		saveCardSection = findViewById(R.id.saveCardSection);
		cardNumberField = (TextView)findViewById(R.id.cardNumber);
		firstNameField = (TextView)findViewById(R.id.firstName);
		lastNameField = (TextView)findViewById(R.id.lastName);
		addressField = (TextView)findViewById(R.id.streetAddress);
		postalCodeField = (TextView)findViewById(R.id.postalCode);

		// Each text field reports its IME "next" action to onEditorAction, which moves the user to
		// the next field or opens a picker.
		cardNumberField.setOnEditorActionListener(this);
		firstNameField.setOnEditorActionListener(this);
		lastNameField.setOnEditorActionListener(this);
		addressField.setOnEditorActionListener(this);
		postalCodeField.setOnEditorActionListener(this);
		// Keeps the four card-brand icons in step with the typed number on every edit.
		cardNumberField.addTextChangedListener(cardNumberTextWatcher);

		cardTypeVisa = (ImageView)findViewById(R.id.cardTypeVisa);
		cardTypeMastercard = (ImageView)findViewById(R.id.cardTypeMastercard);
		cardTypeAmex = (ImageView)findViewById(R.id.cardTypeAmex);
		cardTypeDiscover = (ImageView)findViewById(R.id.cardTypeDiscover);

        String termsText = getString(R.string.termsAndConditionsLink);
        SpannableString termsSpannable = new SpannableString(termsText);
        // Underlines the whole link text so it looks clickable; the click is handled by
        // onTermsAndConditionsClick.
        termsSpannable.setSpan(new UnderlineSpan(), 0, termsText.length(), 0);
        TextView termsView = (TextView)findViewById(R.id.termsAndConditionsLink);
        termsView.setText(termsSpannable);

		// The customer is bound before the tee time; this sets the default billing country and
		// decides whether the card-on-file or the new-card fields are shown.
		bindCustomer(customer);
        bindHeldTeeTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Tracker.trackScreen("Checkout");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other result, such as a cancelled login, leaves the user on this screen with the
		// form as it was.
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// The login requested after an authentication error succeeded; retry the booking
			validateInputAndBookTeeTime();
        }
    }
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		
		// Only the "next" action is handled; "done" and other actions fall through with false, so
		// the system keeps its default behaviour.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			handled = true;
			if (v == cardNumberField) {
				// The expiration date and country are chosen in dialogs, not typed, so "next" on
				// the field before each one opens that dialog instead of moving focus.
				showExpirationDatePicker();
			} else if (v == firstNameField) {
				lastNameField.requestFocus();
			} else if (v == lastNameField) {
				addressField.requestFocus();
			} else if (v == addressField) {
				showCountryPicker();
            } else {
                // The postal code field is last in the chain, so "next" on it is left to the
                // system.
                handled = false;
            }
        }
		
		return handled;
    }

    public void onTermsAndConditionsClick(View linkView) {
        hideKeyboard();
        Intent intent = new Intent(this, PolicyActivity.class);
        // The terms text comes from the held tee time's invoice, so the policy screen shows the
        // terms for this booking.
        intent.putExtra("policy", heldTeeTime.getInvoice().getTermsAndConditions());
        startActivity(intent);
    }
	
	public void onUseCardOnFileClick(View view) {
        updatePaymentSections();
    }
	
	public void onExpirationDateClick(View view) {
        showExpirationDatePicker();
    }
	
	public void onCountryClick(View view) {
        showCountryPicker();
    }
	
	public void onSaveCardClick(View view) {
        hideKeyboard();
        // The whole save-card row is clickable, so a tap on the row flips the checkbox from code.
        saveCardBox.toggle();
    }
	
	public void onBuyButtonClick(View view) {
        hideKeyboard();
        validateInputAndBookTeeTime();
    }

	/**
	 * Checks run in order and stop at the first failure; each failure shows one alert and books
	 * nothing. This is also the retry entry point after a successful login.
	 */
	private void validateInputAndBookTeeTime() {
		if (!agreeToTermsBox.isChecked()) {
			showAlertDialog(R.string.agreementRequired);
			return;
        }
		
		if (useCardOnFileBox.isChecked()) {
			// The card on file is used, so no card information is sent
			bookTeeTime(null);
			return;
        }
		
		CreditCard creditCard = buildValidatedCreditCard();
		if (creditCard != null) {
			bookTeeTime(creditCard);
        }
    }
	
	/**
	 * Returns null when any check fails; the chained && stops at the first failing check, so the
	 * user sees only the first problem. For example, an address that is blank after trimming stops
	 * at streetAddressRequired, and the country and postal code are not checked.
	 */
	private CreditCard buildValidatedCreditCard() {
		CreditCard creditCard = null;
		
		String cardNumber = StringUtil.trimSafe(cardNumberField.getText().toString());
		// A number of an unrecognised brand makes this null, which the cardTypeInvalid check below
		// rejects.
		CardType cardType = CreditCard.autoDetectTypeOfCardNumber(cardNumber);
		String firstName = StringUtil.trimSafe(firstNameField.getText().toString());
		String lastName = StringUtil.trimSafe(lastNameField.getText().toString());
		String address = StringUtil.trimSafe(addressField.getText().toString());
		String postalCode = StringUtil.trimSafe(postalCodeField.getText().toString());
		
		if (validateRequired(cardNumber, R.string.cardNumberRequired) &&
			validateRequired(cardType, R.string.cardTypeInvalid) &&
			validateRequired(selectedExpirationMonth, R.string.expirationDateRequired) &&
			validateRequired(selectedExpirationYear, R.string.expirationDateRequired) &&
			validateRequired(firstName, R.string.firstNameRequired) &&
			validateRequired(lastName, R.string.lastNameRequired) &&
			validateRequired(address, R.string.streetAddressRequired) &&
			validateRequired(selectedBillingCountry, R.string.countryRequired) &&
			validatePostalCode(postalCode, R.string.postalCodeRequired)) {			

			creditCard = new CreditCard();
			creditCard.setCardNumber(cardNumber);
			creditCard.setCardType(cardType);
			// Month options are zero based
			creditCard.setExpirationMonth(selectedExpirationMonth.getValue().intValue() + 1);
			// The year option's value is the full year shown in the picker, so it is stored as it
			// is.
			creditCard.setExpirationYear(selectedExpirationYear.getValue().intValue());
			// The billing name is first and last name joined by one space, so a first name "Ana"
			// and last name "Ruiz" become "Ana Ruiz".
			creditCard.setBillingName(firstName + " " + lastName);
			creditCard.setBillingAddress(address);
			creditCard.setBillingPostalCode(postalCode);
			creditCard.setBillingCountryCode(selectedBillingCountry.getId());
			// The save-card choice travels inside the card object; it is only read when a new card
			// is entered, because the card-on-file path sends no card.
			creditCard.setSavedInAccount(saveCardBox.isChecked());
		}
		
		return creditCard;
	}

	private boolean validatePostalCode(String postalCode, int errorMessageId) {
		// A postal code is required only when the chosen country asks for one; otherwise an empty
		// code passes.
		return selectedBillingCountry == null || !selectedBillingCountry.isPostalCodeRequired() ||
			validateRequired(postalCode, errorMessageId);
	}
	
	private boolean validateRequired(String value, int errorMessageId) {
		// Callers pass trimmed text, so a value made only of spaces counts as empty.
		boolean isValid = value != null && value.length() > 0;
		
		if (!isValid) {
			showAlertDialog(errorMessageId);
        }
		
		return isValid;
    }
	
	/**
	 * Used for the card type, expiration month and year, and country, where null means not
	 * detected or not chosen yet.
	 */
	private boolean validateRequired(Object value, int errorMessageId) {
		boolean isValid = value != null;
		
		if (!isValid) {
			showAlertDialog(errorMessageId);
        }
		
		return isValid;
    }
	
	private TextWatcher cardNumberTextWatcher = new TextWatcher() {
		// ImageView.setAlpha(int) takes 0 to 255, so 255 shows a brand icon fully opaque and 51
		// dims it.
		private static final int CARD_IMAGE_ALPHA_ENABLED = 255;
		private static final int CARD_IMAGE_ALPHA_DISABLED = 51;
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

		@Override
		public void afterTextChanged(Editable s) {
			applyTypeForCardNumber(s.toString());
        }
		
		// An empty or unrecognised number lights all four brands; a recognised number lights only
		// the matching brand and dims the other three.
		private void applyTypeForCardNumber(String cardNumber) {
			CardType cardType = CreditCard.autoDetectTypeOfCardNumber(cardNumber);
			
			if (cardType == null) {
				enableCardTypes(true, true, true, true);
				return;
            }
			
			switch (cardType) {
			case VISA:
				enableCardTypes(true, false, false, false);
				break;
			case MASTERCARD:
				enableCardTypes(false, true, false, false);
				break;
			case AMEX:
				enableCardTypes(false, false, true, false);
				break;
			case DISCOVER:
				enableCardTypes(false, false, false, true);
				break;
            }
        }
		
		private void enableCardTypes(boolean visa, boolean mastercard, boolean amex, boolean discover) {
			cardTypeVisa.setAlpha(visa ? CARD_IMAGE_ALPHA_ENABLED : CARD_IMAGE_ALPHA_DISABLED);
			cardTypeMastercard.setAlpha(mastercard ? CARD_IMAGE_ALPHA_ENABLED : CARD_IMAGE_ALPHA_DISABLED);
			cardTypeAmex.setAlpha(amex ? CARD_IMAGE_ALPHA_ENABLED : CARD_IMAGE_ALPHA_DISABLED);
			cardTypeDiscover.setAlpha(discover ? CARD_IMAGE_ALPHA_ENABLED : CARD_IMAGE_ALPHA_DISABLED);
        }
    };
	
	private void showExpirationDatePicker() {
		showDialogFragment(new ExpirationDateDialogFragment(), "expirationDate");
    }
	
	private void showCountryPicker() {
		showDialogFragment(new BillingCountryDialogFragment(), "country");
    }
	
	/**
	 * Pre-fills the billing fields from the customer's profile, so a returning user often only has
	 * to enter the card number and expiration.
	 */
	private void bindCustomer(Customer customer) {
		bindTextView(R.id.customerName, customer.getFullName());
		
		firstNameField.setText(customer.getFirstName());
		lastNameField.setText(customer.getLastName());
		addressField.setText(customer.getAddress1());
		postalCodeField.setText(customer.getPostalCode());

		String countryCode = customer.getCountryCode();
		// A null or empty country code falls back to US before the lookup.
		if (countryCode == null || countryCode.length() == 0) {
			countryCode = "US";
        }
		selectedBillingCountry = BillingCountry.findBillingCountryById(countryCode);
		updateBillingCountry();

		// Populate the section that shows the card on file and update the payment sections
		CreditCard savedCard = customer.getSavedCreditCard();
		View cardOnFileSection = findViewById(R.id.cardOnFileSection);
		// With a saved card the card-on-file option is shown and checked, so the new-card fields
		// start hidden; without one the option is hidden and the new-card fields are shown.
		if (savedCard != null) {
			bindTextView(R.id.cardOnFileType, cardTypeToString(savedCard.getCardType()));
			bindTextView(R.id.cardOnFileNumber, getString(R.string.cardOnFileNumber, savedCard.last4Digits()));
			
			cardOnFileSection.setVisibility(View.VISIBLE);
			useCardOnFileBox.setChecked(true);
		} else {
			cardOnFileSection.setVisibility(View.GONE);
			useCardOnFileBox.setChecked(false);
        }
		
		updatePaymentSections();
    }
	
	private void bindHeldTeeTime() {
		TeeTime teeTime = heldTeeTime.getTeeTime();
		Invoice invoice = heldTeeTime.getInvoice();
		
		bindDateTime(teeTime.getDateTime());
		bindFacility(teeTime.getFacility(), false, false);
		bindRateInfo(heldTeeTime.getSelectedRate());
		// The two true flags are passed on to the base class's fee display as given.
		bindTotalFees(invoice, heldTeeTime, true, true);
		
		int playersCount = invoice.getPlayerCount();
		// The player count picks the plural form and is also the number formatted into the text.
		String playersText = getResources().getQuantityString(R.plurals.playersOption, playersCount, playersCount);
		bindTextView(R.id.playersHeader, playersText);
	}

	/**
	 * The new-card fields and the save-card option are shown only while the card-on-file box is
	 * unchecked, since neither is used when paying with the saved card.
	 */
	private void updatePaymentSections() {
		int visibility = useCardOnFileBox.isChecked() ? View.GONE : View.VISIBLE;
		
		paymentInfoSection.setVisibility(visibility);
		saveCardSection.setVisibility(visibility);
	}
	
	private void updateExpirationDate() {
		String expDateValue = "";
		// The display stays empty until both a month and a year have been confirmed.
		if (selectedExpirationMonth != null && selectedExpirationYear != null) {
			// Month options are zero based
			int month = selectedExpirationMonth.getValue().intValue();
			// The zero-based month value indexes the abbreviated names directly, so this array
			// must have an entry for each option built from the full month array; value 0 gives
			// its first entry.
			String monthValue = getResources().getStringArray(R.array.monthsAbbreviated)[month];
			expDateValue = getString(R.string.expirationDateValue, monthValue, selectedExpirationYear.getValue());
        }
		
		bindTextView(R.id.expirationDate, expDateValue);
    }

	private void updateBillingCountry() {
		String countryName = "";
		boolean isPostalCodeRequired = false;
		
		if (selectedBillingCountry != null) {
			countryName = selectedBillingCountry.getName();
			isPostalCodeRequired = selectedBillingCountry.isPostalCodeRequired();
        }
		bindTextView(R.id.country, countryName);
		
		// The label switches between the required and optional postal code texts to match the
		// check in validatePostalCode.
		bindTextView(R.id.postalCodeLabel, isPostalCodeRequired ?
			R.string.checkoutPostalCode : R.string.checkoutPostalCodeOpt);
	}

	private String cardTypeToString(CardType cardType) {
		String ret;
        switch (cardType) {
            case VISA:
                ret = getString(R.string.cardTypeVisa);
                break;
            case MASTERCARD:
                ret = getString(R.string.cardTypeMasterCard);
                break;
            case AMEX:
                ret = getString(R.string.cardTypeAmex);
                break;
            case DISCOVER:
                ret = getString(R.string.cardTypeDiscover);
                break;
            // An unrecognised type is logged and shows as empty text instead of failing the
            // screen.
            default:
                Log.w(TAG, "Unknown credit card type: " + cardType);
                ret = "";
                break;
        }
		return ret;
	}

	/**
	 * A null card means pay with the card on file. The booking call runs off the main thread while
	 * the progress dialog shows.
	 */
	private void bookTeeTime(final CreditCard creditCard) {
		final GolfEngine golfEngine = ((GolfTimesApp)getApplication()).getGolfEngine();
		
		new ProgressDialogTask<BookedTeeTime>(this,  getString(R.string.bookingProgress), false) {
			@Override
			public BookedTeeTime runBackgroundTask() {
				return golfEngine.bookTeeTime(heldTeeTime, creditCard);
			}

			@Override
			public void processResult(BookedTeeTime bookedTeeTime) {
                trackBookedTeeTime(bookedTeeTime);
				Intent intent = new Intent(CheckoutActivity.this, ConfirmationActivity.class);
				intent.putExtra("bookedTeeTime", bookedTeeTime);
				startActivity(intent);
				// The checkout is closed after the confirmation screen starts, so the user cannot
				// go back and book again.
				CheckoutActivity.this.finish();
				sendBroadcast(new Intent(BROADCAST_BOOKING_COMPLETED));
				// Refreshes the customer in the background; a failure there is only logged and
				// does not affect the finished booking.
				reloadEngineUserAsync();
            }

			@Override
            public void onError(Exception ex) {
				// Only a service error that reports a customer authentication failure goes to
				// login; all other errors are tracked and passed to the base task's handling.
				if (ex instanceof GolfServiceException && ((GolfServiceException)ex).isCustomerAuthErrorCode()) {
					// Authentication failed; send the user to log in and retry on success
					closeDialog();
					Intent intent = new Intent(CheckoutActivity.this, LoginActivity.class);
					startActivityForResult(intent, LOGIN_REQUEST_CODE);
                } else {
                    Tracker.trackError("ErrorBook", ex);
                    super.onError(ex);
                }
            }
        }.execute();
    }

    private void trackBookedTeeTime(BookedTeeTime bookedTeeTime) {
        GolfTimesApp app = (GolfTimesApp)getApplication();

        Invoice invoice = bookedTeeTime.getInvoice();
        TeeTime teeTime = bookedTeeTime.getTeeTime();
        TeeTimeRate rate = bookedTeeTime.getSelectedRate();
        Facility facility = teeTime.getFacility();

        // Keys are the tracker's custom dimension and metric indices
        HashMap<Integer, String> dims = new HashMap<Integer, String>(3);
        dims.put(Tracker.DIMENSION_INDEX_COURSE_ID, Long.toString(facility.getId()));
        dims.put(Tracker.DIMENSION_INDEX_FEE_PER_PLAYER, Double.toString(rate.getTotalPricePerPlayer()));
        dims.put(Tracker.DIMENSION_INDEX_PURCHASE_PLAYER_COUNT, Integer.toString(invoice.getPlayerCount()));

        HashMap<Integer, Long> mets = new HashMap<Integer, Long>(2);
        // Days between now and the tee time's date and time, sent as how far ahead the round was
        // booked.
        int daysAhead = DateUtil.dayDiffExact(new Date(), teeTime.getDateTime());
        mets.put(Tracker.METRIC_INDEX_DAYS_IN_ADVANCE, (long)daysAhead);
        mets.put(Tracker.METRIC_INDEX_SEARCH_COUNT, (long)app.getSearchCount());

        String category = "Book";
        // Rates marked as trade time are reported under a different action than regular course
        // rounds.
        String action = rate.isTradeTime() ? "PurchaseTradeRound" : "PurchaseCourseRound";
        Tracker.trackEvent(category, action, null, null, dims, mets);

        FiksuTrackingManager.uploadPurchaseEvent(this, "", invoice.getTotalCourseFee(), teeTime.getCurrencyCode());

        // The search count is reset only after it has been reported, so the next booking counts
        // searches from zero.
        app.resetSearchCount();
    }

    private void reloadEngineUserAsync() {
        final GolfEngine golfEngine = ((GolfTimesApp)getApplication()).getGolfEngine();
        // Every callback only logs, and only on debuggable builds, so release builds ignore the
        // outcome of the refresh.
        new BackgroundTask<Void>() {
            @Override
            public Void runBackgroundTask() throws Exception {
                golfEngine.refreshAuthenticatedCustomer();
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                if (DebugUtil.isDebuggable(CheckoutActivity.this)) {
                    Log.i(TAG, "Successfully reloaded the authenticated customer from the service");
                }
            }

            @Override
            public void onError(Exception ex) {
                if (DebugUtil.isDebuggable(CheckoutActivity.this)) {
                    Log.w(TAG, "Failed to reload the authenticated customer from the service", ex);
                }
            }

            @Override
            public void onCancel() {
                if (DebugUtil.isDebuggable(CheckoutActivity.this)) {
                    Log.d(TAG, "Cancelled reloading of the authenticated customer from the service");
                }
            }
        }.execute();
    }

	private void showDialogFragment(DialogFragment dialogFrag, String tag) {
        // Hiding the keyboard first keeps it from covering the picker dialog.
        hideKeyboard();
        dialogFrag.show(getSupportFragmentManager(), tag);
    }
	
	private void showAlertDialog(int messageId) {
		// The alert has no title; only the message from the given string resource is shown.
		AlertDialogFragment.show(getSupportFragmentManager(), null, getString(messageId));
    }

	private void hideKeyboard() {
		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
			// Clearing focus as well stops the keyboard from coming back at once for the field
			// that had focus.
			currentFocus.clearFocus();
		}
    }

	public static class BillingCountryDialogFragment extends DialogFragment
			implements DialogInterface.OnClickListener {
		/**
		 * The adapter shows this same list, so the position passed to onClick indexes it directly.
		 */
		private final List<BillingCountry> billingCountries = BillingCountry.allBillingCountries();
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ArrayAdapter<BillingCountry> adapter = new ArrayAdapter<BillingCountry>(getActivity(),
					R.layout.location_item, billingCountries);

			return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.checkoutCountryHeader)
				.setAdapter(adapter, this)
				.create();
		}

        @Override
		public void onClick(DialogInterface dialog, int which) {
			// The choice is written straight into the host activity, so this fragment must be
			// shown by a CheckoutActivity.
			CheckoutActivity fragActivity = (CheckoutActivity)getActivity();
			fragActivity.selectedBillingCountry = billingCountries.get(which);
			fragActivity.updateBillingCountry();
		}
	}
	
	public static class ExpirationDateDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Builds a month spinner and a year spinner in one dialog; nothing is saved until OK
			// is pressed.
			View pickerView = getActivity().getLayoutInflater().inflate(R.layout.month_year_picker, null);
			
			final Spinner monthSpinner = (Spinner)pickerView.findViewById(R.id.monthSpinner);
			prepareExpirationMonthSpinner(monthSpinner);
			
			final Spinner yearSpinner = (Spinner)pickerView.findViewById(R.id.yearSpinner);
			prepareExpirationYearSpinner(yearSpinner);
			
	        return new AlertDialog.Builder(getActivity())
	        	.setTitle(R.string.expirationDateTitle)
	        	.setView(pickerView)
	        	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CheckoutActivity fragActivity = (CheckoutActivity)getActivity();
						fragActivity.selectedExpirationMonth = (NumericOption)monthSpinner.getSelectedItem();
						fragActivity.selectedExpirationYear = (NumericOption)yearSpinner.getSelectedItem();
						fragActivity.updateExpirationDate();
					}
				})
	        	.setNegativeButton(android.R.string.cancel, null)
	        	.create();
	    }
		
		private void prepareExpirationMonthSpinner(Spinner spinner) {
			CheckoutActivity fragActivity = (CheckoutActivity)getActivity();
			
			String[] months = getResources().getStringArray(R.array.months);
			int count = months.length;
			NumericOption[] options = new NumericOption[count];
			int selectedIndex = 0;
			
			// Each month's value is its zero-based position, so the fourth name has value 3 and
			// becomes expiration month 4 in buildValidatedCreditCard.
			for (int i = 0; i < count; i++) {
				options[i] = new NumericOption(i, months[i]);
				if (fragActivity.selectedExpirationMonth != null &&
						i == fragActivity.selectedExpirationMonth.getValue().intValue()) {
					selectedIndex = i;
                }
            }
			
			SpinnerAdapter adapter = AdapterUtil.buildNumericOptionAdapter(options, getActivity());
			spinner.setAdapter(adapter);
            spinner.setSelection(selectedIndex);
		}
		
		private void prepareExpirationYearSpinner(Spinner spinner) {
			CheckoutActivity fragActivity = (CheckoutActivity)getActivity();
			
			Calendar calendar = Calendar.getInstance();
			int currentYear = calendar.get(Calendar.YEAR);
			
			NumericOption[] options = new NumericOption[NUM_EXPIRATION_YEARS];
			int selectedIndex = 0;

			// Values count up from the current year; if an earlier choice is no longer in this
			// range, the selection falls back to the first year.
			for (int i = 0; i < NUM_EXPIRATION_YEARS; i++) {
				options[i] = new NumericOption(currentYear);
				if (fragActivity.selectedExpirationYear != null &&
						currentYear == fragActivity.selectedExpirationYear.getValue().intValue()) {
					selectedIndex = i;
                }
				
				currentYear++;
            }
			
			SpinnerAdapter adapter = AdapterUtil.buildNumericOptionAdapter(options, getActivity());
			spinner.setAdapter(adapter);
            spinner.setSelection(selectedIndex);
		}
	}

}
