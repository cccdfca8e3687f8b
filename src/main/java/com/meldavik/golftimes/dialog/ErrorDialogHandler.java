package com.meldavik.golftimes.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.meldavik.golftimes.R;

/**
 * ErrorDialogHandler encapsulates the logic needed to work with a dialog to display an error message.
 * 
 * This class can assist with use of AlertDialog instances, providing a means
 * for the configuration of the dialog and display of the supplied error message.
 */
public class ErrorDialogHandler extends BaseDialogHandler {

  public ErrorDialogHandler(Context context, int dialogId) {
    // The cast picks the String constructor over the int resource one, so the message starts null.
    this(context, dialogId, (String) null);
  }

  public ErrorDialogHandler(Context context, int dialogId, int messageId) {
    // Resolves the resource once here, so a later locale change does not update the message.
    super(context, dialogId, context.getString(messageId));
  }

  public ErrorDialogHandler(Context context, int dialogId, String message) {
    super(context, dialogId, message);
  }

  /**
   * Creates and returns a properly configured AlertDialog instance.
   * The message is left empty until {@link #prepare} is called.
   */
  public AlertDialog create() {
    // An empty message is set so AlertDialog creates its message view now; without it, a later
    // setMessage in prepare may have no view to fill.
    return new AlertDialog.Builder(context)
        .setTitle(R.string.errorDialogTitle)
        .setMessage("")
        .setPositiveButton(R.string.ok, null)
        .create();
  }

  /**
   * Prepares the supplied dialog instance for (re-)display by applying the current message.
   * 
   * @param dialog The AlertDialog instance previously returned by {@link #create()}.
   */
  public void prepare(Dialog dialog) {
    // Throws ClassCastException unless the dialog came from create.
    AlertDialog errorDialog = (AlertDialog) dialog;
    errorDialog.setMessage(message);
  }

}
