/*
 * Shows a web page chosen by a UrlTypeEnum passed under WEBVIEW_TYPE_EXTRA, using the enum's title
 * for the action bar and its URL for the WebView.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.briredor.utils.UrlTypeEnum;

public class TOSActivity extends BaseActivity implements View.OnClickListener {

	public static final String WEBVIEW_TYPE_EXTRA = "webview.type.extra";

	@SuppressWarnings("unused")
	private static final String TAG = TOSActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidgets();
	}

	@Override
	public int getContentView() {
		return R.layout.tos_screen;
	}

	private void initWidgets() {
		Intent data = getIntent();
		if (data != null) {
			// Without this extra nothing is loaded and the title is left unchanged.
			UrlTypeEnum urlType = (UrlTypeEnum) data.getSerializableExtra(WEBVIEW_TYPE_EXTRA);
			if (urlType != null) {
				this.setActionbarTitle(urlType.getTitle());

				WebView webView = (WebView) findViewById(R.id.webView);
				webView.getSettings().setBuiltInZoomControls(false);
				webView.loadUrl(urlType.getUrl());
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

}
