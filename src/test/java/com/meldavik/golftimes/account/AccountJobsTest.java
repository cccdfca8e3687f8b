/*
 * Drives the account screens against the stub services that AppTestBase starts: sign-in errors, a
 * kept sign-in surviving a relaunch, sign-out, and account creation with its form checks. An
 * activity that a click starts is rebuilt by hand from the intent Robolectric recorded, and
 * results are passed back by hand too. Helpers find views by id or by visible text and poll with
 * waitUntil until a background job shows its alert or finishes the screen.
 */
package com.meldavik.golftimes.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavik.golftimes.AppTestBase;
import com.meldavik.golftimes.MainActivity;
import com.meldavik.golftimes.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class AccountJobsTest extends AppTestBase {

	@Test
	public void signInKeptAcrossLaunchUntilSignOut() throws Exception {
		LoginActivity login = openLogin(launch().get());
		// A nanoTime-based address is not one the stub knows, so password recovery reports no
		// account.
		type(login, R.id.email, "nobody" + System.nanoTime() + "@example.com");
		click(login, "Forgot Password?");
		waitForAlert("No account was found for that email address.");

		type(login, R.id.email, "demo@example.com");
		type(login, R.id.password, "wrong");
		// A wrong password on the demo account gives the credentials error.
		click(login, "Sign In");
		waitForAlert("The email address or password is not correct.");

		type(login, R.id.password, "golf1234");
		((View) login.findViewById(R.id.keepSignedIn).getParent()).performClick();
		click(login, "Sign In");
		// A successful sign-in finishes the screen; that is the sign that the background job
		// completed.
		waitUntil(login::isFinishing);

		// A new launch: the application starts again and builds a new engine over the same files.
		RuntimeEnvironment.getApplication().onCreate();
		MainActivity main = launch().get();
		showAccountTab(main);
		TextView name = (TextView) main.findViewById(R.id.customerName);
		// The name appears only once the new launch has loaded the stored sign-in, so the test
		// polls for it.
		waitUntil(() -> "Pat Golfer".equals(name.getText().toString()));

		main.findViewById(R.id.signOutButton).performClick();
		ShadowLooper.idleMainLooper();
		// Sign-out first asks for confirmation, and the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Sign-out clears the shown name and brings back the sign-in button.
		assertEquals("", name.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.signInButton).getVisibility());
	}

	@Test
	public void createAccountChecksTheFormThenSignsIn() throws Exception {
		ActivityController<MainActivity> mainController = launch();
		LoginActivity login = openLogin(mainController.get());
		click(login, "Create Account");
		// The create screen is started for a result, which later goes back to the sign-in screen.
		Intent createIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class, createIntent).setup().get();

		String email = "new" + System.nanoTime() + "@example.com";
		type(create, R.id.email, email);
		type(create, R.id.verifyEmail, "other" + email);
		click(create, "Create Account");
		// A mismatched verification email is rejected with an alert.
		waitForAlert("The email addresses do not match.");

		type(create, R.id.verifyEmail, email);
		type(create, R.id.password, "secret99");
		type(create, R.id.verifyPassword, "secret99");
		type(create, R.id.firstName, "Ann");
		type(create, R.id.lastName, "Fairway");
		create.findViewById(R.id.gender).performClick();
		ShadowLooper.idleMainLooper();
		// The gender field opens a list dialog, and item 1 is chosen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		create.findViewById(R.id.birthDate).performClick();
		ShadowLooper.idleMainLooper();
		// The birth date picker's default date is accepted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(create, R.id.address1, "2 Green Rd");
		type(create, R.id.city, "Phoenix");
		((View) create.findViewById(R.id.stateReadOnly).getParent()).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		type(create, R.id.postalCode, "85004");
		type(create, R.id.phone, "6025550123");
		click(create, "Create Account");
		waitUntil(create::isFinishing);

		// The results travel back as Android delivers them: to the sign-in screen, then the tabs.
		shadowOf(login).receiveResult(createIntent, shadowOf(create).getResultCode(), null);
		waitUntil(login::isFinishing);
		// Taking the main activity through stop and restart lets its account tab show the new
		// customer.
		mainController.pause().stop().restart().start().resume();
		assertEquals("Ann Fairway", ((TextView) mainController.get().findViewById(R.id.customerName)).getText().toString());
	}

	/** Starts the launcher and waits out its first search, whose loading dialog holds the tabs. */
	private static ActivityController<MainActivity> launch() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> {
			ListView list = (ListView) controller.get().findViewById(android.R.id.list);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
		});
		return controller;
	}

	/** From the account tab's sign-in button to the sign-in screen it starts. */
	private static LoginActivity openLogin(MainActivity main) {
		showAccountTab(main);
		main.findViewById(R.id.signInButton).performClick();
		// The click only records the intent, and the sign-in activity is built from it here.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void showAccountTab(MainActivity main) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myAccount");
		ShadowLooper.idleMainLooper();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, String buttonText) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, buttonText, View.FIND_VIEWS_WITH_TEXT);
		// The last match is clicked, so any earlier view showing the same text is passed over.
		views.get(views.size() - 1).performClick();
	}

	private static void waitForAlert(String message) throws Exception {
		waitUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			TextView view = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
			// The alert must be showing with exactly this message; an older dialog with other text
			// keeps the wait going.
			return view != null && dialog.isShowing() && message.equals(view.getText().toString());
		});
	}
}
