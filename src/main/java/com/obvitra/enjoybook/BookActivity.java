/*
 * Shows one book as swipeable pages. onCreate builds a PageRenderer and a TouchPageView over three
 * screen-sized bitmaps, keeps the screen lit and starts a BookLoadThread behind a loading dialog.
 * That thread opens the file and posts the saved start offset to messageHandler, and the resulting
 * renderPage call fills the three page canvases and rebuilds the view's layouts. The position is
 * saved under the file name in onDestroy and onSaveInstanceState. The menu offers a progress-skip
 * dialog and a theme switch kept in preferences.
 */
package com.obvitra.enjoybook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kuguo.ad.KuguoAdsManager;
import com.obvitra.enjoybook.mingzhu.R;
import com.obvitra.enjoybook.storage.BookCatalog;
import com.obvitra.enjoybook.storage.DrawableScaler;
import com.obvitra.enjoybook.storage.PreferenceStore;
import com.obvitra.enjoybook.storage.ScreenMetrics;

public class BookActivity extends Activity {
	TextView bookmarkLabel;
	PageRenderer pageModel;
	private TouchPageView pageView;
	String fileName;
	private Dialog skipDialog;

	private ProgressDialog loadingDialog;
	private Bitmap pageBitmapA;
	private Bitmap pageBitmapB;
	private Bitmap pageBitmapC;
	private Canvas pageCanvasA;
	private Canvas pageCanvasB;
	private Canvas pageCanvasC;

	/**
	 * Position chosen in the skip dialog; -1 means none, and showSkipDialog resets it on every
	 * opening.
	 */
	int seekTarget = -1;

	private SeekBar progressSeekBar;
	/**
	 * Created with the activity on the UI thread, so messages sent from BookLoadThread are handled
	 * on that thread, where views may be changed.
	 */
	Handler messageHandler = new BookHandler(this);
	private PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int width = ScreenMetrics.screenWidth;
		int height = ScreenMetrics.screenHeight;

		String title = getIntent().getStringExtra("title");
		if (title == null)
			title = "";
		pageModel = new PageRenderer(this, width, height, title);
		pageView = new TouchPageView(this, pageModel);
		setContentView(pageView);
		// position ads
		positionAd(true);
		PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
		// prevent sleeping screen
		wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"cn");
		// Not reference counted, so a single release in onPause or releaseResources frees it however
		// often acquire ran.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		// Each bitmap costs two bytes per pixel, so a 480 x 800 screen uses 768,000 bytes per
		// page, three times over.
		pageBitmapA = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		pageBitmapB = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		pageBitmapC = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		pageCanvasA = new Canvas(pageBitmapA);
		pageCanvasB = new Canvas(pageBitmapB);
		pageCanvasC = new Canvas(pageBitmapC);
		// setCanvases takes middle, last, first and setBitmaps takes previous, current, next, so
		// A, B and C each pair a canvas with its own bitmap: A current, B next, C previous.
		pageView.setCanvases(pageCanvasA, pageCanvasB, pageCanvasC);
		pageView.setBitmaps(pageBitmapC, pageBitmapA, pageBitmapB);
		applyReadingTheme();
		showLoading();
		new BookLoadThread(this).start();
		initSkipDialog();
	}

	/**
	 * Must run on the UI thread. Draws the page at startIndex into A, then into C after reloadPage
	 * and into B after restoreEnd, filling the current, previous and next slots around one
	 * position before initLayouts rebuilds the view's pages.
	 */
	void renderPage(int startIndex) {
		// A load that ends after onDestroy finds the canvases cleared and draws nothing.
		if (pageCanvasA == null)
			return;
		pageModel.seekTo(startIndex);
		pageModel.draw(pageCanvasA);
		pageModel.reloadPage();
		pageModel.draw(pageCanvasC);
		pageModel.restoreEnd();
		pageModel.draw(pageCanvasB);
		pageView.setBitmaps(pageBitmapC, pageBitmapA, pageBitmapB);
		pageView.initLayouts();
		pageView.postInvalidate();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 2, 0, R.string.progress_skip).setIcon(
				R.drawable.ic_rleft);
		menu.add(Menu.NONE, 3, 0, R.string.night_mode).setIcon(
				R.drawable.night_mode);
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean mode = PreferenceStore.getBoolean("book_mode");
		if (mode)
			menu.findItem(3).setTitle(R.string.night_mode).setIcon(
					R.drawable.night_mode);
		else
			menu.findItem(3).setTitle(R.string.sun_mode).setIcon(
					R.drawable.sun_mode);
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 2:
			showSkipDialog();
			break;
		case 3:
			toggleNightMode();
			break;
		}
		return true;
	}

	/**
	 * Saved before releaseResources, which sets fileName to null.
	 */
	protected void onDestroy() {
		super.onDestroy();
		PreferenceStore.putInt(fileName, pageModel.savedStartOffset);
		releaseResources();
		pageModel.close();
		pageView.releaseBitmaps();
		System.gc();
		Log.i("enjoybook", "onDestroy");
	}

	/**
	 * With the canvases nulled, a renderPage that arrives later returns early.
	 */
	private void releaseResources() {
		pageBitmapA.recycle();
		pageBitmapA = null;
		pageBitmapB.recycle();
		pageBitmapB = null;
		pageBitmapC.recycle();
		pageBitmapC = null;
		pageCanvasA = null;
		pageCanvasB = null;
		pageCanvasC = null;
		dismissSkipDialog();
		hideLoading();
		fileName = null;
		wakeLock.release();
	}

	protected void onPause() {
		super.onPause();
		wakeLock.release();
		Log.i("enjoybook", "onPause");
	}

	/**
	 * Balances onPause, so the lock is held only while the activity is in the foreground.
	 */
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}

	protected void onSaveInstanceState(Bundle outState) {
		Log.i("enjoybook", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		PreferenceStore.putInt(fileName, pageModel.savedStartOffset);
	}

	/**
	 * Redraws from the current page's start so the new colours appear at once.
	 */
	private void toggleNightMode() {
		PreferenceStore.setBookMode(!PreferenceStore
				.getBoolean("book_mode"));
		applyReadingTheme();
		renderPage(pageModel.savedStartOffset);
	}

	/**
	 * book_mode true gives black text on read_bg_1 with brightness -1, which leaves the window at
	 * the system setting; false gives 0xffe0e0e0 text on read_bg_5 with the window dimmed to 0.2.
	 */
	private void applyReadingTheme() {
		boolean mode = PreferenceStore.getBoolean("book_mode");
		int color = Color.BLACK;
		float brightness = -1f;
		BitmapDrawable bg = DrawableScaler.scaleDrawable(getResources().getDrawable(
				R.drawable.read_bg_1), ScreenMetrics.screenWidth,
				ScreenMetrics.screenHeight, getResources());
		if (!mode) {
			color = 0xffe0e0e0;
			brightness = 0.2f;
			bg = DrawableScaler.scaleDrawable(getResources().getDrawable(
					R.drawable.read_bg_5), ScreenMetrics.screenWidth,
					ScreenMetrics.screenHeight, getResources());
		}
		pageModel.setBackground(bg.getBitmap());
		pageModel.setTextColor(color);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = brightness;
		getWindow().setAttributes(layoutParams);
	}

	private void initSkipDialog() {
		skipDialog = new Dialog(this);
		skipDialog.setTitle(getString(R.string.progress_skip));
		skipDialog.setCanceledOnTouchOutside(true);
		skipDialog.setCancelable(true);
		View view = View.inflate(this, R.layout.seekbar, null);
		bookmarkLabel = (TextView) view.findViewById(R.id.bookmk);
		Button confirmButton = (Button) view.findViewById(R.id.okButton);
		confirmButton.setOnClickListener(new BookPlayClickListener(this));
		progressSeekBar = (SeekBar) view.findViewById(R.id.markSeekbar);
		progressSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		skipDialog.setContentView(view);
	}

	private void showSkipDialog() {
		skipDialog.show();
		// Progress is savedEndOffset over fileLength. For 2500 of 10000 this gives 0.25, shown as
		// 25 formatted by numberFormat plus a percent sign, and seek bar progress 250, one unit
		// per tenth of a percent.
		float ratio = (float) (pageModel.savedEndOffset * 1.0 / pageModel.fileLength);
		String ratioStr = BookCatalog.numberFormat.format(ratio * 100);
		String txt = ratioStr + "%";
		progressSeekBar.setProgress((int) (ratio * 1000));
		seekTarget = -1;
		bookmarkLabel.setText(txt);
	}

	/**
	 * Dismiss failures are printed and swallowed so releaseResources carries on.
	 */
	final void dismissSkipDialog() {
		if (skipDialog != null) {
			try {
				skipDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only creates a dialog when the field is null; hideLoading clears it so a later call can show
	 * a new one.
	 */
	final void showLoading() {
		if (loadingDialog == null)
			loadingDialog = ProgressDialog.show(this, null, getString(R.string.initialization),
					true);
	}

	final void hideLoading() {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch(Exception e) {
				e.printStackTrace();
			}
			loadingDialog = null;
		}
	}

	/**
	 * Acts only for top, handing the ad manager true and the display height in pixels.
	 */
	private void positionAd(boolean top) {
			if (top) {
				int screenHeight = getResources().getDisplayMetrics().heightPixels;
				KuguoAdsManager.getInstance().setKuzaiPosition(true,
						screenHeight);
			}
	}
}
