/*
 * Singleton source of the offer list for custom UIs, and the mapping from Mission flags to Offer
 * status that OfferHelper also uses. requestOfferList first reloads AdListCommand, then reissues
 * it with reload off and the same listener until a result reports the end. It then builds the list
 * from every mission held in MissionStore, skipping events. toOffer checks the flags in a fixed
 * order of priority, so the first matching rule wins.
 */
package tw.drateria.adwall.custom;

import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.command.AdListCommand;
import tw.drateria.adwall.command.CommandExecutor;
import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.controller.ControllerRegistry;
import tw.drateria.adwall.controller.PackageController;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.res.TextResources;

/**
 * 自訂介面用的任務清單來源
 */
public class OfferManager {
    private static OfferManager instance = null;

    public interface OfferListReceiver {
        void onSuccess(OfferList offers);
        void onFailure(String error);
    }

    /**
     * Synchronized lazy creation, so concurrent first callers share one instance.
     */
    public static synchronized OfferManager getInstance() {
        if (instance == null) {
            instance = new OfferManager();
        }
        return instance;
    }

    public void requestOfferList(final OfferListReceiver receiver) {
        final CommandParams params = new CommandParams();
        // The same params object is reused for every page, and reload is true only for the first
        // request.
        params.putBoolean("reload", true);
        CommandExecutor.getInstance().execute(AdListCommand.class, params, new CommandListener() {
            @Override
            public void onSuccess(CommandResult result) {
                // 不 reload 再取下一頁，直到最後一頁
                if (result.getInt("end", 0) == 0) {
                    // A missing "end" counts as 0, so paging continues until the result reports a
                    // nonzero end.
                    params.putBoolean("reload", false);
                    CommandExecutor.getInstance().execute(AdListCommand.class, params, this);
                    return;
                }
                OfferList offers = new OfferList();
                // The list is built from all missions in the store, not only from the last page's
                // result.
                for (Mission mission : MissionStore.getInstance().getMissions()) {
                    // 活動 (event[]) 不是可領取的任務
                    if (mission.eventFlag == 0) offers.add(toOffer(mission));
                }
                receiver.onSuccess(offers);
            }

            @Override
            public void onFailure(CommandResult result) {
                receiver.onFailure(result.getString("message", TextResources.getText(20)));
            }
        });
    }

    /** 由任務的狀態旗標換算出 Offer 的狀態 */
    static Offer toOffer(Mission m) {
        // ENABLE applies when no flag matches and the package is not installed.
        int status = Offer.OFFER_STATUS_ENABLE;
        int text = 0x8D;
        PackageController packages = ControllerRegistry.getController(PackageController.class);

        // Priority runs rewarded or finished, then ended or closed, then review state 1 or 2, then
        // unavailable flags, then installed. For example, rewarded=1 with closed=1 gives REWARDED.
        if (m.rewarded == 1 || m.finish == 1) {
            status = Offer.OFFER_STATUS_REWARDED;
            text = 0x8A;
        } else if (m.end == 1 || m.closed == 1) {
            status = Offer.OFFER_STATUS_EXPIRED;
            text = 0x8B;
        } else if (m.state == 1) {
            status = Offer.OFFER_STATUS_REVIEW;
            text = 0x8E;
        } else if (m.state == 2) {
            status = Offer.OFFER_STATUS_REVIEW_FAILED;
            text = 0x8F;
        } else if (m.full == 1 || m.pause == 1 || m.limited == 1 || m.unavailable == 1) {
            status = Offer.OFFER_STATUS_DISABLED;
            text = 0x90;
        } else if (packages.isInstalled(m.packageName)) {
            // 經由任務牆安裝的才可領獎
            boolean viaWall = MissionStore.getInstance().isInstalled(m.packageName);
            // An installed package not taken through the wall maps to REVIEW_FAILED with the same
            // text as review state 2.
            status = viaWall ? Offer.OFFER_STATUS_REACHED : Offer.OFFER_STATUS_REVIEW_FAILED;
            text = viaWall ? 0x8C : 0x8F;
        }

        // The remaining time comes from takeLeftTime, and the status text is resolved now from the
        // text table.
        return new Offer.Builder().setId(m.id).setName(m.name).setIcon(m.icon).setPackage(m.packageName)
                .setCaption(m.explain).setRewards(m.bonus).setRemain(m.takeLeftTime)
                .setStatus(status).setStatusText(TextResources.getText(text)).build();
    }
}
