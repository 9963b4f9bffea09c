/*
 * Routes reply messages to LoginActivity by their what code: 0 goes to onNetworkError, 3 to
 * handleLoginResult and 9 to handleQueryResult, with obj cast to the JSONObject reply. Other codes
 * are ignored.
 */
package com.teltenix.manager;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class LoginHandler extends Handler {
  final LoginActivity activity;

  LoginHandler(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        activity.onNetworkError();
        break;
      case 3:
        activity.handleLoginResult((JSONObject) msg.obj);
        break;
      case 9:
        activity.handleQueryResult((JSONObject) msg.obj);
        break;
    }
  }
}
