/*
 * Shows a web page or PDF in an embedded WebView, taking the address and title from a pending push
 * notification if one was received, otherwise from the extras built by newInstanceIntent. Push
 * data wins over intent extras and is released once read. Without an address the screen closes;
 * addresses lacking an http or https scheme leave the view empty.
 */
package com.briredor.snipsnapapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ls.model.Model;
import com.briredor.model.PushInfoProxy;

public class WebViewActivity extends BaseActivity {
	
	
	private static final String KEY_ARG_BANNER_CAROUSEL_CONTAINER_TITLE = "KEY_ARG_BANNER_CAROUSEL_CONTAINER_TITLE";
	private static final String KEY_ARG_BANNER_CAROUSEL_CONTAINER_URL = "KEY_ARG_BANNER_CAROUSEL_CONTAINER_URL";
	private static final String TAG = WebViewActivity.class.getName();

	/**
	 * Builds the intent other screens use to open this one; either value may be null, and a null
	 * URL makes the screen close at once.
	 */
	public static Intent newInstanceIntent(Context context, String containerTitle, String containerUrl) {
		Intent intent = new Intent(context, WebViewActivity.class);
		Bundle args = new Bundle();
		args.putString(KEY_ARG_BANNER_CAROUSEL_CONTAINER_TITLE, containerTitle);
		args.putString(KEY_ARG_BANNER_CAROUSEL_CONTAINER_URL, containerUrl);
		intent.putExtras(args);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		String url = null;
		String title = null;
		PushInfoProxy pushInfoProxy = (PushInfoProxy)Model.instance().getProxy("push.info.proxy");
		// Push data takes priority over the intent's extras, even when the intent also carries a
		// URL.
		if(pushInfoProxy.isPushReceived()){
			//Here retrieving  data from the pushInfoProxy
			url = pushInfoProxy.getType().getTarget();
			title = pushInfoProxy.getType().getTitle();
			//release data
			pushInfoProxy.release();
		}else{
			Intent intent = getIntent();
			if(intent != null) {
				Bundle bundle = intent.getExtras();
				if(bundle != null) {
					title = bundle.getString(KEY_ARG_BANNER_CAROUSEL_CONTAINER_TITLE);
					url = bundle.getString(KEY_ARG_BANNER_CAROUSEL_CONTAINER_URL);
				}
			}
		}
		
		if(url == null) {
			finish();
		}else{
			if( title != null ){
				this.setTitle(title);
			}
			WebView myWebView = (WebView) findViewById(R.id.webView);
			myWebView.getSettings().setJavaScriptEnabled(true);
			// The scheme test uses contains, so it passes for any string holding either prefix
			// anywhere.
			if(url.contains("http://") || url.contains("https://")) {
				myWebView.setWebChromeClient(new WebChromeClient());
				// A plain WebViewClient keeps link navigation inside this WebView.
				myWebView.setWebViewClient(new WebViewClient());
				// Any address containing ".pdf" is sent URL-encoded to an online document viewer,
				// because the WebView does not render PDFs itself; for example a link ending in
				// guide.pdf loads through the viewer.
				if( url.contains(".pdf"))
					myWebView.loadUrl("https://docs.google.com/gview?embedded=true&url="+Uri.encode(url));
				else
					myWebView.loadUrl(url);
			}
		}
		
	}
	

	
	

	@Override
	public int getContentView() {
		return R.layout.webview;
	}

	private void callToPhone( String phone ) {
		Intent intent = new Intent(Intent.ACTION_DIAL);		
		intent.setData(Uri.parse(phone));
		startActivity(intent);
	}

}
