/*
 * Timer task that counts load seconds for OLWebViewActivity and posts progress ticks to its
 * handler until the timeout, then stops the timer.
 */
package tw.drateria.adwall.activity;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

    final OLWebViewActivity activity;

    ProgressTimerTask(OLWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Example with timeoutSeconds 3: runs one to three raise elapsedSeconds to 3 and post
        // message 2, and the fourth run posts message 1.
        if (activity.elapsedSeconds >= activity.timeoutSeconds) {
            activity.handler.sendEmptyMessage(1);

            // cancel, purge and nulling the field stop further runs and let the activity see that
            // no timer is active.
            activity.timer.cancel();
            activity.timer.purge();
            activity.timer = null;
        } else {
            activity.elapsedSeconds++;
            activity.handler.sendEmptyMessage(2);
        }
    }
}
