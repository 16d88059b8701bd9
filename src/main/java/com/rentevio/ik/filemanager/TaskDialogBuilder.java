/*
 * Builder for TaskDialogFragment that adds the chosen task id to the dialog arguments under
 * "task_id", where TaskDialogFragment.build() reads it to find the task.
 */
package com.rentevio.ik.filemanager;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;

public class TaskDialogBuilder extends SimpleDialogFragment.SimpleDialogBuilder {
	
	private long taskId;
	
	protected TaskDialogBuilder(Context context, FragmentManager fragmentManager,
			Class clazz) {
		super(context, fragmentManager, clazz);
	}
	
	public TaskDialogBuilder setTaskId(long taskId) {
		this.taskId = taskId;
		return this;
	}
	
	@Override
	protected Bundle prepareArguments() {
		Bundle args = super.prepareArguments();
		args.putLong("task_id", taskId);
		return args;
	}

	/**
	 * Returns this builder's own type, so chained setters keep setTaskId() reachable.
	 */
	@Override
	protected TaskDialogBuilder self() {
		return this;
	}
	
}
