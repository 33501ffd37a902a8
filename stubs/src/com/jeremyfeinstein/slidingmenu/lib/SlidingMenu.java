/* Stand-in for jfeinstein's SlidingMenu library (com.jeremyfeinstein.slidingmenu:library, not served):
 * a small working left drawer. A FrameLayout holds the menu (behind) and the content (above);
 * attachToActivity moves the activity's content into it. Showing the menu makes it visible and
 * slides the content right, leaving the behind offset of the content on screen; a tap on that
 * strip, or showContent/toggle, closes it. A drag from the left margin opens it. Opened/closed
 * listeners run when the state changes. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mMenuHolder;
    private final FrameLayout mContentHolder;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;
    private boolean mMenuShowing;
    private boolean mSlidingEnabled = true;
    private int mBehindOffset;
    private int mMarginThreshold;
    private int mShadowWidth;
    private Drawable mShadow;
    private float mFadeDegree;
    private float mDownX;
    private boolean mDraggingFromMargin;

    public SlidingMenu(Context context) {
        super(context);
        mMenuHolder = new FrameLayout(context);
        mContentHolder = new FrameLayout(context);
        addView(mMenuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMarginThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        applyState();
    }

    public void setMode(int mode) {
        // only the left drawer exists
    }

    public void setTouchModeAbove(int touchMode) {
        // only margin drags open the menu
    }

    public void setTouchmodeMarginThreshold(int threshold) {
        mMarginThreshold = threshold;
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = (int) getContext().getResources().getDimension(resId);
        ((LayoutParams) mMenuHolder.getLayoutParams()).rightMargin = mBehindOffset;
        mMenuHolder.requestLayout();
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = (int) getContext().getResources().getDimension(resId);
    }

    public void setShadowDrawable(int resId) {
        mShadow = getContext().getResources().getDrawable(resId);
    }

    /** Puts this menu in place of the activity's content view, which becomes the content above. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : null;
        if (content != null) {
            contentParent.removeView(content);
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mContentHolder.removeAllViews();
        if (content != null) {
            mContentHolder.addView(content);
        }
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, mMenuHolder, false));
    }

    public void setMenu(View menu) {
        mMenuHolder.removeAllViews();
        if (menu.getParent() != null) {
            ((ViewGroup) menu.getParent()).removeView(menu);
        }
        mMenuHolder.addView(menu);
    }

    public View getMenu() {
        return mMenuHolder.getChildCount() > 0 ? mMenuHolder.getChildAt(0) : null;
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        setShowing(true);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        setShowing(false);
    }

    public void toggle() {
        setShowing(!mMenuShowing);
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return mSlidingEnabled;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    private void setShowing(boolean showing) {
        if (showing == mMenuShowing) {
            return;
        }
        mMenuShowing = showing;
        applyState();
        if (showing && mOpenedListener != null) {
            mOpenedListener.onOpened();
        } else if (!showing && mClosedListener != null) {
            mClosedListener.onClosed();
        }
    }

    private void applyState() {
        mMenuHolder.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
        mContentHolder.setTranslationX(mMenuShowing ? Math.max(0, getWidth() - mBehindOffset) : 0);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyState();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mMenuShowing && mShadow != null && mShadowWidth > 0) {
            int left = (int) mContentHolder.getTranslationX();
            mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
            mShadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        if (mMenuShowing) {
            // the strip of content left on screen closes the menu
            return ev.getX() >= mContentHolder.getTranslationX();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDraggingFromMargin = mDownX <= mMarginThreshold;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDraggingFromMargin
                        && ev.getX() - mDownX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (mMenuShowing) {
                showContent();
            } else if (mDraggingFromMargin) {
                mDraggingFromMargin = false;
                showMenu();
            }
        }
        return true;
    }
}
