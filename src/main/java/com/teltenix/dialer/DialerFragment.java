/*
 * Runs the dial pad and the filtered call list beneath it. onActivityCreated finds views in the
 * host activity, prepares key tones, registers for the "action.mytalk.calllog" broadcast and wires
 * the keys and list items. onResume and DialerRefreshHandler messages call refreshCallLog, which
 * shows the records held by TalkApplication, filtered by the typed digits. Each key press plays a
 * DTMF tone when enabled, appends to numberText and refilters the list. onDestroy unregisters the
 * receiver and releases the tone generator.
 */
package com.teltenix.dialer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltenix.R;
import com.teltenix.TalkApplication;
import com.teltenix.common.CallUtils;

import java.util.HashMap;

public class DialerFragment extends Fragment implements View.OnClickListener {
	/**
	 * Holds the digits typed so far, which also serve as the list filter.
	 */
	TextView  numberText;
	FragmentActivity activity;

	private ListView callLogList;
	private BroadcastReceiver callLogReceiver = null;
	/**
	 * Created by the first refreshCallLog that finds records, then kept. It is null until then, so
	 * the key handlers check it first.
	 */
	FilteredCallLogAdapter adapter = null;

	// 关于Tone
	private static final HashMap<Character, Integer> digitTones = new HashMap<Character, Integer>();
	private ToneGenerator toneGenerator = null;
	/**
	 * Guards toneGenerator, which initTone, playTone and onDestroy all touch.
	 */
	private Object toneLock = new Object();
	private AudioManager audioManager = null;
	private boolean toneEnabled = false;
	
	// 要重装的消息
	@SuppressLint("HandlerLeak")
	Handler handler = new DialerRefreshHandler(this);

	final void refreshCallLog() {
		TalkApplication app = (TalkApplication)activity.getApplication();
		// Nothing is shown until CallLogLoadTask has delivered its first list.
		if (app.getCallLogs() == null) return;
		Log.i("DialerFragment", "displayCallLog..1111");
		if (adapter == null) adapter = new FilteredCallLogAdapter(activity);
		// Re-applying the current digits lets a refreshed list keep the user's filter.
		adapter.setRecords(app.getCallLogs());
		callLogList.setAdapter(adapter);
		callLogList.setTextFilterEnabled(true);
		adapter.filter(numberText.getText().toString());
	}

	// 初始化键盘音
	private void initTone() {
		// Key tones follow the system dial-pad tone setting; if the setting is absent, the default
		// 1 treats tones as on.
		try {
			// 检查系统音
			toneEnabled = (Settings.System.getInt(activity.getContentResolver(), 
				Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1);
			
			audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
			synchronized (toneLock) {
			    if (toneEnabled && toneGenerator == null) {
			        // Volume 60 is on ToneGenerator's 0 to 100 scale. The next line makes the
			        // hardware volume keys control the DTMF stream while this activity is shown.
			        toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 60);
			        activity.setVolumeControlStream(AudioManager.STREAM_DTMF);
			    }
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// After any failure, playTone finds a null generator and plays nothing.
			toneGenerator = null;
		}
	}

	// 绑定按钮事件
	private void bindKeys() {
		// 加入监听
		int[] viewsIds = new int[] { 
			R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, 
			R.id.num6, R.id.num7, R.id.num8, R.id.num9, R.id.star, R.id.hash, 
			R.id.id_hide_show, R.id.id_backspace, R.id.id_number
			
		};
		// Every dial key, the keypad toggle, backspace and the number field share onClick.
		for (int i = 0; i < viewsIds.length; ++i)
			activity.findViewById(viewsIds[i]).setOnClickListener(this);

		// 号码和删除键长按
		activity.findViewById(R.id.id_number).setOnLongClickListener(longClickListener);
		// A long press on the number opens its menu; a long press on backspace clears all digits,
		// handled in DialerLongClickListener.
		activity.findViewById(R.id.id_backspace).setOnLongClickListener(longClickListener);
	}

	private void callDisplayedNumber() {
		// 直接拨打，无须弹出确认对话框 
		String number = numberText.getText().toString();
		// An empty field dials nothing.
		if (number.length() == 0) return;
		callNumber(number, null);
	}
	
	// 长按号码处理
	View.OnLongClickListener longClickListener =  new DialerLongClickListener(this);

	// 显示号码菜单
	final void showNumberMenu() {
		// 显示菜单
		String number = numberText.getText().toString();
		// The menu entries come from R.array.menu_number. NumberMenuListener receives the number
		// that was shown when the menu opened.
		new AlertDialog.Builder(activity)
		.setTitle(number)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setItems(R.array.menu_number, new NumberMenuListener(this, number))
		.show();
	}

	private void bindListItems() {
		callLogList.setOnItemClickListener(new CallLogItemClickListener(this));
		callLogList.setOnItemLongClickListener(new CallLogItemLongClickListener(this));
	}

	// 添加数字，并显示通话记录
	private void appendDigit(char digit) {
		String text = numberText.getText().toString();
		text += digit;
		numberText.setText(text);
		
		// 手机号码显示满11位，则提示
		if (text.length() == 11) {
			// The hint fires only at exactly 11 characters, so typing a 12th digit does not repeat
			// it.
			Toast toast = Toast.makeText(activity, 
					R.string.dialer_number_callout, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
		// 过滤显示
		if (adapter != null) adapter.filter(text);
	}

	void sendSms(String number) {
		Uri uri = Uri.parse("smsto:" + number);
		Intent intent = new Intent("android.intent.action.SENDTO", uri);
		startActivity(intent);
	}

	// 发起通话
	void callNumber(String number, String name) {
		CallUtils.call(activity, number, name);
	}
	
	// 播放键盘音
	private void playTone(int tone) {
		if (!toneEnabled) return;

	    // Tones are skipped in silent and vibrate modes; each tone lasts 120 milliseconds.
	    int ringerMode = audioManager.getRingerMode();
        if ((ringerMode != AudioManager.RINGER_MODE_SILENT) 
        		&& (ringerMode != AudioManager.RINGER_MODE_VIBRATE)) {
            synchronized (toneLock) {
                if (toneGenerator != null) {
                    toneGenerator.startTone(tone, 120);
                }
            }
        }
	}

	// 确认删除呼叫记录对话框
	void confirmRemove(String number) {
		// The OK button runs DeleteCallLogListener for this number; the cancel button goes to
		// DismissDialogListener.
		new AlertDialog.Builder(activity)
		.setTitle(number)
		.setMessage(R.string.dialer_remove_calllog)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(R.string.button_ok, new DeleteCallLogListener(this, number))
		.setNegativeButton(R.string.button_cancel, new DismissDialogListener(this))
		.show();
	}

	// 打开呼叫记录明细
	void openCallLog(String number, String name) {
		Intent intent = new Intent(activity, CallLogActivity.class);
		// CallLogActivity reads these two extras to load and title its list.
		intent.putExtra("tel", number);
		intent.putExtra("name", name);
		activity.startActivity(intent);
	}

	// 添加到通信录
	void addContact(String number) {
		Intent intent = new Intent(Intent.ACTION_INSERT,
				Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),  
				"contacts"));
		intent.setType("vnd.android.cursor.dir/person");
		// The number must be non-empty, or charAt throws. A leading 1 fills the "phone" extra; any
		// other first character fills "tertiary_phone".
		if (number.charAt(0) == '1') {
			// 手机
			intent.putExtra("phone", number);
		} else {
			// 固定电话
			intent.putExtra("tertiary_phone", number);
		}
		activity.startActivity(intent);
	}

	private void registerCallLogReceiver() {
		// The matching broadcast comes from CallLogLoadTask after each load; the receiver is
		// unregistered in onDestroy.
		callLogReceiver = new CallLogReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("action.mytalk.calllog");
		activity.registerReceiver(callLogReceiver, filter);
	}

	static {
		digitTones.put('1', ToneGenerator.TONE_DTMF_1);
		digitTones.put('2', ToneGenerator.TONE_DTMF_2);
		digitTones.put('3', ToneGenerator.TONE_DTMF_3);
		digitTones.put('4', ToneGenerator.TONE_DTMF_4);
		digitTones.put('5', ToneGenerator.TONE_DTMF_5);
		digitTones.put('6', ToneGenerator.TONE_DTMF_6);
		digitTones.put('7', ToneGenerator.TONE_DTMF_7);
		digitTones.put('8', ToneGenerator.TONE_DTMF_8);
		digitTones.put('9', ToneGenerator.TONE_DTMF_9);
		digitTones.put('0', ToneGenerator.TONE_DTMF_0);

		// The * key uses the S tone and the # key uses the P tone.
		digitTones.put('*', ToneGenerator.TONE_DTMF_S);
		digitTones.put('#', ToneGenerator.TONE_DTMF_P);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		return layoutInflater.inflate(R.layout.fragment_dialer, viewGroup, false);
	}

	/**
	 * Views come from the host activity, so its layout must already hold this fragment's view. The
	 * receiver registered here is unregistered in onDestroy.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 创建 Activity/ListView
		activity = getActivity();
		callLogList = (ListView)activity.findViewById(R.id.id_calllog_listview);

		// 获得界面对象
		numberText = (TextView)activity.findViewById(R.id.id_number);
		
		// 安排要做的工作
		Log.i("DialerFragment", "onActivityCreated");
		// numberText and callLogList must be found before this point, because bindKeys,
		// bindListItems and the key handlers use them.
		initTone();
		registerCallLogReceiver();
		bindKeys();
		bindListItems();
	}

	@Override
	public void onResume() {
		// 刷新显示
		super.onResume();
		Log.i("DialerFragment", "onResume");
		// Each resume redisplays the latest list that TalkApplication holds.
		refreshCallLog();
	}

	/**
	 * Pairs with registerCallLogReceiver called in onActivityCreated.
	 */
	@Override
	public void onDestroy() {
		// 注销广播接收者
		activity.unregisterReceiver(callLogReceiver);
		// Releasing under the lock keeps a concurrent playTone from using a released generator.
		synchronized (toneLock) {
			if (toneGenerator != null) {
				toneGenerator.release();
				toneGenerator = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// 分支处理
		String text;
		switch (view.getId()) {
		case R.id.id_hide_show:
			// 显示或隐藏拨号盘
			View dialpadView = activity.findViewById(R.id.id_keyboard);
			Button aboveView = (Button)activity.findViewById(R.id.id_hide_show);
			if (dialpadView.getVisibility() == View.VISIBLE) {
				dialpadView.setVisibility(View.GONE);
				aboveView.setBackgroundResource(R.drawable.key_show_selector);
			} else {
				dialpadView.setVisibility(View.VISIBLE);
				aboveView.setBackgroundResource(R.drawable.key_hide_selector);
			}
			break;
		case R.id.id_backspace:
			// 删除一位
			text = numberText.getText().toString();
			// Backspace on an empty field does nothing.
			if (text.length() > 0) {
				text = text.substring(0, text.length() - 1);
				numberText.setText(text);
				if (adapter != null) adapter.filter(text);	// 过滤显示
			}
			break;
		// A tap on the number field dials it; its long press goes through DialerLongClickListener
		// instead.
		case R.id.id_number:
			callDisplayedNumber();
			break;
		// Each key plays its tone before the digit is added, using the same constants as
		// digitTones.
		case R.id.num1:
			playTone(ToneGenerator.TONE_DTMF_1);
			appendDigit('1');
			break;
		case R.id.num2:
			playTone(ToneGenerator.TONE_DTMF_2);
			appendDigit('2');
			break;
		case R.id.num3:
			playTone(ToneGenerator.TONE_DTMF_3);
			appendDigit('3');
			break;
		case R.id.num4:
			playTone(ToneGenerator.TONE_DTMF_4);
			appendDigit('4');
			break;
		case R.id.num5:
			playTone(ToneGenerator.TONE_DTMF_5);
			appendDigit('5');
			break;
		case R.id.num6:
			playTone(ToneGenerator.TONE_DTMF_6);
			appendDigit('6');
			break;
		case R.id.num7:
			playTone(ToneGenerator.TONE_DTMF_7);
			appendDigit('7');
			break;
		case R.id.num8:
			playTone(ToneGenerator.TONE_DTMF_8);
			appendDigit('8');
			break;
		case R.id.num9:
			playTone(ToneGenerator.TONE_DTMF_9);
			appendDigit('9');
			break;
		case R.id.star:
			playTone(ToneGenerator.TONE_DTMF_S);
			appendDigit('*');
			break;
		case R.id.num0:
			playTone(ToneGenerator.TONE_DTMF_0);
			appendDigit('0');
			break;
		case R.id.hash:
			playTone(ToneGenerator.TONE_DTMF_P);
			appendDigit('#');
			break;
		}
	}
}
