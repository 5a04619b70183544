/*
 * Application subclass that, when the process starts, hands a new SMSSender to the telephony
 * service so call-state changes reach it even without the activity open.
 */
package com.melreren.celllimit0;

import android.app.Application;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CellLimit0App extends Application {

	// Registers the listener that answers ringing calls, once per start
	@Override
	public void onCreate() {
		super.onCreate();
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tm.listen(new SMSSender(), PhoneStateListener.LISTEN_CALL_STATE);
	}
}
