/*
 * Shows the signed-in customer's past reservations in a list and opens a detail screen for the one
 * tapped. onCreate wires the list to a HistoryAdapter and calls refreshHistory. refreshHistory
 * clears the adapter, asks the app's GolfEngine for the reservation history inside a
 * ProgressDialogTask, and passes the result to updateItems. If the fetch fails with a customer
 * auth error code, LoginActivity is started for a result, and a RESULT_OK reply runs
 * refreshHistory again. Other failures are tracked and then passed to the task's own error
 * handling.
 */
package com.meldavik.golftimes.booking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalredex.lib.app.ProgressDialogTask;
import com.dalredex.lib.engine.GolfEngine;
import com.dalredex.lib.engine.GolfServiceException;
import com.dalredex.lib.model.HistoricalReservation;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.account.LoginActivity;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.app.Tracker;

import java.util.List;

public class HistoryActivity extends FragmentActivity {

    /**
     * Request code checked in onActivityResult so that only a successful return from the login
     * screen reloads the history.
     */
    private static final int LOGIN_REQUEST_CODE = 1;

    private ListView listView;
    private HistoryAdapter adapter;

    private View customEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);

        listView = (ListView) findViewById(android.R.id.list);
        // The empty state is this separate view, shown and hidden by hand in updateItems rather
        // than attached to the ListView.
        customEmptyView = findViewById(R.id.customEmptyView);
        GolfTimesApp app = (GolfTimesApp) getApplication();

        // Each row's time is formatted with the app's tee time formatter handed to the adapter
        // here.
        adapter = new HistoryAdapter(this, app.getTeeTimeFormatter());
        listView.setAdapter(adapter);
        // The plain ListView listener forwards every tap to onListItemClick with the same
        // arguments, casting the parent back to ListView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                onListItemClick((ListView) parent, v, position, id);
            }
        });

        refreshHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.trackScreen("HistoryList");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed login does not refresh, so the list stays as refreshHistory last
        // cleared it.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            refreshHistory();
        }
    }

    /**
     * The tapped HistoricalReservation travels as a serializable extra under EXTRA_RESERVATION,
     * the key HistoryDetailActivity reads and requires.
     */
    protected void onListItemClick(ListView list, View view, int position, long id) {
        HistoricalReservation reservation = adapter.getItem(position);
        Intent intent = new Intent(this, HistoryDetailActivity.class);
        intent.putExtra(HistoryDetailActivity.EXTRA_RESERVATION, reservation);
        startActivity(intent);
    }

    /**
     * An empty list hides the ListView and shows customEmptyView, and any other list does the
     * reverse. In both cases the adapter receives the list.
     */
    private void updateItems(List<HistoricalReservation> reservations) {
        if (reservations.isEmpty()) {
            listView.setVisibility(View.GONE);
            customEmptyView.setVisibility(View.VISIBLE);
        } else {
            customEmptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        adapter.setItems(reservations);
    }

    private void refreshHistory() {
        // Clearing first removes stale rows while loading, and they stay gone if the load ends in
        // an auth error.
        adapter.clear();
        // Held in a final local so the anonymous task can call it.
        final GolfEngine golfEngine = ((GolfTimesApp) getApplication()).getGolfEngine();
        new ProgressDialogTask<List<HistoricalReservation>>(this, getString(R.string.loading), true) {
            @Override
            public List<HistoricalReservation> runBackgroundTask() {
                return golfEngine.listReservationHistory();
            }

            @Override
            public void processResult(List<HistoricalReservation> reservations) {
                updateItems(reservations);
            }

            @Override
            public void onError(Exception e) {
                // Only a GolfServiceException flagged as a customer auth error sends the user to
                // log in. The dialog is closed here because super.onError is skipped on this path.
                if (e instanceof GolfServiceException && ((GolfServiceException) e).isCustomerAuthErrorCode()) {
                    closeDialog();
                    Intent loginIntent = new Intent(HistoryActivity.this, LoginActivity.class);
                    startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
                } else {
                    Tracker.trackError("ErrorHistory", e);
                    super.onError(e);
                }
            }
        }.execute();
    }

}
