/*
 * Phone-state listener that, while auto-reply is on, texts the current away message to the number
 * of a ringing call.
 */
package com.melreren.celllimit0;

import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SMSSender extends PhoneStateListener {

	/**
	 * One SmsManager is obtained per listener and reused for every reply.
	 */
	SmsManager sm = SmsManager.getDefault();

	// Override the onCallStateChanged method
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {

		case TelephonyManager.CALL_STATE_RINGING:
			// When the flag is off, RINGING falls through to the IDLE case's break, so nothing is
			// sent.
			if (ServiceReceiver.bPowerOn) {
				// Retrieve the current away-message
				String strAwayMsg = CellLimit0.csAwayMsg.toString();

				// testing to see if string retrieved is correct
				Log.d("CellLimit0", strAwayMsg);

				try {
					// Any send failure is caught and only logged, so a bad number does not stop
					// later calls from being handled.
					sm.sendTextMessage(incomingNumber, null, strAwayMsg,
							null, null);
				} catch (IllegalArgumentException e) {
					Log.d("CellLimit0", "Error in coding");
				} catch (RuntimeException e) {
					Log.d("CellLimit0", "Error in coding");
				} catch (Exception e) {
					Log.d("CellLimit0", "Error in coding");
				}
				break;
			}
		case TelephonyManager.CALL_STATE_IDLE:
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			break;
		default:
			break;
		}
	}
}
