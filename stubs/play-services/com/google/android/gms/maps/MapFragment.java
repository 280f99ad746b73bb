/*
 * Stand-in for the Play services MapFragment: a framework Fragment, declared in layouts, whose view
 * is a plain light panel (no tiles, no network) and whose getMap() gives its GoogleMap model.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public MapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout panel = new FrameLayout(inflater.getContext());
		panel.setBackgroundColor(0xFFE8E6E0);
		return panel;
	}

	public GoogleMap getMap() {
		return map;
	}
}
