/*
 * Registers a new account in two steps. First, requestCode asks whether the phone number is
 * already taken, and handleAccountCheck either stops with an exists toast or requests a
 * registration code for that number. Then submitRegister sends phone, password and the entered
 * code, and handleRegisterResult stores the session, broadcasts the account action and closes with
 * RESULT_OK. Replies reach these methods through RegisterHandler, and onNetworkError hides the
 * loading panel.
 */
package com.teltenix.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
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
 * 账号注册界面
 * 
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	GifView gifLoading;
	LinearLayout loadingLayout;

	private EditText phoneField, passwordField;
	private TalkApplication app;
	private UserAccount account;
	/**
	 * Time in milliseconds of the last accepted code request. onNetworkError and handleAccountCheck
	 * reset it to 0 when no code went out.
	 */
	private long lastCodeRequestTime = 0;

  @SuppressLint("HandlerLeak")
  Handler handler = new RegisterHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		app = (TalkApplication) getApplication();
		account = app.getUserSession();

		gifLoading = (GifView) this.findViewById(R.id.id_gif_loading);
		loadingLayout = (LinearLayout) this
				.findViewById(R.id.id_layout_loading);

		phoneField = (EditText) this.findViewById(R.id.id_reg_phone);
		passwordField = (EditText) this.findViewById(R.id.id_reg_password);

		this.findViewById(R.id.id_reg_back).setOnClickListener(this);
		this.findViewById(R.id.id_reg_execute).setOnClickListener(this);
		this.findViewById(R.id.id_reg_getcode).setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_reg_back:
			finish();
			break;
		case R.id.id_reg_execute:
			submitRegister();
			break;
		case R.id.id_reg_getcode:
      requestCode();
			break;
		}
	}

	// 提交注册表单
	@SuppressWarnings("deprecation")
  private void submitRegister() {
		// Offline taps get only the network toast. The fields are then checked in the order phone,
		// password, confirmation, code, stopping at the first failure with its field focused.
		if (!app.isNetworkAvailable()) {
			Toast.makeText(this, R.string.network_disconnect,
					Toast.LENGTH_SHORT).show();
			return;
		}

		EditText ackPasswordField = (EditText) findViewById(R.id.id_reg_ackpwd);
		EditText codeField = (EditText) findViewById(R.id.id_reg_safecode);
		String phone = phoneField.getText().toString();
		String password = passwordField.getText().toString();
		String ackPassword = ackPasswordField.getText().toString();
		String code = codeField.getText().toString();

		// The phone needs at least 11 characters, so a 10-character entry such as '1380013800' is
		// rejected.
		if (phone.length() < 11) {
			Toast.makeText(this, R.string.login_error_phone, Toast.LENGTH_SHORT)
					.show();
			phoneField.requestFocus();
			return;
		}
		if (password.length() == 0) {
			Toast.makeText(this, R.string.pwd_cant_empty, Toast.LENGTH_SHORT)
					.show();
			passwordField.requestFocus();
			return;
		}
		if (!password.equals(ackPassword)) {
			Toast.makeText(this, R.string.pwd_err_ackpwd, Toast.LENGTH_SHORT)
					.show();
			ackPasswordField.requestFocus();
			return;
		}
		if (code.length() == 0) {
			Toast.makeText(this, R.string.reg_code_needed, Toast.LENGTH_SHORT)
					.show();
			codeField.requestFocus();
			return;
		}

    gifLoading.setMovieResource(R.drawable.waiting);
    loadingLayout.setVisibility(View.VISIBLE);
    // The panel stays visible until handleRegisterResult or onNetworkError hides it.
    HttpTaskFactory.create(handler).register(phone,password,code);
	}

	// 注册应答
	@SuppressWarnings("deprecation")
  final void handleRegisterResult(JSONObject json) {

		gifLoading.setMovie(null);
		loadingLayout.setVisibility(View.GONE);
		try {
			int error = json.getInt("error");
			if (error == 0) {
				// 解析注册结果
				account.parseFromJson(json);
				// Telephone and password are set from the fields after parseFromJson, so the typed
				// values replace whatever the reply set.
				account.setTelephone(phoneField.getText().toString());
				account.setPassword(passwordField.getText().toString());
				account.saveToPreferences(app);
				Toast.makeText(this, R.string.reg_success, Toast.LENGTH_SHORT)
						.show();
				// 广播注册结果
				Intent intent = new Intent("action.mytalk.account");
				intent.putExtra("result", true); // true表示注册成功
				app.sendBroadcast(intent);
				setResult(RESULT_OK);
				finish();
			} else if (json.has("errmsg")) {
				// A nonzero error shows the reply's errmsg if it has one and keeps the form open
				// for another try.
				Toast.makeText(this, json.getString("errmsg"),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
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
		// Clearing the wait lets the user ask for a code again right away after a failed request.
		lastCodeRequestTime = 0;
		Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT)
				.show();
	}

	// 注册前先查询号码是否已经存在
	final void handleAccountCheck(JSONObject json) {
		try {
			int error = json.getInt("error");
			// Error 0 on the lookup is treated as the number already being registered. Any other
			// error code goes on to request the code, with the panel left visible for that
			// request.
			if (error == 0) {
				gifLoading.setMovie(null);
				loadingLayout.setVisibility(View.GONE);
				// No code went out, so the wait is cleared as in onNetworkError.
				lastCodeRequestTime = 0;
				Toast.makeText(this, R.string.account_exist, Toast.LENGTH_SHORT)
						.show();
				phoneField.requestFocus();
			} else {
        // The phone is read from the field again here, not taken from the value checked in
        // requestCode.
        String phone = phoneField.getText().toString();
        HttpTaskFactory.create(handler).requestRegisterCode(phone);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestCode() {
		if (!app.isNetworkAvailable()) {
			Toast.makeText(this, R.string.network_disconnect,
				Toast.LENGTH_SHORT).show();
			return;
		}
		// A tap within 30 s of the last accepted request is refused. After a request at 100000 ms,
		// a tap at 120000 ms (20000 ms later) gets reg_hint, while one at 131000 ms passes. The
		// initial value of 0 lets the first request through.
		long curr = System.currentTimeMillis();
		if (curr - lastCodeRequestTime < 30 * 1000) {
      Toast.makeText(this, R.string.reg_hint, Toast.LENGTH_LONG).show();
      return;
		}

		String phone = phoneField.getText().toString();
		if (phone == null || phone.length() < 11) {
      Toast.makeText(this, R.string.login_error_phone, Toast.LENGTH_SHORT)
          .show();
      phoneField.requestFocus();
      return;
		}
		
    // The time is recorded only after the phone passes, so an invalid number does not start the
    // wait.
    lastCodeRequestTime = curr;
		gifLoading.setMovieResource(R.drawable.waiting);
		loadingLayout.setVisibility(View.VISIBLE);
		HttpTaskFactory.create(handler).queryUser(phone);
	}

}
