/*
 * Receives the wheel plus the old and new values when its current item changes.
 */
package tw.drateria.adwall.widget.wheel;

/**
 * 滾輪當前項目變化的監聽
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
