/*
 * Drives the account and settings menu screen. onActivityCreated looks up the status labels,
 * registers an AccountChangeReceiver and routes every menu row to onClick, which checks login for
 * some items, opens activities or web pages, or starts a version check. refreshAccount,
 * refreshCallerState and refreshCallMode fill the labels on every resume, and the first two also
 * run on account broadcasts. The activity, app and account fields are package-visible because
 * CallerChoiceListener, AccountChangeReceiver and MoreHandler read them, so those helpers only
 * work after onActivityCreated has run. Version check replies come back through MoreHandler to
 * handleUpdateInfo.
 */
package com.teltenix.manager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltenix.R;
import com.teltenix.ServerConfig;
import com.teltenix.TalkApplication;
import com.teltenix.UserAccount;
import com.teltenix.common.AppInfoLauncher;
import com.teltenix.network.ApiUrls;
import com.teltenix.network.AppUpdater;
import com.teltenix.network.HttpTaskFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment implements OnClickListener {
	private TextView callerView;
	private TextView telephoneView;
	private TextView callModeView;
	FragmentActivity activity;
	UserAccount account;
	TalkApplication app;
	private BroadcastReceiver accountReceiver;
	@SuppressLint("HandlerLeak")
	private Handler handler = new MoreHandler(this);

	/**
	 * 刷新来电显示的状态
	 */
	void refreshCallerState() {
		// Support is checked first, so an account without caller display shows the not-supported
		// text whatever its show flag holds.
		if (!account.isCallerEnable()) {
			callerView.setText(R.string.account_not_support);
		} else if (account.isShowCaller()) {
			callerView.setText(R.string.account_caller_show);
		} else {
			callerView.setText(R.string.account_caller_hidden);
		}
	}

	private void refreshCallMode() {
		// The call mode is used directly as an index into the menu_callmode array, so it must stay
		// within the array's bounds; mode 1 shows the second entry.
		String[] items = activity.getResources().getStringArray(
				R.array.menu_callmode);
		String mode = items[account.getCallMode()];
		callModeView.setText(mode);
	}

	private void bindMenuClicks() {
		// Each id must name a LinearLayout in the attached fragment layout, because the lookup
		// goes through the activity and the result is cast and used without a check.
		final int[] ITEMS = { R.id.id_layout_login, R.id.id_layout_changepwd,
				R.id.id_layout_discount, R.id.id_layout_account,
				R.id.id_layout_tariff, R.id.id_layout_cdr,
				R.id.id_layout_invite, R.id.id_layout_help,
				R.id.id_layout_update, R.id.id_layout_about,
				R.id.id_layout_caller, R.id.id_layout_callmode };
		for (int i = 0; i < ITEMS.length; i++) {
			LinearLayout layout = (LinearLayout) activity
					.findViewById(ITEMS[i]);
			layout.setOnClickListener(this);
		}
	}

	private void showCallerDialog() {
		if (!this.account.isHasLogin()) {
			Toast.makeText(activity, R.string.login_please, Toast.LENGTH_SHORT)
					.show();
		} else if (!account.isCallerEnable()) {
			Toast.makeText(activity, R.string.dialer_caller_disable,
					Toast.LENGTH_SHORT).show();
		} else {
			DialogInterface.OnClickListener listener = new CallerChoiceListener(this);
			// The preselected index is 1 when the caller is shown and 0 when hidden, which matches
			// CallerChoiceListener treating any index other than 0 as show.
			new AlertDialog.Builder(activity).setSingleChoiceItems(
					R.array.menu_showcaller, account.isShowCaller() ? 1 : 0,
					listener).show();
		}
	}

	private void openCallLog() {
		if (!this.account.isHasLogin()) {
			Toast.makeText(activity, R.string.login_please, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent(activity, CallLogListActivity.class);
			activity.startActivity(intent);
		}
	}

	private void openLogin() {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

	private void openChangePassword() {
		if (!account.isHasLogin()) {
			Toast.makeText(activity, R.string.login_please, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent(activity, PasswordActivity.class);
			activity.startActivity(intent);
		}
	}

	private void shareInvite() {
		final ServerConfig config = app.getUserSettings();
		// With no forward message the invite item does nothing; otherwise an SMS composer opens
		// with no recipient and the message as its body.
		if (config.getForwardMsg() != null) {
			Uri uri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", config.getForwardMsg());
			startActivity(intent);
		}
	}

	private void showCallbackOnly() {
		Toast.makeText(activity, R.string.sys_callback_only, Toast.LENGTH_SHORT)
				.show();
	}

	private void openWebPage(int titleResId, String url) {
		// A null url makes the click do nothing.
		if (url != null) {
			Resources res = getResources();
			Intent intent = new Intent(activity, SingleWebActivity.class);
			intent.putExtra("title", res.getString(titleResId));
			intent.putExtra("url", url);
			activity.startActivity(intent);
		}
	}

	/**
	 * Called by MoreHandler with the version check reply; the url field of the reply is what is
	 * read into newVerName.
	 */
	void handleUpdateInfo(JSONObject json) {
		try {
			int newVerCode = json.getInt("version");
			String newVerName = json.getString("url");
			PackageInfo packinfo = app.getPackageManager()
					.getPackageInfo(app.getPackageName(), 0);
			// An update is offered only when the server's version code is higher and a url is
			// present: server 12 against installed 11 opens the update dialog, while 11 against 11
			// shows the up-to-date toast.
			if (newVerCode > packinfo.versionCode && newVerName.length() > 0) {
				AppUpdater updater = new AppUpdater(activity, newVerName,
						app.getUpdateConfig());
				updater.showUpdateDialog();
			} else {
				Toast.makeText(activity, R.string.version_update_lasted,
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A malformed reply or missing package info is only logged, so the user gets no
			// feedback in that case.
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			// 读取已安装应用失败,无法获取到版本号
			e.printStackTrace();
		}
	}

	/**
	 * 刷新账户的登录状态
	 */
	void refreshAccount() {
		if (account.isHasLogin()) {
			telephoneView.setText(account.getTelephone());
		} else {
			telephoneView.setText(R.string.account_logout);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_manager, container, false);
	}
	
	/**
	 * Looks views up on the activity, so it relies on the fragment's layout already being
	 * attached. It registers the account receiver that onDestroy() later removes.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		app = (TalkApplication) activity.getApplication();
		account = app.getUserSession();
		telephoneView = (TextView) activity
				.findViewById(R.id.id_my_telephone);
		callerView = (TextView) activity.findViewById(R.id.id_show_caller);
		callModeView = (TextView) activity.findViewById(R.id.id_show_callmode);
		// 设置监听事件
		accountReceiver = new AccountChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.mytalk.account");
		// The receiver stays registered until onDestroy and refreshes the phone and caller labels
		// whenever the account broadcast arrives.
		activity.registerReceiver(accountReceiver, filter);
		// 设置点击事件
		this.bindMenuClicks();
	}

	@Override
	public void onResume() {
		super.onResume();
		// All three labels are refreshed on each resume, so changes made while another screen was
		// in front are shown, including the call mode that the receiver does not touch.
		refreshAccount();
		refreshCallerState();
		refreshCallMode();
	}

	@Override
	public void onDestroy() {
		if (accountReceiver != null) {
			activity.unregisterReceiver(accountReceiver);
			// Clearing the field makes a repeated onDestroy skip unregisterReceiver, which throws
			// for a receiver that is no longer registered.
			accountReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_layout_login:
			openLogin();
			break;
		case R.id.id_layout_changepwd:
			openChangePassword();
			break;
		case R.id.id_layout_discount:
			this.openWebPage(R.string.more_item_discount,
					ApiUrls.getDiscountUrl(this.account.getTelephone()));
			break;
		case R.id.id_layout_account:
			this.openWebPage(R.string.more_item_userinfo,
					ApiUrls.getUserInfoUrl(this.account.getTelephone()));
			break;
		case R.id.id_layout_tariff:
			this.openWebPage(R.string.more_item_tariff,
					ApiUrls.getTariffUrl(this.account.getTelephone()));
			break;
		case R.id.id_layout_cdr:
			this.openCallLog();
			break;
		case R.id.id_layout_caller:
			this.showCallerDialog();
			break;
		case R.id.id_layout_callmode:
			// This row never changes the mode; it only shows the callback-only toast.
			this.showCallbackOnly();
			break;
		case R.id.id_layout_invite:
			this.shareInvite();
			break;
		case R.id.id_layout_help:
			AppInfoLauncher.showHelp(this.activity);
			break;
		case R.id.id_layout_update:
			// The result arrives later through MoreHandler: what 1 carries the JSON reply and what
			// 0 signals a network failure.
			HttpTaskFactory.create(handler).checkVersion();
			break;
		case R.id.id_layout_about:
			AppInfoLauncher.showAbout(this.activity);
			break;
		}
	}
}
