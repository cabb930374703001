/*
 * Runs on the main looper and turns each progress message into one 100 ms rotation step of the go
 * icon, or closes the activity when arg1 is -1.
 */
package teldenex.clean.activity;

import android.os.Handler;
import android.os.Message;
import android.view.animation.RotateAnimation;

final class AnimHandler extends Handler {
	final CleanActivity activity;

	AnimHandler(CleanActivity cleanActivity) {
		activity = cleanActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// ProgressThread sends -1 once, two seconds after scanning stops.
		if (msg.arg1 == -1) {
			activity.finish();
			return;
		}
		// Ten 36-degree steps make a full turn. For example, arg1 13 gives frame 3, which rotates
		// from 108 to 144 degrees.
		int frame = msg.arg1 % 10;

		activity.rotateAnimation = new RotateAnimation(
				36 * (float) frame,
				36 * (float) (frame + 1),
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		activity.rotateAnimation.setDuration(100L);
		activity.rotateAnimation.setRepeatCount(0);
		activity.rotateAnimation.setFillAfter(true);
		activity.iv_clean_go.setAnimation(activity.rotateAnimation);
	}
}
