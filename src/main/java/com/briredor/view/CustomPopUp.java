/*
 * Wraps a content view in a PopupWindow that can be placed above or below an anchor view, with its
 * left edge, centre or right edge lined up with the anchor's. The constructor fixes wrap-content
 * size, a transparent background, no dismissal on outside touches, a pass-through touch
 * interceptor and the popup animation. Each show call measures the content to fill in any size
 * given as zero or less, then derives the horizontal offset from the alignment.
 */
package com.briredor.view;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.briredor.snipsnapapp.R;

/**
 * This class helps the popup window to display correctly.
 */

public class CustomPopUp extends PopupWindow {
    //Members
    private final View popUpView;

    /**
     * Any value other than ALIGN_CENTER or ALIGN_RIGHT, ALIGN_LEFT included, keeps the popup's
     * left edge on the anchor's left edge.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * Returning false consumes nothing, so the popup's normal touch handling still runs.
     */
    private final View.OnTouchListener customPopUpTouchListenr = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    //Constructors
    public CustomPopUp(View theView) {
        super(theView);
        initView();
        setTouchListener();

        popUpView = theView;

        //Sets custom animation
        setAnimationStyle(R.style.Animation_Popup);
    }

    //Public methods
    public void showAbove(View theView) {
        showAbove(theView, 0, 0, 0);
    }

    public void showAbove(View theView, int popUpWidth, int popUpHeight) {
        showAbove(theView, popUpWidth, popUpHeight, 0);
    }

    public void showAbove(View theView, int popUpWidth, int popUpHeight, int xOffsetAlign) {
        // measure the view
        popUpView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A size of zero or less means the measured content size is used.
        if (popUpWidth <= 0) {
            popUpWidth = popUpView.getMeasuredWidth();
        }

        if (popUpHeight <= 0) {
            popUpHeight = popUpView.getMeasuredHeight();
        }

        // get the anchor location
        int[] location = new int[2];
        theView.getLocationOnScreen(location);
        int locationX = location[0];
        int locationY = location[1];

        int xOffset = locationX;
        // Positions are in screen coordinates; subtracting the height puts the popup's bottom on
        // the anchor's top.
        int yOffset = locationY - popUpHeight;

        if (xOffsetAlign == ALIGN_CENTER) {
            // E.g. an anchor at x = 100 and 40 wide with a popup 200 wide gives 100 - 20 = 80, so
            // the popup starts at x = 20.
            int centeredXOffset = (popUpWidth / 2) - (theView.getWidth() / 2);
            xOffset -= centeredXOffset;
        }

        else if (xOffsetAlign == ALIGN_RIGHT) {
            // With the same numbers this is 160, so x = -60 and both right edges meet at 140.
            int rightEdgeXOffset = popUpWidth - theView.getWidth();
            xOffset -= rightEdgeXOffset;
        }


        // show the popup
        showAtLocation(theView, Gravity.NO_GRAVITY, xOffset, yOffset);
    }

    public void showBelow(View theView) {
        showBelow(theView, 0, 0);
    }

    public void showBelow(View theView, int popUpWidth) {
        showBelow(theView, popUpWidth, 0);
    }

    public void showBelow(View theView, int popUpWidth, int xOffsetAlign) {
        // measure the view
        popUpView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (popUpWidth <= 0) {
            popUpWidth = popUpView.getMeasuredWidth();
        }

        // show the popup
        int[] location = new int[2];
        theView.getLocationOnScreen(location);
        int locationX = location[0];
        int xOffset = locationX;

        if (xOffsetAlign == ALIGN_CENTER) {
            int centeredXOffset = (popUpWidth / 2) - (theView.getWidth() / 2);
            xOffset -= centeredXOffset;
        }
        else if (xOffsetAlign == ALIGN_RIGHT) {
            int rightEdgeXOffset = popUpWidth - theView.getWidth();
            xOffset -= rightEdgeXOffset;
        }

        // showAsDropDown takes an offset from the anchor's own position, so the screen x is turned
        // back into a shift relative to it; for left alignment that shift is 0.
        showAsDropDown(theView, xOffset - locationX, 0);
    }


    // Private methods
    private void initView() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setTouchable(true);   // as default it is true.
        setOutsideTouchable(false); // prevents dismiss when touched outside.
        // An empty ColorDrawable is fully transparent, so only the content view's own drawing
        // shows.
        setBackgroundDrawable(new ColorDrawable());
    }

    private void setTouchListener() {
        setTouchInterceptor(customPopUpTouchListenr);
    }
}
