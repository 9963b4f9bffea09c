/*
 * Tops up a phone number through Alipay. onCreate shows a loading animation and requests the
 * package list, and readPackages fills the spinner with titles while keeping the matching ids in
 * payIds at the same positions. submitCharge checks the number and the selection, then asks the
 * server for an order under a generated trade id. handleOrder starts AlipayPayThread with the
 * returned order string. Every server reply arrives through handler, so these methods run on the
 * main thread.
 */
package com.teltenix.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.teltenix.R;
import com.teltenix.TalkApplication;
import com.teltenix.common.GifView;
import com.teltenix.network.HttpTaskFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeAlipayActivity extends Activity {

    TalkApplication app;
    @SuppressLint("HandlerLeak")
    Handler handler = new AlipayHandler(this);
    GifView loadingView;
    LinearLayout loadingLayout;
    private Spinner spinner;
    EditText phoneInput;
    View.OnClickListener clickListener = new AlipayClickListener(this);
    /**
     * Stays null until a package list with error 0 arrives, so submitCharge refuses to continue
     * before then.
     */
    private int[] payIds = null;
    final void submitCharge() {
        String phone = phoneInput.getText().toString();
        // Numbers shorter than 11 characters are rejected before any network call; longer input is
        // not checked further.
        if (phone.length() < 11) {
            Toast.makeText(this,R.string.login_error_phone,Toast.LENGTH_SHORT).show();
            phoneInput.requestFocus();
            return;
        }
        int selected = spinner.getSelectedItemPosition();
        Log.i("ChargeAlipayActivity", "selected:"+selected);
        // The spinner position indexes payIds directly. A negative position, meaning nothing is
        // selected, or one past the end shows the packages prompt instead.
        if ((payIds == null)||(selected >= payIds.length)||(selected < 0)) {
            Toast.makeText(this,R.string.charge_packages,Toast.LENGTH_SHORT).show();
            return;
        }
        int id = payIds[selected];
        Log.i("ChargeAlipayActivity", "id:"+id);
        // The overlay stays visible until handleOrder runs or a code-0 message hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.setMovieResource(R.drawable.waiting);
        String tradeId = createTradeId();
        HttpTaskFactory.create(handler).pay(tradeId, phone, id);
    }
    
    private void startAlipayPay(String orderInfo) {
    	Log.i("ChargeAlipayActivity", "Alipay:" + orderInfo);
        new AlipayPayThread(this,orderInfo).start();
    }
    
    /**
     * Hides the overlay first so it clears even when the reply carries an error. On error 0, each
     * paylist entry's title goes to the spinner and its payid to the same index of payIds. For
     * example, entries A/7 and B/9 give payIds {7, 9}, so choosing B charges id 9.
     */
    void readPackages(JSONObject data) {
    	Log.i("ChargeAlipayActivity", "readPackages");
        loadingLayout.setVisibility(View.GONE);
        loadingView.setMovie(null);
        try {
            int error = data.getInt("error");
            if (error == 0 ) {
                List<String> list = new ArrayList<String>();
                JSONArray packages = data.getJSONArray("paylist");
                payIds = new int[packages.length()]; 
                for(int i=0; i<packages.length(); ++i) {
                    JSONObject item = packages.getJSONObject(i);
                    String title = item.getString("title");
                    int id = item.getInt("payid");
                    payIds[i] = id;
                    list.add(title);
                }
                
                String[] array = list.toArray(new String[list.size()]);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item,array);
                spinner.setAdapter(adapter);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Concatenates the millisecond time with the digits of a non-negative random long and keeps
     * the first 15 characters. With a 13-digit timestamp, the id ends in two random digits.
     */
    private String createTradeId() {
        String tradeId = Long.toString(System.currentTimeMillis());
        Random random = new Random();
        long num = random.nextLong();
        if (num < 0) {
            num = -num;
        }
        tradeId += Long.toString(num);
        tradeId = tradeId.substring(0, 15);
        Log.i("ChargeAlipayActivity", "TradeID:" + tradeId);
        
        return tradeId;
    }
    
    /**
     * The reply's order string goes unchanged to the SDK thread. A reply without an order key
     * shows an error toast and leaves the screen open.
     */
    final void handleOrder(JSONObject data) {
        loadingView.setMovie(null);
        loadingLayout.setVisibility(View.GONE);
        if (data.has("order")) {
            try {
                startAlipayPay(data.getString("order"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this,R.string.charge_alipay_error,Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * requestWindowFeature must come before setContentView. The pay list is fetched for the
     * session telephone, not for the number later typed into the field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alipay);

        app = (TalkApplication)getApplication();
        loadingView = (GifView)findViewById(R.id.id_gif_loading);
        loadingLayout = (LinearLayout)findViewById(R.id.id_layout_loading);
        spinner = (Spinner)findViewById(R.id.spinner);
        phoneInput = (EditText)findViewById(R.id.id_alipay_phone);
        phoneInput.setText(app.getUserSession().getTelephone());

        findViewById(R.id.id_alipay_back).setOnClickListener(clickListener);
        findViewById(R.id.id_alipay_charge).setOnClickListener(clickListener);
        
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.setMovieResource(R.drawable.waiting);
        HttpTaskFactory.create(handler).getPayList(app.getUserSession().getTelephone());
    }
}
