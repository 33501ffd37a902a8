/*
 * Lets a view with id imageSly be dragged down by touch and springs it back to its starting top
 * margin on release. onTouch feeds move events to slideDown, which raises a negative margin by a
 * fixed step on each downward move until it reaches zero. Up events go to slideUp, which runs the
 * inner MarginAnimation from the current margin back to the start with an overshoot. prevY is
 * shared between these calls to tell which way the finger moves.
 */
package com.briredor.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;

import com.briredor.snipsnapapp.R;

/**
 * Object which is animated 'sliding up' to its indicated margin.
 *
 */
public class SlidingView extends Animation implements View.OnTouchListener{

    /**
     * Pixels added per downward move event. With a starting margin of -50, ten moves bring it to
     * 0.
     */
    private static final int MARGIN_ANIMATION_STEP = 5;
    private int animationTime = 500;
    private View view;
    private int initMargin;
    private int currentMargin;
    private int prevY;

    public SlidingView(View rootView){

        this.view = rootView.findViewById(R.id.imageSly);
        getView().setOnTouchListener(this);
        this.view.setOnTouchListener(this);
        ViewGroup.MarginLayoutParams rootViewParams = (ViewGroup.MarginLayoutParams) this.view.getLayoutParams();
        initMargin = rootViewParams.topMargin;
        currentMargin = rootViewParams.topMargin;
    }

    public boolean onTouch(View v, MotionEvent event){

        int y = (int) event.getY();

        switch(event.getAction()){

            case MotionEvent.ACTION_MOVE:
                slideDown(y);
                break;
            case MotionEvent.ACTION_UP:
                slideUp();
                break;
        }
        prevY = y;
        // Returns true to consume each event, so the move and up events keep arriving at this
        // listener.
        return true;
    }

    /* while the finger moves down, push the view down one step at a time until its margin reaches zero */
    private void slideDown(int y){
        // Only moves with y greater than the previous y, and with a margin still below zero, shift
        // the view. A margin that starts at zero or above never changes here.
        if(y > prevY && currentMargin < 0){
            currentMargin += MARGIN_ANIMATION_STEP;
            udpateMargin(currentMargin);
            if(currentMargin != 0){
                float alpha = (float) currentMargin / (float) initMargin;
            }
        }
    }

    private void udpateMargin(int margin){
        ViewGroup.MarginLayoutParams rootViewParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Sets both the top and bottom margins to the same value and forces the left and right
        // margins to zero.
        rootViewParams.setMargins(0, margin, 0, margin);
        view.requestLayout();
    }

    public void slideUp(){
        MarginAnimation animation = new MarginAnimation(
                view,
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin,
                getInitMargin(),
                animationTime);
        animation.setInterpolator(new OvershootInterpolator());
        getView().startAnimation(animation);
        // currentMargin is reset straight away, before the animation ends, and prevY is zeroed so
        // the next move is compared against 0.
        currentMargin = getInitMargin();
        prevY = 0;
    }

    public int getInitMargin(){
        return initMargin;
    }

    public View getView(){
        return view;
    }

    public class MarginAnimation extends Animation {

        private int fromMargin, toMargin;

        public MarginAnimation(View v, int fromMargin, int toMargin, int duration){
            this.fromMargin = fromMargin;
            this.toMargin = toMargin;
            setDuration(duration);
        }

        protected void applyTransformation(float interpolatedTime, Transformation t){

            /* interpolatedTime - The value of
             the normalized time (0.0 to 1.0) after it has been processed by the interpolator */
            float margin = (toMargin - fromMargin) * interpolatedTime + fromMargin;
            udpateMargin((int) margin);
            super.applyTransformation(interpolatedTime, t);
        }
    }
}
