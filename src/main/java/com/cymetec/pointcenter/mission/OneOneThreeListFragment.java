/*
 * Lists ad-wall offers in a pull-to-refresh list and opens a detail screen for the tapped offer.
 * The same load method runs when the activity is created, on pull-to-refresh, and from the retry
 * button of the failure dialog. Each successful load replaces the adapter with a new one over the
 * returned OfferList. Tapping a row passes that offer's id, under
 * OneOneThreeDetailFragment.OFFERID, to a new detail fragment. FragmentChangeManger then swaps
 * that fragment in.
 */
package com.cymetec.pointcenter.mission;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.cymetec.pointcenter.BaseFragment;
import com.cymetec.pointcenter.R;
import com.cymetec.game.channel.sdk.custom.CustomListView;
import com.cymetec.pointcenter.dialog.DialogButtonListener;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.lib.FragmentChangeManger;

import tw.drateria.adwall.custom.Offer;
import tw.drateria.adwall.custom.OfferList;
import tw.drateria.adwall.custom.OfferManager;

public class OneOneThreeListFragment extends BaseFragment {

    private final String tag = "OneOneThreeListFragment";
    private ImageView mProgressBar;
    private TextView mNoMissionTextView;
    /**
     * Null until the first non-empty load; road113Data uses that to tell a first empty result from
     * a later one.
     */
    protected OneOneThreeListAdapter oneOneThreeListAdapter;
    private CustomListView mCustomListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oneonethree_list, container, false);
        mProgressBar = (ImageView) view.findViewById(R.id.progressBar);
        mNoMissionTextView = (TextView) view.findViewById(R.id.no_mission_textView);
        mCustomListView = (CustomListView) view.findViewById(R.id.earnpoint_customListView);
        mCustomListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                road113Data();
            }
        });
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment fragment = new OneOneThreeDetailFragment();
                // Reads the item through the list's own adapter, so the tapped position is
                // resolved by whatever adapter the list actually holds.
                Offer offer = (Offer) parent.getAdapter().getItem(position);
                Bundle bundle = new Bundle();
                bundle.putInt(OneOneThreeDetailFragment.OFFERID, offer.getOfferId());
                fragment.setArguments(bundle);
                FragmentChangeManger.getInstance().hideFragment(OneOneThreeListFragment.this, fragment, null);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        road113Data();
    }

    private void road113Data() {
        OfferManager.getInstance().requestOfferList(new OfferManager.OfferListReceiver() {
            @Override
            public void onSuccess(OfferList offers) {
                // On a first load with no offers, only the empty-state text is shown; the adapter,
                // list visibility and refresh state are left untouched.
                if (offers.size() == 0 && oneOneThreeListAdapter == null) {
                    mNoMissionTextView.setVisibility(View.VISIBLE);
                } else {
                    // Later empty results still go through this branch once an adapter exists. For
                    // example, 5 offers and then 0 give a new empty adapter with the text visible.
                    mNoMissionTextView.setVisibility(offers.size() == 0 ? View.VISIBLE : View.GONE);
                    // A fresh adapter is built on each load, using the context field inherited
                    // from BaseFragment.
                    oneOneThreeListAdapter = new OneOneThreeListAdapter(offers, context);
                    mCustomListView.setAdapter(oneOneThreeListAdapter);
                    mCustomListView.setVisibility(View.VISIBLE);
                    mCustomListView.onRefreshComplete();
                }
                // The loading indicator is hidden on both the success and failure paths.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String error) {
                mProgressBar.setVisibility(View.GONE);
                new OneButtonDialog().getDialog(getActivity(), error, false, new DialogButtonListener() {

                    @Override
                    public void onClick() {
                        road113Data();
                    }

                    @Override
                    public String getButtonText() {
                        return null;
                    }
                }).show();
            }
        });
    }

    class OneOneThreeListAdapter extends BaseAdapter {

        private OfferList offers;
        /**
         * Icons are cached in memory and on disk, so scrolling back to a row does not fetch the
         * image again.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new SimpleBitmapDisplayer()).cacheInMemory(true)
                .cacheOnDisc(true).build();
        private Context context;

        public OneOneThreeListAdapter(OfferList offers, Context context) {
            super();
            this.offers = offers;
            this.context = context;
        }

        @Override
        public int getCount() {
            return offers.size();
        }

        @Override
        public Object getItem(int position) {
            return offers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they change when a refresh reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            Holder holder;
            // A new row is inflated only when there is no recycled view; its looked-up children
            // are kept in a Holder tag to skip findViewById on reuse.
            if (v == null) {
                holder = new Holder();
                v = getInflater().inflate(R.layout.fragment_oneonethree_item, parent, false);
                holder.dateTextView = (TextView) v.findViewById(R.id.date_textView);
                holder.titleTextView = (TextView) v.findViewById(R.id.title_textView);
                holder.iconImageView = (ImageView) v.findViewById(R.id.icon_imageView);
                holder.pointTextView = (TextView) v.findViewById(R.id.point_textView);
                holder.finishView = v.findViewById(R.id.finish_view);
                holder.actionTextView = (TextView) v.findViewById(R.id.action_TextView);
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }
            Offer offer = offers.get(position);
            holder.dateTextView.setText(offer.getCaption());
            holder.titleTextView.setText(offer.getName());
            // The reward value is inserted into the mission_point_text format string.
            holder.pointTextView.setText(String.format(context.getString(R.string.mission_point_text), offer.getRewards()));
            // Clears any icon left from a recycled row before the new image loads asynchronously.
            holder.iconImageView.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(offer.getIcon(), holder.iconImageView, options);
            holder.actionTextView.setText(offer.getStatusText());
            return v;
        }

        class Holder {
            TextView dateTextView, titleTextView, pointTextView, actionTextView;
            ImageView iconImageView;
            View finishView;
        }
    }
}
