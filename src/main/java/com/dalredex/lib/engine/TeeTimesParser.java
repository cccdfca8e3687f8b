/*
 * Turns a tee-time search response into a TeeTimeList. As with the reservation history, the
 * facilities are indexed by ID first. Each entry of the TeeTimes array then becomes one TeeTime
 * linked to its facility, carrying its start time, the player counts it allows (decoded from a bit
 * mask) and a list of rates with per-player prices and rate tag codes. Entries for unknown
 * facilities are logged and skipped, and the LimitReached flag is copied onto the list.
 */
package com.dalredex.lib.engine;

import android.util.Log;

import com.dalredex.lib.model.Facility;
import com.dalredex.lib.model.TeeTime;
import com.dalredex.lib.model.TeeTimeList;
import com.dalredex.lib.model.TeeTimeRate;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON response and builds a list of TeeTime objects.
 *
 */
public class TeeTimesParser extends AbstractResponseParser<TeeTimeList> {
    private static final String TAG = "TeeTimesParser";
    private static final String TEE_TIME_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * {@inheritDoc}
     */
    @Override
    public TeeTimeList parse(final InputStream contentStream) throws JSONException {
        final JSONObject jsonRoot = parseJson(contentStream);
        return parseJsonTeeTimeList(jsonRoot);
    }

    public TeeTimeList parseJsonTeeTimeList(final JSONObject jsonRoot) throws JSONException {
        // Index the facilities by ID so tee times can be linked to them
        final JSONArray jsonFacilities = optJsonArrayAtPath(jsonRoot, "Facilities", "Value");
        final List<Facility> facilities = new FacilityParser().parseJsonFacilities(jsonFacilities);
        // Later facilities with a repeated ID replace earlier ones in this map.
        final Map<Long, Facility> facilitiesMap = new HashMap<Long, Facility>(facilities.size());
        for (final Facility facility : facilities) {
            facilitiesMap.put(facility.getId(), facility);
        }

        final JSONArray jsonRateSets = jsonRoot.optJSONArray("TeeTimes");
        final int rateSetCount = jsonRateSets.length();
        // The list is sized to the number of entries in the TeeTimes array; skipped entries mean
        // the final list may hold fewer.
        final TeeTimeList teeTimeList = new TeeTimeList(rateSetCount);
        // optBoolean gives false when LimitReached is absent.
        teeTimeList.setLimitReached(jsonRoot.optBoolean("LimitReached"));

        for (int rateSetIndex = 0; rateSetIndex < rateSetCount; rateSetIndex++) {
            final JSONObject jsonRateSet = jsonRateSets.getJSONObject(rateSetIndex);
            final long facilityId = jsonRateSet.getLong("FacilityID");
            final Facility facility = facilitiesMap.get(facilityId);
            if (facility == null) {
                Log.e(TAG, "Skipping tee time with unknown facility ID: " + facilityId);
                continue;
            }

            final TeeTime teeTime = new TeeTime();
            teeTime.setDateTime(optJsonDate(jsonRateSet, "Time", TEE_TIME_DATE_FORMAT));
            // optInt gives 0 for a missing PlayerRule, which sets no bits and so decodes to an
            // empty allowed set.
            teeTime.setPlayersAllowed(convertToPlayersAllowed(jsonRateSet.optInt("PlayerRule")));
            teeTime.setFacility(facility);

            final JSONArray jsonRates = jsonRateSet.getJSONArray("Rates");
            final int rateCount = jsonRates.length();
            final List<TeeTimeRate> rates = new ArrayList<TeeTimeRate>(rateCount);
            for (int rateIndex = 0; rateIndex < rateCount; rateIndex++) {
                final JSONObject jsonRate = jsonRates.getJSONObject(rateIndex);

                final TeeTimeRate rate = new TeeTimeRate();
                // TeeTimeRateID, RateTagCodes and SinglePlayerPrice are fetched with throwing
                // getters, so one malformed rate fails the whole search result; the name, the hole
                // count and the IsHotDeal flag (stored as trade time) fall back to defaults when
                // missing.
                rate.setId(jsonRate.getLong("TeeTimeRateID"));
                rate.setName(optString(jsonRate, "RateName"));
                rate.setHoleCount(jsonRate.optInt("HoleCount"));
                rate.setTradeTime(jsonRate.optBoolean("IsHotDeal"));

                final JSONArray jsonRateTagCodes = jsonRate.getJSONArray("RateTagCodes");
                final int rateTagCount = jsonRateTagCodes.length();
                final List<String> rateTagCodes = new ArrayList<String>(rateTagCount);
                for (int rateTagIndex = 0; rateTagIndex < rateTagCount; rateTagIndex++) {
                    final String rateTagCode = jsonRateTagCodes.getString(rateTagIndex);
                    rateTagCodes.add(rateTagCode);
                }
                rate.setRateTagCodes(rateTagCodes);

                // The four price keys are the same ones InvoiceParser reads from Pricing into its
                // totals, but here they come from the SinglePlayerPrice object.
                final JSONObject jsonPriceSet = jsonRate.getJSONObject("SinglePlayerPrice");
                rate.setCourseFee(optJsonMoneyValue(jsonPriceSet, "GreensFees"));
                rate.setTaxesAndFees(optJsonMoneyValue(jsonPriceSet, "TaxesAndFees"));
                rate.setDueOnline(optJsonMoneyValue(jsonPriceSet, "DueOnline"));
                rate.setDueAtCourse(optJsonMoneyValue(jsonPriceSet, "DueAtCourse"));

                rates.add(rate);
            }
            teeTime.setAvailableRates(rates);

            teeTimeList.add(teeTime);
        }

        return teeTimeList;
    }

    // Each bit of the player rule allows the matching player count (bit 0 = 1 player ... bit 3 = 4 players)
    private TeeTime.PlayersAllowed convertToPlayersAllowed(final int playerRule) {
        final TeeTime.PlayersAllowed playersAllowed = new TeeTime.PlayersAllowed();
        for (int i = 1; i <= 4; i++) {
            // The flags are 1, 2, 4 and 8 for i = 1 to 4. A rule of 10 (binary 1010) matches 2 and
            // 8, so players 2 and 4 are added, while 15 allows all four; bits above 8 are never
            // checked.
            final int playerFlag = (int) Math.pow(2, i - 1);
            if ((playerRule & playerFlag) == playerFlag) {
                playersAllowed.add(i);
            }
        }
        return playersAllowed;
    }
}
