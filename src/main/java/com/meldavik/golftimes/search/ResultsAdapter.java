/*
 * Shows one row per tee time, built from its first available rate, plus the facility name. Rows
 * are inflated and recycled through a ViewHolder stored as the view's tag, and bindHolder resets
 * every view it touches so recycled rows carry nothing over. When a tee time has more than one
 * rate, the plus-more text appears and the all-rates link gets a listener that opens
 * RateListActivity for that tee time.
 */
package com.meldavik.golftimes.search;

import android.content.Context;
import android.content.Intent;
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

public class ResultsAdapter extends AbstractArrayAdapter<TeeTime> {

   /**
    * Kept so a row's link can start RateListActivity.
    */
   private Context context;
   private LayoutInflater inflater;
   private TeeTimeFormatter teeTimeFormatter;

   public ResultsAdapter(Context context, GolfTimesApp app) {
      this.context = context;
      inflater = LayoutInflater.from(context);
      teeTimeFormatter = app.getTeeTimeFormatter();
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      TeeTime teeTime = getItem(position);
      ViewHolder holder;
      // A new row is inflated and its holder prepared; a recycled row reuses the holder from its
      // tag.
      if (convertView == null) {
         convertView = inflater.inflate(R.layout.results_item, null, false);
         holder = prepareView(convertView);
      } else {
         holder = (ViewHolder)convertView.getTag();
      }
      bindHolder(holder, teeTime);
      return convertView;
   }

   public ViewHolder prepareView(View view) {
      ViewHolder holder = new ViewHolder();
      holder.holeCountText = (TextView)view.findViewById(R.id.holesText);
      holder.plusMoreText = (TextView)view.findViewById(R.id.plusMoreText);
      holder.courseText = (TextView)view.findViewById(R.id.courseText);
      holder.rateText = (TextView)view.findViewById(R.id.rateText);
      holder.priceText = (TextView)view.findViewById(R.id.priceText);
      holder.allRatesLink = (TextView)view.findViewById(R.id.allRatesLink);
      holder.timeText = (TextView)view.findViewById(R.id.timeText);
      holder.playersText = (TextView)view.findViewById(R.id.playersText);
      holder.holesText = (TextView)view.findViewById(R.id.holes);
      holder.cartView = view.findViewById(R.id.cart);
      holder.advisoryView = view.findViewById(R.id.advisory);
      view.setTag(holder);
      return holder;
   }

   public void bindHolder(ViewHolder holder, final TeeTime teeTime) {
      List<TeeTimeRate> availableRates = teeTime.getAvailableRates();
      // At least one rate is required; an empty list throws IndexOutOfBoundsException here.
      TeeTimeRate rate = availableRates.get(0);
      holder.courseText.setText(teeTime.getFacility().getName());
      holder.rateText.setText(rate.getName());
      // The fee is formatted with the tee time's currency code.
      holder.priceText.setText(teeTimeFormatter.formatCurrency(rate.getCourseFee(), teeTime.getCurrencyCode()));
      holder.timeText.setText(teeTimeFormatter.formatTime(teeTime.getDateTime()));
      holder.playersText.setText(teeTimeFormatter.formatPlayersAllowed(teeTime.getPlayersAllowed()));
      int holes = rate.getHoleCount();
      // Zero or negative holes clears the text, so a recycled row shows no earlier row's holes.
      if (holes > 0) {
         holder.holeCountText.setText(String.valueOf(rate.getHoleCount()) + " Holes");
      } else {
         holder.holeCountText.setText(null);
      }
      List<String> rateTagCodes = rate.getRateTagCodes();
      // Both visibilities are set on every bind, so icons from a recycled row are cleared.
      holder.cartView.setVisibility(hasCartIncluded(rateTagCodes) ? View.VISIBLE : View.GONE);
      holder.advisoryView.setVisibility(hasAdvisory(rateTagCodes) ? View.VISIBLE : View.GONE);
      // Example: a tee time with 3 rates shows the plus-more text and gets the listener; one with
      // 1 rate hides both views and drops the listener.
      if (availableRates.size() > 1) {
         holder.plusMoreText.setVisibility(View.VISIBLE);
         holder.allRatesLink.setVisibility(View.GONE);
         // The listener captures this bind's final teeTime; rebinding the row replaces it.
         holder.allRatesLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(context, RateListActivity.class);
               // The shared constant keeps this key matched with the one RateListActivity reads.
               intent.putExtra(RateListActivity.EXTRA_TEE_TIME, teeTime);
               context.startActivity(intent);
            }
         });
      } else {
         holder.plusMoreText.setVisibility(View.GONE);
         holder.allRatesLink.setVisibility(View.GONE);
         // Clearing the listener stops a recycled row from opening an earlier tee time's rates.
         holder.allRatesLink.setOnClickListener(null);
      }
   }

   private boolean hasCartIncluded(List<String> rateTagCodes) {
      // "CI" marks a cart-included rate, the same check the rate list rows use.
      return rateTagCodes.contains("CI");
   }

   private boolean hasAdvisory(List<String> rateTagCodes) {
      return rateTagCodes.contains("CA") || rateTagCodes.contains("AA") || rateTagCodes.contains("OS") || rateTagCodes.contains("FW");
   }

   static class ViewHolder {
      TextView holeCountText;
      TextView plusMoreText;
      TextView courseText;
      TextView rateText;
      TextView priceText;
      TextView allRatesLink;
      TextView timeText;
      TextView playersText;
      TextView holesText;
      View cartView;
      View advisoryView;
   }

}
