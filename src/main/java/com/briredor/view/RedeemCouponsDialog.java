/*
 * Title-less dialog whose layout is set inside the doWork step of SystemUtils.performSafeOomTask,
 * then given a BgCouponTall background made from a decoded bitmap; initButton later attaches the
 * caller's three click listeners.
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
import com.briredor.utils.SystemUtils;

public final class RedeemCouponsDialog extends Dialog {

	public RedeemCouponsDialog(Context context) throws Throwable {
		super(context);
		// Window features must be requested before setContentView, which Android enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemUtils.performSafeOomTask(new SystemUtils.SafeOomTask() {
			@Override
			public Throwable onError(final Error error) {
				return null;
			}

			@Override
			public Object doWork() throws Throwable {
				setContentView(R.layout.did_it_work_dialog);
				return null;
			}
		});
		init(context);
	}

	private void init(final Context context) {
		// Runs after the layout is set, because findViewById needs R.id.background to exist; the
		// bitmap is decoded again on every construction.
		final Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_coupon_tall_item);
		final BgCouponTall bgDrawable = new BgCouponTall(bg, 0.0f);
		final View viewBg = findViewById(R.id.background);
		ControversialApi.setBackground(viewBg, bgDrawable);
	}

	/**
	 * Call after construction; each listener replaces any earlier one on its button, and a null
	 * listener removes it.
	 */
	public void initButton(final View.OnClickListener theButtonYup, final View.OnClickListener theButtonNope,
	        final View.OnClickListener theButtonYet) {
		final View buttonYup = findViewById(R.id.buttonYup);
		buttonYup.setOnClickListener(theButtonYup);

		final View buttonNope = findViewById(R.id.buttonNope);
		buttonNope.setOnClickListener(theButtonNope);

		final View buttonYet = findViewById(R.id.buttonYet);
		buttonYet.setOnClickListener(theButtonYet);
	}
}
