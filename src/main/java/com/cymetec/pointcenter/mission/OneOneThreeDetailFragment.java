/*
 * Shows one ad-wall offer, chosen by offerId, and lets the user act on it through an OfferHelper.
 * The id comes from the fragment arguments on first creation and from saved state after
 * recreation, and it is written back on save. onCreateView binds the views and registers the
 * helper's countdown, progress, message, loading and status listeners before requesting the offer.
 * Each listener updates these views or the dialogs. On success initView fills in the details. On
 * failure a dialog retries the request. Lifecycle calls onResume and onDestroy are forwarded to
 * the helper.
 */
package com.cymetec.pointcenter.mission;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.pointcenter.BaseFragment;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.dialog.DialogButtonListener;
import com.cymetec.pointcenter.dialog.OneButtonDialog;

import tw.drateria.adwall.custom.Offer;
import tw.drateria.adwall.custom.OfferHelper;

public class OneOneThreeDetailFragment extends BaseFragment {
    /**
     * Bundle key shared by the arguments set by the list screen and by this fragment's saved
     * state.
     */
    public static final String OFFERID = "offerId";
    private TextView titleView, nameView, captionView, rewardView, explainView, offerReserveTime;
    private ProgressBar progressBar;
    private ImageView iconView;
    private ProgressDialog loadingDialog;
    private AlertDialog alertDialog;
    private OfferHelper offerHelper;
    private ScrollView scrollView;
    private Button obtainBtn;
    private int offerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            offerId = savedInstanceState.getInt(OFFERID);
        } else {
            // First creation depends on the caller having put OFFERID in the arguments.
            offerId = getArguments().getInt(OFFERID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle _outState) {
        super.onSaveInstanceState(_outState);
        if (_outState != null) {
            _outState.putInt(OFFERID, offerId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oneonethree_detail, container, false);

        titleView = (TextView) view.findViewById(R.id.title);
        nameView = (TextView) view.findViewById(R.id.name);
        captionView = (TextView) view.findViewById(R.id.caption);
        iconView = (ImageView) view.findViewById(R.id.imageView);
        obtainBtn = (Button) view.findViewById(R.id.obtain_offer);
        offerReserveTime = (TextView) view.findViewById(R.id.offer_reserve_time);
        explainView = (TextView) view.findViewById(R.id.offer_explain);
        rewardView = (TextView) view.findViewById(R.id.reward);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Progress values are treated as percentages, and the bar stays hidden until the first
        // progress callback.
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("Loading...");
        // Created up front so onDestroy has a dialog to dismiss even if no message ever arrived.
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        // Details stay hidden until initView finds a loaded offer.
        scrollView.setVisibility(View.GONE);

        offerHelper = new OfferHelper(getActivity());
        offerHelper.setOfferReserveCountDownListener(new OfferHelper.OfferReserveCountDownListener() {
            @Override
            public void onChange(int timeStamp, String formatTime) {
                // Prefixes the helper's formatted remaining time with a fixed label; the raw
                // timeStamp is not used.
                offerReserveTime.setText("任務保留時間：" + formatTime);
            }
        });
        offerHelper.setOfferProgressListener(new OfferHelper.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }
        });
        offerHelper.setMessageListener(new OfferHelper.MessageListener() {
            @Override
            public void onMessage(OfferHelper helper, int messageCode, final OfferHelper.MessageEvent event) {
                // Each message builds a new dialog and the field keeps only the latest one, which
                // is the one onDestroy dismisses.
                alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setMessage(offerHelper.getMessage(messageCode));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, event.buttonText(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button runs the action the helper attached to this message,
                        // with the label the helper supplies.
                        event.onEvent();
                    }
                });
                alertDialog.show();
            }
        });
        offerHelper.setLoadingListener(new OfferHelper.LoadingListener() {

            @Override
            public void onLoading() {
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                // Only hides the dialog so it can be shown again on the next load; onDestroy
                // dismisses it for good.
                loadingDialog.hide();
            }
        });
        offerHelper.setOfferStatusChangeLisener(new OfferHelper.OfferStatusChangeListener() {

            @Override
            public void onChange(Offer offer) {
                // The button label follows every status change, not only the initial one set in
                // initView.
                obtainBtn.setText(offer.getStatusText());

                // only statuses 1 and 3 can be triggered
                if (offer.getStatus() == 1 ||
                        offer.getStatus() == 3) {
                    obtainBtn.setEnabled(true);
                } else {
                    obtainBtn.setEnabled(false);
                }
            }
        });

        // Called after every view is bound and listener registered, because the callbacks write
        // into these views.
        loadOffer();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the helper refresh its state when the user returns to this screen.
        offerHelper.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
        alertDialog.dismiss();
        offerHelper.onDestroy();
    }

    private void loadOffer() {
        offerHelper.requestOffer(offerId, new OfferHelper.OfferReceiver() {
            @Override
            public void onSuccess(Offer offer) {
                // initView reads the offer back from the helper instead of using the callback
                // argument.
                initView();
            }

            @Override
            public void onFailure(String error) {
                new OneButtonDialog().getDialog(getActivity(), error, false, new DialogButtonListener() {
                    @Override
                    public String getButtonText() {
                        return null;
                    }

                    @Override
                    public void onClick() {
                        // Tapping the error dialog's button repeats the same request, as many
                        // times as it keeps failing.
                        loadOffer();
                    }
                }).show();
            }
        });
    }

    private void initView() {
        final Offer offer = offerHelper.getOffer();

        // With no offer, the scroll view stays hidden and the button gets no click handler.
        if (offer != null) {
            scrollView.setVisibility(View.VISIBLE);
            titleView.setText(offer.getName());
            nameView.setText(offer.getName());
            captionView.setText(offer.getCaption());
            explainView.setText(offer.getExplain());
            rewardView.setText(offer.getRewardsText());

            ImageLoader.getInstance().displayImage(offer.getIcon(), iconView);

            obtainBtn.setText(offer.getStatusText());
            obtainBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The helper decides what the tap does; whether the button is enabled is
                    // managed by the status listener.
                    offerHelper.trigger();
                }
            });
        }
    }
}
