/*
 * A relative layout whose child image and text views are filled from an info object, and whose
 * click, touch, focus and key events are forwarded to that object's callback. init(info) stores
 * the object, installs the listeners when it has a callback, and writes its image and text entries
 * into the children found by id. update later copies a new info's entries into the stored object
 * and rewrites the same children. Attributes read at construction give a focus scale, either one
 * percentage for both axes or separate X and Y values, exposed through getScalePercent, getScaleX
 * and getScaleY.
 */
package com.welmelor.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.tv.R;
import com.welmelor.tv.mode.FocusChildRelativeLayoutInfo;
import com.welmelor.tv.mode.IntAndDrawable;
import com.welmelor.tv.mode.IntAndInt;
import com.welmelor.tv.mode.IntAndString;

public class FocusChildRelativeLayout extends RelativeLayout{
	private Context mContext;
	private FocusChildRelativeLayoutInfo focusChildRelativeLayoutInfo;
	
	/**
	 * Used only inside init and recycled there, so it must not be read afterwards.
	 */
	private TypedArray array;
	private String value;
	private boolean inverted;
	private boolean isFirst;
	private boolean isLast;
	private float scaleX;
	private float scaleY;
	/**
	 * Defaults to 1.1 for views built in code, but a layout that omits the attribute gives 0, so
	 * scaleX and scaleY apply instead.
	 */
	private float scalePercent;
	private int shadow;
	
	public FocusChildRelativeLayout(Context context) {
		super(context);
		init(context, null);
	}
	
	public FocusChildRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}

	public FocusChildRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs){
		mContext = context;
        value = null;
        inverted = false;
        isFirst = false;
        isLast = false;
        scaleX = 0;
        scaleY = 0;
        scalePercent = 1.1f;
        shadow = -1;
                
        if (attrs != null) {
            array = context.obtainStyledAttributes(attrs, R.styleable.FocusChildRelativeLayout);
            
            value = array.getString(R.styleable.FocusChildRelativeLayout_value);
            inverted = array.getBoolean(R.styleable.FocusChildRelativeLayout_inverted, false);
            isFirst = array.getBoolean(R.styleable.FocusChildRelativeLayout_isFirst, false);
            isLast = array.getBoolean(R.styleable.FocusChildRelativeLayout_isLast, false);
            scaleX = array.getFloat(R.styleable.FocusChildRelativeLayout_scaleX, 0);
            scaleY = array.getFloat(R.styleable.FocusChildRelativeLayout_scaleY, 0);
            // Default 0 here, not 1.1, so an XML view without scalePercent falls back to scaleX
            // and scaleY.
            scalePercent = array.getFloat(R.styleable.FocusChildRelativeLayout_scalePercent, 0);
            shadow = array.getInt(R.styleable.FocusChildRelativeLayout_shadow, -1);
            
            // A percentage overrides the separate axis scales. For example, scalePercent 1.2 with
            // scaleX 1.5 leaves scaleX at 0, so getScaleX returns the view's own scale.
            if (0.0f != scalePercent){
            	scaleX = scaleY = 0;
            }
            
            // Returns the array to the framework; it is not read after this.
            array.recycle();
        }
	}
	
	/**
	 * Does nothing for null info, leaving any earlier info and listeners in place. Listeners are
	 * installed only when the callback is non-null at this point, so a callback supplied later
	 * through update has no listener to reach it.
	 */
	public void init(final FocusChildRelativeLayoutInfo focusChildRelativeLayoutInfo){
		if (focusChildRelativeLayoutInfo != null){
			this.focusChildRelativeLayoutInfo = focusChildRelativeLayoutInfo;
			if (focusChildRelativeLayoutInfo.getCallBack() != null){
				// Each listener calls getCallBack() at event time on the same object stored in the
				// field, so update's setCallBack on that object redirects them without
				// reinstalling anything.
				this.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						focusChildRelativeLayoutInfo.getCallBack().onClick(v);
					}
				});
				
				this.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_UP goes to the callback; returning false for other actions
						// lets the view's own handling see the gesture. If the callback returns
						// true on ACTION_UP, onTouchEvent is skipped for that event, so the click
						// listener does not fire for it.
						if (event.getAction() == MotionEvent.ACTION_UP){
							return focusChildRelativeLayoutInfo.getCallBack().onTouch(v, event);
						}else{
							return false;
						}
					}
				});
				
				this.setOnFocusChangeListener(new OnFocusChangeListener(){
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						focusChildRelativeLayoutInfo.getCallBack().onFocusChange(v, hasFocus);
					}
				});
				
				this.setOnKeyListener(new OnKeyListener(){
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// A true result consumes the key, so the view's own key handling does not
						// run for it.
						return focusChildRelativeLayoutInfo.getCallBack().onKey(v, keyCode, event);
					}
				});
			}

			IntAndInt image;
			
			image = focusChildRelativeLayoutInfo.getImageView();
			if (image != null){
				// resId finds the child inside this layout and valueId is the drawable resource. A
				// missing child is skipped without error, but a child with that id that is not an
				// ImageView makes the cast throw.
				ImageView imageView = (ImageView)this.findViewById(image.resId);
				if (imageView != null){
					imageView.setImageResource(image.valueId);
				}
			}
			
			image = focusChildRelativeLayoutInfo.getImageView1();
			if (image != null){
				ImageView imageView = (ImageView)this.findViewById(image.resId);
				if (imageView != null){
					imageView.setImageResource(image.valueId);
				}
			}
			
			IntAndDrawable imageDrawable;
			imageDrawable = focusChildRelativeLayoutInfo.getImageView11();
			if (imageDrawable != null){
				ImageView imageView = (ImageView)this.findViewById(imageDrawable.resId);
				if (imageView != null){
					// Sets a ready Drawable object instead of a resource id.
					imageView.setImageDrawable(imageDrawable.value);
				}
			}
			
			IntAndInt text;
			
			text = focusChildRelativeLayoutInfo.getTextView();
			if (text != null){
				TextView textView = (TextView)this.findViewById(text.resId);
				if (textView != null){
					// setText with an int treats valueId as a string resource id.
					textView.setText(text.valueId);
				}
			}
			
			text = focusChildRelativeLayoutInfo.getTextView1();
			if (text != null){
				TextView textView = (TextView)this.findViewById(text.resId);
				if (textView != null){
					textView.setText(text.valueId);
					// This second text is filled but hidden; INVISIBLE keeps its layout space,
					// unlike GONE.
					textView.setVisibility(INVISIBLE);
				}
			}
			
			IntAndString textString;
			textString = focusChildRelativeLayoutInfo.getTextView11();
			if (textString != null){
				TextView textView = (TextView)this.findViewById(textString.resId);
				if (textView != null){
					// Takes a literal string rather than a resource id.
					textView.setText(textString.value);
				}
			}
		}
	}
	/**
	 * Requires an earlier init() with a non-null info, since the fields are copied into the stored
	 * instance. Entries that are null in the new info leave the existing view content unchanged,
	 * and a null callback keeps the one the installed listeners call.
	 */
	public void update(FocusChildRelativeLayoutInfo focusChildRelativeLayoutInfo){
		if (focusChildRelativeLayoutInfo != null){
			if (focusChildRelativeLayoutInfo.getCallBack() != null){
				this.focusChildRelativeLayoutInfo.setCallBack(focusChildRelativeLayoutInfo.getCallBack());
			}
			// Unlike the callback, these setters copy nulls too. The stored info then matches the
			// new one, while the views keep their old content for null entries.
			this.focusChildRelativeLayoutInfo.setImageView(focusChildRelativeLayoutInfo.getImageView());
			this.focusChildRelativeLayoutInfo.setTextView(focusChildRelativeLayoutInfo.getTextView());
			// Intent and app kind info are only stored; no child view is changed from them here.
			this.focusChildRelativeLayoutInfo.setIntent(focusChildRelativeLayoutInfo.getIntent());
			
			this.focusChildRelativeLayoutInfo.setImageView1(focusChildRelativeLayoutInfo.getImageView1());
			this.focusChildRelativeLayoutInfo.setTextView1(focusChildRelativeLayoutInfo.getTextView1());
			
			this.focusChildRelativeLayoutInfo.setImageView11(focusChildRelativeLayoutInfo.getImageView11());
			this.focusChildRelativeLayoutInfo.setTextView11(focusChildRelativeLayoutInfo.getTextView11());
			
			this.focusChildRelativeLayoutInfo.setAppKindInfo(focusChildRelativeLayoutInfo.getAppKindInfo());
			
			IntAndInt image;
			
			// Reads from the new info rather than the stored one; after the copies above both hold
			// the same references.
			image = focusChildRelativeLayoutInfo.getImageView();
			if (image != null){
				ImageView imageView = (ImageView)this.findViewById(image.resId);
				if (imageView != null){
					imageView.setImageResource(image.valueId);
				}
			}
			
			image = focusChildRelativeLayoutInfo.getImageView1();
			if (image != null){
				ImageView imageView = (ImageView)this.findViewById(image.resId);
				if (imageView != null){
					imageView.setImageResource(image.valueId);
				}
			}
			
			IntAndDrawable imageDrawable;
			imageDrawable = focusChildRelativeLayoutInfo.getImageView11();
			if (imageDrawable != null){
				ImageView imageView = (ImageView)this.findViewById(imageDrawable.resId);
				if (imageView != null){
					imageView.setImageDrawable(imageDrawable.value);
				}
			}
			
			IntAndInt text;
			
			text = focusChildRelativeLayoutInfo.getTextView();
			if (text != null){
				TextView textView = (TextView)this.findViewById(text.resId);
				if (textView != null){
					textView.setText(text.valueId);
				}
			}
			
			text = focusChildRelativeLayoutInfo.getTextView1();
			if (text != null){
				TextView textView = (TextView)this.findViewById(text.resId);
				if (textView != null){
					textView.setText(text.valueId);
					// Hidden again on every update, even if it had been made visible in between.
					textView.setVisibility(INVISIBLE);
				}
			}
			
			IntAndString textString;
			textString = focusChildRelativeLayoutInfo.getTextView11();
			if (textString != null){
				TextView textView = (TextView)this.findViewById(textString.resId);
				if (textView != null){
					textView.setText(textString.value);
				}
			}
		}
	}
	
	/**
	 * Returns the configured focus scale from the attributes, or the view's current scale when
	 * none is configured.
	 */
	@Override
	public float getScaleX() {
		return 0.0f != scaleX ? scaleX : super.getScaleX();
	}

	@Override
	public float getScaleY() {
		// Same rule as getScaleX for the Y axis; scaleY is non-zero only when set from XML without
		// a scalePercent.
		return 0.0f != scaleY ? scaleY : super.getScaleY();
	}

	public float getScalePercent() {
		// 1.1 for views built in code; from XML, the attribute value, or 0 when it is absent.
		return scalePercent;
	}
    
	public FocusChildRelativeLayoutInfo getFocusChildRelativeLayoutInfo() {
		return focusChildRelativeLayoutInfo;
	}
}
