/*
 * Lists a player's upcoming matches, one row each with matchweek, opponent and kickoff. The
 * PlayerInfo comes through the one-argument constructor; onCreateView keeps the inflater and finds
 * the list, and onViewCreated fills it. With the no-argument constructor mPlayerInfo stays null
 * and the list stays empty.
 */
package com.cytalix.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.widgets.PlayerInfo;
import com.cytalix.app.components.api.widgets.players.Match;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class PlayerFixtureFragment extends Fragment {
	LayoutInflater mInflater;
	PlayerInfo mPlayerInfo;
	LinearLayout mUpcomingMatchesLayout;

	public PlayerFixtureFragment() {
	}

	public PlayerFixtureFragment(PlayerInfo playerInfo) {
		mPlayerInfo = playerInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View root = inflater.inflate(R.layout.player_fixture_layout, null);
		mUpcomingMatchesLayout = (LinearLayout) root
				.findViewById(R.id.upcoming_matches);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both checks leave the list empty when there is no player data or no upcoming matches.
		if (mPlayerInfo != null && mPlayerInfo.getUpcomingMatches() != null) {
			populateMatches(mPlayerInfo.getUpcomingMatches());
		}
	}

	private void populateMatches(List<Match> matches) {
		if (matches != null) {
			for (Match item : matches) {
				View v = mInflater.inflate(R.layout.player_match_item, null);
				TextView matchweek = (TextView) v.findViewById(R.id.matchweek);
				TextView opponent = (TextView) v.findViewById(R.id.opponent);
				TextView date = (TextView) v.findViewById(R.id.date);
				matchweek.setText(CytaLixClient.format("%d",
						item.getMatchDay()));
				// Opponent alias followed by the side in brackets, as "alias (side)".
				opponent.setText(CytaLixClient.format(Locale.US, "%s (%s)",
						item.getTeamAlias(), item.getSide()));
				// No locale is given, so month abbreviations follow the device's default language.
				DateFormat formatter = new SimpleDateFormat("dd MMM HH:mm");
				date.setText(formatter.format(item.getDate()));
				mUpcomingMatchesLayout.addView(v);
			}
		}
	}
}
