package com.draronor.turkeyhunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.draronor.turkeyhunt.species.SpeciesActivity;
import com.draronor.turkeyhunt.species.SpeciesDetailActivity;
import com.draronor.turkeyhunt.species.TurkeyMapActivity;
import com.draronor.turkeyhunt.tips.HuntingTips;
import com.draronor.turkeyhunt.tips.TipsDetailActivity;
import com.draronor.turkeyhunt.utils.SubsamplingScaleImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpeciesAndTipsTest {
	/** Tips shown without the NWTF credit; every other tip shows it. */
	private static final List<Integer> NO_NWTF = Arrays.asList(0, 2, 5, 6, 7, 10, 11, 12);

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	/** Each species button opens its subspecies; a swipe on the picture moves to the next one, wrapping. */
	@Test
	public void speciesButtonsOpenTheirSubspecies() {
		Activity list = Robolectric.buildActivity(SpeciesActivity.class).setup().get();
		int[] buttons = {R.id.btnEastern, R.id.btnFlorida, R.id.btnMerriam, R.id.btnRioGrande, R.id.btnGould};
		Intent rio = null;
		for (int i = 0; i < buttons.length; i++) {
			list.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(list).getNextStartedActivity();
			assertEquals(SpeciesDetailActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(i, next.getIntExtra("INDEX", -1));
			if (buttons[i] == R.id.btnRioGrande)
				rio = next;
		}
		list.findViewById(R.id.btnMap).performClick();
		assertEquals(TurkeyMapActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		Activity detail = Robolectric.buildActivity(SpeciesDetailActivity.class, rio).setup().get();
		assertSpecies(detail, "Rio Grande Wild Turkey", R.string.turkey_riogrande, R.drawable.id_rio);
		View picture = detail.findViewById(R.id.switcher);
		swipe(picture, -200);
		assertSpecies(detail, "Gould's Wild Turkey", R.string.turkey_goulds, R.drawable.id_goulds);
		swipe(picture, -200);
		assertSpecies(detail, "Eastern Wild Turkey", R.string.turkey_eastern, R.drawable.id_eastern);
		// A short drag is no swipe; a swipe to the right goes back, wrapping.
		swipe(picture, 80);
		swipe(picture, 200);
		assertSpecies(detail, "Gould's Wild Turkey", R.string.turkey_goulds, R.drawable.id_goulds);
	}

	/** The range map shows the image and keeps a zoom and centre across a recreation. */
	@Test
	public void rangeMapKeepsZoomAcrossRecreate() {
		ActivityController<TurkeyMapActivity> c = Robolectric.buildActivity(TurkeyMapActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		SubsamplingScaleImageView map = (SubsamplingScaleImageView) c.get().findViewById(R.id.webview);
		// Fitted: the 400 x 300 px image's middle is in the middle of the view.
		assertNotNull(map.getCenter());
		assertEquals(200f, map.getCenter().x, 0.5f);
		assertEquals(150f, map.getCenter().y, 0.5f);
		float fit = map.getScale();
		map.setScaleAndCenter(fit * 3, new PointF(100f, 80f));
		PointF center = map.getCenter();
		assertEquals(fit * 3, map.getScale(), 0.001f);
		assertEquals(100f, center.x, 0.5f);

		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		map = (SubsamplingScaleImageView) c.get().findViewById(R.id.webview);
		assertEquals(fit * 3, map.getScale(), 0.001f);
		assertEquals(center.x, map.getCenter().x, 0.5f);
		assertEquals(center.y, map.getCenter().y, 0.5f);
	}

	/** The tips list opens a tip with its INDEX and NWTF flag; the tip shows its header, styled text and credit. */
	@Test
	public void tipsListOpensStyledTip() {
		Activity tips = Robolectric.buildActivity(HuntingTips.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) tips.findViewById(R.id.lv);
		assertEquals(17, lv.getAdapter().getCount());
		assertEquals(tips.getString(R.string.tips_header_1),
				((TextView) lv.getChildAt(0).findViewById(R.id.tvHeader)).getText().toString());
		shadowOf(lv).performItemClick(2);
		assertEquals(false, shadowOf(tips).getNextStartedActivity().getBooleanExtra("NWTF", true));
		shadowOf(lv).performItemClick(3);
		Intent next = shadowOf(tips).getNextStartedActivity();
		assertEquals(TipsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("INDEX", -1));
		assertEquals(true, next.getBooleanExtra("NWTF", false));

		Activity detail = Robolectric.buildActivity(TipsDetailActivity.class, next).setup().get();
		assertEquals("Locator Calls", current(detail, R.id.headingSwitcher).getText().toString());
		Spanned text = (Spanned) current(detail, R.id.textSwitcher).getText();
		UnderlineSpan[] under = text.getSpans(0, text.length(), UnderlineSpan.class);
		assertEquals(1, under.length);
		assertEquals("Find him before you call him",
				text.subSequence(text.getSpanStart(under[0]), text.getSpanEnd(under[0])).toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.nwtfLayout).getVisibility());
	}

	/**
	 * Swiping through all 17 tips: each has its header, its bold and underline spans fall on whole
	 * words of its text (the offsets are fixed in the code), and the NWTF credit follows the index.
	 */
	@Test
	public void everyTipSwipesWithItsSpansAndCredit() {
		Intent start = new Intent().putExtra("INDEX", 0).putExtra("NWTF", false);
		Activity detail = Robolectric.buildActivity(TipsDetailActivity.class, start).setup().get();
		View text = detail.findViewById(R.id.textSwitcher);
		assertEquals(View.GONE, detail.findViewById(R.id.nwtfLayout).getVisibility());
		swipe(text, 200);
		assertEquals(detail.getString(R.string.tips_header_17), current(detail, R.id.headingSwitcher).getText().toString());
		for (int i = 0; i < 17; i++) {
			swipe(text, -200);
			int header = detail.getResources().getIdentifier("tips_header_" + (i + 1), "string", detail.getPackageName());
			assertEquals(detail.getString(header), current(detail, R.id.headingSwitcher).getText().toString());
			Spanned body = (Spanned) current(detail, R.id.textSwitcher).getText();
			Object[] spans = body.getSpans(0, body.length(), CharacterStyle.class);
			assertEquals("tip " + i, i == 1 || i == 7 || i == 8, spans.length == 0);
			for (Object s : spans) {
				int a = body.getSpanStart(s), b = body.getSpanEnd(s);
				String where = "tip " + i + " span " + body.subSequence(a, b);
				assertTrue(where, a == 0 || !Character.isLetterOrDigit(body.charAt(a - 1)));
				assertTrue(where, b == body.length() || !Character.isLetterOrDigit(body.charAt(b)));
				assertTrue(where, Character.isLetterOrDigit(body.charAt(a)) || body.charAt(a) == '#');
			}
			assertEquals("tip " + i, NO_NWTF.contains(i) ? View.GONE : View.VISIBLE,
					detail.findViewById(R.id.nwtfLayout).getVisibility());
		}
	}

	/** The Species and Tips items of the custom action bars move between the two sections. */
	@Test
	public void actionBarItemsMoveBetweenSpeciesAndTips() {
		Class<?>[] screens = {SpeciesActivity.class, SpeciesDetailActivity.class, TurkeyMapActivity.class,
				HuntingTips.class, TipsDetailActivity.class};
		for (Class<?> screen : screens) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
			View bar = a.getActionBar().getCustomView();
			bar.findViewById(R.id.menu_tips).performClick();
			Intent tips = shadowOf(a).getNextStartedActivity();
			bar.findViewById(R.id.menu_species).performClick();
			Intent species = shadowOf(a).getNextStartedActivity();
			// Each section's own item stays put on its list screen.
			if (screen == HuntingTips.class)
				assertNull(tips);
			else
				assertEquals(screen.getSimpleName(), HuntingTips.class.getName(), tips.getComponent().getClassName());
			if (screen == SpeciesActivity.class)
				assertNull(species);
			else
				assertEquals(screen.getSimpleName(), SpeciesActivity.class.getName(), species.getComponent().getClassName());
		}
	}

	/** Back on a tip goes up to the tips list and Back there up to the species screen, each closing itself. */
	@Test
	public void backClosesTipScreensToTheirParent() {
		Activity[] screens = {Robolectric.buildActivity(TipsDetailActivity.class).setup().get(),
				Robolectric.buildActivity(HuntingTips.class).setup().get()};
		Class<?>[] parents = {HuntingTips.class, SpeciesActivity.class};
		for (int i = 0; i < screens.length; i++) {
			screens[i].onBackPressed();
			Intent up = shadowOf(screens[i]).getNextStartedActivity();
			assertEquals(parents[i].getName(), up.getComponent().getClassName());
			assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			assertTrue(screens[i].isFinishing());
		}
	}

	/**
	 * The text a switcher shows. (Likewise for the ImageSwitcher.) Robolectric's ShadowViewAnimator keeps its own displayed index,
	 * so the real getNextView() always names the child that setText/setImageResource filled.
	 */
	private static TextView current(Activity a, int switcher) {
		return (TextView) ((TextSwitcher) a.findViewById(switcher)).getNextView();
	}

	private static void assertSpecies(Activity a, String title, int text, int image) {
		assertEquals(title, current(a, R.id.textSwitcher).getText().toString());
		assertEquals(a.getString(text), ((TextView) a.findViewById(R.id.tvDetail)).getText().toString());
		ImageView shown = (ImageView) ((ImageSwitcher) a.findViewById(R.id.switcher)).getNextView();
		assertEquals(image, shadowOf(shown.getDrawable()).getCreatedFromResId());
	}

	/** A horizontal finger swipe of dx px across the view. */
	private static void swipe(View v, int dx) {
		long t = SystemClock.uptimeMillis();
		float x = 300, y = 50;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
