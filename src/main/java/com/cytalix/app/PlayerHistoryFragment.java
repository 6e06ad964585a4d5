/*
 * Lists a player's per-matchweek history as stacked cards, one inflated player_matchweek view per
 * history entry, each with its own rows of statistics. The PlayerInfo given to the constructor is
 * read only once the view exists. onCreateView keeps the inflater and the history container.
 * onViewCreated then sorts the history and fills that container, and populatePlayerStat adds one
 * stats_item row per statistic to each card.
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
import com.cytalix.app.components.api.widgets.players.PlayerHistoryItem;
import com.cytalix.app.components.api.widgets.players.PlayerStatisticsItem;

import java.util.Collections;
import java.util.List;

/**
 * The constructor takes its data directly instead of through arguments, which lint flags; the
 * no-argument constructor lets the system recreate this fragment, which then shows no history.
 */
@SuppressLint("ValidFragment")
public class PlayerHistoryFragment extends Fragment {

	PlayerInfo mPlayerInfo;
	LinearLayout mHistoryLayout;
	LayoutInflater mInflater;
	
	public PlayerHistoryFragment() {
	}
	
	public PlayerHistoryFragment( PlayerInfo info ) {
		mPlayerInfo = info;
	}
	
	/**
	 * Keeps the inflater because populateHistory and populatePlayerStat inflate every card and row
	 * later, after onCreateView has returned.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		View root = inflater.inflate( R.layout.player_history_layout, null );
		
		mHistoryLayout = (LinearLayout) root.findViewById(R.id.history);
		
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// A fragment built with the no-argument constructor, or a player with no history, leaves
		// the container as it was inflated.
		if( mPlayerInfo != null && mPlayerInfo.getHistory() != null ) {
			populateHistory( mPlayerInfo.getHistory() );
		}
	}

	private void populateHistory(List<PlayerHistoryItem> history) {
		// Sorts the given list in place by PlayerHistoryItem's own ordering, so the cards appear
		// in that order and the caller's list stays reordered.
		Collections.sort( history );
		
		// Clearing first means a second call replaces the cards instead of appending a duplicate
		// set.
		mHistoryLayout.removeAllViews();
		
		for( PlayerHistoryItem playerHistoryItem : history ) {
			View view = mInflater.inflate( R.layout.player_matchweek, null );
			
			TextView header_left = (TextView) view.findViewById(R.id.header_left);
			TextView header_right = (TextView) view.findViewById(R.id.header_right);
			TextView total = (TextView) view.findViewById(R.id.total);
			LinearLayout stats = (LinearLayout) view.findViewById(R.id.stats);
			
			header_left.setText( CytaLixClient.format( "Matchweek %d", playerHistoryItem.getMatchWeek() ) );
			header_right.setText( playerHistoryItem.getGameName() );
			total.setText( CytaLixClient.format( "%d", playerHistoryItem.getMatchWeekPoints() ) );
			
			populatePlayerStat( stats, playerHistoryItem.getPlayerStatistics() );
			
			mHistoryLayout.addView( view );
		}
	}

	private void populatePlayerStat(LinearLayout layout, List<PlayerStatisticsItem> stats) {
		// A null statistics list leaves the card with only its header and total.
		if( stats != null ) {
			for( PlayerStatisticsItem playerStatisticsItem : stats ) {
				View v = mInflater.inflate( R.layout.stats_item, null );
				
				TextView title = (TextView) v.findViewById(R.id.title);
				TextView value = (TextView) v.findViewById(R.id.value);
				TextView points = (TextView) v.findViewById(R.id.points);
				
				title.setText( playerStatisticsItem.getTitle() );
				value.setText( CytaLixClient.format( "%d", playerStatisticsItem.getValue() ) );
				points.setText( CytaLixClient.format( "%d", playerStatisticsItem.getScore() ) );
				
				layout.addView(v);
			}
		}
	}

}
