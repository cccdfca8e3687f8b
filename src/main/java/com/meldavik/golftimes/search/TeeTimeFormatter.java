/*
 * Turns tee-time values into display strings: prices in a currency, dates and times in fixed
 * patterns, a percent discount and the allowed player counts. The player-count texts are built
 * once from string resources in the constructor and kept in a map for lookup, with a generic
 * resource string as the fallback. The number and date formatters are instance fields reused on
 * every call, and formatCurrency changes the currency of the shared number format each time.
 */
package com.meldavik.golftimes.search;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.dalredex.lib.model.TeeTime;
import com.meldavik.golftimes.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;

/**
 * Utility class for repetitive formatting tasks.
 */
public class TeeTimeFormatter {

	private static final String TAG = "TeeTimeFormatter";
	private Context context;
	private NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MMMM d, yyyy");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
	private HashMap<TeeTime.PlayersAllowed, String> playersAllowedMap;

	public TeeTimeFormatter(Context context) {
		this.context = context;
		playersAllowedMap = buildPlayersAllowedMap();
	}

	public String formatCurrency(double price, String currencyCode) {
		if (currencyCode==null || currencyCode.length()==0) {
			// A null or empty code falls back to US dollars.
			currencyCode = "USD";
		}
		try {
			// An unknown code makes Currency.getInstance throw; the warning is logged and the
			// format keeps its previous currency, so a price is still returned.
			currencyFormat.setCurrency(Currency.getInstance(currencyCode));
		} catch (Exception e) {
			Log.w(TAG, "Error setting currency code: "+currencyCode, e);
		}
		return currencyFormat.format(price);
	}

	public String formatDate(Date date) {
		return dateFormat.format(date);
	}

	public String formatTime(Date time) {
		return timeFormat.format(time);
	}

	public String formatPercentOff(int percent) {
		return context.getResources().getString(R.string.percentOff, percent);
	}

	public String formatPlayersAllowed(TeeTime.PlayersAllowed pa) {
		// HashMap lookup relies on PlayersAllowed's equals and hashCode to match a caller's value
		// to the keys built below.
		String text = playersAllowedMap.get(pa);
		if (text == null) {
			// Any combination not in the map, such as (1, 3), is shown through its own toString.
			text = context.getResources().getString(R.string.strPlayers, pa.toString());
		}
		return text;
	}

	private HashMap<TeeTime.PlayersAllowed, String> buildPlayersAllowedMap() {
		Resources res = context.getResources();
		HashMap<TeeTime.PlayersAllowed, String> map = new HashMap<TeeTime.PlayersAllowed, String>();
		//@formatter:off
		map.put(new TeeTime.PlayersAllowed(1, 2, 3, 4),      res.getString(R.string.minToMaxPlayers, 1, 4));
		map.put(new TeeTime.PlayersAllowed(1, 2, 3),         res.getString(R.string.minToMaxPlayers, 1, 3));
		map.put(new TeeTime.PlayersAllowed(1, 2),            res.getString(R.string.minToMaxPlayers, 1, 2));
		map.put(new TeeTime.PlayersAllowed(2, 3),            res.getString(R.string.minToMaxPlayers, 2, 3));
		map.put(new TeeTime.PlayersAllowed(2, 3, 4),         res.getString(R.string.minToMaxPlayers, 2, 4));
		map.put(new TeeTime.PlayersAllowed(3, 4),            res.getString(R.string.minToMaxPlayers, 3, 4));
		// Two and four without three is not a contiguous range, so it uses the either-or wording.
		map.put(new TeeTime.PlayersAllowed(2, 4),            res.getString(R.string.minOrMaxPlayers, 2, 4));
		map.put(new TeeTime.PlayersAllowed(1), res.getString(R.string.onePlayer));
		map.put(new TeeTime.PlayersAllowed(2), res.getString(R.string.numPlayers, 2));
		map.put(new TeeTime.PlayersAllowed(3), res.getString(R.string.numPlayers, 3));
		map.put(new TeeTime.PlayersAllowed(4), res.getString(R.string.numPlayers, 4));
		//@formatter:on
		return map;
	}

}
