/*
 * Account tab that shows either a sign-in button, or the customer's name with a sign-out button,
 * according to the application's GolfEngine. It also links to booking history and opens the
 * privacy-policy and terms pages in WebViewActivity. onCreate fetches the engine before any
 * listener or task can use it, and onStart recomputes the signed-in display every time the
 * fragment becomes visible. When only stored credentials exist, a background auto-login fills in
 * the name later. Sign-out goes through a confirmation dialog shown as a child fragment, which
 * calls back into this fragment's engine and display logic.
 */
package com.meldavik.golftimes.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalredex.lib.app.BackgroundTask;
import com.dalredex.lib.engine.GolfEngine;
import com.dalredex.lib.model.Customer;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.app.Tracker;
import com.meldavik.golftimes.booking.HistoryActivity;
import com.meldavik.golftimes.help.WebViewActivity;

public class MyAccountFragment extends Fragment {

    private static final String TAG = "MyAccountFragment";

    /**
     * Set in onCreate; the click listeners, autoLoginTask and SignOutDialogFragment all read it,
     * so they depend on onCreate having run first.
     */
    private GolfEngine golfEngine;

    private TextView customerNameView;
    private Button signInButton;
    private Button signOutButton;

    private View.OnClickListener bookingHistoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), HistoryActivity.class));
        }
    };

    private View.OnClickListener privacyPolicyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.privacyPolicyTitle));
            intent.putExtra("url", "http://www.mediagroup.example/privacy/mobile-apps/");
            intent.putExtra("trackingAction", "PrivacyPolicy");
            startActivity(intent);
        }
    };

    private View.OnClickListener termsOfUseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.termsOfUseTitle));
            intent.putExtra("url", "http://www.golfsite.example/apps/terms-and-conditions.html");
            intent.putExtra("trackingAction", "TermsOfUse");
            startActivity(intent);
        }
    };

    private View.OnClickListener signInButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Started without asking for a result; when the user comes back, onStart runs again
            // and refreshes the display from the engine.
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    };

    private View.OnClickListener signOutButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The child fragment manager is used so that the dialog's getParentFragment returns
            // this fragment, which the dialog casts and calls.
            new SignOutDialogFragment().show(getChildFragmentManager(), "SignOutDialog");
        }
    };

    /**
     * A single task instance held as a field and executed from configureSignInDisplay whenever
     * credentials are stored but no customer is authenticated.
     */
    private BackgroundTask<Customer> autoLoginTask = new BackgroundTask<Customer>() {
        @Override
        public Customer runBackgroundTask() throws Exception {
            return golfEngine.autoLoginCustomer();
        }

        @Override
        public void onSuccess(Customer result) {
            // A null result leaves the blank name that configureSignInDisplay set, while the
            // buttons already show the signed-in state.
            if (result != null) {
                customerNameView.setText(result.getFullName());
            }
        }

        @Override
        public void onError(Exception error) {
            // Failure is only logged; the sign-out button stays visible and the name stays blank.
            Log.w(TAG, "Auto login failed", error);
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "Auto login cancelled");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        golfEngine = ((GolfTimesApp) getActivity().getApplication()).getGolfEngine();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_account, container, false);

        customerNameView = (TextView) view.findViewById(R.id.customerName);

        signInButton = (Button) view.findViewById(R.id.signInButton);
        signInButton.setOnClickListener(signInButtonClickListener);

        signOutButton = (Button) view.findViewById(R.id.signOutButton);
        signOutButton.setOnClickListener(signOutButtonClickListener);

        view.findViewById(R.id.bookingHistory).setOnClickListener(bookingHistoryClickListener);
        view.findViewById(R.id.privacyPolicy).setOnClickListener(privacyPolicyClickListener);
        view.findViewById(R.id.termsOfUse).setOnClickListener(termsOfUseClickListener);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running here rather than in onCreateView means a return from LoginActivity updates the
        // buttons and name.
        configureSignInDisplay();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackScreen("MyAccount");
    }

    private void configureSignInDisplay() {
        final boolean signedIn;
        // Defaults to empty so that a stale name is cleared when nobody is signed in or auto-login
        // is still pending.
        String customerName = "";

        // Three cases: an authenticated customer shows their name at once; stored credentials
        // count as signed in, with the name filled in later by autoLoginTask; neither shows only
        // the sign-in button.
        Customer cust = golfEngine.getAuthenticatedCustomer();
        if (cust != null) {
            signedIn = true;
            customerName = cust.getFullName();
        } else if (golfEngine.hasStoredCustomerCredentials()) {
            signedIn = true;
            autoLoginTask.execute();
        } else {
            signedIn = false;
        }

        // Exactly one of the two buttons is visible at a time.
        signInButton.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        signOutButton.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        customerNameView.setText(customerName);
    }

    /**
     * Has no constructor arguments and reaches its owner only through getParentFragment, so it
     * must be shown from MyAccountFragment's child fragment manager.
     */
    public static class SignOutDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final MyAccountFragment parentFragment = (MyAccountFragment) getParentFragment();
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.signOutConfirmationMessage)
                    .setPositiveButton(R.string.signOut, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logs out, then reapplies the display so the buttons and name match
                            // the engine's state after logout.
                            parentFragment.golfEngine.logoutCustomer();
                            parentFragment.configureSignInDisplay();
                            Tracker.trackEvent("Account", "SignOut");
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }
}
