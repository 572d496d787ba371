/*
 * Data holder for one ad-wall mission. Its int flags are read by OfferManager.toOffer, which
 * treats 1 as set and checks state for 1 or 2. update writes the object back into MissionStore
 * after its fields change.
 */
package tw.drateria.adwall.model;

import tw.drateria.adwall.comm.MissionStore;

public class Mission {
    public int id;
    public Integer missionId = 0;
    public String packageName;
    public String name;
    public String explain;
    public String market;
    public String url;
    public String setupTrack;
    public String icon;
    public String finishNum;
    public String type;
    public String extend;
    public String join;
    public String content;
    public String minRunSeconds;
    public int bonus;
    public int end;
    public int finish;
    public int typeId;
    public int extendCode;
    public int getBonus;
    /**
     * Seconds left on the reservation; OfferHelper decrements it once per second while counting
     * down.
     */
    public int takeLeftTime;
    public int full;
    public int pause;
    public int state;
    public int leftNum;
    // 1: 由 event[] 來的活動
    public int eventFlag;
    public int launched;
    public int rewarded;
    public int unavailable;
    public int finished;
    public int closed;
    public int limited;
    // 1: 頁面正在為此任務發送請求
    public int processing;

    public void setLeftNum(int leftNum) {
        this.leftNum = leftNum;
    }

    // 狀態變更後寫回任務表
    public void update() {
        MissionStore.getInstance().addMission(this);
    }
}
