/*
 * Shows a list of coupons, loaded by a fixed set of ids, grouped under date headers, and carries
 * out the coupons activity's delete and add-to-bundle actions for it. init starts a background
 * task that reads each coupon from the database, sorts them, inserts a header wherever the
 * expiration day changes, and then builds the adapter on the main thread. The inited flag prevents
 * reloading until a delete clears it through refreshListData. Selection counts and state changes
 * from the adapter are forwarded to an outside listener, and changeState pushes the current mode
 * back into the adapter.
 */
package com.briredor.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.ls.model.Model;
import com.briredor.adapters.CouponsAdapter;
import com.briredor.enums.CouponsViewStateEnum;
import com.briredor.interfaces.OnItemLongClickedListener;
import com.briredor.interfaces.OnSelectionCountListener;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.database.CouponDao;
import com.briredor.model.loader.DeleteCouponsTask;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.signup.BrireDor;
import com.briredor.snipsnapapp.CouponsActivity;
import com.briredor.snipsnapapp.MoveToBundleActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public final class ExpirationView implements OnSelectionCountListener, CouponsActivity.CouponsSelectionAction {
	
	private static final String TAG = ExpirationView.class.getSimpleName();

	/**
	 * Coupon ids given once at construction; every load, including reloads after a delete, reads
	 * these same ids.
	 */
	private final Long[] ids;
	private final CouponsActivity context;
	private final View root;
	private final ListView list;
	
	/**
	 * Set only when a load finishes, and cleared by refreshListData to allow another load.
	 */
	private boolean inited;
	
	private AsyncTask<Long, Void, List<CouponDisplayable>> loadTask;
	
	private List<CouponDisplayable> mCouponsList;
	private CouponsAdapter mAdapter;
	private OnSelectionCountListener mSelectionListener;
	private CouponsViewStateEnum mState;

	public ExpirationView(final CouponsActivity context, final Long[] ids
            ) {
		this.context = context;
		this.ids = ids;
	
		this.root = LayoutInflater.from(context).inflate(R.layout.expiration_coupon_view, null);
		this.list = (ListView)root.findViewById(android.R.id.list);
	}
	
	@SuppressLint("NewApi")
	public void init() {
		if (inited)
			return;
		
		// A new task is created only when none exists or the last one is not running, so calls
		// made during a load do not start a second one.
		if (loadTask == null || (loadTask != null && loadTask.getStatus() != AsyncTask.Status.RUNNING)) {
			loadTask = new LoadTask();
			Log.v(TAG, "ids: " + ids.length);
			// From API 11 the task goes to the thread-pool executor so it runs in parallel with
			// other tasks; older versions fall back to execute.
			if (Build.VERSION.SDK_INT >= 11)
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ids);
			else
				loadTask.execute(ids);
		}
	}



	public View getRoot() {
		return root;
	}
	
	private final class LoadTask extends AsyncTask<Long, Void, List<CouponDisplayable>> {

		@Override
		protected List<CouponDisplayable> doInBackground(Long... params) {
			List<CouponDisplayable> result = new ArrayList<>();
			CouponDisplayable item;
			CouponVO vo;
			
			CouponDao dao = new CouponDao();
			for (int i = 0; i < params.length; i++) {
				// A cancelled load returns null; AsyncTask then calls onCancelled rather than
				// onPostExecute.
				if (isCancelled()) {
					result = null;
					return result;
				}
				List<CouponVO> tmp = dao.getDataSafe(params[i]);
				// Ids with no matching row are skipped, and only the first coupon returned for an
				// id is kept.
				if (tmp != null && !tmp.isEmpty()) {
                    Log.d(TAG, tmp.toString());
                    vo = tmp.get(0);
					item = CouponDisplayable.create(vo);
					result.add(item);
				}
			}
			if (!result.isEmpty()) {
				// Uses CouponDisplayable's natural ordering; the header pass below expects coupons
				// for the same day to sit next to each other.
				Collections.sort(result);
				// Headers are added only when the first sorted coupon has an expiration date.
				if (result.get(0).getExpirationDate() != null) {
					// insert a date header before each group of coupons expiring on the same day
					LocalDate prev = LocalDate.fromDateFields(new Date((long) (result.get(0).getExpirationDate() * 1000)));
					result.add(0, CouponDisplayable.create(BrireDor.Constants.DATE_FORMAT_DISPLAY.format(prev.toDate().getTime())));
					// With days [D1, D1, D2] the list becomes [H1, c, c, c2]; at i = 3 the day
					// changes and H2 is inserted, giving [H1, c, c, H2, c2]. The moved coupon is
					// then seen again at i = 4 with an equal day, so no duplicate header is added.
					for (int i = 1; i < result.size(); i++) {
						CouponDisplayable tmpDis = result.get(i);
						// Header rows are skipped so they are never compared as dates.
						if (tmpDis.isCoupon()) {
							long tmpDate = (long) (tmpDis.getExpirationDate() * 1000);
							LocalDate tmp = LocalDate.fromDateFields(new Date(tmpDate));
							if (!tmp.equals(prev)) {
								result.add(i, CouponDisplayable.create(BrireDor.Constants.DATE_FORMAT_DISPLAY.format(tmpDate)));
								prev = tmp;
							}
						}
					}
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(List<CouponDisplayable> result) {
			// Runs on the main thread, so the list, flag and adapter are set together where the UI
			// can use them.
			mCouponsList = result;
			inited = true;
			mAdapter = new CouponsAdapter(context, result, ExpirationView.this, null, new OnItemLongClickedListener() {
				@Override
				public void onItemLongClick(int position) {
					if (mSelectionListener != null) {
						// A long press switches to edit mode through the outside listener unless
						// edit mode is already on.
						if (mState != CouponsViewStateEnum.EDIT_MODE)
							mSelectionListener.onCouponsStateChanged(CouponsViewStateEnum.EDIT_MODE);
					}
					CouponsView.sSavedListIndex = position;
				}
			}, ImagesLoader.shared(context), root);
			
			// The adapter also serves as the scroll listener for the list.
			list.setOnScrollListener(mAdapter);
			list.setAdapter(mAdapter);
			
			// The progress indicator is swapped for the list only once data is ready.
			root.findViewById(android.R.id.progress).setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		}
	}
	public void updateList(List<CouponDisplayable> couponsList) {
		// Does nothing until the first load has built the adapter. Only the adapter's list
		// changes; mCouponsList, which delete and addToBundle read, keeps the loaded list.
		if (mAdapter != null) {
			mAdapter.setList(couponsList);
			mAdapter.notifyDataSetChanged();
		}

	}

	public List<CouponDisplayable> getCouponsList() {
		return mCouponsList;
	}

	public void setSelectionChangedListener(OnSelectionCountListener theListener) {
		mSelectionListener = theListener;
	}

	private void refreshListData() {
		// Clearing the flag first lets init pass its guard and reload from the same ids.
		inited = false;
		init();
	}

	private void updateListSelections() {
		int size;
		if (mCouponsList != null) {
			size = mCouponsList.size();
			for (int i = 0; i < size; i++)
				mCouponsList.get(i).setChecked(false);
		}
	}

	public void changeState(CouponsViewStateEnum theState) {
		mState = theState;
		switch (theState) {
		case EDIT_MODE:
			// Entering edit mode unchecks every row, so each selection starts empty.
			updateListSelections();
			break;
		}
		if (mAdapter != null) {
			mAdapter.setState(mState);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void delete() {
		if (mCouponsList != null) {
			final ProgressDialog dialog = ProgressDialog.show(context, "", "Removing selected coupons...");
			// The whole displayed list is handed to the delete task.
			DeleteCouponsTask task = new DeleteCouponsTask(mCouponsList) {

				@Override
				protected void onResult(Void result) {
					// The reload starts before the dialog closes; the post queues the dismissal
					// and the return to normal mode on the view's UI thread.
					refreshListData();
					root.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							if (mSelectionListener != null)
								mSelectionListener.onCouponsStateChanged(CouponsViewStateEnum.NORMAL_MODE);
						}
					});
				}

			};
			task.execute();
		}
	}

	@Override
	public void addToBundle() {
		if (mCouponsList != null) {
			List<String> listId = new ArrayList<>();
			int size = mCouponsList.size();
			CouponDisplayable coupon;
			for (int i = 0; i < size; i++) {
				coupon = mCouponsList.get(i);
				// Only checked rows contribute their GUID; with none checked, nothing is stored
				// and no screen opens.
				if (coupon.isChecked())
					listId.add(coupon.getGuid());
			}
			if (!listId.isEmpty()) {
				Log.d(TAG, "list id size: " + listId.size());
				CouponsProxy proxy = (CouponsProxy)Model.instance().getProxy("coupons.proxy");
				// The ids are parked in the proxy for the bundle screen, which is started for a
				// result.
				proxy.setTempListCouponId(listId);
				Intent intent = new Intent(context, MoveToBundleActivity.class);
				context.startActivityForResult(intent, 102);
			}
		}
	}

	@Override
	public void onSelectionCountChanged(int count) {
		// Selection counts reported by the adapter are passed on unchanged to the outside
		// listener, if one is set.
		if (mSelectionListener != null)
			mSelectionListener.onSelectionCountChanged(count);
	}

	@Override
	public void onCouponsStateChanged(CouponsViewStateEnum state) {

	}

	@Override
	public void openStorePosition(int thePosition) {

	}

	@Override
	public void openBundleById(BundleVO bundleId) {

	}
}
