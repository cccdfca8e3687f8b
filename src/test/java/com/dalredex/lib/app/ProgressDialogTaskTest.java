/*
 * Checks that cancelling a ProgressDialogTask after it has started closes its dialog and keeps
 * processResult from running, even when the background work finishes later.
 */
package com.dalredex.lib.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogTaskTest {

	@Test
	public void aCallersCancelClosesTheDialogAndDropsTheResult() {
		final List<Runnable> held = new ArrayList<Runnable>();
		// The executor only collects runnables, so the background step runs when the test chooses,
		// here after the cancel.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final List<String> processed = new ArrayList<String>();
		ProgressDialogTask<String> task = new ProgressDialogTask<String>(activity, "Loading", true) {
			@Override
			public String runBackgroundTask() {
				return "result";
			}

			@Override
			public void processResult(String result) {
				processed.add(result);
			}
		};
		task.execute();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		task.cancel();
		// Runs the held background step late, after the cancel.
		held.get(0).run();
		// Drains the main looper, so any completion posted by the task runs before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(processed.isEmpty());
	}
}
