/*
 * Mutable record pairing a remaining play time in seconds with a package name and a game id;
 * gameId has a setter but no getter here.
 */
package com.cymetec.pointcenter.cls;

/**
 * 遊戲任務剩餘遊玩時間(秒)
 */
public class GamePlayTime {
	private long time;
	private String packagename;
	private String gameId;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

}
