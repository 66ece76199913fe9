package com.obvitra.enjoybook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvitra.enjoybook.mingzhu.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Swipeable page view holding three LinearLayouts side by side, each backed by one page bitmap and
 * the canvas that draws into it, with the middle one on screen. A horizontal drag slides all
 * three. On release the fling velocity picks a direction: shiftPages asks the PageRenderer for the
 * new page, redraws the layout on the far side and rotates pageLayouts so it becomes the new
 * neighbour, and animateScroll eases the new middle to x = 0. gestureState orders this: 0 idle, 1
 * finger down, 2 settling, and a touch is only taken up again once the animation returns it to 0.
 */
public class TouchPageView extends ViewGroup {
	private int gestureState = 0;
	private boolean dragged = false;
	private int maxFlingVelocity;
	private Bitmap firstPageBitmap;
	private Bitmap middlePageBitmap;
	private Bitmap lastPageBitmap;
	private LinearLayout firstPageLayout;
	private LinearLayout middlePageLayout;
	private LinearLayout lastPageLayout;
	public int viewWidth;
	public int viewHeight;
	private VelocityTracker velocityTracker;
	private float touchDownX;
	private float touchDownY;
	private Canvas firstPageCanvas;
	private Canvas middlePageCanvas;
	private Canvas lastPageCanvas;
	/**
	 * Keyed by the layout object, so each layout keeps its canvas while rotateLayouts reorders
	 * pageLayouts.
	 */
	private HashMap layoutCanvases = new HashMap();
	/**
	 * Pixels the pages still have to travel, and the next step's size, which starts at 50.
	 */
	int scrollRemaining = 0;
	int scrollStep = 50;
	/**
	 * Record which way the last turn went; the first turn after a reversal passes true to movePage
	 * or refresh.
	 */
	boolean turnedBackward = false;
	boolean turnedForward = false;
	private PageRenderer pageProvider;
	private boolean touchLocked;
	private Context context;
	private List pageLayouts;
	private Runnable pendingScroll;
	PageTurnHandler scrollTask;

	public TouchPageView(Context context, PageRenderer provider) {
		super(context);
		this.context = context;
		pageProvider = provider;
		pageLayouts = new ArrayList();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = pageLayouts.size();
		for (int index = 0; index < count; index++) {
			View view = (View)pageLayouts.get(index);
			view.measure(widthMeasureSpec, heightMeasureSpec);
		}

		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		viewWidth = width;
		viewHeight = height;
	}

	private int measureWidth(int measureSpec) {
		return MeasureSpec.getSize(measureSpec);
	}

	private int measureHeight(int measureSpec) {
		return MeasureSpec.getSize(measureSpec);
	}

	/**
	 * Lays visible pages edge to edge from one width left of 0: with width 480 they sit at -480, 0
	 * and 480, so only index 1 shows.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = pageLayouts.size();
		int position = -1;
		for (int index = 0; index < count; index++) {
			View view = (View)pageLayouts.get(index);
			// Gone children take no slot.
			if (view.getVisibility() == View.GONE)
				continue;
			int measuredWidth = view.getMeasuredWidth();
			if (position == -1)
				position = -measuredWidth;
			view.layout(position,0,position + measuredWidth,view.getMeasuredHeight());
			position += measuredWidth;
		}
	}

	protected void onDraw(Canvas canvas) {
		int count = pageLayouts.size();
		for (int index = 0; index < count; index++) {
			View view = (View)pageLayouts.get(index);
			long drawingTime = getDrawingTime();
			drawChild(canvas, view, drawingTime);
		}
	}	
	
	public boolean onTouchEvent(MotionEvent ev) {
		int movement = 0;
		if (touchLocked)
			return true;
		
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		int action = ev.getAction();
		float currentX = ev.getX();
		float currentY = ev.getY();
		
		switch(action) {
			case MotionEvent.ACTION_DOWN:
				// Down counts only when idle, so a touch during the turn animation does nothing.
				if (gestureState == 0) {
					touchDownX = currentX;
					touchDownY = currentY;
					gestureState = 1;
					dragged = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (gestureState == 1) {
					float deltaX = currentX - touchDownX;
					float deltaY = currentY - touchDownY;
					// Once dragging, the reference point follows each event, so deltaX is the step
					// since the last move. The move that crossed 10 px only set dragged, so a down
					// at 100, a move to 112, then one to 115 shifts the pages 15 px at once.
					if (dragged) {
						touchDownX = currentX;
						touchDownY = currentY;
						boolean showFlag;
						// Dragging right at the first page or left at the last leaves the pages
						// still.
						if (deltaX > 0.0F) {
							if (pageProvider.isAtFirstPage())
								showFlag = false;
							else	
								showFlag = true;
						} else if (pageProvider.isAtLastPage()) {
							showFlag = false;
						} else {
							showFlag = true;
						}
						
						int count = pageLayouts.size();
						if (showFlag) {
							for (int i = 0; i < count; i++) {
								View view = (View)pageLayouts.get(i);
								if (view.getVisibility() != View.GONE) {
									int measuredWidth = view.getMeasuredWidth();
									int l = view.getLeft();
									l = l + (int)deltaX;
									view.layout(l, 0, l + measuredWidth, 
										view.getMeasuredHeight());
									l += measuredWidth;
								}
							}
						}		
					} else if (Math.abs(deltaX) > 10.0F || Math.abs(deltaY) > 10.0F) {
						dragged = true;
						removeCallbacks(pendingScroll);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				removeCallbacks(pendingScroll);
				if (dragged && gestureState == 1) {
					gestureState = 2;
					// Pixels per second, capped at the system maximum fling speed read in
					// initLayouts.
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					int velocityX = (int)velocityTracker.getXVelocity();
					// Above 60 px/s right turns back and below -60 turns forward. Slower releases
					// keep movement 0, and turnPage only snaps back, as it does at the first or last
					// page.
					if (velocityX > 60) {
						if (pageProvider.isAtFirstPage()) {
							Toast.makeText(context, R.string.first_page, Toast.LENGTH_SHORT).show();
						} else {
							Log.e("enough to move left", "true");
							movement = 1;
						}
					} else if (velocityX < -60) {
						if (pageProvider.isAtLastPage()) {
							Toast.makeText(context, R.string.last_page, Toast.LENGTH_SHORT).show();
						} else {
							movement = -1;
							Log.e("enough to move right", "right");
						}
					}
					
					turnPage(movement);
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
				} else if (gestureState == 1) {
					// A tap without a drag: back to idle so the next touch is accepted.
					gestureState = 0;
				}
				break;
		}
		return true;
	}

	/**
	 * Index 1 is read after shiftPages may have rotated the list. Dragged 300 px left with width
	 * 480, the pages sit at -780, -300 and 180; a forward turn makes the page at 180 the middle,
	 * so scrollRemaining is -180.
	 */
	private void turnPage(int direction) {
		shiftPages(direction);
		View view = (View)pageLayouts.get(1);
		int l;
		l = view.getLeft();
		if (l != 0)
			scrollRemaining = l * -1;
		animateScroll();
	}

	/**
	 * Moves every page by the current step toward 0, then shrinks the step by 2 with a floor of 2
	 * and clamps the last move to what is left, so -180 travels 50, 48, 46, then 36. After each
	 * move scrollTask.schedule(1L) is called; the call that finds nothing left resets the step to
	 * 50 and gestureState to idle.
	 */
	final void animateScroll() {
		int movement;
		int count = pageLayouts.size();
		if (scrollRemaining != 0) {
			if (scrollRemaining > 0)
				movement = scrollStep;
			else 
				movement = scrollStep * -1;
			
			scrollStep -= 2;
			if (scrollStep < 1)
				scrollStep = 2;
			
			if (Math.abs(scrollRemaining) < Math.abs(movement)) {
				movement = scrollRemaining;
				scrollRemaining = 0;
			} else {
				scrollRemaining = scrollRemaining - movement;
			}
			
			for (int i = 0; i < count; i++) {
				View view = (View)pageLayouts.get(i);
				int width = view.getMeasuredWidth();
				int left = view.getLeft();
				left = left + movement;
				view.layout(left, 0, left + width, view.getMeasuredHeight());
				left += width;
			}
			
			if (scrollTask == null)
				scrollTask = new PageTurnHandler(this);
			scrollTask.schedule(1L);
		} else {
			scrollStep = 50;
			gestureState = 0;
		}
	}

	/**
	 * A forward turn needs index 0's left edge at or left of -width, and a backward turn needs
	 * index 2's at or right of width; both hold with no net drag. Otherwise it returns false and
	 * turnPage just snaps back. Forward reuses the leftmost layout for the new next page and
	 * backward reuses the rightmost for the new previous page, each moved to the other end of the
	 * list and placed flush against the middle.
	 */
	private boolean shiftPages(int direction) {
		boolean result;
		if (direction == -1) {
			View view = (View)pageLayouts.get(0);
			int left = view.getLeft();
			int width = view.getMeasuredWidth();	
			if (left <=  width	* -1 ) {
				try {
					turnedForward = true;
					if (turnedBackward) {
						turnedBackward = false;
						pageProvider.movePage(true);
					} else {
						pageProvider.movePage(false);
					}
					pageProvider.draw((Canvas)layoutCanvases.get(view));
				}
				catch (IOException e) { }
				// Runs even if movePage or draw threw, so the list still rotates and that layout
				// keeps its bitmap's previous picture.
				rotateLayouts(direction);
				View middleView = (View)pageLayouts.get(1);
				View nextView = (View)pageLayouts.get(2);
				int middleWidth = middleView.getMeasuredWidth();
				int middleLeft = middleView.getLeft();
				int nextLeft = middleLeft + middleWidth;
				nextView.layout(nextLeft, 0, nextLeft + nextView.getMeasuredWidth(), 
					nextView.getMeasuredHeight());
				result = true;
			} else {
				result = false;
			}
		} else if (direction == 1) {
			View view = (View)pageLayouts.get(2);
			int left = view.getLeft();
			int width = view.getMeasuredWidth();
			if (left >= width) {
				// Rotated before drawing here; the canvas is looked up by the layout itself, now
				// at index 0, so the order does not matter.
				rotateLayouts(direction);
				try {
					turnedBackward = true;
					if (turnedForward) {
						turnedForward = false;
						pageProvider.refresh(true);
					}	else  {
						pageProvider.refresh(false);
					}
					
					pageProvider.draw((Canvas)layoutCanvases.get(view));
				} catch (IOException e) { }
				View previousView = (View)pageLayouts.get(0);
				int middleLeft = ((View)pageLayouts.get(1)).getLeft();
				int previousLeft = middleLeft - previousView.getMeasuredWidth();
				previousView.layout(previousLeft, 0, middleLeft, previousView.getMeasuredHeight());
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * -1 moves the leftmost layout to the end and 1 moves the rightmost to the front; other values
	 * change nothing.
	 */
	private void rotateLayouts(int direction) {
		if (direction == -1) {
			LinearLayout view = (LinearLayout) pageLayouts.remove(0);
			pageLayouts.add(view);
		} else if (direction == 1) {
			int lastIndex = pageLayouts.size() - 1;
			LinearLayout view = (LinearLayout)pageLayouts.remove(lastIndex);
			pageLayouts.add(0, view);
		}
	}
	
	public void setBitmaps(Bitmap previous, Bitmap current, Bitmap next) {
		middlePageBitmap = current;
		lastPageBitmap = next;
		firstPageBitmap = previous;
	}
	
	/**
	 * Order is middle, last, first, unlike setBitmaps; each slot's canvas must draw into that
	 * slot's bitmap.
	 */
	public void setCanvases(Canvas middle, Canvas last, Canvas first) {
		middlePageCanvas = middle;
		lastPageCanvas = last;
		firstPageCanvas = first;
	}

	/**
	 * setBitmaps and setCanvases must run first. Builds three fresh layouts in previous, current,
	 * next order with those bitmaps as backgrounds, and reads the fling speed cap.
	 */
	public void initLayouts() {
		if (pageLayouts == null) 
			pageLayouts = new ArrayList();
		else 
			pageLayouts.clear();
		
		firstPageLayout = new LinearLayout(context);
		firstPageLayout.setBackgroundDrawable(new BitmapDrawable(firstPageBitmap));
		addView(firstPageLayout);
		pageLayouts.add(firstPageLayout);
		layoutCanvases.put(firstPageLayout, firstPageCanvas);
		
		middlePageLayout = new LinearLayout(context);
		middlePageLayout.setBackgroundDrawable(new BitmapDrawable(middlePageBitmap));
		addView(middlePageLayout);
		pageLayouts.add(middlePageLayout);
		layoutCanvases.put(middlePageLayout, middlePageCanvas);
		
		lastPageLayout = new LinearLayout(context);
		lastPageLayout.setBackgroundDrawable(new BitmapDrawable(lastPageBitmap));
		addView(lastPageLayout);
		pageLayouts.add(lastPageLayout);
		layoutCanvases.put(lastPageLayout, lastPageCanvas);
		maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
	}
	
	public void releaseBitmaps() {
		middlePageBitmap.recycle();
		middlePageBitmap = null;
		lastPageBitmap.recycle();
		lastPageBitmap = null;
		firstPageBitmap.recycle();
		firstPageBitmap = null;
		middlePageCanvas = null;
		lastPageCanvas = null;
		firstPageCanvas = null;		
	}
}
