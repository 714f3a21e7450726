/*
 * Wraps one static AsyncHttpClient that every caller shares for GET requests. Each get first
 * passes the URL to the P2P helper's reportNetRequestToKernel, then sends the request either with
 * the URL as given or with BASE_URL in front of it.
 */
package com.lanvezo.vr.utils.report;

import android.content.Context;

import com.lanvezo.vr.utils.Global;
import com.funshion.video.p2p.client.P2pHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class RequestClient {
	public static final String BASE_URL = "http://report.example/";  
	private static AsyncHttpClient client = new AsyncHttpClient();  
	
	public static String mLocation="";

	public static void get(String url, AsyncHttpResponseHandler responseHandler, 
			boolean needDefaultUrl) {  
			P2pHelper.getInstance(Global.getContext()).reportNetRequestToKernel(url);
			// UploadReportImpl passes false, so report URLs are already absolute and are sent
			// unchanged.
			client.get(needDefaultUrl ? getAbsoluteUrl(url) : url, responseHandler);
	}  
	private static String getAbsoluteUrl(String relativeUrl) {  
		return BASE_URL + relativeUrl;
	}  
	/**
	 * {@link AsyncHttpClient#cancelRequests(android.content.Context, boolean)}
	 */
	public static void cancelRequest(Context context, boolean mayInterruptIfRunning){
		if (client != null)
			client.cancelRequests(context, mayInterruptIfRunning);
	}

}
