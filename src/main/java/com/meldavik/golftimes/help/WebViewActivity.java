/*
 * Shows one web page, named by intent extras, in a WebView with a progress dialog while it loads.
 * onCreate reads the extras and installs a WebViewClient, and onStart loads the page unless an
 * earlier load finished without error, so coming back to the activity does not reload it. The
 * client shows and hides the dialog only for the requested address, and it turns an error reported
 * during that load into an alert when the page finishes. Back can optionally step through the
 * WebView's history instead of leaving.
 */
package com.meldavik.golftimes.help;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalredex.lib.dialog.AlertDialogFragment;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.Tracker;

public class WebViewActivity extends FragmentActivity {

  private static final String TAG = "WebViewActivity";

  public static final String EXTRA_BROWSER_BACK_BUTTON = "browserBackButton";
  public static final String EXTRA_TITLE = "title";
  public static final String EXTRA_URL = "url";
  public static final String EXTRA_TRACKING_ACTION = "trackingAction";

  private WebView webView;
  private ProgressDialog progressDialog;

  private String pageUrl;
  private String trackingAction;
  private boolean overrideBackButton;
  private boolean loaded;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_view);

    Intent intent = getIntent();
    setTitle(intent.getStringExtra(EXTRA_TITLE));
    pageUrl = intent.getStringExtra(EXTRA_URL);
    overrideBackButton = intent.getBooleanExtra(EXTRA_BROWSER_BACK_BUTTON, false);
    trackingAction = intent.getStringExtra(EXTRA_TRACKING_ACTION);

    webView = (WebView) findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      // Set by onReceivedError and cleared when the requested page starts, so an error from one
      // attempt does not carry into a retry.
      private boolean receivedError;

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only the requested address drives the dialog; loads of any other address neither show it
        // nor reset the error flag.
        if (url.equals(pageUrl)) {
          receivedError = false;
          showProgressDialog();
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        if (url.equals(pageUrl)) {
          closeProgressDialog();
          if (receivedError) {
            AlertDialogFragment.show(getSupportFragmentManager(), null, getString(R.string.webViewLoadError));
          } else {
            // Marking the page loaded stops onStart from loading it again; after an error it stays
            // false, so the next start retries.
            loaded = true;
          }
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        receivedError = true;
        Tracker.trackError("Error" + trackingAction, String.format("Error retrieving %1$s: %2$d, %3$s", failingUrl, errorCode, description));
      }
    });
  }


  @Override
  protected void onStart() {
    super.onStart();
    if (!loaded) {
      webView.loadUrl(pageUrl);
    }
  }


  @Override
  protected void onResume() {
    super.onResume();
    Tracker.trackScreen(trackingAction);
  }


  @Override
  protected void onDestroy() {
    // A load still running leaves its dialog up; it goes with the activity.
    closeProgressDialog();
    super.onDestroy();
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled;
    // Back goes to the previous page only when the browserBackButton extra was true and there is
    // history to return to; otherwise the key gets the default handling, which finishes the
    // activity.
    if (overrideBackButton && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
      webView.goBack();
      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }


  private void showProgressDialog() {
    // A dialog that is still showing is reused, so a second start of the page never stacks another
    // one; canceling it with Back stops the load.
    if (progressDialog == null || !progressDialog.isShowing()) {
      progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, true, new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
          webView.stopLoading();
        }
      });
      progressDialog.setCanceledOnTouchOutside(false);
    }
  }

  private void closeProgressDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    // Clearing the field after any close makes the next showProgressDialog build a new dialog.
    progressDialog = null;
  }

}
