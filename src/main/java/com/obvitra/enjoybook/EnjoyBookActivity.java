/*
 * Main list with two levels, first two categories and then the books of one, chosen by
 * showingCategories. Clicks are not acted on here but posted to a MainHandler, as message 2 with a
 * category's authornum or message 1 with a book's title and filename map. It also manages ads:
 * AppService is started on resume, ads are released off Wi-Fi and on exit, and a connectivity
 * receiver sharing the handler is registered on resume.
 */
package com.obvitra.enjoybook;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cooguo.advideo.VideoAdsManager;
import com.kuguo.ad.KuguoAdsManager;
import com.obvitra.enjoybook.mingzhu.R;
import com.obvitra.enjoybook.storage.BookCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class EnjoyBookActivity extends Activity implements AdapterView.OnItemClickListener {
	ListView bookList;
	ArticleListAdapter bookListAdapter;
	ArrayList bookItems;
	private LinkedHashMap chineseBooks;
	ArrayList chineseBookItems;
	private LinkedHashMap westernBooks;
	private AuthorListAdapter categoryAdapter;
	private boolean showingCategories = true;
	ArrayList westernBookItems;
	ArrayList categoryItems;
	protected int authorNum;
	private Handler handler = new MainHandler(this);
	private AppWifiReceiver networkReceiver;

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.main);
		bookList = (ListView)findViewById(R.id.articlelist);
		chineseBooks = BookCatalog.getChineseBooks();
		westernBooks = BookCatalog.getWesternBooks();
		bookItems = buildItemList(chineseBooks);
		chineseBookItems = buildItemList(chineseBooks);
		westernBookItems = buildItemList(westernBooks);
		categoryItems = buildCategoryItems();
		bookListAdapter = new ArticleListAdapter(this,this);
		categoryAdapter = new AuthorListAdapter(this,this);
		bookList.setOnItemClickListener(this);
		networkReceiver = new AppWifiReceiver(handler);
	}

	/**
	 * One map per entry, key as filename and value as title, in the map's iteration order; each
	 * call makes new lists, so bookItems and chineseBookItems are separate.
	 */
	private ArrayList buildItemList(LinkedHashMap books) {
		ArrayList result = new ArrayList();
		for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) books.entrySet()) {
			LinkedHashMap map = new LinkedHashMap();
			map.put("title", entry.getValue());
			map.put("filename", entry.getKey());
			result.add(map);
		}
		return result;
	}

	/**
	 * authornum 1 or 2 is what onItemClick posts; title and img hold resource ids.
	 */
	private ArrayList buildCategoryItems() {
		ArrayList categories = new ArrayList();
		LinkedHashMap category1 = new LinkedHashMap();
		category1.put("title", R.string.zhongguo);
		category1.put("authornum", 1);
		category1.put("img", R.drawable.zhongguo);
		categories.add(category1);
		LinkedHashMap category2 = new LinkedHashMap();
		category2.put("title", R.string.waiguo);
		category2.put("authornum", 2);
		category2.put("img", R.drawable.waiguo);
		categories.add(category2);
		return categories;
	}

	/**
	 * In category mode the position indexes categoryItems, and book mode is set before MainHandler
	 * gets the message; in book mode it indexes bookItems, which must match the rows shown.
	 */
	public void onItemClick(AdapterView adapterview, View view, int position, long id) {
		int authornum;
		HashMap bookItem;
		if (showingCategories) {
			LinkedHashMap category = (LinkedHashMap)categoryItems.get(position);
			authornum = ((Integer)category.get("authornum")).intValue();
			Message message = handler.obtainMessage(2, Integer.valueOf(authornum));
			message.sendToTarget();
			showingCategories = false;
		} else {
			bookItem = (HashMap)bookItems.get(position);
			handler.obtainMessage(1, bookItem).sendToTarget();
		}
	}

	protected void onResume() {
		super.onResume();
		if (showingCategories)
			bookList.setAdapter(categoryAdapter);
		else
			bookList.setAdapter(bookListAdapter);
		startService(new Intent(this, AppService.class));
		// releaseAds acts only on false, so on Wi-Fi the ads stay and otherwise they are removed
		// and recycled.
		releaseAds(isWifiConnected());
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
	}

	protected void onDestroy() {
		super.onDestroy();
		releaseAds(false);
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		// killProcess ends this process, so the AppService start below runs only while Wi-Fi is
		// connected.
		if (!isWifiConnected()) {
			Process.killProcess(Process.myPid());
		}
		startService(new Intent(this, AppService.class));
		System.gc();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// BACK in book mode returns to categories and is consumed. In category mode the if
			// fails and control falls through to default, which releases ads and passes the key to
			// the superclass.
			case KeyEvent.KEYCODE_BACK:
				if (!showingCategories) {
					bookList.setAdapter(categoryAdapter);
					showingCategories = true;
					break;
				}
			default:
				releaseAds(false);
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	public void releaseAds(boolean force) {
		if (!force) {
			KuguoAdsManager.getInstance().removeKuguoSprite(this, 0);
			KuguoAdsManager.getInstance().recycle(this);
			VideoAdsManager.getInstance(this).release();
		}
	}

	final boolean isWifiConnected() {
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Null on a device without Wi-Fi, which counts as not connected.
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)
			result = true;
		return result;
	}
}
