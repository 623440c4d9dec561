package com.lanraren.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Auto complete view that adds a delay after text input before searching
 * 
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {

	private static final int				MESSAGE_TEXT_CHANGED	= 0;
	private static final int				DEFAULT_AUTOCOMPLETE_DELAY_MILLIS = 450;

	/**
	 * Per instance, so queued filtering for each view goes through that view's own handler.
	 */
	private Handler	filterHandler	= null;

	public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Handler() with no Looper binds to the thread running the constructor, normally the UI
		// thread.
		filterHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
			}
		};

	}

	/**
	 * Each keystroke cancels the pending request and queues a new one, so filtering runs only once
	 * typing has paused for 450 ms, using the latest text.
	 */
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		filterHandler.removeMessages(MESSAGE_TEXT_CHANGED);
		filterHandler.sendMessageDelayed(filterHandler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), DEFAULT_AUTOCOMPLETE_DELAY_MILLIS);
	}
}
