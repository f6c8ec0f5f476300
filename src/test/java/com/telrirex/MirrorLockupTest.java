/*
 * Tests the mirror lock-up screen. It opens with a pulse of 150 and a settle time of 2000 from its
 * extras, each button opens a dialog prefilled with the current value, and OK returns the edited
 * values in the same two extras. The PlanScreens helpers do the clicking, typing and dialog
 * reading.
 */
package com.telrirex;

import static com.telrirex.PlanScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MirrorLockupTest {

	@Before
	public void setUp() {
		AppTestSupport.reset();
	}

	private static MirrorLockup start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.telrirex", MirrorLockup.class.getName())
				.putExtra(MirrorLockup.PULSE, "150").putExtra(MirrorLockup.SETTLE, "2000");
		return Robolectric.buildActivity(MirrorLockup.class, intent).setup().get();
	}

	/** Clicks the button, checks the dialog shows the current value, enters value and presses OK. */
	private static void enter(MirrorLockup screen, int button, String current, String value) {
		click(screen, button);
		// The dialog must open showing the current value, not an empty field.
		assertEquals(current, ((EditText) dialog().findViewById(R.id.textinput_EditText)).getText().toString());
		type(value);
	}

	@Test
	public void buttonsShowExtrasDialogsChangeThemAndOKReturnsBoth() {
		MirrorLockup screen = start();
		assertEquals("Lockup pulse in ms\n150", text(screen, R.id.pulse));
		assertEquals("Settle time in ms\n2000", text(screen, R.id.settleTime));

		enter(screen, R.id.pulse, "150", "200");
		assertEquals("Lockup pulse in ms\n200", text(screen, R.id.pulse));
		// An empty entry is refused with an alert and the old 2000 stays, as the next dialog's
		// prefill shows.
		enter(screen, R.id.settleTime, "2000", "");
		assertEquals("You must enter a value", alertText());
		assertEquals("Settle time in ms\n2000", text(screen, R.id.settleTime));
		enter(screen, R.id.settleTime, "2000", "3500");
		assertEquals("Settle time in ms\n3500", text(screen, R.id.settleTime));

		screen.findViewById(R.id.lockup_OK).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("200", result.getStringExtra(MirrorLockup.PULSE));
		assertEquals("3500", result.getStringExtra(MirrorLockup.SETTLE));
	}

	@Test
	public void cancelReturnsNoValues() {
		MirrorLockup screen = start();
		enter(screen, R.id.pulse, "150", "200");
		screen.findViewById(R.id.lockup_Cancel).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		// The pulse was changed to 200 before Cancel, yet the result carries no extras at all.
		assertNull(shadowOf(screen).getResultIntent().getExtras());
	}
}
