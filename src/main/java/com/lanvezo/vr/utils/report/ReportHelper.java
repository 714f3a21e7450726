/*
 * Holds the shared reporting state: one lazily created instance keeps the application context, the
 * uploader and assistant built in its constructor, and the first-buffer and play-time info objects
 * that callers install through the setters. setApplicationContext must run before anything reads
 * the context, such as the MAC lookup in ReportUtil.getBasicBundle.
 */
package com.lanvezo.vr.utils.report;

import android.content.Context;

import com.lanvezo.vr.player.entity.FirstBufferReportInfo;
import com.lanvezo.vr.player.entity.PlayTimeReportInfo;
import com.lanvezo.vr.player.entity.ReportAssistant;

public class ReportHelper {
	
	/**
	 * Created by the first getInstance call and kept in this static field from then on.
	 */
	private static ReportHelper mInstance=null;
	
	private Context mAppContext=null;
	
	//在构造函数中创建
	private UploadReportImpl mUploadReportImpl=null;
	
	private ReportAssistant mReportAssistant=null;
	
	/**
	 * Null until a setter installs one; ReportUtil.initFbufferAndPlaytmReport puts fresh objects
	 * here for both reports.
	 */
	private FirstBufferReportInfo mFirstBufferReportInfo=null;
	
	private PlayTimeReportInfo mPlayTimeReportInfo=null;
	
	public static ReportHelper getInstance(){
		if(mInstance==null){
			mInstance=new ReportHelper();
		}
		return mInstance;
	}
	
	public ReportHelper(){
		mUploadReportImpl=new UploadReportImpl();
		mReportAssistant=new ReportAssistant();
	}
	
	public void setApplicationContext(Context appContext){
		this.mAppContext=appContext;
	}
	
	public Context getApplicationContext(){
		return this.mAppContext;
	}
	
	
	public FirstBufferReportInfo getmFirstBufferReportInfo() {
		return mFirstBufferReportInfo;
	}
	public void setmFirstBufferReportInfo(
			FirstBufferReportInfo mFirstBufferReportInfo) {
		this.mFirstBufferReportInfo = mFirstBufferReportInfo;
	}
	
	public UploadReportImpl getmUploadReportImpl() {
		return mUploadReportImpl;
	}
	
	public PlayTimeReportInfo getmPlayTimeReportInfo() {
		return mPlayTimeReportInfo;
	}

	public void setmPlayTimeReportInfo(
			PlayTimeReportInfo mPlayTimeReportInfo) {
		this.mPlayTimeReportInfo = mPlayTimeReportInfo;
	}
	
	public ReportAssistant getmReportAssistant(){
		return this.mReportAssistant;
	}
}
