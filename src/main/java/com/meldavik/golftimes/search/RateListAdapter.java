/*
 * Binds each available rate of one tee time into a rates_item row. Time, players and currency come
 * from the shared tee time, while name, fee, holes and tags come from the row's rate. On first
 * inflation, prepareView looks up the child views once and stores them as the view's tag. Recycled
 * rows then reuse them through getView.
 */
package com.meldavik.golftimes.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalredex.lib.list.AbstractArrayAdapter;
import com.dalredex.lib.model.TeeTime;
import com.dalredex.lib.model.TeeTimeRate;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.GolfTimesApp;

import java.util.List;

public class RateListAdapter extends AbstractArrayAdapter<TeeTimeRate> {

	private TeeTime teeTime;
	private LayoutInflater inflater;
	private TeeTimeFormatter teeTimeFormatter;

	public RateListAdapter(TeeTime teeTime, Context context, GolfTimesApp app) {
		// The rows are backed directly by the tee time's rate list.
		super(teeTime.getAvailableRates());
		this.teeTime = teeTime;
		inflater = LayoutInflater.from(context);
		teeTimeFormatter = app.getTeeTimeFormatter();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		TeeTimeRate rate = getItem(position);
		ViewHolder holder;
		// Every inflated row gets its holder tag in prepareView, so a recycled view is expected to
		// always carry one.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rates_item, null, false);
			holder = prepareView(convertView);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		bindHolder(holder, teeTime, rate);
		return convertView;
	}

	public ViewHolder prepareView(View view) {
		ViewHolder holder = new ViewHolder();
    	holder.holeCountText = (TextView)view.findViewById(R.id.holesRateText);
    	holder.rateText = (TextView)view.findViewById(R.id.rateText);
    	holder.priceText = (TextView)view.findViewById(R.id.priceText);
    	holder.timeText = (TextView)view.findViewById(R.id.timeText);
    	holder.playersText = (TextView)view.findViewById(R.id.playersText);
    	holder.cartView = view.findViewById(R.id.cart);
    	holder.advisoryView = view.findViewById(R.id.advisory);
		view.setTag(holder);
		return holder;
	}

	public void bindHolder(ViewHolder holder, TeeTime teeTime, TeeTimeRate rate) {
        holder.rateText.setText(rate.getName());
        // The fee is formatted with the tee time's currency code, the same for every row.
        holder.priceText.setText(teeTimeFormatter.formatCurrency(rate.getCourseFee(), teeTime.getCurrencyCode()));
        holder.timeText.setText(teeTimeFormatter.formatTime(teeTime.getDateTime()));
        holder.playersText.setText(teeTimeFormatter.formatPlayersAllowed(teeTime.getPlayersAllowed()));
		int holes = rate.getHoleCount();
        // A zero or negative hole count clears the text, so a recycled row drops the previous
        // rate's holes.
        if (holes > 0) {
        	holder.holeCountText.setText(String.valueOf(rate.getHoleCount()) + " Holes");
        } else {
        	holder.holeCountText.setText(null);
        }
        List<String> rateTagCodes = rate.getRateTagCodes();
		// Visibility is set in both directions so a recycled row does not keep the previous rate's
		// icons; GONE also removes the icon's space.
		holder.cartView.setVisibility(hasCartIncluded(rateTagCodes) ? View.VISIBLE : View.GONE);
		holder.advisoryView.setVisibility(hasAdvisory(rateTagCodes) ? View.VISIBLE : View.GONE);
	}

	private boolean hasCartIncluded(List<String> rateTagCodes) {
		// A rate with the "CI" tag shows the cart icon.
		return rateTagCodes.contains("CI");
	}
	
	private boolean hasAdvisory(List<String> rateTagCodes) {
		// Any one of these four tags is enough to show the advisory icon.
		return rateTagCodes.contains("CA") || rateTagCodes.contains("AA") || rateTagCodes.contains("OS") || rateTagCodes.contains("FW");
	}

	/**
	 * Caches the row's child views so each binding skips findViewById.
	 */
	static class ViewHolder {
		TextView holeCountText;
		TextView rateText;
		TextView priceText;
		TextView timeText;
		TextView playersText;
		View cartView;
		View advisoryView;
	}

}
