package com.meldavik.golftimes.booking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalredex.lib.app.BackgroundTask;
import com.dalredex.lib.app.ProgressDialogTask;
import com.dalredex.lib.dialog.AlertDialogFragment;
import com.dalredex.lib.engine.GolfEngine;
import com.dalredex.lib.engine.GolfServiceException;
import com.dalredex.lib.list.AdapterUtil;
import com.dalredex.lib.list.NumericOption;
import com.dalredex.lib.model.Facility;
import com.dalredex.lib.model.HeldTeeTime;
import com.dalredex.lib.model.Invoice;
import com.dalredex.lib.model.SelectedTeeTime;
import com.dalredex.lib.model.TeeTime;
import com.dalredex.lib.model.TeeTimeRate;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.account.LoginActivity;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.app.Tracker;

import java.util.ArrayList;

/**
 * This activity allows the user to see details about the facility and tee time that were selected.
 * It also allows the user to select the number of players.
 */
public class DetailsActivity extends BaseDetailsActivity {

	/* Intent extra keys */

	/** The selected tee time. */
	public static final String EXTRA_SELECTED_TEE_TIME = "selectedTeeTime";

	/** An action for broadcast intents which is sent when a hold is requested. */
	public static final String BROADCAST_HOLD_REQUESTED = GolfTimesApp.BROADCAST_PREFIX + "HOLD_REQUESTED";

	/* Request codes */

	/** Indicates the result of the login activity. */
	private static final int LOGIN_REQUEST_CODE = 1;

	/* Dialog IDs */

	private static final int DIALOG_PLAYERS_REQUIRED = 1;

	/* Member variables */

	/** The tee time that was selected. */
	private SelectedTeeTime selectedTeeTime;
	/** The players spinner control. */
	private Spinner playersSpinner;
	/** A progress bar shown while player fees are reloaded. */
	private ProgressBar progressBar;
	/** Whether player fees are currently being reloaded. */
	private boolean reloadingPlayerFees;
	/** The last loaded players spinner index, restored if a reload fails or is cancelled. */
	private int resettablePlayerIndex;

	/**
	 * This listener is triggered when the selected player quantity is changed.
	 * It triggers a reload of the player fees.
	 */
	private AdapterView.OnItemSelectedListener playersSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
			// Spinner calls this on setSelection too, including the initial and reset selections;
			// comparing with the last loaded index stops those from starting another reload.
			if (resettablePlayerIndex != position) {
				reloadPlayerFees();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> spinner) {
			// Index 0 is the "select" placeholder, so a cleared selection reloads only if the last
			// loaded index was something else.
			if (resettablePlayerIndex != 0) {
				reloadPlayerFees();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);

		Intent intent = getIntent();
		selectedTeeTime = (SelectedTeeTime)intent.getSerializableExtra(EXTRA_SELECTED_TEE_TIME);
		if (selectedTeeTime == null) {
			throw new RuntimeException("Selected tee time must not be null");
		}
		GolfTimesApp app = (GolfTimesApp)getApplication();
		int players = app.getCurrentSearch().getPlayers();
		playersSpinner = (Spinner)findViewById(R.id.playersSpinner);
		// The spinner is filled before the listener is attached, so its initial selection does not
		// trigger a reload.
		configurePlayersSpinner(players, selectedTeeTime.getTeeTime().getPlayersAllowed());
		playersSpinner.setOnItemSelectedListener(playersSelectedListener);

		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// The main views stay hidden until the first invoice has been bound.
		hideMainViews(true);

		// Load the full info for this tee time
		loadTeeTimeInvoice();
	}

	/* (non-Javadoc)
	 * @see com.meldavik.golftimes.booking.BaseDetailsActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Tracker.trackScreen("TeeTimeDetails");
	}

	/* (non-Javadoc)
	 * @see com.meldavik.golftimes.booking.BaseDetailsActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
			validatePlayersAndHoldTeeTime();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_PLAYERS_REQUIRED:
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(R.string.playersRequired)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				dialog = builder.create();
				break;
		}
		return dialog;
	}

	public void onCourseInfoClick(View view) {
		Facility facility = selectedTeeTime.getTeeTime().getFacility();
		if (facility != null) {
			Intent intent = new Intent(this, CourseInfoActivity.class);
			intent.putExtra(CourseInfoActivity.EXTRA_FACILITY_ID, facility.getId());
			startActivity(intent);
		}
	}

	/**
	 * Handle a click on the continue button by validating input and then requesting a hold.
	 * 
	 * @param view The view that was clicked.
	 */
	public void onContinueButtonClick(View view) {
		validatePlayersAndHoldTeeTime();
	}

	/**
	 * Hide the main content views.
	 * 
	 * @param hide true if the main views should be hidden.
	 */
	private void hideMainViews(boolean hide) {
		int visibility = hide ? View.INVISIBLE : View.VISIBLE;
		findViewById(R.id.scrollView).setVisibility(visibility);
		findViewById(R.id.continueButton).setVisibility(visibility);
	}

	/**
	 * Bind the invoice for the tee time to the display.  This is called whenever an invoice
	 * has been loaded.
	 * 
	 * @param invoice The invoice that was returned from the call to {@link GolfEngine#getInvoiceForSelectedTeeTime(SelectedTeeTime, int)}.
	 */
	private void bindTeeTimeInvoice(Invoice invoice) {
		TeeTime teeTime = selectedTeeTime.getTeeTime();
		TeeTimeRate selectedRate = selectedTeeTime.getSelectedRate();

		bindDateTime(teeTime.getDateTime());

		bindRateInfo(selectedRate);

		bindTextView(R.id.rateText, selectedRate.getName());

		// Total price
		bindTotalFees(invoice, selectedTeeTime, true, false);

		// Add the facility information
		Facility facility = teeTime.getFacility();
		if (facility != null) {
			bindFacility(facility, true, false);
		}

		// Add the tee time information
		String infoText = invoice.getTeeTimeNotes();
		Spanned s = Html.fromHtml(infoText);
		TextView tv = (TextView)findViewById(R.id.infoText);
		tv.setText(s);
	}

	/**
	 * Load the invoice for this tee time asynchronously.  If the load is successful, the
	 * {@link #bindTeeTimeInvoice(Invoice)} method will then be called.
	 */
	private void loadTeeTimeInvoice() {
		// Index and count are captured now so the result pairs with the selection that requested
		// it, even if the spinner changes meanwhile.
		final int playerIndex = playersSpinner.getSelectedItemPosition();
		final NumericOption option = (NumericOption)playersSpinner.getSelectedItem();
		final int players;
		// With no option, or the "select" placeholder, chosen yet, price the fewest players the
		// tee time allows (at least 1): not every tee time allows a single player.
		if (option == null || option.getValue().intValue() == 0) {
			TeeTime.PlayersAllowed playersAllowed = selectedTeeTime.getTeeTime().getPlayersAllowed();
			if (playersAllowed != null) {
				players = Math.max(playersAllowed.getMinimum(), 1);
			}
			else {
				// Default to 1, until the user makes a selection
				players = 1;
			}
		}
		else {
			players = Math.max(option.getValue().intValue(), 1);
		}
		final GolfEngine golfEngine = ((GolfTimesApp)getApplication()).getGolfEngine();
		final BackgroundTask<Invoice> task;
		// A reload after a spinner change uses the inline progress bar; the first load uses a
		// blocking progress dialog.
		if (reloadingPlayerFees) {
			// Make progress bar visible
			progressBar.post(new Runnable() {
				public void run() {
					progressBar.setVisibility(View.VISIBLE);
				}
			});
			task = new BackgroundTask<Invoice>() {
				@Override
				public Invoice runBackgroundTask() throws Exception {
					return golfEngine.getInvoiceForSelectedTeeTime(selectedTeeTime, players);
				}
				@Override
				public void onSuccess(Invoice result) {
					processInvoice(result, playerIndex);
					progressBar.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onCancel() {
					invoiceLoadCancelled();
					progressBar.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onError(Exception e) {
					String title = getString(R.string.defaultErrorTitle);
					String message = e instanceof GolfServiceException
						? e.getMessage()
						: getString(R.string.defaultErrorMessage);
					// Service errors carry a message meant for the user; other exceptions get the
					// generic message.
					AlertDialogFragment.show(getSupportFragmentManager(), title, message);

					invoiceLoadFailed(e);

					progressBar.setVisibility(View.INVISIBLE);
				}
			};
		}
		else {
			task = new ProgressDialogTask<Invoice>(this, getString(R.string.loading), true) {
				@Override
				public Invoice runBackgroundTask() {
					return golfEngine.getInvoiceForSelectedTeeTime(selectedTeeTime, players);
				}

				@Override
				public void onCancel() {
					// Roll back the spinner before the dialog task's own cancel handling runs.
					invoiceLoadCancelled();

					super.onCancel();
				}

				@Override
				public void processResult(Invoice result) {
					processInvoice(result, playerIndex);
				}

				@Override
				public void onError(Exception e) {
					invoiceLoadFailed(e);

					super.onError(e);
				}
			};
		}
		task.execute();
	}

	private void processInvoice(Invoice invoice, int playerIndex) {
		bindTeeTimeInvoice(invoice);

		hideMainViews(false);

		// Records the index of the invoice now shown, so later selections compare against it and
		// failures roll back to it.
		resettablePlayerIndex = playerIndex;
		reloadingPlayerFees = false;
	}

	private void invoiceLoadFailed(Exception e) {
		resetPlayerIndexIfApplicable();

		Tracker.trackError("ErrorGetTeeTimeInvoice", e);
	}

	private void invoiceLoadCancelled() {
		resetPlayerIndexIfApplicable();
	}

	private void resetPlayerIndexIfApplicable() {
		// Only reloads roll back; the first load has no earlier invoice to restore.
		if (reloadingPlayerFees) {
			// setSelection fires the listener, but the index now equals resettablePlayerIndex, so
			// no new reload starts.
			playersSpinner.setSelection(resettablePlayerIndex);
			reloadingPlayerFees = false;
		}
	}

	/**
	 * Reload player fees.  When a new player is selected, this method is called.  It triggers
	 * a call to {@link #loadTeeTimeInvoice()}.
	 */
	private void reloadPlayerFees() {
		reloadingPlayerFees = true;
		loadTeeTimeInvoice();
	}

	/**
	 * Validate the players selection, then request a hold on the tee time .  This is called
	 * when the user selects an option to hold or purchase the reservation.
	 */
	private void validatePlayersAndHoldTeeTime() {
		NumericOption option = (NumericOption)playersSpinner.getSelectedItem();
		// The placeholder option has value 0, so an unchosen count and a missing option both
		// prompt the user.
		int players = option == null ? 0 : option.getValue().intValue();
		if (players == 0) {
			showDialog(DIALOG_PLAYERS_REQUIRED);
		}
		else {
			holdTeeTime(players);
		}
	}

	private void holdTeeTime(final int players) {
		// Notify listeners that a hold was requested
		sendBroadcast(new Intent(BROADCAST_HOLD_REQUESTED));

		final GolfEngine golfEngine = ((GolfTimesApp)getApplication()).getGolfEngine();
		new ProgressDialogTask<HeldTeeTime>(this, getString(R.string.loading), true) {
			@Override
			public HeldTeeTime runBackgroundTask() {
				// A null invoice produces a null HeldTeeTime, which is still passed on to
				// checkout.
				Invoice invoice = golfEngine.getInvoiceForCustomer(selectedTeeTime, players);
				HeldTeeTime result = null;
				if (invoice != null) {
					result = new HeldTeeTime();
					result.setInvoice(invoice);
					result.setTeeTime(selectedTeeTime.getTeeTime());
					result.setSelectedRate(selectedTeeTime.getSelectedRate());
				}
				return result;
			}
			@Override
			public void processResult(HeldTeeTime result) {
				Intent intent = new Intent(DetailsActivity.this, CheckoutActivity.class);
				intent.putExtra("heldTeeTime", result);
				intent.putExtra("customer", golfEngine.getAuthenticatedCustomer());
				startActivity(intent);
				// Finishing this activity keeps the user from returning to a tee time that is
				// already held.
				finish();
			}
			@Override
			public void onError(Exception e) {
				if (e instanceof GolfServiceException
						&& ((GolfServiceException)e).isCustomerAuthErrorCode()) {

					// The progress dialog is closed by hand because super.onError, which would
					// show the error, is skipped.
					closeDialog();
					Intent loginIntent = new Intent(DetailsActivity.this, LoginActivity.class);
					startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
				}
				else {
					Tracker.trackError("ErrorGetCustomerInvoice", e);
					super.onError(e);
				}
			}
		}.execute();
	}

	/**
	 * Create the data and configure the player quantity spinner.
	 * 
	 * @param playersSelected The initial number of players selected.
	 * @param playersAllowed The playersAllowed node, which indicates the minimum, maximum, and intermediates that are number of players that is allowed.
	 */
	private void configurePlayersSpinner(int playersSelected, TeeTime.PlayersAllowed playersAllowed) {
		Resources resources = getResources();
		// Up to five entries: the placeholder plus 1 to 4 players.
		ArrayList<NumericOption> options = new ArrayList<NumericOption>(5);
		options.add(new NumericOption(0, getString(R.string.selectOption)));

		// Only counts from 1 to 4 that playersAllowed accepts are offered, so a spinner index does
		// not always equal a player count. Without playersAllowed all four are offered.
		for (int i = 1; i <= 4; ++i) {
			if (playersAllowed == null || playersAllowed.check(i)) {
				String text = resources.getQuantityString(R.plurals.playersOption, i, i);
				options.add(new NumericOption(i, text));
				if (i == playersSelected) {
					// Because of the option we added with special text at the beginning
					resettablePlayerIndex = options.size() - 1;
				}
			}
		}

		ArrayAdapter<NumericOption> adapter = AdapterUtil.buildArrayAdapter(options, this);
		playersSpinner.setAdapter(adapter);
		// If the searched count is not allowed, resettablePlayerIndex stays 0 and the placeholder
		// is selected.
		playersSpinner.setSelection(resettablePlayerIndex);
	}
}
