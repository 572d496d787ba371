/*
 * Optional callbacks for command states, each a no-op by default. handleOnMainThread, true unless
 * changed, makes the command deliver them through the main looper instead of on the reporting
 * thread.
 */
package tw.drateria.adwall.command;

public abstract class CommandListener {
    public boolean handleOnMainThread = true;
    
    public void onStart() {}
    public void onRuning(CommandResult rv) {} 
    public void onFailure(CommandResult rv) {}
    public void onSuccess(CommandResult rv) {}
    public void onFinish() {}

    public boolean isOnmainThread() {
        return handleOnMainThread;
    }

    public void setOnMainThread(boolean onMainThread) {
        this.handleOnMainThread = onMainThread;
    }
    
}
