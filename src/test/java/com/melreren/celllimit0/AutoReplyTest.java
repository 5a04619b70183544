/*
 * Checks, under Robolectric, that the app answers an incoming SMS or a ringing call with the away
 * message only while the static power flag is on. Each test builds an SMS_RECEIVED broadcast or
 * sets a ringing call state on the shadow TelephonyManager, then reads the last text the shadow
 * SmsManager recorded, which is null when nothing was sent. The flag and the recorded send are
 * static, so they are reset before every test.
 */
package com.melreren.celllimit0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class AutoReplyTest {

	@Before
	public void turnOffAndForgetSent() {
		// The flag is static and outlives a test, so it is cleared here to keep one test's
		// switch-on from leaking into the next.
		ServiceReceiver.bPowerOn = false;
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	// An SMS-DELIVER PDU from an international number, with the 7-bit text "Hi".
	private static byte[] deliverPdu(String digits) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// This byte is the count of digits, not of address bytes.
		pdu.write(digits.length());
		pdu.write(0x91);
		for (int i = 0; i < digits.length(); i += 2) {
			// Digits are packed two per byte with the second digit in the high nibble, so
			// "15550001111" starts with 0x51; an odd count pads the last high nibble with 0xF.
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | digits.charAt(i) - '0');
		}
		pdu.write(new byte[] { 0, 0, 0x62, 0x21, 0x61, 0, 0, 0, 0, 2, (byte) 0xC8, 0x34 }, 0, 12);
		return pdu.toByteArray();
	}

	private static ShadowSmsManager.TextSmsParams broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// The broadcast is only queued, so the main looper must run before the receiver has sent
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private static ShadowSmsManager.TextSmsParams ring(String number) {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		// The last send is read straight after the state change, without idling the looper.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private static void turnOnFromScreen() {
		// The switch-on goes through a real click on the launched activity rather than setting the
		// flag directly.
		CellLimit0Test.launch().findViewById(R.id.PowerButton).performClick();
	}

	private static Intent smsReceived(Object... pdus) {
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus);
	}

	@Test
	public void incomingSmsIsAnsweredWithAwayMessageWhileOn() {
		turnOnFromScreen();
		ShadowSmsManager.TextSmsParams sent = broadcast(
				smsReceived(deliverPdu("15550001111"), deliverPdu("15550002222")));
		// Only the last send is recorded, so a reply to the second PDU would show "+15550002222"
		// here instead.
		assertEquals("+15550001111", sent.getDestinationAddress()); // one reply, to the first PDU
		assertEquals(CellLimit0.csAwayMsg.toString(), sent.getText());
	}

	@Test
	public void nothingIsSentForSmsWhileOffOrWithoutExtras() {
		assertNull(broadcast(smsReceived(deliverPdu("15550001111"))));
		ServiceReceiver.bPowerOn = true;
		// With the flag on, an intent with no "pdus" extra still sends nothing.
		assertNull(broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")));
	}

	@Test
	public void ringingCallIsAnsweredWithAwayMessageWhileOn() {
		turnOnFromScreen();
		ShadowSmsManager.TextSmsParams sent = ring("5550003333");
		assertEquals("5550003333", sent.getDestinationAddress());
		assertEquals(CellLimit0.csAwayMsg.toString(), sent.getText());
	}

	@Test
	public void ringingCallSendsNothingWhileOff() {
		assertNull(ring("5550003333"));
	}
}
