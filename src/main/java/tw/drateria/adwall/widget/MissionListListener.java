/*
 * Callbacks for asking the mission list to reload or reporting it idle.
 */
package tw.drateria.adwall.widget;

public interface MissionListListener {
	public void onRefreshRequested();

	public void onIdle();
}
