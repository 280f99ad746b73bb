/*
 * Shows one turkey species at a time: an image, a title and a description, all chosen by curIndex.
 * curIndex starts from the INDEX extra and changes with horizontal swipes on the image. imageList,
 * mTextIds and textToShow are parallel arrays in the same species order, so one index picks
 * matching entries from all three. The activity is the ImageSwitcher's view factory, while the
 * TextSwitcher gets an anonymous one. Back, Up and the species menu item start SpeciesActivity,
 * and the tips item starts HuntingTips.
 */
package com.draronor.turkeyhunt.species;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.tips.HuntingTips;

public class SpeciesDetailActivity extends Activity implements ViewSwitcher.ViewFactory {

	/**
	 * X positions of the last ACTION_DOWN and ACTION_UP on the image, cast from float to int.
	 * Their difference decides the swipe direction.
	 */
	int downX, upX;
	ImageSwitcher imageSwitcher;
	private TextSwitcher mSwitcher;
	Integer imageList[] = { R.drawable.id_eastern,
			R.drawable.id_florida_osceola, R.drawable.id_merriam,
			R.drawable.id_rio, R.drawable.id_goulds };

	private Integer mTextIds[] = { R.string.turkey_eastern,
			R.string.turkey_florida, R.string.turkey_merriams,
			R.string.turkey_riogrande, R.string.turkey_goulds };

	/**
	 * Index into all three arrays, kept within 0 to 4 by the wraparound in the touch handler.
	 */
	int curIndex = 0;
	
	private TextView tvDescription;
	
	String textToShow[] = { "Eastern Wild Turkey", "Florida Wild Turkey",
			"Merriam's Wild Turkey", "Rio Grande Wild Turkey",
			"Gould's Wild Turkey" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.species_detail);
		
		ActionBar ab = getActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(false); // disable the title
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_CUSTOM);
		
		//inflate your custom view
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		View mActionBarView = getLayoutInflater().inflate(R.layout.custom_species_menu, null);
		ab.setCustomView(mActionBarView, layout);
		
		Intent i = getIntent();
		// A missing INDEX extra defaults to 0, the Eastern entry.
		curIndex = i.getIntExtra("INDEX", 0);

		mSwitcher = (TextSwitcher) findViewById(R.id.textSwitcher);
		// The factory must be set before the first setText, because the switcher builds its child
		// TextViews from it and setText writes into the next one.
		mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				// create new textView and set its gravity and size
				TextView myText = new TextView(SpeciesDetailActivity.this);
				myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				myText.setTextSize(20);
				return myText;
			}
		});

		// Every title change slides in from the left and slides out to the right.
		Animation in = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_in_left);
		Animation out = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);

		mSwitcher.setInAnimation(in);
		mSwitcher.setOutAnimation(out);

		// Set initial text
		mSwitcher.setText(textToShow[curIndex]);
		
		tvDescription = (TextView)findViewById(R.id.tvDetail);
		tvDescription.setText(mTextIds[curIndex]);

		imageSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		// makeView below supplies the ImageViews that the ImageSwitcher alternates between.
		imageSwitcher.setFactory(this);

		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		// The fade animations apply only until the first swipe, which replaces them with slide
		// animations that stay for the rest of the activity.
		imageSwitcher.setImageResource(imageList[curIndex]);

		imageSwitcher.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN keeps this view receiving the rest of the gesture,
				// so the ACTION_UP branch can run. Moves and other actions return false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = (int) event.getX();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					upX = (int) event.getX();

					// A drag of more than 100 pixels to the right goes to the previous species,
					// wrapping from 0 to the last index. For example, downX 300 and upX 450 give
					// 150, so index 0 becomes 4.
					if ((upX - downX) > 100) {
						curIndex--;
						if (curIndex < 0)
							curIndex = imageList.length - 1;

						imageSwitcher.setInAnimation(AnimationUtils
								.loadAnimation(SpeciesDetailActivity.this,
										R.anim.slide_in_left));
						imageSwitcher.setOutAnimation(AnimationUtils
								.loadAnimation(SpeciesDetailActivity.this,
										R.anim.slide_out_right));

						imageSwitcher.setImageResource(imageList[curIndex]);
						tvDescription.setText(mTextIds[curIndex]);
						mSwitcher.setText(textToShow[curIndex]);
					} else if ((downX - upX) > 100) {
						curIndex++;
						if (curIndex > 4)
							curIndex = 0;

						imageSwitcher.setInAnimation(AnimationUtils
								.loadAnimation(SpeciesDetailActivity.this,
										R.anim.slide_in_right));
						imageSwitcher.setOutAnimation(AnimationUtils
								.loadAnimation(SpeciesDetailActivity.this,
										R.anim.slide_out_left));

						imageSwitcher.setImageResource(imageList[curIndex]);
						tvDescription.setText(mTextIds[curIndex]);
						mSwitcher.setText(textToShow[curIndex]);
					}
					return true;
				} else {
					return false;
				}
			}
		});

	}

	@Override
	public View makeView() {
		ImageView i = new ImageView(this);
		// FIT_CENTER scales each drawable to fit inside the switcher while keeping its aspect
		// ratio.
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return i;
	}

	/**
	 * Starts HuntingTips for the menu_tips id and SpeciesActivity for the menu_species id; other
	 * ids do nothing.
	 */
	public void customItemClick(View v){
		if(v.getId() == R.id.menu_tips){
			Intent intent = new Intent(this, HuntingTips.class);
			startActivity(intent);
		}else if(v.getId() == R.id.menu_species){
			Intent intent = new Intent(this, SpeciesActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, SpeciesActivity.class);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			Intent i = new Intent(this, SpeciesActivity.class);
			startActivity(i);
			break;
			
		case R.id.menu_tips:
			Intent intent = new Intent(this, HuntingTips.class);
			startActivity(intent);
			break;
		case R.id.menu_species:
			Intent intent1 = new Intent(this, SpeciesActivity.class);
			startActivity(intent1);
			break;

		}
		return super.onOptionsItemSelected(item);
	}
}
