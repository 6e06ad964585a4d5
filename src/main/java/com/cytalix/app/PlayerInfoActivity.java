/*
 * Shows one player's profile by starting a background fetch of PlayerInfo for the id in the
 * launching intent. When the task reports back, it fills the header views and hands the same
 * PlayerInfo to three fragments in a ViewPager. Three text tabs and the pager are kept in step:
 * tapping a tab and swiping a page both end in select, which restyles the tabs and moves the pager
 * only when it is not already on that page. A cancelled fetch closes the activity, and so does a
 * failed one once the user dismisses its alert.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalix.app.async.WidgetsGetPlayerInfoTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.adapters.EplFragmentPagerAdapter;
import com.cytalix.app.components.api.widgets.PlayerInfo;
import com.cytalix.app.io.IOUtilities;

import java.util.Locale;

public class PlayerInfoActivity extends BaseActivity implements OnTaskCompleteListener {

	private AsyncTaskManager mAsyncTaskManager;
	private ImageView mShirt;
	private TextView mName;
	private TextView mClub;
	private TextView mValue;
	private TextView mSummary;
	private TextView mHistory;
	private TextView mFixture;
	private ViewPager mContent;
	/**
	 * Tab views in pager order, so an index here is the same as the page position used by select
	 * and onPageSelected.
	 */
	TextView mTabs[];
	CytaLixClient mClient;
	
	/**
	 * Null until the player task completes; populateItems does nothing while it is null.
	 */
	PlayerInfo mPlayerInfo;
	
	public final static String EXTRA_PLAYER_ID = "player_id";
	private int mPlayerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The no-title feature must be requested before setContentView, which is why it comes
    	// first.
    	requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate(savedInstanceState);
        
        mClient = CytaLixClient.getInstance( getBaseContext() );
        
        setContentView(R.layout.player_info_layout);
        
        mAsyncTaskManager = new AsyncTaskManager( this, this );
        
        mShirt = (ImageView) findViewById(R.id.shirt);
        mName = (TextView) findViewById(R.id.name);
        mClub = (TextView) findViewById(R.id.club);
        mValue = (TextView) findViewById(R.id.value);
        mSummary = (TextView) findViewById(R.id.summary);
        mHistory = (TextView) findViewById(R.id.history);
        mFixture = (TextView) findViewById(R.id.fixture);
        mContent = (ViewPager) findViewById(R.id.content);
        mContent.addOnPageChangeListener( onPageChanged );
                
        // This order must match the fragment order given to the pager adapter in populateItems:
        // summary, history, fixture.
        mTabs = new TextView[] {mSummary, mHistory, mFixture};
        
        mSummary.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				select(0);
			}
		});
        
        mHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				select(1);
			}
		});
        
        mFixture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				select(2);
			}
		});

        
        // Callers must put the id as an int extra; getInt returns 0 when the key is absent.
        mPlayerId = getIntent().getExtras().getInt( EXTRA_PLAYER_ID );

        // The manager was given this activity, which implements OnTaskCompleteListener; the
        // finished task is handled in onTaskComplete.
        WidgetsGetPlayerInfoTask task = new WidgetsGetPlayerInfoTask( this, mPlayerId );
        mAsyncTaskManager.setupTask( task );
        
    }

    private void populateItems() {
    	if( mPlayerInfo != null ) {
	    	// Goalkeepers get the shirt image from the GK folder and every other position from its
	    	// parent folder, both picked by team alias.
	    	if( "Goalkeeper".equalsIgnoreCase( mPlayerInfo.getPlayer().getPosition() ) ) {
	    		IOUtilities.setDrawableToImageView( this, mShirt, "https://static.fantasy-shirts.example/static/design/shirts/android/GK/" + mPlayerInfo.getPlayer().getTeamAlias() + "@2x.png" );
	    	} else {
	    		IOUtilities.setDrawableToImageView( this, mShirt, "https://static.fantasy-shirts.example/static/design/shirts/android/" + mPlayerInfo.getPlayer().getTeamAlias() + "@2x.png" );
	    	}
	    	
	    	TextView red_info = (TextView) findViewById(R.id.red_info);
	    	
	    	// The news banner shows only when the player has non-empty news text and is removed
	    	// from the layout otherwise.
	    	if( !TextUtils.isEmpty( mPlayerInfo.getNews() ) ) {
	    		red_info.setText( mPlayerInfo.getNews() );
	    		red_info.setVisibility( View.VISIBLE );
	    	} else {
	    		red_info.setVisibility( View.GONE );
	    	}
	    	
	    	// Pre-styles the summary tab as selected because the pager opens on page 0, the
	    	// summary page.
	    	mSummary.setSelected( true );
	    	mSummary.setTypeface( EPLFormat.getRobotoMedium( this ));
	        mSummary.setTextColor( getResources().getColor( R.color.dusty_blue ) );
	        
	        mName.setText( mPlayerInfo.getPlayer().getName() );
	        mClub.setText( mPlayerInfo.getPlayer().getClub() );
	        // The price is shown as a pound sign, EPLFormat.formatDecimal's text and an m suffix,
	        // formatted under Locale.US.
	        mValue.setText( CytaLixClient.format( Locale.US, "\u00a3" + EPLFormat.formatDecimal(  mPlayerInfo.getPlayer().getPrice()) + "m"  ) );
	        
	        FragmentManager fm = getSupportFragmentManager();
	        // All three fragments receive the same PlayerInfo instance.
	        EplFragmentPagerAdapter adapter = new EplFragmentPagerAdapter( fm, 
	        		new PlayerSummaryFragment( mPlayerInfo ),
	        		new PlayerHistoryFragment( mPlayerInfo ),
	        		new PlayerFixtureFragment( mPlayerInfo ));
	        
	        mContent.setAdapter( adapter );
    	}
    }
    
    ViewPager.OnPageChangeListener onPageChanged = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int pos) {
			select( pos );
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

    private void select( int pos ) {
    	for( TextView tab : mTabs ) {
    		tab.setSelected( false );
    		tab.setTypeface( EPLFormat.getRobotoRegular( this ) );
    		tab.setTextColor( getResources().getColor( R.color.brownish_grey ) );
    	}
    	
    	mTabs[pos].setSelected( true );
    	mTabs[pos].setTypeface( EPLFormat.getRobotoMedium( this ) );
    	mTabs[pos].setTextColor( getResources().getColor( R.color.dusty_blue ) );
    
    	// Tapping History on page 0 runs select(1), which moves the pager to page 1. The resulting
    	// onPageSelected(1) calls select(1) again, and this check then skips a second move.
    	if( mContent.getCurrentItem() != pos )
    		mContent.setCurrentItem( pos, true );
    }
    
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if( task != null ) {
			if( task.isCancelled() ) {
				// Only a cancelled player fetch closes the screen; other cancelled tasks are
				// ignored.
				if( task instanceof WidgetsGetPlayerInfoTask ) {
					finish();
				}
			} else {
				
				Object result = null;
				
				try {
					// An exception from get is printed and leaves result null.
					result = task.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// a null result means the task succeeded; otherwise it holds the error
				if( result == null ) {
					if( task instanceof WidgetsGetPlayerInfoTask ) {
						WidgetsGetPlayerInfoTask gptask = (WidgetsGetPlayerInfoTask)task;
						mPlayerInfo = gptask.getPlayerInfo();
						
						populateItems();
						
					}
				} else {
					// A non-null result is taken to be an Exception. Its message goes through the
					// client's translation before display, as does the button label.
					Exception ex = (Exception) result;
					new AlertDialog.Builder(PlayerInfoActivity.this)
					.setMessage( mClient.translate( ex.getMessage() ) )
					.setNeutralButton( mClient.translate( getResources().getString(R.string.ok) ),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Dismissing the alert for a failed player fetch also finishes
									// the activity.
									if( task instanceof WidgetsGetPlayerInfoTask ) {
										finish();
									}
								}
							})
					.create()
					.show();
				}
				
			}
		}
	}
}
