package com.teltenix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.teltenix.manager.LoginActivity;
import com.teltenix.manager.RegisterActivity;

/**
 * Shown by the splash when nobody is signed in: log in or register, then the main screen.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		findViewById(R.id.id_welcome_login).setOnClickListener(this);
		findViewById(R.id.id_welcome_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_welcome_login:
			startActivityForResult(new Intent(this, LoginActivity.class), 0);
			break;
		case R.id.id_welcome_register:
			startActivityForResult(new Intent(this, RegisterActivity.class), 1);
			break;
		}
	}

	/**
	 * Both screens end with RESULT_OK once an account is signed in.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
