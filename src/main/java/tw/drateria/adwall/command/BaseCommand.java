/*
 * Base for commands with a reported lifecycle. execute reports a start state and then calls the
 * subclass's run, and run later reports success or failure, each followed by a finish state.
 * States travel as codes 1 to 5 to the registered listener, either directly on the reporting
 * thread or through a handler bound to the main looper. The result object is created on first use
 * and is shared between the command and the listener callbacks.
 */
package tw.drateria.adwall.command;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

@SuppressLint("HandlerLeak")
public abstract class BaseCommand {
    protected CommandParams params = null;
    protected CommandResult result = null;
    protected CommandListener listener = null;
    protected boolean finished = false;

    /**
     * Bound to the main looper, so queued states are delivered on the UI thread whichever thread
     * the command runs on.
     */
    private Handler handler = new CommandHandler(this, Looper.getMainLooper());

    public abstract void run();

    /**
     * Maps state codes to listener callbacks: 1 start, 2 running, 3 failure, 4 success, 5 finish;
     * any other code is ignored.
     */
    final void dispatchEvent(int cmd) {
        switch (cmd) {
            case 1:
                listener.onStart();
                break;
            case 2:
                listener.onRuning(getResult());
                break;
            case 3:
                listener.onFailure(getResult());
                break;
            case 4:
                listener.onSuccess(getResult());
                break;
            case 5:
                listener.onFinish();
        }
    }

    /**
     * With no listener nothing is sent. A listener that wants main-thread delivery gets the code
     * queued as a message's what value; otherwise the callback runs at once on the calling thread.
     */
    protected void sendState(int cmd) {
        if (listener == null)
            return;

        if (listener.isOnmainThread())
            handler.sendEmptyMessage(cmd);
        else
            dispatchEvent(cmd);
    }

    public void setListener(CommandListener listener) {
        this.listener = listener;
    }

    public void setParams(CommandParams params) {
        this.params = params;
    }

    public void execute() {
        notifyStart();
        run();
    }

    protected void notifyStart() {
        if (listener != null)
            sendState(1);
    }

    /**
     * Sends success, then finish. On the main looper both messages are queued in that order, so
     * onSuccess is delivered before onFinish.
     */
    public void notifySuccess() {
        sendState(4);
        notifyFinish();
    }

    public void notifyFailure() {
        sendState(3);
        notifyFinish();
    }

    public void notifyFinish() {
        sendState(5);
    }

    public CommandParams getParams() {
        return params;
    }

    /**
     * Created lazily, so callers and listeners never see null and all share one instance.
     */
    public CommandResult getResult() {
        if (result == null)
            result = new CommandResult();

        return result;
    }

}
