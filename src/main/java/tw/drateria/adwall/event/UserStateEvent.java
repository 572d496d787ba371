/*
 * Carries a change of user state through setState.
 */
package tw.drateria.adwall.event;

public class UserStateEvent {
    // 2: 登出
    private int state;

    public void setState(int state) {
        this.state = state;
    }
}
