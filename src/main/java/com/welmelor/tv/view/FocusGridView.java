/*
 * A grid view that, while focused, enlarges its selected child and moves a separate focus view
 * onto it. Scaling is driven from dispatchDraw and happens only after a selector drawable has been
 * set through setFocusSelector; the focus view comes from init(FocusView). mSelectedView remembers
 * the child currently scaled, so the previous one is reset to 1 and the focus-view animation
 * starts only when the selection changes. Losing focus or receiving a touch event resets the
 * scaled child and hides the focus view.
 */
package com.welmelor.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.welmelor.tv.R;

public class FocusGridView extends GridView{
	public static final String TAG = FocusGridView.class.getSimpleName();
	private void LOG(String msg){
	}
	
	private Context mContext;
	/**
	 * Optional; every call on it is guarded by a null check.
	 */
	private FocusView mFocusView;
	private Drawable mSelectedDrawable = null;
	/**
	 * The child scaled on the last draw, or null. It is reset before another child is scaled, so
	 * only one child stays enlarged.
	 */
	private View mSelectedView = null;
	/**
	 * Reused on each draw so that no rectangles are allocated per frame.
	 */
	private Rect mTmpSelectedRect = new Rect();
	private Rect mTmpGridViewRect = new Rect();
	
	private TypedArray array;
	private String value;
	private boolean inverted;
	private float scaleX;
	private float scaleY;
	private float scalePercent;
	private int shadow;
	
	public FocusGridView(Context context) {
		super(context);
		
		init(context, null);
	}

	public FocusGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}
	
	public FocusGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		mContext = context;

        value = null;
        inverted = false;
        scaleX = 0;
        scaleY = 0;
        scalePercent = 1.1f;
        shadow = -1;
                
        if (attrs != null) {
            // From XML, a missing scalePercent reads as 0, so scaleX/scaleY are used.
            array = context.obtainStyledAttributes(attrs, R.styleable.FocusGridView);
            
            value = array.getString(R.styleable.FocusGridView_gvValue);
            inverted = array.getBoolean(R.styleable.FocusGridView_gvInverted, false);
            scaleX = array.getFloat(R.styleable.FocusGridView_gvScaleX, 0);
            scaleY = array.getFloat(R.styleable.FocusGridView_gvScaleY, 0);
            scalePercent = array.getFloat(R.styleable.FocusGridView_gvScalePercent, 0);
            shadow = array.getInt(R.styleable.FocusGridView_gvShadow, -1);
            
            // A non-zero percentage wins over gvScaleX and gvScaleY, which are cleared.
            if (0.0f != scalePercent){
            	scaleX = scaleY = 0;
            }
            
            array.recycle();
        }
	}
	
	/**
	 * Without this call the grid still scales its selection but shows no focus view.
	 */
	public void init(FocusView focusView){
		mFocusView = focusView;
	}

	@Override
	public float getScaleX() {
		return 0.0f != scaleX ? scaleX : super.getScaleX();
	}

	@Override
	public float getScaleY() {
		return 0.0f != scaleY ? scaleY : super.getScaleY();
	}

	public float getScalePercent() {
		return scalePercent;
	}
    
    @Override  
    public void dispatchDraw(Canvas canvas) {  
        super.dispatchDraw(canvas);  
        // With no selector drawable, nothing is scaled and each draw only writes a debug log line.
        if(mSelectedDrawable != null){  
            drawSelector(canvas);  
        }else{  
        	Log.d(TAG, "drawSelector null");
        }  
    }  
      
    public void setFocusSelector(int drawableId){  
        mSelectedDrawable = this.getResources().getDrawable(drawableId);  
    }  
      
    /** 
     * using getSelectedView to get current view 
     * @param canvas 
     */  
    private void drawSelector(Canvas canvas){  
    	// getSelectedView is null when nothing is selected, and nothing is scaled then.
    	View v = getSelectedView();
        if(isFocused() && v != null){  
        	scaleCurrentView(v);  
            
            final Rect r = mTmpSelectedRect;  
            v.getGlobalVisibleRect(r);
            getGlobalVisibleRect(mTmpGridViewRect);  
            
            //The 'r' and 'mTmpGridViewRect' are relative to the window: need to adjust 
            r.offset(-mTmpGridViewRect.left, -mTmpGridViewRect.top); 
        }  
    }  
      
    private void scaleCurrentView(View v){  
    	// Falls back to the grid's own scale when no axis scale is configured. For example,
    	// scalePercent 1.1 gives 1.1 on both axes; from XML with gvScaleX 1.2, gvScaleY 1.3 and no
    	// gvScalePercent, the child is scaled 1.2 by 1.3.
    	float scaleX1 = getScaleX();
    	float scaleY1 = getScaleY();
    	float scalePercent1 = getScalePercent();
    	
    	if (0.0f != scalePercent1){
    		scaleX1 = scalePercent1;
    		scaleY1 = scalePercent1;
    	}
    	
        // This runs on every draw, so comparing with mSelectedView limits the visibility change
        // and the animation to a change of selection.
        if (mFocusView != null && v != null && !v.equals(mSelectedView)){
        	LOG("" + v + " FocusView." + mFocusView + " " + (mFocusView != null ? mFocusView.getVisibility() : 99));

        	mFocusView.setToVisible(VISIBLE);
        	mFocusView.runTranslateAnimation(v, scaleX1, scaleY1, 80);
        }

    	// When v is the same child, it is reset to 1 here and rescaled just below, so its net
    	// scale is unchanged.
    	unScalePrevView();
    	
        if(v != null){  
            mSelectedView = v;  
            v.setScaleX(scaleX1);
            v.setScaleY(scaleY1);
        }
    }  
      
    private void unScalePrevView(){  
        if(mSelectedView != null){  
            mSelectedView.setScaleX(1);  
            mSelectedView.setScaleY(1);  
            mSelectedView = null;  
        }  
    }  

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		LOG("onFocusChanged." +  gainFocus + " " + this);
		// Clearing mSelectedView here makes the next focused draw treat the selection as new and
		// animate the focus view again.
		if (!gainFocus){
	    	unScalePrevView();
	    	if (mFocusView != null){
				mFocusView.setToVisible(INVISIBLE);
	    		// Calls both the focus view's own method and the plain visibility setter.
	    		mFocusView.setVisibility(INVISIBLE);
	    	}
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
    	// Any touch event, not only a press, drops the enlargement before the normal grid handling
    	// runs.
    	unScalePrevView();
    	if (mFocusView != null){
    		mFocusView.setToVisible(INVISIBLE);
    		mFocusView.setVisibility(INVISIBLE);
    	}
		return super.onTouchEvent(ev);
	}
}
