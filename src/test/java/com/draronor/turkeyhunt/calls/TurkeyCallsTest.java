package com.draronor.turkeyhunt.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.draronor.turkeyhunt.AppHost;
import com.draronor.turkeyhunt.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TurkeyCallsTest {
	/** Every player the screen creates, in order: rows 0 to 12 first, then the re-created ones. */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private ActivityController<TurkeyCallsActivity> controller;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		// Each bundled clip lasts 5 s and is ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(5000, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		controller = Robolectric.buildActivity(TurkeyCallsActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Stops the screen's poller thread.
		controller.pause().stop().destroy();
		AppHost.stop();
	}

	/** Play, pause, resume, switch to another call (the first stops) and stop. */
	@Test
	public void playPauseSwitchStop() {
		assertEquals(13, players.size());
		click(R.id.ib1);
		assertRow(R.id.ib1, R.id.pb1, R.drawable.ic_pause, View.VISIBLE);
		assertEquals(State.STARTED, players.get(0).getState());

		click(R.id.ib1);
		assertRow(R.id.ib1, R.id.pb1, R.drawable.ic_play, View.VISIBLE);
		assertEquals(State.PAUSED, players.get(0).getState());
		click(R.id.ib1);
		assertEquals(State.STARTED, players.get(0).getState());

		// Switching: the cluck is stopped and its row reset; the purr starts on a fresh player, and
		// the one that replaces is released.
		click(R.id.ib2);
		assertRow(R.id.ib1, R.id.pb1, R.drawable.ic_play, View.INVISIBLE);
		assertEquals(State.IDLE, players.get(0).getState());
		assertEquals(State.END, players.get(1).getState());
		assertEquals(14, players.size());
		assertEquals(State.STARTED, players.get(13).getState());
		assertRow(R.id.ib2, R.id.pb2, R.drawable.ic_pause, View.VISIBLE);

		// Stop on another row does nothing; stop on the playing row releases its player and readies
		// a new one.
		click(R.id.ib_1);
		assertEquals(State.STARTED, players.get(13).getState());
		click(R.id.ib_2);
		assertRow(R.id.ib2, R.id.pb2, R.drawable.ic_play, View.INVISIBLE);
		assertEquals(State.END, players.get(13).getState());
		assertEquals(State.PREPARED, players.get(14).getState());
		click(R.id.ib2);
		assertEquals(State.STARTED, players.get(14).getState());
	}

	/** When a clip plays to its end the poller resets the row, and the next tap plays it again. */
	@Test
	public void clipEndResetsRow() throws Exception {
		click(R.id.ib4);
		assertRow(R.id.ib4, R.id.pb4, R.drawable.ic_pause, View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(State.PLAYBACK_COMPLETED, players.get(3).getState());
		final View bar = activity.findViewById(R.id.pb4);
		assertTrue(AppHost.idleUntil(() -> bar.getVisibility() == View.INVISIBLE, 20000));
		assertRow(R.id.ib4, R.id.pb4, R.drawable.ic_play, View.INVISIBLE);

		click(R.id.ib4);
		assertEquals(State.STARTED, players.get(3).getState());
		assertRow(R.id.ib4, R.id.pb4, R.drawable.ic_pause, View.VISIBLE);
	}

	/** Play, pause, resume, Back: no poller is left running, and none reads a released player. */
	@Test
	public void backAfterPauseAndResumeLeavesNoPoller() throws Exception {
		for (ShadowMediaPlayer p : players) {
			p.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		}
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		try {
			click(R.id.ib1);
			click(R.id.ib1);
			click(R.id.ib1);
			// The threads started since that run a poller, or have not yet entered their code.
			List<Thread> pollers = new ArrayList<Thread>();
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				if (!before.contains(e.getKey()) && (e.getValue().length == 0
						|| Arrays.toString(e.getValue()).contains("MediaObserver"))) {
					pollers.add(e.getKey());
				}
			}
			activity.onBackPressed();
			for (Thread t : pollers) {
				t.join(20000);
				assertFalse(t.isAlive());
			}
			assertEquals(new ArrayList<Throwable>(), thrown);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	/** Up opens Home and closes this screen, whose players it has released. */
	@Test
	public void upClosesScreen() {
		click(R.id.ib1);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(State.END, players.get(0).getState());
		assertTrue(activity.isFinishing());
	}

	/** The other calls screen: a newly chosen call plays, a stopped call plays again, Back closes it. */
	@Test
	public void copyScreenSwitchStopBack() {
		players.clear();
		ActivityController<CopyOfTurkeyCallsActivity> copy =
				Robolectric.buildActivity(CopyOfTurkeyCallsActivity.class).setup();
		activity = copy.get();
		click(R.id.ib1);
		click(R.id.ib1);
		assertEquals(State.PAUSED, players.get(0).getState());
		click(R.id.ib2);
		assertEquals(State.STARTED, players.get(1).getState());
		// From a playing call to another: it starts, and the next press pauses it.
		click(R.id.ib3);
		assertEquals(State.STARTED, players.get(2).getState());
		click(R.id.ib3);
		assertEquals(State.PAUSED, players.get(2).getState());
		click(R.id.ib_3);
		click(R.id.ib3);
		// The player created last is the one the stop readied for that call.
		assertEquals(State.STARTED, players.get(players.size() - 1).getState());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		copy.pause().stop().destroy();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertRow(int button, int bar, int image, int barVisibility) {
		ImageButton b = (ImageButton) activity.findViewById(button);
		assertEquals(image, shadowOf(b.getDrawable()).getCreatedFromResId());
		assertEquals(barVisibility, activity.findViewById(bar).getVisibility());
	}
}
