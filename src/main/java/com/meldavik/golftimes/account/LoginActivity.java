/*
 * Sign-in screen that collects an email, a password and a keep-signed-in choice, then logs in
 * through the application's shared GolfEngine in a ProgressDialogTask and returns RESULT_OK to its
 * caller on success. It also sends forgot-password requests for the entered email, and launches
 * CreateAccountActivity, passing that screen's RESULT_OK straight back to the caller. The public
 * on...Click methods take the clicked View, the signature Android uses for handlers bound from a
 * layout. Each action hides the soft keyboard first, and the keyboard is offered for the email
 * field whenever the screen starts.
 */
package com.meldavik.golftimes.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalredex.lib.app.ProgressDialogTask;
import com.dalredex.lib.dialog.AlertDialogFragment;
import com.dalredex.lib.engine.GolfEngine;
import com.dalredex.lib.engine.GolfServiceException;
import com.dalredex.lib.model.Credentials;
import com.dalredex.lib.model.Customer;
import com.dalredex.lib.util.StringUtil;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.app.Tracker;
import com.meldavik.golftimes.help.WebViewActivity;

import java.util.Collections;
import java.util.Map;

public class LoginActivity extends FragmentActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Tags the CreateAccountActivity launch so that onActivityResult can tell its result apart
     * from others.
     */
    private static final int CREATE_ACCOUNT_REQUEST_CODE = 1;

    private EditText emailField;
    private EditText passwordField;
    private CheckBox keepSignedInBox;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        emailField = (EditText)findViewById(R.id.email);
        passwordField = (EditText)findViewById(R.id.password);
        keepSignedInBox = (CheckBox)findViewById(R.id.keepSignedIn);

        // Ensure that the default font is applied to the password input field.
        passwordField.setTypeface(Typeface.DEFAULT);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Request initial keyboard focus for email field.
        showKeyboard(emailField);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Make sure keyboard is hidden for safe measure.
        hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.trackScreen("Login");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from account creation closes this screen; a cancelled or failed
        // creation leaves the login form open with whatever the user typed.
        if (requestCode == CREATE_ACCOUNT_REQUEST_CODE && resultCode == RESULT_OK) {
            // Account creation succeeded.  Forward result to caller.
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onEmailClick(View view) {
        showKeyboard(emailField);
    }

    public void onPasswordClick(View view) {
        showKeyboard(passwordField);
    }

    public void onKeepSignedInClick(View view) {
        hideKeyboard();
        // The box state is flipped in code here, so each call to this handler changes
        // keepSignedInBox exactly once.
        keepSignedInBox.toggle();
    }

    public void onAccountHelpClick(View view) {
        hideKeyboard();

        final String url;
        final String trackingAction;

        // The user's legacy status picks both the help page and the analytics action; the two
        // values travel together as the "url" and "trackingAction" extras for WebViewActivity.
        if (((GolfTimesApp) getApplication()).isLegacyUser()) {
            url = "http://www.golfsite.example/apps/legacy-customers.html";
            trackingAction = "ViewAccountHelpLegacy";
        } else {
            url = "http://www.golfsite.example/apps/new-customers.html";
            trackingAction = "ViewAccountHelpNew";
        }

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.accountHelpTitle));
        intent.putExtra("url", url);
        intent.putExtra("trackingAction", trackingAction);
        startActivity(intent);
    }

    public void onSignInButtonClick(View view) {
        hideKeyboard();
        // An empty result means validateEmailField has already shown the alert, so nothing more
        // happens here; the password is not checked and is sent as typed, even if empty.
        String email = validateEmailField();
        if (email.length() > 0) {
            Credentials credentials = new Credentials();
            credentials.setLoginId(email);
            credentials.setPassword(passwordField.getText().toString());
            // The same flag is passed to loginCustomer and, on success, recorded as the
            // keep-signed-in analytics dimension.
            signIn(credentials, keepSignedInBox.isChecked());
        }
    }

    public void onCreateAccountButtonClick(View view) {
        hideKeyboard();
        startActivityForResult(new Intent(this, CreateAccountActivity.class), CREATE_ACCOUNT_REQUEST_CODE);
    }

    public void onForgotPasswordClick(View view) {
        hideKeyboard();
        // Forgot-password needs only the email, so the password field is ignored on this path.
        String email = validateEmailField();
        if (email.length() > 0) {
            forgotPassword(email);
        }
    }

    /**
     * Trims the string in the email field and validates that its not empty.
     *
     * @return the trimmed string in the email field if its not empty, else, an empty string.
     */
    private String validateEmailField() {
        String email = StringUtil.trimSafe(emailField.getText().toString());
        if (email.length() == 0) {
            AlertDialogFragment.show(getSupportFragmentManager(), getString(R.string.signInEmailRequiredTitle), getString(R.string.signInEmailRequiredMessage));
        }
        return email;
    }

    private void showKeyboard(EditText field) {
        // Focus is requested first because the soft input attaches to the focused view;
        // SHOW_IMPLICIT lets the system decline to open the keyboard.
        field.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        // The keyboard is hidden through the window token of whichever view holds focus; with no
        // focused view the method does nothing.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Clearing focus afterwards stops the field from keeping focus behind a dialog or
            // another activity.
            currentFocus.clearFocus();
        }
    }

    private void signIn(final Credentials credentials, final boolean keepSignedIn) {
        final GolfEngine golfEngine = ((GolfTimesApp) getApplication()).getGolfEngine();

        ProgressDialogTask<Customer> signInTask = new ProgressDialogTask<Customer>(this, getString(R.string.loading), true) {
            @Override
            public Customer runBackgroundTask() throws Exception {
                // Runs off the main thread; the Customer it returns is unused by processResult,
                // which only records the event and closes the screen.
                return golfEngine.loginCustomer(credentials, keepSignedIn);
            }

            @Override
            public void processResult(Customer result) {
                Map<Integer, String> dimensions = Collections.singletonMap(Tracker.DIMENSION_INDEX_KEEP_SIGNED_IN, Tracker.toParamString(keepSignedIn));
                Tracker.trackEvent("Account", "SignInManual", null, null, dimensions, null);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Exception error) {
                // Authentication failures close the progress dialog and show a specific
                // wrong-credentials alert, while any other error goes to the base task's handling.
                // In both cases the error is then reported to analytics.
                if (error instanceof GolfServiceException && ((GolfServiceException) error).isCustomerAuthErrorCode()) {
                    closeDialog();
                    AlertDialogFragment.show(getSupportFragmentManager(), getString(R.string.signInErrorTitle), getString(R.string.signInErrorMessage));
                } else {
                    super.onError(error);
                }

                Tracker.trackError("ErrorSignInManual", error);
            }
        };
        signInTask.execute();
    }

    private void forgotPassword(final String email) {
        final GolfEngine golfEngine = ((GolfTimesApp) getApplication()).getGolfEngine();

        ProgressDialogTask<Void> forgotPasswordTask = new ProgressDialogTask<Void>(this, getString(R.string.loading), true) {
            @Override
            public Void runBackgroundTask() throws Exception {
                golfEngine.forgotPassword(email);
                return null;
            }

            @Override
            public void processResult(Void result) {
                // do nothing - processing done in onSuccess
            }

            @Override
            public void onSuccess(Void result) {
                // onSuccess is overridden here, so it closes the progress dialog itself before
                // showing the confirmation. Unlike sign-in, the activity stays open so the user
                // can sign in afterwards.
                closeDialog();
                AlertDialogFragment.show(getSupportFragmentManager(), getString(R.string.forgotPasswordSentTitle), getString(R.string.forgotPasswordSentMessage));
                Tracker.trackEvent("Account", "ForgotPassword");
            }

            @Override
            public void onError(Exception error) {
                // Only RESOURCE_UNAVAILABLE gets the forgot-password-specific alert; every other
                // failure falls through to the base handling.
                if (error instanceof GolfServiceException && ((GolfServiceException) error).getErrorCode() == GolfServiceException.ErrorCode.RESOURCE_UNAVAILABLE) {
                    closeDialog();
                    AlertDialogFragment.show(getSupportFragmentManager(), getString(R.string.forgotPasswordErrorTitle), getString(R.string.forgotPasswordErrorMessage));
                } else {
                    super.onError(error);
                }

                Tracker.trackError("ErrorForgotPassword", error);
            }
        };
        forgotPasswordTask.execute();
    }

}
