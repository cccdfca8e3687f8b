/*
 * Base screen for booking details that fills shared TextViews from tee time, facility, rate and
 * invoice data. onCreate takes the tee time formatter from the application object, so subclasses
 * must call super.onCreate before bindDateTime or bindTotalFees. Every bind method finds views
 * with findViewById on the subclass's content view, so each id it touches must exist in that
 * layout. Otherwise the lookup returns null and setText throws.
 */
package com.meldavik.golftimes.booking;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dalredex.lib.engine.GolfEngine;
import com.dalredex.lib.model.Facility;
import com.dalredex.lib.model.Invoice;
import com.dalredex.lib.model.RateTag;
import com.dalredex.lib.model.SelectedTeeTime;
import com.dalredex.lib.model.TeeTime;
import com.dalredex.lib.model.TeeTimeRate;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.search.TeeTimeFormatter;

import java.util.Date;
import java.util.List;

public class BaseDetailsActivity extends FragmentActivity {

	/**
	 * Null until onCreate runs.
	 */
	private TeeTimeFormatter teeTimeFormatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GolfTimesApp app = (GolfTimesApp) getApplication();
		teeTimeFormatter = app.getTeeTimeFormatter();
	}

	protected void bindDateTime(Date teeTime) {
		String dateText = teeTimeFormatter.formatDate(teeTime);
		((TextView) findViewById(R.id.dateText)).setText(dateText);

		String timeText = teeTimeFormatter.formatTime(teeTime);
		((TextView) findViewById(R.id.timeText)).setText(timeText);
	}

	/**
	 * When displayAddress is false the address views keep whatever the layout had, and when
	 * displayPhone is false the phone view keeps its layout visibility.
	 */
	protected void bindFacility(Facility facility, boolean displayAddress,
			boolean displayPhone) {
		((TextView) findViewById(R.id.courseText)).setText(facility.getName());

		// address1 and cityStateZip are set even when null or empty; only address2 is hidden when
		// it is null or empty.
		if (displayAddress) {
			String address1 = facility.getAddress1();
			((TextView) findViewById(R.id.address1)).setText(address1);

			String address2 = facility.getAddress2();
			setTextOrGone((TextView) findViewById(R.id.address2), address2);

			((TextView) findViewById(R.id.cityStateZip)).setText(facility
					.getCityStateZip());
		}

		// Visibility is forced back to VISIBLE first, because setTextOrGone can only hide a view.
		// It hides the view again when the phone is null or empty.
		if (displayPhone) {
			TextView phoneText = (TextView) findViewById(R.id.phoneText);
			phoneText.setVisibility(View.VISIBLE);
			setTextOrGone(phoneText, facility.getPhone());
		}
	}

	protected void bindRateInfo(TeeTimeRate teeTimeRate) {
		bindRateName(teeTimeRate.getName());
		bindHoleCount(teeTimeRate.getHoleCount());
		bindRateTagCodes(teeTimeRate.getRateTagCodes());
	}

	protected void bindRateName(String rateName) {
		bindTextView(R.id.rateText, rateName);
	}

	protected void bindHoleCount(int holeCount) {
		// For example, 18 gives "18 Holes".
		bindTextView(R.id.holesText, String.format("%d Holes", holeCount));
	}

	/**
	 * Codes equal to "PPO" are skipped, and codes the engine cannot resolve are dropped. The
	 * separator goes only before the second and later descriptions. If codes A, PPO and B resolve
	 * to "Walking" and "Twilight", the text is "Walking, Twilight". If nothing resolves, the empty
	 * string hides the attributes view.
	 */
	protected void bindRateTagCodes(List<String> rateTagCodes) {
		StringBuilder stringBuilder = new StringBuilder();
		
		final GolfEngine engine = ((GolfTimesApp)getApplication()).getGolfEngine();
		for(String rateTagCode : rateTagCodes) {
			if("PPO".equals(rateTagCode)) continue;
			RateTag rateTag = engine.findRateTagById(rateTagCode);
			if(rateTag != null) {
				if(stringBuilder.length() > 0) stringBuilder.append(", ");
				stringBuilder.append(rateTag.getDescription());
			}
		}
		
		setTextOrGone(R.id.attributesText, stringBuilder.toString());
	}
	
	/**
	 * All amounts are formatted in the tee time's currency code. The per-player green fee comes
	 * from the selected rate, and the totals come from the invoice. The total view is set only
	 * when displayPaymentTotal is true, and the due-at-course and due-now views only when
	 * isPrepayRequired is true. When a flag is false, its views keep their layout text.
	 */
	protected void bindTotalFees(Invoice invoice,
			SelectedTeeTime selectedTeeTime, boolean displayPaymentTotal,
			boolean isPrepayRequired) {
		TeeTime teeTime = selectedTeeTime.getTeeTime();
		TeeTimeRate teeTimeRate = selectedTeeTime.getSelectedRate();

		String currencyCode = teeTime.getCurrencyCode();

		String teeGreenFeePerPlayerText = getString(
				R.string.greenFeesPerPlayer,
				teeTimeFormatter.formatCurrency(teeTimeRate.getCourseFee(),
						currencyCode));
		bindTextView(R.id.greenFeesPerPlayerText, teeGreenFeePerPlayerText);

		bindTextView(
				R.id.greenFeesText,
				teeTimeFormatter.formatCurrency(invoice.getTotalCourseFee(),
						currencyCode));

		bindTextView(
				R.id.taxesFeesText,
				teeTimeFormatter.formatCurrency(invoice.getTotalTaxesAndFees(),
						currencyCode));

		if (displayPaymentTotal) {
			bindTextView(
					R.id.totalFeesText,
					teeTimeFormatter.formatCurrency(invoice.getTotalPrice(),
							currencyCode));
		}
		
		if(isPrepayRequired) {
			bindTextView(R.id.dueAtCourseText, teeTimeFormatter.formatCurrency(invoice.getDueAtCourse(), currencyCode));
			bindTextView(R.id.dueNowText, teeTimeFormatter.formatCurrency(invoice.getDueOnline(), currencyCode));
		}
	}

	public void bindTextView(int resId, int valueResId) {
		// Resolves the string resource, then sets it as plain text.
		bindTextView(resId, getString(valueResId));
	}

	public void bindTextView(int resId, String value) {
		((TextView) findViewById(resId)).setText(value);
	}

	private void setTextOrGone(int resId, String text) {
		setTextOrGone((TextView) findViewById(resId), text);
	}

	private void setTextOrGone(TextView textView, String text) {
		// Null or empty text hides the view. Other text is set, but visibility is not restored, so
		// a view hidden earlier stays hidden.
		if (text == null || text.length() == 0)
			textView.setVisibility(View.GONE);
		else
			textView.setText(text);
	}

	private String valueOrEmpty(String value) {
		return value != null ? value : "";
	}
}
