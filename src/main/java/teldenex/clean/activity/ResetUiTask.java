/*
 * Posts message 9 so CleanHandler shows zero results and ends the spinner.
 */
package teldenex.clean.activity;

final class ResetUiTask implements Runnable {

	final CleanActivity activity;

	ResetUiTask(CleanActivity cleanActivity) {
		activity = cleanActivity;
	}

	@Override
	public final void run() {
		activity.cleanHandler.sendEmptyMessage(9);
	}
}
