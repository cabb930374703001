/*
 * Full-screen slideshow that keeps one ImageView per BmpAndStrInfo, shows one at a time and
 * cross-fades to the next every DELAY_TIME milliseconds. updateData resizes and rebinds the views,
 * hides the current slide and schedules the first step; the handler then repeats showNextScreen
 * and reschedules itself while the window has focus and the view is attached. Regaining window
 * focus restarts the cycle at once. Only the visible slide carries a touch listener, and touching
 * it passes its item and index to the BmpAndStrContainerListener.
 */
package com.welmelor.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welmelor.tv.mode.BmpAndStrInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Widget. is ScreenBitmap Container, show next position of screen bitmap
 */
public class BmpAndStrContainer extends RelativeLayout implements View.OnTouchListener {
    protected static final String TAG = BmpAndStrContainer.class.getSimpleName();
    protected static boolean DEBUG =false;

    public interface BmpAndStrContainerListener {
        public void OnClickOfBmpAndStrListener(BmpAndStrInfo mData,int position);
    }

    private BmpAndStrContainerListener mListener;

    /**
     * Bound to imageViews by index: view i shows bmpAndStrInfos.get(i) and carries i as its tag.
     */
    private ArrayList<BmpAndStrInfo> bmpAndStrInfos;
    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    private boolean mFocused=true,mAttached;
    /**
     * Index of the showing slide; after setData it is -1 or 0 while every slide is hidden, and
     * showNextScreen treats -1 as 0.
     */
    private int mPosition;

    /**
     * Milliseconds between slide changes.
     */
    private long DELAY_TIME=5000l;
    /**
     * Weak, so the view does not keep its Context alive; newImageView and the handler stop working
     * once it is cleared.
     */
    private final WeakReference<Context> mContext;

    private static void LOG(String msg){if(DEBUG)Log.d(TAG, ""+msg);}

    public BmpAndStrContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = new WeakReference<Context>(context);
    }

    /**
     * Ignores a null or empty list. Otherwise it grows or shrinks imageViews to the list size,
     * retags and rebinds every view, and schedules the next step DELAY_TIME later. Either way that
     * step hides view 0 and shows view 1, so for a list of three the first slide shown is index 1.
     */
    private void setData(ArrayList<BmpAndStrInfo> bmpAndStrInfos){
        if(bmpAndStrInfos==null || bmpAndStrInfos.size()<=0){
            return;
        }
        synchronized (this) {
            int oldIvLen=imageViews.size()
            ,ilen=bmpAndStrInfos.size()
            ;
            int i,ilenOfUpdate,ilenOfAdd;
            // The slide on screen is hidden first, so no slide shows until the next rotation.
            if(-1!=mPosition && mPosition<oldIvLen){
                imageViews.get(mPosition).setVisibility(View.INVISIBLE);
                imageViews.get(mPosition).setOnTouchListener(null);
            }
            if(oldIvLen==ilen){
                this.bmpAndStrInfos = bmpAndStrInfos;

                this.mPosition = -1;

                for (i = 0, ilenOfUpdate = ilen; i < ilenOfUpdate; i++) {
                    ImageView imageView = imageViews.get(i);
                    imageView.setTag(Integer.valueOf(i));
                    imageView.setImageBitmap(bmpAndStrInfos.get(i).getBitmap());
                }
            }else if(oldIvLen<ilen){
                // Only the extra views are created; their temporary tags are overwritten by the
                // rebind loop below. A null view, once the Context is gone, leaves imageViews
                // shorter than the list.
                for (i = 0,ilenOfAdd = ilen-oldIvLen; i < ilenOfAdd; i++) {
                    ImageView imageView=newImageView(i);
                    if (imageView != null) {
                        imageViews.add(imageView);
                    }else{
                        Log.e(TAG,"setData() loop newImageView is null");
                    }
                }
                this.bmpAndStrInfos = bmpAndStrInfos;

                this.mPosition = -1;

                // Bounded by imageViews rather than the list, so only views that exist are
                // rebound.
                for (i = 0, ilenOfUpdate = imageViews.size(); i < ilenOfUpdate; i++) {
                    ImageView imageView = imageViews.get(i);
                    imageView.setTag(Integer.valueOf(i));
                    imageView.setImageBitmap(bmpAndStrInfos.get(i).getBitmap());
                }
            }else{
                this.mPosition = -1;
                // Removed from the end so the indexes of the remaining views do not shift.
                for (i = oldIvLen - 1; i >= ilen; i--) {
                    removeView(imageViews.get(i));
                    imageViews.remove(i);
                }
                this.bmpAndStrInfos = bmpAndStrInfos;

                this.mPosition = 0;

                for (i = 0, ilenOfUpdate = imageViews.size(); i < ilenOfUpdate; i++) {
                    ImageView imageView = imageViews.get(i);
                    imageView.setTag(Integer.valueOf(i));
                    imageView.setImageBitmap(bmpAndStrInfos.get(i).getBitmap());
                }
            }
            // Replaces any pending step, so the first slide appears a full DELAY_TIME after the
            // update.
            sendDelayMsgOfUpdate();
        }
    }

    protected void updateData(ArrayList<BmpAndStrInfo> bmpAndStrInfos){
        setData(bmpAndStrInfos);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LOG("onAttachedToWindow()");
        if (!this.mAttached) {
            this.mAttached = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LOG("onDetachedFromWindow()");
        if (this.mAttached) {
            this.mAttached = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LOG("onWindowFocusChanged()");
        // Losing focus stops the cycle at its next step; gaining it runs a step right away.
        this.mFocused=hasWindowFocus;
        if(hasWindowFocus){
            sendMsgOfUpdate();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }


    /**
     * Returns false so the touch is not consumed. The tag is the view's index; a -1 tag reports
     * null with -1.
     */
    public boolean onTouch(View v, MotionEvent event) {
        synchronized (this) {
            if (mListener != null) {
                int index = (Integer) v.getTag();
                LOG("onTouch View." + index);

                if (-1 != index) {
                    mListener.OnClickOfBmpAndStrListener(bmpAndStrInfos.get(index), index);
                } else {
                    mListener.OnClickOfBmpAndStrListener(null, -1);
                }
            }
            return false;
        }
    }
    /**
     * Created with no Looper argument, so it runs on the thread that built the view. A step only
     * happens while focused, while the Context is alive and while getHandler() is non-null, which
     * holds only when attached; if any check fails no step is rescheduled and the cycle stops
     * until sendMsgOfUpdate.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 256*255) {
                if (BmpAndStrContainer.this.mFocused && BmpAndStrContainer.this.mContext.get() != null && BmpAndStrContainer.this.getHandler() != null) {
                    BmpAndStrContainer.this.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                BmpAndStrContainer.this.showNextScreen();
                                BmpAndStrContainer.this.sendDelayMsgOfUpdate();
                            }
                        }
                    });
                }
            }
            super.handleMessage(msg);
        };
    };

    private void sendMsgOfUpdate() {
        // Removing first keeps at most one pending step, so repeated calls do not speed up the
        // rotation.
        mHandler.removeMessages(256*255);
        mHandler.sendEmptyMessage(256*255);
    }

    private void sendDelayMsgOfUpdate() {
        mHandler.removeMessages(256*255);
        mHandler.sendEmptyMessageDelayed(256*255, DELAY_TIME);
    }

    /**
     * Fades out the slide at mPosition, moves to the next index with wrap-around and fades that
     * one in, moving the touch listener with it. With three views the order runs 0, 1, 2, 0.
     */
    private void showNextScreen() {
        // Fewer than two views leaves nothing to rotate; a single view is shown once and then
        // stays.
        if(bmpAndStrInfos==null || imageViews ==null || imageViews.isEmpty()
                || (1==imageViews.size() && View.VISIBLE==imageViews.get(0).getVisibility())){return;}

        AnimationSet outAnim = new AnimationSet(true);
        outAnim.addAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));

        int lastIndex=imageViews.size()-1;
        if(-1==mPosition){
            mPosition=0;
        }
        ImageView imageView=imageViews.get(mPosition);
        imageView.startAnimation(outAnim);
        imageView.setVisibility(View.INVISIBLE);
        imageView.setOnTouchListener(null);
        mPosition = mPosition < lastIndex ? mPosition + 1 : 0;

        AnimationSet inAnim = new AnimationSet(true);
        inAnim.addAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        isFocused();

        imageView=imageViews.get(mPosition);
        imageView.startAnimation(inAnim);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnTouchListener(this);
    }

    /**
     * Returns null, adding nothing, once the Context has been cleared.
     */
    private ImageView newImageView(int index){
        ImageView imageView = null;
        if(null!=mContext.get()){
            imageView=new ImageView(mContext.get());

            // Each view gets its own params filling this container.
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(1, 1);
            params.width=RelativeLayout.LayoutParams.FILL_PARENT;
            params.height=RelativeLayout.LayoutParams.FILL_PARENT;
            imageView.setLayoutParams(params);
            // FIT_XY stretches each bitmap over the whole container, ignoring aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setVisibility(View.INVISIBLE);
            imageView.setTag(Integer.valueOf(index));
            // Slides never take focus, so they do not hold key focus away from other views.
            imageView.setFocusable(false);
            imageView.setFocusableInTouchMode(false);
            addView(imageView);
        }
        return imageView;
    }
}
