/*
 * Creates a fresh HttpTask for the given handler; each task can run only one request.
 */
package com.teltenix.network;

import android.os.Handler;

public class HttpTaskFactory {
	public static HttpTask create(Handler handler) {
		return new HttpTask(handler);
	}
}
