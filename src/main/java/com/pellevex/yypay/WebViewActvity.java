/*
 * Loads qdzg.html from the service base Utils.HTTP into a WebView below a fixed top bar, whose
 * return area finishes the activity.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * The 钱大掌柜 page of the payment service.
 */
public class WebViewActvity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qt_qdzgweb);
		((TextView) findViewById(R.id.topbar_tvTitle)).setText("钱大掌柜");
		findViewById(R.id.topbar_ll_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.qdzg_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Utils.HTTP + "qdzg.html");
	}
}
