/*
 * Runs a rotating display of downloaded ad images, each with a scrolling caption, inside a
 * RelativeLayout, and reports touches on the shown ad to a listener. A broadcast receiver
 * registered while attached starts fetches on time ticks and connectivity changes. These fetches
 * pass through one main-thread Handler as a chain of messages (fetch info, info fetched, fetch
 * images, images fetched), and the network work runs on new threads that post their results back.
 * When a complete image list arrives, setData resizes the child views to match it and records each
 * position's version, URL and played flag in the default SharedPreferences. It then restarts a
 * five-second rotation that fades one child out and the next in while the window has focus.
 */
package com.welmelor.tv.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welmelor.tv.R;
import com.welmelor.tv.mode.VadsBmpAndStrInfo;
import com.welmelor.tv.mode.VadsInfo;
import com.welmelor.tv.mode.VadsInfoUtility;
import com.welmelor.tv.utils.WebUtility;

import java.util.ArrayList;

/**
 * Child views are addressed by index: each carries its index as its tag, which onTouch uses to
 * pick the matching entry from mViewBmpAndStrInfos.
 */
public class VideoAdvContainer extends RelativeLayout implements View.OnTouchListener{

    private static final String TAG = VideoAdvContainer.class.getSimpleName();
    /**
     * All debug logging in this class is gated on this flag, which starts false.
     */
    private static boolean DEBUG = false;

    public static String SDCARD_PATH = "/storage/emulated/legacy/Android/data/";
    public static String VADS_DIR = "Vads/";

    /**
     * Captured in init; receiver registration, the SharedPreferences helpers and newView all
     * depend on it.
     */
    private Context mContext;

    /**
     * Ads currently bound to the views, indexed like mViews; checkVersionToUpdate compares
     * incoming versions against it and onTouch reads from it. Only updateSP replaces it.
     */
    private ArrayList<VadsBmpAndStrInfo> mViewBmpAndStrInfos;
    /**
     * One container per ad, created by newView as children of this layout; setData grows or
     * shrinks it to the size of the incoming list.
     */
    private ArrayList<RelativeLayout> mViews = new ArrayList<RelativeLayout>();
    /**
     * Guards receiver registration so it happens once per attach and unregister only follows a
     * register.
     */
    private boolean mAttached;
    /**
     * Starts true and tracks window focus. While false, downloaded lists are stored but not shown,
     * and the rotation chain stops at its next step.
     */
    private boolean mFocused = true;

    /**
     * Written by fetch threads and read on the main thread by the receiver, hence volatile. True
     * after a fetch attempt ran with a connection, so later fetches wait for the 15-tick interval.
     * False lets the next connectivity broadcast with a network start a fetch.
     */
    private volatile boolean mVadsInfoRefreshed;
    /**
     * Count of time ticks since the last fetch was scheduled or finished; reset to 0 in both
     * cases.
     */
    private volatile long mVadsInfoRefreshTime;
    /**
     * Last complete list from getVideoAdv, kept even while unfocused so onWindowFocusChanged can
     * apply it when focus returns.
     */
    private ArrayList<VadsBmpAndStrInfo> mBmpAndStrInfos = null;
    private final TimeAndNetworkChangedReceiver mTimeAndNetworkChangedReceiver = new TimeAndNetworkChangedReceiver();
    /**
     * Marks that no child is the current one; mPosition itself starts at Java's default 0, not at
     * this value.
     */
    private final int DEFAULT_POSITION = -1;
    /**
     * Index in mViews of the child treated as currently shown by the rotation, or
     * DEFAULT_POSITION.
     */
    private int mPosition;

    /**
     * Callback for touches on the visible ad; it receives the bound entry and its index.
     */
    public interface VideoBmpAndStrContainerListener {
        void OnClickOfBmpAndStrListener(VadsBmpAndStrInfo bmpAndStrInfo, int position);
    }
    private VideoBmpAndStrContainerListener mListener;

    public void setListener(VideoBmpAndStrContainerListener listener) {
        mListener = listener;
    }

    /**
     * Debug logging helper; does nothing unless DEBUG is set.
     */
    public static void LOG(String str) {

        if(DEBUG) Log.d(TAG, "" + str);

    }

    {

        // The instance initializer runs before the constructor body, so mHandler exists before any
        // method can post to it. The no-argument Handler binds to the creating thread's Looper,
        // normally the UI thread, so every case below runs there and worker threads only hand
        // results back through messages.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Each message kind comes from its matching sendMsgOf method, which first removes
                // any pending message of the same kind, so at most one of each waits at a time.
                switch (msg.what) {
                    // fetch the ads info
                    case 65281: {
                        // The network access happens on a new thread started inside getVadsInfo,
                        // not on this thread.
                        getVadsInfo();
                        break;
                    }
                    // ads info fetched
                    case 65282: {
                        // The payload is the VadsInfo that sendMsgOfUpdateVadsInfo already checked
                        // for null.
                        VadsInfo vadsInfo = (VadsInfo) msg.obj;
                        updateVadsInfo(vadsInfo);
                        break;
                    }
                    // fetch the video ads
                    case 65283: {
                        VadsInfo.VideoAdvertisment videoAdvertisment = (VadsInfo.VideoAdvertisment)msg.obj;
                        getVideoAdv(videoAdvertisment);
                        break;
                    }
                    // video ads fetched
                    case 65284: {
                        @SuppressWarnings("unchecked")
                        final ArrayList<VadsBmpAndStrInfo> bitmapAndStrings = (ArrayList<VadsBmpAndStrInfo>) msg.obj;
                        // Only a list that covered every index of the advertisement arrives here;
                        // getVideoAdv drops partial downloads.
                        updateVideoAdv(bitmapAndStrings);
                        break;
                    }

                    // show the next ad
                    case 65285: {
                        // Rotation runs only while the window has focus and the view is attached
                        // (getHandler() non-null). Losing either stops the chain, because the next
                        // step is posted only from inside this case.
                        if (mFocused && mContext != null && getHandler() != null) {
                            // Posting via getHandler queues the step on the view's UI-thread
                            // queue; the step then re-arms this case, which keeps the rotation
                            // going.
                            getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    synchronized (this) {
                                        showNextScreen();
                                        // Re-arming after each step gives one rotation roughly
                                        // every five seconds.
                                        sendDelayMsgOfUpdate();
                                    }
                                }
                            });
                        }

                        break;
                    }

                    default:
                        break;
                }
            }

        };

    }

    /**
     * Constructor used when inflating from XML; init stores the context and does not read the
     * attributes.
     */
    public VideoAdvContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
    }

    /**
     * Schedules a fetch one second out. Removing pending copies first means a tick and a
     * connectivity broadcast arriving together still start a single fetch.
     */
    private void sendMsgOfGetVadsInfo() {
        Message msg = mHandler.obtainMessage();
        msg.what = 65281;

        mHandler.removeMessages(65281);
        mHandler.sendMessageDelayed(msg, 1000L);
    }

    /**
     * Called from the fetch thread; the message hands the result to the main thread after one
     * second. A null result is only logged, so the chain stops there.
     */
    private void sendMsgOfUpdateVadsInfo(VadsInfo vadsInfo) {
        if (vadsInfo != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = 65282;
            msg.obj = vadsInfo;

            mHandler.removeMessages(65282);
            mHandler.sendMessageDelayed(msg, 1000L);
        } else {
            if (DEBUG) Log.d(TAG, "sendMsgOfUpdateVadsInfo() vadsInfo is null!!!");
        }
    }

    /**
     * Forwards only the VideoAdvertisment part of the info; if that part or the info is null, the
     * chain ends with a log line.
     */
    private void sendMsgOfGetVideoAdv(VadsInfo vadsInfo) {
        if (vadsInfo != null) {
            VadsInfo.VideoAdvertisment videoAdvertisment = vadsInfo.getVideoAdvertisment();
            if (videoAdvertisment != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = 65283;
                msg.obj = videoAdvertisment;

                mHandler.removeMessages(65283);
                mHandler.sendMessageDelayed(msg, 1000L);
            } else {
                if (DEBUG) Log.d(TAG, "sendMsgOfGetVideoAdv() videoAdvertisment is null!!!");
            }

        } else {
            if (DEBUG) Log.d(TAG, "sendMsgOfGetVideoAdv() vadsInfo is null!!!");
        }
    }

    /**
     * An empty list passes this check, but setData ignores it later.
     */
    private void sendMsgOfUpdateVideoAdv(ArrayList<VadsBmpAndStrInfo> bitmapAndStrings) {
        if (bitmapAndStrings != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = 65284;
            msg.obj = bitmapAndStrings;

            mHandler.removeMessages(65284);
            mHandler.sendMessageDelayed(msg, 1000L);
        } else {
            if (DEBUG) Log.d(TAG, "sendMsgOfUpdateVideoAdv() is null!!!");
        }
    }

    /**
     * Without a connection no thread starts and the refreshed flag is cleared, so the next
     * connectivity broadcast retries at once. With a connection, the worker makes up to three
     * attempts, sleeps three minutes after each failure, and stops early if interrupted. Example:
     * two failures followed by a success take about six minutes before the result is posted.
     */
    private void getVadsInfo() {
        if (WebUtility.getNetworkConnState(mContext)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VadsInfoUtility vadsInfoUtility = VadsInfoUtility.getVadsInfoUtility();

                    int type = WebUtility.getNetworkConnType(mContext);
                    // A type of -1 skips the fetch entirely, yet the code below still marks the
                    // info as refreshed.
                    if (-1 != type) {
                        // Both MAC strings are passed to init again before every attempt.
                        String lanmac = WebUtility.getMacAddressFormat(mContext, ConnectivityManager.TYPE_ETHERNET);
                        String wlanmac = WebUtility.getMacAddressFormat(mContext, ConnectivityManager.TYPE_WIFI);

                        for (int loop = 0; 3 > loop; loop++) {
                            try {
                                vadsInfoUtility.init(lanmac, wlanmac);
                                VadsInfo vadsInfo = vadsInfoUtility.getVadsInfo();

                                sendMsgOfUpdateVadsInfo(vadsInfo);

                                // Breaks on the first attempt that does not throw;
                                // sendMsgOfUpdateVadsInfo drops a null result.
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();

                                try {
                                    // 180000 ms is three minutes; the third failed attempt also
                                    // sleeps before the loop ends.
                                    Thread.sleep(180000L);
                                } catch (InterruptedException ne) {
                                    ne.printStackTrace();

                                    break;
                                }
                            }
                        }
                    }

                    // Reached after a success, after three failures, after an interrupt or when
                    // the type was -1; in each case the next scheduled fetch waits for 15 more
                    // ticks.
                    mVadsInfoRefreshTime = 0L;
                    mVadsInfoRefreshed = true;
                }
            }).start();
        } else {
            mVadsInfoRefreshTime = 0L;
            mVadsInfoRefreshed = false;
        }
    }

    private void updateVadsInfo(VadsInfo vadsInfo) {
        if (vadsInfo != null) {
            sendMsgOfGetVideoAdv(vadsInfo);
        } else {
            if (DEBUG) Log.d(TAG, "updateUserInfo() vadsInfo is null!!!");
        }

    }

    /**
     * Builds the full list for one advertisement on a worker thread. The four arrays are read by
     * the same index up to the length of pAdvs, so each of the other three must be at least that
     * long. An index whose version differs from the shown entry downloads its pAdv image, trying
     * up to three times three minutes apart; an unchanged index reuses the shown entry without a
     * download.
     */
    private void getVideoAdv(final VadsInfo.VideoAdvertisment videoAdv) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (videoAdv != null) {

                    String[] vAdvs = videoAdv.getVideoAdvs();
                    String[] pAdvs = videoAdv.getVideoPAdvs();
                    String[] verAdvs = videoAdv.getVerAdvs();
                    String[] descAdvs = videoAdv.getDescAdvs();

                    // i is declared outside the loop so the code after it can tell whether every
                    // index finished.
                    final int ilen = pAdvs.length;
                    ArrayList<VadsBmpAndStrInfo> bmpAndStrInfos = new ArrayList<VadsBmpAndStrInfo>(ilen);
                    VadsBmpAndStrInfo bmpAndStrInfo = null;
                    int i;
                    for (i = 0; i < ilen; i++) {
                        String vAdv = vAdvs[i];
                        String pAdv = pAdvs[i];
                        String ver = verAdvs[i];
                        String desc = descAdvs[i];

                        Bitmap bitmap = null;
                        // checkVersionToUpdate returns false only when mViewBmpAndStrInfos has an
                        // entry at i with the same non-null version, and the else branch reuses
                        // that entry.
                        if (checkVersionToUpdate(ver, i)) {
                            // A missing video or preview URL aborts the whole batch, not just this
                            // index.
                            if (vAdv != null && pAdv != null) {
                                for (int loop = 0; 3 > loop; loop++) {
                                    try {
                                        bitmap = WebUtility.getBitmapFromURL(pAdv);
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        try {
                                            Thread.sleep(180000L);
                                        } catch (InterruptedException ne) {
                                            ne.printStackTrace();

                                            break;
                                        }
                                    }
                                }

                                if (bitmap != null) {
                                    bmpAndStrInfo = new VadsBmpAndStrInfo();
                                    bmpAndStrInfo.setBitmap(bitmap);
                                    bmpAndStrInfo.setString(vAdv);
                                    bmpAndStrInfo.setVersion(ver);
                                    bmpAndStrInfo.setDesc(desc);

                                    bmpAndStrInfos.add(bmpAndStrInfo);

                                    if (DEBUG)
                                        Log.d(TAG, "VAdv" + i + "." + vAdvs[i] + " PVAdv" + i + "." + pAdv + " VerAdv" + i + "." + ver + " DescAdv" + i + "." + desc);
                                } else {
                                    if (DEBUG) Log.d(TAG, "getBitmap null PVAdv" + i + "." + pAdv);

                                    // A failed download also aborts: i stays below ilen and the
                                    // list is discarded after the loop.
                                    break;
                                }
                            } else {
                                if (DEBUG)
                                    Log.d(TAG, "VAdv" + i + " or PVAdv" + i + " or VerAdv" + i + " or DescAdv" + i + " is null!!!");

                                break;
                            }
                        } else {
                            // Example: with three shown entries and index 1 unchanged, entry 1 of
                            // mViewBmpAndStrInfos goes into the new list with its bitmap, and no
                            // network call is made.
                            if (mViewBmpAndStrInfos != null && mViewBmpAndStrInfos.size() - 1 >= i) {
                                bmpAndStrInfo = mViewBmpAndStrInfos.get(i);
                            }
                            bmpAndStrInfos.add(bmpAndStrInfo);
                        }
                    }

                    // All-or-nothing: only a list with one entry per index is posted. Otherwise
                    // the partial list is cleared and the views keep their current content until a
                    // later fetch.
                    if (ilen == i) {
                        sendMsgOfUpdateVideoAdv(bmpAndStrInfos);
                    } else {
                        bmpAndStrInfos.clear();
                    }

                }

            }
        }).start();
    }


    /**
     * Stores the list first so a later focus gain can show it; while unfocused, nothing is
     * rebound.
     */
    private void updateVideoAdv(final ArrayList<VadsBmpAndStrInfo> bmpAndStrInfos) {
        mBmpAndStrInfos = bmpAndStrInfos;
        if (mFocused) {
            updateData(bmpAndStrInfos);
        }

    }

    /**
     * Preference keys are one-based, so position 0 uses VAdv1_played; apply() writes to disk
     * asynchronously.
     */
    public void setPlay(int position, boolean played) {
        String key = "VAdv" + (position + 1) + "_played";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, played);
        editor.apply();
    }

    public void setUrl(int position, String url) {
        String key = "VAdv" + (position + 1) + "_url";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, url);
        editor.apply();
    }

    /**
     * Returns null when nothing has been stored for the position.
     */
    public String getUrl(int position) {
        String key = "VAdv" + (position + 1) + "_url";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return preferences.getString(key, null);
    }

    public void setVersion(int position, String version) {
        String key = "VAdv" + (position + 1) + "_ver";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, version);
        editor.apply();
    }

    /**
     * updateSP compares this stored version against the new one to decide whether to reset the
     * played flag.
     */
    public String getVersion(int position) {
        String key = "VAdv" + (position + 1) + "_ver";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return preferences.getString(key, null);
    }

    /**
     * Marks as played each of the first VadsInfo.VIDEO_ADVS_LEN positions whose stored URL equals
     * url, so duplicate positions are all marked. url must be non-null because equals is called on
     * it.
     */
    public void playedOfUrl(String url) {
        synchronized (this) {
            for (int i = 0; VadsInfo.VIDEO_ADVS_LEN > i; i++) {
                String tmpUrl = getUrl(i);
                LOG(i + " tmpUrl." + tmpUrl + " url." + url);
                if (url.equals(tmpUrl)) {
                    setPlay(i, true);
                    LOG("played." + i + " " + url);
                }
            }
        }
    }

    /**
     * Rebinds the views to a non-empty list; for null or empty input the current views stay as
     * they are. It records versions through updateSP, hides the shown child, and grows or shrinks
     * mViews to the list size. It then sets each child's tag, bitmap and caption, and schedules
     * the next rotation five seconds later.
     */
    private void setData(ArrayList<VadsBmpAndStrInfo> bmpAndStrInfos) {
        if (bmpAndStrInfos != null && bmpAndStrInfos.size() > 0) {
            synchronized (this) {
                updateSP(bmpAndStrInfos);

                final int oldIvLen = mViews.size();
                final int ilen = bmpAndStrInfos.size();
                int i = 0;

                // The ad on screen is hidden first, so no ad shows until the next rotation.
                if (DEFAULT_POSITION != mPosition && mPosition < oldIvLen) {
                    mViews.get(mPosition).setVisibility(View.INVISIBLE);
                    mViews.get(mPosition).setOnTouchListener(null);
                }

                RelativeLayout relativeLayout;
                ImageView imageView;
                MarqueeTextView focusedTextView;
                // mPosition is reset, so the next showNextScreen treats child 0 as current and
                // shows child 1, or shows child 0 again when it is the only one.
                if (oldIvLen == ilen) {
                    mPosition = DEFAULT_POSITION;
                    for (i = 0; i < ilen; i++) {

                        relativeLayout = mViews.get(i);
                        relativeLayout.setTag(i);
                        imageView = (ImageView) relativeLayout.findViewById(R.id.imageView_vads);
                        imageView.setImageBitmap(bmpAndStrInfos.get(i).getBitmap());
                        focusedTextView = (MarqueeTextView) relativeLayout.findViewById(R.id.textView_vads);
                        focusedTextView.setText(bmpAndStrInfos.get(i).getDesc());

                    }
                } else if (oldIvLen < ilen) {
                    // Only the missing children are created, and the rebinding loop overwrites the
                    // tag newView gives them. If newView returns null, fewer children exist than
                    // entries and only those children are bound.
                    final int ilenOfAdd = ilen - oldIvLen;
                    for (int loop = 0; loop < ilenOfAdd; loop++) {

                        relativeLayout = newView(loop);
                        if (relativeLayout != null) {
                            mViews.add(relativeLayout);
                        } else {
                            Log.e(TAG, "setData() loop newView is null");
                        }
                    }

                    mPosition = DEFAULT_POSITION;
                    final int ilenOfUpdate = mViews.size();

                    for (i = 0; i < ilenOfUpdate; i++) {

                        relativeLayout = mViews.get(i);
                        relativeLayout.setTag(i);
                        imageView = (ImageView) relativeLayout.findViewById(R.id.imageView_vads);
                        imageView.setImageBitmap(bmpAndStrInfos.get(i).getBitmap());
                        focusedTextView = (MarqueeTextView) relativeLayout.findViewById(R.id.textView_vads);
                        focusedTextView.setText(bmpAndStrInfos.get(i).getDesc());

                    }

                } else {
                    mPosition = DEFAULT_POSITION;
                    // Extra children are removed from the end, from both the layout and mViews, so
                    // indexes 0 to ilen-1 stay in place. Example: five children and three entries
                    // remove index 4, then index 3.
                    for (int loop = oldIvLen - 1; loop >= ilen; loop--) {
                        removeView(mViews.get(loop));
                        mViews.remove(loop);
                    }

                    // Here mPosition ends at 0 rather than DEFAULT_POSITION, so the next
                    // showNextScreen hides child 0 and shows child 1, or shows child 0 again when
                    // only one is left.
                    mPosition = 0;
                    final int ilenOfUpdate = mViews.size();
                    for (i = 0; i < ilenOfUpdate; i++) {

                        relativeLayout = mViews.get(i);
                        relativeLayout.setTag(i);
                        imageView = (ImageView) relativeLayout.findViewById(R.id.imageView_vads);
                        imageView.setImageBitmap(bmpAndStrInfos.get(i).getBitmap());
                        focusedTextView = (MarqueeTextView) relativeLayout.findViewById(R.id.textView_vads);
                        focusedTextView.setText(bmpAndStrInfos.get(i).getDesc());

                    }
                }

                // Rotation resumes five seconds after rebinding, replacing any pending rotation
                // message.
                sendDelayMsgOfUpdate();
            }
        }
    }

    /**
     * Entry point used by updateVideoAdv and the focus handler; it only delegates to setData.
     */
    protected void updateData(final ArrayList<VadsBmpAndStrInfo> bmpAndStrInfos) {
        setData(bmpAndStrInfos);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LOG("onAttachedToWindow()");

        // Registers for connectivity changes and the per-minute time tick; fetches are only
        // scheduled while the receiver is registered.
        if (!mAttached) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_TIME_TICK);
            mContext.registerReceiver(mTimeAndNetworkChangedReceiver, filter);
            mAttached = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LOG("onDetachedFromWindow()");

        if (mAttached) {
            mContext.unregisterReceiver(mTimeAndNetworkChangedReceiver);
            mAttached = false;
        }
    }

    /**
     * Gaining focus queues a rotation step at once and reapplies the last downloaded list on a
     * later loop pass. Losing focus only clears mFocused, which stops the rotation at its next
     * step.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LOG("onWindowFocusChanged()");

        mFocused = hasWindowFocus;
        if (hasWindowFocus) {
            sendMsgOfUpdate();
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    if (mBmpAndStrInfos != null) {
                        updateData(mBmpAndStrInfos);
                    }
                }
            });

        }

        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Only the shown child has this listener, set in showNextScreen, so touches report the visible
     * ad. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        synchronized (this) {
            if (mListener != null) {
                int index = (Integer) v.getTag();
                LOG("onTouch View." + index);
                if (DEFAULT_POSITION != index) {
                    mListener.OnClickOfBmpAndStrListener(mViewBmpAndStrInfos.get(index), index);
                }
            }
        }

        return false;
    }

    /**
     * Drives the refresh schedule from system broadcasts, delivered on the main thread.
     */
    final class TimeAndNetworkChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOG("Action." + intent.getAction() + " mFocused." + mFocused);

            String action = intent.getAction();
            if (action == null)
                return;

            if (Intent.ACTION_TIME_TICK.equals(action)) {
                // one tick per minute; refresh the ads info every 15 ticks
                mVadsInfoRefreshTime++;
                // Example: once a fetch has finished, the counter restarts at 0, so the 15th tick
                // (about fifteen minutes later) schedules the next fetch. Until mVadsInfoRefreshed
                // is true, ticks only raise the counter.
                if (mVadsInfoRefreshed && mVadsInfoRefreshTime >= 15L) {
                    mVadsInfoRefreshTime = 0L;
                    sendMsgOfGetVadsInfo();
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Covers the start, since mVadsInfoRefreshed begins false, and recovery after
                // getVadsInfo found no network. Once a fetch has run, connectivity changes are
                // ignored and ticks take over.
                if (!mVadsInfoRefreshed && WebUtility.getNetworkConnState(mContext)) {
                    mVadsInfoRefreshTime = 0L;
                    sendMsgOfGetVadsInfo();
                }
            }

            LOG("TimeAndNetworkChangedReceiver action = " + action + " time." + mVadsInfoRefreshTime);
        }
    };
    /**
     * Queues a rotation step at once, replacing any pending one; used when focus returns.
     */
    private void sendMsgOfUpdate() {
        mHandler.removeMessages(65285);
        mHandler.sendEmptyMessage(65285);
    }
    /**
     * Five-second rotation interval; removing first keeps a single pending step.
     */
    private void sendDelayMsgOfUpdate() {
        mHandler.removeMessages(65285);
        mHandler.sendEmptyMessageDelayed(65285, 5000L);
    }
    /**
     * Assigned in the instance initializer; this declaration has no initializer of its own, so
     * that value stays.
     */
    private Handler mHandler;

    /**
     * Fades the current child out and the next one in, cyclically, and moves the touch listener to
     * the newly shown child. Example with three children: from DEFAULT_POSITION it treats 0 as
     * current and shows 1, then 2, then wraps to 0.
     */
    private void showNextScreen() {
        // Rotation needs at least two views. A single view is shown once and then stays; with
        // none, nothing is hidden or shown here.
        if (mViewBmpAndStrInfos != null && mViews != null && (1 < mViews.size()
                || (1 == mViews.size() && View.VISIBLE != mViews.get(0).getVisibility()))) {
            AnimationSet outAnim = new AnimationSet(true);
            outAnim.addAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));

            RelativeLayout relativeLayout = null;

            if (DEFAULT_POSITION == mPosition) {
                mPosition = 0;
            }

            relativeLayout = mViews.get(mPosition);
            relativeLayout.startAnimation(outAnim);
            relativeLayout.setVisibility(View.INVISIBLE);
            relativeLayout.setOnTouchListener(null);

            // Wraps to 0 after the last child.
            if (mPosition < mViews.size() - 1) {
                mPosition++;
            } else {
                mPosition = 0;
            }

            AnimationSet inAnim = new AnimationSet(true);
            inAnim.addAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            isFocused();

            relativeLayout = mViews.get(mPosition);
            relativeLayout.startAnimation(inAnim);
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setOnTouchListener(this);
        }
    }

    /**
     * Builds one full-size, initially invisible, non-focusable container holding a FIT_XY image
     * and a blue caption placed 20 px from the left and top, and adds it to this layout. The ids
     * imageView_vads and textView_vads let setData find the two parts again. Returns null when
     * there is no context.
     */
    private RelativeLayout newView(int index) {

        RelativeLayout relativeLayout = null;
        if (mContext != null) {
            relativeLayout = new RelativeLayout(mContext);
            LayoutParams params = new LayoutParams(1, 1);
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            relativeLayout.setLayoutParams(params);
            relativeLayout.setVisibility(View.INVISIBLE);
            relativeLayout.setTag(index);
            relativeLayout.setFocusable(false);
            relativeLayout.setFocusableInTouchMode(false);

            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setId(R.id.imageView_vads);
            imageView.setLayoutParams(params);
            relativeLayout.addView(imageView, params);

            MarqueeTextView focusedTextView = new MarqueeTextView(mContext);
            focusedTextView.setId(R.id.textView_vads);

            LayoutParams lp = new LayoutParams(1, 1);
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            lp.leftMargin = 20;
            lp.topMargin = 20;
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            focusedTextView.setLayoutParams(lp);
            focusedTextView.setTextColor(Color.BLUE);
            relativeLayout.addView(focusedTextView);

            addView(relativeLayout, params);
        }

        return relativeLayout;
    }

    /**
     * Returns true, meaning download or rebind, unless mViewBmpAndStrInfos has an entry at index
     * whose version equals a non-null version. Example: with two shown entries, index 2 gives true
     * because there is nothing to compare against; a null version also gives true.
     */
    private boolean checkVersionToUpdate(final String version, final int index) {
        boolean result = true;

        if (mViewBmpAndStrInfos != null && mViewBmpAndStrInfos.size() - 1 >= index) {
            String curVersion = mViewBmpAndStrInfos.get(index).getVersion();
            if (version != null && version.equals(curVersion)) { // same version, no update
                result = false;
                LOG("equals ver." + version + " curVer." + curVersion + " " + index);

            } else { // update version
                LOG("! equals ver." + version + " curVer." + curVersion + " " + index);
            }
        }

        return result;
    }

    /**
     * Adopts the new list as mViewBmpAndStrInfos and syncs SharedPreferences. With equal sizes,
     * each index whose version changed takes the new entry, has its played flag cleared, and has
     * its version and URL stored; unchanged indexes keep the old entry. Otherwise the new list
     * replaces the old one and each index is compared with the version stored in preferences, so a
     * played flag persists while the version stays the same.
     */
    private void updateSP(ArrayList<VadsBmpAndStrInfo> bmpAndStrInfos) {
        ArrayList<VadsBmpAndStrInfo> tmpBmpAndStrInfos = new ArrayList<VadsBmpAndStrInfo>(bmpAndStrInfos.size());
        if (mViewBmpAndStrInfos != null && mViewBmpAndStrInfos.size() == bmpAndStrInfos.size()) {
            for (int i = 0; i < mViewBmpAndStrInfos.size(); i++) {
                VadsBmpAndStrInfo viewBmpAndStrInfo = mViewBmpAndStrInfos.get(i);
                VadsBmpAndStrInfo bmpAndStrInfo = bmpAndStrInfos.get(i);
                if (checkVersionToUpdate(bmpAndStrInfo.getVersion(), i)) {
                    tmpBmpAndStrInfos.add(bmpAndStrInfo);
                    setPlay(i, false);
                    setVersion(i, bmpAndStrInfo.getVersion());
                    setUrl(i, bmpAndStrInfo.getString());
                } else {
                    tmpBmpAndStrInfos.add(viewBmpAndStrInfo);
                }
            }
            mViewBmpAndStrInfos = tmpBmpAndStrInfos;

        } else {
            mViewBmpAndStrInfos = bmpAndStrInfos;

            for (int i = 0; i < mViewBmpAndStrInfos.size(); i++) {
                VadsBmpAndStrInfo vadsBmpAndStrInfo = mViewBmpAndStrInfos.get(i);

                String spVer = getVersion(i);
                if (checkVersionToUpdate(spVer, i)) {
                    setPlay(i, false);
                    setVersion(i, vadsBmpAndStrInfo.getVersion());
                    setUrl(i, vadsBmpAndStrInfo.getString());
                }
            }
        }

        LOG("updateSP." + mViewBmpAndStrInfos.toString());
    }

}
