/*
 * Turns every broadcast it receives into one empty message on the Handler passed in, ignoring the
 * intent, so the reaction runs on that Handler's thread.
 */
package com.obvitra.enjoybook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Registered for CONNECTIVITY_ACTION; each network change becomes message 4 for MainHandler.
 */
class AppWifiReceiver extends BroadcastReceiver {
	private final Handler handler;

	AppWifiReceiver(Handler handler) {
		this.handler = handler;
	}

	public void onReceive(Context context, Intent intent) {
		handler.sendEmptyMessage(4);
	}
}
