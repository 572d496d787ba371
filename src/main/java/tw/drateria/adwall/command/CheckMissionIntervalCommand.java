/*
 * Decides whether a mission's app has run long enough and reports the outcome through result
 * codes. Code 3 means the app is not installed, 1 on failure means there is no run record, and 2
 * means the latest run was too short. Success carries code 1 when the record is first marked,
 * otherwise 0.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.activeandroid.query.Select;
import tw.drateria.adwall.controller.ControllerRegistry;
import tw.drateria.adwall.controller.PackageController;
import tw.drateria.adwall.model.AppProgress;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.StringUtils;

public class CheckMissionIntervalCommand extends BaseMissionCommand {
    private int intervalSec = 300;

    /*
     * 檢查工作的執行時間是否有超過指定時間
     * 以任務設定的秒數去比較，未設定時預設 5 分鐘
     * 至資料庫找到最後那一筆該工作的執行紀錄，並以該筆記錄取得執行開始與結束時間並算出執行多久，就以多久與上面的比較
     * */

    @Override
    public void run() {
        // Without a Mission value the command returns with no success, failure or finish
        // notification.
        if (getParams() == null || !(getParams().getValue() instanceof Mission))
            return;

        Mission mission = (Mission) getParams().getValue();
        String pkg = mission.packageName;

        if (StringUtils.isEmpty(pkg))
            return;

        // minRunSeconds is parsed as an integer; a non-numeric value throws NumberFormatException
        // out of run.
        if (!StringUtils.isEmpty(mission.minRunSeconds))
            intervalSec = Integer.parseInt(mission.minRunSeconds);

        PackageController packageController = ControllerRegistry.getController(PackageController.class);
        if (!packageController.isInstalled(pkg)) {
            getResult().setCode(3);
            notifyFailure();
            return;
        }

        AppProgress progress = new Select().from(AppProgress.class).where("package = ?", pkg).orderBy("Id DESC").executeSingle();
        if (progress == null) {
            getResult().setCode(1);
            notifyFailure();
            return;
        }

        // Example: with minRunSeconds "120", a record from 1000 to 1100 lasts 100 seconds, which
        // is below 120, so the result is code 2.
        if (progress.endTime - progress.startTime < intervalSec) {
            getResult().setCode(2);
            notifyFailure();
            return;
        }

        // Status 0 is flipped to 1 and saved, so only the first passing check reports code 1;
        // later checks succeed with the default code 0.
        if (progress.status == 0) {
            progress.status = 1;
            progress.save();
            getResult().setCode(1);
            notifySuccess();
        } else {
            notifySuccess();
        }
    }

}
