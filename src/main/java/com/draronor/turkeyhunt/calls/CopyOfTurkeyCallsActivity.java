/*
 * Shows 13 turkey-call rows, each with a play button, a stop button, a progress bar and its own
 * MediaPlayer, all built in onCreate. Start clicks flip one shared playing flag and pass the row
 * index to play(), which restores the previously active row and then starts, pauses or switches
 * players. Stop clicks go to stop(), which hides the row's controls and gives the row a new
 * player. Back and Up both launch HomeActivity and close this screen.
 */
package com.draronor.turkeyhunt.calls;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class CopyOfTurkeyCallsActivity extends Activity{
	private Handler mHandler = new Handler();
	private MediaPlayer mediaPlayer;
	/**
	 * Parallel arrays: index i in sound_clips, pbID, ibStartID and ibStopID describe the same row,
	 * and the 13-slot arrays below are filled in that order. Adding a call means adding an entry
	 * to all four and raising every 13.
	 */
	private Integer[] sound_clips = {
			R.raw.cluck,
			R.raw.purr,
			R.raw.cluck_and_purr,
			R.raw.tree_call,
			R.raw.assembly_call,
			R.raw.cackle,
			R.raw.plain_yelp,
			R.raw.excited_yelp,
			R.raw.cutt,
			R.raw.putt,
			R.raw.gobble,
			R.raw.owl_hoot,
			R.raw.crow_call
	};
	private Integer[] pbID = {
			R.id.pb1,R.id. pb2,R.id. pb3,R.id. pb4,R.id. pb5,R.id. pb6,R.id. pb7,R.id. pb8,R.id. pb9,R.id. pb10,R.id. pb11,R.id. pb12,R.id. pb13
	};
	private Integer[] ibStartID = {
			R.id.ib1,R.id. ib2,R.id. ib3,R.id. ib4,R.id. ib5,R.id. ib6,R.id. ib7,R.id. ib8,R.id. ib9,R.id. ib10,R.id. ib11,R.id. ib12,R.id. ib13
	};
	private Integer[] ibStopID={
			R.id.ib_1,R.id. ib_2,R.id. ib_3,R.id. ib_4,R.id. ib_5,R.id. ib_6,R.id. ib_7,R.id. ib_8,R.id. ib_9,R.id. ib_10,R.id. ib_11,R.id. ib_12,R.id. ib_13
	};
	private ListView lv;
	private ProgressBar audioBars[]= new ProgressBar[13];
	private MediaPlayer mPlayer[]= new MediaPlayer[13];
	private ImageButton stopBtns[]= new ImageButton[13];
	private ImageButton startBtns[]= new ImageButton[13];
	/**
	 * row_position is the row last clicked to play. last_track is the row play() last handled and
	 * stays -1 until the first play, which is how play() tells a first press from a repeat or a
	 * switch.
	 */
	private int row_position=-1;
	private int last_track = -1;
	private boolean running = true;
	/**
	 * One flag for all rows: every start click flips it and every stop click clears it, so it
	 * follows the click sequence rather than any single row.
	 */
	private boolean playing = false;
	private String RES_PREFIX = "android.resource://com.draronor.turkeyhunt/";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.turkey_calls_2);

		// Enables the Up affordance that onOptionsItemSelected handles through android.R.id.home.
		ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		
		initUI();
		
	}
	
	private void initUI(){
		// Must run after setContentView. Each ID has to exist in turkey_calls_2, or
		// setOnClickListener throws NullPointerException. All 13 players are created up front and
		// held together.
		for(int i=0;i<13;i++){
			startBtns[i] = (ImageButton) findViewById(ibStartID[i]);
			stopBtns[i]= (ImageButton) findViewById(ibStopID[i]);
			audioBars[i]=(ProgressBar)findViewById(pbID[i]);
			startBtns[i].setOnClickListener(mStartListener);
			stopBtns[i].setOnClickListener(mStopListener);
			mPlayer[i] = MediaPlayer.create(this, sound_clips[i]);
		}
		// Each bar's maximum is its clip's length. A player from create is already prepared, so
		// prepareAsync throws IllegalStateException there and the trace is printed.
		for(int i=0;i<13;i++){
			try {
				audioBars[i].setMax(mPlayer[i].getDuration());
				mPlayer[i].prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	private View.OnClickListener mStartListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The flag flips before dispatch. The first click on ib1 sets it true and play(0)
			// starts player 0; a second click sets it false and play(0) pauses it.
			playing = !playing;
			switch(v.getId()){
			case R.id.ib1:
				row_position = 0;
				play(0);
				break;
			case R.id.ib2:
				row_position = 1;
				play(1);
				break;
			case R.id.ib3:
				row_position = 2;
				play(2);
				break;
			case R.id.ib4:
				row_position = 3;
				play(3);
				break;
			case R.id.ib5:
				row_position = 4;
				play(4);
				break;
			case R.id.ib6:
				row_position = 5;
				play(5);
				break;
			case R.id.ib7:
				row_position = 6;
				play(6);
				break;
			case R.id.ib8:
				row_position = 7;
				play(7);
				break;
			case R.id.ib9:
				row_position = 8;
				play(8);
				break;
			case R.id.ib10:
				row_position = 9;
				play(9);
				break;
			case R.id.ib11:
				row_position = 10;
				play(10);
				break;
			case R.id.ib12:
				row_position = 11;
				play(11);
				break;
			case R.id.ib13:
				row_position = 12;
				play(12);
				break;
			}
		}
	};

	private View.OnClickListener mStopListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Cleared here, so the next start click on any row flips it back to true.
			playing = false;
			switch(v.getId()){
			case R.id.ib_1:
				stop(0);
				break;
			case R.id.ib_2:
				stop(1);
				break;
			case R.id.ib_3:
				stop(2);
				break;
			case R.id.ib_4:
				stop(3);
				break;
			case R.id.ib_5:
				stop(4);
				break;
			case R.id.ib_6:
				stop(5);
				break;
			case R.id.ib_7:
				stop(6);
				break;
			case R.id.ib_8:
				stop(7);
				break;
			case R.id.ib_9:
				stop(8);
				break;
			case R.id.ib_10:
				stop(9);
				break;
			case R.id.ib_11:
				stop(10);
				break;
			case R.id.ib_12:
				stop(11);
				break;
			case R.id.ib_13:
				stop(12);
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		for(int i=0;i<13;i++){
			mPlayer[i].release();
		}
		super.onDestroy();
	}
	
	/**
	 * Hides the previously active row's stop button and bar and restores its play icon before
	 * showing the controls for position. With no previous track, or the same track again, playing
	 * decides between start and pause: for example, last_track 3, position 3 and playing false
	 * pauses player 3.
	 */
	private void play(int position){
		if(last_track != -1){
			stopBtns[last_track].setVisibility(View.INVISIBLE);
			startBtns[last_track].setImageResource(R.drawable.ic_play);
			audioBars[last_track].setVisibility(View.INVISIBLE);
		}
		stopBtns[position].setVisibility(View.VISIBLE);
		startBtns[position].setImageResource(R.drawable.ic_pause);
		audioBars[position].setVisibility(View.VISIBLE);
		if(last_track == -1){
			if(playing){
				if(!mPlayer[position].isPlaying())
					mPlayer[position].start();
			}else{
				if(mPlayer[position].isPlaying())
					mPlayer[position].pause();
			}
		}else{
			if(last_track == position){
				if(playing){
					if(!mPlayer[position].isPlaying())
						mPlayer[position].start();
				}else{
					if(mPlayer[position].isPlaying())
						mPlayer[position].pause();
				}
			}else{
				// switching tracks: recreate the previous player
				if(mPlayer[last_track].isPlaying()){
					mPlayer[last_track].stop();
				}
				mPlayer[last_track].release();
				
				try {
					mPlayer[last_track]= MediaPlayer.create(getApplicationContext(), sound_clips[last_track]);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				// A newly chosen row always starts, and the shared flag follows it, so the next
				// press on that row pauses it.
				playing = true;
				if(!mPlayer[position].isPlaying()){
					mPlayer[position].start();
				}
			}
		}
		// Recorded after all branching so the next call compares against this row.
		last_track = position;
	}
	
	/**
	 * Leaves last_track unchanged, so the next play() still treats the stopped row as the previous
	 * one. The stop call is guarded by isPlaying, so a paused player is only released. The row
	 * gets a newly created player, as a reset one has lost its data source and cannot play.
	 */
	private void stop(int position){
		if(last_track != -1){
			stopBtns[last_track].setVisibility(View.INVISIBLE);
			startBtns[last_track].setImageResource(R.drawable.ic_play);
			audioBars[last_track].setVisibility(View.INVISIBLE);
		}
		stopBtns[position].setVisibility(View.INVISIBLE);
		startBtns[position].setImageResource(R.drawable.ic_play);
		audioBars[position].setVisibility(View.INVISIBLE);
		if(mPlayer[position].isPlaying())
			mPlayer[position].stop();
		mPlayer[position].release();
		try {
			mPlayer[position] = MediaPlayer.create(getApplicationContext(), sound_clips[position]);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	    /**
	     * Polling loop that copies mediaPlayer's position into row_position's bar every 200 ms
	     * until stop() sets the flag. The AtomicBoolean lets another thread end the loop.
	     */
	    private class MediaObserver implements Runnable {
	        private AtomicBoolean stop = new AtomicBoolean(false);

	        public void stop() {
	            stop.set(true);
	        }

	        @Override
	        public void run() {
	            while (!stop.get()) {
	            	audioBars[row_position].setProgress((mediaPlayer.getCurrentPosition()));
	                try {
	                    Thread.sleep(200);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	    }
	   
    /**
     * Loops without sleeping until row_position's bar progress reaches its maximum. An exception
     * in the check is swallowed, and the while condition re-reads the bar.
     */
    private void updateTime(){
    	do {
    		try {
    			if(audioBars[row_position].getProgress() >= audioBars[row_position].getMax()) return;
    		} catch (Exception e) {
    		}
    	} while(audioBars[row_position].getProgress() < audioBars[row_position].getMax());
    }
    
    /**
     * Uses the application context, which outlives this activity.
     */
    void showMsg(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
    
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
    protected void onStart() {
    	super.onStart();
    }
	/**
	 * Starts HomeActivity, then the default handling finishes this activity, whose players
	 * onDestroy releases.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(CopyOfTurkeyCallsActivity.this, HomeActivity.class);
		startActivity(i);
		super.onBackPressed();
	}
	/**
	 * Up also launches HomeActivity and finishes this activity, as Back does, then falls through
	 * to super, whose default result is returned.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent i = new Intent(CopyOfTurkeyCallsActivity.this, HomeActivity.class);
                startActivity(i);
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
