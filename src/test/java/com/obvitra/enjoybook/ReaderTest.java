/*
 * Drives BookActivity end to end: each test taps a category and its first book on a fresh launcher
 * activity to capture the reader's start intent, then launches the reader with it and waits for
 * the loading dialog to close. Because loading finishes only after real time passes, the helpers
 * alternate real sleeps with main-looper idles instead of idling once. Page position is read from
 * pageModel's saved start and end offsets, byte positions in the GBK-encoded book file, and screen
 * colours from a rendered bitmap of the window.
 */
package com.obvitra.enjoybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.obvitra.enjoybook.mingzhu.R;
import com.obvitra.enjoybook.storage.BookCatalog;
import com.obvitra.enjoybook.storage.PreferenceStore;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens the first book of a category from the launcher activity and reads it: "吴承恩.西游记"
 * unless a test picks another.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
	/**
	 * Captured by pickFirstBook; tests may change its extras or replace it by picking again.
	 */
	private Intent bookIntent;
	/**
	 * Set by open() or by tests that build the reader themselves; book is the activity of the
	 * latest open().
	 */
	private ActivityController<BookActivity> controller;
	private BookActivity book;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pickFirstBook(0);
	}

	private void pickFirstBook(int category) {
		EnjoyBookActivity main = Robolectric.setupActivity(EnjoyBookActivity.class);
		ListView list = (ListView) main.findViewById(R.id.articlelist);
		// Row category of the category list, then row 0 of the book list it shows; each click is
		// idled so the list is swapped before the next click.
		for (int row : new int[] {category, 0}) {
			list.performItemClick(list.getChildAt(row), row, row);
			idle();
		}
		// Takes the intent the book tap started; null if nothing was started.
		bookIntent = shadowOf(main).getNextStartedActivity();
	}

	private static void idle() {
		// Runs main-looper work that is due now or within one simulated second, delayed posts
		// included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Idles the main looper until done holds, while a background thread works. */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds of real time, so background work can
		// progress while each idle delivers what it posted; the assert fails the test if done
		// never becomes true.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean loading() {
		// Only the latest dialog is checked, so this reports false once any other dialog has been
		// shown after the progress dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ProgressDialog && dialog.isShowing();
	}

	private void open() throws InterruptedException {
		// setup runs the activity through create, start and resume before waiting.
		controller = Robolectric.buildActivity(BookActivity.class, bookIntent).setup();
		book = controller.get();
		idleUntil(() -> !loading());
	}

	private View pageView() {
		// The first child of the content frame is the view set as content, which receives the
		// touches.
		return ((ViewGroup) book.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void swipe(float fromX, float toX) {
		View view = pageView();
		long t = SystemClock.uptimeMillis();
		// Events at y=200 from the current uptime: a down, five evenly spaced moves, e.g. from 50
		// to 250 at x 90, 130, 170, 210 and 250, then an up 60 ms after the down.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (int i = 1; i <= 5; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 200, 0));
		idle();
	}

	private Menu menu() {
		// The shadow only has a menu after openOptionsMenu has built it.
		book.openOptionsMenu();
		idle();
		return shadowOf(book).getOptionsMenu();
	}

	private String pageText() throws Exception {
		// The saved offsets are byte positions in the file, so the bytes between them are decoded
		// as GBK, e.g. start 0 and end 1200 give the text of the first 1200 bytes.
		byte[] bytes = Files.readAllBytes(new File(BookCatalog.bookDir + book.fileName).toPath());
		return new String(bytes, book.pageModel.savedStartOffset,
				book.pageModel.savedEndOffset - book.pageModel.savedStartOffset, "GBK");
	}

	/**
	 * Luminance of the screen's background (top left corner) and the one furthest from it between
	 * rows top and bottom: the text's.
	 */
	private int[] backgroundAndText(int top, int bottom) {
		View root = book.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		int background = luminance(screen.getPixel(1, 1));
		int text = background;
		// Only columns 15 to 304 are scanned, keeping the luminance that differs most from the
		// background.
		for (int y = top; y < bottom; y++)
			for (int x = 15; x < 305; x++) {
				int l = luminance(screen.getPixel(x, y));
				if (Math.abs(l - background) > Math.abs(text - background))
					text = l;
			}
		return new int[] {background, text};
	}

	private static int luminance(int color) {
		// Weights of three, six and one tenths in integer math: white gives (765 + 1530 + 255) /
		// 10 = 255, black gives 0.
		return (Color.red(color) * 3 + Color.green(color) * 6 + Color.blue(color)) / 10;
	}

	@Test
	public void openingABookUnpacksItsCategoryAndShowsItsFirstPage() throws Exception {
		open();
		// The first dialog ever shown must be the progress dialog, so loading began with it.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		assertTrue(new File(BookCatalog.bookDir + "wuchengenxiyouji1343459339758.txt").exists());
		assertEquals(0, book.pageModel.savedStartOffset);
		assertTrue(pageText().startsWith("吴承恩.西游记\r\n第1段　这一段是《吴承恩.西游记》"));
		// Rows 25 to 55 must show dark text, luminance below 80, on a light background above 200.
		int[] colors = backgroundAndText(25, 55);
		assertTrue(colors[0] > 200 && colors[1] < 80);
		// Rows 445 to 470, near the bottom, must also hold dark text.
		int[] footer = backgroundAndText(445, 470);
		assertTrue(footer[1] < 80);

		// Picking again from category 1 checks that a second book opens at its own first page.
		pickFirstBook(1);
		open();
		assertTrue(pageText().startsWith("伊索寓言\r\n第1段"));
	}

	@Test
	public void aBookThatCannotBeOpenedShowsSdError() throws Exception {
		// Storage reported removed and a file name that does not exist: the load fails, sd_error
		// is toasted and no progress dialog is left showing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		bookIntent.putExtra("filename", "absent.txt");
		controller = Robolectric.buildActivity(BookActivity.class, bookIntent).setup();
		idleUntil(() -> controller.get().getString(R.string.sd_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading());
		controller.pause().stop().destroy();
	}

	@Test
	public void leavingWhileTheBookLoadsDrawsNothingAfterward() throws Exception {
		// Only created, never resumed; the loop waits in real time until message 3 is queued, then
		// the activity is destroyed before the looper delivers it, and the idle runs that message
		// against a destroyed activity without the test failing.
		controller = Robolectric.buildActivity(BookActivity.class, bookIntent).create();
		for (int i = 0; i < 500 && !controller.get().messageHandler.hasMessages(3); i++)
			Thread.sleep(10);
		assertTrue(controller.get().messageHandler.hasMessages(3));
		controller.destroy();
		idle();
	}

	@Test
	public void swipesTurnPagesAndStopAtTheEnds() throws Exception {
		open();
		// A rightward swipe on the first page shows the first_page toast and leaves offset 0.
		swipe(50, 250);
		assertEquals(book.getString(R.string.first_page), ShadowToast.getTextOfLatestToast());
		assertEquals(0, book.pageModel.savedStartOffset);

		int firstEnd = book.pageModel.savedEndOffset;
		// A leftward swipe goes forward: the next page starts where the first ended.
		swipe(250, 50);
		assertEquals(firstEnd, book.pageModel.savedStartOffset);
		int secondEnd = book.pageModel.savedEndOffset;
		// a tap, then a swipe that starts where it does
		swipe(20, 20);
		swipe(250, 50);
		// The zero-length swipe turned nothing, so this forward swipe lands on the third page.
		assertEquals(secondEnd, book.pageModel.savedStartOffset);
		swipe(50, 250);
		// Two backward swipes return to the first page with the same end offset, so paging back
		// rebuilds the same split.
		swipe(50, 250);
		assertEquals(0, book.pageModel.savedStartOffset);
		assertEquals(firstEnd, book.pageModel.savedEndOffset);

		ShadowToast.reset();
		// At most 20 more forward swipes; the first toast must be last_page, with the page then
		// ending at fileLength.
		for (int i = 0; i < 20 && ShadowToast.shownToastCount() == 0; i++)
			swipe(250, 50);
		assertEquals(book.getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
		assertEquals(book.pageModel.fileLength, book.pageModel.savedEndOffset);
		assertTrue(pageText().endsWith("第25段　这一段是《吴承恩.西游记》的占位文字，只用来检验阅读器的分页、翻页、跳转和日夜模式，并不是书中的原文。\r\n"));
	}

	@Test
	public void seekBarJumpsToThePageHoldingTheOffset() throws Exception {
		open();
		// Menu item 2 opens the dialog holding the seek bar.
		menu().performIdentifierAction(2, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.markSeekbar);
		int length = book.pageModel.fileLength;
		// Progress is in thousandths of the file, taken from the page end: end 1200 of 24000 bytes
		// gives 50.
		assertEquals(book.pageModel.savedEndOffset * 1000 / length, bar.getProgress());

		bar.setProgress(500);
		// Progress 500 maps to 500 * (length / 1000.0), truncated: length 24001 gives 12000.
		int target = (int) (500 * (length / 1000D));
		// The label shows the target as a percentage through numberFormat as soon as the bar
		// moves, before OK.
		assertEquals(BookCatalog.numberFormat.format(target * 100F / length) + "%", book.bookmarkLabel.getText().toString());
		dialog.findViewById(R.id.okButton).performClick();
		assertFalse(dialog.isShowing());
		idleUntil(() -> !loading());
		// After OK the dialog closes, a reload runs, and the page shown must contain the target
		// byte.
		assertTrue(book.pageModel.savedStartOffset <= target && target < book.pageModel.savedEndOffset);

		int start = book.pageModel.savedStartOffset;
		// Pressing OK without moving the bar keeps the page: no loading dialog and the same start
		// offset.
		menu().performIdentifierAction(2, 0);
		dialog.findViewById(R.id.okButton).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(loading());
		assertEquals(start, book.pageModel.savedStartOffset);
	}

	@Test
	public void menuSwitchesDayAndNight() throws Exception {
		open();
		swipe(250, 50);
		int start = book.pageModel.savedStartOffset;
		// Item 3 switches to night: book_mode is stored false, the page stays, the colours invert
		// and window brightness drops to 0.2.
		menu().performIdentifierAction(3, 0);
		idle();
		assertFalse(PreferenceStore.getBoolean("book_mode"));
		assertEquals(start, book.pageModel.savedStartOffset);
		int[] colors = backgroundAndText(25, 55);
		assertTrue(colors[0] < 80 && colors[1] > 200);
		assertEquals(0.2f, book.getWindow().getAttributes().screenBrightness, 0f);
		// The item then offers the way back, with the sun_mode title and icon.
		MenuItem item = menu().findItem(3);
		assertEquals(book.getString(R.string.sun_mode), item.getTitle().toString());
		assertEquals(R.drawable.sun_mode, shadowOf(item.getIcon()).getCreatedFromResId());

		// A second switch restores dark text on light and the night_mode title.
		menu().performIdentifierAction(3, 0);
		idle();
		colors = backgroundAndText(25, 55);
		assertTrue(colors[0] > 200 && colors[1] < 80);
		assertEquals(book.getString(R.string.night_mode), menu().findItem(3).getTitle().toString());
	}

	@Test
	public void leavingTheReaderKeepsThePlace() throws Exception {
		open();
		swipe(250, 50);
		swipe(250, 50);
		int start = book.pageModel.savedStartOffset;
		// Pausing must release the latest wake lock and resuming must take it again.
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// A full teardown stores the page start in PreferenceStore under the book's file name.
		controller.pause().stop().destroy();
		assertEquals(start, PreferenceStore.getInt(bookIntent.getStringExtra("filename")));

		// A new reader on the same intent reopens at the stored start.
		open();
		assertEquals(start, book.pageModel.savedStartOffset);
	}
}
