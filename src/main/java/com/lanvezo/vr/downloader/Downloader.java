/*
 * Downloads one file at a time over HTTP into a chosen directory and reports its progress and
 * speed, and can hand an APK file to the system installer. downloadFile prepares the output file,
 * stores the URL and file in a single shared static instance, and starts a DownloadThread. That
 * thread streams the response body into the file and keeps updating progress and speed on the same
 * instance. getProgress and getSpeed read those fields, but only for the URL most recently passed
 * to downloadFile.
 */
package com.lanvezo.vr.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.funshion.video.p2p.client.P2pHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
	private static final String TAG = "Downloader";	

	/**
	 * Returns 1 when the output file cannot be opened and 0 once the thread is started, so 0 does
	 * not mean the transfer has succeeded.
	 */
	public static int downloadFile(String url, String path, String fileName) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		File OutFile = new File(path, fileName);
		FileOutputStream outBuf = null;
		try {
			// Opening and closing the stream here creates or truncates the file, so an unwritable
			// path is reported to the caller before any thread starts.
			outBuf = new FileOutputStream(OutFile);
		} catch (FileNotFoundException e1) {
			return 1;
		}
		try {
			outBuf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Every download shares this one instance, so a second call retargets getProgress and
		// getSpeed to the new URL.
		mdownloader.mOutFile = OutFile;
		mdownloader.mUrl = url;
		mdownloader.mProgress = 0;
		DownloadThread downloadThread = new DownloadThread(mdownloader);
		downloadThread.start();
		return 0;
	}

	/**
	 * A null URL, or any URL other than the last one passed to downloadFile, yields 0.
	 */
	public static int getProgress(String url) {		

		if (url == null || !url.equals(mdownloader.mUrl))
			return 0;
		return mdownloader.mProgress;
	}
	
	public static int getSpeed(String url) {
		if (url == null || !url.equals(mdownloader.mUrl))
			return 0;
		return mdownloader.mSpeed;
	}

	/**
	 * The download thread writes these fields and the static getters read them.
	 */
	static Downloader mdownloader = new Downloader();
	
	int mProgress = 0;
	int mSpeed = 0;
	String mUrl;
	boolean mIsDownloading = false;
	File mOutFile;

	static class DownloadThread extends Thread {
		Downloader mDownloader;
		boolean mStop = false;

		DownloadThread(Downloader downloader) {
			mDownloader = downloader;
		}

		@Override
		public void run() {			
			HttpURLConnection connection = null;
			try {
				// A failure to build the URL or to connect ends the thread after logging, so
				// progress stays at 0.
				URL url = new URL(mDownloader.mUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
			} catch (Exception e) {
				String msgs = "message: " + e.getMessage() + ", cause: "
						+ e.getCause();
				Log.e("system", msgs);
				return;
			}

			FileOutputStream outBuf = null;
			InputStream inBuf = null;
			try {
				outBuf = new FileOutputStream(mDownloader.mOutFile);
				inBuf = connection.getInputStream();
			} catch (Exception e) {
				String msgs = "message: " + e.getMessage() + ", cause: "
						+ e.getCause();
				Log.e("system", msgs);
			}
			if (inBuf == null)
				return;
			if (outBuf == null)
				return;

			// getContentLength gives -1 when the length is unknown. PerSize is one percent of the
			// size: 1,000,000 bytes gives 10,000, so 250,000 received bytes report 25.
			int FileSize = connection.getContentLength();
			int PerSize = FileSize/100;
			int received = 0;
			byte[] bytes = new byte[10240];
			int length = 0;

			// Speed is sampled in 500 ms windows, so the byte delta is doubled: 40,000 bytes in
			// one window reports 80,000.
			long nextSpeedTime = System.currentTimeMillis() + 500;
			int old_rcv=0;
			try {
				while ((length = inBuf.read(bytes)) > 0) {
					outBuf.write(bytes, 0, length);
					received += length;
					if(System.currentTimeMillis()>nextSpeedTime)
					{
						nextSpeedTime = System.currentTimeMillis() + 500;
						// Now record bytes per second
						mDownloader.mSpeed = 2*(received-old_rcv);
						old_rcv=received;
					}
					// Unknown or tiny content length gives no usable ratio
					int progress = PerSize > 0 ? received / PerSize : 0;
					// Progress is held at 99 while reading, so 100 is only set after the stream
					// ends with the expected byte count.
					if (progress == 100)
						progress = 99;
					mDownloader.mProgress = progress;					
					try {
						// The 20 ms pause after each read limits throughput to roughly 10,240
						// bytes per 20 ms, about 512,000 bytes per second.
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}				
				// Without a content length, the whole body has arrived once the stream ends
				if (FileSize < 0)
					FileSize = received;
			} catch (IOException e) {				
			}
			
			// An IOException mid-stream leaves received below FileSize, so the finished flag is
			// false and progress never reaches 100.
			P2pHelper.recordInfoToKernel (null,"check_update|download_finished="+(received==FileSize)+"|");			
			if(received==FileSize){
				mDownloader.mProgress = 100;
				mDownloader.mSpeed = 0;
				P2pHelper.recordInfoToKernel (null,"check_update|download_finished|"); 
			}
			try {
				inBuf.close();
				outBuf.close();
			} catch (IOException e) {
				e.printStackTrace();				
			}
		}
	}

	/**
	 * Returns 1 if the file is missing, otherwise sends an ACTION_VIEW intent with the
	 * package-archive MIME type. NEW_TASK is needed because the intent is started from the
	 * application context rather than the activity.
	 */
	public static int installAPK(Activity activity, String apkFile) {

		Log.e(TAG, "enter installAPK=" + apkFile);		
		File mFile = new File(apkFile);
		if (!mFile.exists()) {
			return 1;
		}
		
		Context context = activity.getApplicationContext();
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		context.startActivity(intent);
		
		return 0;
	}

}
