/*
 * Tests DirectEntry's program checker through its screen. typeAndOK types a program, presses OK
 * and collects the alert messages that this press raised. A valid program finishes the screen with
 * the text as its PROGRAM result. Each invalid program shows its own alert and then a general one,
 * and leaves the screen open with no result. Cancel finishes with RESULT_CANCELED and no program.
 */
package com.telrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DirectEntryTest {

	@Before
	public void setUp() {
		AppTestSupport.reset();
	}

	private static DirectEntry start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.telrirex", DirectEntry.class.getName());
		return Robolectric.buildActivity(DirectEntry.class, intent).setup().get();
	}

	/** Types text, presses OK and returns the messages of the alerts it showed, "|"-ended. */
	private static String typeAndOK(DirectEntry screen, String text) {
		((EditText) screen.findViewById(R.id.texteditor_EditText)).setText(text);
		// Counting the dialogs first means only this press's alerts are collected; they are joined
		// with '|' so their number and order both show.
		int before = ShadowDialog.getShownDialogs().size();
		screen.findViewById(R.id.directEntry_OK).performClick();
		AppTestSupport.idle();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		StringBuilder alerts = new StringBuilder();
		for (int i = before; i < shown.size(); i++) {
			alerts.append(shadowOf((AlertDialog) shown.get(i)).getMessage()).append('|');
		}
		return alerts.toString();
	}

	@Test
	public void validProgramFiveLoopsDeepComesBackAsProgram() {
		DirectEntry screen = start();
		// Opens at the start and after four commas: depth 5, the most allowed; five P's close it.
		String prog = "L3,L2,L2,L2,L2,FS,TD400,P,P,P,P,P";
		// An empty string means no alert was shown at all.
		assertEquals("", typeAndOK(screen, prog));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(prog, shadowOf(screen).getResultIntent().getStringExtra(DirectEntry.PROGRAM));
	}

	@Test
	public void invalidProgramsAreAlertedAndCancelReturnsNothing() {
		DirectEntry screen = start();
		String errors = "Errors in the program|";
		assertEquals("Invalid char: Q|" + errors, typeAndOK(screen, "FS,TD400,Q"));
		// A P before any L, and an L never closed.
		assertEquals("Loop inbalance|" + errors, typeAndOK(screen, "FS,P"));
		assertEquals("Loop inbalance|" + errors, typeAndOK(screen, "L,FS"));
		// Six L's nest to depth 6, one past the limit of 5.
		assertEquals("Loop more than 5 deep|" + errors, typeAndOK(screen, "L,L,L,L,L,L,FS,P,P,P,P,P,P"));
		// Two commas with nothing between them.
		assertEquals("Invalid sequence: ,,|" + errors, typeAndOK(screen, "FS,,TD400"));
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getResultIntent());

		screen.findViewById(R.id.directEntry_Cancel).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		// A result intent exists after Cancel, but it carries no program.
		assertNull(shadowOf(screen).getResultIntent().getStringExtra(DirectEntry.PROGRAM));
	}
}
