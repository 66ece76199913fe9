/*
 * Handles message 3 from BookLoadThread on the UI thread by rendering from the boxed start offset
 * and closing the loading dialog; other codes are ignored.
 */
package com.obvitra.enjoybook;

import android.os.Handler;
import android.os.Message;

class BookHandler extends Handler {
	final BookActivity activity;

	BookHandler(BookActivity bookactivity) {
		super();
		activity = bookactivity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3: {
			activity.renderPage((Integer)msg.obj);
			activity.hideLoading();
			break;
			}
		default:
			break;
		}
	}
}
