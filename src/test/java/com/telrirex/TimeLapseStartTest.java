/*
 * Checks the main screen on fresh state: its title, a non-empty label on each control button, a
 * fourteen-item options menu, and the alert OK gives when no exposure is set.
 */
package com.telrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TimeLapseStartTest {

	@Before
	public void setUp() {
		AppTestSupport.reset();
	}

	@Test
	public void mainScreenShowsItsButtonsAndFourteenMenuItems() {
		// setup() takes the activity through creation to a visible, resumed state.
		TimeLapse activity = Robolectric.buildActivity(TimeLapse.class).setup().get();
		assertEquals("TL-Plus, a time-lapse sequence generator", activity.getTitle().toString());
		int[] buttons = {R.id.intervalFrequencyMultiplier, R.id.intervalFrequencyUnits, R.id.delayDaysButton,
				R.id.durationDaysButton, R.id.setWakeupPulseButton, R.id.SingleNode, R.id.button_SetStartTime,
				R.id.button_SetEndTime, R.id.setExposuresButton, R.id.setMotionButton, R.id.button_ramping,
				R.id.button_combinePrograms, R.id.button_OKTimeLapse, R.id.button_LoadTimeLapse,
				R.id.button_SaveTimeLapse};
		// Each id must resolve to a Button with non-empty text.
		for (int id : buttons) {
			Button b = (Button) activity.findViewById(id);
			assertNotNull(b);
			assertTrue(b.getText().length() > 0);
		}
		assertTrue(((Button) activity.findViewById(R.id.setExposuresButton)).getText().toString()
				.startsWith("Exposure params:"));
		// RoboMenu lets onCreateOptionsMenu fill a menu without a real action bar, and its size is
		// then counted.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(14, menu.size());
		assertEquals("Fire shutter", menu.findItem(R.id.fireShutter).getTitle().toString());
	}

	@Test
	public void okOnFreshInstallAlertsExposureNotSet() {
		TimeLapse activity = Robolectric.buildActivity(TimeLapse.class).setup().get();
		activity.findViewById(R.id.button_OKTimeLapse).performClick();
		// The most recent dialog is the one that OK raised.
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The exposure check comes before the duration check, so on a fresh install it is the
		// error reported.
		assertEquals("Error: Exposure not set",
				((TextView) alert.findViewById(android.R.id.message)).getText().toString());
	}
}
