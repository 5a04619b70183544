/*
 * Drives the launcher activity under Robolectric to check the power button's image, enabled state
 * and static flag. It also checks how the away message is loaded from and saved to the private
 * file "celllimit0.txt". Static state is restored before each test, and `launch` is shared with
 * AutoReplyTest.
 */
package com.melreren.celllimit0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CellLimit0Test {

	/**
	 * Read once when the class loads, before any test changes the static message, so it holds the
	 * built-in text.
	 */
	private static final String BUILT_IN = CellLimit0.csAwayMsg.toString();

	@Before
	public void resetStatics() {
		ServiceReceiver.bPowerOn = false;
		CellLimit0.csAwayMsg = BUILT_IN;
	}

	// Starts the activity that the manifest names as launcher, as the home screen does.
	static CellLimit0 launch() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the test opens whichever activity
		// the manifest names.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() runs the activity through create, start and resume, so the file has already
			// been read when this returns.
			return (CellLimit0) Robolectric.buildActivity(launcher, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static int background(Button button) {
		// The resource id the background drawable was inflated from tells the off image from the
		// on image.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void launchShowsOffAndKeepsBuiltInMessageWithoutFile() {
		CellLimit0 activity = launch();
		assertEquals(R.drawable.off, background(activity.findViewById(R.id.PowerButton)));
		assertEquals(BUILT_IN, CellLimit0.csAwayMsg.toString());
	}

	@Test
	public void launchReadsAtMost256CharactersTrimmed() throws Exception {
		StringBuilder saved = new StringBuilder("  ");
		for (int i = 0; i < 300; i++) {
			saved.append((char) ('a' + i % 26));
		}
		try (FileOutputStream out = RuntimeEnvironment.getApplication()
				.openFileOutput("celllimit0.txt", Context.MODE_PRIVATE)) {
			out.write(saved.toString().getBytes());
		}
		launch();
		// Two spaces plus 300 letters are written; only the first 256 characters are read, and
		// trimming drops the spaces, leaving the 254 letters at indices 2 to 255.
		assertEquals(saved.substring(2, 256), CellLimit0.csAwayMsg.toString());
	}

	@Test
	public void turningOnOpensEditorWithCurrentMessage() {
		CellLimit0 activity = launch();
		Button power = activity.findViewById(R.id.PowerButton);
		power.performClick();
		assertTrue(ServiceReceiver.bPowerOn);
		assertEquals(R.drawable.onn, background(power));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(BUILT_IN, ((EditText) dialog.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void savingMessageClosesEditorAndNextLaunchReadsIt() {
		launch().findViewById(R.id.PowerButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.text)).setText("In a meeting");
		// Clicking the dialog's image view saves the typed text and closes the editor.
		dialog.findViewById(R.id.image).performClick();
		assertFalse(dialog.isShowing());

		// The static is reset first, so the message seen after the next launch can only have come
		// from the saved file.
		CellLimit0.csAwayMsg = BUILT_IN;
		launch();
		assertEquals("In a meeting", CellLimit0.csAwayMsg.toString());
	}

	@Test
	public void turningOffShowsOffAndDisablesButtonForAMoment() {
		Button power = launch().findViewById(R.id.PowerButton);
		power.performClick();
		power.performClick();
		assertFalse(ServiceReceiver.bPowerOn);
		assertEquals(R.drawable.off, background(power));
		assertFalse(power.isEnabled());
		// Advancing the clock by 1500 ms must re-enable the button, so the disabled spell is at
		// most that long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(power.isEnabled());
	}
}
