/*
 * On a worker thread, records available memory and the running process list for the later memory
 * comparison and process kills, then reports with message 3 whether or not any processes were
 * found.
 */
package teldenex.clean.activity;

import teldenex.clean.util.SystemInfoUtil;

final class ScanTasksTask implements Runnable {

	final CleanActivity activity;

	ScanTasksTask(CleanActivity cleanActivity) {
		activity = cleanActivity;
	}

	@Override
	public final void run() {
		activity.memoryBefore = SystemInfoUtil.getAvailMemory(activity.getApplicationContext());
		activity.runningTasks = SystemInfoUtil.getRunningProcesses(activity.getApplicationContext());
		if (activity.runningTasks == null || activity.runningTasks.size() == 0) {
			activity.cleanHandler.sendEmptyMessage(3);
		} else {
			activity.cleanHandler.sendEmptyMessage(3);
		}
	}
}
