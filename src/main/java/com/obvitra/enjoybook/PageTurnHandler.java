/*
 * Drives a view's scroll animation: schedule replaces any pending tick with one delayed by the
 * given milliseconds, and each tick calls animateScroll on the view.
 */
package com.obvitra.enjoybook;

import android.os.Handler;
import android.os.Message;

class PageTurnHandler extends Handler {
     final TouchPageView view;

     PageTurnHandler(TouchPageView view) {
        super();
          this.view = view;
    }

    public void handleMessage(Message message) {
        view.animateScroll();
    }

    public void schedule(long millis) {
          removeMessages(0);
          sendMessageDelayed(obtainMessage(0), millis);
    }
}
