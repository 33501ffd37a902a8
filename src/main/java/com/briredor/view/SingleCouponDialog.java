/*
 * Title-less confirmation dialog on a BgCouponTall background that shows a fixed HTML-formatted
 * warning. The buttonYet view dismisses it, and setContinueEvent lets the caller attach the action
 * for buttonYup.
 */
package com.briredor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.briredor.snipsnapapp.R;
import com.briredor.utils.ControversialApi;

public final class SingleCouponDialog extends Dialog {

	public SingleCouponDialog(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before the init methods below, since each one looks up views in
		// it.
		setContentView(R.layout.single_coupon_dialog);
		init(context);
		initDialogDescription();
		initCanselEvent();
	}

	private void init(final Context context) {
		final Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_coupon_tall_item);
		final BgCouponTall bgDrawable = new BgCouponTall(bg, 0.0f);
		final View viewBg = findViewById(R.id.background);
		ControversialApi.setBackground(viewBg, bgDrawable);
	}

	private void initDialogDescription() {
		final TextView dialogDescription = (TextView) findViewById(R.id.textviewdialogdescription);
		// Html.fromHtml renders the b tags, so only "ONCE." appears bold.
		dialogDescription.setText(Html.fromHtml("This coupon can only be redeemed <b>ONCE.</b> Are you sure you want to redeem?"));
	}

	/**
	 * The dialog is not dismissed here, so the given listener must do that if it is needed; a
	 * later call replaces the listener.
	 */
	public void setContinueEvent(final View.OnClickListener theEvent) {
		final View buttonContinue = findViewById(R.id.buttonYup);
		buttonContinue.setOnClickListener(theEvent);
	}

	private void initCanselEvent() {
		final View buttonCansel = findViewById(R.id.buttonYet);
		buttonCansel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});
	}
}
