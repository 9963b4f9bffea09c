/*
 * Hosts the main screen: a ViewPager of four fragments with a GridView tab bar. It also owns
 * receivers for phone state, connectivity changes and "action.mytalk.voip" for as long as it
 * lives. refreshSession re-reads connectivity, asks the server for version info when online, and
 * reconfigures SIP registration through updateVoipState; handleVersionInfo applies the version
 * reply. The options menu is rebuilt each time it opens to fit the selected tab, and Remove and
 * Exit go through a confirmation dialog. onDestroy unregisters SIP and both receivers.
 */
package com.teltenix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.GridView;
import android.widget.Toast;

import com.teltenix.charge.ChargeFragment;
import com.teltenix.common.AppInfoLauncher;
import com.teltenix.contact.ContactFragment;
import com.teltenix.dialer.DialerFragment;
import com.teltenix.manager.MoreFragment;
import com.teltenix.network.HttpTaskFactory;
import com.teltenix.voip.SipCallManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	
	/**
	 * Handles the dialog ids passed by onOptionsItemSelected: 0 (Exit) finishes and 1 (Remove)
	 * clears the call log; any other id does nothing.
	 */
	void handleMenuAction(int id) {
		switch (id) {
		case 0:
			finish(); break;
		case 1:
			deleteCallLog(); break;
		}
	}
	
	/**
	 * Cancel has no listener, so it only dismisses; the action id travels with the OK listener.
	 */
	private void showConfirmDialog(int titleid, int msgid,int id) {
	    new AlertDialog.Builder(this)
	    .setTitle(titleid)
		.setMessage(msgid)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(R.string.button_ok, new DialogConfirmListener(this, id))
		.setNegativeButton(R.string.button_cancel, null)
		.show();
	}
	
	/**
	 * Reads the UAS before parsing so SIP is re-registered only when the UAS goes from null or
	 * empty to non-null. For example, an empty UAS followed by a reply that sets one triggers
	 * updateVoipState; replacing one non-empty UAS with another does not. A server version above
	 * the installed versionCode shows a toast, and NameNotFoundException is printed and ignored.
	 */
	void handleVersionInfo(JSONObject json) {
		String lastUas = app.getUserSettings().getUas();
		app.getUserSettings().parseFromJson(json);
		if((lastUas == null || lastUas.length() == 0) && app.getUserSettings().getUas() != null) {
			updateVoipState();
		}
		// check app version
		int versionCode;
		try {
			versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;		
			if(app.getUserSettings().getVersion() > versionCode) 
				Toast.makeText(this, R.string.version_update_new, Toast.LENGTH_SHORT).show();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new MainHandler(this);
	
	private void registerNetworkReceiver() {
		// One receiver gets both actions; the field lets onDestroy unregister it.
		connectivityChangeReceiver = new NetworkReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 监听网络变化
		filter.addAction("action.mytalk.voip");// 监听voip变化
		registerReceiver(connectivityChangeReceiver, filter);
	}
	
	private TalkApplication app = null;
	
	List<Fragment> fragments = null;
	
	/**
	 * The order fixes page indexes 0 to 3. onPrepareOptionsMenu relies on tab index 0 for Remove
	 * and 1 for Insert.
	 */
	private void initFragments() {
		fragments.add(new DialerFragment());
		fragments.add(new ContactFragment());
		fragments.add(new ChargeFragment());
		fragments.add(new MoreFragment());
	}
	
	private void initGrid() {
		// One column per tab item lays the grid out as a single row.
		tabGrid.setNumColumns(gridAdapter.getCount());
		tabGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		tabGrid.setVerticalSpacing(0);
		tabGrid.setAdapter(gridAdapter);
		tabGrid.setOnItemClickListener(new TabClickListener(this));
	}
	
	private void initPager() {
		pager.setAdapter(pagerAdapter);
		// Keeps one page on each side of the current page alive.
		pager.setOffscreenPageLimit(1);
		pager.setOnPageChangeListener(new PageChangeListener(this));
	}
	
	ViewPager pager = null;
	private FragmentPagerAdapter pagerAdapter = null;
	private GridView tabGrid = null;
	TabGridAdapter gridAdapter = null;

	
	private void openSettings() {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		// NEW_TASK opens system Settings in its own task instead of this activity's task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
	}
	
	private void deleteCallLog() {
		AsyncDeleteHandler asyncDeleteHandler = new AsyncDeleteHandler( getContentResolver() );
		// A null selection and null args select every row, so the whole system call log is
		// deleted; the work is done through AsyncDeleteHandler with token 0.
		asyncDeleteHandler.startDelete(0, null, CallLog.Calls.CONTENT_URI, null, null);
	}

	private void insertContact() {
		// Opens the contacts app's insert screen with an empty new contact.
		Intent intent = new Intent(Intent.ACTION_INSERT,  Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
	    intent.setType("vnd.android.cursor.dir/person");
	    startActivity(intent);
	}
	
	private CallReceiver callReceiver = null;
	private BroadcastReceiver connectivityChangeReceiver = null;
	/**
	 * Time of the last back press that showed the exit hint, in ms; 0 before the first press.
	 */
	private long lastBackPressTime = 0;
	
	private void registerCallReceiver() {
		Log.i("MainActivity", "===== Callback =====");
		callReceiver = new CallReceiver();
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(callReceiver, filter); 
	}

	/**
	 * 返回提示消息
	 */
	@Override
	public void onBackPressed()
	{
	   Log.i("MainActivity", "onBackPressed");
	   // Exit needs two presses within 2000 ms. For example, presses at 10000 and 11500 exit,
	   // while presses at 10000 and 12500 only show the hint again and store the new time.
	   if( System.currentTimeMillis() - lastBackPressTime > 2000 ) 
	   {
		   lastBackPressTime = System.currentTimeMillis();
		   Toast.makeText(this, R.string.sys_finish, Toast.LENGTH_SHORT).show();
	   } 
	   else 
	   {   
		   super.onBackPressed();
	   }
	}

	final void refreshSession() {
		// Must run first: hasNetwork and isWifiConnected, used here and in updateVoipState, read
		// flags cached by refreshNetworkState.
		app.refreshNetworkState();
		if(app.hasNetwork()) {
			HttpTaskFactory.create(handler).checkVersion();
		}
		updateVoipState();
	}
	
	/**
	 * Does nothing while no UAS is configured. Call mode 0 registers only on Wi-Fi, 1 stays
	 * unregistered, and 2 registers on any network. Modes 0 and 2 unregister first so a new
	 * domain, port or credentials replace the old registration. Any other mode leaves registration
	 * as it is.
	 */
	final void updateVoipState() {
		UserAccount session = app.getUserSession();
		ServerConfig settings = app.getUserSettings();
		String uas = settings.getUas();
		SipCallManager voipManager = app.getVoipClient();
		if(uas != null && uas.length() != 0) {
			switch (session.getCallMode()) {
			case 0: 
				voipManager.unregister();
				if(app.isWifiConnected()) {
					voipManager.setDomain(uas);
					voipManager.setPort(settings.getUasPort());
					voipManager.setUserName(session.getTelephone());
					voipManager.setPassword(session.getPassword());
					voipManager.register();
				}
				break;
			case 1: 
				app.getVoipClient().unregister();
				break;
			case 2: 
				voipManager.unregister();
				if (app.hasNetwork()) {
					voipManager.setDomain( uas );
					voipManager.setPort( settings.getUasPort() );
					voipManager.setUserName(session.getTelephone());
					voipManager.setPassword(session.getPassword());
					voipManager.register();
				}
				break;
			}
		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		Log.i("MainActivity", "onCreate");
		app = (TalkApplication) getApplication();
		// The list must exist before initFragments fills it, and both adapters must exist before
		// initGrid and initPager attach them.
		fragments = new ArrayList<Fragment>();
		pager = (ViewPager) findViewById(R.id.id_main_pager);
		tabGrid = (GridView) findViewById(R.id.id_main_tabs);
		gridAdapter = new TabGridAdapter(this);
		pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
		initFragments();
		initGrid();
		initPager();
		// Phone state is watched only while this activity exists; onDestroy unregisters the
		// receiver.
		registerCallReceiver();
		registerNetworkReceiver();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}	

	@Override
	public void onDestroy() {
		Log.i("MainActivity", "===== onDestroy =====");
		// SIP registration is tied to this activity's lifetime.
		app.getVoipClient().unregister();
		if(connectivityChangeReceiver != null){
			unregisterReceiver(connectivityChangeReceiver);
			connectivityChangeReceiver = null;
		}
		if(callReceiver != null){
			unregisterReceiver(callReceiver);
			callReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles ids 1, 2, 3 and 9 added in onPrepareOptionsMenu plus the two tab-specific ids;
		// Remove and Exit ask for confirmation first.
		switch (item.getItemId()) {
		case 1:
			AppInfoLauncher.showAbout(this);
			break;
		case 2:
			AppInfoLauncher.showHelp(this);
			break;
		case 3:
			openSettings();
			break;
		case MENU_ID_INSERT:
			insertContact();
			break;
		case MENU_ID_REMOVE:
			showConfirmDialog(R.string.action_remove, R.string.dialer_remove_all, 1);
			break;
		case 9:
			showConfirmDialog(R.string.action_exit, R.string.sys_exit, 0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("MainActivity", "onPause");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared each time so the tab-specific item matches the tab selected now. Order 4 and 5
		// place Insert and Remove between Settings (3) and Exit (9).
		menu.clear();
		int groupId = 0;
		menu.add(groupId, 1, 1, R.string.action_about).setIcon(R.drawable.ic_menu_info_details);
		menu.add(groupId, 2, 2, R.string.more_item_help).setIcon(R.drawable.ic_menu_help);
		menu.add(groupId, 3, 3, R.string.action_settings).setIcon(R.drawable.ic_menu_preferences);
		menu.add(groupId, 9, 9, R.string.action_exit).setIcon(R.drawable.ic_menu_close_clear_cancel);
		switch(gridAdapter.getSelectedIndex()) {
		case 0: 
			menu.add(groupId, MainActivity.MENU_ID_REMOVE, 5 , R.string.action_remove ).setIcon( R.drawable.ic_menu_delete) ;
			break;
		case 1: 
			menu.add(groupId, MainActivity.MENU_ID_INSERT, 4 , R.string.action_insert ).setIcon( R.drawable.ic_menu_invite) ;
			break;
		case 2:	break;
		case 3:	break;
		}
		return true;
	}
	
	
	/**
	 * Chosen not to collide with the fixed ids 1, 2, 3 and 9 that onOptionsItemSelected also
	 * switches on.
	 */
	public static final int MENU_ID_INSERT = 4;
	public static final int MENU_ID_REMOVE = 5;

	@Override
	public void onResume() {
		super.onResume();
		Log.i("MainActivity", "onResume");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("MainActivity", "onStop");
	}
}
