/*
 * Paints a coupon shape: one border tile bitmap is rotated into four copies repeated along each
 * edge, then a white rectangle with shadowed corner circles fills the inside, with an optional
 * dashed rounded outline inset from it. draw() recomputes tile spacing from the current bounds on
 * every call. A single Paint is shared across calls, so draw() resets its style and path effect
 * after the outline.
 */
package com.briredor.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws a coupon background with a patterned border on all four sides.
 */
public final class BgCouponTall extends Drawable {
    /**
     * top is the tile as given; bottom, left and right are copies rotated 180, 270 and 90 degrees.
     */
    private final Bitmap top, left, right, bottom;
    private final Rect rect;
    private final Paint paint;
    private final PathEffect dash;
    private final RectF dashRect;
    private boolean drawLines;
    private int linesPadding = 15;

    public void setTall(Bitmap tall) {

    }

    public BgCouponTall(Bitmap tall, float patternWidth) {
        top = tall;
        // Dashes are patternWidth long with 10-pixel gaps.
        dash = new DashPathEffect(new float[]{patternWidth, 10}, 0);
        Matrix matrix = new Matrix();
        matrix.setRotate(180);
        bottom = Bitmap.createBitmap(tall, 0, 0, tall.getWidth(),
                tall.getHeight(), matrix, true);
        matrix.setRotate(270);
        left = Bitmap.createBitmap(tall, 0, 0, tall.getWidth(),
                tall.getHeight(), matrix, true);
        matrix.setRotate(90);
        right = Bitmap.createBitmap(tall, 0, 0, tall.getWidth(),
                tall.getHeight(), matrix, true);
        rect = new Rect(left.getWidth(), top.getHeight(),
                getIntrinsicWidth() - left.getWidth(), getIntrinsicHeight()
                - bottom.getHeight());

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Style.FILL);

        dashRect = new RectF();

    }

    public void setDrawLines(boolean value) {
        drawLines = value;
    }

    public void setLinesPadding(int padding) {
        linesPadding = padding;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        if (top != null) {
            Rect bounds = getBounds();
            float width = bounds.right - bounds.left;
            float height = bounds.bottom - bounds.top;
            // comp, the tile width, is the step along each edge; xComp, the tile height, is the
            // thickness of the border band.
            float comp = top.getWidth();
            float xComp = top.getHeight();

            float addw = width - 2 * comp;
            float addh = height - 2 * comp;
            // The span between the two corner tiles is split into whole tiles and the remainder
            // spread over them. Example: width 210 with 20-pixel tiles gives addw 170, numa 8,
            // borderPixelw 21; since 168 < 170 it grows by (170 % 8) / 8 = 0.25 to 21.25, so tiles
            // start at 20, 41.25 and on to 168.75, with rightStart 170.
            float numa = (float) Math.floor(addw / comp);
            float numb = (float) Math.floor(addh / comp);
            float borderPixelw = (float) Math.floor(addw / numa);
            float borderPixelh = (float) Math.floor(addh / numb);
            if (borderPixelw * numa < addw) {
                borderPixelw += (addw % numa) / numa;
            }
            if (borderPixelh * numb < addh) {
                borderPixelh += (addh % numb) / numb;
            }
            // When addw is under one tile, numa is 0, the float division gives infinity,
            // rightStart becomes NaN and the loops draw no tiles on that side.
            float rightStart = borderPixelw * numa;
            float bottomStart = borderPixelh * numb;

            // The white inner area is inset by the tile height on every side, so it sits inside
            // the tile band.
            rect.set((int) (bounds.left + xComp), (int) (bounds.top + xComp),
                    (int) (width - xComp), (int) (height - xComp));

            float i = bounds.left + comp;
            while (i <= rightStart) {
                canvas.drawBitmap(top, i, 0, null);
                i += borderPixelw;
            }
            i = bounds.top + comp;
            while (i <= bottomStart) {
                canvas.drawBitmap(left, 0, i, null);
                i += borderPixelh;
            }
            float xaw = width - xComp;
            i = bounds.top + comp;
            while (i <= bottomStart) {
                canvas.drawBitmap(right, xaw, i, null);
                i += borderPixelh;
            }
            float yah = height - xComp;
            i = bounds.left + comp;
            while (i <= rightStart) {
                canvas.drawBitmap(bottom, i, yah, null);
                i += borderPixelw;
            }
            paint.setColor(0xFFFFFFFF);
            paint.setShadowLayer(xComp, xComp / 2, xComp / 2, 0x99FFFFFF);

            // Circles of radius xComp centred half a tile inside each inner corner round the
            // corners off with the soft white shadow set above.
            canvas.drawCircle(rect.left + xComp / 2, rect.top + xComp / 2,
                    xComp, paint);
            canvas.drawCircle(rect.right - xComp / 2, rect.top + xComp / 2,
                    xComp, paint);
            canvas.drawCircle(rect.right - xComp / 2, rect.bottom - xComp / 2,
                    xComp, paint);
            canvas.drawCircle(rect.left + xComp / 2, rect.bottom - xComp / 2,
                    xComp, paint);
            paint.setShader(null);
            canvas.drawRect(rect, paint);
            if (drawLines) {
                paint.setColor(0xFFCDCCCC);
                paint.setPathEffect(dash);
                paint.setStyle(Style.STROKE);
                paint.setStrokeWidth(2);
                dashRect.set(rect.left + linesPadding, rect.top + linesPadding,
                        rect.right - linesPadding, rect.bottom - linesPadding);
                canvas.drawRoundRect(dashRect, 10, 10, paint);
                // Style and path effect return to plain fill so the next draw() fills correctly
                // with the shared paint.
                paint.setStyle(Style.FILL);
                paint.setPathEffect(null);
            }
        }
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, so views do not treat this drawable as covering its bounds with
        // opaque pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
