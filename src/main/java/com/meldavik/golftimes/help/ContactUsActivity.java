/*
 * Shows the contact screen with its about text built from a string resource and the app's version
 * name, and reports the screen to Tracker on each resume.
 */
package com.meldavik.golftimes.help;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.GolfTimesApp;
import com.meldavik.golftimes.app.Tracker;

public class ContactUsActivity extends Activity {

  private static final String TAG = "ContactUsActivity"; 


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.help_contact);
    GolfTimesApp app = (GolfTimesApp) getApplication();
    // The version name from the application object fills the format argument of the aboutDetails
    // resource.
    String aboutText = getString(R.string.aboutDetails, app.findVersionName());
    TextView aboutView = (TextView) findViewById(R.id.aboutText);
    aboutView.setText(aboutText);
  }


  @Override
  protected void onResume() {
    super.onResume();
    Tracker.trackScreen("ContactUs");
  }

}
