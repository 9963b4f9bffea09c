/*
 * Tops up a phone number with a prepaid card number and password. submitCard checks the three
 * fields and sends them through an HTTP task bound to handler. CardHandler then calls
 * handleCardResult with the JSON reply, or showNetworkError on failure, and both hide the loading
 * overlay. On success the screen closes, returning RESULT_OK only when the charged number is the
 * logged-in user's.
 */
package com.teltenix.charge;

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

public class ChargeCardActivity extends Activity implements View.OnClickListener{
    private EditText phoneInput;
    private EditText numberInput;
    private EditText passwordInput;
    private GifView loadingView;
    private LinearLayout loadingLayout;
    
    @SuppressLint("HandlerLeak")
    Handler handler = new CardHandler(this);

    private void submitCard() {
        String phone = phoneInput.getText().toString();
        String number = numberInput.getText().toString();
        String password = passwordInput.getText().toString();
        // Checks run in field order and stop at the first failure, focusing that field: a phone
        // shorter than 11 characters, then an empty card number, then an empty password.
        if (phone.length() < 11) {
            Toast.makeText(this,R.string.charge_card_err_phone,Toast.LENGTH_SHORT).show();
            phoneInput.requestFocus();
            return;
        } else if (number.length() == 0) {
            Toast.makeText(this,R.string.charge_card_err_number,Toast.LENGTH_SHORT).show();
            numberInput.requestFocus();
            return;
        } else if (password.length() == 0) {
            Toast.makeText(this,R.string.charge_card_err_password,Toast.LENGTH_SHORT).show();
            passwordInput.requestFocus();
            return;
        }
        
        loadingView.setMovieResource(R.drawable.waiting);
        loadingLayout.setVisibility(View.VISIBLE);
        HttpTaskFactory.create(handler).charge(phone, number, password);
    }
    
    /**
     * On error 0, the reply is parsed into the session account only if the typed number equals the
     * session telephone. Charging another number still shows success and closes the screen.
     * Otherwise the server's errmsg is shown if present, or else a generic failure text. A JSON or
     * missing-resource exception is only printed, and the screen stays open with the overlay
     * already hidden.
     */
    final void handleCardResult(JSONObject data) {
        loadingView.setMovie(null);
        loadingLayout.setVisibility(View.GONE);
        try {
            if (data.getInt("error") == 0) {
            	TalkApplication app = (TalkApplication)getApplication();
                UserAccount account = app.getUserSession();
                String num = phoneInput.getText().toString();
                if (account.getTelephone().equals(num)) {
                    account.parseFromJson(data);
                    setResult(RESULT_OK);
                }
                
                Toast.makeText(this, R.string.charge_card_success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (data.has("errmsg")) {
                    Toast.makeText(this,data.getString("errmsg"),Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this,R.string.charge_card_fail,Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Hides the overlay before the toast so the form is usable again for a retry.
     */
    final void showNetworkError() {
        loadingView.setMovie(null);
        loadingLayout.setVisibility(View.GONE);
        Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
    }

    /**
     * The activity is itself the listener for both buttons registered in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_charge_back:
            finish();
            break;
        case R.id.id_charge_execute:
            submitCard();
            break;
        }        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_charge);
                
        loadingView = (GifView)findViewById(R.id.id_gif_loading);
        loadingLayout = (LinearLayout)findViewById(R.id.id_layout_loading);
        phoneInput = (EditText)findViewById(R.id.id_charge_phone);
        numberInput = (EditText)findViewById(R.id.id_charge_number);
        passwordInput = (EditText)findViewById(R.id.id_charge_password);
        
        TalkApplication app = (TalkApplication)getApplication();
        // The phone field is prefilled from the session, and focus starts on the card number.
        phoneInput.setText(app.getUserSession().getTelephone());
        numberInput.requestFocus();
        findViewById(R.id.id_charge_back).setOnClickListener(this);
        findViewById(R.id.id_charge_execute).setOnClickListener(this);
    }
}
