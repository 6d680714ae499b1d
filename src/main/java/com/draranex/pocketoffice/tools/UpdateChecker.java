/*
 * Asks the update server for a newer package and a server list, and keeps update state in the
 * "check_update" SharedPreferences file. checkUpdate sends the package name, version code and last
 * server-list time, and records the check time. It then parses a ClientPackage, reports to the
 * listener, and may replace the cached server list in DataManager. It ends by fetching banner
 * pictures into the "ADBanner" file. The static helpers read and write individual keys, and
 * ApkDownloader sets the download status and version through them.
 */
package com.draranex.pocketoffice.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.domain.ClientPackage;
import com.draranex.pocketoffice.domain.PackageModel;
import com.draranex.pocketoffice.domain.ServerInfo;
import com.draranex.pocketoffice.domain.ServiceAddresses;
import com.draranex.pocketoffice.domain.http.HttpBannerPicsDomain;
import com.draranex.pocketoffice.network.HttpHelper;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UpdateChecker {

    private Context context;
    private UpdateListener listener;
    private OnDoneListener doneListener;
	public interface UpdateListener {
		void onSuccess(PackageModel updateModel);
		void onError();
		void onServerListUpdated();
	}
	public interface OnDoneListener {
		void onDone();
	}
	/**
	 * Both listeners start null; call setListener before checkUpdate to receive any callback.
	 */
	public UpdateChecker(Context context) {
		super();
		this.listener = null;
		this.doneListener = null;
		this.context = context;
	}

	public static long getLastCheckTime(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("check_update", Context.MODE_PRIVATE);
		// Returns 0 when no check has succeeded yet.
		return sp.getLong("last_time_check_update", 0);
	}

	public static void setLastCheckTime(Context ctx, long time) {
    	SharedPreferences sp = ctx.getSharedPreferences("check_update", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putLong("last_time_check_update", time);
    	editor.apply();
    }

	public static void saveApkVersion(Context ctx, long versionCode, String versionName) {
		SharedPreferences sp = ctx.getSharedPreferences("check_update", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("apk_download_version_code", versionCode);
		editor.putString("apk_download_version_name", versionName);
		editor.apply();
	}
	/**
	 * Each banner entry is stored as JSON under ad0, ad1 and so on. Higher keys from an earlier,
	 * longer list are not removed, so five old entries followed by three new ones leave ad3 and
	 * ad4 in place. Null or empty data writes nothing.
	 */
	public static void saveBannerPics(Context ctx, HttpBannerPicsDomain pic) {
		SharedPreferences sp = ctx.getSharedPreferences("ADBanner", 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Gson g = new Gson();
		if(pic.getData() != null && pic.getData().size() > 0){
			for (int i = 0; i < pic.getData().size(); i++) {
            	String _v = g.toJson(pic.getData().get(i));
            	editor.putString("ad"+i, _v);				
			}
        	editor.apply();
		}
	}
	public static void setApkDownloadStatus(Context ctx, boolean status) {
		SharedPreferences sp = ctx.getSharedPreferences("check_update", Context.MODE_PRIVATE);
		SharedPreferences.Editor et =  sp.edit();
		et.putBoolean("apk_download_status", status);
		et.apply();
	}
	public static void saveValidTag(Context ctx,boolean status,String tag,String URL) {
		SharedPreferences sp = ctx.getSharedPreferences("check_update", Context.MODE_PRIVATE);
		SharedPreferences.Editor et =  sp.edit();
		et.putBoolean("valid_tag", status);
		et.putString("version_tag", tag);
		et.putString("download_url", URL);
		et.apply();
	}

	public static long getLastServerVersion(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("check_update", Context.MODE_PRIVATE);
		return sp.getLong("last_server_version", 0);
	}

	public static void setLastServerVersion(Context ctx, long value) {
		SharedPreferences sp = ctx.getSharedPreferences("check_update", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("last_server_version", value);
		editor.apply();
	}

	public static boolean getApkDownloadStatus(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("check_update", Context.MODE_PRIVATE);
		return sp.getBoolean("apk_download_status", false);
	}

	public static long getApkDownloadVersionCode(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("check_update", Context.MODE_PRIVATE);
		// -1 means no download has been recorded.
		return sp.getLong("apk_download_version_code", -1);
	}

	public static String getApkDownloadVersionName(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("check_update", Context.MODE_PRIVATE);
		return sp.getString("apk_download_version_name", "");
	}

	private ClientPackage clientPackage = null;
	public void checkUpdate() {

		// Without package info the method returns without calling any listener.
		PackageInfo pi = PofficeApp.packageInfo;
		if(pi == null){
			return ;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("packageName", pi.packageName);
		params.put("version", String.valueOf(pi.versionCode));
		// Sends the stored server-list time, which is 0 before any list has been saved.
		params.put("time", ""+getLastServerVersion(context));

		String result = null;

		try{
			int srvType = 4;
			result = HttpHelper.getText(ServiceAddresses.buildUrl("/omc/installupdate", srvType, 1),
					params, false);
			// Recorded only after the request returns without an exception; a failed request
			// leaves the previous time.
			setLastCheckTime(context, System.currentTimeMillis());
			System.out.println("检查更新 result:" + result );
		}catch (Exception e) {
			e.printStackTrace();
			if(listener != null) {
				listener.onError();
			}
			return ;
		}

		// A null response or a JSON parse failure leaves this null, which leads to onError below.
		clientPackage = null;
		if (result!=null) {
			Gson gson = new Gson();

			try {
				//解析服务器列表
				clientPackage = gson.fromJson(result, ClientPackage.class);
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		if(clientPackage != null) {
			// Code 200 with a null package model produces neither onSuccess nor onError.
			if(clientPackage.getCode() == 200){
				if(listener != null && clientPackage.getPackageModel() != null)
					listener.onSuccess(clientPackage.getPackageModel());
			}else{
				if(listener != null)
					listener.onError();
			}

			//处理服务器列表
			try {
				ArrayList<ServerInfo> serverList = clientPackage.serverList;
				// The cache is replaced only for lists with more than 8 entries; a list of 8
				// leaves the existing servers untouched.
				if (serverList != null && serverList.size() > 8) {
					DataManager dm = DataManager.getInstance(context);
					dm.clearServerCache();

                    // Only the first server with srvType 1 gets flag 0; all others get -1, and if
                    // none has type 1, every entry is -1.
                    boolean hasDefaultServer = false;
                    for (ServerInfo serverInfo : serverList) {
                        serverInfo.flag = -1;
                        //第一个类型为1的服务器标记为默认
                        if (!hasDefaultServer && serverInfo.getSrvType() == 1) {
                            serverInfo.flag = 0;
                            hasDefaultServer = true;
                        }
                        dm.saveServerInfo(serverInfo);
                    }

					// The list time is stored only after all servers are saved, so the next
					// request reports it.
					setLastServerVersion(context, Long.valueOf(clientPackage.serverListTime));
					listener.onServerListUpdated();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}else {
			if(listener != null) {
				listener.onError();
			}
		}

		//更新轮播图
		HttpBannerPicsDomain picHomePage = PocketOfficeApi.getBannerPics();
		if(picHomePage != null && picHomePage.code == 200){
    		saveBannerPics(context,picHomePage);
    		if (doneListener != null) {
    			doneListener.onDone();
			}
    	}
		
	}

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }
}
