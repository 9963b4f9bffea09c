package com.teltenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.teltenix.stubs.ApiServer;
import com.teltenix.stubs.DeviceProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: what Android does when the app's icon is tapped, with Robolectric as the device and
 * the stand-ins in stubs/ as the API server and the phone's data. Run it with
 * mvn test -Dtest=AppStart (add -Dstart.account=PHONE:PASSWORD to start signed in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start();
		try {
			DeviceProvider.install().seed("device.json");
			TalkApplication app = (TalkApplication) RuntimeEnvironment.getApplication();
			String account = System.getProperty("start.account");
			if (account != null) {
				String[] parts = account.split(":", 2);
				signIn(app, server, parts[0], parts[1]);
			}
			Activity screen = land(app);
			runUntil(() -> false);
			File png = new File("target/start-screen.png");
			saveScreen(screen, png);
			System.out.println("Start landed on " + screen.getClass().getName() + ", screenshot " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/** From the created application to the screen that the splash opens, as after a tap on the icon. */
	public static Activity land(TalkApplication app) throws Exception {
		startServices(app);
		ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
		runUntil(splash.get()::isFinishing);
		Activity screen = launchNext(splash.get());
		// A finished activity is destroyed, as the system does.
		splash.destroy();
		if (screen instanceof MainActivity) {
			// Sent at once to a new connectivity receiver, as the system's sticky broadcast is.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
		}
		return screen;
	}

	/** The services the application started are only recorded; creates them as the system would. */
	public static void startServices(TalkApplication app) throws Exception {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(service, started).create().startCommand(0, 1);
		}
	}

	/** Launches the activity that the given one started last. */
	public static Activity launchNext(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/** An account signed in on an earlier run: the server knows it and the preferences hold it. */
	public static void signIn(TalkApplication app, ApiServer server, String phone, String password) {
		server.addAccount(phone, password, 10.0, 0, "2027-12-31");
		app.getSharedPreferences("AccountProfile", 0).edit().putString("MyTelephone", phone)
				.putString("MyPassword", password).putBoolean("HasLogin", true).commit();
		app.getUserSession().loadFromPreferences(app);
	}

	/** Runs the main looper and lets background tasks finish until done holds, or two seconds pass. */
	public static void runUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 2000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void saveScreen(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
