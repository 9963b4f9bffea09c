/*
 * Changes the signed-in user's password. submitPassword checks the three fields, shows the loading
 * panel and sends the session telephone with the old and new passwords through HttpTaskFactory.
 * PasswordHandler passes the reply to handlePasswordResult or onNetworkError, and both hide the
 * panel. On success the new password is stored in the shared UserAccount and saved before the
 * screen closes.
 */
package com.teltenix.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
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
 * 修改登录密码界面
 * 
 */
public class PasswordActivity extends Activity implements View.OnClickListener {

	private TalkApplication app;
	private UserAccount account;
	private LinearLayout loadingLayout;
	private GifView gifLoading;

	private EditText oldPasswordField;
	private EditText newPasswordField;
	private EditText ackPasswordField;

  @SuppressLint("HandlerLeak")
  Handler handler = new PasswordHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password);
		app = (TalkApplication) getApplication();
		account = app.getUserSession();

		oldPasswordField = (EditText) this.findViewById(R.id.id_pwd_old);
		newPasswordField = (EditText) this.findViewById(R.id.id_pwd_new);
		ackPasswordField = (EditText) this.findViewById(R.id.id_pwd_ack);
		loadingLayout = (LinearLayout) this
				.findViewById(R.id.id_layout_loading);
		gifLoading = (GifView) this.findViewById(R.id.id_gif_loading);
		this.findViewById(R.id.id_pwd_back).setOnClickListener(this);
		this.findViewById(R.id.id_pwd_execute).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_pwd_back:
			finish();
			break;

		case R.id.id_pwd_execute:
			submitPassword();
			break;
		}
	}

	@SuppressWarnings("deprecation")
  private void submitPassword() {
		String oldPassword = oldPasswordField.getText().toString();
		String newPassword = newPasswordField.getText().toString();
		String ackPassword = ackPasswordField.getText().toString();
		// The checks run in the order old, new, confirmation. The first failure shows its toast,
		// focuses that field and sends nothing.
		if (oldPassword.length() == 0) {
			Toast.makeText(this, R.string.pwd_err_oldpwd, Toast.LENGTH_SHORT)
					.show();
			oldPasswordField.requestFocus();
			return;
		}
		if (newPassword.length() == 0) {
			Toast.makeText(this, R.string.pwd_cant_empty, Toast.LENGTH_SHORT)
					.show();
			newPasswordField.requestFocus();
			return;
		}
		// The new password is already known to be nonempty at this point, so an empty confirmation
		// always fails here.
		if (!newPassword.equals(ackPassword)) {
			Toast.makeText(this, R.string.pwd_err_ackpwd, Toast.LENGTH_SHORT)
					.show();
			ackPasswordField.requestFocus();
			return;
		}
		gifLoading.setMovieResource(R.drawable.waiting);
		loadingLayout.setVisibility(View.VISIBLE);
		
    // The session's account telephone identifies the user; no phone is typed on this screen.
    HttpTaskFactory.create(handler).changePassword(account.getTelephone(),oldPassword,newPassword);
	}

	// 修改口令应答
	@SuppressWarnings("deprecation")
  final void handlePasswordResult(JSONObject json) {

		gifLoading.setMovie(null);
		loadingLayout.setVisibility(View.GONE);
		try {
			int error = json.getInt("error");
			if (error == 0) {
				// 解析修改结果
				account.setPassword(newPasswordField.getText().toString());
				// The password just stored was read from the field as it stands when the reply
				// arrives.
				account.saveToPreferences(app);
				Toast.makeText(this, R.string.pwd_success, Toast.LENGTH_SHORT)
						.show();
				finish();
			} else if (json.has("errmsg")) {
				// The failure text joins pwd_fail, a colon and errmsg, so a reply with errmsg
				// 'bad' gives '<pwd_fail>:bad'. Without errmsg, only pwd_fail is shown.
				String hint = getResources().getString(R.string.pwd_fail);
				hint = hint + ":";
				hint = hint + json.getString("errmsg");
				Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.pwd_fail, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			// A missing error field lands here. The panel was already hidden above, so the screen
			// stays usable.
			e.printStackTrace();
		}
	}

	// 网络异常应答
	@SuppressWarnings("deprecation")
  final void onNetworkError() {
		// Hides the panel and keeps the screen open, so the user can submit again.
		gifLoading.setMovie(null);
		loadingLayout.setVisibility(View.GONE);
		Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT)
				.show();
	}
}
