/*
 * An edit text drawn as lined paper. Before the text is drawn, rules in the line colour are
 * painted one line height apart, enough to fill the view even when there is little text.
 */
package com.zalderen.truewear.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zalderen.truewear.R;

public class MyMultiLineEditText extends EditText{
	
	private int backgroundColor;
	private Paint linePaint = new Paint();
	
	public MyMultiLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(getResources().getColor(R.color.line_color));
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(backgroundColor);
		int count = getLineCount();
		int height = getHeight();
		int lineHeight = getLineHeight();
		// Half the spare space between line height and text size becomes the top padding, rounded.
		// For a line height of 40 and a text size of 30 that gives (40 - 30) / 2 = 5.
		float topPadding = (lineHeight - getTextSize()) / 2;
		// Draw at least enough lines to fill the visible height
		count = height / lineHeight + 1;
		count = (getLineCount() < count ? count : getLineCount());
		setPadding(getPaddingLeft(), (int)(topPadding+0.5),getPaddingRight(), getPaddingBottom());
		int paddingY = lineHeight;
		canvas.drawLine(0, paddingY, getRight(), paddingY, linePaint);
		for (int j=0;j<count;j++) {
			paddingY += lineHeight;
			canvas.drawLine(0, paddingY, getRight(), paddingY, linePaint);
			canvas.save();
		}
		setPadding(getPaddingLeft(), (int)(topPadding+0.5), getPaddingRight(), getPaddingBottom());
		super.onDraw(canvas);
		canvas.restore();
	}
}
