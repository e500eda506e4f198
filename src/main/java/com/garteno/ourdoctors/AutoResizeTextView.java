package com.garteno.ourdoctors;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that lowers its text size step by step, down to MIN_TEXT_SIZE sp, until its text fits
 * on one line within its width and height. It resizes when it is laid out or its text changes.
 */
public class AutoResizeTextView extends TextView {

	/**
	 * In sp; it is turned into pixels on each resize, so it follows the user's font scale.
	 */
	static final float MIN_TEXT_SIZE = 6;

	public AutoResizeTextView(Context context) {
		super(context);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resizeText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText();
	}

	private void resizeText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// Not laid out yet: onSizeChanged resizes once the size is known.
		if (width <= 0 || height <= 0) {
			return;
		}
		String text = getText().toString();
		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE,
				getResources().getDisplayMetrics());
		// Trial sizes are set on a copy, so the view's own paint changes only once, below.
		TextPaint paint = new TextPaint(getPaint());
		float size = getTextSize();
		paint.setTextSize(size);
		// This starts from the current size, so the text only ever shrinks. Steps of 1 px stop at
		// the minimum even if the text still overflows: 20 px with a 15.75 px minimum tries 19,
		// 18, 17, 16, then 15.75.
		while (size > minSize && (paint.measureText(text) > width || paint.getFontSpacing() > height)) {
			size = Math.max(size - 1, minSize);
			paint.setTextSize(size);
		}
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
