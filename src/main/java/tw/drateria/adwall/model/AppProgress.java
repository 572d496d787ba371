/*
 * Maps one AppProgress row through the Model base's column annotations: a package name plus int
 * columns for start, end and creation times, required seconds and a status.
 */
package tw.drateria.adwall.model;

import tw.drateria.adwall.activeandroid.Model;
import tw.drateria.adwall.activeandroid.annotation.Column;
import tw.drateria.adwall.activeandroid.annotation.Table;

@Table(name = "AppProgress")
public class AppProgress extends Model {
    @Column(name = "package")
    public String packageName;
    @Column(name = "start_time")
    public int startTime;
    @Column(name = "end_time")
    public int endTime;
    @Column(name = "required_seconds")
    public int requiredSeconds;
    @Column(name = "status")
    public int status;
    @Column(name = "create_time")
    public int createTime;
}
