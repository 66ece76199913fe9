/*
 * Checks the launcher activity's two-level list: two category rows, each opening its books, with
 * Back stepping out one level and then finishing. Every test starts from a fresh activity on
 * mounted storage, with the log cleared after setup, so log lines seen later come only from the
 * test's own actions. Ads count as released once the VideoAdsManager tag has logged anything.
 */
package com.obvitra.enjoybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvitra.enjoybook.mingzhu.R;
import com.obvitra.enjoybook.storage.BookCatalog;
import com.obvitra.enjoybook.storage.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookListTest {
	private EnjoyBookActivity activity;
	private ListView list;

	@Before
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.setupActivity(EnjoyBookActivity.class);
		list = (ListView) activity.findViewById(R.id.articlelist);
		ShadowLog.clear();
	}

	private void tap(int row) {
		// The row index is used as view index, position and id alike, so only laid-out rows can be
		// tapped; idling lets any message the click posts run before the test checks.
		list.performItemClick(list.getChildAt(row), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void back() {
		// Both halves of the key press are sent so the activity sees a complete Back press,
		// whichever event it acts on.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		// Builds each row through the adapter rather than reading children, so rows off screen are
		// included; each row view must be a bare TextView or the cast fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		return titles;
	}

	private boolean adsReleased() {
		// In the VideoAdsManager stub, release() is the only call that writes this tag.
		return !ShadowLog.getLogsForTag("VideoAdsManager").isEmpty();
	}

	@Test
	public void startShowsTwoCategoriesStartsServiceAndListensForNetwork() {
		Application app = activity.getApplication();
		// These static values must equal the application's package name and the display width once
		// the activity is up.
		assertEquals(app.getPackageName(), EnjoyApplication.getAppPackage());
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, ScreenMetrics.screenWidth);
		assertEquals(2, list.getChildCount());
		int[] titles = {R.string.zhongguo, R.string.waiguo};
		int[] images = {R.drawable.zhongguo, R.drawable.waiguo};
		for (int i = 0; i < 2; i++) {
			View row = list.getChildAt(i);
			assertEquals(activity.getString(titles[i]),
					((TextView) row.findViewById(R.id.authortitle)).getText().toString());
			// Each row's image is checked by the resource its background drawable was created
			// from.
			assertEquals(images[i], shadowOf(row.findViewById(R.id.authorimage).getBackground()).getCreatedFromResId());
		}
		// getNextStartedService removes and returns the first recorded start, so AppService must
		// be the first service started.
		assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
	}

	@Test
	public void categoriesOpenTheirBooksAndBackReturnsThenLeaves() {
		tap(0);
		// Category 0 swaps the adapter to the Chinese books, in the catalog map's iteration order.
		assertEquals(new ArrayList<Object>(BookCatalog.getChineseBooks().values()), titles());
		back();
		assertEquals(2, list.getAdapter().getCount());
		// The first Back only returns to the categories: the activity keeps running and the ads
		// stay unreleased.
		assertFalse(activity.isFinishing());
		assertFalse(adsReleased());
		tap(1);
		assertEquals(new ArrayList<Object>(BookCatalog.getWesternBooks().values()), titles());
		back();
		// Back from the category level releases the ads and finishes the activity.
		back();
		assertTrue(adsReleased());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingABookStartsTheReaderOnlyWithMountedStorage() {
		tap(1);
		// Category 1, then row 2 of its books; the reader gets that book's file name, title and
		// authornum 2.
		tap(2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("shaonianweitedefannao1343459433773.txt", intent.getStringExtra("filename"));
		assertEquals("少年维特的烦恼", intent.getStringExtra("title"));
		assertEquals(2, intent.getIntExtra("authornum", 0));

		// With storage reported removed, the same tap starts nothing and shows the sd_error toast
		// instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(2);
		// Null because the earlier start was already taken off the list.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.sd_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkChangeReleasesAdsOnlyWhenWifiIsOff() {
		// The receiver's message is only handled once the main looper idles, so the check follows
		// the idle.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(adsReleased());

		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService("connectivity");
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// Cleared so the next check sees only what this broadcast logs.
		ShadowLog.clear();
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(adsReleased());

		// a device without Wi-Fi
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// A missing Wi-Fi entry is treated like Wi-Fi being off: the ads are released.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(adsReleased());
	}
}
