/*
 * Drives one Android Button through a set of visual states for a coupon's snip and redemption
 * flow. Each state setter rebuilds the button's background, compound icon, padding and text from
 * app resources. setState maps a SnipItStateEnum key to one of these setters, and the setters can
 * also be called directly. The only shared state is the isDisabled flag. setDisabled changes the
 * button's enabled flag at once, but a background reads the flag only when a setter runs, so a
 * setter must be called again for the look to follow. A setter changes only the properties it
 * touches, so padding, icons and text colour can carry over from the previous state.
 */
package com.briredor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.Button;

import com.briredor.enums.SnipItStateEnum;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.ControversialApi;
import com.briredor.utils.SystemUtils;

/**
 * Controls the snip it button behavior, the button represent a touch target entry, that has several states and the content
 * of the button changes according to them.
 * @class SnipItButton
 * @package com.briredor.view
 */
public final class SnipItButton {
    
    /**
     * Source of Resources for every setter, and the context passed to SystemUtils.getDitFromPX for
     * each padding value.
     */
    private Context context;
    
    /**
     * Whether the button is disabled, if this is true the button is not enabled.
     */
    private boolean isDisabled;

    /**
     * Groups the state names and the label texts. The leading and trailing spaces and the line
     * break in the labels are part of what is shown, and setItNotWorked styles its label by fixed
     * character offsets.
     */
    public static final class Const {

        public static final String SNIP_IT_STATE = "snipit";
        public static final String IT_WORKED_STATE = "itworked";
        public static final String IT_NOT_WORKED_STATE = "itdidntwork";

        // messages

        private static final String SNIP_IT_TEXT = " Snip It ";
        private static final String IT_WORKED_TEXT = "It worked! ";
        /**
         * Same words as IT_WORKED_TEXT with an extra leading space; only setItWorkedWithOutBack
         * uses it.
         */
        private static final String IT_WORKED_TEXT_BG_NULL = " It worked! ";
        private static final String SNIP = " Snip";
        private static final String SNIP_PREVIEW = "  Snip";
        private static final String REDEEM_PREVIEW = " Redeem ";
        private static final String VIEW_COUPON_PREVIEW = "View Coupon";
        private static final String TAP_TO_REDEEM = "Tap to\n Redeem";
        private static final String SNIPPED = " Snipped!";
        /**
         * Index 0 to 14 is " It didn't work", 15 is the trailing space, 16 is the line break and
         * the text is 28 characters long; setItNotWorked's spans depend on these positions, so
         * rewording this label shifts them.
         */
        private static final String IT_DID_WORK_TEXT = " It didn't work \n Try Again?";
        private static final String DID_NT_WORK = "Didn't Work! ";

    }

    /**
     * The wrapped view that every setter writes to; it is never replaced after construction.
     */
    private Button button;

    /*
     * Constructor
     */
    public SnipItButton(Button theButton, Context theContext) {
        this.button = theButton;
        this.context = theContext;
        // isDisabled still holds its default false here, so a new wrapper always enables the
        // button.
        button.setEnabled(!isDisabled);
    }
    
    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
        // Only the enabled flag follows at once. Backgrounds chosen from isDisabled change on the
        // next setter call; for example, setDisabled(true) followed by setSnipState() gives the
        // light disabled background.
        button.setEnabled(!isDisabled);
    }

    /**
     * Sets the state of the button
     * 
     * @param theEnum
     */
    public void setState(SnipItStateEnum theEnum) {
        if (theEnum == null) {
            // default behavior, if this button was not initialized
            // properly,
            // by setting the state enum;
            setSnipState();
        } else {
            // An unmatched key gets the snip state.
            // setItWorkedWithOutBack is reached by no key and must be called directly.
            switch (theEnum.getKey()) {
                case SnipItStateEnum.Const.SNIP_IT:
                    setSnipState();
                    break;
                case SnipItStateEnum.Const.TAP_TO_REDEEM:
                    setTapState();
                    break;
                case SnipItStateEnum.Const.IT_WORKED:
                    setItWorked();
                    break;
                case SnipItStateEnum.Const.IT_DONT_WORKED:
                    setItNotWorked();
                    break;
                case SnipItStateEnum.Const.IT_WORKED_ENABLE:
                    setItNotWorked();
                    break;
                case SnipItStateEnum.Const.SNIP:
                    setSnip();
                    break;
                case SnipItStateEnum.Const.SNIPED:
                    setSniped();
                    break;
                case SnipItStateEnum.Const.IT_WORKED_DEFAULT:
                    setInWorkedDefault();
                    break;
                case SnipItStateEnum.Const.IT_DONT_WORKED_DEFAULT:
                    setItDontWorkDefault();
                    break;
                case SnipItStateEnum.Const.SNIP_PREVIEW:
                    setSnipPreview();
                    break;
                case SnipItStateEnum.Const.REDEEM_PREVIEW:
                    setRedeemPreview();
                    break;
                case SnipItStateEnum.Const.VIEW_COUPON_PREVIEW:
                    setViewCouponPreview();
                    break;
                default:
                    setSnipState();
                    break;

            }
        }

    }

    /**
     * sets the button in SNIPPED mode, when pointing to a coupon in a snipped
     * state.
     */
    public void setSniped() {
        // Uses the pressed background as a plain Drawable rather than a state list, so the button
        // looks the same pressed or not; isDisabled is not read here.
        final Resources res = context.getResources();
        Drawable drawable = res.getDrawable(R.drawable.ic_table_btn_check);
        Drawable drawableBackground = res.getDrawable(R.drawable.bg_table_btn_press);
        ControversialApi.setBackground(button, drawableBackground);
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Each padding value goes through SystemUtils.getDitFromPX and is cast to int, which drops
        // any fraction; 13 is used left and right, 6 top and bottom.
        button.setPadding((int) SystemUtils.getDitFromPX(context, 13), (int) SystemUtils.getDitFromPX(context, 6),
                (int) SystemUtils.getDitFromPX(context, 13), (int) SystemUtils.getDitFromPX(context, 6));
        button.setText(Const.SNIPPED);
    }

    /**
     * sets the button in Snip mode, when pointing to a coupon in a non snipped
     * state.
     */
    public void setSnip() {
        final Resources res = context.getResources();
        Drawable drawable = res.getDrawable(R.drawable.ic_table_btn_snip);
        // Android uses the first entry whose state set matches. The pressed entry must therefore
        // be added before the empty set, which matches every state.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(R.drawable.bg_table_btn_press));
        // When disabled, the default entry is the pressed background, so idle and pressed look
        // alike.
        states.addState(new int[] {}, res.getDrawable(!isDisabled ? R.drawable.bg_table_btn : R.drawable.bg_table_btn_press));
        ControversialApi.setBackground(button, states);
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        button.setPadding((int) SystemUtils.getDitFromPX(context, 13), (int) SystemUtils.getDitFromPX(context, 6),
                (int) SystemUtils.getDitFromPX(context, 13), (int) SystemUtils.getDitFromPX(context, 6));
        button.setText(Const.SNIP);

    }

    /**
     * Sets the Snip button look in store detail view.
     */

    public void setSnipPreview() {
        // Same build as setSnip but with the light holo backgrounds, side padding of 21 and a
        // label with two leading spaces; isDisabled is not read here.
        final Resources res = context.getResources();
        Drawable drawable = res.getDrawable(R.drawable.ic_table_btn_snip);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, res
                .getDrawable(R.drawable.btn_light_white_pressed_holo_light));
        states.addState(new int[] {}, res.getDrawable(R.drawable.btn_light_white_normal_holo_light));
        ControversialApi.setBackground(button, states);
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        button.setPadding((int) SystemUtils.getDitFromPX(context, 21), (int) SystemUtils.getDitFromPX(context, 6),
                (int) SystemUtils.getDitFromPX(context, 21), (int) SystemUtils.getDitFromPX(context, 6));
        button.setText(Const.SNIP_PREVIEW);

    }

    /**
     * Sets the Redeem button look in Coupon detail view.
     */

    public void setRedeemPreview() {

        final Resources res = context.getResources();
        StateListDrawable states = new StateListDrawable();
        // When disabled, no pressed entry is added, so the single empty-set entry shows the
        // disabled background in every state.
        if(!isDisabled){
            states.addState(new int[] { android.R.attr.state_pressed }, res
                .getDrawable(R.drawable.btn_cd_green_pressed));
        }
        states.addState(new int[] {},
                res.getDrawable(isDisabled ? R.drawable.btn_light_white_disabled_holo_light : R.drawable.btn_cd_green_normal));

        ControversialApi.setBackground(button, states);
        button.setPadding((int) SystemUtils.getDitFromPX(context, 17), (int) SystemUtils.getDitFromPX(context, 6),
                (int) SystemUtils.getDitFromPX(context, 17), (int) SystemUtils.getDitFromPX(context, 6));
        // No compound drawable is set in this setter, so any icon left by a previous state stays
        // beside the label.
        button.setText(Const.REDEEM_PREVIEW);

    }

    /**
     * Sets the View Coupon button look in Coupon detail view.
     */

    public void setViewCouponPreview() {

        final Resources res = context.getResources();
        StateListDrawable states = new StateListDrawable();
        if(!isDisabled){
            states.addState(new int[] { android.R.attr.state_pressed }, res
                .getDrawable(R.drawable.btn_cd_green_pressed));
        }
        states.addState(new int[] {},
                res.getDrawable(isDisabled ? R.drawable.btn_light_white_disabled_holo_light : R.drawable.btn_cd_green_normal));

        ControversialApi.setBackground(button, states);
        button.setPadding((int) SystemUtils.getDitFromPX(context, 17), (int) SystemUtils.getDitFromPX(context, 6),
                (int) SystemUtils.getDitFromPX(context, 17), (int) SystemUtils.getDitFromPX(context, 6));
        // Like setRedeemPreview, this leaves compound drawables as the previous state set them.
        button.setText(Const.VIEW_COUPON_PREVIEW);

    }

    /**
     * Sets the button into tap mode in the defaults coupon view.
     */

    public void setTapState() {

        final Resources res = context.getResources();
        StateListDrawable states = new StateListDrawable();
        if(!isDisabled){
            states.addState(new int[] { android.R.attr.state_pressed }, res
                    .getDrawable(R.drawable.btn_cd_green_pressed));
        }
        states.addState(new int[] {},
              res.getDrawable(isDisabled ? R.drawable.btn_light_white_disabled_holo_light : R.drawable.btn_cd_green_normal));
        ControversialApi.setBackground(button, states);
        // Pads only the top (15) and clears every compound drawable, so the two-line label is the
        // only content of the button.
        button.setPadding((int) SystemUtils.getDitFromPX(context, 0), (int) SystemUtils.getDitFromPX(context, 15),
                (int) SystemUtils.getDitFromPX(context, 0), (int) SystemUtils.getDitFromPX(context, 0));
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        button.setText(Const.TAP_TO_REDEEM);

    }

    /**
     * Sets the button in snip state in the coupon detail view
     */

    public void setSnipState() {

        final Resources res = context.getResources();
        StateListDrawable states = new StateListDrawable();
        if(!isDisabled){
            states.addState(new int[] { android.R.attr.state_pressed }, res
                    .getDrawable(R.drawable.btn_cd_green_pressed));
        }
        states.addState(new int[] {},
                res.getDrawable(isDisabled ? R.drawable.btn_light_white_disabled_holo_light : R.drawable.btn_cd_green_normal));

        // No padding is set here, so the button keeps whatever padding the previous state gave it;
        // as the fallback of setState, this setter can follow any state.
        ControversialApi.setBackground(button, states);
        // The int overload takes resource ids, with 0 meaning no drawable, so the icon sits above
        // the text.
        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cd_sci_icon, 0, 0);
        button.setText(Const.SNIP_IT_TEXT);

    }

    /**
     * Sets the button in it worked state
     */
    public void setItWorked() {

        final Resources res = context.getResources();
        // Icon on top through the resource-id overload; like setSnipState, this setter leaves
        // padding unchanged.
        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cd_success_icon, 0, 0);
        StateListDrawable states = new StateListDrawable();
        if(!isDisabled){
            states.addState(new int[] { android.R.attr.state_pressed }, res
                    .getDrawable(R.drawable.btn_cd_green_pressed));
        }
        states.addState(new int[] {},
                res.getDrawable(isDisabled ? R.drawable.btn_light_white_disabled_holo_light : R.drawable.btn_cd_green_normal));

        ControversialApi.setBackground(button, states);
        SpannableString spannableString = new SpannableString(Const.IT_WORKED_TEXT);
        // The span covers the whole 11-character label and draws it at 0.8 of the button's text
        // size.
        spannableString.setSpan(new RelativeSizeSpan(0.8f), 0, Const.IT_WORKED_TEXT.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(spannableString);
    }

    /**
     * Sets the button in it didn't worked state
     */
    public void setItNotWorked() {

        final Resources res = context.getResources();
        Drawable drawable = res.getDrawable(R.drawable.cd_fail_icon);
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        StateListDrawable states = new StateListDrawable();
        if(!isDisabled){
            // Same disabled handling as the green setters, but with the red backgrounds.
            states.addState(new int[] { android.R.attr.state_pressed }, res
                    .getDrawable(R.drawable.bg_cd_btn_red_hit));
        }
        states.addState(new int[] {},
                res.getDrawable(isDisabled ? R.drawable.btn_light_white_disabled_holo_light : R.drawable.bg_cd_btn_red));

        ControversialApi.setBackground(button, states);
        SpannableString spannableString = new SpannableString(Const.IT_DID_WORK_TEXT);
        // The first span covers index 0 to 14, " It didn't work", at 0.7. Index 15, the trailing
        // space, gets no size span. The second span runs from the line break at 16 to the end at
        // 28, at 0.6.
        spannableString.setSpan(new RelativeSizeSpan(0.7f), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.6f), 16, Const.IT_DID_WORK_TEXT.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setPadding((int) SystemUtils.getDitFromPX(context, 0), (int) SystemUtils.getDitFromPX(context, 12),
                (int) SystemUtils.getDitFromPX(context, 0), (int) SystemUtils.getDitFromPX(context, 10));
        button.setText(spannableString);
    }

    /**
     * sets the button in itworked state
     */
    public void setItWorkedWithOutBack() {

        Drawable drawable = context.getResources().getDrawable(R.drawable.cd_success_icon);
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        // Sets the background by resource id with no pressed entry, so the look does not change
        // when pressed.
        button.setBackgroundResource(isDisabled ? R.drawable.btn_light_white_disabled_holo_light : R.drawable.bg_cd_btn_null);

        SpannableString spannableString = new SpannableString(Const.IT_WORKED_TEXT_BG_NULL);
        // Colours the whole label with medium_brown through a span, which affects only this text
        // and not the button's own text colour.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.medium_brown)), 0,
                Const.IT_WORKED_TEXT_BG_NULL.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(spannableString);
    }


    /**
     * When positioning on a coupon already snipped.
     */
    public void setInWorkedDefault() {

        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cd_siguse_worked_disabled, 0, 0);
        ControversialApi.setBackground(button, null);
        // Sets the button's own text colour to light_brown. No setter in this class resets it, so
        // the colour stays when another state is applied later.
        button.setTextColor(context.getResources().getColor(R.color.light_brown));
        SpannableString spannableString = new SpannableString(Const.IT_WORKED_TEXT);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), 0, Const.IT_WORKED_TEXT.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Top 20 and bottom 9 padding, the same values used by setItDontWorkDefault.
        button.setPadding((int) SystemUtils.getDitFromPX(context, 0), (int) SystemUtils.getDitFromPX(context, 20),
                (int) SystemUtils.getDitFromPX(context, 0), (int) SystemUtils.getDitFromPX(context, 9));
        button.setText(spannableString);

    }

    /**
     * When positioning on a coupon already snipped and it didnt work is
     * selected.
     */
    public void setItDontWorkDefault() {

        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_cd_siguse_notwork_disabled);
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        ControversialApi.setBackground(button, null);
        button.setTextColor(context.getResources().getColor(R.color.light_brown));
        // No spans are attached, so the label shows at the button's own size in the light_brown
        // colour set above.
        SpannableString spannableString = new SpannableString(Const.DID_NT_WORK);
        button.setPadding((int) SystemUtils.getDitFromPX(context, 0), (int) SystemUtils.getDitFromPX(context, 20),
                (int) SystemUtils.getDitFromPX(context, 0), (int) SystemUtils.getDitFromPX(context, 9));
        button.setText(spannableString);

    }

}
