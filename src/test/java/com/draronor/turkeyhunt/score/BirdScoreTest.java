package com.draronor.turkeyhunt.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draronor.turkeyhunt.AppHost;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BirdScoreTest {
	private BirdScoreActivity activity;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		activity = Robolectric.buildActivity(BirdScoreActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	/** Fills all four fields through the pickers; the overlays rise one per field and Score shows the formula. */
	@Test
	public void pickedValuesGiveTheScore() {
		int[] birds = {R.id.bird25, R.id.bird50, R.id.bird75, R.id.birdFill};
		TextView score = (TextView) activity.findViewById(R.id.tvScore);
		assertEquals(0, visibleBirds(birds));

		pick(R.id.etWeight, 13, 1);
		assertEquals("13 lb 1 oz.", text(R.id.etWeight));
		assertEquals(1, visibleBirds(birds));
		pick(R.id.etBeard, 10, 4);
		assertEquals("10 in. 1/4\"", text(R.id.etBeard));
		pick(R.id.etLeftSpur, 1, 2);
		assertEquals(3, visibleBirds(birds));

		// Three of four fields: Score only asks for the rest.
		activity.findViewById(R.id.btnScore).performClick();
		assertEquals("Please fill all the boxes", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, score.getVisibility());

		pick(R.id.etRightSpur, 1, 4);
		assertEquals("1 in. 1/4\"", text(R.id.etRightSpur));
		assertEquals(4, visibleBirds(birds));
		activity.findViewById(R.id.btnScore).performClick();
		// weight + 10 x (left + right spur) + 2 x beard
		double expected = (13 + 1 / 16.0) + 10 * ((1 + 2 / 16.0) + (1 + 4 / 16.0)) + 2 * (10 + 4 / 16.0);
		assertEquals(View.VISIBLE, score.getVisibility());
		assertEquals("Congratulations!\nYour score is " + expected + "!", score.getText().toString());
	}

	/** The wheels' start positions, values, wrap-around, drag steps and the restore of the last Done. */
	@Test
	public void pickerValueRules() {
		// A first weight picker starts at 0 lb 0 oz., a first length picker at 1 in. 0".
		List<WheelView> w = open(R.id.etWeight);
		assertEquals(0, w.get(0).getCurrentItem());
		assertEquals(0, w.get(1).getCurrentItem());
		// Dragging down from 0 lb wraps to 50 lb; dragging up 15 rows from 0 oz. reaches 15 oz.
		drag(w.get(0), 1);
		drag(w.get(1), -15);
		done();
		assertEquals("50 lb 15 oz.", text(R.id.etWeight));
		assertEquals(50 + 15 / 16.0, activity.weight, 0);

		// The picker reopens at the confirmed positions, and the ounce wheel wraps past 15 to 0.
		w = open(R.id.etWeight);
		assertEquals(50, w.get(0).getCurrentItem());
		assertEquals(15, w.get(1).getCurrentItem());
		drag(w.get(1), -1);
		done();
		assertEquals("50 lb 0 oz.", text(R.id.etWeight));
		assertEquals(50.0, activity.weight, 0);

		List<WheelView> l = open(R.id.etBeard);
		assertEquals(1, l.get(0).getCurrentItem());
		assertEquals(0, l.get(1).getCurrentItem());
		done();
		assertEquals("1 in. 0\"", text(R.id.etBeard));
		assertEquals(1.0, activity.beard, 0);
		pick(R.id.etBeard, 40, 15);
		assertEquals("40 in. 15/16\"", text(R.id.etBeard));
		assertEquals(40 + 15 / 16.0, activity.beard, 0);
		l = open(R.id.etBeard);
		assertEquals(40, l.get(0).getCurrentItem());
		assertEquals(15, l.get(1).getCurrentItem());
		done();

		// Each spur keeps its own model: the right spur starts fresh after the left is picked.
		pick(R.id.etLeftSpur, 2, 8);
		assertEquals(2.5, activity.leftSpur, 0);
		l = open(R.id.etRightSpur);
		assertEquals(1, l.get(0).getCurrentItem());
		assertEquals(0, l.get(1).getCurrentItem());
	}

	private String text(int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private int visibleBirds(int[] ids) {
		int n = 0;
		for (int id : ids)
			if (activity.findViewById(id).getVisibility() == View.VISIBLE)
				n++;
		return n;
	}

	/** Taps the field, turns the two wheels to the items and taps Done. */
	private void pick(int field, int first, int second) {
		List<WheelView> wheels = open(field);
		wheels.get(0).setCurrentItem(first);
		wheels.get(1).setCurrentItem(second);
		done();
	}

	/** Taps the field and returns the new dialog's two wheels, laid out. */
	private List<WheelView> open(int field) {
		activity.findViewById(field).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<WheelView> wheels = new ArrayList<WheelView>();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
		assertEquals(2, wheels.size());
		return wheels;
	}

	private void done() {
		Dialog d = ShadowDialog.getLatestDialog();
		List<WheelView> unused = new ArrayList<WheelView>();
		Button b = collect(d.getWindow().getDecorView(), unused);
		assertEquals("Done", b.getText().toString());
		b.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
	}

	private static Button collect(View v, List<WheelView> wheels) {
		if (v instanceof WheelView)
			wheels.add((WheelView) v);
		if (v instanceof Button)
			return (Button) v;
		Button found = null;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = collect(((ViewGroup) v).getChildAt(i), wheels);
				if (b != null)
					found = b;
			}
		return found;
	}

	/** Drags the wheel by whole rows: positive moves the finger down (earlier items), negative up. */
	private static void drag(WheelView wheel, int rows) {
		float row = wheel.getHeight() / 5f;
		assertTrue(row > 0);
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= Math.abs(rows); i++)
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x,
					y + Math.signum(rows) * i * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x,
				y + rows * row, 0));
	}
}
