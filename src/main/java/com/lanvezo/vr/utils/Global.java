/*
 * Process-wide static holder for the application context, screen size, memory size and
 * orientation. setContext must run first, because getContext, setScreenParameter, getMemorySize
 * and Landscape all go through the context it stores. setContext also starts the P2P helper and
 * sets up play reporting. setScreenParameter then sends the boot report with memory, disk and
 * resolution figures. Landscape drives a one-way switch from landscape to portrait, based on
 * accelerometer and magnetic sensor readings.
 */
package com.lanvezo.vr.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.lanvezo.ott.mediaplayer.PlayReport;
import com.lanvezo.vr.utils.report.ReportUtil;
import com.fun.crash.FileUtil;
import com.fun.crash.FunDevice;
import com.funshion.video.p2p.LogUtil;
import com.funshion.video.p2p.Utils;
import com.funshion.video.p2p.client.P2pHelper;

public class Global {
	private static final String TAG = "Global";
	private static Context CONTEXT=null;
	private static int SCREEN_WIDTH=0,SCREEN_HEIGHT=0;
	private static int MEM_MB = 0;
	private static int ORIENTATION = Configuration.ORIENTATION_LANDSCAPE;	
	private static int MAX_TASK_NUM = 1;

	/**
	 * Only the first call has any effect; later calls with another activity or log level are
	 * ignored. The P2P helper is limited to MAX_TASK_NUM concurrent tasks.
	 */
	public static void setContext(Activity activity, int loglevel){
		if(CONTEXT==null){
			CONTEXT=activity.getApplicationContext();
			P2pHelper.getInstance(CONTEXT).setMPLogLevel(loglevel);
			P2pHelper.getInstance(CONTEXT).startMP();
			P2pHelper.getInstance(CONTEXT).setMaxTaskNum(MAX_TASK_NUM);

			PlayReport.getInstance(CONTEXT).enableReport(true);
			String deviceType = DeviceInfoUtil.getDevice(Constants.DEV_TYPE);
			String mac = Utils.toHexString(FunDevice.Network.getMacAddress(CONTEXT)).toUpperCase();
			String sn = DeviceInfoUtil.getChannelNumber();
			String softwareVersion = DeviceInfoUtil.getAppVersionName();
			PlayReport.getInstance(CONTEXT).initReportBaseInfo(deviceType, sn, NetworkUtil.reportNetType(), mac, softwareVersion);		
		}
	}	
	
	/**
	 * Returns null, after logging, until setContext has run; callers in this class call methods on
	 * the result.
	 */
	public static Context getContext(){
		if(CONTEXT==null)
		{
			Log.e(TAG, "Context_is_not_init");
		}
		return CONTEXT;
	}
	public static void setScreenParameter(int width, int height){
		SCREEN_WIDTH=width;
		SCREEN_HEIGHT=height;
		
		FunDevice.FileSystem.State stat = FunDevice.FileSystem.getState(FileUtil.getAvailablePath(getContext()));
		// Shifting by 20 turns bytes into megabytes: 8,589,934,592 bytes gives 8192. A null state
		// reports 0 for both figures.
		int tdisk = stat == null ? 0 : (int) (stat.getTotal() >> 20);
		int fdisk = stat == null ? 0 : (int) (stat.getAvailable() >> 20);
		String resl = Global.getScreenWidth() + "×" +Global.getScreenHeight();
		// Needs setContext to have run, since both the report instance and getMemorySize depend on
		// CONTEXT.
		PlayReport.getInstance(CONTEXT).startBootstrap(ReportUtil.START_BY_USER, Global.getMemorySize(), tdisk, fdisk, resl);
		Log.e(TAG, "screen = "+SCREEN_WIDTH+"×"+SCREEN_HEIGHT);
	}	
	
	public static int getScreenWidth(){
		return SCREEN_WIDTH;
	}
	public static int getScreenHeight(){
		return SCREEN_HEIGHT;
	}
	@SuppressLint("NewApi")
	public static int getMemorySize(){
		// The total is read once and cached; totalMem is in bytes and is shifted by 20 into
		// megabytes.
		if(MEM_MB==0){
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
			ActivityManager mActivityManager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);  
			mActivityManager.getMemoryInfo(mi);  		
			MEM_MB= (int)(mi.totalMem>>20);
			LogUtil.i(TAG, "mem_size="+MEM_MB + " MB");
		}
		return MEM_MB;
	}
	public static Boolean isLandscape(){
	  // Without a context the method answers landscape.
	  if(getContext()!=null){
	    if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
	      return true;
	    else
	      return false; 
	  }
	  else
	    return true;
	}
	static float[] accelerometerValues = new float[3];
	static float[] magneticFieldValues = new float[3];
	/**
	 * Rotation matrix and orientation output shared between the listener and Landscape. values
	 * holds azimuth, pitch and roll, with pitch and roll converted to degrees.
	 */
	private static float[] r = new float[9];
	private static float[] values = new float[3];

	static class SensorLister implements SensorEventListener{
		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {  
				accelerometerValues = event.values; //加速度 
			}else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {  
				magneticFieldValues = event.values;  //方向
			}
			
			// Both vectors are needed for the rotation matrix, so it is recomputed after either
			// sensor reports.
			SensorManager.getRotationMatrix(r, null, accelerometerValues, magneticFieldValues);  
			SensorManager.getOrientation(r, values); 
			
			values[1] = (float) Math.toDegrees(values[1]);
			values[2] = (float) Math.toDegrees(values[2]);
		}
	}

	/**
	 * Ensures the listener is registered only on the first call to Landscape.
	 */
	static boolean init_sensor = true;
	static SensorEventListener sensorListener = new SensorLister();  
	
	public static int Landscape(){
	  if(ORIENTATION==Configuration.ORIENTATION_LANDSCAPE){
	    if (init_sensor) {
	      init_sensor = false;
	      SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);  
	      Sensor aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);  
	      Sensor mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);  
	      sm.registerListener(sensorListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);  
	      sm.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);  
	    }
	    // Portrait is chosen when pitch lies between -35 and 35 degrees and roll between -100 and
	    // -50. For example, pitch 10 and roll -80 switch the state. After that the sensors are
	    // unregistered, and ORIENTATION is never set back to landscape.
	    if(-35<values[1] && values[1] < 35 && -50 > values[2] && values[2] > -100){
	      ORIENTATION=Configuration.ORIENTATION_PORTRAIT;
	      SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);  
	      sm.unregisterListener(sensorListener);
	    }
	  }
	  return ORIENTATION;
	}
	
}
