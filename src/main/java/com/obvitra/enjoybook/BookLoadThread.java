/*
 * Loads the book off the UI thread: BookFileExtractor copies it from assets, the page renderer
 * opens BookCatalog.bookDir plus the file name, and the saved start offset goes to the activity's
 * handler as message 3. An IOException instead closes the loading dialog and shows an error toast,
 * both on the UI thread.
 */
package com.obvitra.enjoybook;

import android.os.Message;
import android.widget.Toast;

import com.obvitra.enjoybook.mingzhu.R;
import com.obvitra.enjoybook.storage.BookCatalog;
import com.obvitra.enjoybook.storage.BookFileExtractor;
import com.obvitra.enjoybook.storage.PreferenceStore;

import java.io.IOException;

class BookLoadThread extends Thread {
	final BookActivity activity;

	BookLoadThread(BookActivity bookactivity) {
		super();
		activity = bookactivity;
	}

	public void run() {
		try {
			activity.fileName = activity.getIntent().getStringExtra("filename");
			// Defaults to 0 when the intent has no authornum.
			int authornum = activity.getIntent().getIntExtra("authornum", 0);
			BookFileExtractor.copyBookFromAssets(activity, activity.fileName, authornum);
			activity.pageModel.openFile(BookCatalog.bookDir + activity.fileName);
			int startIndex = PreferenceStore.getInt(activity.fileName);
			Message message = activity.messageHandler.obtainMessage(3, Integer.valueOf(startIndex));
			message.sendToTarget();
		} catch (IOException ioexception) {
			// a toast needs the UI thread
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.hideLoading();
					Toast.makeText(activity, R.string.sd_error, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
