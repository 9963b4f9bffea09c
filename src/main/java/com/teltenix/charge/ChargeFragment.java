/*
 * Shows the user's balance and the available charge methods. onActivityCreated looks up the views
 * and the session account and builds items from the server config. onResume redraws the balance,
 * attaches ChargeListAdapter over items, and asks the server for fresh account data when a charge
 * is pending or the balance looks empty. That reply reaches handleAccountUpdate through
 * ChargeFragmentHandler, and results from the card and Alipay screens return through
 * onActivityResult; both paths lead to refreshBalance. onResume relies on the fields set in
 * onActivityCreated.
 */
package com.teltenix.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenix.R;
import com.teltenix.ServerConfig;
import com.teltenix.TalkApplication;
import com.teltenix.UserAccount;
import com.teltenix.network.HttpTaskFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeFragment extends Fragment {
	
	private TextView amountView;
	private TextView expiredView;
	private FragmentActivity activity;
	private UserAccount account;
	private ListView listView;
	/**
	 * Created once on first resume and reused afterwards.
	 */
	private ChargeListAdapter adapter = null;
	/**
	 * Shared with ChargeListAdapter, which inflates its rows with it.
	 */
	LayoutInflater inflater;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new ChargeFragmentHandler(this);
	
	/**
	 * Request codes 0 and 1 are passed here, but onActivityResult checks only the result code.
	 */
	final void openCardCharge() {
        Intent intent = new Intent(activity, ChargeCardActivity.class);
        startActivityForResult(intent, 0);		
	}

	final void openAlipayCharge() {
	    Intent intent = new Intent(activity, ChargeAlipayActivity.class);
	    startActivityForResult(intent, 1);		
	}

	/**
	 * ChargeListAdapter and ChargeItemClickListener read this list directly, so a list position
	 * equals an index here.
	 */
	List<ChargeItem> items = new ArrayList<ChargeItem>();
		
    /**
     * A non-negative amount is shown in red with two decimals, so 3.5 becomes 3.50. A negative
     * amount switches to the remaining duration in minutes. The expiry line is set only when an
     * expiry string exists; otherwise expiredView keeps its earlier text.
     */
    private void refreshBalance() {
    	TalkApplication app = (TalkApplication) activity.getApplication();
        UserAccount ua = app.getUserSession();
        double amount = ua.getAmount();
        String amountText;
        if (amount >= 0) {
            amountText = getString(R.string.account_amount);
            String tmpl = " <font color='red'>%.2f</font> 元";
            amountText += String.format(Locale.getDefault(),tmpl,amount );
        } else {
            int duration = ua.getDuration();
            amountText = getString(R.string.account_duration);
            String tmpl = " <font color='red'>%d</font> 分钟";
            amountText += String.format(Locale.getDefault(), tmpl, duration);
        }
        amountView.setText(Html.fromHtml(amountText));
        
        String expired = ua.getExpired();
        if (expired != null) {
            amountText = getString(R.string.account_expired);
            amountText += " <font color='red'>" + app.getUserSession().getExpired() + "</font>";
            expiredView.setText(Html.fromHtml(amountText));        	
        }
    }
    
    /**
     * Clears items first, so repeated calls do not duplicate rows. The first entry is always
     * added, and each later one only when its config flag is on. Positions therefore shift with
     * the config, while each item's type code 0 to 5 stays fixed for click dispatch.
     */
    private void initChargeList() {
    	Resources res = activity.getResources();
       
        ServerConfig config = ((TalkApplication) activity.getApplication()).getUserSettings();
        Log.i("ChargeFragment", "initListView");
        items.clear();
        
        items.add(new ChargeItem(this, 0, R.drawable.ka_callback, 
        		"\"" + res.getString(R.string.app_name) + "\"" + 
                res.getString(R.string.charge_type_callback)));
                
        if (config.isAlipayEnabled()) {
        	items.add(new ChargeItem(this, 1, R.drawable.ka_alipay,
        			res.getString(R.string.charge_type_alipay)));
        }
        
        if (config.isWeixinEnabled()) {
        	items.add(new ChargeItem(this, 2, R.drawable.ka_alipay,
        			res.getString(R.string.charge_type_weixin)));
        }

        if (config.isCmccEnabled()) {
        	items.add(new ChargeItem(this, 3,R.drawable.ka_icon_cmcc,
        			res.getString(R.string.charge_type_mobile)));
        }
        
        if (config.isUnicomEnabled()) {
        	items.add(new ChargeItem(this, 4, R.drawable.ka_icon_unicom, 
        			res.getString(R.string.charge_type_unicom)));
        }

        if (config.isCtcEnabled()) {
        	items.add(new ChargeItem(this, 5, R.drawable.ka_icon_ctc, 
        			res.getString(R.string.charge_type_telecom)));
        }
    }
    
    /**
     * Snapshots amount and duration before parsing so the view redraws only when the amount moves
     * by more than 1e-5 or the duration changes at all. For example, 10.0 to 10.000001 does not
     * redraw. Replies with a non-zero error are ignored.
     */
    void handleAccountUpdate(JSONObject data) {
        try {
            if (data.getInt("error") == 0) {
                double oldAmount = account.getAmount();
                long oldDuration = account.getDuration();
                account.parseFromJson(data);
                double amount = oldAmount - account.getAmount();
                long duration = oldDuration - account.getDuration();
                if ((amount > 1e-5)||(amount < -1e-5)||(duration != 0)) {
                    refreshBalance();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The same adapter is re-attached on every resume, so it picks up the current contents of
     * items.
     */
    private void refreshListAdapter() {
    	if (adapter == null) {
    		adapter = new ChargeListAdapter(this);
    	}
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(false);
    }
    
	@Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge, container, false);
        return view;
    }
    
    /**
     * Both child screens set RESULT_OK only when the charged number is the session's, and then the
     * cached account already reflects the change.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("ChargeFragment", "onActivityResult,resultCode:" + resultCode);
        switch (resultCode) {
        case Activity.RESULT_OK:
            refreshBalance();
            break;
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        activity = this.getActivity();
        amountView = (TextView)activity.findViewById(R.id.id_account_amount);
        expiredView = (TextView)activity.findViewById(R.id.id_account_expired);
        listView = (ListView)activity.findViewById(R.id.id_charge_listview);
        inflater =  LayoutInflater.from(activity);
        account = ((TalkApplication)activity.getApplication()).getUserSession();
        
        listView.setOnItemClickListener(new ChargeItemClickListener(this));
        initChargeList();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
        // Queries when a charge is pending, or when the amount is under 0.01 and the duration
        // under 1. For example, 0.005 with 0 minutes triggers a query, but 0 with 30 minutes does
        // not. The balance is drawn at once from cached data and redrawn if the reply changes it.
        if (account.isPending() || (account.getAmount() < 0.01 && account.getDuration() < 1)) {
            HttpTaskFactory.create(handler).queryUser(account.getTelephone()); 
        }
        
        refreshBalance();
        refreshListAdapter();
	}
	
    @Override
    public void onPause() {
        super.onPause();
        Log.i("ChargeFragment", "onPause");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
