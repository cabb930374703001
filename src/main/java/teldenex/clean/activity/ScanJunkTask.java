/*
 * Collects files from the scan root on a worker thread, stores them in junkFiles, then reports
 * with message 0; both branches send the same message, so an empty result goes on the same way.
 */
package teldenex.clean.activity;

import teldenex.clean.util.ApkScanner;

final class ScanJunkTask implements Runnable {
	final CleanActivity activity;
	private final ApkScanner scanner;

	ScanJunkTask(CleanActivity cleanActivity, ApkScanner scanner) {
		activity = cleanActivity;
		this.scanner = scanner;
	}

	@Override
	public final void run() {
		activity.junkFiles = scanner.findApkFiles(activity.file);
		if (activity.junkFiles == null || activity.junkFiles.size() == 0) {
			activity.cleanHandler.sendEmptyMessage(0);
		} else {
			activity.cleanHandler.sendEmptyMessage(0);
		}
	}
}
