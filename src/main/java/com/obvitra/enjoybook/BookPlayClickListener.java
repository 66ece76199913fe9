package com.obvitra.enjoybook;

import android.util.Log;
import android.view.View;

class BookPlayClickListener implements View.OnClickListener {
    final BookActivity activity;

    BookPlayClickListener(BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int target = activity.seekTarget;
        // seekTarget is -1 when the seek bar has not moved since the last jump, so the click only
        // closes the dialog.
        if(activity.seekTarget!=-1){
			Log.i("enjoybook",activity.seekTarget+"-----");
            activity.showLoading();
            new ScrollThread(this,target).start();
            // Reset only after the thread has its own copy in target. A second click without moving
            // the bar starts no new scroll.
            activity.seekTarget = -1;
        }
        activity.dismissSkipDialog();
    }
}
