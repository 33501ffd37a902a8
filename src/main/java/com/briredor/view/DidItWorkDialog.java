/*
 * Builds a title-less dialog from its layout, gives the background view a BgCouponTall made from a
 * resource bitmap, and lets the caller attach the yes and no click handlers afterwards.
 */
package com.briredor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;

import com.briredor.snipsnapapp.R;
import com.briredor.utils.ControversialApi;

/**
 * This class handles the dialog for: "Did it work?"
 */
public final class DidItWorkDialog extends Dialog {
    public DidItWorkDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.single_coupon_did_it_work_dialog);

        init(context);
    }

    private void init(Context context) {
        // Set background for dialog
        Bitmap original = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_coupon_tall_item);
        BgCouponTall background = new BgCouponTall(original, 0.0F);
        ControversialApi.setBackground(findViewById(R.id.background), background);
    }

    /**
     * Relies on the constructor having set the content view; the listener replaces any earlier one
     * on that button.
     */
    public void initButtonYup(View.OnClickListener theButtonYup) {
        View buttonYup = findViewById(R.id.buttonYup);
        buttonYup.setOnClickListener(theButtonYup);
    }

    public void initButtonNope(View.OnClickListener theButtonNope) {
        View buttonNope = findViewById(R.id.buttonNope);
        buttonNope.setOnClickListener(theButtonNope);
    }
}
