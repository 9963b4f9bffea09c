package com.teltenix.manager;

import android.app.Activity;

/**
 * 重绑号码界面
 * 
 */
public class RebindActivity extends Activity {

}
