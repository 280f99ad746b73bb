package com.draronor.turkeyhunt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronor.turkeyhunt.weather.accuweather.request.AWDataService;
import com.draronor.turkeyhunt.weather.accuweather.request.InAnotherProcessSpiceService;
import com.draronor.turkeyhunt.weather.accuweather.request.MySpiceService;
import com.octo.android.robospice.SpiceService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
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

	/**
	 * Runs the background sync of every saved area, waits for its lastSync in sync_file and
	 * records it in the default preferences, where the weather screens read it (as Home does).
	 */
	public static long sync() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		final SharedPreferences syncFile = app.getSharedPreferences("sync_file", Context.MODE_MULTI_PROCESS);
		Robolectric.buildService(AWDataService.class).create().startCommand(0, 1);
		if (!idleUntil(() -> syncFile.getLong("lastSync", 0) > 0, 20000))
			throw new AssertionError("the sync did not finish");
		long lastSync = syncFile.getLong("lastSync", 0);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastSync", lastSync).commit();
		return lastSync;
	}

	/** Pins the default locale to US and the time zone to the given one for a test, and restores both. */
	public static class Pinned extends ExternalResource {
		private final String zoneId;
		private Locale locale;
		private TimeZone zone;

		public Pinned(String zoneId) {
			this.zoneId = zoneId;
		}

		@Override
		protected void before() {
			locale = Locale.getDefault();
			zone = TimeZone.getDefault();
			Locale.setDefault(Locale.US);
			TimeZone.setDefault(TimeZone.getTimeZone(zoneId));
		}

		@Override
		protected void after() {
			Locale.setDefault(locale);
			TimeZone.setDefault(zone);
		}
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
