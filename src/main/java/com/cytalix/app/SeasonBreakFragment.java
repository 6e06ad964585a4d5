package com.cytalix.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shown in place of the team screens while the game is closed between seasons.
 */
public class SeasonBreakFragment extends BaseFragment {
	@Override
	protected String getTitle() {
		return getContext().getString(R.string.season_break_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.season_break, null);
		((TextView) root.findViewById(R.id.text)).setText(mClient.translate(getResources().getString(R.string.season_over)));
		return root;
	}
}
