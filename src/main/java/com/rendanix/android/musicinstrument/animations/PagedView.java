/*
 * Lays out child i of the adapter's views at i widths from the left and shows page p by scrolling
 * to p times the width. Touches go through the two touch methods into startDrag, which halts any
 * running scroll. On release the chosen page goes to smoothScrollToPage, whose Scroller scrollStep
 * steps each frame until land copies targetPage into currentPage and reports a change. dragging
 * tells the touch methods and onLayout that a finger owns the scroll.
 */
package com.rendanix.android.musicinstrument.animations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows the pages of a PagedAdapter side by side, each the size of the view, one at a time. A
 * horizontal drag moves the pages with the finger; on release they settle on the nearest page, or
 * on the next one after a fling.
 */
public class PagedView extends ViewGroup {
	
	public interface OnPagedViewChangeListener {
		void onStartTracking(PagedView pagedView);
		void onStopTracking(PagedView pagedView);
		void onPageChanged(PagedView pagedView, int previousPage, int newPage);
	}
	
	private PagedAdapter adapter;
	private OnPagedViewChangeListener listener;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int currentPage;
	private int targetPage;
	private boolean dragging;
	private float lastX;
	private int touchSlop;
	private int minFlingVelocity;
	
	// Steps the scroller once a frame and lands on targetPage when it is done.
	private Runnable scrollStep = new Runnable() {
		public void run() {
			if(scroller.computeScrollOffset()){
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			}else{
				land();
			}
		}
	};
	
	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}
	
	public void setOnPageChangeListener(OnPagedViewChangeListener onPageChangeListener){
		listener = onPageChangeListener;
	}
	
	public void setAdapter(PagedAdapter pagedAdapter){
		adapter = pagedAdapter;
		removeAllViews();
		for(int i = 0; i < adapter.getCount(); i++){
			addView(adapter.getView(i, null, this));
		}
		// Clamping against the new child count keeps the page in range when the new adapter is
		// shorter. Adding views requests a layout, and onLayout then moves the scroll to that
		// page.
		currentPage = targetPage = clamp(currentPage);
	}
	
	/**
	 * Jumps to the page without a landing callback. Before the first layout, onLayout applies it.
	 */
	public void scrollToPage(int page){
		removeCallbacks(scrollStep);
		scroller.forceFinished(true);
		currentPage = targetPage = clamp(page);
		scrollTo(currentPage * getWidth(), 0);
	}
	
	public void smoothScrollToPage(int page){
		removeCallbacks(scrollStep);
		targetPage = clamp(page);
		// dx is relative to the present scroll: from 300 with width 400 toward page 2 it is 800 -
		// 300 = 500.
		scroller.startScroll(getScrollX(), 0, targetPage * getWidth() - getScrollX(), 0);
		postOnAnimation(scrollStep);
	}
	
	private int clamp(int page){
		// With no children the bounds cross: min gives -1 and max returns 0.
		return Math.max(0, Math.min(page, getChildCount() - 1));
	}
	
	private void land(){
		int previousPage = currentPage;
		currentPage = targetPage;
		// Settling back onto the same page reports nothing.
		if(previousPage != currentPage && listener != null){
			listener.onPageChanged(this, previousPage, currentPage);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for(int i = 0; i < getChildCount(); i++){
			getChildAt(i).measure(childWidth, childHeight);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for(int i = 0; i < getChildCount(); i++){
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Re-pinning only when idle keeps a layout during a drag or an animation from making the
		// pages jump.
		if(scroller.isFinished() && !dragging){
			scrollTo(currentPage * width, 0);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
			lastX = event.getX();
		}else if(event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
				&& Math.abs(event.getX() - lastX) > touchSlop){
			startDrag(event);
		}
		// Once a move passes touchSlop this returns true, which takes the rest of the gesture from
		// the child and sends it to onTouchEvent.
		return dragging;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if(!dragging && Math.abs(event.getX() - lastX) > touchSlop){
				startDrag(event);
			}
			if(dragging){
				velocityTracker.addMovement(event);
				int maxScroll = (getChildCount() - 1) * getWidth();
				// A finger moving right lowers the scroll, so the pages follow it, and the clamp
				// stops at the first and last page.
				int x = getScrollX() + (int) (lastX - event.getX());
				scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
				lastX = event.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(dragging){
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				// Rounds to the nearest page, and Math.max avoids dividing by zero: width 400 and
				// scroll 650 give (650 + 200) / 400 = 2.
				int nearest = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
				// Velocity is in pixels per second, like minFlingVelocity. A fling steps one page
				// from currentPage, forward when the finger moves left, and smoothScrollToPage
				// clamps the result. A cancel never flings.
				if(event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity){
					nearest = velocity < 0 ? currentPage + 1 : currentPage - 1;
				}
				velocityTracker.recycle();
				velocityTracker = null;
				dragging = false;
				if(listener != null){
					listener.onStopTracking(this);
				}
				smoothScrollToPage(nearest);
			}
			return true;
		}
		return false;
	}
	
	private void startDrag(MotionEvent event){
		dragging = true;
		lastX = event.getX();
		removeCallbacks(scrollStep);
		scroller.forceFinished(true);
		velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		// Keeps ancestors from intercepting the rest of this gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		if(listener != null){
			listener.onStartTracking(this);
		}
	}
}
