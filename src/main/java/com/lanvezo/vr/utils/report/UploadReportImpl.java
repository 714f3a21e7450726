/*
 * Sends each finished report URL as a GET through RequestClient without the base-URL prefix. One
 * response handler is created in the constructor and shared by every request. That handler only
 * logs: a failure logs its body, and a success is logged only when a 200 response has an empty
 * body.
 */
package com.lanvezo.vr.utils.report;

import android.text.TextUtils;

import com.funshion.video.p2p.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class UploadReportImpl implements UploadReport {
	
	private AsyncHttpResponseHandler mReportResponseHandler=null;
	
	private static final String TAG = "UploadReportImpl";
	
	public UploadReportImpl() {
		initReportResponseHandler();
	}

	@Override
	public void doUploadReport(String reportUrl) {
		LogUtil.e(TAG, "-------doUploadReport-------"+reportUrl);
		RequestClient.get(reportUrl, mReportResponseHandler, false);
	}

	private void initReportResponseHandler(){
		mReportResponseHandler= new AsyncHttpResponseHandler() {
			 @Override
	            public void onSuccess(int statusCode, String content) {
				 	if(200 == statusCode){
				 		if(content!=null){
				 			if(TextUtils.isEmpty(content)){
				 				LogUtil.e(TAG, "onSuccess response===="+content);
				 			}
				 		}
				 	}
	            }


	            @Override
	            public void onFailure(Throwable error, String content) {
	            	LogUtil.e(TAG, "onFailure Reponse====="+ content);
	            }
		};
	}

	
}
