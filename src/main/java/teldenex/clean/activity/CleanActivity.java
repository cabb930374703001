/*
 * Shows a cleaning screen scaled to the display, starts a spinner, then runs two background scans
 * whose results drive a message-based state machine in CleanHandler. ScanJunkTask fills junkFiles;
 * ScanTasksTask fills memoryBefore and runningTasks. Both report to cleanHandler, which kills
 * processes, deletes files and updates the texts. These fields are shared with those helpers
 * across threads without locking. If the storage root is missing, the screen shows zero results
 * and closes instead.
 */
package teldenex.clean.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import teldenex.clean.model.JunkFile;
import teldenex.clean.model.TaskInfo;
import teldenex.clean.util.ApkScanner;
import teldenex.clean.util.DensityUtil;

public class CleanActivity extends Activity {
	private float density;
	private int height;
	private int width;
	protected ImageView iv_clean_go;
	private int versionCode;
	private String versionName;

	protected RotateAnimation rotateAnimation;
	protected File file;
	protected ActivityManager activityManager;
	protected TextView iv_cleaning;
	protected TextView tv_search1;
	protected ImageView iv_icon1;
	protected TextView tv_search2;
	protected ImageView iv_icon2;

	protected List<JunkFile> junkFiles;
	protected List<TaskInfo> runningTasks;
	protected long memoryBefore;
	protected long memoryAfter;

	/**
	 * Both handlers are built while the activity is constructed on the main thread, so their
	 * messages run on the main looper and can touch views.
	 */
	Handler cleanHandler = new CleanHandler(this);
	Handler animHandler = new AnimHandler(this);
	protected int doneCount = 0;
	/**
	 * Counts finished scans; CleanHandler case 8 starts cleaning only when this reaches 2, so the
	 * two scans can end in either order.
	 */
	protected int finishedSteps = 0;
	/**
	 * Read by ProgressThread on its own thread and cleared by CleanHandler case 6; the spinner
	 * keeps turning while it is true.
	 */
	protected boolean scanning = true;
	private Thread thread = new ProgressThread(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_clean);

		// DensityUtil.init must run before the three static reads below, which all the layout math
		// depends on.
		DensityUtil.init(this);
		density = DensityUtil.density;
		width = DensityUtil.width;
		height = DensityUtil.height;
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		//left
		LinearLayout llayout_clean_left = (LinearLayout) findViewById(R.id.llayout_clean_left);
		LayoutParams llp_clean_left = llayout_clean_left
				.getLayoutParams();
		// Sizes are given for a 1920x1080 design and scaled to the real screen; for example, on a
		// 1280x720 screen this width is 1280/1920*1058 = 705 px.
		llp_clean_left.width = (int) (width / 1920f * 1058);
		llp_clean_left.height = (int) (height / 1080f * 635);
		llayout_clean_left.setLayoutParams(llp_clean_left);

		ImageView iv_clean_circle = (ImageView) findViewById(R.id.iv_clean_circle);
		LayoutParams lp_clean_circle = iv_clean_circle
				.getLayoutParams();
		lp_clean_circle.width = (int) (width / 1920f * 335);
		// Height is also derived from width, so the circle stays square on any aspect ratio.
		lp_clean_circle.height = (int) (width / 1920f * 335);
		((FrameLayout.LayoutParams) lp_clean_circle).leftMargin = (int) (width / 1920f * 40);
		iv_clean_circle.setLayoutParams(lp_clean_circle);

		iv_clean_go = (ImageView) findViewById(R.id.iv_clean_go);
		LayoutParams lp_clean_go = iv_clean_go
				.getLayoutParams();
		lp_clean_go.width = (int) (width / 1920f * 224);
		lp_clean_go.height = (int) (width / 1920f * 224);
		((FrameLayout.LayoutParams) lp_clean_go).leftMargin = (int) (width / 1920f * 40);
		iv_clean_go.setLayoutParams(lp_clean_go);

		iv_cleaning = (TextView) findViewById(R.id.iv_cleaning);
		LayoutParams lp_cleaning = iv_cleaning
				.getLayoutParams();
		lp_cleaning.width = (int) (width / 1920f * 262);
		lp_cleaning.height = (int) (height / 1080f * 63);
		((FrameLayout.LayoutParams) lp_cleaning).topMargin = (int) (height / 1080f * 491);
		((FrameLayout.LayoutParams) lp_cleaning).leftMargin = (int) (width / 1920f * 130);
		iv_cleaning.setLayoutParams(lp_cleaning);

		//right
		LinearLayout llayout_clean_right1 = (LinearLayout) findViewById(R.id.llayout_clean_right1);
		LayoutParams llp_clean_right1 = llayout_clean_right1
				.getLayoutParams();
		((LinearLayout.LayoutParams) llp_clean_right1).topMargin = (int) (height / 1080f * 130);
		((LinearLayout.LayoutParams) llp_clean_right1).leftMargin = (int) (width / 1920f * 130);
		llayout_clean_right1.setLayoutParams(llp_clean_right1);

		//right1
		LinearLayout llayout_right_top1 = (LinearLayout) findViewById(R.id.llayout_right_top1);
		LayoutParams llp_right_top1 = llayout_right_top1
				.getLayoutParams();
		((LinearLayout.LayoutParams) llp_right_top1).topMargin = (int) (height / 1080f * 88);
		((LinearLayout.LayoutParams) llp_right_top1).leftMargin = (int) (width / 1920f * 130);
		llayout_right_top1.setLayoutParams(llp_right_top1);

		tv_search1 = (TextView) findViewById(R.id.tv_search1);
		LayoutParams lp_search1 = tv_search1
				.getLayoutParams();
		((LinearLayout.LayoutParams) lp_search1).leftMargin = (int) (width / 1920f * 250);
		// The value is multiplied by density and then read as dip, which scales it by density
		// again, giving 25 times density squared in pixels.
		tv_search1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25 * density);
		tv_search1.setLayoutParams(lp_search1);

		iv_icon1 = (ImageView) findViewById(R.id.iv_icon1);
		LayoutParams lp_icon1 = iv_icon1
				.getLayoutParams();
		lp_icon1.width = (int) (width / 1920f * 69);
		lp_icon1.height = (int) (height / 1080f * 71);
		iv_icon1.setLayoutParams(lp_icon1);

		//right2
		tv_search2 = (TextView) findViewById(R.id.tv_search2);
		LayoutParams lp_search2 = tv_search2
				.getLayoutParams();
		((LinearLayout.LayoutParams) lp_search2).leftMargin = (int) (width / 1920f * 250);
		tv_search2.setLayoutParams(lp_search2);
		tv_search2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25 * density);

		iv_icon2 = (ImageView) findViewById(R.id.iv_icon2);
		LayoutParams lp_icon2 = iv_icon2
				.getLayoutParams();
		lp_icon2.width = (int) (width / 1920f * 69);
		lp_icon2.height = (int) (height / 1080f * 71);
		iv_icon2.setLayoutParams(lp_icon2);

		//right3
		TextView tv_num1 = (TextView) findViewById(R.id.tv_num1);
		LayoutParams tv_num_lp1 = tv_num1
				.getLayoutParams();
		((LinearLayout.LayoutParams) tv_num_lp1).leftMargin = (int) (width / 1920f * 40);
		((LinearLayout.LayoutParams) tv_num_lp1).bottomMargin = (int) (height / 1080f * 10);
		tv_num1.setLayoutParams(tv_num_lp1);
		tv_num1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32 * density);

		TextView tv_num2 = (TextView) findViewById(R.id.tv_num2);
		LayoutParams tv_num_lp2 = tv_num2
				.getLayoutParams();
		((LinearLayout.LayoutParams) tv_num_lp2).leftMargin = (int) (width / 1920f * 40);
		((LinearLayout.LayoutParams) tv_num_lp2).bottomMargin = (int) (height / 1080f * 10);
		tv_num2.setLayoutParams(tv_num_lp2);
		tv_num2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32 * density);

		//init completed.
		thread.start();

		try {
			PackageInfo information = this.getPackageManager().getPackageInfo(
					this.getPackageName(), (0));
			versionCode = information.versionCode;
			versionName = information.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Scans shared storage when it is mounted; otherwise it falls back to a fixed system path.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			file = Environment.getExternalStorageDirectory();
		} else {
			file = new File("/data/data");
		}

		// With no root to scan, ResetUiTask posts message 9 after 2 s to show empty results, and
		// FinishDelayTask runs after 3 s, sleeps 2 s more on the main thread, then closes the
		// screen.
		if (file == null || !file.exists()) {
			new Handler().postDelayed(new ResetUiTask(this), 2000L);
			new Handler().postDelayed(new FinishDelayTask(this), 3000L);
		} else {
			// Each scan runs on its own thread and reports back only through cleanHandler;
			// cleaning starts after both have reported.
			new Thread(new ScanJunkTask(this, new ApkScanner(getApplicationContext()))).start();
			new Thread(new ScanTasksTask(this)).start();
		}
	}

	@Override
    protected void onPause() {
		super.onPause();
	}

	@Override
    protected void onResume() {
		super.onResume();
	}
}
