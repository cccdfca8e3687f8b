package com.dalredex.lib.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker held to a range of days. The chosen day goes to the parent fragment when the
 * dialog was shown through a child fragment manager, otherwise to the activity; either one must
 * implement DateDialogFragmentListener.
 */
public class DateDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public interface DateDialogFragmentListener {

		/**
		 * @param date midnight, local time, of the chosen day
		 */
		public void dateDialogDateSet(Date date);

	}

	/**
	 * The tag the picker is added under in the fragment manager.
	 */
	private static final String TAG = "dateDialog";
	private static final String ARG_SELECTED = "selected";
	private static final String ARG_MIN = "min";
	private static final String ARG_MAX = "max";

	/**
	 * A null min leaves the earliest day open.
	 */
	public static DateDialogFragment newInstance(Date selected, Date min, Date max) {
		// selected and max must be non-null, since onCreateDialog reads both without a check; only
		// min may be null.
		Bundle args = new Bundle();
		args.putSerializable(ARG_SELECTED, selected);
		args.putSerializable(ARG_MIN, min);
		args.putSerializable(ARG_MAX, max);

		DateDialogFragment fragment = new DateDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public void show(FragmentManager fragmentManager) {
		show(fragmentManager, TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		Date min = (Date) args.getSerializable(ARG_MIN);
		Date max = (Date) args.getSerializable(ARG_MAX);

		Calendar calendar = Calendar.getInstance();
		// Calendar months are 0-based, the same as DatePickerDialog's month argument, so no
		// conversion is needed either way.
		calendar.setTime((Date) args.getSerializable(ARG_SELECTED));

		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		DatePicker picker = dialog.getDatePicker();
		if (min != null) {
			// setMinDate and setMaxDate take milliseconds since the epoch.
			picker.setMinDate(min.getTime());
		}
		picker.setMaxDate(max.getTime());
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field, so the result is 00:00:00.000 of the chosen day instead of
		// carrying the current time of day.
		calendar.clear();
		calendar.set(year, monthOfYear, dayOfMonth);

		// A ClassCastException here means the parent fragment or the activity does not implement
		// DateDialogFragmentListener.
		DateDialogFragmentListener listener = getParentFragment() != null
				? (DateDialogFragmentListener) getParentFragment()
				: (DateDialogFragmentListener) getActivity();
		listener.dateDialogDateSet(calendar.getTime());
	}

}
