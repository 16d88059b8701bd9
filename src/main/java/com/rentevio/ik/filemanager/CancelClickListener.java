/*
 * Routes a click on the task dialog's cancel button to cancelTask() on the owning
 * TaskDialogFragment.
 */
package com.rentevio.ik.filemanager;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	
	final TaskDialogFragment owner;
	
	CancelClickListener(TaskDialogFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		owner.cancelTask();
	}
	
}
