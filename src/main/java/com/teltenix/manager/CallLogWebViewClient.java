/*
 * Keeps navigation inside the records WebView by loading each requested URL into the same view and
 * returning true, so no other app handles it.
 */
package com.teltenix.manager;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class CallLogWebViewClient extends WebViewClient {
  final CallLogListActivity activity;

  CallLogWebViewClient(CallLogListActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {// 在当前WebView中打开链接
    view.loadUrl(url);
    return true;
  }
}
