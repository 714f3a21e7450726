/*
 * Builds playback report requests as HTTP GET URLs and hands them to an UploadReportImpl. Each
 * report fills an ordered parameter map, and buildReportUrl prefixes it with the endpoint path for
 * the report type and a set of device parameters. The first-buffer and play-time reports are each
 * dropped while their static flag is true, and only the public setters clear those flags.
 * initFbufferAndPlaytmReport must run before doFirstBufferReport or doPlayTimeReport, because both
 * read their info objects from ReportHelper. getReportID derives a short identifier from a media
 * URL.
 */
package com.lanvezo.vr.utils.report;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.lanvezo.vr.player.entity.FirstBufferReportInfo;
import com.lanvezo.vr.player.entity.PlayTimeReportInfo;
import com.lanvezo.vr.player.entity.ReportAssistant;
import com.lanvezo.vr.utils.Constants;
import com.lanvezo.vr.utils.DeviceInfoUtil;
import com.lanvezo.vr.utils.Global;
import com.lanvezo.vr.utils.NetworkUtil;
import com.fun.crash.FileUtil;
import com.fun.crash.FunDevice;
import com.funshion.video.p2p.Utils;

import java.util.LinkedHashMap;

@SuppressLint("DefaultLocale") public class ReportUtil {
	public static final String REPORT_DATA = "reportData";
	public static final String REPORTED_URL = "http://report.example/vr/";
	/**
	 * Set after the first upload; while it stays true, later calls to playFristBufferReport return
	 * without sending.
	 */
	public static boolean isFristBufferReport = false;
	public static boolean isPlayTimeReport = false;
	
	public static int START_BY_USER = 1; // 通过用户主动方式启动
	public static int START_BY_ROBOT = 2; // 通过其它第三方机器人启动
	
	/**
	 * The flag is set only after doUploadReport returns, so if that call throws, the report can
	 * still be sent on a later call.
	 */
	public static void playFristBufferReport(final LinkedHashMap<String, Object> bundle, final UploadReportImpl uploadReportImpl) {
		if(isFristBufferReport ()){return;}
		String reportUrl = buildReportUrl(bundle, Constants.FF_BUFFER);
		uploadReportImpl.doUploadReport(reportUrl);   //对封装后的地址 全路径进行 get请求
		setFristBufferReport(true);
	}
	public static void PlayTimeReport(final LinkedHashMap<String, Object> bundle, final UploadReportImpl uploadReportImpl) {
		if(isPlayTimeReport){return;}
		String reportUrl = buildReportUrl(bundle, Constants.PLAY_TIME);
		uploadReportImpl.doUploadReport(reportUrl);
		setPlayTimeReport(true);
	}
	
	/***
	 * 封装发送请求的 Url, param 1 buffer bundle参数 返回拼装的 http 请求地址
	 ***/
	private static String buildReportUrl(final LinkedHashMap<String, Object> bundle, String reportType) {
		String basicUrl = getBasicUrl(reportType);
		String reportUrl = encodeUrl(bundle);
		// getBasicUrl ends in '&', so appending the encoded report map gives one query string:
		// base?dev=..&nt=..& followed by ih=..&svr=...
		reportUrl = basicUrl + reportUrl;	//http基础地址+bundleEncodeUrl之后的地址
		return reportUrl;                             
	}
	/***
	 * 对 fbuffer里面的参数进行过编码
	 ***/
	public static String encodeUrl(LinkedHashMap<String, Object> parameters) {
		// A null map gives an empty string, which leaves a built report URL ending in '&'.
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// LinkedHashMap keeps insertion order, so parameters appear in the order they were put.
		// Keys are appended as they are; only values pass through Uri.encode.
		for (String key : parameters.keySet()) {
			Object parameter = parameters.get(key);
			if (first) {
				first = false;			
			}else {
				sb.append("&");
			}
			// Null values become empty strings, so the key is sent as 'key='; without this,
			// String.valueOf would send the text 'null'.
			parameter = emptyIfNull(parameter);
			sb.append(key + "=" + Uri.encode(String.valueOf(parameter)));
		}
		return sb.toString();
	}
	
	private static Object emptyIfNull(Object object) {
		if (object == null) {
			object = "";
		}
		return object;
	}
	/***
	 * 拼装基础上报地址
	 ***/
	public static String getBasicUrl(String reportType) {
		LinkedHashMap<String, Object> bundle = getBasicBundle();
		// Report type path, then '?', then the device parameters, then a trailing '&' that the
		// report's own parameters follow.
		String basicUrl = REPORTED_URL + reportType+ "?" + encodeUrl(bundle) + "&";    //基础查询url+bundleEncodeUrl+&
		return basicUrl;
	}
	
	/***
	 * 获取基本参数 
	 ***/
	public static LinkedHashMap<String, Object> getBasicBundle() {
		LinkedHashMap<String, Object> bundle = new LinkedHashMap<String, Object>();
		/*** 设备类型*/
		bundle.put("dev", DeviceInfoUtil.getDevice(Constants.DEV_TYPE));
		/*** 设备mac地址*/
		bundle.put("mac",Utils.toHexString(FunDevice.Network.getMacAddress(ReportHelper.getInstance().getApplicationContext())).toUpperCase());
		/*** 版本号*/
		bundle.put("ver", DeviceInfoUtil.getAppVersionName());
		/*** 频道号*/
		bundle.put("sid",DeviceInfoUtil.getChannelNumber());
		/*** 网络链接类型*/
		bundle.put("nt", String.valueOf(NetworkUtil.reportNetType()));
		return bundle;
	}
	public static LinkedHashMap<String, Object> playBufferReport(
			FirstBufferReportInfo playerReportInfo) {
		LinkedHashMap<String, Object> bundle = new LinkedHashMap<String, Object>();
		 // infoHash
		bundle.put("ih", playerReportInfo.getInfoHashId());
		// 服务器的ip
		bundle.put("svr", playerReportInfo.getServerIp());
		// 缓冲是否成功
		bundle.put("ok", playerReportInfo.getBufferOk());
		bundle.put("bpos", playerReportInfo.getBufferPos());
		// 缓冲时间
		bundle.put("btm", playerReportInfo.getUserFbufferDelay());
		// 下载速率
		bundle.put("drate", playerReportInfo.getDownloadRate());
		// 播放器类型
		bundle.put("ptype", playerReportInfo.getPlayerType());
		// 客户端 IP 地址
		bundle.put("cip", playerReportInfo.getUserIP());
		//实际的首次缓冲时间
	    bundle.put("rtm", playerReportInfo.getRealFbufferDelay());
	    //协议版本
	    bundle.put("version","1");
		return bundle;
	} 
	/***
	 * 播放时间统计
	 ***/
	public static LinkedHashMap<String, Object> getplayTimeReport(
			PlayTimeReportInfo playTimeReportInfo) {
		LinkedHashMap<String, Object> bundle = new LinkedHashMap<String, Object>();
		
		// infoHash
		bundle.put("ih", playTimeReportInfo.getInfoHashID());
		bundle.put("spos", playTimeReportInfo.getStartPos());
		bundle.put("epos", playTimeReportInfo.getEndPos());
		// 观看时间
		bundle.put("vtm", playTimeReportInfo.getRealWatchTime());
		bundle.put("pn", playTimeReportInfo.getTotalStuckNumber());
		bundle.put("tu", playTimeReportInfo.getTotalStuckTime());
		//播放器类型
		bundle.put("ptype",playTimeReportInfo.getPlayerType());
		//客户端ip
		bundle.put("cip", playTimeReportInfo.getUserIP());
		//协议版本
		bundle.put("version", "1");
		return bundle;

	}
	
	/***
	 * 上报启动上报
	 ***/
	public static LinkedHashMap<String, Object> getBootstrapReport() {
		LinkedHashMap<String, Object> bundle = new LinkedHashMap<String, Object>();
		//协议版本
		bundle.put("version", "1");
		//启动方式
	    bundle.put("btype",START_BY_USER);   //主动启动
	    //分辨率
	    bundle.put("sr", Global.getScreenWidth()+"\u00d7"+Global.getScreenHeight());
	    //内存的大小
	    bundle.put("mem",Global.getMemorySize());
	    //磁盘空间大小
	    FunDevice.FileSystem.State stat = FunDevice.FileSystem.getState(FileUtil.getAvailablePath(Global.getContext()));
	    // Shifting right by 20 divides by 1,048,576 and rounds down, so 2,147,483,648 becomes
	    // 2048. A null state sends 0 for both totals.
	    bundle.put("tdisk", stat == null ? 0L : stat.getTotal() >> 20 );
	    //可用
	    bundle.put("fdisk", stat == null ? 0L : stat.getAvailable() >> 20);
	    return bundle;
	}
	
	/**
	 * Installs fresh, empty info objects on the shared ReportHelper. The sent flags are not reset.
	 */
	public static ReportHelper initFbufferAndPlaytmReport(){
		ReportHelper reportHelper = ReportHelper.getInstance();
		FirstBufferReportInfo firstBufferReportInfo = new FirstBufferReportInfo();
		reportHelper.setmFirstBufferReportInfo(firstBufferReportInfo);
		PlayTimeReportInfo playTimeReportInfo = new PlayTimeReportInfo();
		reportHelper.setmPlayTimeReportInfo(playTimeReportInfo);
		return reportHelper;
	}
	
	/***
	 * 播放首次BUFFER上报
	 * @param reportHelper 
	 * @param reportAssistant 
	 ***/
	
	public static void doFirstBufferReport(ReportHelper reportHelper, ReportAssistant reportAssistant){
		// Any exception, including a null info object when initFbufferAndPlaytmReport was not
		// called, is printed and swallowed, and no report is sent.
		try{
			FirstBufferReportInfo firstBufferReportInfo = reportHelper.getmFirstBufferReportInfo();
			// A non-positive stored value means no start time was recorded, so 45000 ms is
			// reported. Otherwise the field holds a start timestamp and becomes elapsed time:
			// stored 1,000,000 and now 1,003,500 give 3500.
			long defaultBufferTime = 45000;  //默认的一个缓冲时间
			if(firstBufferReportInfo.getUserFbufferDelay()>0)
			defaultBufferTime = System.currentTimeMillis()-firstBufferReportInfo.getUserFbufferDelay();
			// From here on the field holds the delay, not the start time, so it needs a fresh info
			// object before the next measurement.
			firstBufferReportInfo.setUserFbufferDelay(defaultBufferTime);
			
			firstBufferReportInfo.setInfoHashId(reportAssistant.getInfoHashId());
			firstBufferReportInfo.setServerIp(reportAssistant.getServerIP());
			firstBufferReportInfo.setBufferPos(String.valueOf(reportAssistant.getStartPostion()));
			firstBufferReportInfo.setPlayerType(reportAssistant.getPlayerType());
			// rtm carries the same value as btm.
			firstBufferReportInfo.setRealFbufferDelay(String.valueOf(defaultBufferTime));
			firstBufferReportInfo.setDownloadRate("-1"); 
			firstBufferReportInfo.setUserIP(DeviceInfoUtil.getLocalIp() ); 
		
			UploadReportImpl uploadReportImpl = reportHelper.getmUploadReportImpl();
			playFristBufferReport(playBufferReport(firstBufferReportInfo), uploadReportImpl);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/***
	 * 播放时间统计上报
	 * @param reportHelper 
	 * @param reportAssistant 
	 ***/
	public static void  doPlayTimeReport(ReportHelper reportHelper, ReportAssistant reportAssistant){
		try{
			PlayTimeReportInfo playTimeReportInfo = reportHelper.getmPlayTimeReportInfo();
			
			// Same rule as the first-buffer delay: 300000 ms when no start time is stored,
			// otherwise now minus the stored start, and the result replaces the start.
			long spentTime = 300000;
			if(playTimeReportInfo.getRealWatchTime()>0)
				spentTime = System.currentTimeMillis()-playTimeReportInfo.getRealWatchTime();
			playTimeReportInfo.setRealWatchTime(spentTime);    //vtm
			
			
			playTimeReportInfo.setInfoHashID(reportAssistant.getInfoHashId());
			playTimeReportInfo.setTotalStuckNumber(String.valueOf(reportAssistant.stuckNum));
			playTimeReportInfo.setTotalStuckTime (reportAssistant.totalStuckTime);
			playTimeReportInfo.setStartPos(String.valueOf(reportAssistant.getStartPostion()));
			playTimeReportInfo.setEndPos(String.valueOf(reportAssistant.getEndPostion()));
			playTimeReportInfo.setPlayerType(reportAssistant.getPlayerType());
			playTimeReportInfo.setUserIP(DeviceInfoUtil.getLocalIp() ); 
			
			UploadReportImpl uploadReportImpl = reportHelper.getmUploadReportImpl();
			PlayTimeReport(getplayTimeReport(playTimeReportInfo), uploadReportImpl);
		}catch(Exception e){
			e.printStackTrace();
		}
		//上报之后重置统计数据
		reportAssistant.stuckNum = 0;
		reportAssistant.pauseNum = 0;
		reportAssistant.totalPauseTime = 0;
		reportAssistant.totalStuckTime = 0;
		
	}
	
	/***启动上报***/
	public static void doBootsrapReport(ReportHelper reportHelper, ReportAssistant reportAssistant){
		// This report has no sent flag, so each call uploads again.
		try{
			UploadReportImpl uploadReportImpl = reportHelper.getmUploadReportImpl();
			String reportUrl = buildReportUrl(getBootstrapReport(),Constants.BOOT_STRAP);
			uploadReportImpl.doUploadReport(reportUrl);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static boolean isFristBufferReport() {
		return isFristBufferReport;
	}
	public static void setFristBufferReport(boolean isFristBufferReport) {
		ReportUtil.isFristBufferReport = isFristBufferReport;
	}
	public static boolean isPlayTimeReport() {
		return isPlayTimeReport;
	}
	public static void setPlayTimeReport(boolean isPlayTimeReport) {
		ReportUtil.isPlayTimeReport = isPlayTimeReport;
	}
	
	public static String getReportID(String url){
		String reportID = "TYPE" + "unknow" + "_";
		if(url.contains("file://"))
			reportID = "file" + "_";
		else if(url.contains("rtmp:"))
			reportID = "rtmp" + "_";
		else if(url.contains("mp4"))
			reportID = "mp4" + "_";
		else if(url.contains("m3u8"))
			reportID = "m3u8" + "_";
		else
			return getFullID(url);
		
		int fdnPos = url.indexOf("FDNB");
		if(fdnPos > -1)
		{
			int fdnEnd = url.indexOf('/', fdnPos + 4);
			// indexOf returns -1 when no '/' follows, and then the segment runs to the end of the
			// URL.
			fdnEnd = fdnEnd > fdnPos?fdnEnd:url.length();
			reportID += url.substring(fdnPos, fdnEnd);
			reportID += "_";
		}
		else
		{
			return getFullID(url);
		}
		
		int bitRateBegin = url.indexOf("BitRate=");
		if(bitRateBegin > -1)
		{
			int bitRateEnd = url.indexOf('&', bitRateBegin);
			// Without a following '&' the bitrate runs to the end; a URL with no BitRate=
			// parameter gets 'all' instead.
			bitRateEnd = bitRateEnd > bitRateBegin?bitRateEnd:url.length();
			reportID += url.substring(bitRateBegin + 8, bitRateEnd);
		}
		else
		{
			reportID += "all";
		}
		return reportID;
	}
	
	private static String getFullID(String url)
	{
		String id = url;
		
		int pos = id.indexOf("?");
		if(pos > 0)
			id = id.substring(0, pos);
		
		id = id.replaceAll("\\|", "").replaceAll("&", "");
		return id;
	}
	
}
