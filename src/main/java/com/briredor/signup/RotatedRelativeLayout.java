package com.briredor.signup;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RotatedRelativeLayout extends RelativeLayout {


    public RotatedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        System.out.println("asdasd");
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        System.out.println("dispatch");
        canvas.save(); //save original canvas plane
        // Children are rotated 6 degrees about (6, 100), then scaled to 80%. save and restore keep
        // this transform from reaching drawing done after them.
        canvas.rotate(6.0f, 6.0f, 100.0f); //rotate canvas
        canvas.scale(0.8f, 0.8f); //scale canvas
        // children drawn here are shown rotated and scaled
        super.dispatchDraw(canvas);
        canvas.restore();  //revert to original canvas plane
    }
}
