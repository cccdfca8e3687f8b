package com.meldavik.golftimes.dialog;

/**
 * This class contains constants for dialogs managed by dialog handlers.
 */
public class DialogConstants {

  //
  // Dialog IDs 

  /** Progress dialog ID. */
  public static final int DIALOG_PROGRESS = 100;

  /** Error dialog ID. */
  public static final int DIALOG_ERROR = 200;

}
