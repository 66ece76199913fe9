/*
 * Turns seek bar movement into a pending jump target. onProgressChanged stores a byte offset in
 * seekTarget and shows it as a percentage on bookmarkLabel. BookPlayClickListener later passes
 * that offset to a ScrollThread.
 */
package com.obvitra.enjoybook;

import android.widget.SeekBar;

import com.obvitra.enjoybook.storage.BookCatalog;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
     final BookActivity activity;

    SeekBarListener(BookActivity activity) {
        this.activity = activity;
    }

    public void onStartTrackingTouch(SeekBar seekbar) {
    }


    public void onStopTrackingTouch(SeekBar seekbar) {
    }


    public void onProgressChanged(SeekBar seekbar,int progress,boolean fromUser) {
        // progress runs from 0 to 1000 over the whole file
        activity.seekTarget = (int)(progress*(activity.pageModel.fileLength/1000D));
        float percentage = (float)(activity.seekTarget * 1D / activity.pageModel.fileLength);
        String progresslabel = BookCatalog.numberFormat.format(percentage * 100F) + "%";
        activity.bookmarkLabel.setText(progresslabel);
    }
}
