package tw.drateria.adwall.widget;

import java.util.TimerTask;

// counts the hold time of a taken mission down, once a second
class CountdownTask extends TimerTask {
	final MissionDetailView owner;

	CountdownTask(MissionDetailView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.mission.takeLeftTime > 0) {
			owner.mission.takeLeftTime--;
		} else {
			owner.countdownTimer.cancel();
			owner.timerPending = true;
		}
		owner.uiHandler.sendEmptyMessage(1);
	}
}
