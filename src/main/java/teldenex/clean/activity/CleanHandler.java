/*
 * Drives the clean as a chain of message codes on the main thread. The scan reports 0 and 3 each
 * bump finishedSteps and queue 8, which starts the clean once both have arrived. Then 4 kills
 * processes and reads memory, 5 shows the freed memory and sends 1, 1 deletes junk files, 2 shows
 * the file count, and 6 marks the end by clearing scanning. Code 9 handles a missing storage root,
 * and 7 finishes the activity.
 */
package teldenex.clean.activity;

import android.os.Handler;
import android.os.Message;

import java.io.File;

import teldenex.clean.model.JunkFile;
import teldenex.clean.model.TaskInfo;
import teldenex.clean.util.SystemInfoUtil;

final class CleanHandler extends Handler {

	final CleanActivity activity;

	CleanHandler(CleanActivity cleanActivity) {
		activity = cleanActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				activity.finishedSteps++;
				if (activity.junkFiles != null && activity.junkFiles.size() != 0) {
					activity.iv_icon2.setBackgroundResource(R.drawable.download_ic_success);
					activity.tv_search2.setText(activity.getString(R.string.check_done));
				}
				activity.cleanHandler.sendEmptyMessageDelayed(8, 2000L);
				break;
			case 1:
				if (activity.junkFiles != null && activity.junkFiles.size() != 0) {
					// go on to the result step even if some files could not be deleted
					for (JunkFile file : activity.junkFiles) {
						new File(file.getPath()).delete();
					}
					activity.cleanHandler.sendEmptyMessageDelayed(2, 2000L);
				} else {
					activity.cleanHandler.sendEmptyMessageDelayed(2, 1000L);
				}
				break;
			case 2:
				activity.doneCount++;
				activity.iv_icon2.setBackgroundResource(R.drawable.download_ic_fail2);
				if (activity.junkFiles != null && activity.junkFiles.size() != 0) {
					activity.tv_search2.setText(activity.getString(R.string.delete) +
							activity.junkFiles.size() + activity.getString(R.string.junk_file));
				} else {
					activity.tv_search2.setText(activity.getString(R.string.no_trash_file));
				}
				activity.cleanHandler.sendEmptyMessage(6);
				break;
			case 3:
				activity.finishedSteps++;
				activity.iv_icon1.setBackgroundResource(R.drawable.download_ic_success);
				activity.tv_search1.setText(activity.getString(R.string.check_done));
				activity.cleanHandler.sendEmptyMessageDelayed(8, 2000L);
				break;
			case 4:
				// ScanTasksTask assigns runningTasks before it sends 3, so the list is set by the
				// time 4 runs; every package except the one named here is killed.
				for (TaskInfo task : activity.runningTasks) {
					if (!task.getPackageName().equals("com.atet.tvgamepad")) {
						activity.activityManager.killBackgroundProcesses(task.getPackageName());
					}
				}
				activity.memoryAfter = SystemInfoUtil.getAvailMemory(activity.getApplicationContext());
				activity.cleanHandler.sendEmptyMessageDelayed(5, 1000L);
					break;
			case 5:
				activity.iv_icon1.setBackgroundResource(R.drawable.download_ic_fail2);
				// Each reading is cut to whole MB before subtracting; for example, 512 MB after
				// and 480 MB before shows 32MB, and a drop shows 0MB.
				int deletedMem = (int)(activity.memoryAfter / 1024 / 1024) - (int)(activity.memoryBefore / 1024 / 1024);
				if (deletedMem > 0) {
					activity.tv_search1.setText(activity.getString(R.string.release_memory) + deletedMem + "MB");
				} else {
					activity.tv_search1.setText(activity.getString(R.string.release_memory) + "0MB");
				}
				activity.cleanHandler.sendEmptyMessage(1);
				break;
			case 6:
				activity.scanning = false;
				activity.iv_cleaning.setText(R.string.clean_completed);
				break;
			case 7:
				activity.finish();
				break;
			case 8:
				// Runs once per scan, and only the call that sees both scans done starts cleaning.
				if (activity.finishedSteps == 2) {
					activity.iv_cleaning.setText(R.string.cleaning);
					activity.cleanHandler.sendEmptyMessage(4);
				}
				break;
			case 9:
				activity.tv_search1.setText(activity.getString(R.string.release_memory) + "0MB");
				activity.iv_icon1.setBackgroundResource(R.drawable.download_ic_fail2);
				activity.tv_search2.setText(activity.getString(R.string.no_trash_file));
				activity.iv_icon2.setBackgroundResource(R.drawable.download_ic_fail2);
				activity.cleanHandler.sendEmptyMessage(6);
				break;
		}
	}
}
