/*
 * Bundles what one focusable item needs: an event callback, int pairs for an image and a text, an
 * Intent, and optional extra image and text pairs with an AppKindInfo. Fields are filled either by
 * the four-value or nine-value constructor, or field by field through setters after the
 * no-argument one. No value is checked for null. The nested callback class gives do-nothing
 * handlers for focus, touch, click and key events, so a subclass overrides only those it needs.
 */
package com.welmelor.tv.mode;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class FocusChildRelativeLayoutInfo {
	
	private FocusChildRelativeLayoutCallBack callBack;
	
	/**
	 * Read and written through getImageView and setImageView, so accessor names differ from the
	 * field names here and for the other image and text fields.
	 */
	private IntAndInt image ;
	
	private IntAndInt text;

	private Intent intent;
	
	private IntAndInt image1 ;
	
	private IntAndInt text1;
	
	/**
	 * Unlike text and text1, this pair carries a String rather than a second int.
	 */
	private IntAndString text11;  
	
	/**
	 * Unlike image and image1, this pair carries a Drawable rather than a second int.
	 */
	private IntAndDrawable image11;  
	
	private AppKindInfo appKindInfo;


	/**
	 * Leaves every field null until the setters fill them.
	 */
	public FocusChildRelativeLayoutInfo() {
		super();
	}

	/**
	 * Sets only the first four fields; image1, text1, text11, image11 and appKindInfo stay null.
	 */
	public FocusChildRelativeLayoutInfo(FocusChildRelativeLayoutCallBack callBack, IntAndInt image,
			IntAndInt text, Intent intent) {
		super();
		this.callBack = callBack;
		this.image = image;
		this.text = text;
		this.intent = intent;
	}


	/**
	 * Sets all nine fields; note that image11 comes before text11 in the parameter list.
	 */
	public FocusChildRelativeLayoutInfo(FocusChildRelativeLayoutCallBack callBack, IntAndInt image, IntAndInt text, Intent intent,
			IntAndInt image1, IntAndInt text1, IntAndDrawable image11, IntAndString text11, AppKindInfo appKindInfo) {
		super();
		this.callBack = callBack;
		this.image = image;
		this.text = text;
		this.intent = intent;
		this.text1 = text1;
		this.image1 = image1;
		this.text11 = text11;
		this.image11 = image11;
		this.appKindInfo = appKindInfo;
	}

	public FocusChildRelativeLayoutCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(FocusChildRelativeLayoutCallBack callBack) {
		this.callBack = callBack;
	}


	public IntAndInt getImageView() {
		return image;
	}

	public void setImageView(IntAndInt image) {
		this.image = image;
	}

	public IntAndInt getTextView() {
		return text;
	}

	public void setTextView(IntAndInt text) {
		this.text = text;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public IntAndInt getTextView1() {
		return text1;
	}

	public void setTextView1(IntAndInt text) {
		this.text1 = text;
	}

	public IntAndInt getImageView1() {
		return image1;
	}

	public void setImageView1(IntAndInt image) {
		this.image1 = image;
	}


	public IntAndString getTextView11() {
		return text11;
	}

	public void setTextView11(IntAndString text) {
		this.text11 = text;
	}

	public IntAndDrawable getImageView11() {
		return image11;
	}

	public void setImageView11(IntAndDrawable image) {
		this.image11 = image;
	}

	public AppKindInfo getAppKindInfo() {
		return appKindInfo;
	}

	public void setAppKindInfo(AppKindInfo appKindInfo) {
		this.appKindInfo = appKindInfo;
	}

	
	
	
	@Override
	public String toString() {
		// appKindInfo is not part of this string.
		return " callBack." + callBack + " image." + image + " text." + text
				+ " intent." + intent + " text1." + text1 + " image1." + image1 + " text11." + text11
				+ " image11." + image11;
	}




	/**
	 * onTouch and onKey return false by default, so an item that does not override them reports
	 * the event as not handled.
	 */
	public static class FocusChildRelativeLayoutCallBack {

		public void onFocusChange(View v, boolean hasFocus) {
		}

		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}

		public void onClick(View v) {
		}
		
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return false;
		}

	};
	

}
