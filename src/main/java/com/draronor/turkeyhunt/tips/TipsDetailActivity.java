/*
 * Shows one hunting tip at a time: a header and a styled body, each in a `TextSwitcher` that
 * slides between entries. `curIndex` selects the same position in `headerID` and `textID`, and
 * `formatString` turns the text at that index into bold or underlined spans. The starting tip
 * comes from the launching `Intent`. Horizontal swipes on the body step `curIndex` backward or
 * forward, wrapping at both ends, and redraw both switchers; the tip shown and its credit are kept
 * across a recreation. The action bar, the Back key and the custom menu views all start other
 * activities.
 */
package com.draronor.turkeyhunt.tips;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.species.SpeciesActivity;

public class TipsDetailActivity extends Activity {
	/**
	 * `headerID` and `textID` are parallel tables with 17 entries each, both read with `curIndex`.
	 * Wrap-around uses `headerID.length`, so `textID` must keep the same length.
	 */
	private Integer[] headerID = {
			R.string.tips_header_1,
			R.string.tips_header_2,
			R.string.tips_header_3,
			R.string.tips_header_4,
			R.string.tips_header_5,
			R.string.tips_header_6,
			R.string.tips_header_7,
			R.string.tips_header_8,
			R.string.tips_header_9,
			R.string.tips_header_10,
			R.string.tips_header_11,
			R.string.tips_header_12,
			R.string.tips_header_13,
			R.string.tips_header_14,
			R.string.tips_header_15,
			R.string.tips_header_16,
			R.string.tips_header_17
	};
	
	private Integer[] textID = {
			R.string.tips_1,
			R.string.tips_2,
			R.string.tips_3,
			R.string.tips_4,
			R.string.tips_5,
			R.string.tips_6,
			R.string.tips_7,
			R.string.tips_8,
			R.string.tips_9,
			R.string.tips_10,
			R.string.tips_11,
			R.string.tips_12,
			R.string.tips_13,
			R.string.tips_14,
			R.string.tips_15,
			R.string.tips_16,
			R.string.tips_17
	};

	private TextSwitcher tsHeader, tsDetail;
	RelativeLayout nwtfLayout;
	/**
	 * Only sets the panel's visibility when the screen opens; after a swipe, the index switch
	 * decides it.
	 */
	private boolean fromNWTF = false;
	/**
	 * X positions in pixels of the last down and up touches on the detail switcher, compared to
	 * detect a swipe.
	 */
	int downX, upX;
	int curIndex = 0;
	
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    setContentView(R.layout.hunting_tips);
	    
	    ActionBar ab = getActionBar();
	    ab.setDisplayShowCustomEnabled(true);
	    ab.setDisplayShowTitleEnabled(false);
	    ab.setDisplayHomeAsUpEnabled(true);
	    ab.setHomeButtonEnabled(true);
	    ab.setDisplayOptions(
	    		ActionBar.DISPLAY_HOME_AS_UP |
		 		ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);

	    ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
			    ActionBar.LayoutParams.MATCH_PARENT,
			    ActionBar.LayoutParams.MATCH_PARENT   
	    );

	    View mActionBarView = getLayoutInflater().inflate(R.layout.custom_tips_menu, null);
		
	    ab.setCustomView(mActionBarView, layout);
	    
	    Intent i = getIntent();
	    // Defaults to the first tip. A value outside 0..16 makes the `headerID` lookup below throw
	    // `ArrayIndexOutOfBoundsException`.
	    curIndex = i.getIntExtra("INDEX", 0);
	    fromNWTF = i.getBooleanExtra("NWTF", false);
	    if (icicle != null) {
	    	curIndex = icicle.getInt("INDEX", curIndex);
	    	fromNWTF = icicle.getBoolean("NWTF", fromNWTF);
	    }
	    
	    tsHeader = (TextSwitcher) findViewById(R.id.headingSwitcher);
	    tsDetail = (TextSwitcher) findViewById(R.id.textSwitcher);
	    nwtfLayout = (RelativeLayout) findViewById(R.id.nwtfLayout);
	    
	    if (fromNWTF)
	    	nwtfLayout.setVisibility(View.VISIBLE);
	    else
	    	nwtfLayout.setVisibility(View.GONE);
	    
        // The factory builds the two `TextView`s the switcher alternates between, so both children
        // get the same size, colours and gravity.
        tsHeader.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView myText = new TextView(TipsDetailActivity.this);
				myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				myText.setTextSize(20);
				myText.setTextColor(getResources().getColor(R.color.Ivory));
				myText.setBackgroundColor(getResources().getColor(R.color.ActionBar));
				return myText;
			}
		});
        
	    tsDetail.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView myText = new TextView(TipsDetailActivity.this);
				myText.setPadding(10, 5, 10, 5);
				myText.setTextColor(Color.BLACK);
				myText.setBackgroundColor(getResources().getColor(R.color.Beige));
				return myText;
			}
		});
	    
	    // The same two `Animation` objects are given to both switchers, so header and body slide
	    // in from the left and out to the right together.
	    Animation in = AnimationUtils.loadAnimation(this,
                android.R.anim.slide_in_left);
	    Animation out = AnimationUtils.loadAnimation(this,
                android.R.anim.slide_out_right);
	   
		tsHeader.setInAnimation(in);
	    tsHeader.setOutAnimation(out);
	    tsHeader.setText(getString(headerID[curIndex]));
	    
	    tsDetail.setInAnimation(in);
	    tsDetail.setOutAnimation(out);
	        
	    // The formatted text goes into the hidden child and is then flipped in with `showNext`,
	    // which plays the animations. The same steps repeat after each swipe.
	    TextView t = (TextView) tsDetail.getNextView();
	    t.setText(formatString(), TextView.BufferType.SPANNABLE);
	    tsDetail.showNext();
	        
	    tsDetail.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for `ACTION_DOWN` claims the gesture, so the matching `ACTION_UP`
				// reaches this listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = (int) event.getX();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					upX = (int) event.getX();

					// user swiped from left to right
					if (upX - downX > 100) {
						curIndex -= 1;
						// Wraps backward: from tip 0 the index becomes 16.
						if (curIndex < 0)
							curIndex = headerID.length - 1;

						tsHeader.setText(getString(headerID[curIndex]));
						
				        TextView t = (TextView) tsDetail.getNextView();
				        t.setText(formatString(), TextView.BufferType.SPANNABLE);
				        tsDetail.showNext();
				        
				        // Visibility of `nwtfLayout` is fixed per tip index. It is hidden for 0,
				        // 2, 5, 6, 7, 10, 11 and 12 and shown for every other index.
				        switch (curIndex) {
				        case 0:
				        case 2:
				        case 5:
				        case 6:
				        case 7:
				        case 10:
				        case 11:
				        case 12:
				        	nwtfLayout.setVisibility(View.GONE);
				        	break;
				        default:
				        	nwtfLayout.setVisibility(View.VISIBLE);
				        }
					} 
					// user swiped from right to left
					else if (downX - upX > 100) {
						curIndex += 1;
						// Wraps forward: from tip 16 the index returns to 0.
						if (curIndex > headerID.length - 1)
							curIndex = 0;
						
						tsHeader.setText(getString(headerID[curIndex]));

				        TextView t = (TextView) tsDetail.getNextView();
				        t.setText(formatString(), TextView.BufferType.SPANNABLE);
				        tsDetail.showNext();		
				        
				        switch (curIndex) {
				        case 0:
				        case 2:
				        case 5:
				        case 6:
				        case 7:
				        case 10:
				        case 11:
				        case 12:
				        	nwtfLayout.setVisibility(View.GONE);
				        	break;
				        default:
				        	nwtfLayout.setVisibility(View.VISIBLE);
				        }
					}
					// Every up event is consumed, whether or not it passed the swipe threshold.
					return true;
				}
				
				// Other actions, such as move or cancel, are left unhandled.
				return false;
			}
		});
	}

	/**
	 * Loads the string for `curIndex` and adds spans at fixed character offsets, with start
	 * inclusive and end exclusive. The offsets are tied to the exact text of each resource:
	 * editing a tip string moves them, and an end past the text length makes `setSpan` throw.
	 * Indexes 1, 7 and 8 come back without styling.
	 */
	private SpannableString formatString() {		
		SpannableString text = new SpannableString(getResources().getString(textID[curIndex]));		
		switch (curIndex) {
		case 0: 
			text.setSpan(new StyleSpan(Typeface.BOLD), 274, 294, 0);
			break;
		case 2:
			text.setSpan(new StyleSpan(Typeface.BOLD), 241, 257, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 879, 895, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 906, 929, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 1299, 1310, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 1926, 1937, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 1943, 1948, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 2618, 2627, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 3227, 3239, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 3499, 3511, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 3875, 3894, 0);
			break;
		case 3:
			// Underline spans start at offset 0, styling the opening characters; this applies to
			// indexes 3, 4, 9, 13 and 14.
			text.setSpan(new UnderlineSpan(), 0, 28, 0);
			break;
		case 4:
			text.setSpan(new UnderlineSpan(), 0, 23, 0);
			break;
		case 5:
			text.setSpan(new StyleSpan(Typeface.BOLD), 1114, 1122, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 1138, 1141, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 1878, 1891, 0);
			break;
		case 6:
			text.setSpan(new StyleSpan(Typeface.BOLD), 621, 636, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 644, 657, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 995, 1003, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 1018, 1021, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 2217, 2232, 0);
			break;
		case 9:
			text.setSpan(new UnderlineSpan(), 0, 34, 0);
			break;
		case 10:
			text.setSpan(new StyleSpan(Typeface.BOLD), 4, 21, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 790, 808, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 898, 915, 0);
			break;			
		case 11:
			text.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 408, 423, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 788, 805, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 2067, 2082, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 2678, 2700, 0);
			break;
		case 12:
			text.setSpan(new StyleSpan(Typeface.BOLD), 357, 364, 0);
			break;			
		case 13:
			text.setSpan(new UnderlineSpan(), 0, 43, 0);
			break;
		case 14:
			text.setSpan(new UnderlineSpan(), 0, 11, 0);
			break;
		case 15:
			text.setSpan(new StyleSpan(Typeface.BOLD), 619, 653, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 1788, 1823, 0);
			text.setSpan(new StyleSpan(Typeface.BOLD), 3090, 3102, 0);
			break;
		case 16:
			text.setSpan(new StyleSpan(Typeface.BOLD), 126, 138, 0);		
			break;
		default:
			//do nothing
		}

		return text;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("INDEX", curIndex);
		outState.putBoolean("NWTF", nwtfLayout.getVisibility() == View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back goes to `HuntingTips`, clearing the screens above it, and finishes this activity.
		Intent i = new Intent(this, HuntingTips.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Chooses the target by the clicked view's id; any other id does nothing.
	 */
	public void customItemClick(View v) {
		  if (v.getId() == R.id.menu_tips) {
			  startActivity(new Intent(this, HuntingTips.class));
		  } else if (v.getId() == R.id.menu_species) {
			  startActivity(new Intent(this, SpeciesActivity.class));
		  }
	 }
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 // Home and `menu_tips` both open `HuntingTips`. Unmatched ids fall through, and the
		 // superclass result is returned in every case.
		 switch(item.getItemId()) {
		 case android.R.id.home:
			 Intent i = new Intent(this, HuntingTips.class);
		     startActivity(i);
			 break;
		 case R.id.menu_tips:
			 startActivity(new Intent(this, HuntingTips.class));
			 break;
		 case R.id.menu_species:
			 startActivity(new Intent(this, SpeciesActivity.class));
			 break;
		 }
		 return super.onOptionsItemSelected(item);
    }
}
