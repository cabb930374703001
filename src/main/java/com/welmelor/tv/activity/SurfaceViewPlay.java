/*
 * Plays the video whose path comes in the launching intent on a full-screen SurfaceView, and holds
 * playback back until about 15 seconds are buffered, or 15 percent when the duration is -1. Each
 * surfaceCreated call builds a fresh MediaPlayer. Its buffering listener moves the shared
 * playStatus through PREPARED, BUFFERING and PLAY, and refreshes the percent label while that is
 * shown. Once playing, a tap on the surface or a centre/enter key release toggles pause through
 * play(). Completion finishes with RESULT_OK, an error finishes without it, and onPause and
 * onDestroy pause and release the player.
 */
package com.welmelor.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmelor.tv.R;

import java.lang.reflect.Method;

public class SurfaceViewPlay extends Activity implements SurfaceHolder.Callback, View.OnClickListener
{
    public static final String TAG = SurfaceViewPlay.class.getSimpleName();

    private SurfaceView surfaceView;

    private SurfaceHolder surfaceHolder;

    private MediaPlayer mediaPlayer;

    /**
     * Handed to MediaPlayer.setDataSource; read from the "video_path" extra, and onCreate finishes
     * the activity when it is absent.
     */
    private String mVideoPath;

    /**
     * Read from the "no_cancel" extra; when true, onKeyUp swallows back-key releases so the player
     * cannot be left with back.
     */
    private boolean mNoCancel;

    private ProgressBar mProgressBar;

    private LinearLayout mPercentLayout;

    private TextView mTvPercent;

    /**
     * Shared by the buffering listener, onKeyUp and surfaceCreated; reset to PREPARED for every
     * new player.
     */
    private PLAY_STATUS playStatus = PLAY_STATUS.PREPARED;

    /**
     * PREPARED means a new player with no buffering update handled yet, BUFFERING means waiting
     * for the start threshold or paused by a 0 percent update, and PLAY is set once the buffering
     * listener has started playback; only PLAY lets the keys toggle pause.
     */
    private enum PLAY_STATUS
    {
        PREPARED,
        BUFFERING,
        PLAY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_player);

        surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
        mProgressBar = (ProgressBar) this.findViewById(R.id.play_progressBar);
        mPercentLayout = (LinearLayout) this.findViewById(R.id.play_percent_layout);
        mTvPercent = (TextView) this.findViewById(R.id.play_tv_percent);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);// 获取默认显示屏数据

        // The height comes from getDisplayScreenHeight, which asks the display for its real size,
        // while the width comes from the default metrics.
        int height = getDisplayScreenHeight();

        surfaceHolder = surfaceView.getHolder();
        // Registering the callback makes surfaceCreated, not onCreate, the place where the player
        // is built.
        surfaceHolder.addCallback(this);
        // Fixes the surface buffer size to these pixel values, independent of the size the layout
        // gives the view.
        surfaceHolder.setFixedSize(metrics.widthPixels, height);// 设置分辨率

        // 获取外部传递数据
        Intent intent = getIntent();
        if (null != intent)
        {
            mVideoPath = intent.getStringExtra("video_path");
            mNoCancel = intent.getBooleanExtra("no_cancel", false);
        }

        // Without a path there is nothing to hand to the player, so the activity closes.
        if (null == mVideoPath)
        {
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Only pauses and keeps the player for onDestroy to release; onResume does not start it
        // again.
        if (null != mediaPlayer && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // stop() is called only while playing, and release() frees the player in either case.
        if (null != mediaPlayer)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

    /**
     * 获取真实的屏幕高度
     */
    public int getDisplayScreenHeight()
    {
        // 360 is what the method returns if a reflective call below throws. The branch is picked
        // by SDK level: the plain metrics height below HONEYCOMB_MR2, Display.getRealHeight at
        // HONEYCOMB_MR2, getRawHeight above it and below JELLY_BEAN_MR1, and getRealSize from
        // JELLY_BEAN_MR1 on.
        int height = 360;
        DisplayMetrics metrics = new DisplayMetrics();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            // < 3.2
            height = metrics.heightPixels;
        }
        else if (sdkInt == Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            // 3.2 通过反射调用非公开API获取屏幕高度
            try
            {
                Method mGetRawH = defaultDisplay.getClass().getMethod("getRealHeight");
                height = (Integer) mGetRawH.invoke(defaultDisplay);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (sdkInt > Build.VERSION_CODES.HONEYCOMB_MR2 && sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // >= 4.0 && <4.2
            try
            {
                Method mGetRawH = defaultDisplay.getClass().getMethod("getRawHeight");
                height = (Integer) mGetRawH.invoke(defaultDisplay);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // >= 4.2 获取真实的物理分辨率
            try
            {
                Class[] mPointClasses = {Point.class};
                // getRealSize fills the Point it is given, so the height is read back from that
                // same array element after invoke.
                Object[] mPoints = {new Point()};
                Method getRealBounds = defaultDisplay.getClass().getMethod("getRealSize", mPointClasses);
                getRealBounds.invoke(defaultDisplay, mPoints);
                height = ((Point) mPoints[0]).y;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return height;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    /**
     * The player is created per surface and is only given the display once enough data is
     * buffered. The player of an earlier surface is released first.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if (null != mediaPlayer)
        {
            mediaPlayer.release();
        }
        surfaceHolder = holder;
        // Reset so the new player's first buffering update only moves it to BUFFERING and cannot
        // start playback.
        playStatus = PLAY_STATUS.PREPARED;
        // 初始化mediaPlayer
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();// 重置多媒体
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置多媒体流类型
        try
        {
            // Any exception from here through the listener setup lands in the outer catch, which
            // finishes the activity.
            mediaPlayer.setDataSource(mVideoPath);
            mediaPlayer.setScreenOnWhilePlaying(true);

            // 异步准备
            mediaPlayer.prepareAsync();

            // 设置prepared监听
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {

                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    // Playback starts in the buffering listener once enough is buffered.
                }
            });

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
            {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent)
                {
                    // percent is the buffered share of the whole media, and duration is in ms or
                    // -1 when the length is unknown, so buffered is the buffered amount in ms.
                    // Example: duration 60000 with percent 10 gives buffered 6000.
                    int duration = 0;
                    try
                    {
                        duration = mediaPlayer.getDuration();
                    }
                    catch (Exception e)
                    {
                        // If getDuration throws, the whole update is dropped, including any state
                        // change.
                        return;
                    }
                    int buffered = (duration * percent / 100);
                    int currentPosition = mediaPlayer.getCurrentPosition();

                    // The label is refreshed only while the percent layout is visible, for example
                    // after play() has paused.
                    if (mPercentLayout.getVisibility() == View.VISIBLE)
                    {
                        int per = 0;
                        // While buffering, per shows progress toward the start threshold. Example:
                        // duration 60000 and buffered 6000 give 6000*100/15000 = 40; duration -1
                        // and percent 6 give 6*100/15 = 40.
                        if (PLAY_STATUS.BUFFERING == playStatus)
                        {
                            // 缓冲
                            if (-1 == duration)
                            {
                                // 直播流
                                per = ((percent * 100 / 15));
                            }
                            else
                            {
                                // Media of 15 s or less can never buffer 15 s, so the plain
                                // percent is shown instead.
                                if (15 * 1000 >= duration)
                                {
                                    per = percent;
                                }
                                else
                                {
                                    per = (buffered * 100 / (15 * 1000));
                                }
                            }
                        }
                        else if (PLAY_STATUS.PLAY == playStatus)
                        {
                            // 播放
                            if (-1 == duration || 15 * 1000 >= duration)
                            {
                                per = percent;
                            }
                            else
                            {
                                // While playing, per is the buffered share of what remains after
                                // the current position. Example: duration 60000, percent 50 and
                                // position 20000 give (30000-20000)*100/(60000-20000) = 25.
                                per = ((buffered - currentPosition) * 100 / (duration - currentPosition));
                            }
                        }

                        // buffered can lag behind currentPosition, which makes per negative, so it
                        // is floored at 0.
                        if (per < 0)
                        {
                            per = 0;
                        }
                        mTvPercent.setText(String.valueOf(per));
                    }

                    // Start needs at least 15000 ms buffered, the whole file buffered, or 15
                    // percent buffered when the duration is -1, and a 0 percent update never
                    // qualifies. Example: duration 60000 and percent 25 give buffered 15000, which
                    // passes.
                    if ((15 * 1000 <= buffered || 100 == percent || (-1 == duration && 15 <= percent))
                            && 0 != percent )
                    {
                        // 缓冲完毕，开始播放。直播流或者小于15s视频异常处理
                        if (PLAY_STATUS.BUFFERING == playStatus)
                        {
                            mPercentLayout.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);
                            // 如果不是播放状态
                            if (!mediaPlayer.isPlaying() && null != surfaceHolder)
                            {
                                try
                                {
                                    mediaPlayer.setDisplay(surfaceHolder);
                                    mediaPlayer.start();
                                    // Tap-to-toggle is enabled only once playback has actually
                                    // started.
                                    surfaceView.setOnClickListener(SurfaceViewPlay.this);
                                    playStatus = PLAY_STATUS.PLAY;
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    finish();
                                }
                            }
                        }
                    }
                    else if(0 == percent){
                        // A 0 percent update drops back to BUFFERING and pauses, so play resumes
                        // only when a later update passes the threshold above.
                        playStatus = PLAY_STATUS.BUFFERING;
                        mediaPlayer.pause();
                    }

                    // Runs after the checks above, so the first update of a new player never
                    // starts playback itself.
                    if (PLAY_STATUS.PREPARED == playStatus)
                    {
                        playStatus = PLAY_STATUS.BUFFERING;
                    }

                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {

                @Override
                public void onCompletion(MediaPlayer mp)
                {
            		// The intent that launched this activity is returned as the result data.
            		setResult(RESULT_OK, getIntent());
                    finish();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    // An error finishes without RESULT_OK, so the caller does not count the video
                    // as played.
                    finish();
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener()
            {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra)
                {
                    // false leaves every info event unhandled.
                    return false;
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
            {
                @Override
                public void onSeekComplete(MediaPlayer mp)
                {
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
            {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
                {
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // With the holder cleared, the buffering listener will not attach the player to a surface
        // that no longer exists.
        surfaceHolder = null;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.surfaceView)
        {
            play();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Returning true consumes the back release before super.onKeyUp, whose default handling
        // would leave the activity.
        if (mNoCancel && KeyEvent.KEYCODE_BACK == keyCode)
        {
            return true;
        }

        // Before playback has first started, these keys fall through to the default handling.
        if (PLAY_STATUS.PLAY == playStatus)
        {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && KeyEvent.ACTION_UP == event
                    .getAction())
            {
                play();
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Pausing shows the progress bar and resets the label to 0; the buffering listener then
     * refreshes that label using the PLAY formula. Resuming hides both and starts at once, without
     * waiting for the buffering threshold. Nothing happens before a player exists.
     */
    private synchronized void play()
    {
        if (null != mediaPlayer)
        {
            if (mediaPlayer.isPlaying())
            {
                // 暂停
                mediaPlayer.pause();
                mProgressBar.setVisibility(View.VISIBLE);
                mTvPercent.setText("0");
                mPercentLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                mPercentLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                // 开始
                mediaPlayer.start();
            }
        }
    }
}
