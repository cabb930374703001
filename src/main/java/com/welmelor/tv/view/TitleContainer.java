/*
 * Row of title views that screens key events before normal dispatch. It consumes a right key on
 * the last title when that title has no right neighbour, along with any key the callback claims.
 * Every other key goes through the usual LinearLayout dispatch.
 */
package com.welmelor.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welmelor.tv.mode.TitleInfo;

import java.util.ArrayList;

public class TitleContainer extends LinearLayout {
	public static final String TAG = TitleContainer.class.getSimpleName();

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	/**
	 * Titles in display order; the last entry's resource id identifies the rightmost title. A null
	 * list skips the right-key check, and a set list must not be empty.
	 */
	private ArrayList<TitleInfo> mTitleInfos;
	/**
	 * Default callback instance, which claims no key.
	 */
	private TitleContainerCallBack mCallBack = new TitleContainerCallBack();


	public TitleContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TitleContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Expects a focused child; otherwise it throws. A key that neither the right-key check nor
	 * mCallBack claims goes on to the focused title.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		boolean ret = false;
		int nextFocusRightId;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			getFocusedChild().getNextFocusUpId();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Example: with three titles and focus on the third, whose id equals the last entry's
			// resource id and which has no next-right id, ret becomes true and the key goes no
			// further.
			nextFocusRightId = getFocusedChild().getNextFocusRightId();
			// the last title consumes a right key that has nowhere to go
			if (mTitleInfos != null && mTitleInfos.get(mTitleInfos.size()-1).getResId() == getFocusedChild().getId()
					&& nextFocusRightId == View.NO_ID) {
				ret = true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			getFocusedChild().getNextFocusLeftId();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			getFocusedChild().getNextFocusDownId();
			break;
		default:
			break;
		}
		return (ret || mCallBack.dispatchKeyEvent(event)) ? true : super.dispatchKeyEvent(event);
	}

	/**
	 * Key hook consulted after the right-key check; the base version returns false for every
	 * event.
	 */
	public static class TitleContainerCallBack{

		public boolean dispatchKeyEvent(KeyEvent event) {
			return false;
		}

	}
}
