/*
 * Scrolls its text sideways in a loop, one pixel every 10 ms, by posting itself as a Runnable. It
 * draws with a font loaded from the app's assets and restarts scrolling when new text fits the
 * current width.
 */
package com.welmelor.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView implements Runnable {
	public final String TAG = MarqueeTextView.class.getSimpleName();
	public final boolean DEBUG = false;

	/**
	 * Next scroll offset in pixels; negative values place the text right of its start.
	 */
	private int currentScrollX;// 当前滚动的位置
	private boolean isStop = false;

	private int textWidth;
	private boolean isMeasure = false;

	public MarqueeTextView(Context context) {
		super(context);
		init(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		Typeface typeFace =Typeface.createFromAsset(context.getAssets(),"fonts/PTSansWebRegular.ttf");
		setTypeface(typeFace);
	}

	/**
	 * Always reports focus, so TextView code that checks focus acts as if this view were focused.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Caches the text width on the first draw after a text change.
		if (!isMeasure) {// 文字宽度只需获取一次就可以了
			getTextWidth();
			isMeasure = true;
		}
	}

	/**
	 * 获取文字宽度
	 */
	private void getTextWidth() {
		Paint paint = this.getPaint();
		String str = this.getText().toString();
		textWidth = (int) paint.measureText(str);
	}

	@Override
	public void run() {
		if (isStop) {
			return;
		}
		// 只在文字不超过控件宽度时滚动
		if (textWidth > this.getWidth()) {
			return;
		}
		if (textWidth <= 0) {
			return;
		}
		
		// Past the text width it jumps to minus the view width, so the text re-enters from the
		// right edge; 1 px per 10 ms is about 100 px per second.
		this.scrollTo(currentScrollX, 0);
		if (this.getScrollX() > textWidth) {
			this.scrollTo(-(this.getWidth()), 0);
			currentScrollX = -(this.getWidth());
		}
		currentScrollX += 1;
		this.postDelayed(this, 10);
	}

	/**
	 * 开始滚动
	 */
	public void startScroll() {
		isStop = false;
		// Removing pending posts first keeps repeated calls from running several loops at once.
		this.removeCallbacks(this);
		this.post(this);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		isMeasure = false;// 文字改变了 需要重新测下文字有够宽
		getTextWidth();
		// 判断文字够不够长
		if (textWidth <= this.getWidth()) {
			startScroll();
		}
	}

	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
	}
}
