/*
 * Drives one ad-wall offer for a custom UI. It loads the offer, counts down its reservation time
 * each second, reports install progress and status changes, and acts on the user's tap.
 * requestOffer fetches the Mission through ItemUpdateCommand and converts it with
 * OfferManager.toOffer. From then on mission and offer are the shared state that the countdown,
 * trigger, onResume and the event-bus handlers read and update. trigger either takes the mission
 * and opens the market listing, or claims the reward, and routes its messages through an optional
 * MessageListener. The constructor registers on the event bus, so onDestroy must be called to stop
 * the countdown and unregister.
 */
package tw.drateria.adwall.custom;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import tw.drateria.adwall.comm.AppInstallCache;
import tw.drateria.adwall.comm.EventBusHolder;
import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.command.CommandExecutor;
import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.command.GainEventBonusCommand;
import tw.drateria.adwall.command.ItemUpdateCommand;
import tw.drateria.adwall.command.ReportActionCommand;
import tw.drateria.adwall.command.TakeMissionCommand;
import tw.drateria.adwall.event.MissionRunProgressEvent;
import tw.drateria.adwall.event.PackageChangeEvent;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.StringUtils;

/**
 * 自訂介面用的單一任務控制: 載入、倒數、進度、安裝與領獎
 */
public class OfferHelper {
    /** 訊息碼 0: 伺服器回傳的訊息, 其他為文字表的編號 */
    private static final int MESSAGE_SERVER = 0;

    public interface OfferReceiver {
        void onSuccess(Offer offer);
        void onFailure(String error);
    }

    public interface OfferReserveCountDownListener {
        /**
         * timeStamp is the remaining seconds, and formatTime is the same value passed through
         * AdUtil.formatDuration.
         */
        void onChange(int timeStamp, String formatTime);
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public interface MessageListener {
        /**
         * messageCode is MESSAGE_SERVER or a text-table index that getMessage resolves; the UI
         * must call event.onEvent to run the attached action.
         */
        void onMessage(OfferHelper helper, int messageCode, MessageEvent event);
    }

    public interface MessageEvent {
        String buttonText();
        void onEvent();
    }

    public interface LoadingListener {
        void onLoading();
        void onFinish();
    }

    public interface OfferStatusChangeListener {
        void onChange(Offer offer);
    }

    private final Activity activity;
    /**
     * Bound to the main looper, so countdown ticks and listener calls run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Mission mission;
    private Offer offer;
    /**
     * The latest server error text, returned by getMessage(0) and overwritten on each failure.
     */
    private String serverMessage = "";
    private OfferReserveCountDownListener countDownListener;
    private ProgressListener progressListener;
    private MessageListener messageListener;
    private LoadingListener loadingListener;
    private OfferStatusChangeListener statusChangeListener;

    // 任務保留時間每秒倒數
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // Each tick reports the current value first and stops once it reaches 0. For example,
            // remain 2 reports 2 and stores 1, then reports 1 and stores 0, then reports 0 and
            // ends.
            int remain = offer.getRemain();
            if (countDownListener != null) countDownListener.onChange(remain, AdUtil.formatDuration(remain));
            if (remain <= 0) return;
            offer.setRemain(remain - 1);
            // The mission is decremented as well, so rebuilding the offer from the mission keeps
            // the counted-down value.
            mission.takeLeftTime = remain - 1;
            handler.postDelayed(this, 1000);
        }
    };

    public OfferHelper(Activity activity) {
        this.activity = activity;
        // Registration delivers events to the onEventMainThread methods below; onDestroy undoes
        // it.
        EventBusHolder.getEventBus().register(this);
    }

    public void setOfferReserveCountDownListener(OfferReserveCountDownListener listener) {
        countDownListener = listener;
    }

    public void setOfferProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setOfferStatusChangeLisener(OfferStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public Offer getOffer() {
        return offer;
    }

    public String getMessage(int messageCode) {
        // 0 returns the stored server text; any other code is looked up in TextResources.
        return messageCode == MESSAGE_SERVER ? serverMessage : TextResources.getText(messageCode);
    }

    public void requestOffer(int offerId, final OfferReceiver receiver) {
        CommandParams params = new CommandParams();
        params.putInt("id", offerId);
        CommandExecutor.getInstance().execute(ItemUpdateCommand.class, params, new LoadingCallback() {
            @Override
            public void onSuccess(CommandResult result) {
                // Cancels the countdown of any previously loaded offer before replacing the
                // mission, so only one chain of ticks runs.
                handler.removeCallbacks(countDown);
                mission = (Mission) result.getValue();
                offer = OfferManager.toOffer(mission);
                offer.setExplain(mission.content);
                // The countdown starts only when there is time left to count.
                if (offer.getRemain() > 0) handler.post(countDown);
                receiver.onSuccess(offer);
                // Pushes the current status and progress to the listeners right after the receiver
                // gets the offer.
                onResume();
            }

            @Override
            public void onFailure(CommandResult result) {
                // Falls back to text entry 20 when the result has no message.
                receiver.onFailure(result.getString("message", TextResources.getText(20)));
            }
        });
    }

    /** 可安裝時前往 Play 商店，可領獎時領取獎勵 */
    public void trigger() {
        // Nothing has been loaded yet, so the tap is ignored.
        if (offer == null) return;
        if (offer.getStatus() == Offer.OFFER_STATUS_ENABLE) {
            // The mission is taken only when the message event's onEvent runs, either from the
            // UI's button or at once when no MessageListener is set.
            showMessage(0x84, 0x18, new Runnable() {
                @Override
                public void run() {
                    // 如任務牆的詳情頁，先領取任務再前往 Play 商店
                    CommandParams take = new CommandParams();
                    take.putString("package", mission.packageName);
                    CommandExecutor.getInstance().execute(TakeMissionCommand.class, take, new LoadingCallback() {
                        @Override
                        public void onSuccess(CommandResult result) {
                            handler.removeCallbacks(countDown);
                            // Restarts the countdown from the mission's takeLeftTime rather than
                            // from the offer's value.
                            offer.setRemain(mission.takeLeftTime);
                            handler.post(countDown);
                            // Records that the package was installed through the wall; toOffer
                            // later uses this flag to choose REACHED over REVIEW_FAILED once the
                            // package is actually present.
                            MissionStore.getInstance().setInstalled(mission.packageName, true);
                            CommandParams params = new CommandParams();
                            params.putString("package", mission.packageName);
                            params.putString("type", "click");
                            // The click report passes a null listener, so its outcome is not
                            // tracked.
                            CommandExecutor.getInstance().execute(ReportActionCommand.class, params, null);
                            AdUtil.openMarket(activity, mission.market, false);
                        }

                        @Override
                        public void onFailure(CommandResult result) {
                            serverMessage = result.getString("message", TextResources.getText(20));
                            showMessage(MESSAGE_SERVER, 0x1C, null);
                        }
                    });
                }
            });
        } else if (offer.getStatus() == Offer.OFFER_STATUS_REACHED) {
            CommandParams params = new CommandParams();
            params.setValue(mission);
            CommandExecutor.getInstance().execute(GainEventBonusCommand.class, params, new LoadingCallback() {
                @Override
                public void onSuccess(CommandResult result) {
                    // Status is recomputed before the success message, so listeners see the change
                    // first.
                    onResume();
                    showMessage(0x29, 0x1C, null);
                }

                @Override
                public void onFailure(CommandResult result) {
                    serverMessage = result.getString("message", "");
                    // An empty server message selects text code 0x2A; otherwise the server text is
                    // shown through code 0.
                    showMessage(StringUtils.isEmpty(serverMessage) ? 0x2A : MESSAGE_SERVER, 0x1C, null);
                }
            });
        }
    }

    /** 重新換算狀態 (例如使用者安裝完回到畫面) 並更新進度 */
    public void onResume() {
        if (offer == null) return;
        // Only status and status text are copied from the rebuilt offer, so the countdown value
        // and explanation on the existing offer stay as they are.
        Offer fresh = OfferManager.toOffer(mission);
        offer.setStatus(fresh.getStatus());
        offer.setStatusText(fresh.getStatusText());
        if (statusChangeListener != null) statusChangeListener.onChange(offer);
        // Progress is reported only when AppInstallCache has a record for this package.
        if (progressListener != null && AppInstallCache.progressRecords.containsKey(mission.packageName)) {
            progressListener.onProgress(AppInstallCache.getProgress(mission.packageName));
        }
    }

    public void onDestroy() {
        handler.removeCallbacks(countDown);
        EventBusHolder.getEventBus().unregister(this);
    }

    /**
     * Package and run-progress events for this mission's package refresh the status; events that
     * arrive before an offer loads are ignored.
     */
    public void onEventMainThread(PackageChangeEvent event) {
        if (mission != null && StringUtils.isEqual(event.getPackageName(), mission.packageName)) onResume();
    }

    public void onEventMainThread(MissionRunProgressEvent event) {
        if (mission != null && StringUtils.isEqual(event.packageName, mission.packageName)) onResume();
    }

    // 指令執行期間通知載入中
    private abstract class LoadingCallback extends CommandListener {
        @Override
        public void onStart() {
            if (loadingListener != null) loadingListener.onLoading();
        }

        @Override
        public void onFinish() {
            if (loadingListener != null) loadingListener.onFinish();
        }
    }

    private void showMessage(int messageCode, final int buttonText, final Runnable action) {
        MessageEvent event = new MessageEvent() {
            @Override
            public String buttonText() {
                return TextResources.getText(buttonText);
            }

            @Override
            public void onEvent() {
                if (action != null) action.run();
            }
        };
        // Without a MessageListener the action runs at once, so tapping an enabled offer takes the
        // mission with no confirmation step.
        if (messageListener != null) messageListener.onMessage(this, messageCode, event);
        else event.onEvent();
    }
}
