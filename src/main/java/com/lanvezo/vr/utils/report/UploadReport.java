package com.lanvezo.vr.utils.report;

/***
 * 播放上报
 ***/
public interface UploadReport {
	/***
	 * @param reportUrl 上报的url ,拼装好的url 包括参数和地址
	 ***/
	public void doUploadReport(String reportUrl);
	
}
