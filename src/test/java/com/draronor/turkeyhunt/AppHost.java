package com.draronor.turkeyhunt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronor.turkeyhunt.weather.accuweather.request.InAnotherProcessSpiceService;
import com.draronor.turkeyhunt.weather.accuweather.request.MySpiceService;
import com.octo.android.robospice.SpiceService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import weatherapi.WeatherApiServer;

/**
 * The host's part of starting the app, shared by RunApp and the tests: the weather stand-in
 * reached through the JVM proxy properties, bindable Spice services, the manifest's permissions
 * granted as an installer does for targetSdk 22, and looper, view and screenshot helpers.
 */
public final class AppHost {
	public static WeatherApiServer server;

	private AppHost() {
	}

	/** Starts the weather stand-in, points the app at it and makes both Spice services bindable. */
	public static void start() throws Exception {
		server = WeatherApiServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		bindable(MySpiceService.class);
		bindable(InAnotherProcessSpiceService.class);
	}

	public static void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	private static void bindable(Class<? extends SpiceService> cls) {
		Application app = RuntimeEnvironment.getApplication();
		SpiceService service = Robolectric.buildService(cls).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls),
				service.onBind(new Intent(app, cls)));
	}

	/** Runs the paused main looper until the condition holds (Spice listeners are posted to it). */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	/** Prints the visible views with their texts. */
	public static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				dump(g.getChildAt(i), indent + "  ");
		}
	}

	/** Writes a PNG of the activity's window under target/screenshots/. */
	public static File screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/" + name + ".png");
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} finally {
			fos.close();
		}
		return out;
	}
}
