/*
 * Shows a pull-to-refresh list of missions fetched through AdListCommand, with load-more on scroll
 * and a reload on resume. onCreateView builds the list view, wires the adapter, item click and
 * scroll-up listeners, and starts the first load. MissionCallback then fills the missions list and
 * sets the loading, hasMore and lastRefreshTime fields that loadData and onRefreshRequested read.
 * The helper listener classes read and write these package-private fields directly, so they form
 * state shared across the package.
 */
package tw.drateria.adwall.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.comm.FadeInImageListener;
import tw.drateria.adwall.comm.ImageLoaderProxy;
import tw.drateria.adwall.comm.ImageOptions;
import tw.drateria.adwall.command.AdListCommand;
import tw.drateria.adwall.command.CommandExecutor;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.controller.ControllerRegistry;
import tw.drateria.adwall.controller.PackageController;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.res.ImageResources;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.StringUtils;

public class MissionListFragment extends Fragment
		implements PullRefreshView.OnRefreshListener, MissionListListener {
	private PackageController controller;
	/**
	 * Replaced wholesale by MissionCallback on each success; the adapter and click listener index
	 * into it by position.
	 */
	List<Mission> missions = new LinkedList<Mission>();
	MissionAdapter adapter;
	PullRefressListView refreshListView;
	private ImageLoadingListener imageListener = new FadeInImageListener();
	/**
	 * Time in AdUtil.currentTimeSeconds units of the last non-empty load; 0 means no reload on
	 * resume is pending.
	 */
	int lastRefreshTime = 0;
	/**
	 * Compared directly with a difference of AdUtil.currentTimeSeconds values in
	 * onRefreshRequested.
	 */
	private int refreshIntervalMs = 800;
	/**
	 * Set by loadData and cleared by MissionCallback; while true, further loadData calls return at
	 * once.
	 */
	boolean loading = false;
	boolean hasMore = true;

	@Override
	public void onIdle() {

	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// The adapter uses it to check whether a mission's package is installed, so it must be set
		// before rows are drawn.
		controller = ControllerRegistry.getController(PackageController.class);
	}

	protected class MissionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return missions.size();
		}

		@Override
		public Object getItem(int arg) {
			return arg;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExchangeItemView mView;
			ViewHolder viewHolder;
			// New rows build an ExchangeItemView and cache its child views in a ViewHolder tag;
			// recycled rows reuse the cached holder.
			if (convertView == null) {
				mView = new ExchangeItemView(getActivity());
				convertView = mView;
				viewHolder = new ViewHolder();
				viewHolder.image = mView.getImageView();
				viewHolder.title = mView.getTitleView();
				viewHolder.explain = mView.getExplainView();
				viewHolder.note = mView.getNote();
				viewHolder.gold = mView.getGoldView();
				viewHolder.button = mView.getButton();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Mission mission = missions.get(position);
			if (mission == null) {
				return convertView;
			}
			viewHolder.title.setText(mission.name);
			// Each field is set or cleared on every call because recycled rows still hold the
			// previous mission's values.
			if (StringUtils.isEmpty(mission.join)) {
				viewHolder.note.setVisibility(View.GONE);
				viewHolder.note.setText("");
			} else {
				viewHolder.note.setText(mission.join);
				viewHolder.note.setVisibility(View.VISIBLE);
			}

			if (StringUtils.isEmpty(mission.explain)) {
				// With no explanation text, regular missions show a default text and event
				// missions hide the line.
				if (mission.eventFlag == 0) {
					viewHolder.explain.setText(TextResources.getText(10));
					viewHolder.explain.setVisibility(View.VISIBLE);
				} else {
					viewHolder.explain.setVisibility(View.GONE);
				}
			} else {
				viewHolder.explain.setText(mission.explain);
				viewHolder.explain.setVisibility(View.VISIBLE);
			}
			if (mission.bonus > 0) {
				viewHolder.gold.setText(mission.bonus + AppConfig.getInstance().getPointUnit());
			} else {
				viewHolder.gold.setText("");
			}
			viewHolder.button.setTag(mission.packageName);

			// Without an icon, any pending image load for this view is cancelled, so a recycled
			// row does not later show another mission's image.
			if (!StringUtils.isEmpty(mission.icon)) {
				ImageLoaderProxy.imageLoader().displayImage(mission.icon, viewHolder.image, ImageOptions.build(),
						imageListener);
			} else {
				ImageLoaderProxy.imageLoader().cancelDisplayTask(viewHolder.image);
				viewHolder.image.setImageDrawable(null);
			}
			// Button text follows the first match in this order: event, finished, ended, bonus
			// available, time left, paused, full, then default; for example an unfinished, unended
			// mission with takeLeftTime 30 shows text 15 or 16 depending on whether its package is
			// installed.
			if (mission.eventFlag == 1) {
				if (mission.id == 0) {
					viewHolder.button.setAction(TextResources.getText(11),
							1, null);
				} else {
					viewHolder.button.setAction(mission.extend,
							1, null);
				}
			} else if (mission.finish == 1) {
				viewHolder.button.setAction(TextResources.getText(12),
						0, null);
			} else if (mission.end == 1) {
				viewHolder.button.setAction(TextResources.getText(14),
						0, null);
			} else if (mission.getBonus == 1) {
				if (controller.isInstalled(mission.packageName)) {
					viewHolder.button.setAction(TextResources.getText(15),
							0, null);
				} else {
					viewHolder.button.setAction(TextResources.getText(16),
							0, null);
				}
			} else if (mission.takeLeftTime > 0) {
				if (controller.isInstalled(mission.packageName)) {
					viewHolder.button.setAction(TextResources.getText(15),
							0, null);
				} else {
					viewHolder.button.setAction(TextResources.getText(16),
							0, null);
				}
			} else if (mission.pause != 0) {
				viewHolder.button.setAction(TextResources.getText(17),
						2, null);
			} else if (mission.full == 1) {
				viewHolder.button.setAction(TextResources.getText(13),
						2, null);
			} else {
				viewHolder.button.setAction(TextResources.getText(18),
						0, null);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		refreshListView = new PullRefressListView(getActivity());
		refreshListView.setLayoutParams(layoutParam);
		adapter = new MissionAdapter();
		refreshListView.setRefreshListener(this);
		refreshListView.setAdapter(adapter);
		refreshListView.getListView().setSelector(ImageResources.base64Drawable("TRANSPARENT"));
		refreshListView.getListView().setOnItemClickListener(new MissionItemClickListener(this));
		TextView emptyHit = new TextView(getActivity());
		emptyHit.setTextColor(Color.parseColor("#666666"));
		emptyHit.setTextSize(16);
		emptyHit.setText(TextResources.getText(21));
		refreshListView.getGroundView().setGravity(Gravity.CENTER);
		refreshListView.getGroundView().addView(emptyHit);
		refreshListView.setScrollUpListener(new ScrollUpListener(this));
		// The first load starts here, and showLoading covers the list until MissionCallback
		// reports back.
		loadData(true);
		refreshListView.showLoading();
		refreshListView.setId(Math.abs(this.hashCode()));
		return refreshListView;
	}

	class ViewHolder {
		public ActionButton button;
		public TextView note;
		public TextView title;
		public TextView explain;
		public TextView gold;
		public ImageView image;
	}

	void loadData(final boolean refresh) {
		// Drops the request while a load is in flight, so pull, scroll and retry triggers cannot
		// overlap.
		if (loading) {
			return;
		}
		// A load-more with nothing left only closes the load-more indicator.
		if (!refresh && !hasMore) {
			refreshListView.finishLoadMore();
		} else {
			loading = true;
			// Reset on every load; MissionCallback sets it false again when the result marks the
			// end.
			hasMore = true;
			CommandParams params = new CommandParams();
			params.putBoolean("reload", refresh);
			MissionCallback commandListener = new MissionCallback(this);
			CommandExecutor.getInstance().execute(AdListCommand.class, params, commandListener);
		}
	}

	// reloads only when the interval since the last successful load has passed
	@Override
	public void onRefreshRequested() {
		// lastRefreshTime is cleared first so repeated calls before the next successful load start
		// no second reload; for example with lastRefreshTime 1000 the reload runs once the current
		// time reaches 1800.
		if (this.lastRefreshTime > 0 && (AdUtil.currentTimeSeconds() - this.lastRefreshTime) >= this.refreshIntervalMs) {
			this.lastRefreshTime = 0;
			this.loadData(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.onRefreshRequested();
	}

	@Override
	public void onRefresh(PullRefreshView refreshView) {
		this.loadData(true);
	}
}
