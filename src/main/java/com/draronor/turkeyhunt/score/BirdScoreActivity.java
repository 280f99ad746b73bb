/*
 * Lets the user enter a turkey's weight, beard length and both spur lengths through picker
 * dialogs, then shows a combined score. Tapping a field opens a dialog seeded with the last
 * confirmed model. When the user taps Done, the dialog stores the numeric value, sets a 0/1 filled
 * flag, recomputes textFillCount and calls showScore. showScore animates one of four bird images
 * into view for each field filled. The score button computes weight + 10 × (left + right spur) + 2
 * × beard, and shows it only when all four fields have been filled.
 */
package com.draronor.turkeyhunt.score;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.utils.LengthPickerDialog;
import com.draronor.turkeyhunt.utils.WeightPickerDialog;

public class BirdScoreActivity extends Activity implements View.OnClickListener {
	ImageView ivBirdFill, ivBirdEmpty, ivBird75, ivBird50, ivBird25;
	Button btnScore;
	EditText etWeight, etBeard, etLeftSpur, etRightSpur;
	NumberPicker inches, fraction, pounds, ounce;
	TextView tvScore;
	SharedPreferences prefs_mp;
	/**
	 * Each filled flag is only ever set to 1, so textFillCount, the sum of the four flags, stays
	 * between 0 and 4 and never falls. It drives both showScore and the score gate.
	 */
	private int weightFilled = 0, lSpurFilled = 0, rSpurFilled = 0,
			beardFilled = 0, textFillCount = 0;
	/**
	 * Copied from the confirmed models' getWeight or getLength, and 0 until the matching field is
	 * picked.
	 */
	double weight, leftSpur, rightSpur, beard;
	/**
	 * Index i holds the label for i inches, from 0 to 40.
	 */
	String[] inchArr = new String[] { "0 in.", "1 in.", "2 in.", "3 in.",
			"4 in.", "5 in.", "6 in.", "7 in.", "8 in.", "9 in.", "10 in.",
			"11 in.", "12 in.", "13 in.", "14 in.", "15 in.", "16 in.",
			"17 in.", "18 in.", "19 in.", "20 in.", "21 in.", "22 in.",
			"23 in.", "24 in.", "25 in.", "26 in.", "27 in.", "28 in.",
			"29 in.", "30 in.", "31 in.", "32 in.", "33 in.", "34 in.",
			"35 in.", "36 in.", "37 in.", "38 in.", "39 in.", "40 in." };
	/**
	 * Index i holds the label for i/16 inch, so index 4 is "1/4\"".
	 */
	String[] fractionArr = new String[] { "0\"", "1/16\"", "1/8\"", "3/16\"",
			"1/4\"", "5/16\"", "3/8\"", "7/16\"", "1/2\"",
			"9/16\"",
			"5/8\"",
			"11/16\"",
			"3/4\"",
			"13/16\"",
			"7/8\"",
			"15/16\""
	};
	/**
	 * Index i holds the label for i pounds, from 0 to 50.
	 */
	String[] poundsArr = new String[] { "0 lb","1 lb","2 lb","3 lb","4 lb","5 lb","6 lb","7 lb","8 lb","9 lb",
			"10 lb",
			"11 lb",
			"12 lb",
			"13 lb",
			"14 lb",
			"15 lb",
			"16 lb",
			"17 lb",
			"18 lb",
			"19 lb",
			"20 lb",
			"21 lb",
			"22 lb",
			"23 lb",
			"24 lb",
			"25 lb",
			"26 lb",
			"27 lb",
			"28 lb",
			"29 lb",
			"30 lb",
			"31 lb",
			"32 lb",
			"33 lb",
			"34 lb",
			"35 lb",
			"36 lb",
			"37 lb",
			"38 lb",
			"39 lb",
			"40 lb",
			"41 lb",
			"42 lb",
			"43 lb",
			"44 lb",
			"45 lb",
			"46 lb",
			"47 lb",
			"48 lb",
			"49 lb",
			"50 lb"
	};
	/**
	 * Index i holds the label for i ounces, from 0 to 15.
	 */
	String[] ozArr = new String[] { "0 oz.","1 oz.","2 oz.","3 oz.","4 oz.","5 oz.","6 oz.","7 oz.","8 oz.","9 oz.",
			"10 oz.",
			"11 oz.",
			"12 oz.",
			"13 oz.",
			"14 oz.",
			"15 oz."
	};
	/**
	 * Each model holds the last value confirmed with Done, or null before the first Done. It is
	 * handed to the next dialog for that field.
	 */
	LengthModel beardModel, leftModel, rightModel;
	WeightModel weightModel;
	Dialog lengthPicker, weightPicker;
	/**
	 * Records the last length field tapped. The weight branch does not set it.
	 */
	private int viewID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bird_score);
		// Turning on home-as-up makes the action bar icon deliver android.R.id.home to
		// onOptionsItemSelected.
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		// Sends one app-view hit each time the activity is created.
		Tracker t = ((HSGlobal) getApplication())
				.getTracker(HSGlobal.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.AppViewBuilder().build());

		initUI();
	}

	private void initUI() {
		// Increments the shared "ScreenClick" counter each time this screen initialises. commit()
		// writes it synchronously before the views are set up.
		prefs_mp = getSharedPreferences("sync_file", Context.MODE_MULTI_PROCESS);
		int clickCount = prefs_mp.getInt("ScreenClick", 0);
		SharedPreferences.Editor editor = prefs_mp.edit();
		clickCount++;
		editor.putInt("ScreenClick", clickCount);
		editor.commit();
		
		ivBirdFill = (ImageView) findViewById(R.id.birdFill);
		ivBirdEmpty = (ImageView) findViewById(R.id.birdEmpty);
		ivBird75 = (ImageView) findViewById(R.id.bird75);
		ivBird50 = (ImageView) findViewById(R.id.bird50);
		ivBird25 = (ImageView) findViewById(R.id.bird25);
		btnScore = (Button) findViewById(R.id.btnScore);
		etWeight = (EditText) findViewById(R.id.etWeight);
		etBeard = (EditText) findViewById(R.id.etBeard);
		etLeftSpur = (EditText) findViewById(R.id.etLeftSpur);
		etRightSpur = (EditText) findViewById(R.id.etRightSpur);

		etWeight.setOnClickListener(this);
		etBeard.setOnClickListener(this);
		etLeftSpur.setOnClickListener(this);
		etRightSpur.setOnClickListener(this);

		tvScore = (TextView) findViewById(R.id.tvScore);
		btnScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Example: weight 20.5, spurs 1.0 and 1.25, beard 10 gives 20.5 + 22.5 + 20 =
				// 63.0, shown as "Your score is 63.0!".
				double score = weight + ((leftSpur + rightSpur) * 10) + beard
						* 2;

				// The score is shown only once all four flags are 1. Otherwise a toast is shown
				// and tvScore keeps any earlier text.
				if (textFillCount < 4) {

					Toast.makeText(getApplicationContext(),
							"Please fill all the boxes", Toast.LENGTH_SHORT)
							.show();

				} else {

					if (tvScore.getVisibility() == View.INVISIBLE) {
						tvScore.setVisibility(View.VISIBLE);
					}

					tvScore.setText("Congratulations!" + "\n"
							+ "Your score is " + score + "!");
				}

			}

		});

	}

	/**
	 * Maps textFillCount to the bird overlay images. Each image is animated only when its
	 * visibility actually changes, so repeated calls at the same count do nothing.
	 */
	private void showScore() {

		Animation bottom_up = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.bottom_up);
		Animation bottom_down = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.bottom_down);

		switch (textFillCount) {
		// With nothing filled, slides down every overlay that is showing.
		case 0:

			if (ivBird25.getVisibility() == View.VISIBLE) {
				ivBird25.startAnimation(bottom_down);
				ivBird25.setVisibility(View.INVISIBLE);
			}

			if (ivBird50.getVisibility() == View.VISIBLE) {
				ivBird50.startAnimation(bottom_down);
				ivBird50.setVisibility(View.INVISIBLE);
			}
			if (ivBird75.getVisibility() == View.VISIBLE) {
				ivBird75.startAnimation(bottom_down);
				ivBird75.setVisibility(View.INVISIBLE);
			}
			if (ivBirdFill.getVisibility() == View.VISIBLE) {
				ivBirdFill.startAnimation(bottom_down);
				ivBirdFill.setVisibility(View.INVISIBLE);
			}
			break;
		// Shows the 25% image and hides the higher overlays.
		case 1:

			if (ivBird25.getVisibility() == View.INVISIBLE) {
				ivBird25.startAnimation(bottom_up);
				ivBird25.setVisibility(View.VISIBLE);
			}

			if (ivBird50.getVisibility() == View.VISIBLE) {
				ivBird50.startAnimation(bottom_down);
				ivBird50.setVisibility(View.INVISIBLE);
			}
			if (ivBird75.getVisibility() == View.VISIBLE) {
				ivBird75.startAnimation(bottom_down);
				ivBird75.setVisibility(View.INVISIBLE);
			}
			if (ivBirdFill.getVisibility() == View.VISIBLE) {
				ivBirdFill.startAnimation(bottom_down);
				ivBirdFill.setVisibility(View.INVISIBLE);
			}
			break;
		// Cases 2 to 4 only raise their own image. They rely on the count only growing, so the
		// lower images are already visible.
		case 2:

			if (ivBird50.getVisibility() == View.INVISIBLE) {
				ivBird50.startAnimation(bottom_up);
				ivBird50.setVisibility(View.VISIBLE);
			}

			break;
		case 3:

			if (ivBird75.getVisibility() == View.INVISIBLE) {
				ivBird75.startAnimation(bottom_up);
				ivBird75.setVisibility(View.VISIBLE);
			}

			break;
		case 4:

			if (ivBirdFill.getVisibility() == View.INVISIBLE) {
				ivBirdFill.startAnimation(bottom_up);
				ivBirdFill.setVisibility(View.VISIBLE);
			}

			break;
		}
	}

	@Override
	protected void onStop() {
		// Reports the activity stop to Google Analytics before the framework's own onStop.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		// Reports the activity start to Google Analytics.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	/**
	 * Opens HomeActivity instead of running the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, HomeActivity.class);
		startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			Intent i = new Intent(this, HomeActivity.class);
			startActivity(i);
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles taps on the four input fields. Each tap creates a new picker dialog whose Done
	 * callback writes back into this activity's fields.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.etBeard:

			viewID = R.id.etBeard;
			LengthPickerDialog dp = new LengthPickerDialog(this, beardModel,
					new LengthPickerDialog.LengthPickerListener() {

						@Override
						public void OnDoneButton(Dialog datedialog, LengthModel l) {
							datedialog.dismiss();
							beardModel = l;

							etBeard.setText(l.getInches() + " "
									+ l.getFraction());
							beard = l.getLength();
							beardFilled = 1;
							// The count is recomputed from the flags rather than incremented, so
							// picking the beard twice still counts once.
							textFillCount = beardFilled + lSpurFilled
									+ rSpurFilled + weightFilled;
							showScore();
						}

						@Override
						public void OnCancelButton(Dialog datedialog) {
							// Cancelling leaves the model, value and flag unchanged.
							datedialog.cancel();
						}
					});
			dp.show();

			break;
		case R.id.etWeight:
			WeightPickerDialog weight_dp = 
			new WeightPickerDialog(this, weightModel,
					new WeightPickerDialog.WeightPickerListener() {

						@Override
						public void OnDoneButton(Dialog datedialog,
								WeightModel l) {
							datedialog.dismiss();
							weightModel = l;

							etWeight.setText(l.getPounds() + " " + l.getOunces());
							weight = l.getWeight();
							weightFilled = 1;
							textFillCount = beardFilled + lSpurFilled
									+ rSpurFilled + weightFilled;
							showScore();
						}

						@Override
						public void OnCancelButton(Dialog datedialog) {
							datedialog.cancel();
						}
					});
			weight_dp.show();

			break;
		case R.id.etRightSpur:

			viewID = R.id.etRightSpur;
			LengthPickerDialog rightDp = new LengthPickerDialog(this, rightModel,
					new LengthPickerDialog.LengthPickerListener() {

						@Override
						public void OnDoneButton(Dialog datedialog, LengthModel l) {
							datedialog.dismiss();
							rightModel = l;

							etRightSpur.setText(l.getInches() + " "
									+ l.getFraction());

							rightSpur = l.getLength();
							rSpurFilled = 1;
							textFillCount = beardFilled + lSpurFilled
									+ rSpurFilled + weightFilled;
							showScore();
						}

						@Override
						public void OnCancelButton(Dialog datedialog) {
							datedialog.cancel();
						}
					});
			rightDp.show();

			break;
		case R.id.etLeftSpur:

			viewID = R.id.etLeftSpur;
			LengthPickerDialog leftDp = new LengthPickerDialog(this, leftModel,
					new LengthPickerDialog.LengthPickerListener() {

						@Override
						public void OnDoneButton(Dialog datedialog, LengthModel l) {
							datedialog.dismiss();
							leftModel = l;

							etLeftSpur.setText(l.getInches() + " "
									+ l.getFraction());

							leftSpur = l.getLength();
							lSpurFilled = 1;
							textFillCount = beardFilled + lSpurFilled
									+ rSpurFilled + weightFilled;
							showScore();
						}

						@Override
						public void OnCancelButton(Dialog datedialog) {
							datedialog.cancel();
						}
					});
			leftDp.show();
			break;
		}

	}

}
