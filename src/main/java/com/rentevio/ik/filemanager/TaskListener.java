/*
 * Callbacks the hosting activity implements to hear of finished or cancelled transfers.
 */
package com.rentevio.ik.filemanager;

public interface TaskListener {
	
	void onDownloadDone(Task task);
	
	void onUploadDone(Task task);
	
	void onDownloadCancelled(Task task);
	
	void onUploadCancelled(Task task);
	
}
