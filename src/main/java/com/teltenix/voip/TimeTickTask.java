/*
 * Posts message -2 to the call handler on each timer tick to advance the call clock.
 */
package com.teltenix.voip;

import java.util.TimerTask;

class TimeTickTask extends TimerTask {
	final VoipActivity activity;
	
	TimeTickTask(VoipActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.handler.obtainMessage(-2).sendToTarget();
	}
}
