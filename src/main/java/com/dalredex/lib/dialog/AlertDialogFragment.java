package com.dalredex.lib.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A simple alert with an optional title, a message and one OK button that closes it.
 */
public class AlertDialogFragment extends DialogFragment {

	/**
	 * The tag the alert is added under, so the fragment manager can find it again.
	 */
	private static final String TAG = "alertDialog";
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";

	/**
	 * Builds the alert and shows it straight away.
	 */
	public static void show(FragmentManager fragmentManager, String title, String message) {
		// The title and message go through newInstance's arguments because Android rebuilds a
		// fragment with its no-argument constructor and restores only its arguments.
		newInstance(title, message).show(fragmentManager, TAG);
	}

	/**
	 * A null title shows the alert without a title.
	 */
	public static AlertDialogFragment newInstance(String title, String message) {
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);

		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Null unless the fragment came from newInstance.
		Bundle args = getArguments();
		// The button needs no listener: an alert button always dismisses the dialog.
		return new AlertDialog.Builder(getActivity())
			.setTitle(args.getString(ARG_TITLE))
			.setMessage(args.getString(ARG_MESSAGE))
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}

}
