/*
 * Shows a modal progress dialog for one transfer task, found by the id in its arguments. build()
 * adds a title, a progress bar and a cancel button only while the task is still live. A
 * TaskHandler polls the task every 100 ms, updating the bar and dismissing the dialog once the
 * task ends. Cancelling through the button or the back key stops the task and notifies the
 * activity if it is a TaskListener.
 */
package com.rentevio.ik.filemanager;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.rentevio.whiteboard.R;

public class TaskDialogFragment extends SimpleDialogFragment {
	
	Task task;
	ProgressBar progressBar;
	private Handler handler = new TaskHandler(this);
	
	public static TaskDialogBuilder newBuilder(Context context, FragmentManager fragmentManager) {
        return new TaskDialogBuilder(context, fragmentManager, TaskDialogFragment.class);
    }
	
	@Override
	protected Builder build(Builder builder) {
		builder = super.build(builder);
		Bundle args = getArguments();
		if (args != null)
			task = TransferManager.getInstance().findTask(args.getLong("task_id", 0L));
		
		// With no live task, only the base content is built, with no progress bar or cancel
		// button.
		if (task == null || task.isCancelled() || task.isFinished())
			return builder;
		
		// Other Task types get no title of their own.
		if (task instanceof FtpDownloadTask)
			builder.setTitle(R.string.downloading);
		else if (task instanceof FtpUploadTask)
			builder.setTitle(R.string.uploading);
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_task, null);
		progressBar = (ProgressBar) layout.findViewById(R.id.progress);
		progressBar.setMax(100);
		progressBar.setProgress(task.getProgress());
		
		builder.setView(layout);
		// The listener calls cancelTask() on this fragment.
		builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
		return builder;
	}
	
	public void cancelTask() {
		if (task != null) {
			task.cancel();
			
			Activity activity = getActivity();
			if (activity != null && activity instanceof TaskListener) {
				TaskListener listener = (TaskListener) activity;
				if (task instanceof FtpDownloadTask)
					listener.onDownloadCancelled(task);
				else if (task instanceof FtpUploadTask)
					listener.onUploadCancelled(task);
			}
			
			// Clearing task makes repeated calls do nothing and makes the poller dismiss without
			// reporting success.
			task = null;
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Stops an outside touch from cancelling, since onCancel() cancels the transfer.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		cancelTask();
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		super.onShow(dialog);
		// Starts the polling loop. It is started here and in onResume() and stopped in onPause(), so
		// it runs only while the dialog is active; a start drops a queued poll first, so one loop runs.
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		handler.removeMessages(1);
	}
	
}
