/*
 * Plays thirteen bundled call sounds, one row per sound, each row with a start/pause button, a
 * stop button and a progress bar. The int arrays are parallel by index, so index i ties the i-th
 * clip to the i-th button ids and bar id; initUI resolves the views and prepares one MediaPlayer
 * per row. The click listeners map button ids to a row index and call play or stop, which track a
 * single active row in row_position and a state for each row. A MediaObserver thread polls the
 * active player every 200 ms to move the bar and to reset the row when the clip ends. Back, Up and
 * onDestroy all stop the poller and release the players.
 */
package com.draronor.turkeyhunt.calls;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class TurkeyCallsActivity  extends Activity {

    private SharedPreferences prefs_mp;
    private Handler mHandler = new Handler();

    /**
     * Clip order fixes the row index: entry i here belongs to pbID[i], ibStartID[i] and
     * ibStopID[i], so all four arrays must keep the same length and order that the loops and
     * switches assume for 13 rows.
     */
    private Integer[] sound_clips = {R.raw.cluck, R.raw.purr, R.raw.cluck_and_purr, R.raw.tree_call,
            R.raw.assembly_call, R.raw.cackle, R.raw.plain_yelp, R.raw.excited_yelp,
            R.raw.cutt, R.raw.putt, R.raw.gobble, R.raw.owl_hoot, R.raw.crow_call};

    private Integer[] pbID = {R.id.pb1, R.id.pb2, R.id.pb3, R.id.pb4, R.id.pb5, R.id.pb6, R.id.pb7, R.id.pb8,
            R.id.pb9, R.id.pb10, R.id.pb11, R.id.pb12, R.id.pb13};

    private Integer[] ibStartID = {R.id.ib1, R.id.ib2, R.id.ib3, R.id.ib4, R.id.ib5, R.id.ib6, R.id.ib7, R.id.ib8,
            R.id.ib9, R.id.ib10, R.id.ib11, R.id.ib12, R.id.ib13};

    private Integer[] ibStopID = {R.id.ib_1, R.id.ib_2, R.id.ib_3, R.id.ib_4, R.id.ib_5, R.id.ib_6, R.id.ib_7,
            R.id.ib_8, R.id.ib_9, R.id.ib_10, R.id.ib_11, R.id.ib_12, R.id.ib_13};

    /**
     * Playback state for each row, used by play, stop and the poller: 0 idle, 1 playing, 2 paused.
     */
    private int[] state = new int[13];

    private ProgressBar[] audioBars = new ProgressBar[13];
    private MediaPlayer[] mPlayer = new MediaPlayer[13];
    private ImageButton[] stopBtns = new ImageButton[13];
    private ImageButton[] startBtns = new ImageButton[13];

    /**
     * Index of the row that last started playing, or -1 before any row has been tapped; the poller
     * and stop act only on this row.
     */
    private int row_position = -1;
    private int last_track = -1;

    private boolean running = true;
    private boolean playing = false;

    private String RES_PREFIX = "android.resource://com.draronor.turkeyhunt/";

    /**
     * Poller for the active row; it is replaced on each start and told to stop when the row
     * changes, when the row is stopped or when the screen closes.
     */
    private MediaObserver observer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.turkey_calls_2);

        // setup home button for the action bar
        ActionBar ab = getActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        Tracker tracker = ((HSGlobal) getApplication())
                .getTracker(HSGlobal.TrackerName.APP_TRACKER);

        // Send a screen view.
        tracker.send(new HitBuilders.AppViewBuilder().build());


        initUI();
        // Counts visits to this screen in the shared ScreenClick preference; commit writes
        // synchronously before onCreate returns, and MODE_MULTI_PROCESS lets other processes
        // reading the same file see the count.
        prefs_mp = getSharedPreferences("sync_file", Context.MODE_MULTI_PROCESS);
        int count = prefs_mp.getInt("ScreenClick",0);
        SharedPreferences.Editor edit = prefs_mp.edit();
        count++;
        edit.putInt("ScreenClick",  count);
        edit.commit();
    }

    /**
     * Must run after setContentView, because findViewById returns views from that layout; each
     * player is created already prepared, so play can call start on it straight away.
     */
    private void initUI(){
        for(int i = 0; i < 13; i++){
            startBtns[i] = (ImageButton) findViewById(ibStartID[i]);
            stopBtns[i] = (ImageButton) findViewById(ibStopID[i]);
            audioBars[i] = (ProgressBar) findViewById(pbID[i]);
            startBtns[i].setOnClickListener(mStartListener);
            stopBtns[i].setOnClickListener(mStopListener);
            mPlayer[i] = MediaPlayer.create(this, sound_clips[i]);
            // The bar works in percent, matching the 0 to 100 value the poller computes.
            audioBars[i].setMax(100);
        }
    }

    /**
     * Maps the tapped start button's id to its row index; ids not listed are ignored.
     */
    private View.OnClickListener mStartListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.ib1:
                    play(0);
                    break;
                case R.id.ib2:
                    play(1);
                    break;
                case R.id.ib3:
                    play(2);
                    break;
                case R.id.ib4:
                    play(3);
                    break;
                case R.id.ib5:
                    play(4);
                    break;
                case R.id.ib6:
                    play(5);
                    break;
                case R.id.ib7:
                    play(6);
                    break;
                case R.id.ib8:
                    play(7);
                    break;
                case R.id.ib9:
                    play(8);
                    break;
                case R.id.ib10:
                    play(9);
                    break;
                case R.id.ib11:
                    play(10);
                    break;
                case R.id.ib12:
                    play(11);
                    break;
                case R.id.ib13:
                    play(12);
                    break;

            }

        }
    };

    /**
     * Maps a stop button's id to its row index; stop itself does nothing for any row that is not
     * the active one.
     */
    private View.OnClickListener mStopListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            playing = false;

            switch (v.getId()) {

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
    protected void onDestroy(){

        // Stopping the poller first keeps it from reading a player that is about to be released.
        if(observer != null){
            observer.stop();
        }
        // Any exception from a player is swallowed, so super.onDestroy is still reached.
        try{
            for(int i = 0; i < mPlayer.length; i++){
                if(mPlayer[i].isPlaying()){
                    mPlayer[i].stop();
                }
                if(mPlayer[i] != null && (!mPlayer[i].isPlaying())){
                    mPlayer[i].release();
                }
            }
        }catch(Exception ex){

        }

        super.onDestroy();
    }

    /* Sets the correct progress and resource for
     the audio track prompt. x is the array index*/
    private void play(int x){

        // Chooses the new state for row x. Tapping the active row toggles between playing and
        // paused (idle also goes to playing), the first tap of the session just claims the row,
        // and tapping another row tears down the old one first. Example: tapping row 2, then row 2
        // again, then row 5 gives state[2] = 1, then 2, then state[2] = 0 and state[5] = 1 with
        // row_position 5.
        if(row_position == x){

            if(state[x] == 1){
                state[x] = 2;
            }else if(state[x] == 2 || state[x] == 0){
                state[x] = 1;
            }

        }else if(row_position == -1){
            state[x] = 1;
            row_position = x;
        }else{

            // On a row switch, the old row's bar is hidden and its button shows play again, and
            // its player is stopped and reset so only one clip sounds at a time. The old poller is
            // stopped because it reads whichever row row_position names.
            audioBars[row_position].setVisibility(View.INVISIBLE);
            startBtns[row_position].setImageResource(R.drawable.ic_play);
            state[row_position] = 0;
            mPlayer[row_position].stop();
            mPlayer[row_position].reset();
            // A freshly created, prepared player for the new row makes it start from the beginning
            // rather than from where an earlier pause left it; the one it replaces is released.
            mPlayer[x].release();
            mPlayer[x] = MediaPlayer.create(this, sound_clips[x]);
            state[x] = 1;
            row_position = x;
            observer.stop();
        }

        // Each start spawns a new poller thread, so the bar resumes updating from the player's
        // current position.
        if(state[x] == 1){
            audioBars[x].setVisibility(View.VISIBLE);
            startBtns[x].setImageResource(R.drawable.ic_pause);
            mPlayer[x].start();
            observer = new MediaObserver();
            new Thread(observer).start();
        }

        // Pausing keeps the bar visible at its last position, so a later tap resumes from there.
        // The poller stops here; the resume starts a new one.
        if(state[x] == 2){
            audioBars[x].setVisibility(View.VISIBLE);
            startBtns[x].setImageResource(R.drawable.ic_play);
            mPlayer[x].pause();
            observer.stop();
        }

    }

    /**
     * Only the active row can be stopped. After reset a MediaPlayer is idle and cannot start
     * without a new data source, so the row gets a newly created player ready for the next play,
     * and the old one is released. The poller is stopped first, as it reads the active row's player.
     */
    private void stop(int x){
        if(row_position == x){
            observer.stop();
            startBtns[x].setImageResource(R.drawable.ic_play);
            audioBars[x].setVisibility(View.INVISIBLE);
            state[x] = 0;
            mPlayer[x].stop();
            mPlayer[row_position].reset();
            mPlayer[x].release();
            mPlayer[x] = MediaPlayer.create(this, sound_clips[x]);
        }
    }

    /**
     * Background loop that mirrors the active player's position onto its bar until stop() is
     * called or the clip reaches its end. The flag is atomic because stop() is called from the UI
     * thread while run() reads it on its own thread.
     */
    private class MediaObserver implements Runnable {

        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop() {
            stop.set(true);
        }

        @Override
        public void run() {

            while (!stop.get()) {

                // row_position is read once on every pass, so the loop follows whichever row is
                // active at that moment, and the updates posted below act on that same row.
                final int row = row_position;
                int now = mPlayer[row].getCurrentPosition();
                int total = mPlayer[row].getDuration();

                /* Updates the progress and turns off the
                        audio progress bar when the track ends */

                int progress = (now * 100)/total;
                // The +2 lets the bar reach full width before the last poll. With now at 4900 ms
                // and total at 5000 ms, progress is 98, the bar is set to 100, and the check below
                // ends the loop.
                audioBars[row].setProgress(progress+2);

                if(progress+2 >= 100){
                    stop.set(true);
                    // The view updates are posted to run on the UI thread, because this loop runs
                    // on its own thread.
                    audioBars[row].post(new Runnable() {

                        @Override
                        public void run(){
                            audioBars[row].setVisibility(View.INVISIBLE);
                        }
                    });

                    startBtns[row].post(new Runnable() {

                        @Override
                        public void run(){
                            startBtns[row].setImageResource(R.drawable.ic_play);
                        }
                    });

                    // Setting the row back to idle means the next tap on it starts playback
                    // instead of pausing.
                    state[row] = 0;
                }

                try {
                    // Polls five times a second.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStop() {

        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();

    }

    @Override
    protected void onStart() {

        // Start the analytics tracking

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();

    }

    @Override
    public void onBackPressed() {

        // Opens the home screen, then stops the poller and releases every player before the
        // default back handling finishes this activity; failures while releasing are ignored.
        Intent in = new Intent(this, HomeActivity.class);
        startActivity(in);

        if(observer != null){
            observer.stop();
        }
        try{
            for(int i = 0; i < mPlayer.length; i++){
                if(mPlayer[i].isPlaying()){
                    mPlayer[i].stop();
                }
                if(mPlayer[i] != null && (!mPlayer[i].isPlaying())){
                    mPlayer[i].release();
                }
            }
        }catch(Exception ex){}

        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the matching id launches the home screen, frees the players and closes this screen,
        // as Back does; every id, that one included, then reaches the superclass call, whose result
        // is returned.
        switch (item.getItemId()) {
            //Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent in = new Intent(this, HomeActivity.class);
                startActivity(in);

                if(observer != null){
                    observer.stop();
                }
                try{
                    for(int i = 0; i < mPlayer.length; i++){
                        if(mPlayer[i].isPlaying()){
                            mPlayer[i].stop();
                        }
                        if(mPlayer[i] != null && (!mPlayer[i].isPlaying())){
                            mPlayer[i].release();
                        }
                    }
                }catch(Exception ex){}
                finish();

        }
        return super.onOptionsItemSelected(item);

    }
}
