package com.meldavik.golftimes.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalredex.lib.app.BackgroundTask;

/**
 * ProgressDialogHandler encapsulates the logic needed to work with a dialog to show task progress.
 * 
 * This class can assist with use of ProgressDialog instances, providing a means for the
 * configuration of the dialog and display of associated progress messages.
 */
public class ProgressDialogHandler extends BaseDialogHandler {

  private boolean cancelable;

  /**
   * Must be set before create is called; setting it afterwards never wires it to an existing
   * dialog.
   */
  private BackgroundTask<?> cancelableTask;

  public ProgressDialogHandler(Context context, int dialogId, String message, boolean cancelable) {
    super(context, dialogId, message);
    this.cancelable = cancelable;
  }

  /**
   * Creates and returns a properly configured ProgressDialog instance.
   * If cancelable and a task is set, canceling the dialog cancels the task.
   */
  public ProgressDialog create() {
    ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage("");
    // Back-key cancel follows the flag, but a touch outside never cancels.
    progressDialog.setCancelable(cancelable);
    progressDialog.setCanceledOnTouchOutside(false);

    // The listener is added only when both hold, so a cancelable dialog without a task just
    // closes.
    if (cancelable && cancelableTask != null) {
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
          // Reads the field at cancel time, so a task replaced after create is the one canceled.
          cancelableTask.cancel();
        }
      });
    }
    return progressDialog;
  }


  /**
   * Prepares the supplied dialog instance for (re-)display by applying the current message.
   * 
   * @param dialog The ProgressDialog instance previously returned by {@link #create()}.
   */
  public void prepare(Dialog dialog) {
    // Throws ClassCastException unless the dialog came from create.
    ProgressDialog progressDialog = (ProgressDialog) dialog;
    progressDialog.setMessage(message);
  }


  public void setCancelableTask(BackgroundTask<?> cancelableTask) {
    this.cancelableTask = cancelableTask;
  }

}
