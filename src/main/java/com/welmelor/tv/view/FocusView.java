/*
 * Moves and stretches an image frame over a target view with one decelerating property animation,
 * putting its center on the target's center and scaling it so its inner area, inside the shadow
 * border, matches the target's scaled size. A visibility queued with setToVisible is applied when
 * each animation ends. Border sizes and duration are static, so every instance shares them.
 */
package com.welmelor.tv.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * 说明: 设置焦点框
 */
public class FocusView extends ImageView {
	public final static String TAG = FocusView.class.getSimpleName();
	public static void LOG(String msg) {}
	
	/**
	 * Visibility to apply at the end of the next animation; starts INVISIBLE.
	 */
	private int visibled = View.INVISIBLE;
	private static int BORDER_SHADWON_W = 0;
	private static int BORDER_SHADWON_H = 0;
	private static int TRAN_ANIM_DUR = 80;
	
	private Animator.AnimatorListener mFocusAniListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			LOG(FocusView.this+" onAnimationEnd visibled."+visibled+" threadId."+Thread.currentThread().getId());
			setVisibility(visibled);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			
		}
	};
	
	public FocusView(Context context) {
		super(context);
		init();
	}

	public FocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}
	
	public void setToVisible(int visibled) {
		this.visibled = visibled;
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	/** 阴影边框大小 */
	public void setShadwonBorderSize(int borderShadwonW, int borderShadwonH) {
		BORDER_SHADWON_W = borderShadwonW;
		BORDER_SHADWON_H = borderShadwonH;
	}
	
	/**
	 * 焦点变换
	 * @param toView 当前被查到到view
	 */
	public void runTranslateAnimation(View toView, float scaleX, float scaleY, int tranAnimDur) {
		// Zero or negative durations fall back to 80 ms.
		TRAN_ANIM_DUR = tranAnimDur > 0 ? tranAnimDur : 80; 
		
		Rect fromRect = findLocationWithView(this);
		Rect toRect = findLocationWithView(toView);
		
		int x = toRect.left - fromRect.left;
		int y = toRect.top - fromRect.top;
		// Centers the frame on the target: it scales around its own center, so the offset is half
		// the size difference.
		int deltaX = (toView.getWidth()-getWidth())/2;
		int deltaY = (toView.getHeight()-getHeight())/2;
		
		x += deltaX;
		y += deltaY;
		
		//焦点变大后的相关坐标和大小
		float toWidth = ((float)toView.getWidth())*scaleX;
		float toHeight = ((float)toView.getHeight())*scaleY;
		
		// Example with a 120x120 frame, border 10, and a 200x100 target at scale 1.1: toWidth 220,
		// targetScaleX 220/(120-20) = 2.2, width 220+20*2.2 = 264, so focusAni scales by 264/120 =
		// 2.2; the height gives 110, 1.1, 132, scale 1.1. The border grows with the frame, so the
		// inner area equals the scaled target.
		float targetScaleX = toWidth/((float)getWidth()-BORDER_SHADWON_W*2);
		float targetScaleY = toHeight/((float)getHeight()-BORDER_SHADWON_H*2);
		
		int width = (int) (toWidth+(BORDER_SHADWON_W*2)*targetScaleX);
		int height = (int) (toHeight+(BORDER_SHADWON_H*2)*targetScaleY);
		
		focusAni(width, height, x, y);
	}

	private void focusAni(int width, int height, float x, float y) {
		
		int iWidth = getWidth();
		int iHeight = getHeight();
		// Converts the pixel target sizes into scale factors of the frame's current laid-out size.
		float scaleX = (float) width/iWidth;
		float scaleY = (float) height/iHeight;
		
		LOG("iWidth."+iWidth+", iHeight."+iHeight+" width."+width+", height."+height+
				" x."+x+", y."+y+" scaleX."+scaleX+", scaleY."+scaleY);
		ViewPropertyAnimator anim = animate();
		// Setting the listener here replaces any earlier one on this view's animator, so only
		// mFocusAniListener applies the queued visibility.
		anim.translationX(x).translationY(y).setDuration(TRAN_ANIM_DUR).
		scaleX(scaleX).scaleY(scaleY).setStartDelay(0).setInterpolator(new DecelerateInterpolator()).
		setListener(mFocusAniListener).start();
	}
	
	private Rect findLocationWithView(View view) {
		// Returns an empty rect shifted to view's top-left in the parent's coordinates; view must
		// be the parent itself or one of its descendants.
		ViewGroup root = (ViewGroup) getParent();
		Rect rect = new Rect();
		root.offsetDescendantRectToMyCoords(view, rect);
		return rect;
	}
}
