/*
 * Pages through the user's points one matchweek per page, with previous and next arrows and a
 * header naming the shown matchweek. onViewCreated requests TeamPoints through a PointsTask when
 * the client has none. populateTeam then builds one LatestPointsFieldFragment per matchweek in the
 * available min..max range and selects the current game week. onTaskComplete stores fetched points
 * on the client and rebuilds the pager. A page-change listener keeps the header and arrow
 * visibility in step with the selected page, and tapping a player opens PlayerInfoActivity for
 * that player's id.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.PointsTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.points.TeamPoints;
import com.cytalix.app.widgets.PlayerFieldItemLayout;

import java.util.ArrayList;
import java.util.List;

public class LatestPointsActivityFragment_VIEWPAGER extends BaseFragment implements
		OnTaskCompleteListener
{
	/**
	 * Created in onCreateView, so getTeam must not be called before the view exists; completions
	 * come back to onTaskComplete.
	 */
	AsyncTaskManager				mAsyncTaskManager;

	private TextView				mDeadLine;

	private ViewPager				mViewPager;
	private View					mButtonNext;
	private View					mButtonPrevious;

	View.OnClickListener			onPlayerClick	= new View.OnClickListener()
													{
														@Override
														public void onClick(View v)
														{

															PlayerFieldItemLayout view = (PlayerFieldItemLayout) v;
															Intent intent = new Intent(getContext(),
																	PlayerInfoActivity.class);
															intent.putExtra("player_id", view
																	.getPlayer().getId());
															startActivity(intent);
														}
													};

	@Override
	protected String getTitle()
	{
		return getResources().getString(R.string.latest_points_title);
	}

	/**
	 * Valid only after onCreateView has run, since mDeadLine is bound there.
	 */
	public void setDeadline(String text)
	{
		mDeadLine.setText(text);
	}

	public interface OnDataLoadedListener
	{
		public void onTeamLoaded();

		public void onFixturesLoaded();

	}

	/**
	 * Kept in registration order, duplicates included, and notified by updateTeam.
	 */
	private List<OnDataLoadedListener>	mOnDataLoadedListeners	= new ArrayList<OnDataLoadedListener>();

	public void addOnOnDataLoadedListener(OnDataLoadedListener listener)
	{
		mOnDataLoadedListeners.add(listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.latest_points_fragment,
				null);

		mAsyncTaskManager = new AsyncTaskManager(getContext(),
				this);

		mDeadLine = (TextView) root.findViewById(R.id.deadline);
		mViewPager = (ViewPager) root.findViewById(R.id.viewpager);
		mButtonNext = root.findViewById(R.id.btn_next);
		mButtonPrevious = root.findViewById(R.id.btn_previous);

		mButtonNext.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int current = mViewPager.getCurrentItem();
				// The guard stops at the last page; with five pages, index 4 does not advance.
				if (current < mViewPager.getAdapter().getCount() - 1)
					mViewPager.setCurrentItem(current + 1,
							true);
			}
		});

		mButtonPrevious.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int current = mViewPager.getCurrentItem();
				// The guard stops at index 0, so the first page never moves back.
				if (current > 0)
					mViewPager.setCurrentItem(current - 1,
							true);
			}
		});

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				// The adapter returns the stored fragment for the current index, and the matchweek
				// it reports becomes the header text.
				int currentItem = mViewPager.getCurrentItem();
				LatestPointsFieldFragment fragment = (LatestPointsFieldFragment) ((LatestPointsFragmentStatePagerAdapter) mViewPager
						.getAdapter()).getItem(currentItem);
				int matchweek = fragment.getMatchweek();
				mDeadLine.setText(CytaLixClient.format(getResources().getString(
						R.string.latest_points_matchweek),
						matchweek));
				// The next arrow hides on the last page and the previous arrow on the first; a
				// single-page range hides both.
				if (currentItem < mViewPager.getAdapter().getCount() - 1)
					mButtonNext.setVisibility(View.VISIBLE);
				else
					mButtonNext.setVisibility(View.GONE);
				if (currentItem > 0)
					mButtonPrevious.setVisibility(View.VISIBLE);
				else
					mButtonPrevious.setVisibility(View.GONE);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Fetch only when nothing is cached. populateTeam still runs and does nothing while the
		// points are null.
		if (mClient.getTeamPoints() == null)
			getTeam(null);

		populateTeam();
	}

	public void updateTeam()
	{
		for (OnDataLoadedListener listener : mOnDataLoadedListeners)
		{
			// Each listener is wrapped separately, so one throwing listener does not stop the
			// others from being notified.
			try
			{
				listener.onTeamLoaded();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void getTeam(Integer matchweek)
	{
		PointsTask task = new PointsTask(getContext(),
				matchweek);
		mAsyncTaskManager.setupTask(task);
	}

	private void populateTeam()
	{
		TeamPoints teamPoints = mClient.getTeamPoints();
		if (teamPoints != null)
		{
			mDeadLine.setText(CytaLixClient.format(getResources().getString(
					R.string.latest_points_matchweek),
					teamPoints.getGameWeek()));
			// Builds one page per matchweek from min to max inclusive. For min 3, max 7 and game
			// week 5, five pages are built and selected becomes 5 - 3 = 2. If the game week lies
			// outside the range, selected stays 0.
			List<LatestPointsFieldFragment> mFragments = new ArrayList<LatestPointsFieldFragment>();
			int selected = 0;
			for (int i = mClient.getTeamPoints().getAvailable().getMin(); i <= mClient
					.getTeamPoints().getAvailable().getMax(); i++)
			{
				LatestPointsFieldFragment fragment = new LatestPointsFieldFragment();
				Bundle arg = new Bundle();
				arg.putInt("matchweek",
						i);
				fragment.setArguments(arg);
				mFragments.add(fragment);
				if (i == mClient.getTeamPoints().getGameWeek())
					selected = i - mClient.getTeamPoints().getAvailable().getMin();
			}
			// A fresh adapter on the child fragment manager is built on every call, so a completed
			// fetch replaces the whole page set.
			LatestPointsFragmentStatePagerAdapter adapter = new LatestPointsFragmentStatePagerAdapter(
					getChildFragmentManager());
			adapter.setFragments(mFragments);
			mViewPager.setAdapter(adapter);

			// The adapter must be set before selecting a page. setCurrentItem does not report a
			// page change when the target is already current, so the arrows are set here directly
			// instead of relying on onPageSelected.
			mViewPager.setCurrentItem(selected);

			if (selected < mFragments.size() - 1)
				mButtonNext.setVisibility(View.VISIBLE);
			else
				mButtonNext.setVisibility(View.GONE);
			if (selected > 0)
				mButtonPrevious.setVisibility(View.VISIBLE);
			else
				mButtonPrevious.setVisibility(View.GONE);

			if (!mClient.isFbShowed() && mClient.getTeamStatus().showPointsAfterSignin())
			{
			}
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		if (task != null)
		{
			if (task.isCancelled())
			{
				Toast.makeText(getContext(),
						R.string.task_cancelled,
						Toast.LENGTH_LONG)
						.show();
			}
			else
			{
				Object result = null;
				try
				{
					result = task.get();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Storing the exception sends a failed get into the error dialog below instead
					// of the success branch.
					result = e;
				}
				// Null means success. Any other result is cast to Exception, and its translated
				// message is shown.
				if (result == null)
				{
					if (task instanceof PointsTask)
					{
						PointsTask ctask = (PointsTask) task;
						mClient.setTeamPoints(ctask.getTeamPoints());
						populateTeam();
					}
				}
				else
				{
					Exception ex = (Exception) result;
					AlertDialog alertDialog = new AlertDialog.Builder(getContext())
							.setMessage(mClient.translate(ex.getMessage()))
							.setNeutralButton(
									mClient.translate(getResources().getString(R.string.ok)),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
										}
									})
							.create();
					alertDialog.show();
				}
			}
		}
	}

	/**
	 * Serves the fragments given to setFragments by position. Its count is the list size, so the
	 * pager shows no pages until populateTeam supplies a list.
	 */
	class LatestPointsFragmentStatePagerAdapter extends FragmentPagerAdapter
	{
		List<LatestPointsFieldFragment>	mFragments	= new ArrayList<LatestPointsFieldFragment>();

		public void setFragments(List<LatestPointsFieldFragment> fragments)
		{
			// The list is kept by reference, so later changes to the caller's list show through
			// getItem and getCount.
			mFragments = fragments;
		}

		public LatestPointsFragmentStatePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return mFragments.get(position);
		}

		@Override
		public int getCount()
		{
			return mFragments.size();
		}

	}
}
