/*
 * A text view that drags its parent with the finger. Each move scrolls the parent by the finger's
 * offset. On release a Scroller animates the parent back to scroll position zero, and
 * computeScroll applies each step.
 */
package com.zalderen.truewear.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

public class MyLinearLayout extends TextView{

	private Scroller scroller;
	private int downX;
	private int downY;
	
	public MyLinearLayout(Context context) {
		super(context);
		scroller = new Scroller(context);
	}
	
	public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}
	
	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if(scroller.computeScrollOffset()){
			((View)getParent()).scrollTo(scroller.getCurrX(), scroller.getCurrY());
		}
		// Invalidating on every pass triggers another draw, so computeScroll keeps being called
		// while the scroller still runs.
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int moveX = 0;
		int moveY = 0;
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN://手指按下屏幕，记录坐标
			downX = x;
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is measured from the down point and negated, because a positive scroll
			// moves content the opposite way to the finger.
			moveX = x - downX;
			moveY = y - downY;
			((View)getParent()).scrollBy(-moveX, -moveY);
			break;
		case MotionEvent.ACTION_UP:
			// Scroll the parent back to its origin
			View parent = (View)getParent();
			// For example, with the parent scrolled to (-40, 0), the scroller runs from -40 by a
			// delta of 40, ending at 0.
			scroller.startScroll(parent.getScrollX(), 
								 parent.getScrollY(), 
								-parent.getScrollX(), 
								-parent.getScrollY());
			break;
		}
		return true;
	}
}
