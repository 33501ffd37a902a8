package com.briredor.details;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.briredor.utils.ShareHelper;
import com.briredor.view.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share chooser and the redeem photos' pinch zoom. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndZoomTest {

    @Test
    public void shareOpensTheChooserWithTheCouponsTextAndLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper share = new ShareHelper(activity);
        share.setShareDetails("$1 off coupon", "Aw snap! $1 off coupon for FreshMart Check it out: http://s/1", "http://s/1");
        share.showActionChooser();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("$1 off coupon", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("FreshMart Check it out: http://s/1"));
    }

    @Test
    public void pinchZoomsThePhotoUpToThreeTimesAndANewPhotoStartsFitted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchImageView photo = new TouchImageView(activity, null);
        photo.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        photo.layout(0, 0, 400, 400);

        pinch(photo, 100, 1000);

        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        float fitted = 4f; // a 100 px photo fitted into 400 px
        assertEquals(3f * fitted, values[Matrix.MSCALE_X], 0.01f);

        photo.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        assertEquals(ImageView.ScaleType.FIT_CENTER, photo.getScaleType());
    }

    /** Two fingers around the centre, moving apart from the first span to the second. */
    private static void pinch(TouchImageView view, float fromSpan, float toSpan) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        view.onTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, props, fromSpan));
        view.onTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, fromSpan));
        for (int i = 1; i <= 10; i++) {
            t += 20;
            view.onTouchEvent(event(t, MotionEvent.ACTION_MOVE, 2, props, fromSpan + (toSpan - fromSpan) * i / 10));
        }
        view.onTouchEvent(event(t + 20, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, toSpan));
    }

    private static MotionEvent event(long t, int action, int count, MotionEvent.PointerProperties[] props, float span) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 200 - span / 2;
        coords[1].x = 200 + span / 2;
        coords[0].y = coords[1].y = 200;
        return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
