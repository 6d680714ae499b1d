/*
 * Background service driven by intent actions: each onStartCommand reloads registration info, then
 * starts a worker thread for a call or control request, toggles status polling through a Handler,
 * or reports failure at once when prerequisites are missing. Those failure reports go through
 * handleHttpResponse, which turns a JSON reply or an error code string into a
 * CallHttpResponseDomain and broadcasts it inside the app package. Call options from a start or
 * release action are kept in a field, and every control action refuses to run until that field is
 * set on this service instance. Polling state is shared between polling, callSid and
 * statusHandler.
 */
package com.draranex.call.ccs.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.draranex.call.ccs.IQ.CallHttpResponseDomain;
import com.draranex.call.ccs.IQ.CallOptionsDomain;
import com.draranex.call.ccs.IQ.ControlOptionsDomain;
import com.draranex.call.ccs.IQ.StatusDomain;
import com.draranex.poffice.http.domain.OPDomain;
import com.draranex.poffice.tools.registration.RegistrationHelper;
import com.draranex.poffice.tools.registration.RegistrationInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallService extends Service
{
	/**
	 * Set by START_CALL or RELEASE_CALL and kept across commands; all the control actions check it
	 * before doing anything.
	 */
	CallOptionsDomain callOptions = null;
	private ControlOptionsDomain controlOptions = null;

	private PendingIntent alarmIntent = null;
	/**
	 * Session id stored by START_GET_STATUS and read by GET_STATUS, rather than taken from that
	 * intent.
	 */
	String callSid = null;

	String accountKey = null;

    private String apiVersion = null;

    private String confOption = null;

    /**
     * Guards against posting a second message 10 when START_GET_STATUS arrives repeatedly.
     */
    boolean polling = false;
    long pollIntervalMs = 3000;
    /**
     * Created with a reference to this service; message code 10 is the only one posted or removed
     * here.
     */
    Handler statusHandler = new StatusHandler(this);

	Context appContext;
	private RegistrationInfo registrationInfo;
	
	
	/**
	 * No-op for a null PendingIntent, so callers may pass alarmIntent unconditionally.
	 */
	private static void cancelAlarm(Context ctx, PendingIntent pIntent)
	{
		if (pIntent == null)
			return;
		AlarmManager alarmManager = (AlarmManager) ctx
				.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pIntent);
	}

	
	@Override
	public void onCreate()
	{
		super.onCreate();
		this.appContext = getApplicationContext();
		Log.d("CallService", "onCreate --> Exit");
	}

	@Override
	public void onDestroy()
	{
		polling = false;
		super.onDestroy();
		Log.d("CallService", "onDestroy exit");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d("CallService", "onStart enter >>>");
		
		// A null intent arrives when the system restarts a sticky service; with nothing to act on,
		// it stops at once.
		if (intent==null)
		{
			stopSelf();
			return Service.START_STICKY;
		}
		
		// Registration is reloaded on every command, so once it is gone the null checks below
		// route each request to an error broadcast.
		registrationInfo = RegistrationHelper
				.getRegistrationInfo(appContext);
		
		accountKey = registrationInfo != null ? registrationInfo.getAccountKey() : null;

		// Both are reset on each command; the conference actions below overwrite confOption from
		// the intent's option extra, which may be null.
		apiVersion = "1.0";
		confOption = "1";

		String action = intent.getAction();
		if("com.draranex.pocketoffice.action.START_CALL".equals(action))
		{
			callOptions = (CallOptionsDomain) intent.getSerializableExtra("options");
			if (callOptions!=null && registrationInfo!=null)
			{
				startCall(callOptions, registrationInfo);
			}else{
				// Reports failure synchronously with reqType 0; the null response makes the
				// JSONObject constructor throw, so the result carries code -1.
				handleHttpResponse(null, null, 0);
			}
		}
		else if("com.draranex.pocketoffice.action.RELEASE_CALL".equals(action))
		{
			callOptions = (CallOptionsDomain) intent.getSerializableExtra("options");
			if (callOptions!=null && registrationInfo!=null)
				startCall(callOptions, registrationInfo);
			else
				handleHttpResponse(null, null, 0);
			cancelAlarm(appContext, alarmIntent);
		}
		else if ("com.draranex.pocketoffice.action.GET_STATUS".equals(action))
		{
			// Only logs the sid extra; the query itself uses the stored callSid, and the token
			// extra is passed in the accountKey position.
			System.out.println("getStringExtra sid:"+intent.getStringExtra("sid"));
			queryStatus(callSid, intent.getStringExtra("token"));
			
		}
		else if("com.draranex.pocketoffice.action.CONTROL_CALL".equals(action))
		{
			controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");
			// Control actions report with reqType 1 when any prerequisite is missing.
			if (callOptions!=null&&controlOptions!=null && registrationInfo!=null)
			 	new CacheRefreshThread(this, controlOptions, registrationInfo).start();
			else
		 		handleHttpResponse(null, null, 1);
				
		}
		else if ("com.draranex.pocketoffice.action.CONTROL_PLAYPARTYCOUNT".equals(action)){
			controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");
			if (callOptions!=null&&controlOptions!=null && registrationInfo!=null)
			 	new CallLogLoadThread(this, registrationInfo, controlOptions, apiVersion).start();
			else
		 		handleHttpResponse(null, null, 1);
		}
        else if ("com.draranex.pocketoffice.action.CONTROL_SETCONFRECORD".equals(action)) {
            controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");
            confOption = intent.getStringExtra("option");
            if (callOptions != null && controlOptions != null && registrationInfo != null)
                new EimLoadThread(this, registrationInfo, controlOptions, apiVersion, confOption).start();
            else
                handleHttpResponse(null, null, 1);
        }
        else if ("com.draranex.pocketoffice.action.CONTROL_SETCONFMUTE".equals(action)) {
            controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");
            confOption = intent.getStringExtra("option");
            if (callOptions != null && controlOptions != null && registrationInfo != null)
                new ContactInfoComparator(this, registrationInfo, controlOptions, apiVersion, confOption).start();
            else
                handleHttpResponse(null, null, 1);
        }
        else if ("com.draranex.pocketoffice.action.CONTROL_HANGUPMEMBER".equals(action)) {
                controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");
                if (callOptions != null && controlOptions != null && registrationInfo != null) {
                    // Hang-up targets one member: a single entry built from callee with the
                    // control code as a string.
                    List<OPDomain> hups = new ArrayList<OPDomain>();
                    OPDomain hup = new OPDomain();
                    hup.phone = controlOptions.callee;
                    hup.op = controlOptions.control + "";
                    hups.add(hup);
                    new HangupMemberThread(this, registrationInfo, controlOptions, apiVersion, hups).start();
                } else
                    handleHttpResponse(null, null, 1);
        }
        else if ("com.draranex.pocketoffice.action.CONTROL_CALLOFFLINEMEMBER".equals(action)) {
            controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");
            if (callOptions != null && controlOptions != null && registrationInfo != null)
                callOfflineMembers(controlOptions, registrationInfo, apiVersion);
            else
                handleHttpResponse(null, null, 1);
        }
		else if("com.draranex.pocketoffice.action.START_GET_STATUS".equals(action))
		{
			if (registrationInfo!=null)
			{
				callSid = intent.getStringExtra("sid");
				// Only the first START_GET_STATUS posts message 10; later ones just replace
				// callSid.
				if (!polling)
				{
					polling = true;
					statusHandler.sendEmptyMessage(10);
				}
			}
		}
		else if("com.draranex.pocketoffice.action.STOP_GET_STATUS".equals(action))
		{			
			if (polling)
			{
				polling = false;
				// Drops any queued message 10 so no further status step runs from the queue.
				statusHandler.removeMessages(10);
			}
		}
		
		// Stops the service after every command; stopSelf does not halt worker threads started
		// above.
		stopSelf();
		return Service.START_STICKY;
	}
	
	private void startCall(CallOptionsDomain options, RegistrationInfo regInfo)
	{
		new StartCallThread(this, regInfo, options, options).start();
	}


	private void callOfflineMembers(ControlOptionsDomain controlOptions, RegistrationInfo ri, String apiVersion) {
        // callee is a comma-separated list: "100,200" gives two entries sharing the same op, and
        // an empty callee gives one entry with an empty phone.
        String[] tmps = controlOptions.callee.split(",");
        List<OPDomain> offlineList = new ArrayList<OPDomain>();
        for (int i=0; i<tmps.length; ++i) {
            OPDomain opd = new OPDomain();
            opd.phone = tmps[i];
            opd.op = controlOptions.control + "";
            offlineList.add(opd);
        }

        new CallOfflineThread(this, ri, controlOptions, apiVersion, offlineList).start();
    }

	
	private void queryStatus(String sid, String accountKey)
	{
		new SettingsHolder(this, sid, accountKey).start();
	}
	
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		cancelAlarm(appContext, alarmIntent);

		Log.d("CallService", "onUnbind --> Exit");
		return super.onUnbind(intent);
		
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind to this service.
		return null;
	}

	
	@SuppressWarnings("unchecked")
	public final void handleHttpResponse(String response, String http_req, int reqType)
	{
		System.out.println("http resp:"+response);
		CallHttpResponseDomain respObj;
		try {
			// A null or non-object response such as "-1" or "-2" throws here and falls to the
			// catch.
			JSONObject newObj = new JSONObject(response);
			
			int code=-1;
			if(newObj.has("code")){
				// code arrives as a string; a non-numeric value throws and the whole reply becomes
				// an unknown error.
				code = Integer.valueOf(newObj.getString("code"));
			}
			
			// Default message text, meaning "unknown error".
			String msg="未知错误";
			if(newObj.has("msg")){
				msg = newObj.getString("msg");	
			}
			
			respObj = new CallHttpResponseDomain(code, msg, http_req, reqType);
			
			if(newObj.has("sid")){
				newObj.getString("sid");	
				respObj.setSid(newObj.getString("sid"));
			}
			
			if(newObj.has("statusList")){
				// Each entry needs phone and status while hangupWay is optional and defaults to 0;
				// a missing required key aborts the parse into the catch, discarding sid and any
				// fields read so far.
				JSONArray array = newObj.getJSONArray("statusList");
				
				int len = array.length();
				List<StatusDomain> statusList = new ArrayList<StatusDomain>(len);
				for(int i=0; i<len; ++i){
					JSONObject item = array.getJSONObject(i);
					String phone = item.getString("phone");
					int status = item.getInt("status");
					
					int hangupway = 0;
					if(item.has("hangupWay")){
						hangupway = item.getInt("hangupWay");
					}
					
					statusList.add(new StatusDomain(phone, status, hangupway));
				}
				
				respObj.addStatusList(statusList);
			}
			
			if(newObj.has("timestamp")){
				String timestamp = newObj.getString("timestamp");	
				respObj.setTimestamp(timestamp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			respObj = new CallHttpResponseDomain(-1, "未知错误", http_req, reqType);
		}
	
	// Transport error codes override whatever parsing produced: "-2" becomes "network error" and
	// "-1" "network timeout", both with code -1.
	if("-2".equals(response)){
		respObj = new CallHttpResponseDomain(-1, "网络错误", http_req, reqType);
	}else if("-1".equals(response)){
		respObj = new CallHttpResponseDomain(-1, "网络超时", http_req, reqType);
	}
	
		Intent intent = new Intent();
		intent.setAction("action.iq.receiver");
		intent.putExtra("httpResponse", respObj);
		// Restricting the package keeps the broadcast within this app's own receivers.
		intent.setPackage(appContext.getPackageName());
		appContext.sendBroadcast(intent);
	
	}
	
}
