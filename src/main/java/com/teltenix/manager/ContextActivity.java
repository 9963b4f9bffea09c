/*
 * Shows one message. onCreate reads the title and body from the launching intent's 'title' and
 * 'context' extras into fields, and onResume writes them into the two text views, so they are set
 * again on each resume.
 */
package com.teltenix.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.teltenix.R;

/**
 * 消息内容显示
 *
 */
public class ContextActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_context);
		Intent intent = getIntent();
		body = intent.getStringExtra("context");
		title = intent.getStringExtra("title");
		this.findViewById(R.id.id_content_back).setOnClickListener(new CloseContextListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		((TextView)this.findViewById(R.id.id_content_title)).setText(title);
		((TextView)this.findViewById(R.id.id_context_body)).setText(body);
	}
	
	private String body;
	private String title;

}
