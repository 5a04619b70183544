/*
 * Runs the screen that switches auto-reply on and off and edits the away message sent to callers
 * and texters. The on/off state lives in the static ServiceReceiver.bPowerOn and the text in the
 * static csAwayMsg, which the call listener and SMS receiver read each time they reply. onCreate
 * builds the edit dialog before loading the saved message, turning auto-reply on opens that
 * dialog, and tapping its image stores the edited text in memory and in a private file.
 */
package com.melreren.celllimit0;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CellLimit0 extends Activity implements View.OnClickListener {

	private Button btnPower;
	private View layout;
	private AlertDialog alertDialog;

	/**
	 * Default reply text; it is replaced at start by the saved file's contents and again each time
	 * the dialog image is tapped.
	 */
	public static CharSequence csAwayMsg = "Driving! Txt u back later. I've promised to put down my phone when I drive. Hope u will 2! Distracted Drivers cause crashes. safedriving.example";
	/**
	 * Read buffer length in chars, so at most this many chars of a saved message are loaded back.
	 */
	private static final int MAX_AWAY_MSG_SIZE = 256;
	private static final String AWAY_MSG_FILE = "celllimit0.txt";
	static CellLimit0App app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		btnPower = findViewById(R.id.PowerButton);
		btnPower.setOnClickListener(this);

		// The flag is static, so a recreated activity shows whatever state the receivers are
		// already using.
		if (ServiceReceiver.bPowerOn) {
			btnPower.setBackgroundResource(R.drawable.onn);
		} else {
			btnPower.setBackgroundResource(R.drawable.off);
		}

		// Away message used for dialog box
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.custom_dialog,
				findViewById(R.id.layout_root));
		ImageView img = layout.findViewById(R.id.image);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(layout);
		alertDialog = dialogBuilder.create();
		// Showing and at once cancelling leaves the dialog hidden; the same instance is shown
		// again from onClick.
		alertDialog.show();
		alertDialog.cancel(); // get rid of dialog

		// Read in previously saved away-message from file
		readAwayMessageFromFile();

		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText et = layout.findViewById(R.id.text);
				// This keeps the field's Editable itself, which is why it is converted with
				// toString before saving.
				csAwayMsg = et.getText();
				saveAwayMessageInFile(csAwayMsg.toString());
				alertDialog.cancel();
			}
		});
	}

	// Toggles auto-reply; turning it on opens the away-message editor
	public void onClick(final View v) {
		if (v == btnPower) {
			if (ServiceReceiver.bPowerOn) {
				ServiceReceiver.bPowerOn = false;
				btnPower.setBackgroundResource(R.drawable.off);
				btnPower.setEnabled(false);
				// The button stays disabled for 1.5 s after turning off; with the interval equal
				// to the total, only onFinish does any work, re-enabling it.
				new CountDownTimer(1500, 1500) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						btnPower.setEnabled(true);
					}
				}.start();
			} else {
				ServiceReceiver.bPowerOn = true;
				btnPower.setBackgroundResource(R.drawable.onn);

				// Away message used for dialog box
				EditText et = layout.findViewById(R.id.text);
				// Prefilling with the current message lets the user edit it rather than retype it.
				et.setText(csAwayMsg);
				alertDialog.show();
			}
		}

	}

	void displayAlert(final CharSequence message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setMessage(message);
		alert.show();
	}

	void displayToast(final CharSequence message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	void readAwayMessageFromFile() {
		try {
			FileInputStream fIn = openFileInput(AWAY_MSG_FILE);
			InputStreamReader isr = new InputStreamReader(fIn);
			// Unfilled slots stay as zero chars, and trim strips them because they are below a
			// space: a saved "Busy" reads as "Busy" followed by 252 zeros, then trims to "Busy".
			char[] inputBuffer = new char[MAX_AWAY_MSG_SIZE];
			isr.read(inputBuffer);
			isr.close();
			csAwayMsg = new String(inputBuffer).trim();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	// saves the away-message from text box into file
	void saveAwayMessageInFile(String strAwayMsg) {
		try {
			// MODE_PRIVATE replaces the whole file, so each save overwrites the previous message.
			FileOutputStream fOut = openFileOutput(AWAY_MSG_FILE,
					MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);

			osw.write(strAwayMsg);
			osw.flush();
			osw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
