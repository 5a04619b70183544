/*
 * Broadcast receiver for incoming SMS that, while the static bPowerOn flag is on, replies to the
 * sender with the away message. The activity toggles that flag and the call listener also reads
 * it, so all three share one switch.
 */
package com.melreren.celllimit0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

public class ServiceReceiver extends BroadcastReceiver {

	/**
	 * Not persisted, so auto-reply starts off every time the process starts.
	 */
	public static boolean bPowerOn = false;

	SmsManager sm = SmsManager.getDefault();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (bPowerOn) {
			Bundle bundle = intent.getExtras();
			SmsMessage[] messages = null;

			if (bundle != null) {

				// Retrieve the SMS Messages receive from intent
				Object[] pdus = (Object[]) bundle.get("pdus");
				messages = new SmsMessage[pdus.length];

				for (int i = 0; i < messages.length; i++) {
					String strAwayMsg = CellLimit0.csAwayMsg.toString();

					// testing to see if string retrieved is correct
					Log.d("CellLimit0", strAwayMsg);

					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					// Only the first PDU triggers a send, so a three-part text gets one reply, to
					// the first PDU's sender, though every PDU is still parsed.
					if (i > 0) {
						continue; // the later PDUs are parts of the same text
					}

					try {
						sm.sendTextMessage(messages[i]
								.getOriginatingAddress(), null, strAwayMsg,
								null, null);
					} catch (IllegalArgumentException e) {
						Log.d("CellLimit0", "IllegalArgumentException");
					} catch (RuntimeException e) {
						Log.d("CellLimit0", "RuntimeException");
					} catch (Exception e) {
						Log.d("CellLimit0", "Exception");
					}
				}
			}
		}
	}
}
