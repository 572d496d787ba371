/*
 * Carries the package name of a mission app whose progress is being reported.
 */
package tw.drateria.adwall.event;

public class MissionRunProgressEvent {
    public String packageName;
}
