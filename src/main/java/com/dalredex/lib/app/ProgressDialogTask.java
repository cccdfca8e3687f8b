package com.dalredex.lib.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.dalredex.lib.R;
import com.dalredex.lib.dialog.AlertDialogFragment;
import com.dalredex.lib.engine.GolfServiceException;
import com.dalredex.lib.util.DebugUtil;

/**
 * Runs a task that shows a {@link ProgressDialog} progress dialog.
 *
 * @param <T> The return value from the background task.
 */
public abstract class ProgressDialogTask<T> extends BackgroundTask<T> {
    private static final String TAG = "ProgressDialogTask";

    private FragmentActivity activity;
    private ProgressDialog progressDialog;
    private String message;
    private boolean cancelable;
    private boolean canceled;

    /**
     * The dialog cancels itself (back press) before this runs, so only the flag needs setting; the
     * background work keeps running and its outcome is discarded.
     */
    private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            canceled = true;
        }
    };

    /**
     * Initializes a new instance of the {@link ProgressDialogTask} class.
     *
     * @param activity Current activity.
     * @param message Message for the progress dialog.
     * @param cancelable Enable canceling the progress dialog.
     */
    public ProgressDialogTask(FragmentActivity activity, String message, boolean cancelable) {
        this.activity = activity;
        this.message = message;
        this.cancelable = cancelable;
    }

    /** Executes the background task. */
    @Override
    public void execute() {
        // Cleared for each run so a cancel from an earlier execute() does not suppress this run's
        // result.
        canceled = false;
        // Shown before the background work starts so the dialog is visible for the whole run; the
        // listener ties back-press cancellation to the canceled flag.
        progressDialog = ProgressDialog.show(
                activity, null, message, true, cancelable, onCancelListener);

        // Prevent canceling the dialog when touch is outside of the dialog window.
        // In this context, the dialog is canceled when the back is pressed
        progressDialog.setCanceledOnTouchOutside(false);

        super.execute();
    }

    /**
     * Processes the result returned by the background task in the UI thread context.
     *
     * @param result The return value of the background task.
     */
    public abstract void processResult(T result);

    /**
     * Processes the result of the background task.
     *
     * @param result The value returned by {@link #runBackgroundTask()}.
     */
    @Override
    public void onSuccess(T result) {
        // After a user cancel the result is dropped; the dialog was already dismissed by the
        // cancel itself.
        if(!canceled) {
            // The result is processed while the dialog is still up, and the dialog closes
            // afterwards.
            processResult(result);
            closeDialog();
        }
    }

    /**
     * Handles errors that occur during execution of the background task.
     *
     * @param error The exception thrown by the background task.
     */
    @Override
    public void onError(Exception error) {
        // A canceled task reports no error, so the user sees no alert after backing out.
        if(!canceled) {
            closeDialog();

            if(DebugUtil.isDebuggable(activity)) {
                Log.e(TAG, "Error during background task execution", error);
            }

            String title = activity.getString(R.string.defaultErrorTitle);

            // Only service exceptions carry a message meant for the user; any other error shows
            // the generic resource text.
            String errorMessage = (error instanceof GolfServiceException) ?
                    error.getMessage() :
                    activity.getString(R.string.defaultErrorMessage);

            AlertDialogFragment.show(activity.getSupportFragmentManager(), title, errorMessage);

        }
    }

    /** Processes cancelation of the background task. */
    @Override
    public void onCancel() {
        // Reached through task cancellation rather than the dialog, so the dialog is closed here;
        // onSuccess and onError also ignore late results in this case.
        canceled = true;
        closeDialog();
    }

    protected void closeDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Cleared even when the dialog was not showing, so repeated calls are harmless.
        progressDialog = null;
    }
}
