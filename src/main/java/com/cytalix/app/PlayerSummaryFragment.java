/*
 * Shows a player's overview: position, selection percentage, total points, and a card for the
 * first entry of the latest matchweek list with one row per statistic. onCreateView keeps the
 * inflater and the target views, and onViewCreated fills them from the PlayerInfo passed to the
 * constructor. populateMatchWeek builds the card, and populatePlayerStat adds its rows.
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

import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.widgets.PlayerInfo;
import com.cytalix.app.components.api.widgets.players.PlayerMatchWeek;
import com.cytalix.app.components.api.widgets.players.PlayerStatisticsItem;

import java.util.List;

/**
 * The data is passed through the constructor, which lint flags; the no-argument constructor lets
 * the system recreate this fragment, which then shows no player data.
 */
@SuppressLint("ValidFragment")
public class PlayerSummaryFragment extends Fragment {

	PlayerInfo mPlayerInfo;
	TextView mPosition;
	TextView mSelectedBy;
	TextView mTotalPoints;
	LinearLayout mLastMatchweek;
	LayoutInflater mInflater;
	
	public PlayerSummaryFragment() {
	}
	
	public PlayerSummaryFragment(PlayerInfo info) {
		mPlayerInfo = info;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Kept for populateMatchWeek and populatePlayerStat, which inflate after this method
		// returns.
		mInflater = inflater;
		View root = inflater.inflate( R.layout.player_summary_layout, null );
		
		mPosition = (TextView) root.findViewById(R.id.position);
		mSelectedBy = (TextView) root.findViewById(R.id.selected_by);
		mTotalPoints = (TextView) root.findViewById(R.id.total_points);
		mLastMatchweek = (LinearLayout) root.findViewById(R.id.last_matchweek);
		
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A fragment recreated through the no-argument constructor has no data, so its views keep
		// their inflated contents.
		if( mPlayerInfo == null ) {
			return;
		}
		
		mPosition.setText( mPlayerInfo.getPlayer().getPosition() );
		// The selection share is formatted by EPLFormat.formatDecimal and followed by a percent
		// sign.
		mSelectedBy.setText( EPLFormat.formatDecimal( mPlayerInfo.getPlayer().getSelected() ) +"%" );
		mTotalPoints.setText( CytaLixClient.format("%d", mPlayerInfo.getPlayer().getTotalScore()) );
		
		if( mPlayerInfo.getLatestMatchWeek() != null && mPlayerInfo.getLatestMatchWeek().size() > 0 ) {
			
			// Only the first element is shown. It is cast to PlayerMatchWeek, so the list must
			// hold that type or the cast throws ClassCastException.
			populateMatchWeek( (PlayerMatchWeek) mPlayerInfo.getLatestMatchWeek().get(0) );
		}
		
	}

	private void populateMatchWeek(PlayerMatchWeek playerMatchWeek) {
		// Clearing before inflating keeps a single card in the container, so the findViewById
		// calls below find this card's views rather than an earlier copy's.
		mLastMatchweek.removeAllViews();
		// Passing the container as root attaches the inflated card to it, which is why the lookups
		// search mLastMatchweek.
		mInflater.inflate( R.layout.player_last_matchweek, mLastMatchweek );
		
		TextView header_left = (TextView) mLastMatchweek.findViewById(R.id.header_left);
		TextView header_right = (TextView) mLastMatchweek.findViewById(R.id.header_right);
		TextView total = (TextView) mLastMatchweek.findViewById(R.id.total);
		LinearLayout stats = (LinearLayout) mLastMatchweek.findViewById(R.id.stats);
		
		header_left.setText( CytaLixClient.format( "Matchweek %d", playerMatchWeek.getMatchWeek() ) );
		// The right header is blanked, while the history cards use it for the game name.
		header_right.setText( "" );
		total.setText( CytaLixClient.format( "%d", playerMatchWeek.getMatchWeekPoints() ) );
		
		populatePlayerStat( stats, playerMatchWeek.getPlayerStatistics() );
		
		
	}

	private void populatePlayerStat(LinearLayout layout, List<PlayerStatisticsItem> stats) {
		if( stats != null ) {
			for( PlayerStatisticsItem playerStatisticsItem : stats ) {
				// Uses a different row layout from the history tab's stats_item but fills the same
				// title, value and points fields.
				View v = mInflater.inflate( R.layout.last_matchweek_stats_item, null );
				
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
