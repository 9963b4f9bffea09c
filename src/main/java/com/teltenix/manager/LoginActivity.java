/*
 * Signs a user in, or starts a password-call request for the typed number. Button clicks validate
 * the fields, show the loading panel and start a request through HttpTaskFactory with the
 * LoginHandler. The handler delivers the reply to handleLoginResult, handleQueryResult or
 * onNetworkError, and each of these hides the panel again and clears the loading flag. A
 * successful login updates and saves the shared UserAccount session and closes the screen with
 * RESULT_OK.
 */
package com.teltenix.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltenix.R;
import com.teltenix.TalkApplication;
import com.teltenix.UserAccount;
import com.teltenix.common.GifView;
import com.teltenix.network.HttpTaskFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录界面
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private TalkApplication app;
	private UserAccount account;
	private EditText phoneField;
	private EditText passwordField;
	private GifView gifLoading;
	private LinearLayout loadingLayout;
  /**
   * True only while a password-call request is pending; submitLogin neither reads nor sets it.
   */
  private boolean loading = false;

  /**
   * Receives the network replies on the thread that created it and routes them to this activity's
   * result methods.
   */
  @SuppressLint("HandlerLeak")
  Handler handler = new LoginHandler(this);
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		app = (TalkApplication) getApplication();
		account = app.getUserSession();
		phoneField = (EditText) this.findViewById(R.id.id_login_phone);
		passwordField = (EditText) this.findViewById(R.id.id_login_password);
		gifLoading = (GifView) this.findViewById(R.id.id_gif_loading);
		loadingLayout = (LinearLayout) this
				.findViewById(R.id.id_layout_loading);

		// 显示已有的账户信息
		if (account.getTelephone() != null) {
			// A field is prefilled only when the session holds a non-null value for it.
			phoneField.setText(account.getTelephone());
		}
		if (account.getPassword() != null) {
			passwordField.setText(account.getPassword());
		}

		// All three buttons share this activity as listener; onClick tells them apart by view id.
		int[] reg = { R.id.id_login_back, R.id.id_login_execute,
				R.id.id_login_forget };

		for (int i = 0; i < reg.length; i++) {
			this.findViewById(reg[i]).setOnClickListener(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_login_back:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.id_login_execute:
			submitLogin();
			break;

		case R.id.id_login_forget:
      queryTelephone();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen that returns RESULT_OK also closes this one with RESULT_OK; other result
		// codes are ignored.
		switch (resultCode) {
		case RESULT_OK:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	// 提交登录
  @SuppressWarnings("deprecation")
  private void submitLogin() {
		// Network availability is checked before validation, so an offline tap gives only the
		// network toast.
		if (!app.isNetworkAvailable()) {
		  Toast.makeText(this,R.string.network_disconnect,Toast.LENGTH_SHORT).show();
		  return;
		}
		String phone = phoneField.getText().toString();
		String password = passwordField.getText().toString();

		// The phone needs at least 11 characters: a 10-character entry is rejected, while 11 or
		// more passes.
		if (phone.length() < 11) {
			showToast(R.string.login_error_phone);
			phoneField.requestFocus();
			return;
		}
		if (password.length() == 0) {
			showToast(R.string.login_error_password);
			passwordField.requestFocus();
			return;
		}

		loadingLayout.setVisibility(View.VISIBLE);
    gifLoading.setMovieResource(R.drawable.waiting);
    HttpTaskFactory.create(handler).login(phone,password);
	}
  
  @SuppressWarnings("deprecation")
  private void queryTelephone() {
    String phone = phoneField.getText().toString();
    if (phone == null || phone.length() < 11) {
      showToast(R.string.login_error_phone);
      phoneField.requestFocus();
      return;
    }
    // A second tap while a call request is pending only repeats the toast and does not send again.
    if (loading) {
      showToast(R.string.login_calling);
    } else {
      loading = true;
      loadingLayout.setVisibility(View.VISIBLE);
      gifLoading.setMovieResource(R.drawable.waiting);
      Log.i("LoginActivity", "Query Telephone:" + phone);
      HttpTaskFactory.create(handler).requestPasswordCall(phone);
    }
  }

	// 登录应答
	@SuppressWarnings("deprecation")
  final void handleLoginResult(JSONObject json) {
		gifLoading.setMovie(null);
		loadingLayout.setVisibility(View.GONE);
		loading = false;
		try {
			int error = json.getInt("error");
			if (error == 0) {
				// 解析登录结果
				account.parseFromJson(json);
				// The field values are compared with what the account holds after parseFromJson.
				// Only a difference stores them and sends the VOIP broadcast.
				String phone = phoneField.getText().toString();
				String password = passwordField.getText().toString();
				if (!phone.equals(account.getTelephone())
						|| !password.equals(account.getPassword())) {
					account.setTelephone(phone);
					account.setPassword(password);
					// 用户号码及密码有变化，登录VOIP
					app.sendBroadcast(new Intent("action.mytalk.voip"));
				}
				account.saveToPreferences(app);
				showToast(R.string.login_success);
				setResult(RESULT_OK);
				finish();
			} else {
				// A nonzero error shows the server's errmsg and keeps the screen open. A reply
				// without error or errmsg ends in the catch, with the panel already hidden.
				showToast(json.getString("errmsg"));
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 网络异常应答
	@SuppressWarnings("deprecation")
  final void onNetworkError() {
    gifLoading.setMovie(null);
    loadingLayout.setVisibility(View.GONE);
    loading = false;
    showToast(R.string.network_exception);
  }
	
	// 提示信息。
	private void showToast(int id) {
		Toast toast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	private void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();		
	}
	
	final void handleQueryResult(JSONObject json) {
    gifLoading.setMovie(null);
    loadingLayout.setVisibility(View.GONE);
    loading = false;
    try {
      int error = json.getInt("error");
      if (error == 0) {
        // Success only shows the login_calling toast; nothing in the session changes.
        showToast(R.string.login_calling);
      } else {
        showToast(json.getString("errmsg"));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
	}
	
}
