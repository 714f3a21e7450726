/*
 * Works like FirstBufferReportInfo, with unchecked getters and setters, strings that stay null
 * until set, and two longs that start at 0. ReportHelper hands out one instance through
 * getmPlayTimeReportInfo.
 */
package com.lanvezo.vr.player.entity;

/**
 * One play-time report (playtm). The watch time holds the start timestamp until
 * ReportUtil.doPlayTimeReport turns it into the elapsed time.
 */
public class PlayTimeReportInfo {
	
	private String infoHashID;
	
	private String startPos;
	
	private String endPos;
	
	/**
	 * ReportUtilTest sets this to the simulated current time and lets 4000 ms pass, and the
	 * request then carries vtm 4000. On a fresh helper, where it stays 0, the request carries
	 * 300000 instead.
	 */
	private long realWatchTime = 0;
	
	private String totalStuckNumber;
	
	private long totalStuckTime = 0;
	
	private String playerType;
	
	private String userIP;
	
	public String getInfoHashID() {
		return infoHashID;
	}
	public void setInfoHashID(String infoHashID) {
		this.infoHashID = infoHashID;
	}
	public String getStartPos() {
		return startPos;
	}
	public void setStartPos(String startPos) {
		this.startPos = startPos;
	}
	public String getEndPos() {
		return endPos;
	}
	public void setEndPos(String endPos) {
		this.endPos = endPos;
	}
	public long getRealWatchTime() {
		return realWatchTime;
	}
	public void setRealWatchTime(long realWatchTime) {
		this.realWatchTime = realWatchTime;
	}
	public String getTotalStuckNumber() {
		return totalStuckNumber;
	}
	public void setTotalStuckNumber(String totalStuckNumber) {
		this.totalStuckNumber = totalStuckNumber;
	}
	public long getTotalStuckTime() {
		return totalStuckTime;
	}
	public void setTotalStuckTime(long totalStuckTime) {
		this.totalStuckTime = totalStuckTime;
	}
	public String getPlayerType() {
		return playerType;
	}
	public void setPlayerType(String playerType) {
		this.playerType = playerType;
	}
	public String getUserIP() {
		return userIP;
	}
	public void setUserIP(String userIP) {
		this.userIP = userIP;
	}
}
