/*
 * Polls the owning TaskDialogFragment's task on the handler's thread, moving the progress bar and
 * re-posting itself every 100 ms until the task ends, then dismisses the dialog.
 */
package com.rentevio.ik.filemanager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {
	
	final TaskDialogFragment owner;
	
	TaskHandler(TaskDialogFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Without a view it returns without re-posting, so polling stops until onShow() or
		// onResume() posts again.
		if (owner.getView() == null)
			return;
		
		if (owner.task == null || owner.task.isCancelled() || owner.task.isFinished()) {
			// Reports success only when the task reached 100 without failing; a cancelled or failed
			// task is just dismissed.
			if (owner.task != null && !owner.task.isFailed() && owner.task.getProgress() == 100) {
				Activity activity = owner.getActivity();
				if (activity != null && activity instanceof TaskListener) {
					TaskListener listener = (TaskListener) activity;
					if (owner.task instanceof FtpDownloadTask)
						listener.onDownloadDone(owner.task);
					else if (owner.task instanceof FtpUploadTask)
						listener.onUploadDone(owner.task);
				}
			}
			
			owner.dismiss();
			return;
		}
		
		if (owner.task != null) {
			owner.progressBar.setProgress(owner.task.getProgress());
			// Reuses msg.what, so the fragment's removeMessages(1) also cancels this loop.
			sendEmptyMessageDelayed(msg.what, 100);
		}
	}

}
