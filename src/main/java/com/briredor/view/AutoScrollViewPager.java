/*
 * Advances a ViewPager one page at a time on a timer while the view is attached to a window. A
 * java.util.Timer fires on its own thread and posts this view, which is its own Runnable, to a
 * Handler, so run() changes pages on the thread that built the view. mCurrentPage is the counter
 * the timer advances; run, setAdapter, setCurrentPage and state restore are what change it. That
 * counter is saved by wrapping it with the superclass state in a Bundle.
 */
package com.briredor.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.briredor.snipsnapapp.R;

import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollViewPager extends ViewPager implements Runnable{
	@SuppressWarnings("unused")
	private static final String TAG = AutoScrollViewPager.class
			.getName();

	private static final int DEFAULT_AUTO_SCROLL_PERIOD = 5000;
	private static final int DEFAULT_AUTO_SCROLL_DELAY = 5000;
	private static final String KEY_ARG_PARCELABLE = "KEY_ARG_PARCELABLE";
	private static final String KEY_ARG_CURRENT_PAGE = "KEY_ARG_CURRENT_PAGE";
	/**
	 * Equals Integer.MAX_VALUE; run() stops one short of it so the counter never overflows.
	 */
	private static final int MAX_VALUE = 2147483647;

	private int mCurrentPage;
	/**
	 * Created in init with no Looper argument, so posted page steps run on the thread that
	 * constructed the view.
	 */
	private Handler mHandler;
	private int mDelay;
	private int mPeriod;
	private Runnable mRunnable;
	private Timer mTimer;
	private boolean isScrolling;

	public AutoScrollViewPager(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0, 0);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(context, attrs, defStyle, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AutoScrollViewPager(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs);
		init(context, attrs, defStyle, defStyleRes);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAutoScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling here stops steps on a detached pager; onAttachedToWindow starts a fresh
		// timer.
		stopAutoScroll();
		super.onDetachedFromWindow();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			mCurrentPage = bundle.getInt(KEY_ARG_CURRENT_PAGE, 0);
			state = bundle.getParcelable(KEY_ARG_PARCELABLE);
		}
		// Applied before super restores its own state; a non-Bundle state reapplies the current
		// counter and is passed on unchanged.
		setCurrentItem(mCurrentPage);
		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable parcelable = super.onSaveInstanceState();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_ARG_CURRENT_PAGE, mCurrentPage);
		bundle.putParcelable(KEY_ARG_PARCELABLE, parcelable);
		return bundle;
	}

	@Override
	public void run() {
		// Example: at 2147483645 the counter steps to 2147483646, after which this check fails and
		// later ticks do nothing.
		if(mCurrentPage < MAX_VALUE - 1){
			mCurrentPage = mCurrentPage + 1;
			setCurrentItem(mCurrentPage, true);
		}
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// A new adapter restarts the counter, so the next tick moves to page 1.
		mCurrentPage = 0;
		super.setAdapter(adapter);
	}

	public int getCurrentPage(){
		return mCurrentPage;
	}
	
	public boolean getIsScrolling(){
		return isScrolling;
	}

	/**
	 * AutoScrollViewPager initialize
	 *
	 * @param context
	 *            Context object
	 * @param attrs
	 *            AttributeSet object
	 * @param defStyle
	 *            custom style
	 * @param defStyleRes
	 *            default style resource if attribute is miss
	 */
	private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		mCurrentPage = 0;
		mHandler = new Handler();
		mRunnable = this;
		mDelay = DEFAULT_AUTO_SCROLL_DELAY;
		mPeriod = DEFAULT_AUTO_SCROLL_PERIOD;

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoScrollViewPager, defStyle, defStyleRes);
			// index 0: delay, index 1: period
			mDelay = typedArray.getInt(0,
					DEFAULT_AUTO_SCROLL_DELAY);
			mPeriod = typedArray.getInt(1,
					DEFAULT_AUTO_SCROLL_PERIOD);
			typedArray.recycle();
		}
	}

	/**
	 * set currrent index of page
	 *
	 * @param currentPage
	 */
	public void setCurrentPage(int currentPage){
		mCurrentPage = currentPage;
	}


	/**
	 * start auto scroll work.
	 */
	public void startAutoScroll() {
		// Cancelling any running timer first keeps repeated calls from leaving two timers posting
		// steps; a cancelled Timer cannot be rescheduled, hence a new one.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(mRunnable);
			}
		};

		mTimer = new Timer();
		// Both values are milliseconds: with defaults the first step comes 5000 ms after start,
		// then every 5000 ms.
		mTimer.schedule(timerTask, mDelay, mPeriod);
		isScrolling = true;
	}

	/**
	 * stop auto scroll work.
	 */
	public void stopAutoScroll() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		isScrolling = false;
	}
}
