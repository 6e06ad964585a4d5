/*
 * Shows the coin balance screen with two tabs: a top-up list of Play Store coin packs and a paged
 * payment history. Once the billing service binds, it re-verifies purchases the store still
 * reports as owned. It also builds one buy button per pack from the store's SKU details, sorted by
 * price. A buy click launches the store's purchase flow, and the result comes back through
 * onPurchaseComplete to a verification task. Tasks started through mAsyncTaskManager report to
 * onTaskComplete, which routes each result by task type, while pull-to-refresh runs its own
 * history task and handles that result itself.
 */
package com.cytalix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.cytalix.app.async.PaymentGoogleVerifyTask;
import com.cytalix.app.async.PaymentHistoryTask;
import com.cytalix.app.async.UserPofileTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.adapters.PaymentHistoryAdapter;
import com.cytalix.app.components.api.user.Profile;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BalanceFragment extends BaseFragment implements OnTaskCompleteListener,
		SwipeRefreshLayout.OnRefreshListener, BaseActivity.OnPurchaseCompleteListener {
	/**
	 * Request code passed with the store's buy intent sender when the purchase flow is launched.
	 */
	public static final int PURCHASE_SENDER_REQUEST_CODE = 1028;
	private TextView mMenuTopUp;
	private TextView mMenuHistory;
	private ListView mHistoryList;
	private View mTopupLayout;
	private View mHistoryLayout;
	/**
	 * Created when the history tab is first shown or a first page arrives, and replaced on every
	 * pull-to-refresh.
	 */
	private PaymentHistoryAdapter mAdapter;
	private static boolean sUpdate;

	AsyncTaskManager mAsyncTaskManager;
	/**
	 * True while a next-page request started by scrolling is pending; onTaskComplete clears it for
	 * any task outcome.
	 */
	private boolean mLoadingNextPage = false;
	SwipeRefreshLayout mRefreshLayout;
	ViewGroup mSkuList;
	/**
	 * Loaded by UserPofileTask from onViewCreated; its id becomes the developer payload of each
	 * purchase.
	 */
	Profile mUserProfile;
	/**
	 * Billing service stub, null until the binding connects and set back to null on disconnect.
	 */
	IInAppBillingService mService;

	public interface OnDataLoadedListener {
		public void onFixturesLoaded();

		public void onTeamLoaded();
	}

	@Override
	protected String getTitle() {
		return getResources().getString(R.string.balance_title);
	}

	public static void setUpdate(boolean update) {
		sUpdate = update;
	}

	@Override
	public void onPurchaseComplete(Intent data) {
		// The store returns the signed purchase JSON and its signature as extras of the purchase
		// result.
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Runs through the manager, so the outcome reaches onTaskComplete, which alerts whether
		// the payment was approved.
		mAsyncTaskManager.setupTask(new PaymentGoogleVerifyTask(getActivity(), purchaseData, dataSignature, mService));
	}

	private List<OnDataLoadedListener> mOnDataLoadedListeners = new ArrayList<OnDataLoadedListener>();

	public void addOnOnDataLoadedListener(OnDataLoadedListener listener) {
		mOnDataLoadedListeners.add(listener);
	}

	OnClickListener mOnPurchaseButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the product id stored on the button when its row was built from the
			// SKU details.
			String sku = (String) v.getTag();
			try {
				// Needs mUserProfile and mService; if either is still null, the exception is
				// caught below and the click only prints a trace.
				String developerPayload = Integer.toString(mUserProfile.getId());
				// Asks billing API version 3 for a buy intent for a one-time in-app product.
				Bundle buyIntentBundle = mService.getBuyIntent(3, getActivity().getPackageName(), sku, "inapp",
						developerPayload);
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				((BaseActivity) getActivity()).startPurcahseIntentSenderForResult(pendingIntent.getIntentSender(),
						PURCHASE_SENDER_REQUEST_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
						Integer.valueOf(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Both tasks below read this field from a background thread.
			mService = IInAppBillingService.Stub.asInterface(service);
			// First task: lists the purchases the store still holds for this app and verifies each
			// one.
			new AsyncTask<Object, Object, Bundle>() {

				@Override
				protected Bundle doInBackground(Object... args) {
					Bundle result = null;

					try {
						// A null continuation token requests the owned list from the start; only
						// this first batch is handled.
						result = mService.getPurchases(3, getActivity().getPackageName(), "inapp", null);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(Bundle ownedItems) {
					super.onPostExecute(ownedItems);

					if (ownedItems != null) {
						// Zero is the billing success code; any other code skips re-verification.
						int response = ownedItems.getInt("RESPONSE_CODE");
						if (response == 0) {
							ArrayList<String> ownedSkus = ownedItems
									.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
							ArrayList<String> purchaseDataList = ownedItems
									.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
							ArrayList<String> signatureList = ownedItems
									.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
							String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

							// Re-verify every purchase the store still reports as owned
							for (int i = 0; i < purchaseDataList.size(); i++) {
								String purchaseData = purchaseDataList.get(i);
								String signature = signatureList.get(i);
								String sku = ownedSkus.get(i);

								// Started directly rather than through mAsyncTaskManager, so
								// onTaskComplete shows no alert for these; each one refreshes the
								// balance when it finishes, whatever the outcome.
								PaymentGoogleVerifyTask task = new PaymentGoogleVerifyTask(getActivity(), purchaseData,
										signature, mService) {
									@Override
									protected void onPostExecute(Exception e) {
										super.onPostExecute(e);
										// If the host is not a GameActivity, or getActivity
										// returns null, the call throws and the exception is
										// ignored.
										try {
											((GameActivity) BalanceFragment.this.getActivity()).updateBalance();
										} catch (Exception exception) {

										}
									}
								};
								task.execute();
							}
						}
					}
				}
			}.execute();
			// Second task: fetches store details for the five coin packs and builds their buy
			// rows.
			new AsyncTask<Object, Object, Bundle>() {

				@Override
				protected Bundle doInBackground(Object... params) {
					ArrayList<String> skuList = new ArrayList<String>();
					skuList.add("com.cytalix.coins100");
					skuList.add("com.cytalix.coins200");
					skuList.add("com.cytalix.coins300");
					skuList.add("com.cytalix.coins500");
					skuList.add("com.cytalix.coins1000");
					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
					Bundle skuDetails = null;
					try {
						// On a RemoteException the result stays null.
						skuDetails = mService.getSkuDetails(3, getActivity().getPackageName(), "inapp", querySkus);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					return skuDetails;
				}

				@Override
				protected void onPostExecute(Bundle skuDetails) {
					super.onPostExecute(skuDetails);
					Activity context = getActivity();
					// Builds no rows if the fragment was detached before the details arrived.
					if (context != null) {
						int response = skuDetails.getInt("RESPONSE_CODE");
						if (response == 0) {
							ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
							// Removes rows from any earlier connection before adding the new set.
							mSkuList.removeAllViews();
							LayoutInflater inflater = context.getLayoutInflater();
							List<ViewPrice> viewPriceList = new ArrayList<ViewPrice>();
							for (String thisResponse : responseList) {
								try {
									JSONObject object = new JSONObject(thisResponse);
									String sku = object.getString("productId");
									String price = object.getString("price");
									String title = object.getString("title");
									// The pack name is the title's first word; for example, a
									// title of "1000 Coins (App)" gives "1000".
									String name = title.split(" ")[0].trim();
									String description = object.getString("description");
									int price_amount_micros = object.getInt("price_amount_micros");
									String type = object.getString("type");
									String price_currency_code = object.getString("price_currency_code");

									View skuItem = inflater.inflate(R.layout.topup_item,
											mSkuList, false);

									TextView btn_purchase = (TextView)skuItem.findViewById(R.id.btn_purchase);
									TextView save = (TextView)skuItem.findViewById(R.id.save);
									// Only the 1000 pack gets the highlighted button and the
									// visible save label.
									if(name.equals("1000")){
										btn_purchase.setBackgroundResource(R.drawable.button_background_faded_red_two);
										save.setVisibility(View.VISIBLE);
									}else{
										save.setVisibility(View.GONE);
									}
									((TextView) skuItem.findViewById(R.id.name)).setText(name);
									btn_purchase.setText(price);
									skuItem.findViewById(R.id.btn_purchase).setTag(sku);
									((TextView)skuItem.findViewById(R.id.btn_purchase)).setOnClickListener(mOnPurchaseButtonClickListener);
									// Each row is paired with its price in micros so the rows can
									// be ordered before they are added.
									ViewPrice vp = new ViewPrice();
									vp.v = skuItem;
									vp.price = price_amount_micros;
									viewPriceList.add(vp);
								} catch (JSONException e) {
									// An entry missing any field read above is left out of the
									// list.
									e.printStackTrace();
								}
							}
							// Show the packs ordered by price, cheapest first
							Collections.sort(viewPriceList);
							for(ViewPrice vp: viewPriceList){
								mSkuList.addView(vp.v);
							}
						}
					}
				}

				// Orders rows by price_amount_micros; for example, 990000 against 1990000 gives a
				// negative result, so the cheaper pack comes first.
				class ViewPrice implements Comparable<ViewPrice>{
					View v;
					int price;
					@Override
					public int compareTo(ViewPrice another) {
						return price - another.price;
					}
				}
			}.execute();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.balance, null);
		try{
		// Screen tracking is best-effort; any failure, such as a cast to a different Application
		// class, is ignored.
		Tracker t = ((CytaLixApplication) getActivity().getApplication()).getDefaultTracker();
		t.setScreenName("Balance");
		t.send(new HitBuilders.AppViewBuilder().build());
		}catch(Exception ex){
			
		}
		// Registers this fragment as the listener for tasks set up through the manager.
		mAsyncTaskManager = new AsyncTaskManager(getContext(), this);
		mMenuHistory = (TextView) root.findViewById(R.id.menu_history);
		mMenuTopUp = (TextView) root.findViewById(R.id.menu_topup);
		mTopupLayout = root.findViewById(R.id.topup_layout);
		mHistoryLayout = root.findViewById(R.id.history_layout);
		mHistoryList = (ListView)root.findViewById(R.id.history_list);
		mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
		mSkuList = (ViewGroup)root.findViewById(R.id.skuList);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setColorSchemeResources(R.color.dark_sky_blue, R.color.green, R.color.macaroni_and_cheese,
				R.color.faded_red);
		((BaseActivity) getActivity()).setOnPurchaseCompleteListener(this);
		mHistoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next history page when the last row becomes visible and the server
				// reported more. This can fire again before that page arrives, so nothing is asked
				// while a request is under way.
				boolean loadMore = (!mLoadingNextPage && mClient.getPaymentHistory() != null && mClient.getPaymentHistory().hasMore() && (firstVisibleItem + visibleItemCount >= totalItemCount));
				// For example, first visible row 12 plus 8 visible rows reaches a total of 20, so
				// page getPage() + 1 is requested.
				if (loadMore) {
					mLoadingNextPage = true;
					mAsyncTaskManager.setupTask(new PaymentHistoryTask(getContext(), mClient.getPaymentHistory().getPage() + 1));
				}
			}
		});
		mMenuTopUp.setSelected(true);
		mMenuHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTopupLayout.setVisibility(View.GONE);
				mHistoryLayout.setVisibility(View.VISIBLE);
				mMenuTopUp.setSelected(false);
				mMenuTopUp.setTypeface(EPLFormat.getRobotoRegular(getContext()));
				mMenuTopUp.setTextColor(getResources().getColor(R.color.brownish_grey));
				mMenuHistory.setSelected(true);
				mMenuHistory.setTypeface(EPLFormat.getRobotoMedium(getContext()));
				mMenuHistory.setTextColor(getResources().getColor(R.color.dusty_blue));
				// No history is held in mClient yet, so it is fetched through onRefresh.
				if(mClient.getPaymentHistory()==null){
					onRefresh();
				}else if(mAdapter==null){
					mAdapter = new PaymentHistoryAdapter(getContext(), R.layout.balance_history_item, mClient.getPaymentHistory().getData());
					mHistoryList.setAdapter(mAdapter);
				}
			}
		});
		mMenuTopUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHistoryLayout.setVisibility(View.GONE);
				mTopupLayout.setVisibility(View.VISIBLE);
				mMenuHistory.setSelected(false);
				mMenuHistory.setTypeface(EPLFormat.getRobotoRegular(getContext()));
				mMenuHistory.setTextColor(getResources().getColor(R.color.brownish_grey));
				mMenuTopUp.setSelected(true);
				mMenuTopUp.setTypeface(EPLFormat.getRobotoMedium(getContext()));
				mMenuTopUp.setTextColor(getResources().getColor(R.color.dusty_blue));
			}
		});
		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binds the Play Store billing service; service intents need an explicit package on
		// Android 5.0 and later.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		// The profile must arrive before a buy click can build its developer payload.
		mAsyncTaskManager.setupTask(new UserPofileTask(getActivity()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only after a connection was made; onDestroy and onDetach both try it, and an
		// unbind that throws, such as a second one, is ignored.
		if (mService != null) {
			try {
				getActivity().unbindService(mServiceConn);
			} catch (Exception ex) {

			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mService != null) {
			try {
				getActivity().unbindService(mServiceConn);
			} catch (Exception ex) {

			}
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// Cleared for every outcome, including cancel and failure, so scrolling can request the
		// page again.
		mLoadingNextPage = false;
		if (task != null) {
			if (task.isCancelled())
				Toast.makeText(getContext(), R.string.task_cancelled, Toast.LENGTH_LONG).show();
			else {
				Object result = null;
				try {
					// A null result counts as success; any other result is cast to Exception and
					// shown.
					result = task.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result == null) {
					if (task instanceof PaymentHistoryTask) {
						PaymentHistoryTask ctask = (PaymentHistoryTask) task;
						// A first page, or any page when no adapter exists, replaces the stored
						// history and gets a fresh adapter.
						if (ctask.getPaymentHistory().getPage() == 1 || mAdapter==null) {
							mClient.setPaymentHistory(ctask.getPaymentHistory());
							mAdapter = new PaymentHistoryAdapter(getContext(), R.layout.balance_history_item, mClient.getPaymentHistory().getData());
							mHistoryList.setAdapter(mAdapter);
						} else {
							// Later pages update the page number and more flag and append their
							// rows; for example, page 2 arriving after page 1 adds its rows below
							// the existing ones.
							mClient.getPaymentHistory().setPage(ctask.getPaymentHistory().getPage());
							mClient.getPaymentHistory().setMore(ctask.getPaymentHistory().hasMore());
							mClient.getPaymentHistory().getData().addAll(ctask.getPaymentHistory().getData());
							mAdapter.notifyDataSetChanged();
						}
					}else if (task instanceof UserPofileTask) {
						UserPofileTask gptask = (UserPofileTask) task;
						mUserProfile = gptask.getProfile();
					}else if (task instanceof PaymentGoogleVerifyTask) {
						// On approval the balance is also refreshed, but only when the host is a
						// GameActivity.
						if(((PaymentGoogleVerifyTask)task).isApproved()){
							((BaseActivity)getActivity()).alert("Payment was successfully verified");
							try {
								((GameActivity) getActivity()).updateBalance();
							} catch (Exception exception) {

							}
						}else{
							((BaseActivity)getActivity()).alert("Payment was not approved");
						}
					}
				} else {
					// Both the message and the button label are passed through mClient.translate
					// before display.
					Exception ex = (Exception) result;
					new AlertDialog.Builder(getContext())
							.setMessage(mClient.translate(ex.getMessage()))
							.setNeutralButton(mClient.translate(getResources().getString(R.string.ok)),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// Posted, so the spinner is switched on from the view's message queue rather than at once.
		mRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.setRefreshing(true);
			}
		});
		// Runs outside mAsyncTaskManager with a null page, so its result is handled here and never
		// reaches onTaskComplete.
		PaymentHistoryTask task = new PaymentHistoryTask(getContext(), null) {
			@Override
			protected void onPostExecute(Exception result) {
				super.onPostExecute(result);
				// Stops the spinner whether the load succeeded or failed.
				BalanceFragment.this.mRefreshLayout.setRefreshing(false);
				if (result == null) {
					// On success the stored history and adapter are replaced, which drops any
					// appended pages.
					BalanceFragment.this.mClient.setPaymentHistory(getPaymentHistory());
					BalanceFragment.this.mAdapter = new PaymentHistoryAdapter(BalanceFragment.this.getContext(), R.layout.balance_history_item, BalanceFragment.this.mClient.getPaymentHistory().getData());
					BalanceFragment.this.mHistoryList.setAdapter(BalanceFragment.this.mAdapter);
				} else {
					Exception ex = (Exception) result;
					new AlertDialog.Builder(BalanceFragment.this.getContext())
					.setMessage(BalanceFragment.this.mClient.translate(ex.getMessage()))
					.setNeutralButton(BalanceFragment.this.mClient.translate(BalanceFragment.this.getResources().getString(R.string.ok)),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
			}
		};
		// Uses the thread pool, so this task runs alongside other AsyncTasks instead of waiting on
		// the serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
