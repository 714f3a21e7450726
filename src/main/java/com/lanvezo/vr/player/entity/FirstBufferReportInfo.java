/*
 * A plain mutable bean whose getters and setters do no checking. Its string fields stay null until
 * they are set, and its one long starts at 0. ReportHelper hands out one instance through
 * getmFirstBufferReportInfo, and the report code fills it and reads it back when it builds the
 * fbuffer request.
 */
package com.lanvezo.vr.player.entity;

/**
 * One first-buffer report (fbuffer). The user delay holds the start timestamp until
 * ReportUtil.doFirstBufferReport turns it into the elapsed time.
 */
public class FirstBufferReportInfo {
	
	private String infoHashId;
	
	private String serverIp;
	
	/**
	 * ReportUtilTest sets this to "0" and finds the same value in the request's ok parameter.
	 */
	private String bufferOk;
	
	private String bufferPos;
	
	/**
	 * If this is left at 0, as in a freshly initialised helper, ReportUtilTest shows the request
	 * carrying btm 45000 instead of an elapsed time.
	 */
	private long userFbufferDelay = 0;
	
	private String downloadRate;
	
	private String playerType;
	
	private String userIP;
	
	private String realFbufferDelay;
	
	public String getInfoHashId() {
		return infoHashId;
	}
	public void setInfoHashId(String infoHashId) {
		this.infoHashId = infoHashId;
	}
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	public String getBufferOk() {
		return bufferOk;
	}
	public void setBufferOk(String bufferOk) {
		this.bufferOk = bufferOk;
	}
	public String getBufferPos() {
		return bufferPos;
	}
	public void setBufferPos(String bufferPos) {
		this.bufferPos = bufferPos;
	}
	public long getUserFbufferDelay() {
		return userFbufferDelay;
	}
	public void setUserFbufferDelay(long userFbufferDelay) {
		this.userFbufferDelay = userFbufferDelay;
	}
	public String getDownloadRate() {
		return downloadRate;
	}
	public void setDownloadRate(String downloadRate) {
		this.downloadRate = downloadRate;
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
	public String getRealFbufferDelay() {
		return realFbufferDelay;
	}
	public void setRealFbufferDelay(String realFbufferDelay) {
		this.realFbufferDelay = realFbufferDelay;
	}
}
