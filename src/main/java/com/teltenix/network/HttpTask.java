/*
 * Sends one request to the account service on a background thread and passes the JSON reply to a
 * Handler. Each public command method sets requestType, formats an endpoint URL with its arguments
 * and calls execute; doInBackground posts that URL through postRequest, and onPostExecute parses
 * the body and sends it as a message whose what is requestType. An AsyncTask can execute only
 * once, so each instance serves a single command, and a failed or unparseable reply arrives as
 * message 0.
 */
package com.teltenix.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.teltenix.common.PasswordEncoder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, String, String> {

	// message "what" used to deliver the parsed response to the handler
	private int requestType = -1;

	private Handler handler = null;

	public HttpTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {
		return requestInBackground(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	protected String requestInBackground(String[] params) {
		String url = params[0];
		// log without the query string, which carries passwords and keys
		int queryStart = url == null ? -1 : url.indexOf('?');
		Log.i("Http", "doInBackground:" + (queryStart < 0 ? url : url.substring(0, queryStart)));
		return postRequest(params[0]);
	}

	public void checkVersion() {
		this.requestType = 1;
		// Each command sets requestType before execute so handleResult can tag the reply; each
		// value from 1 to 13 is used by exactly one command, and 0 is left for failures.
		String checkVersionCmd = "http://api.callservice.example/m_check?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&os=android";
		execute(checkVersionCmd);
	}

	public void queryUser(String telephone) {
		this.requestType = 5;
		// String.format inserts arguments unchanged, so a null telephone becomes the text null in
		// the query.
		String queryCmd = String
				.format("http://api.callservice.example/m_query?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&telephone=%s",
						telephone);
		execute(queryCmd);
	}

	public void login(String telephone, String pwd) {
		this.requestType = 3;

		// The password is encoded by PasswordEncoder before it is placed in the query, so the
		// server receives the encoded form.
		String md5Pwd = PasswordEncoder.encode(pwd);
		String loginCmd = String
				.format("http://api.callservice.example/m_login?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&telephone=%s&password=%s",
						telephone, md5Pwd);
		execute(loginCmd);
	}

	public void pay(String dealId,String telephone, int payid) {
		this.requestType = 13;
		String payCmd = String
				.format("http://api.callservice.example/m_pay?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&telephone=%s&gateway=alipay&payid=%d&deal_id=%s",
						telephone, payid, dealId);
		execute(payCmd);
	}

	public void register(String telephone, String pwd, String code) {
		this.requestType = 2;
		String registerCmd = String
				.format("http://api.callservice.example/m_register?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&telephone=%s&password=%s&code=%s",
						telephone, pwd, code);
		execute(registerCmd);
	}

	public void cancelOrder(String telephone) {
		this.requestType = 8;
		// Whole seconds since the epoch, e.g. 12345 ms becomes 12, sent as the time parameter.
		long time = System.currentTimeMillis() / 1000;
		String cancelOrderCmd = String
				.format("http://api.callservice.example/m_cancel?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&time=%d&telephone=%s",
						time, telephone);
		execute(cancelOrderCmd);
	}

	public void placeOrder(String caller, String callee) {
		this.requestType = 7;
		long time = System.currentTimeMillis() / 1000;
		String placeOrderCmd = String.format(
				"http://api.callservice.example/m_order?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&time=%d&caller=%s&callee=%s",
				time, caller, callee);
		execute(placeOrderCmd);
	}

	public void charge(String tel, String card, String pwd) {
		this.requestType = 4;
		String chargeCmd = String
				.format("http://api.callservice.example/m_charge?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&card=%s&password=%s&telephone=%s",
						card, pwd, tel);
		execute(chargeCmd);
	}

	public void requestPasswordCall(String caller) {
		this.requestType = 9;
		long time = System.currentTimeMillis() / 1000;
		// Uses the same endpoint as placeOrder, but with only a caller and a fixed flow value
		// instead of a callee.
		String passwordCallCmd = String
				.format("http://api.callservice.example/m_order?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&time=%d&caller=%s&flow=4006",
						time, caller);
		execute(passwordCallCmd);
	}

	public void changePassword(String tel, String oldPwd, String newPwd) {
		this.requestType = 6;
		// The old password is encoded with PasswordEncoder, while newPwd goes into the query as
		// passed.
		String md5oldPwd = PasswordEncoder.encode(oldPwd);
		String changePasswordCmd = String
				.format("http://api.callservice.example/m_changepwd?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&telephone=%s&old=%s&new=%s",
						tel, md5oldPwd, newPwd);
		execute(changePasswordCmd);
	}

	public void requestRegisterCode(String caller) {
		this.requestType = 10;
		long time = System.currentTimeMillis() / 1000;
		String registerCodeCmd = String.format(
				"http://api.callservice.example/m_order?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&time=%d&caller=%s&flow=4200",
				time, caller);
		execute(registerCodeCmd);
	}
	
	public void getNotify(String tel) {
		this.requestType = 11;
		long time = System.currentTimeMillis() / 1000;
		String getNotifyCmd = String.format(
				"http://api.callservice.example/m_get_notify?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&time=%d&telephone=%s",
				time, tel);
		execute(getNotifyCmd);
	}
	
	public void getPayList(String tel) {
		this.requestType = 12;
		String getPayListCmd = String.format(
				"http://api.callservice.example/m_get_paylist?partner=YOUR_PARTNER_ID&key=YOUR_API_KEY&telephone=%s",
				tel);
		execute(getPayListCmd);
	}

	/**
	 * Runs on the UI thread via onPostExecute. A reply that parses as a JSON object goes to the
	 * handler with what set to requestType and the object as obj; a null result from postRequest,
	 * or text that is not a JSON object, sends an empty message with what 0.
	 */
	protected void handleResult(String result) {
		Log.i("Http", "result:" + result);
		if (result != null) {
			try {
				JSONObject jsonData = new JSONObject(result);
				if (jsonData != null) {
					handler.obtainMessage(requestType, jsonData).sendToTarget();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		handler.obtainMessage(0).sendToTarget();
	}

	/**
	 * Splits the URL at the first '?': the part before it becomes the endpoint, and the query
	 * becomes the form body followed by a token field. For example, a.example/m_query?x=1 posts
	 * x=1&token=... to a.example/m_query, and a URL with no '?' posts only the token. Any
	 * exception, including a null url, is printed and null is returned, which handleResult turns
	 * into message 0.
	 */
	public String postRequest(String url) {
		HttpURLConnection connection = null;
		BufferedReader reader = null;

		InputStreamReader inputStream = null;
		try {
			// The query goes in the POST body, so passwords and card codes stay out of the URL.
			int queryStart = url.indexOf('?');
			URL mUrl = new URL(queryStart < 0 ? url : url.substring(0, queryStart));
			connection = (HttpURLConnection) mUrl.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Charset", "utf-8");
			String myNum = "sampleuser";
			String str_data = (queryStart < 0 ? "" : url.substring(queryStart + 1) + "&") + "token=" + myNum;// 向服务器发送的请求
			DataOutputStream outputStream = new DataOutputStream(
					connection.getOutputStream());
			outputStream.writeBytes(str_data);
			outputStream.flush();
			outputStream.close();
			inputStream = new InputStreamReader(connection.getInputStream());
			reader = new BufferedReader(inputStream);
			String str;
			StringBuffer sb = new StringBuffer();
			// Lines are joined without separators; this still parses as JSON, since line breaks
			// there are only whitespace.
			while ((str = reader.readLine()) != null) {
				sb.append(str);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
