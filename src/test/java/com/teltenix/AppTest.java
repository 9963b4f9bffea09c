package com.teltenix;

import com.teltenix.stubs.ApiServer;
import com.teltenix.stubs.DeviceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets the API server and the device stand-ins, the device holding the seed calls and
 * contacts, and the application as Robolectric created it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ApiServer server;
	protected DeviceProvider device;
	protected TalkApplication app;

	@Before
	public void startOutside() throws Exception {
		server = ApiServer.start();
		device = DeviceProvider.install();
		device.seed("device.json");
		app = (TalkApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
