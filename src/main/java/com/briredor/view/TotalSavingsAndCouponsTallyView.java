/*
 * Shows two animated counters, a dollar total of savings and a count of snipped coupons, each as a
 * row of twelve TextSwitcher slots holding one character apiece, over a background drawn with a
 * dashed top line and a solid centre line. initCounter must run before setTotal, setSnipped or
 * updateCounter, because it creates the slot lists those methods walk. Values are formatted with
 * US grouping and spread character by character across the slots, and only slots whose character
 * changes are rewritten. setTotal and setSnipped animate each changed slot, while updateCounter
 * removes the animations around the change so it appears at once.
 */
package com.briredor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.crashlytics.android.Crashlytics;
import com.briredor.snipsnapapp.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TotalSavingsAndCouponsTallyView extends LinearLayout implements ViewSwitcher.ViewFactory {
    public static final String TAG = TotalSavingsAndCouponsTallyView.class.getCanonicalName();

    /**
     * Number of character slots in each counter; a formatted value longer than this is either
     * replaced or shown without grouping by the setters.
     */
    private final int COUNTER_SIZE = 12;

    /**
     * The background drawable reads this field on every draw, so the Paint created in initCounter
     * replaces this one for all later draws.
     */
    private Paint paint = new Paint();
    /**
     * Last size from onSizeChanged, read by the background drawable; both stay zero until the
     * first layout pass.
     */
    private int width;
    private int height;
    
    private String topTitle = "";
    private String bottonTitle = "";

    /**
     * One TextSwitcher per slot in left-to-right order, created by initCounter and null before it
     * runs.
     */
    private List<TextSwitcher> listTotalSaving;
    private List<TextSwitcher> listCouponSnipped;

    LinearLayout layoutTotalSavings;
    LinearLayout layoutCouponsSnipped;

    /**
     * Constructor.
     * @param context
     *            - An instance of the global context.
     * @param attrs
     *            - Set the attributes.
     */
    public TotalSavingsAndCouponsTallyView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // On API 11 and later this view draws in a software layer, so the custom background is
        // rendered by a software canvas.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates the layout holding the two slot containers that the init methods look up by id.
        inflater.inflate(R.layout.search_stats_view, this);
    }

    /**
     * Initialize both counters.
     * 
     * @param theStartValueSaving
     *            - The start value of the total savings.
     * @param theStartValueSnipped
     *            - The start value of the coupons snipped.
     */
    public void initCounter(final int theStartValueSaving, final int theStartValueSnipped) {
        // the paint we use to draw the dividers between views
        paint = new Paint();
        paint.setTextSize(getPxFromSP(getContext(), 20));
        listTotalSaving = new ArrayList<TextSwitcher>();
        listCouponSnipped = new ArrayList<TextSwitcher>();

        initBackground();

        try {
            // US grouping turns 1234 into "1,234" whatever the device locale, so the comma takes a
            // slot of its own.
            String snipped = NumberFormat.getNumberInstance(Locale.US).format(theStartValueSnipped);
            String resultSnipped = snipped;
            initCouponSnipped(resultSnipped);
        } catch (Exception ex) {
            // A failure is logged to Crashlytics and the savings counter below is still built.
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        try {
            String saving = NumberFormat.getNumberInstance(Locale.US).format(theStartValueSaving);
            // The savings counter carries a leading dollar sign, e.g. 1234 becomes "$1,234", which
            // fills six slots.
            String resultSaving = "$" + saving;
            initTotalSavingsLayout(resultSaving);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Update background in view.
     */
    public void updateBackground() {
        initBackground();
    }

    /**
     * Init counter for total savings.
     * 
     * @param theValue
     *            - String of one or more numbers.
     */
    private void initTotalSavingsLayout(String theValue) {
        layoutTotalSavings = (LinearLayout) findViewById(R.id.search_stats_layout_total_savings);

        int startValueSize = theValue.length();
        
        // Slots past the end of the string stay empty, and a string longer than COUNTER_SIZE shows
        // only its first twelve characters because the loop stops at twelve slots.
        for (int j = 0; j < COUNTER_SIZE; j++) {
            TextSwitcher tv = new TextSwitcher(getContext());
            tv.setId(j);
            // Setting the factory makes the switcher call makeView for its two child views, so
            // getCurrentView below already returns a TextView.
            tv.setFactory(this);
            // Trace for "$1,234" (length 6): slots 0 to 5 get "$", "1", ",", "2", "3", "4" and
            // slots 6 to 11 stay empty.
            if (j + 1 <= startValueSize) {
                String key = theValue.substring(j, j + 1);
                ((TextView) tv.getCurrentView()).setText(key);
            }
            // The animations are attached only after the start text is written straight into the
            // current view, so the initial value appears without animating.
            tv.setInAnimation(getContext(), R.anim.search_item_in);
            tv.setOutAnimation(getContext(), R.anim.search_item_out);
            layoutTotalSavings.addView(tv);
            listTotalSaving.add(tv);
        }
    }

    /**
     * Init counter for coupon snipped.
     * 
     * @param theStartValueSnipped - String value.
     */
    private void initCouponSnipped(String theStartValueSnipped) {
        layoutCouponsSnipped = (LinearLayout) findViewById(R.id.search_stats_layout_total_coupons);

        int startVsalueSize = theStartValueSnipped.length();

        // Same slot layout as the savings row without the dollar sign; e.g. 50 puts "5" in slot 0,
        // "0" in slot 1 and leaves ten slots empty.
        for (int j = 0; j < COUNTER_SIZE; j++) {
            TextSwitcher tv = new TextSwitcher(getContext());
            tv.setId(j);
            tv.setFactory(this);
            if (j + 1 <= startVsalueSize) {
                String key = theStartValueSnipped.substring(j, j + 1);
                ((TextView) tv.getCurrentView()).setText(key);
            }
            tv.setInAnimation(getContext(), R.anim.search_item_in);
            tv.setOutAnimation(getContext(), R.anim.search_item_out);
            layoutCouponsSnipped.addView(tv);
            listCouponSnipped.add(tv);
        }
    }

    /**
     * Draw background for both top and botton.
     * 
     */
    private void initBackground() {

        // The drawable reads width and height when it draws, so a redraw after onSizeChanged uses
        // the new size without the background being replaced.
        setBackgroundDrawable(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(2);
                // This colour overrides the black set above and matches the slot text colour used
                // in makeView.
                paint.setColor(0xFFC5BFB5);
                paint.setPathEffect(new DashPathEffect(new float[] {
                        getPxFromDpi(getContext(), 10), 
                        getPxFromDpi(getContext(), 10)}, 0));
                // Draw dashed line under the top
                canvas.drawLine(0, getPxFromDpi(getContext(), 35), width, getPxFromDpi(getContext(), 35), paint);
                // With the path effect removed the centre line is solid, 1 dp wide, at half the
                // view height and inset 10 dp from each side.
                paint.setPathEffect(null);
                paint.setStrokeWidth(getPxFromDpi(getContext(), 1));
                // Draw line centre
                canvas.drawLine(getPxFromDpi(getContext(), 10), height / 2, width - getPxFromDpi(getContext(), 10),
                        height / 2, paint);

                // A stroke width of 0 is hairline mode, which the shared paint keeps after each
                // draw.
                paint.setStrokeWidth(0);
            }

            // Alpha and colour filter requests are ignored, and getOpacity reports UNKNOWN.
            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        });
    }

    private void setTotalSaving(int theCouponSniped) {
        String couponWithComma;
        try {
            // If formatting throws, the error is logged and every slot keeps its current
            // character.
            couponWithComma = NumberFormat.getNumberInstance(Locale.US).format(theCouponSniped);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
            return;
        }

        String result = "$" + couponWithComma;

        // The largest value that fits is 999,999,999, formatted as "$999,999,999" with exactly
        // twelve characters; 1,000,000,000 gives "$1,000,000,000" (14) and is shown as "$0".
        if (result.trim().length() > COUNTER_SIZE) {
            result = "$0";
        }

        // Every slot is written; slots past the end of the new string are cleared.
        int size = listTotalSaving.size();

        for (int i = 0; i < size; i++) {
            TextView swiString = (TextView) listTotalSaving.get(i).getCurrentView();
            String text = swiString.getText().toString();
            String key = i < result.length() ? result.substring(i, i + 1) : "";
            // Only slots whose character differs go through setText, which runs the in and out
            // animations; going from "$1,234" to "$1,235" animates slot 5 alone.
            if (!text.equals(key)) {
                TextSwitcher switcher = listTotalSaving.get(i);
                switcher.setText(key);
            }
        }
    }   

    private void setCouponsSnipped(int theCouponSniper) {
        String couponWithComma;
        try {
            couponWithComma = NumberFormat.getNumberInstance(Locale.US).format(theCouponSniper);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
            return;
        }

        // This counter has no "$0" cap. A string longer than COUNTER_SIZE, e.g. "1,234,567,890"
        // (13), is shown without grouping, e.g. "1234567890". Every slot is written.
        if (couponWithComma.length() > COUNTER_SIZE) {
            couponWithComma = String.valueOf(theCouponSniper);
        }
        int size = listCouponSnipped.size();

        for (int i = 0; i < size; i++) {
            TextView swiString = (TextView) listCouponSnipped.get(i).getCurrentView();
            String text = swiString.getText().toString();
            String key = i < couponWithComma.length() ? couponWithComma.substring(i, i + 1) : "";
            if (!text.equals(key)) {
                TextSwitcher switcher = listCouponSnipped.get(i);
                switcher.setText(key);
            }
        }
    }

    /**
     * Update all counters without animation.
     * 
     * @param theStartValueSaving - The total savings value.
     * @param theStartValueSnipped - The coupons snipped value.
     */
    public void updateCounter(final int theStartValueSaving, final int theStartValueSnipped) {
        String snipped;
        try {
            snipped = NumberFormat.getNumberInstance(Locale.US).format(theStartValueSnipped);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
            // A formatting failure here returns before either counter changes.
            return;
        }
        String resultSnipped = snipped;
        if (resultSnipped.length() > COUNTER_SIZE) {
            // Same no-grouping fallback as setSnipped, e.g. 2147483647 formats as "2,147,483,647"
            // (13 characters) and is shown as "2147483647".
            resultSnipped = String.valueOf(theStartValueSnipped);
        }
        int size = listCouponSnipped.size();
        for (int i = 0; i < size; i++) {
            TextView swiString = (TextView) listCouponSnipped.get(i).getCurrentView();
            String text = swiString.getText().toString();
            String key = i < resultSnipped.length() ? resultSnipped.substring(i, i + 1) : "";
            if (!text.equals(key)) {
                TextSwitcher switcher = listCouponSnipped.get(i);
                // Clearing both animations before setText makes the switch instant; they are
                // reattached afterwards so later setTotal and setSnipped calls still animate.
                switcher.setOutAnimation(null);
                switcher.setInAnimation(null);
                switcher.setText(key);
                switcher.setInAnimation(getContext(), R.anim.search_item_in);
                switcher.setOutAnimation(getContext(), R.anim.search_item_out);
            }
        }

        String saving;
        try {
            saving = NumberFormat.getNumberInstance(Locale.US).format(theStartValueSaving);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
            // A failure here returns after the snipped counter has already been updated, leaving
            // the savings slots unchanged.
            return;
        }
        String resultSaving = "$" + saving;
        // Same "$0" cap as setTotal when the dollar string exceeds twelve characters.
        if (resultSaving.trim().length() > COUNTER_SIZE) {
            resultSaving = "$0";
        }
        int sizeS = listTotalSaving.size();
        for (int i = 0; i < sizeS; i++) {
            TextView swiString = (TextView) listTotalSaving.get(i).getCurrentView();
            String text = swiString.getText().toString();
            String key = i < resultSaving.length() ? resultSaving.substring(i, i + 1) : "";
            if (!text.equals(key)) {
                TextSwitcher switcher = listTotalSaving.get(i);
                switcher.setOutAnimation(null);
                switcher.setInAnimation(null);
                switcher.setText(key);
                switcher.setInAnimation(getContext(), R.anim.search_item_in);
                switcher.setOutAnimation(getContext(), R.anim.search_item_out);
            }
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Outside the layout editor the new size is stored for the background drawable; in edit
        // mode width and height stay as they were.
        if (isInEditMode()) {
            super.onSizeChanged(w, h, oldw, oldh);
        } else {
            width = w;
            height = h;
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Return pixel indepedant on screen size.
     * 
     * @param _context - The context.
     * @param _px - Number of pixel.
     * 
     * @return int - New pixel for all screens.
     */
    public static int getPxFromDpi(final Context _context, final int _px) {
        // Converts dp to pixels with the display density and truncates toward zero; e.g. at
        // density 1.5, 35 dp gives 52.5 and returns 52.
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _px,
                _context.getResources().getDisplayMetrics());
        return value;
    }

    /**
     * Return pixel indepedant on screen size. For Font
     * 
     * @param _context - The context.
     * @param _px - Number of pixel.
     * 
     * @return int - New pixel for all screens.
     */
    public static int getPxFromSP(final Context _context, final int _px) {
        // Like getPxFromDpi but for sp, which also applies the user's font scale; e.g. 20 sp at
        // density 2 and font scale 1 gives 40 px.
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, _px,
                _context.getResources().getDisplayMetrics());
        return value;
    }

    /**
     * Call to set coupons total.
     * 
     * @param theCouponSnipped - Number of coupon snipped.
     */
    public void setTotal(final int theCouponSnipped) {
        // Feeds the savings counter, which adds the dollar sign and applies the "$0" cap.
        setTotalSaving(theCouponSnipped);
    }

    /**
     * Call to set snipped coupons.
     * 
     * @param theCouponSnipped - Number of coupon snipped.
     */
    public void setSnipped(final int theCouponSnipped) {
        // Feeds the snipped counter, which has no dollar sign and drops grouping when too long.
        setCouponsSnipped(theCouponSnipped);
    }

    @Override
    public View makeView() {
        // Called by each TextSwitcher for its child views; every slot starts empty, bold, in the
        // same colour as the background lines.
        TextView t = new TextView(getContext());

        int textSize = getResources().getInteger(R.integer.search_view_counter_text_size_i);
        // TextView.setTextSize(float) treats the integer resource value as sp.
        t.setTextSize(textSize);
        t.setText("");
        t.setTextColor(0xFFC5BFB5);
        t.setTypeface(null, Typeface.BOLD);
        return t;
    }

    public String getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
    }

    public String getBottonTitle() {
        return bottonTitle;
    }

    public void setBottonTitle(String bottonTitle) {
        this.bottonTitle = bottonTitle;
    }

}
