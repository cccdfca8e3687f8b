/*
 * Collects sign-up details in a form, validates them, and creates and signs in a customer account
 * through the application's golf engine on a background task. Text fields get focus and the
 * keyboard from their click handlers. Gender, birth date, country and region are picked through
 * dialogs that write the selected* fields and their labels back onto the activity. Choosing a
 * country decides whether the region is a pick list or free text, and clears any earlier region.
 * On success the activity returns RESULT_OK and finishes.
 */
package com.meldavik.golftimes.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.dalredex.lib.app.ProgressDialogTask;
import com.dalredex.lib.dialog.AlertDialogFragment;
import com.dalredex.lib.dialog.DateDialogFragment;
import com.dalredex.lib.engine.GolfEngine;
import com.dalredex.lib.engine.GolfServiceException;
import com.dalredex.lib.model.BillingCountry;
import com.dalredex.lib.model.Credentials;
import com.dalredex.lib.model.Customer;
import com.dalredex.lib.model.State;
import com.dalredex.lib.util.DateUtil;
import com.dalredex.lib.util.StringUtil;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.app.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CreateAccountActivity extends FragmentActivity
    implements DateDialogFragment.DateDialogFragmentListener {
  private static final String TAG = CreateAccountActivity.class.getSimpleName();

  /**
   * Formats with the full month name, an unpadded day and a four-digit year; it is used only in
   * dateDialogDateSet.
   */
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMMM d, yyyy");

  private EditText emailField;
  private EditText verifyEmailField;
  private EditText passwordField;
  private EditText verifyPasswordField;
  private EditText firstNameField;
  private EditText lastNameField;
  private TextView genderField;
  private TextView birthDateField;
  private EditText address1Field;
  private EditText address2Field;
  private TextView countryField;
  private EditText cityField;
  private TextView stateLabel;
  /**
   * Only one of these two is visible at a time, as chosen by updateBillingCountry.
   */
  private TextView stateFieldReadOnly;
  private EditText stateFieldEditable;
  private EditText postalCodeField;
  private EditText phoneField;
  private CheckBox keepSignedInBox;

  /**
   * Picked values kept apart from their labels; validation and the built Customer read these, not
   * the label text.
   */
  private Customer.Gender selectedGender;
  private Date selectedBirthDate;
  private BillingCountry selectedBillingCountry;
  private State selectedState;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.create_account);

    emailField = (EditText) findViewById(R.id.email);
    verifyEmailField = (EditText) findViewById(R.id.verifyEmail);
    passwordField = (EditText) findViewById(R.id.password);
    verifyPasswordField = (EditText) findViewById(R.id.verifyPassword);

    firstNameField = (EditText) findViewById(R.id.firstName);
    lastNameField = (EditText) findViewById(R.id.lastName);
    genderField = (TextView) findViewById(R.id.gender);
    birthDateField = (TextView) findViewById(R.id.birthDate);

    address1Field = (EditText) findViewById(R.id.address1);
    address2Field = (EditText) findViewById(R.id.address2);
    countryField = (TextView) findViewById(R.id.country);
    cityField = (EditText) findViewById(R.id.city);
    stateLabel = (TextView) findViewById(R.id.stateLabel);
    stateFieldReadOnly = (TextView) findViewById(R.id.stateReadOnly);
    stateFieldEditable = (EditText) findViewById(R.id.stateEditable);
    postalCodeField = (EditText) findViewById(R.id.postalCode);

    phoneField = (EditText) findViewById(R.id.phone);

    keepSignedInBox = (CheckBox) findViewById(R.id.keepSignedIn);

    // make password fields show default typefaces
    passwordField.setTypeface(Typeface.DEFAULT);
    verifyPasswordField.setTypeface(Typeface.DEFAULT);

    // set default billing country
    selectedBillingCountry = BillingCountry.findBillingCountryById("US");
    // Sets up the region label and field mode before the form is first shown. If the lookup
    // returns null, the region type is UNKNOWN, which gives the generic label and the free-text
    // field.
    updateBillingCountry();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // show keyboard on start
    showKeyboard(emailField);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // hide keyboard on stop
    hideKeyboard();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Tracker.trackScreen("CreateAccount");
  }

  public void onEmailClick(View v) {
    showKeyboard(emailField);
  }

  public void onPasswordClick(View v) {
    showKeyboard(passwordField);
  }

  public void onVerifyEmailClick(View v) {
    showKeyboard(verifyEmailField);
  }

  public void onVerifyPasswordClick(View v) {
    showKeyboard(verifyPasswordField);
  }

  public void onFirstNameClick(View v) {
    showKeyboard(firstNameField);
  }

  public void onLastNameClick(View v) {
    showKeyboard(lastNameField);
  }

  public void onGenderClick(View v) {
    showDialogFragment(new GenderDialogFragment(), "gender");
  }

  public void onBirthDateClick(View v) {
    // The date offset from today by -18, 0, 0 is both the latest selectable date and the date
    // first shown until a birth date is picked; no minimum is passed.
    Date maxDate = DateUtil.dayFromDateWithOffsets(new Date(), -18, 0, 0);
    DateDialogFragment dateDialogFragment =
        DateDialogFragment.newInstance(selectedBirthDate != null
            ? selectedBirthDate : maxDate, null, maxDate);
    dateDialogFragment.show(getSupportFragmentManager());
  }

  public void onAddress1Click(View v) {
    showKeyboard(address1Field);
  }

  public void onAddress2Click(View v) {
    showKeyboard(address2Field);
  }

  public void onCountryClick(View v) {
    showDialogFragment(new BillingCountryDialogFragment(), "country");
  }

  public void onCityClick(View v) {
    showKeyboard(cityField);
  }

  public void onStateClick(View v) {
    // A list dialog opens only when the country has regions; otherwise focus goes to the free-text
    // field, which updateBillingCountry made visible in that case.
    if (selectedBillingCountry != null && selectedBillingCountry.hasRegions()) {
      showDialogFragment(new StateDialogFragment(), "state");
    } else {
      showKeyboard(stateFieldEditable);
    }
  }

  public void onPostalCodeClick(View v) {
    showKeyboard(postalCodeField);
  }

  public void onPhoneClick(View v) {
    showKeyboard(phoneField);
  }

  public void onKeepSignedInClick(View v) {
    // Hiding first takes focus off any text field, so the keyboard does not stay up while the box
    // is toggled.
    hideKeyboard();
    keepSignedInBox.toggle();
  }

  public void onCreateAccountButtonClick(View v) {
    // hide keyboard
    hideKeyboard();

    // perform validation
    Customer customer = buildValidatedCustomer();
    // A null result means buildValidatedCustomer has already shown an alert for the first failing
    // rule, so nothing more is needed here.
    if (customer != null) {
      createAccount(customer, keepSignedInBox.isChecked());
    }
  }

  /**
   * Called back by DateDialogFragment through its listener interface; the date is stored for
   * validation and shown through DATE_FORMAT.
   */
  public void dateDialogDateSet(Date date) {
    selectedBirthDate = date;
    birthDateField.setText(DATE_FORMAT.format(selectedBirthDate));
  }

  private void updateBillingCountry() {
    String countryText = selectedBillingCountry != null ? selectedBillingCountry.getName() : null;
    countryField.setText(countryText);

    // This stays true unless the default branch runs, so any region type besides STATE, PROVINCE
    // and COUNTY gives the generic label and the editable field. That includes UNKNOWN for a null
    // country.
    boolean hasRegions = true;
    switch (getCountryRegionType()) {
      case STATE:
        stateLabel.setText(R.string.state);
        stateFieldReadOnly.setHint(R.string.stateHint);
        break;
      case PROVINCE:
        stateLabel.setText(R.string.province);
        stateFieldReadOnly.setHint(R.string.provinceHint);
        break;
      case COUNTY:
        stateLabel.setText(R.string.county);
        stateFieldReadOnly.setHint(R.string.countyHint);
        break;
      default:
        stateLabel.setText(R.string.stateProvinceCounty);
        hasRegions = false;
        break;
    }

    if (hasRegions) {
      stateFieldReadOnly.setVisibility(View.VISIBLE);
      stateFieldEditable.setVisibility(View.GONE);
    } else {
      stateFieldReadOnly.setVisibility(View.GONE);
      stateFieldEditable.setVisibility(View.VISIBLE);
    }

    // A picked region belongs to the previous country, so the picked region and any typed value
    // are cleared on every country change.
    selectedState = null;
    updateStateReadOnly();
    stateFieldEditable.setText(null);
  }

  private void updateStateReadOnly() {
    stateFieldReadOnly.setText(selectedState != null ? selectedState.getName() : null);
  }

  /**
   * Returns a Customer instance constructed from the UI field values if they are all valid,
   * otherwise returns null.
   */
  private Customer buildValidatedCustomer() {
    String email = StringUtil.trimSafe(emailField.getText().toString());
    String verifyEmail = StringUtil.trimSafe(verifyEmailField.getText().toString());
    String password = passwordField.getText().toString();
    String verifyPassword = verifyPasswordField.getText().toString();
    String firstName = StringUtil.trimSafe(firstNameField.getText().toString());
    String lastName = StringUtil.trimSafe(lastNameField.getText().toString());
    String address1 = StringUtil.trimSafe(address1Field.getText().toString());
    String address2 = StringUtil.trimSafe(address2Field.getText().toString());
    String city = StringUtil.trimSafe(cityField.getText().toString());
    String postalCode = StringUtil.trimSafe(postalCodeField.getText().toString());
    String phone = StringUtil.trimSafe(phoneField.getText().toString());

    Customer customer = null;
    // The && chain stops at the first failing check, so the user sees one alert at a time, in form
    // order. With both email and first name empty, only emailRequired is shown. Email values are
    // trimmed before comparing but passwords are not, so "abc " and "abc" count as a password
    // mismatch.
    if (validateRequired(email, R.string.emailRequired)
        && validateEqual(email, verifyEmail, R.string.emailMismatch)
        && validateRequired(password, R.string.passwordRequired)
        && validateEqual(password, verifyPassword, R.string.passwordMismatch)
        && validateRequired(firstName, R.string.firstNameRequired)
        && validateRequired(lastName, R.string.lastNameRequired)
        && validateRequired(selectedGender, R.string.genderRequired)
        && validateRequired(selectedBirthDate, R.string.birthDateRequired)
        && validateRequired(address1, R.string.streetAddressRequired)
        && validateRequired(selectedBillingCountry, R.string.countryRequired)
        && validateRequired(city, R.string.cityRequired)
        && validateState()
        && validatePostalCode(postalCode, R.string.postalCodeRequired)
        && validateRequired(phone, R.string.phoneRequired)) {
      customer = new Customer();
      customer.setEmail(email);
      customer.setPassword(password);
      customer.setFirstName(firstName);
      customer.setLastName(lastName);
      customer.setGender(selectedGender);
      customer.setBirthDate(selectedBirthDate);
      customer.setAddress1(address1);
      customer.setAddress2(address2);
      // The country is stored by id. The state comes from getStateValue, so it is either a picked
      // region id or free text.
      customer.setCountryCode(selectedBillingCountry.getId());
      customer.setCity(city);
      customer.setState(getStateValue());
      customer.setPostalCode(postalCode);
      customer.setPhone(phone);
    }

    return customer;
  }

  private BillingCountry.RegionType getCountryRegionType() {
    return selectedBillingCountry != null
        ? selectedBillingCountry.getRegionType() : BillingCountry.RegionType.UNKNOWN;
  }

  private String getStateValue() {
    // For a country of UNKNOWN region type the value is the trimmed free text. For any other type
    // it is the id of the picked region, or null if none was picked, which validateState then
    // rejects.
    return getCountryRegionType() == BillingCountry.RegionType.UNKNOWN
        ? StringUtil.trimSafe(stateFieldEditable.getText().toString())
        : selectedState != null ? selectedState.getId() : null;
  }

  private boolean validateState() {
    int resId;
    // Only the alert text depends on the region type; the required check itself is the same in
    // every case.
    switch (getCountryRegionType()) {
      case STATE:
        resId = R.string.stateRequired;
        break;
      case PROVINCE:
        resId = R.string.provinceRequired;
        break;
      case COUNTY:
        resId = R.string.countyRequired;
        break;
      default:
        resId = R.string.stateProvinceCountyRequired;
        break;
    }
    return validateRequired(getStateValue(), resId);
  }

  private boolean validatePostalCode(String postalCode, int resId) {
    // Passes when no country is selected or the country needs no postal code. In the validation
    // chain the country has already been checked as non-null, so only the second case applies
    // there.
    return selectedBillingCountry == null
        || !selectedBillingCountry.isPostalCodeRequired()
        || validateRequired(postalCode, resId);
  }

  private boolean validateRequired(String s, int resId) {
    // An empty string fails just like null. String arguments such as getStateValue() bind to this
    // overload, while picked objects bind to the Object overload below, which checks only for
    // null.
    boolean valid = s != null && s.length() > 0;
    if (!valid) {
      showAlertDialog(resId);
    }
    return valid;
  }

  private boolean validateRequired(Object o, int resId) {
    boolean valid = o != null;
    if (!valid) {
      showAlertDialog(resId);
    }
    return valid;
  }

  private boolean validateEqual(String s1, String s2, int resId) {
    // A null first value always fails, even when both are null. A null second value fails through
    // equals.
    boolean valid = s1 != null && s1.equals(s2);
    if (!valid) {
      showAlertDialog(resId);
    }
    return valid;
  }

  private void showDialogFragment(DialogFragment dialogFragment, String tag) {
    // The keyboard is hidden first so it is not left open behind or over the dialog.
    hideKeyboard();
    dialogFragment.show(getSupportFragmentManager(), tag);
  }

  private void showAlertDialog(int messageResId) {
    AlertDialogFragment.show(getSupportFragmentManager(),
        /*title=*/null, getString(messageResId));
  }

  private void showKeyboard(EditText field) {
    // Focus is requested first so the keyboard opens for this field; the service lookup can return
    // null, in which case only focus moves.
    field.requestFocus();
    InputMethodManager imm =
        (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  private void hideKeyboard() {
    View focusedView = getCurrentFocus();
    // The window token comes from the focused view, so with nothing focused there is nothing to
    // hide. Clearing focus afterwards also drops the text cursor.
    if (focusedView != null) {
      InputMethodManager imm =
          (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
      }
      focusedView.clearFocus();
    }
  }

  private void createAccount(final Customer customer, final boolean keepSignedIn) {
    final GolfEngine golfEngine = ((GolfTimesApp) getApplication()).getGolfEngine();
    new ProgressDialogTask<Customer>(this, getString(R.string.loading), true) {
      // Runs off the UI thread. It creates the account, then logs in with the same email and
      // password, passing on the keep-signed-in choice. The login result becomes the value handed
      // to processResult, whose parameter shadows the outer customer.
      public Customer runBackgroundTask() {
        golfEngine.createCustomer(customer);
        // login after creating account
        Credentials credentials = new Credentials();
        credentials.setLoginId(customer.getEmail());
        credentials.setPassword(customer.getPassword());
        return golfEngine.loginCustomer(credentials, keepSignedIn);
      }

      public void processResult(Customer customer) {
        // custom dimension 9 records the keep-signed-in choice
        Map<Integer, String> customDimensions =
            Collections.singletonMap(Tracker.DIMENSION_INDEX_KEEP_SIGNED_IN, Tracker.toParamString(keepSignedIn));
        Tracker.trackEvent("Account", "CreateAccount", null, null, customDimensions, null);
        FiksuTrackingManager.uploadRegistrationEvent(CreateAccountActivity.this, "");
        // RESULT_OK is set before finishing, so the caller learns the account was created and
        // signed in.
        CreateAccountActivity.this.setResult(Activity.RESULT_OK);
        CreateAccountActivity.this.finish();
      }

      @Override
      public void onError(Exception e) {
        // Only auth error codes take this path. No RESULT_OK is set here, so the caller gets the
        // default canceled result. The progress dialog is closed before the alert is shown.
        if (e instanceof GolfServiceException
            && ((GolfServiceException) e).isCustomerAuthErrorCode()) {
          // A sign-in error here means the account was created but logging in with the new
          // credentials failed, so this activity is finished anyway.
          closeDialog();
          AlertDialogFragment.show(CreateAccountActivity.this.getSupportFragmentManager(),
              CreateAccountActivity.this.getString(R.string.signInErrorTitle),
              CreateAccountActivity.this.getString(R.string.signInErrorMessage));
          CreateAccountActivity.this.finish();
          Tracker.trackError("ErrorCreateAccountSignIn", e);
        } else {
          // Any other failure, including a failed create, is tracked under its own event name and
          // handed to the task's base error handling.
          Tracker.trackError("ErrorCreateAccount", e);
          super.onError(e);
        }
      }
    }.execute();
  }

  public static class BillingCountryDialogFragment extends DialogFragment
      implements DialogInterface.OnClickListener {
    /**
     * The list is built once per fragment. onClick indexes this same list that the adapter shows,
     * so which maps straight to the tapped country.
     */
    private final List<BillingCountry> billingCountries =
        BillingCountry.allBillingCountries();

    public Dialog onCreateDialog(Bundle savedInstanceState) {
      ArrayAdapter<BillingCountry> adapter =
          new ArrayAdapter<BillingCountry>(getActivity(), R.layout.list_item, billingCountries);
      return new AlertDialog.Builder(getActivity())
          .setTitle(R.string.country)
          .setAdapter(adapter, this)
          .create();
    }

    public void onClick(DialogInterface dialog, int which) {
      CreateAccountActivity activity = (CreateAccountActivity) getActivity();
      BillingCountry selection = billingCountries.get(which);
      // Picking the current country again leaves the state untouched and keeps the chosen region;
      // this relies on BillingCountry.equals.
      if (!selection.equals(activity.selectedBillingCountry)) {
        activity.selectedBillingCountry = selection;
        activity.updateBillingCountry();
      }
    }
  }

  public static class GenderDialogFragment extends DialogFragment
      implements DialogInterface.OnClickListener {
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      String[] items = {
          getString(R.string.male),
          getString(R.string.female)
      };

      ArrayAdapter<String> adapter =
          new ArrayAdapter<String>(getActivity(), R.layout.list_item, items);
      return new AlertDialog.Builder(getActivity())
          .setTitle(R.string.gender)
          .setAdapter(adapter, this)
          .create();
    }

    public void onClick(DialogInterface dialog, int which) {
      CreateAccountActivity activity = (CreateAccountActivity) getActivity();
      // which is the tapped position in items, so 0 is male and 1 is female, matching the array
      // order; any other value changes nothing.
      switch (which) {
        case 0:
          activity.selectedGender = Customer.Gender.MALE;
          activity.genderField.setText(R.string.male);
          break;
        case 1:
          activity.selectedGender = Customer.Gender.FEMALE;
          activity.genderField.setText(R.string.female);
          break;
        default:
          break;
      }
    }
  }

  public static class StateDialogFragment extends DialogFragment
      implements DialogInterface.OnClickListener {
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      CreateAccountActivity activity = (CreateAccountActivity) getActivity();
      // Relies on a country with regions being selected, since onStateClick opens this dialog only
      // then. The title is taken from stateLabel, so it reads whichever label updateBillingCountry
      // set.
      List<State> states = activity.selectedBillingCountry.getRegions();
      ArrayAdapter<State> adapter =
          new ArrayAdapter<State>(activity, R.layout.list_item, states);
      return new AlertDialog.Builder(getActivity())
          .setTitle(activity.stateLabel.getText())
          .setAdapter(adapter, this)
          .create();
    }

    public void onClick(DialogInterface dialog, int which) {
      CreateAccountActivity activity = (CreateAccountActivity) getActivity();
      // The regions are read again here rather than kept from onCreateDialog, and which is used as
      // an index into that list.
      List<State> states = activity.selectedBillingCountry.getRegions();
      activity.selectedState = states.get(which);
      activity.updateStateReadOnly();
    }
  }
}
