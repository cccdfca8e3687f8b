/*
 * Wraps NumericOption lists in platform ArrayAdapters for spinners. The closed spinner and its
 * drop-down each get their own row layout, and the array overload feeds the list overload.
 */
package com.dalredex.lib.list;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Builds spinner adapters that show options by their display text.
 */
public class AdapterUtil {

	public static ArrayAdapter<NumericOption> buildArrayAdapter(List<NumericOption> options, Context context) {
		ArrayAdapter<NumericOption> adapter = new ArrayAdapter<NumericOption>(context,
				android.R.layout.simple_spinner_item, options);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	public static SpinnerAdapter buildNumericOptionAdapter(NumericOption[] options, Context context) {
		// Arrays.asList gives a fixed-size list backed by the array, so calling add or remove on
		// the returned adapter would throw.
		return buildArrayAdapter(Arrays.asList(options), context);
	}

}
