/*
 * While scanning is true, sends animHandler a rising frame number every 101 ms, just over each 100
 * ms rotation step; once scanning ends, sends -1 two seconds later to close the activity.
 */
package teldenex.clean.activity;

import android.os.Message;

final class ProgressThread extends Thread {

	final CleanActivity activity;

	ProgressThread(CleanActivity cleanActivity) {
		activity = cleanActivity;
	}

	@Override
	public final void run() {
		super.run();
		int i = 0;
		Message message;
		while (true){
			message = new Message();
			if (activity.scanning) {
				message.arg1 = i++;
				activity.animHandler.sendMessage(message);
				try {
					sleep(101L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else
				break;
		}
		message.arg1 = -1;
		activity.animHandler.sendMessageDelayed(message, 2000L);
	}
}
