/*
 * Shows the signed-in user's call records as a web page. onCreate loads a URL built from the
 * session telephone into a JavaScript-enabled WebView and wires the back button to close the
 * activity. It also installs a client that keeps followed links inside the same WebView.
 */
package com.teltenix.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.teltenix.R;
import com.teltenix.TalkApplication;
import com.teltenix.network.ApiUrls;

/**
 * 通话记录列表, 用于根据网络链接显示用户通话记录
 *
 */
public class CallLogListActivity extends Activity {
	
	private WebView webView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_calllog);
		// The session's telephone number is the only input to the records URL.
		TalkApplication app = (TalkApplication)this.getApplication(); 
		webView = (WebView)this.findViewById(R.id.id_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.loadUrl(ApiUrls.getUserCdrUrl(app.getUserSession().getTelephone()));
		this.findViewById(R.id.id_web_back).setOnClickListener(new CloseActivityListener(this));
		webView.setWebViewClient(new CallLogWebViewClient(this));		
	}

}
