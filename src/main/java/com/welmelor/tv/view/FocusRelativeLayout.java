/*
 * Gives TV-style focus navigation. On inflation it adds a hidden FocusView frame as its own child,
 * and on its first layout it walks its subtree, wires a focus listener onto every
 * FocusChildRelativeLayout it reaches, and then requests focus on mFirstFocusedView if it is set.
 * When a wired child gains focus, the listener raises the child and the frame, runs the hooks,
 * slides and scales the frame over the child, and scales the child. On loss it hides the frame and
 * scales the child back to DEF_SCALE_VALUE. D-pad key-downs follow a child's explicit next-focus
 * ids across parents, and a touch on the layout hides the frame.
 */
package com.welmelor.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.welmelor.tv.R;
import com.welmelor.tv.mode.FocusChildRelativeLayoutInfo;

public class FocusRelativeLayout extends RelativeLayout {
	public final static String TAG = FocusRelativeLayout.class.getSimpleName();

	//默认焦点的比例
	public static float DEF_SCALE_VALUE = (float) 1.0;
	
	//第一个聚焦的控件
	private View mFirstFocusedView;
	//聚焦布局
	private FocusView mFocusView = null;
	
	/**
	 * Optional hooks run around each wired child's focus gain and loss; while null they are
	 * skipped.
	 */
	private FocusRelativeLayoutCallBack mFocusRelativeLayoutCallBack = null;

	private void LOG(String msg) {
	}
	
	/**
	 * onLayout runs many times; this flag limits the subtree wiring and the first focus request to
	 * the first pass, when the children already exist.
	 */
	private boolean inited = false;
	
	public FocusRelativeLayout(Context context) {
		super(context);
	}

	public FocusRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//初始化焦点布局，初始在要获得焦点的位置
	public void init() {
		// Without these, the scaled child and the enlarged frame would be clipped at child and
		// padding bounds.
		setClipChildren(false);
        setClipToPadding(false);
		mFocusView = new FocusView(getContext());
        //确定焦点框大小，根据放大后视图大小来计算焦点框大小 ，放大1.2倍
		int width = getResources().getDimensionPixelSize(R.dimen.focus_view_width);
		int height = getResources().getDimensionPixelSize(R.dimen.focus_view_height);
		// Square frame 1.2 times the larger dimension, rounded to nearest: for 100x80 px,
		// 100*1.2+0.5 = 120.5, cast to 120 px per side.
		int toWidth = (int) ((width>height ? width : height)*1.2+0.5);
		int toHeight = toWidth;
		LayoutParams params = new LayoutParams(toWidth,toHeight);
		//焦点框的初始边距
		params.topMargin = getResources().getDimensionPixelSize(R.dimen.relativeLayoutTopMargin);
		params.leftMargin= getResources().getDimensionPixelSize(R.dimen.relativeLayoutLeftMargin);

		addView(mFocusView,params);
		// It stays hidden until the first focus gain; being added after the inflated children, it
		// starts on top of them.
		mFocusView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 拦截按键,决定下一个获得焦点的控件应该是谁
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		// Only key-down is redirected. Any other key leaves id at View.NO_ID, which
		// findViewById never matches.
		if(action == KeyEvent.ACTION_DOWN) {
			int id = View.NO_ID;
			int code = event.getKeyCode();
			switch (code) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// The ids come from the direct child that holds or contains focus, which may be a
				// container rather than the focused view itself.
				id = getFocusedChild().getNextFocusLeftId();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				id = getFocusedChild().getNextFocusRightId();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				id = getFocusedChild().getNextFocusDownId();
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				id = getFocusedChild().getNextFocusUpId();
				break;
			}
			// Focus moves only when the target sits under a different parent from the focused
			// child; within one parent the default search in super is left alone, and super still
			// delivers the key to whatever is focused afterwards.
			View requestFocusChild = findViewById(id);
			if (requestFocusChild != null && checkChildParent(requestFocusChild)) {
				requestFocusChild.requestFocus();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/** 
	 * 判断requestFocusChild与getFocusedChild的parent是否不同
	 * */
	private boolean checkChildParent(View requestFocusChild) {
		return !requestFocusChild.getParent().equals(getFocusedChild().getParent()) ;
	}
	
	// 设置焦点框背景
	public void setFocusViewBackground(int resid) {
		mFocusView.setBackgroundResource(resid);
	}

	public void setFocusViewShadwonBorderSize(int w, int h) {
		mFocusView.setShadwonBorderSize(w, h);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	/** 判断是否为FocusChildRelativeLayout类型的子view */
	private boolean isFocusChildRelativeLayout(View focusChildRelativeLayout) {
		if(focusChildRelativeLayout instanceof FocusChildRelativeLayout) {
			return true;
		}
		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Adds the frame once children are inflated; a layout built in code never reaches this, so
		// init() must be called by hand before setFocusViewBackground or
		// setFocusViewShadwonBorderSize.
		init();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(!inited) {
			inited = true;
			
			findFocusChildRelativeLayout(this);
			
			if(mFirstFocusedView != null) {
				mFirstFocusedView.requestFocus();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/** 遍历当前父layout,查找所有FocusChildRelativeLayout类型的view */
	private void findFocusChildRelativeLayout(ViewGroup viewGroup) {
		// Depth-first: plain ViewGroups are searched into, while a FocusChildRelativeLayout is
		// wired but not descended into, so any nested inside it stay unwired.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View childView = viewGroup.getChildAt(i);
			
			if(childView instanceof ViewGroup 
					&& !(childView instanceof FocusChildRelativeLayout) ) {
				
				findFocusChildRelativeLayout((ViewGroup)childView);
			}
			else if(isFocusChildRelativeLayout(childView)) {
				setFocusChildRelativeLayoutEvent((FocusChildRelativeLayout)childView);  
			}
		}
	}
	
	/**
	 * 设置子区域的焦点监听事件
	 */
	private void setFocusChildRelativeLayoutEvent(final FocusChildRelativeLayout childView) {
		LOG("setFocusChildRelativeLayoutEvent."+childView);
		// Focusable in both key and touch modes, so a tap can also give it focus and fire the
		// listener.
		childView.setFocusable(true);
		childView.setFocusableInTouchMode(true);
		childView.setClickable(true);
		childView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LOG("onFocusChange."+hasFocus);
				if (mFocusView != null && hasFocus) {
					// Child first, then frame, so the frame draws above the child among their
					// siblings.
					v.bringToFront();
					mFocusView.bringToFront();
					//执行获得焦点之前的回调
					if(mFocusRelativeLayoutCallBack != null 
							&& v instanceof FocusChildRelativeLayout) {
						mFocusRelativeLayoutCallBack.beforeFocusIn((FocusChildRelativeLayout)v);
					}
					
					// Shows at once only when not INVISIBLE, for example GONE after a focus loss;
					// when INVISIBLE, as at start or after a touch, the VISIBLE queued next is
					// applied when the move ends, so the frame appears already in place.
					if(View.INVISIBLE != mFocusView.getVisibility()) {
						mFocusView.setVisibility(View.VISIBLE);
					}
					mFocusView.setToVisible(View.VISIBLE);
					
					//拿到当前子区域的缩放比例
					float scaleX = ((FocusChildRelativeLayout)v).getScaleX();
					float scaleY = ((FocusChildRelativeLayout)v).getScaleY();
					
					// A nonzero scale percent overrides the child's current scale on both axes,
					// e.g. 1.1 gives 1.1 and 1.1; zero keeps getScaleX and getScaleY.
					float scalePercent = ((FocusChildRelativeLayout)v).getScalePercent();
					if(0.0F != scalePercent) {
						scaleX = scaleY = scalePercent;
					}
					
					// 焦点框处理
					mFocusView.runTranslateAnimation(v, scaleX, scaleY, 80);
					// 聚焦后的当前项目
					onFocusChildRelativeLayoutAnimator(v, scaleX, scaleY);
					
					//执行获得焦点之后的回调
					if(mFocusRelativeLayoutCallBack != null 
							&& v instanceof FocusChildRelativeLayout) {
						// Both animations have only been started here, so afterFocusIn runs while
						// they are still in progress.
						mFocusRelativeLayoutCallBack.afterFocusIn((FocusChildRelativeLayout)v);
					}
				} else {
					mFocusView.setToVisible(View.INVISIBLE);
					// GONE hides the frame at once; the queued INVISIBLE is applied only if a
					// running move ends later.
					mFocusView.setVisibility(View.GONE);
					// 失去焦点后的当前项目 都是还原到正常 1.0f
					
					//执行失去焦点之前的回调
					if(mFocusRelativeLayoutCallBack != null 
							&& v instanceof FocusChildRelativeLayout) { 
						mFocusRelativeLayoutCallBack.beforeFocusOut((FocusChildRelativeLayout)v);
					}
					
					onFocusChildRelativeLayoutAnimator(v, DEF_SCALE_VALUE, DEF_SCALE_VALUE);
					
					//执行失去焦点之后的回调
					if(mFocusRelativeLayoutCallBack != null 
							&& v instanceof FocusChildRelativeLayout) {
						mFocusRelativeLayoutCallBack.afterFocusOut((FocusChildRelativeLayout)v);
					}
				}
				
				//执行接口的 onFocusChange 动作
				if(v instanceof FocusChildRelativeLayout) {
					// The child's own callback runs on both gain and loss, after the layout-level
					// hooks.
					FocusChildRelativeLayoutInfo focusChildRelativeLayoutInfo = 
							((FocusChildRelativeLayout)v).getFocusChildRelativeLayoutInfo();
					FocusChildRelativeLayoutInfo.FocusChildRelativeLayoutCallBack callBack = 
							focusChildRelativeLayoutInfo != null ? focusChildRelativeLayoutInfo.getCallBack()
							: null;
					
					if(callBack != null) {
						callBack.onFocusChange(v, hasFocus);
					}
				}
			}
		});
	}
	
	/**
	 * Focus 到 FocusChildRelativeLayout 之后的属性动画
	 */
	public void onFocusChildRelativeLayoutAnimator(View v, float scaleX, float scaleY) {
		// Both branches animate v to the given scale over 80 ms with no delay, replacing any scale
		// animation already running on v.
		if(scaleX != DEF_SCALE_VALUE) {
			ViewPropertyAnimator vp = v.animate();
			vp.scaleX(scaleX).scaleY(scaleY);
			vp.setDuration(80L);
			vp.setStartDelay(0);
			vp.start();
		} else {
			ViewPropertyAnimator vp = v.animate();
			vp.scaleX(scaleX).scaleY(scaleY);
			vp.setDuration(80L);
			vp.setStartDelay(0);
			vp.start();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LOG(this+" onTouchEvent."+event);
		// Touches reaching the layout itself restore the focused direct child to rest scale and
		// hide the frame; setToVisible keeps a running move from showing it again when it ends.
		View v = getFocusedChild();
		if(v != null) {
			onFocusChildRelativeLayoutAnimator(v, DEF_SCALE_VALUE, DEF_SCALE_VALUE);
		}
		if(mFocusView != null) {
			mFocusView.setToVisible(View.INVISIBLE);
			mFocusView.setVisibility(View.INVISIBLE);
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 获得焦点和失去焦点前后执行的回调
	 */
	public static class FocusRelativeLayoutCallBack {
		public void beforeFocusIn(FocusChildRelativeLayout layout) {
			
		}
		public void beforeFocusOut(FocusChildRelativeLayout layout) {
			
		}
		public void afterFocusIn(FocusChildRelativeLayout layout) {
			
		}
		public void afterFocusOut(FocusChildRelativeLayout layout) {
			
		}
	}
}
