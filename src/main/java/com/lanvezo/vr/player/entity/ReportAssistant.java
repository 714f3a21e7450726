/*
 * The public counters are changed in place by the player and by the report code, while the other
 * fields go through accessors.
 */
package com.lanvezo.vr.player.entity;

/**
 * What the player collects during one playback for the first-buffer and play-time reports.
 */
public class ReportAssistant {
	
	/**
	 * BelroTorTest counts one 1200 ms stall as stuckNum 1 and totalStuckTime 1200.
	 * doPlayTimeReport sends both values, as pn and tu, and then sets them back to 0.
	 */
	public int stuckNum = 0;
	
	public long totalStuckTime = 0;
	
	public int pauseNum = 0;
	
	public long totalPauseTime = 0;
	
	/**
	 * ReportUtilTest sets this to 3000 and finds it as bpos in the first-buffer request and as
	 * spos in the play-time request.
	 */
	private int startPostion = 0;
	
	private int endPostion = 0;
	
	private String playerType;
	
	private String infoHashId;
	
	private String serverIP;
	
	private long firstBufferTime = 0;
	
	public int getStartPostion() {
		return startPostion;
	}
	public void setStartPostion(int startPostion) {
		this.startPostion = startPostion;
	}
	
	public int getEndPostion() {
		return endPostion;
	}
	
	public String getPlayerType() {
		return playerType;
	}
	public void setPlayerType(String playerType) {
		this.playerType = playerType;
	}
	
	public String getInfoHashId() {
		return infoHashId;
	}
	public void setInfoHashId(String infoHashId) {
		this.infoHashId = infoHashId;
	}
	
	public String getServerIP() {
		return serverIP;
	}
	
	public void setFirstBufferTime(long firstBufferTime) {
		this.firstBufferTime = firstBufferTime;
	}
}
