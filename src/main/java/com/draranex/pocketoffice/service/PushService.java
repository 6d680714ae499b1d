package com.draranex.pocketoffice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service the push SDK is handed at initialize, to run its connection in; it keeps nothing of its own. */
public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
