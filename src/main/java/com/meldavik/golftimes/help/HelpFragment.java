/*
 * Builds the help screen by inflating the help layout and giving each row a click handler: one
 * opens a page inside the app, one opens the contact screen, and two open external pages in
 * whatever app handles a view intent. The licenses row is hidden. Each external launch is reported
 * to Tracker before it starts. A failed launch is logged and shown to the user as an alert.
 */
package com.meldavik.golftimes.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalredex.lib.dialog.AlertDialogFragment;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.Tracker;

public class HelpFragment extends Fragment {

  private static final String TAG = "HelpFragment";

  private static final String FACEBOOK_URL = "http://www.facebook.com/SampleGolfPage";
  private static final String TWITTER_URL = "http://www.twitter.com/SampleGolfPage";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.help, container, false);

    View faqView = view.findViewById(R.id.faqView);
    faqView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Title, page address and tracking name go as extras that WebViewActivity reads in
        // onCreate; the tracking name also becomes its screen name and the prefix of its error
        // reports.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_TITLE, getString(R.string.faqTitle));
        intent.putExtra(WebViewActivity.EXTRA_URL, "http://www.golfapp.example/apps/faq.html");
        intent.putExtra(WebViewActivity.EXTRA_TRACKING_ACTION, "FAQ");
        startActivity(intent);
      }
    });

    View contactUsView = view.findViewById(R.id.contactUsView);
    contactUsView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        startActivity(new Intent(getActivity(), ContactUsActivity.class));
      }
    });

    View licensesView = view.findViewById(R.id.licensesView);
    licensesView.setVisibility(View.GONE);

    View facebookView = view.findViewById(R.id.facebookView);
    facebookView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Tracker.trackEvent("Information", "LaunchFacebookPage");
        // startActivity throws when no installed app handles the view intent; catching it keeps
        // the click from crashing the fragment and sends it to reportHelpActionError instead.
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL)));
        } catch (Exception e) {
          reportHelpActionError(e);
        }
      }
    });

    View twitterView = view.findViewById(R.id.twitterView);
    twitterView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Tracker.trackEvent("Information", "LaunchTwitterFeed");
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_URL)));
        } catch (Exception e) {
          reportHelpActionError(e);
        }
      }
    });

    return view;
  }


  @Override
  public void onResume() {
    super.onResume();
    Tracker.trackScreen("About");
  }

  /**
   * Logs the exception as a warning, then shows the helpActionError text in an alert with a null
   * title through the fragment manager.
   */
  private void reportHelpActionError(Exception e) {
    Log.w(TAG, e);
    AlertDialogFragment.show(getFragmentManager(), null, getString(R.string.helpActionError));
  }

}
