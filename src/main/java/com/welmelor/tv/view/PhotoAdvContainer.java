/*
 * Fetches a list of photo advert image URLs with matching link strings, downloads each image, and
 * hands the resulting bitmap-and-string list to the parent container for display. A
 * time-and-network receiver, registered only while the view is attached, schedules fetches on a
 * worker thread shared by every instance. The first fetch comes from a connectivity broadcast that
 * arrives while connected and before any online pass has run; after that, a fetch runs every 15
 * time ticks. The worker downloads with retries and posts the finished list back to mHandler.
 * mHandler shows the list only while the window has focus, and otherwise keeps it to replay when
 * focus returns.
 */
package com.welmelor.tv.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.welmelor.tv.mode.BmpAndStrInfo;
import com.welmelor.tv.mode.PadsInfo;
import com.welmelor.tv.mode.PadsInfoUtility;
import com.welmelor.tv.utils.WebUtility;

import java.util.ArrayList;

public class PhotoAdvContainer extends BmpAndStrContainer {
    private static final String TAG = PhotoAdvContainer.class.getSimpleName();
    /**
     * Left false, LOG does nothing; set it true to get debug output under TAG.
     */
    private static boolean DEBUG = false;

    public static void LOG(String logString) {
        if (DEBUG) {
            Log.d(TAG, "" + logString);
        }
    }

    /**
     * Message code handled by mHandler on the view's thread to display a downloaded list.
     */
    private static final int UPDATE_PHOTO_ADV = 0xff02;

    /**
     * Message code handled by mWorkHandler on the worker thread to fetch and download adverts.
     */
    private static final int GET_PADS_INFO = 0xff01;

    private Context mContext;

    /**
     * Starts true so a list delivered before any focus callback is shown at once;
     * onWindowFocusChanged keeps it in step with window focus afterwards.
     */
    private boolean mFocused = true;

    /**
     * Guards receiver registration so each attach registers once and each detach unregisters once.
     */
    private boolean mAttached;

    /**
     * Last list delivered by the worker; kept even while unfocused so it can be shown again when
     * focus returns.
     */
    private ArrayList<BmpAndStrInfo> mBmpAndStrInfos = null;

    private final TimeAndNetworkChangedReceiver mTimeAndNetworkChangedReceiver = new TimeAndNetworkChangedReceiver();
    /**
     * 刷新时间,分钟
     */
    private volatile long mPadsInfoRefreshTime;

    /**
     * True once a fetch pass has finished while the network was up, even if every attempt failed.
     * It enables the 15-tick refresh and blocks connectivity-triggered fetches. It is written on
     * the worker thread and read by the receiver on the main thread, hence volatile.
     */
    private volatile boolean mPadsInfoRefreshed;

    /**
     * One worker thread for the whole class, started in the static block at the end. Class
     * initialisation finishes before any constructor runs, so mWorkHandler can take its looper.
     * Network and image downloads, including their 3-minute retry sleeps, run here rather than on
     * the UI thread, and passes from several instances queue behind each other.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread(PhotoAdvContainer.class.getSimpleName());


    public PhotoAdvContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        mContext = context;
    }

    @Override
    public void updateData(ArrayList<BmpAndStrInfo> bmpAndStrInfos) {
        super.updateData(bmpAndStrInfos);
    }

    /**
     * Collapses repeated triggers: any pending fetch is dropped and one new fetch is queued 10
     * seconds out, so a burst of broadcasts leads to a single pass.
     */
    private void sendMsgOfGetPadsInfo() {
        Message msg = mWorkHandler.obtainMessage();
        msg.what = GET_PADS_INFO;
        mWorkHandler.removeMessages(GET_PADS_INFO);
        mWorkHandler.sendMessageDelayed(msg,10 * DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Queues a finished list on the view-thread handler after 10 seconds, replacing any list still
     * waiting; a null list is only logged.
     */
    private void sendMsgOfUpdatePhotoAdv(ArrayList<BmpAndStrInfo> bmpAndStrInfos) {
        if (bmpAndStrInfos != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = UPDATE_PHOTO_ADV;
            msg.obj = bmpAndStrInfos;
            mHandler.removeMessages(UPDATE_PHOTO_ADV);
            mHandler.sendMessageDelayed(msg,10 * DateUtils.SECOND_IN_MILLIS);
        }else{
            LOG("sendMsgOfUpdatePhotoAdv() is null!!!");
        }

    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the view; updatePhotoAdv and updateData therefore run there.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PHOTO_ADV: {

                    updatePhotoAdv((ArrayList<BmpAndStrInfo>)msg.obj);
                    break;
                }
            }

        }

    };

    /**
     * Binds to the shared worker looper; getLooper waits until the started thread has prepared it.
     */
    private final Handler mWorkHandler = new Handler(sWorkerThread.getLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_PADS_INFO: {
                    getPadsInfo();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the worker thread. Without a connection it only resets the counter and clears
     * mPadsInfoRefreshed, so the next connectivity broadcast retries. With a connection it tries
     * up to three times, sleeping 3 minutes after each failure, so a fully failing pass takes
     * about 9 minutes; an interrupt ends the retries. Any online pass ends with the counter reset
     * and mPadsInfoRefreshed set, which leaves further refreshes to the 15-tick timer.
     */
    private void getPadsInfo() {

        boolean networkConnState = WebUtility.getNetworkConnState(mContext);
        if (networkConnState) {
            PadsInfoUtility padsInfoUtility = new PadsInfoUtility(mContext);
            int type = WebUtility.getNetworkConnType(mContext);
            // A connection type of -1 skips the fetch, yet the pass is still marked done below.
            if (-1 != type) {
                String lanmac = WebUtility.getMacAddressFormat(mContext, ConnectivityManager.TYPE_ETHERNET);
                String wlanmac = WebUtility.getMacAddressFormat(mContext, ConnectivityManager.TYPE_WIFI);
                int loop = 0;

                while (loop < 3) {
                    LOG("loop " + loop + " " + Thread.currentThread().getId() + " " + Thread.currentThread().getName());
                    try {
                        // init is repeated on every attempt; an exception from it, from the fetch,
                        // or from getPhotoAdv counts as one failed attempt.
                        padsInfoUtility.init(lanmac, wlanmac);
                        PadsInfo padsInfo = padsInfoUtility.getPadsInfo();
                        getPhotoAdv(padsInfo);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ++loop;
                        try {
                            Thread.sleep(3 * DateUtils.MINUTE_IN_MILLIS);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                            break;
                        }
                        continue;
                    }
                }
            }
            mPadsInfoRefreshTime = 0;
            mPadsInfoRefreshed = true;
        } else {
            mPadsInfoRefreshTime = 0;
            mPadsInfoRefreshed = false;
        }
    }

    /**
     * Downloads each advert image (three tries, 3 minutes apart) and pairs it with the string at
     * the same index of getPhotoUrlAdvs, which must be at least as long. Empty entries are
     * skipped. A list is posted only if the loop reaches the end; a null link string or an image
     * that never loads stops it early. Example: with three adverts where the second fails, i stops
     * at 1, not 3, so the partial list is cleared and the shown list stays as it was.
     */
    private void getPhotoAdv(final PadsInfo photoAdv) {
        if (photoAdv != null) {
            String[] advs = photoAdv.getPhotoAdvs();
            String[] urlAdvs = photoAdv.getPhotoUrlAdvs();
            int ilen = advs.length;

            ArrayList<BmpAndStrInfo> bmpAndStrInfos = new ArrayList<BmpAndStrInfo>(ilen);
            int i;
            for ( i = 0; i < ilen; i++) {
                Bitmap bitmap = null;
                String adv = advs[i];
                String urlAdv = urlAdvs[i];
                if (!TextUtils.isEmpty(adv)) {
                    if (adv != null && urlAdv != null) {
                        int loop = 0;
                        while (loop < 3) {
                            try {
                                bitmap = WebUtility.getBitmapFromURL(adv);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                ++loop;
                                try {
                                    Thread.sleep(3 * DateUtils.MINUTE_IN_MILLIS);
                                    continue;
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                    break;
                                }
                            }
                        }
                        if (bitmap != null) {
                            BmpAndStrInfo bmpAndStrInfo = new BmpAndStrInfo();
                            bmpAndStrInfo.setBitmap(bitmap);
                            bmpAndStrInfo.setString(urlAdv);
                            bmpAndStrInfos.add(bmpAndStrInfo);
                            LOG("Adv" + i + "." + adv + " UrlAd" + i + "." + urlAdv);
                            continue;
                        }
                        LOG("getBitmap null Adv" + i + "." + adv);
                        break;
                    }
                    LOG("Adv or UrlAd is null!!!");
                    break;
                }
            }
            if(ilen == i){
                sendMsgOfUpdatePhotoAdv(bmpAndStrInfos);
            }else{
                bmpAndStrInfos.clear();
            }
        }
    }

    /**
     * Always stores the list but pushes it to the parent only while focused; onWindowFocusChanged
     * replays it later.
     */
    private void updatePhotoAdv(ArrayList<BmpAndStrInfo> bmpAndStrInfos) {

        mBmpAndStrInfos = bmpAndStrInfos;
        if (mFocused) {
            updateData(mBmpAndStrInfos);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LOG("onAttachedToWindow()");
        if (!mAttached) {
            // register
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_TIME_TICK);//时间改变会出现此action，一分钟发送一次。
            mContext.registerReceiver(mTimeAndNetworkChangedReceiver, filter);

            mAttached = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LOG("onDetachedFromWindow()");
        if (mAttached) {
            // un register
            mContext.unregisterReceiver(mTimeAndNetworkChangedReceiver);

            mAttached = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LOG("onWindowFocusChanged." + hasWindowFocus);

        // The flag is set before posting, and the posted runnable reads mBmpAndStrInfos only when
        // it runs, so it shows the newest list.
        mFocused = hasWindowFocus;
        // getHandler is null while detached, so no replay happens then.
        if (hasWindowFocus && (getHandler() != null)) {
            getHandler().post(new Runnable() {
                public void run() {
                    if(mBmpAndStrInfos != null){
                        updateData(mBmpAndStrInfos);
                    }
                }
            });
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }


    final class TimeAndNetworkChangedReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            LOG("Action." + intent.getAction() + " mFocused." + mFocused);

            String action = intent.getAction();
            if (action == null) {
                return;
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                // Counts ticks since the last pass. Example: the counter is 14 and a tick makes it
                // 15; with mPadsInfoRefreshed true it resets to 0 and a fetch is queued, which
                // itself starts 10 seconds later.
                ++mPadsInfoRefreshTime;
                //每15分钟重新获取一次广告。

                if (mPadsInfoRefreshed && (mPadsInfoRefreshTime >= 15)) {
                    mPadsInfoRefreshTime = 0;
                    sendMsgOfGetPadsInfo();
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Acts only while no online pass has completed, which gives the first fetch; later
                // connectivity changes do not add fetches.
                if(!mPadsInfoRefreshed && WebUtility.getNetworkConnState(mContext)){
                    mPadsInfoRefreshTime = 0;
                    sendMsgOfGetPadsInfo();
                }
            }
            LOG("TimeAndNetworkChangedReceiver action = " + action + " time." + mPadsInfoRefreshTime);
        }
    }

    static {
        // Starts the shared worker thread when the class is initialised.
        sWorkerThread.start();
    }
}
