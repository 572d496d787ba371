/*
 * Maps one AppStatus row: a package name plus int columns named installed, opened, rewarded,
 * complete, mission status and mission id, time, and creation and update times.
 */
package tw.drateria.adwall.model;

import tw.drateria.adwall.activeandroid.Model;
import tw.drateria.adwall.activeandroid.annotation.Column;
import tw.drateria.adwall.activeandroid.annotation.Table;

@Table(name = "AppStatus")
public class AppStatus extends Model {
    @Column(name = "package")
    public String packageName;
    @Column(name = "installed")
    public int installed;
    @Column(name = "opened")
    public int opened;
    @Column(name = "rewarded")
    public int rewarded;
    @Column(name = "mission_status")
    public int missionStatus;
    @Column(name = "mission_id")
    public int missionId;
    @Column(name = "complete")
    public int complete;
    @Column(name = "time")
    public int time;
    @Column(name = "create_time")
    public int createTime;
    @Column(name = "update_time")
    public int updateTime;
}
