/*
 * Adds no behaviour to PullToRefreshListView; its constructors pass the context and XML attributes
 * straight through.
 */
package com.zalderen.truewear.common;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MessageListView extends PullToRefreshListView {

	public MessageListView(Context context) {
		super(context);
	}

	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
}
