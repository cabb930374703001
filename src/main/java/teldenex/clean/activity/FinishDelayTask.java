/*
 * Closes the activity after sleeping two seconds on the thread that runs it, which in
 * CleanActivity is the main thread.
 */
package teldenex.clean.activity;

final class FinishDelayTask implements Runnable {

	final CleanActivity activity;

	FinishDelayTask(CleanActivity cleanActivity) {
		activity = cleanActivity;
	}

	@Override
	public final void run() {
		try {
			Thread.currentThread().sleep(2000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		activity.finish();
	}
}
