package com.meldavik.golftimes.dialog;

import android.content.Context;

/**
 * Base class to handle the concept of supplying a message to manage the dynamic contents of a dialog.
 * 
 * This class can be used for controlling AlertDialog instances, ProgressDialog instances, or any other.
 * It keeps the dialog visualization separate from the logic around how to present the content.
 */
public class BaseDialogHandler {

  /**
   * Shared by create and prepare in subclasses; the context must outlive any dialog built from it.
   */
  protected Context context;
  protected int dialogId;
  /**
   * May be null; subclasses apply it in prepare, not at creation.
   */
  protected String message;

  /**
   * Constructor for derived classes.
   * 
   * @param context The context to use for creating dialog
   * @param dialogId The corresponding dialog ID
   * @param message The initial message to display
   */
  public BaseDialogHandler(Context context, int dialogId, String message) {
    this.context = context;
    this.dialogId = dialogId;
    this.message = message;
  }

  /**
   * Returns the dialog ID associated with this handler.
   */
  public int getDialogId() {
    return dialogId;
  }

  /**
   * Sets the message to be displayed in the dialog.
   */
  public void setMessage(String message) {
    this.message = message;
  }

}
