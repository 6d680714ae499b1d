/*
 * Records user actions as JSON lines with device, app version and last known location. One shared
 * instance, made by getInstance from the first context passed, owns a single Statistics record, a
 * location client with a LocationReceiver attached, and the version read once from the package
 * manager. The receiver overwrites the latitude and longitude strings, and reportAction copies
 * whatever values are current into the record, so actions reported before any fix carry empty
 * strings.
 */
package com.draranex.pocketoffice.tools.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.c_2;
import com.baidu.location.g_2;
import com.draranex.pocketoffice.tools.LogHelper;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.google.gson.Gson;

public class StatisticsReporter {
	private static StatisticsReporter instance;
	
	/**
	 * Later calls ignore their context; the first one is kept for the instance's life.
	 */
	public static StatisticsReporter getInstance(Context context){
		if(instance == null){
			instance = new StatisticsReporter(context);
		}
		return instance;
	}
	private Statistics statistics;
	private Context context;
	private SharedPreferences sp;

	private  g_2 locationClient = null;
	private c_2 listenner = null;
	/**
	 * The receiver is attached to the client before the client is started, so the first result is
	 * not missed.
	 */
	private StatisticsReporter(Context context){
		statistics = new Statistics();
		this.context = context;
		locationClient = new g_2(context);
		listenner = new LocationReceiver();
		locationClient.b(listenner);
		if(locationClient!=null &&  !locationClient.c()){
	 		locationClient.b();
			locationClient.d();
		}
		
		// If the lookup fails, versionCode stays 0 and versionName null, and Gson then omits
		// appVersionName.
		try {
			versionCode =context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			versionName =context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private int versionCode;
	private String versionName;
	/**
	 * Empty until the receiver stores a fix; reportAction copies them as they are.
	 */
	private String latitude="";
	private String longitude="";
	
	/**
	 * An inner class so it can write the reporter's latitude and longitude fields.
	 */
	public class  LocationReceiver implements c_2{
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result leaves the previous coordinates in place.
			if (location == null)
				return;
			 	
				latitude=""+location.c();
				longitude=""+location.d();
				StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(location.b());
                sb.append("\nerror code : ");
                sb.append(location.h());
                sb.append("\nlatitude : ");
                sb.append(location.c());
                sb.append("\nlontitude : ");
                sb.append(location.d());
                sb.append("\nradius : ");
                sb.append(location.f());
                if (location.h() == 61){ // GPS定位结果
                    sb.append("\nspeed : ");
                    sb.append(location.e());
                    sb.append("\nsatellite : ");
                    sb.append(location.i());
                } else if (location.h() == 161){ // 网络定位结果
                    sb.append("\naddr : ");
                    sb.append(location.l());
                }
                // 拿到一次位置后停止定位
                locationClient.e();
            }
	}
	/**
	 * Refreshes every per-action field of the shared record; a missing registration or null user
	 * ID becomes "", and a missing deviceId in the userInfo preferences becomes "".
	 */
	private void fillStatistics(){
		RegistrationInfo registrationInfo = RegistrationStore.loadRegistration(context);
		String userId  = "";
		if(registrationInfo!=null){
			userId = registrationInfo.getUserId();
		}
		sp=context.getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
		if(userId==null){
			userId = "";
		}
		statistics.setUserId(userId);
		statistics.setAppVersion(versionCode);
		statistics.setAppVersionName(versionName);
		statistics.setDeviceId(sp.getString("deviceId", ""));
		statistics.setOpTime(System.currentTimeMillis());
		statistics.setLan(latitude);
		statistics.setLng(longitude);
	}
	/**
	 * The record is filled before the type is set, and the same object is reused on every call, so
	 * each report overwrites the last. The JSON goes to logcat, standard output and LogHelper.
	 */
	public void  reportAction(String action){
		fillStatistics();
		statistics.setOpType(action);
		Gson gson = new Gson();
		String actionJson = gson.toJson(statistics);
		Log.i("action", actionJson);
		System.out.println("action:" + actionJson);
		LogHelper.getInstance(context).writeLine(actionJson, true);
		context.getFilesDir();
	}
}
