/*
 * Builds one list row per HistoricalReservation for the history screen, showing its date, course
 * name, tee time and player count. prepareView looks up the row's four TextViews once and stores
 * them in a ViewHolder set as the view's tag. bindData reads that tag on each bind, so prepareView
 * must have run on a view before bindData uses it.
 */
package com.meldavik.golftimes.booking;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalredex.lib.list.AbstractEfficientAdapter;
import com.dalredex.lib.model.Facility;
import com.dalredex.lib.model.HistoricalReservation;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.search.TeeTimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryAdapter extends AbstractEfficientAdapter<HistoricalReservation> {

    /**
     * Renders only the date part as full weekday name, abbreviated month, day and four-digit year,
     * in the default locale. The time of day is formatted separately by teeTimeFormatter.
     */
    private static final SimpleDateFormat HISTORY_DATE_FORMAT = new SimpleDateFormat("EEEE, MMM d, yyyy"); //TODO Does this need to be in a strings.xml resource?

    private TeeTimeFormatter teeTimeFormatter;

    public HistoryAdapter(Context context, TeeTimeFormatter teeTimeFormatter) {
        super(context, R.layout.history_item);
        this.teeTimeFormatter = teeTimeFormatter;
    }

    @Override
    public void prepareView(View view) {
        ViewHolder holder = new ViewHolder();
        holder.dateText = (TextView) view.findViewById(R.id.dateText);
        holder.courseText = (TextView) view.findViewById(R.id.courseText);
        holder.timeText = (TextView) view.findViewById(R.id.timeText);
        holder.playersText = (TextView) view.findViewById(R.id.playersText);
        view.setTag(holder);
    }

    @Override
    public void bindData(View view, HistoricalReservation reservation) {
        // Relies on the ViewHolder that prepareView attached as the tag.
        ViewHolder holder = (ViewHolder) view.getTag();

        Date date = reservation.getDateTime();
        holder.dateText.setText(HISTORY_DATE_FORMAT.format(date));
        holder.timeText.setText(teeTimeFormatter.formatTime(date));

        Facility facility = reservation.getFacility();
        // With no facility the course text is cleared, so a recycled row drops the previous row's
        // course name.
        if (facility != null) {
            holder.courseText.setText(facility.getName());
        } else {
            holder.courseText.setText(null);
        }

        // A positive count picks the plural form and fills it in: 3 selects the playersOption
        // quantity string for 3, formatted with 3. Zero or a negative count makes the row show the
        // cancelled text instead.
        int playerCount = reservation.getInvoice().getPlayerCount();
        String players;
        if (playerCount > 0) {
            players = getContext().getResources().getQuantityString(R.plurals.playersOption, playerCount, playerCount);
        } else {
            players = getContext().getString(R.string.reservationCancelled);
        }
        holder.playersText.setText(players);
    }

    /**
     * Caches the row's views so bindData needs no findViewById lookup per field on every bind.
     */
    static class ViewHolder {
        TextView dateText;
        TextView courseText;
        TextView timeText;
        TextView playersText;
    }

}
