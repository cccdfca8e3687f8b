package com.dalredex.lib.app;

import android.os.AsyncTask;

/**
 * Base class for running a background task asynchronously.
 *
 * @param <T> The type of result returned by the background task
 */
public abstract class BackgroundTask<T> {
    /**
     * Created anew on every execute(), so cancel() always targets the most recent run.
     */
    private AsyncTask<Void, Void, T> task;
    private boolean done;

    /** Starts running the background task. */
    public void execute() {
        task = new AsyncTask<Void, Void, T>() {
            // Holds any exception from runBackgroundTask(), written on the worker thread and read
            // in onPostExecute, so the outcome can be reported on the UI thread.
            private Exception exception;

            /** Executes the background task. */
            @Override
            protected T doInBackground(Void... args) {
                // Stays null when the task throws; onPostExecute then routes to onError and
                // ignores this value.
                T result = null;
                try {
                    result = runBackgroundTask();
                } catch(Exception e) {
                    exception = e;
                }
                return result;
            }

            /** Processes the result of the background task. */
            @Override
            protected void onPostExecute(T result) {
                // Marks the run finished so a later cancel() does not try to cancel a task that
                // has already completed.
                done = true;

                // Cancellation takes priority over both a stored exception and a result, so
                // exactly one of the three callbacks runs.
                if(isCancelled()) {
                    onCancel();
                } else if(exception != null) {
                    onError(exception);
                } else {
                    onSuccess(result);
                }
            }

            /** Processes cancelation of the background task. */
            @Override
            protected void onCancelled(T result) {
                onCancel();
            }

        };

        // Reset before starting so a previous run's completion does not block cancel() on this
        // run.
        done = false;
        task.execute();
    }

    public void cancel() {
        if(!done) {
            task.cancel(true);
        }
    }

    /** Executes the background task. */
    public abstract T runBackgroundTask() throws Exception;

    /**
     * Processes the result of the background task.
     *
     * @param result The value returned by {@link #runBackgroundTask()}.
     */
    public abstract void onSuccess(T result);

    /**
     * Handles errors that occur during execution of the background task.
     *
     * @param error The exception thrown by the background task.
     */
    public abstract void onError(Exception error);

    /** Processes cancelation of the background task. */
    public abstract void onCancel();
}
