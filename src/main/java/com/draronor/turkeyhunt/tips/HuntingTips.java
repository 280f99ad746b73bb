/*
 * Lists seventeen tip headings and opens TipsDetailActivity for the one tapped. It passes the list
 * position as "INDEX" and a boolean "NWTF" chosen by that position. The list order comes from
 * stringId, so the position sent is also the index into that array. Back, the action bar's home
 * icon and the species menu item all start SpeciesActivity; Back also finishes this screen.
 */
package com.draronor.turkeyhunt.tips;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.species.SpeciesActivity;

public class HuntingTips extends Activity {
	

	private TipsListAdapter tipsAdapter;
    private ListView lv;
    /**
     * Order matters: a heading's place in this array is the INDEX the detail screen receives, and
     * the NWTF switch below is keyed to these positions.
     */
    private Integer[] stringId = {R.string.tips_header_1,R.string.tips_header_2,R.string.tips_header_3,R.string.tips_header_4,
    							  R.string.tips_header_5,R.string.tips_header_6,R.string.tips_header_7,R.string.tips_header_8,
    							  R.string.tips_header_9,R.string.tips_header_10,R.string.tips_header_11,R.string.tips_header_12,
    							  R.string.tips_header_13,R.string.tips_header_14,R.string.tips_header_15,R.string.tips_header_16,
    							  R.string.tips_header_17};
    
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.hunting_tips_layout);
        
        ActionBar ab = getActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        // Replaces the options set by the calls above with exactly show-home, home-as-up and
        // show-custom, so the title stays hidden.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);

	    LayoutParams layout = new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);	    
	    View mActionBarView = getLayoutInflater().inflate(R.layout.custom_tips_menu, null);
	    ab.setCustomView(mActionBarView, layout); 
	   
	    
        lv = (ListView) findViewById(R.id.lv);
        //Adapter
		tipsAdapter = new TipsListAdapter(this, stringId);
        //Set Custom Adapter
        
        lv.setAdapter(tipsAdapter);
        
        lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(HuntingTips.this,TipsDetailActivity.class);
				i.putExtra("INDEX", position);
				// Positions 0, 2, 5, 6, 7, 10, 11 and 12 send NWTF false. Every other position,
				// for example 3 or 16, falls to the default and sends true. Inserting a heading
				// into stringId shifts these positions.
				switch(position)
				{
					case 0:
					case 2:
					case 5:
					case 6:
					case 7:
					case 10:
					case 11:
					case 12:
						i.putExtra("NWTF", false);
						break;
					default:
						i.putExtra("NWTF", true);
				}
				
				startActivity(i);
			}
        	
		});
      
    }
    
	@Override
	public void onBackPressed() {
	    // Goes back to SpeciesActivity, clearing the screens above it, and finishes this one.
	    Intent i = new Intent(this,SpeciesActivity.class);
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	     return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Takes the clicked View. Only the menu_species id does anything, and other ids fall through.
	 */
	public void customItemClick(View v){
		switch(v.getId()){
			case R.id.menu_species:
				//show species screen
				startActivity(new Intent(this, SpeciesActivity.class));
				break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        Intent i = new Intent(this,SpeciesActivity.class);
			startActivity(i);
	        break;
	    case R.id.menu_species:
			//show species screen
			startActivity(new Intent(this, SpeciesActivity.class));
			break;
	    }
	    // The super result is returned even after home or species has been handled.
	    return super.onOptionsItemSelected(item);
	}
	

	/**
	 * Adapter over string resource ids. getView inflates a new tips_row for every position without
	 * using convertView and sets its header from values[position].
	 */
	private class TipsListAdapter extends ArrayAdapter<Integer> {
	  private final Context context;
	  private Integer[] values;
	  /**
	   * Holds only the most recently built row's header, since each getView call overwrites it.
	   */
	  private TextView tvHeader;
	  
	  public TipsListAdapter(Context context, Integer[] objects) {
	    super(context, R.layout.tips_row, objects);
	    this.context = context;
	    this.values = objects;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.tips_row, parent, false);
	    int textID = values[position];
	    tvHeader = (TextView) rowView.findViewById(R.id.tvHeader);
	    tvHeader.setText(textID);
	    return rowView;
	  }
	}
}
