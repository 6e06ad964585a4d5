/*
 * Shows one squad slot, with shirt image, name, value line and captain badge, filled from a
 * current Player or from a separately held deleted player. Child views are looked up lazily on
 * first use, so the children must exist before any setter runs. The mode picks whether the value
 * line shows points, next match or price. A cancel button shown while changing resets that state
 * and reports the click, and touches outside a central band are not handled.
 */
package com.cytalix.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalix.app.R;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.io.IOUtilities;

public class PlayerFieldItemLayout extends LinearLayout
{
	/**
	 * Values for mMode; any other value, including the initial 0, makes the value line show the
	 * formatted price.
	 */
	public static final int MODE_SHOW_POINTS = 1;
	public static final int MODE_SHOW_NEXT_MATCHES = 2;
	
	ImageView shirt;
	ImageView badge_captain;
	ImageView btn_cancel;
	TextView name;
	TextView price;
	View player_info;
	private Player mPlayer;
	/**
	 * Player drawn greyed with the empty-shirt image when no current player is set; setPlayer with
	 * a non-null player clears it.
	 */
	private Player mDeletedPlayer;
	private boolean mChanging;
	private PlayerFieldItemLayout mRelatedView;
	private OnClickListener mOnCancelClickListener;
	private boolean mInitialized = false;
	int mMode;
	
	public PlayerFieldItemLayout(Context context)
	{
		super(context);
	}

	public PlayerFieldItemLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PlayerFieldItemLayout(Context context, AttributeSet attrs,
			int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	private void initViews()
	{
		// If a lookup throws, the flag stays false and the lookup is retried on the next call.
		if (!mInitialized)
		{
			try
			{
				price = (TextView) findViewById(R.id.price);
				btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
				player_info = findViewById(R.id.player_info);
				name = (TextView) findViewById(R.id.name);
				shirt = (ImageView) findViewById(R.id.shirt);
				badge_captain = (ImageView) findViewById(R.id.badge_captain);
				
				mInitialized = true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public void setMode(int mode)
	{
		mMode = mode;
		
		initViews();
		
		// Only the current player is redrawn here; a deleted player keeps its old value text until
		// setDeletedPlayer or update runs again.
		if (mPlayer != null)
		{
			switch (mMode)
			{
				case MODE_SHOW_POINTS:
					price.setText(EPLFormat.formatDecimal(mPlayer.getScore()));
					
					// A player with score 0 and 0 minutes played shows "-", overwriting the
					// formatted zero just set.
					if (mPlayer.getScore() == 0 && mPlayer.getMinsPlayed() == 0)
					{
						price.setText("-");
					}
					
					break;
				case MODE_SHOW_NEXT_MATCHES:
					price.setText(mPlayer.getNextGame());
					break;
				default:
					price.setText(CytaLixClient.format(getResources().getString(R.string.price_format), mPlayer.getPrice()));
					break;
			}
		}
	}
	
	public void setOnCancelClickListener(OnClickListener onCancelClickListener)
	{
		mOnCancelClickListener = onCancelClickListener;
	}
	
	public void setChanging(boolean changing)
	{
		initViews();
		
		// The flag is set before the view work, so it changes even if the button access fails and
		// the exception is swallowed below.
		mChanging = changing;
		
		try
		{
			if (mChanging)
			{
				btn_cancel.setVisibility(View.VISIBLE);
				btn_cancel.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Leaving the changing state hides the button first; the listener then
						// receives this layout, not the button, as its view.
						PlayerFieldItemLayout.this.setChanging(false);
						
						if (mOnCancelClickListener != null)
						{
							mOnCancelClickListener.onClick(PlayerFieldItemLayout.this);
						}
					}
				});
			}
			else
			{
				btn_cancel.setVisibility(View.GONE);
			}
		}
		catch (Exception ex)
		{
			
		}
	}
	
	public boolean isChanging()
	{
		return mChanging;
	}

	public PlayerFieldItemLayout getRelatedView()
	{
		return mRelatedView;
	}

	public void setRelatedView(PlayerFieldItemLayout relatedView)
	{
		mRelatedView = relatedView;
	}

	public Player getDeletedPlayer()
	{
		return mDeletedPlayer;
	}

	public void setDeletedPlayer(Player deletedPlayer)
	{
		mDeletedPlayer = deletedPlayer;
		
		// A null argument only clears the field and leaves whatever is on screen.
		if (mDeletedPlayer != null)
		{
			initViews();
			
			IOUtilities.setDrawableToImageView(getContext(), shirt, "https://static.kitstore.example/static/design/shirts/android/EMPTY@2x.png");
			name.setText(mDeletedPlayer.getName());
			switch (mMode)
			{
				case MODE_SHOW_POINTS:
					price.setText(EPLFormat.formatDecimal(mDeletedPlayer.getScore()));
					
					if (mDeletedPlayer.getScore() == 0 && mDeletedPlayer.getMinsPlayed() == 0)
					{
						price.setText("-");
					}
					
					break;
				case MODE_SHOW_NEXT_MATCHES:
					price.setText(mDeletedPlayer.getNextGame());
					break;
				default:
					price.setText(CytaLixClient.format(getResources().getString(R.string.price_format), mDeletedPlayer.getPrice()));
					break;
			}
			player_info.setBackgroundResource(R.drawable.rectangle_player_gray);
			player_info.setVisibility(View.VISIBLE);
		}
	}
	
	public void update()
	{
		// Order matters: a non-null current player clears mDeletedPlayer, so the second call then
		// does nothing; with no current player the slot is first blanked and then redrawn with the
		// deleted player.
		setPlayer(mPlayer);
		setDeletedPlayer(mDeletedPlayer);
	}

	public void setPlayer(Player player)
	{
		initViews();
		
		mPlayer = player;
		
		if (mPlayer != null)
		{
			// A real player supersedes any deleted one held for this slot.
			mDeletedPlayer = null;
			if (player.isDeleted())
			{
				IOUtilities.setDrawableToImageView(getContext(), shirt, "https://static.kitstore.example/static/design/shirts/android/EMPTY@2x.png");
				player_info.setBackgroundResource(R.drawable.rectangle_player_gray);
			}
			else
			{
				if (mPlayer.isGoalkeeper())
				{
					IOUtilities.setDrawableToImageView(getContext(), shirt, "https://static.kitstore.example/static/design/shirts/android/GK/" + mPlayer.getTeamAlias() + "@2x.png");
				}
				else
				{
					IOUtilities.setDrawableToImageView(getContext(), shirt, "https://static.kitstore.example/static/design/shirts/android/" + mPlayer.getTeamAlias() + "@2x.png");
				}
				
				// Status is matched ignoring case; "injury" and "red" both give the red
				// background, and any other status leaves the background set by an earlier call.
				if ("normal".equalsIgnoreCase(mPlayer.getStatus()))
				{
					player_info.setBackgroundResource(R.drawable.rectangle_player_green);
				}
				else if ("injury".equalsIgnoreCase(mPlayer.getStatus()))
				{
					player_info.setBackgroundResource(R.drawable.rectangle_player_red);
				}
				else if ("red".equalsIgnoreCase(mPlayer.getStatus()))
				{
					player_info.setBackgroundResource(R.drawable.rectangle_player_red);
				}
			}
			name.setText(mPlayer.getName());
			
			switch (mMode)
			{
				case MODE_SHOW_POINTS:
					price.setText(EPLFormat.formatDecimal(mPlayer.getScore()));
					
					if (mPlayer.getScore() == 0 && mPlayer.getMinsPlayed() == 0)
					{
						price.setText("-");
					}
					
					break;
				case MODE_SHOW_NEXT_MATCHES:
					price.setText(mPlayer.getNextGame());
					break;
				default:
					price.setText(CytaLixClient.format(getResources().getString(R.string.price_format), mPlayer.getPrice()));
					break;
			}
			player_info.setVisibility(View.VISIBLE);
			
			if (mPlayer.isCaptain())
			{
				badge_captain.setImageResource(R.drawable.ic_captain);
			}
			else
			{
				badge_captain.setImageDrawable(null);
			}
		}
		else
		{
			// With no player the slot is blanked but mDeletedPlayer is kept, so update can draw it
			// afterwards.
			IOUtilities.setDrawableToImageView(getContext(), shirt, "https://static.kitstore.example/static/design/shirts/android/EMPTY@2x.png");
			badge_captain.setImageDrawable(null);
			name.setText("");
			price.setText("");
			player_info.setVisibility(View.GONE);
		}
	}
	
	public Player getPlayer()
	{
		return mPlayer;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only touches within 100dp around the horizontal center are handled
		final int max_wid = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
		
		// Both halves use integer division; at density 2 the band is 200 px, so on a 400 px wide
		// view a touch at x 90 lies 110 from the centre 200 and is ignored with false, while x 120
		// lies 80 away and goes to the parent handler.
		if (!(Math.abs(getWidth() / 2 - event.getX()) > max_wid / 2))
		{
			return super.onTouchEvent(event);
		}
		else
		{
			return false;
		}
	}
}
