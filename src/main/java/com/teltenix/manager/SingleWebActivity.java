/*
 * Shows any web page chosen by the caller. onCreate reads the 'title' and 'url' extras, puts the
 * title in the header, logs the URL and loads it in a JavaScript-enabled WebView. It binds the
 * back button to a WebCloseListener.
 */
package com.teltenix.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltenix.R;

/**
 * 单个WEB页面, 使用传入参数决定显示的WEB页面 
 *
 */
public class SingleWebActivity extends Activity {
	
	private WebView webView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		webView = (WebView)this.findViewById(R.id.id_webview);
		TextView titleView = (TextView)this.findViewById(R.id.id_web_title);
		Intent intent = getIntent(); 
		// A missing extra yields null from getStringExtra, and nothing here replaces it with
		// another value.
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		titleView.setText(title);
		Log.i("WebActivity", "loadUrl:" + url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		this.findViewById(R.id.id_web_back).setOnClickListener(new WebCloseListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
