/*
 * Handles messages for the book list screen. Message 1 carries a book entry map and, if external
 * storage is mounted, starts BookActivity with its file name, title and the current authorNum.
 * Message 2 switches the shown list between the two book sets and message 4 releases ads based on
 * the Wi-Fi state. Other codes are ignored.
 */
package com.obvitra.enjoybook;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvitra.enjoybook.mingzhu.R;

import java.util.LinkedHashMap;

class MainHandler extends Handler {
    final EnjoyBookActivity activity;

    MainHandler(EnjoyBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
	    switch(msg.what){
		    case 1:
		        // Without mounted external storage only an error toast appears and no screen is
		        // started.
		        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		            LinkedHashMap map = (LinkedHashMap)msg.obj;
		            Intent intent = new Intent(activity, BookActivity.class);
		            intent.putExtra("filename", (String)map.get("filename"));
		            intent.putExtra("title", (String)map.get("title"));
		            intent.putExtra("authornum",activity.authorNum);
		            activity.startActivity(intent);
		        } else {
		        	Toast.makeText(activity, R.string.sd_error, Toast.LENGTH_LONG).show();
		        }
                break;
            case 2:
                // 1 selects the Chinese books and 2 the Western ones. Other values still update
                // authorNum but keep the current items.
                int num = (Integer)msg.obj;
                activity.authorNum = num;
                switch(num){
                    case 1:
                        activity.bookItems = activity.chineseBookItems;
                        break;
                    case 2:
                        activity.bookItems = activity.westernBookItems;
                        break;
                    default:
                        break;
                }
                // The adapter reads activity.bookItems on each call, so after reassigning it the
                // change notification and re-setting the adapter make the list redraw from the new
                // set.
                activity.bookListAdapter.notifyDataSetChanged();
                activity.bookList.setAdapter(activity.bookListAdapter);
                break;
            case 4:
                activity.releaseAds(activity.isWifiConnected());
                break;
	    }
    }
}
