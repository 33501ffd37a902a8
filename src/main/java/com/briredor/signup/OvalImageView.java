package com.briredor.signup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OvalImageView extends ImageView {

	 private ShapeDrawable mDrawable;

	    public OvalImageView(Context context, AttributeSet atr) {
	        super(context, atr);

	        int x = 10;
	        int y = 100;

	        int width = 300;
	        int height = 50;

	        // The oval is fixed at bounds (10,100) to (310,150) in pixels, whatever the view's
	        // size.
	        mDrawable = new ShapeDrawable(new OvalShape());
	        // If the color isn't set, the shape uses black as the default.
	        
	        // If the bounds aren't set, the shape can't be drawn.
	        mDrawable.setBounds(x, y, x + width, y + height);
	    } 

	    /**
	     * Only the oval is drawn. super.onDraw isn't called, so an image set on the view does not
	     * appear.
	     */
	    protected void onDraw(Canvas canvas) {
	        mDrawable.draw(canvas);
	    } 
}
