/*
 * Single-method callback interface for a deferred action run by calling perform.
 */
package tw.drateria.adwall.comm;

public interface Action {
    public void perform();
}
