/*
 * Delivers queued state codes from a command to its listener on the given looper's thread, using
 * the message's what value as the code.
 */
package tw.drateria.adwall.command;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CommandHandler extends Handler {
    final BaseCommand command;

    CommandHandler(BaseCommand command, Looper looper) {
        super(looper);

        this.command = command;
    }

    @Override
    public void handleMessage(Message msg) {
        command.dispatchEvent(msg.what);
    }
}
