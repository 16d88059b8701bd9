package com.rentevio.ik.filemanager;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Builder that passes the task id to the dialog under "task_id".
 */
public class TaskDialogBuilder extends com.avast.android.dialogs.b.e {
	
	private long taskId;
	
	protected TaskDialogBuilder(Context context, FragmentManager fragmentManager,
			Class clazz) {
		super(context, fragmentManager, clazz);
	}
	
	@Override
	protected com.avast.android.dialogs.a.a_2 a() {
		// Returns this, so chained calls keep the subclass type.
		return asBuilder();
	}
	
	public TaskDialogBuilder setTaskId(long taskId) {
		this.taskId = taskId;
		return this;
	}
	
	@Override
	protected Bundle b() {
		Bundle args = super.b();
		// The default id of 0 matches no task, because ids start at 1.
		args.putLong("task_id", taskId);
		return args;
	}

	@Override
	protected com.avast.android.dialogs.b.e d() {
		return asBuilder();
	}
	
	protected TaskDialogBuilder asBuilder() {
		return this;
	}
	
}
