/*
 * Checks the main screen's settings and the screens it opens: DayHourMinSec, Exposures,
 * MotionParameters, Ramping and RampParams. It covers their input alerts, the values they hand
 * back and show on buttons, and persistence across destroy and relaunch. It also covers how motion
 * and ramp settings reshape the program the Controller receives. A sub-screen is opened with open
 * and driven by clicks, typed text and picks, and back then returns its result to the caller
 * before the caller's buttons are read. Each test starts from AppTestSupport.reset and preferences
 * it seeds itself.
 */
package com.telrirex;

import static com.telrirex.PlanScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 5 and 8: the settings TimeLapse and the screens it starts hand back. */
@RunWith(RobolectricTestRunner.class)
public class TimeLapsePlanTest {

	@Before
	public void setUp() {
		AppTestSupport.reset();
	}

	/**
	 * Clicking the button opens a TimePickerDialog, taken as the latest dialog. The time is set on
	 * it and confirmed with the positive button, as a user would do.
	 */
	private static void setTime(TimeLapse main, int button, int hour, int minute) {
		click(main, button);
		TimePickerDialog d = (TimePickerDialog) dialog();
		d.updateTime(hour, minute);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void settingsShowOnTheButtonsAndSurviveLeaving() {
		ActivityController<TimeLapse> ctl = launch();
		TimeLapse main = ctl.get();
		click(main, R.id.intervalFrequencyMultiplier);
		// An empty entry is refused with an alert, and the value stays unset.
		type("");
		assertEquals("You must enter a value", alertText());
		click(main, R.id.intervalFrequencyMultiplier);
		type("10");
		click(main, R.id.intervalFrequencyUnits);
		pick("Minutes");
		click(main, R.id.setWakeupPulseButton);
		type("25");
		click(main, R.id.setWakeupPulseButton);
		// Eleven digits are refused as not a number, and the earlier 25 is kept, as the check
		// after relaunch shows.
		type("99999999999");
		assertEquals("Not a valid number: 99999999999", alertText());

		// The delay screen starts with 00 hours when nothing is stored.
		DayHourMinSec d = open(main, R.id.delayDaysButton, DayHourMinSec.class).get();
		assertEquals("Hours\n00", text(d, R.id.Hours));
		click(d, R.id.Hours);
		type("24");
		assertEquals("Hour range must be 0-23", alertText());
		click(d, R.id.Hours);
		type("7");
		click(d, R.id.Minutes);
		type("60");
		assertEquals("Minute range must be 0-59", alertText());
		click(d, R.id.Seconds);
		type("60");
		assertEquals("Second range must be 0-59", alertText());
		click(d, R.id.Seconds);
		type("");
		assertEquals("You must enter a value", alertText());
		click(d, R.id.Days);
		type("99999999999");
		assertEquals("Not a valid number: 99999999999", alertText());
		click(d, R.id.Days);
		type("1");
		click(d, R.id.time_OK);
		// Only the accepted days and hours reach the button, because refused fields keep their
		// previous value.
		back(ctl, d);
		// "7" is padded to "07"; the refused minutes and seconds keep "00".
		assertEquals("DDD:HH:MM:SS\n1:07:00:00", text(main, R.id.delayDaysButton));

		d = open(main, R.id.durationDaysButton, DayHourMinSec.class).get();
		click(d, R.id.Days);
		type("2");
		click(d, R.id.time_OK);
		back(ctl, d);
		assertEquals("DDD:HH:MM:SS\n2:00:00:00", text(main, R.id.durationDaysButton));

		// Sleep times are disabled until sleep mode is turned on, and sleep mode in turn disables
		// the initial delay.
		assertFalse(main.findViewById(R.id.button_SetStartTime).isEnabled());
		click(main, R.id.sleepYes);
		assertFalse(main.findViewById(R.id.delayDaysButton).isEnabled());
		setTime(main, R.id.button_SetStartTime, 22, 0);
		setTime(main, R.id.button_SetEndTime, 6, 5);
		// Single node mode disables the duration and the interval units.
		click(main, R.id.SingleNode);
		assertEquals("Single node mode:\n On", text(main, R.id.SingleNode));
		assertFalse(main.findViewById(R.id.durationDaysButton).isEnabled());
		assertFalse(main.findViewById(R.id.intervalFrequencyUnits).isEnabled());

		// A full destroy and a fresh launch show that the settings are stored and not just held by
		// the activity instance.
		ctl.pause().stop().destroy();
		main = launch().get();
		assertEquals("10", text(main, R.id.intervalFrequencyMultiplier));
		assertEquals("Minutes", text(main, R.id.intervalFrequencyUnits));
		assertEquals("Wakeup in ms:\n25", text(main, R.id.setWakeupPulseButton));
		assertEquals("DDD:HH:MM:SS\n1:07:00:00", text(main, R.id.delayDaysButton));
		assertEquals("DDD:HH:MM:SS\n2:00:00:00", text(main, R.id.durationDaysButton));
		assertTrue(((RadioButton) main.findViewById(R.id.sleepYes)).isChecked());
		// 22:00 and 06:05 are shown in 12-hour form.
		assertEquals("Sleep from\n10:00 PM", text(main, R.id.button_SetStartTime));
		assertEquals("Sleep until\n06:05 AM", text(main, R.id.button_SetEndTime));
		assertTrue(main.findViewById(R.id.button_SetEndTime).isEnabled());
	}

	@Test
	public void exposuresReturnTheCommandAndSummary() {
		ActivityController<TimeLapse> ctl = launch();
		TimeLapse main = ctl.get();
		Exposures x = open(main, R.id.setExposuresButton, Exposures.class).get();
		// No shutter lag stored yet: bulb mode is refused.
		click(x, R.id.bulbModeYes);
		assertEquals("You must set shutter lag for your camera before setting Bulb mode", alertText());
		assertTrue(((RadioButton) x.findViewById(R.id.bulbModeNo)).isChecked());

		click(x, R.id.button_OKBracketing);
		assertEquals("Some values not set", alertText());
		// The screen stays open after a refused OK.
		assertFalse(x.isFinishing());
		click(x, R.id.centerSpeedButton);
		pick("100");
		assertEquals("100 ms", text(x, R.id.centerSpeedText));
		click(x, R.id.button_OKBracketing);
		assertEquals("Some values not set", alertText()); // three shots, pause still unset
		click(x, R.id.pauseBetweenExposuresButton);
		type("2000");
		click(x, R.id.button_OKBracketing);
		// Once the centre speed and pause are set, OK finishes the screen and returns its result.
		assertTrue(x.isFinishing());
		// Not bulb: the same pulse three times, the pause between them, "TD0" in front.
		assertEquals("TD0,E,FS,TD100,UF,G,TD2000,E,FS,TD100,UF,G,TD2000,E,FS,TD100,UF,G",
				shadowOf(x).getResultIntent().getStringExtra("EXPOSURESTRING"));
		back(ctl, x);
		// The summary counts shots and notes that bulb mode is off.
		assertEquals("Exposure params:\n3 exps (no bulb)", text(main, R.id.setExposuresButton));

		// Mirror lock-up: each shot is led by the pulse and settle time that Set defaults stores.
		setDefaults(main, "250", "500");
		x = open(main, R.id.setExposuresButton, Exposures.class).get();
		click(x, R.id.mirrorLockupYes);
		click(x, R.id.centerSpeedButton);
		pick("150");
		click(x, R.id.button_OKBracketing);
		// Every shot becomes the 250 ms lock-up pulse, the 500 ms settle time, then the 150 ms
		// exposure pulse. The 2000 ms pause from before is kept.
		String shot = ",E,FS,TD250,UF,G,TD500,E,FS,TD150,UF,G";
		assertEquals("TD0" + shot + ",TD2000" + shot + ",TD2000" + shot,
				shadowOf(x).getResultIntent().getStringExtra("EXPOSURESTRING"));
	}

	@Test
	public void exposureSetsAreSavedAndLoadedByName() {
		TimeLapse main = launch().get();
		Exposures x = open(main, R.id.setExposuresButton, Exposures.class).get();
		click(x, R.id.centerSpeedButton);
		pick("250");
		click(x, R.id.numberOfExposuresButton);
		pick("1");
		click(x, R.id.button_SaveBracket);
		type("my set");
		// The space makes the name badly formed, so nothing is saved.
		assertEquals("Badly formed name: my set", alertText());
		click(x, R.id.button_SaveBracket);
		type("single");
		click(x, R.id.button_SaveBracket);
		type("single");
		// A duplicate exposure set name is reported as a toast, not as the alert the main screen
		// uses.
		assertEquals("Name exists. Controls not saved", ShadowToast.getTextOfLatestToast());
		assertEquals("single", prefs("exposureprefs").getString("ExposureControls", null));
		// The saved pulse is stored as a string under the set name as a prefix.
		assertEquals("250", prefs("exposureprefs").getString("singleShutterPulse", null));

		click(x, R.id.centerSpeedButton);
		pick("500");
		click(x, R.id.numberOfExposuresButton);
		pick("5");
		click(x, R.id.button_LoadBracket);
		pick("single");
		assertEquals("250 ms", text(x, R.id.centerSpeedText));
		// Loading restores both the speed and the count that were changed after saving.
		assertEquals("1", text(x, R.id.numberOfExposuresText));
	}

	@Test
	public void motionComesBackAndMovesTheHeadMidInterval() {
		seed("TIMELAPSEPREFS", "ExposureString", "TD0,E,FS,TD100,UF,G", "DurationMinutesInt", 1,
				"WakeUpMillisInt", 20);
		ActivityController<TimeLapse> ctl = launch();
		TimeLapse main = ctl.get();
		MotionParameters m = open(main, R.id.setMotionButton, MotionParameters.class).get();
		click(m, R.id.checkRight);
		click(m, R.id.checkLeft);
		click(m, R.id.button_OKMotion);
		// Right and left together are rejected on OK.
		assertEquals("Invalid direction selections", ShadowToast.getTextOfLatestToast());
		click(m, R.id.checkLeft);
		click(m, R.id.checkUp);
		((EditText) m.findViewById(R.id.motorSpeedRight)).setText("9");
		click(m, R.id.button_OKMotion);
		assertEquals("Invalid speed values", ShadowToast.getTextOfLatestToast());
		// A speed of 9 and an empty speed are both refused, and the screen stays open.
		assertFalse(m.isFinishing());
		((EditText) m.findViewById(R.id.motorSpeedRight)).setText("");
		click(m, R.id.button_OKMotion);
		assertEquals("Invalid speed values", ShadowToast.getTextOfLatestToast());
		((EditText) m.findViewById(R.id.motorSpeedRight)).setText("50");
		((EditText) m.findViewById(R.id.durationRight)).setText("");
		click(m, R.id.button_OKMotion);
		assertEquals("Invalid duration values", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		((EditText) m.findViewById(R.id.durationRight)).setText("200");
		((EditText) m.findViewById(R.id.durationUp)).setText("300");
		click(m, R.id.button_OKMotion);
		back(ctl, m);
		// The summary lists each move as direction, speed and duration.
		assertEquals("Motion params:\nRT50/200+UP100/300", text(main, R.id.setMotionButton));

		Controller c = Controller.connect(main);
		click(main, R.id.button_OKTimeLapse);
		// Node = wake-up E,TD20,G + exposure: 20 + 0 + 100 = 120 ms; the moves' TDs are not
		// counted. Delay 5000 - 120 = 4880, split 2440 around the moves. Passes (60000 - 120) /
		// 5000 + 0.5 = 12.47 -> 12, then one closing node. No initial delay: 0 ms encodes as "1".
		String node = "E,TD20,G,TD0,E,FS,TD100,UF,G";
		// The moves sit between two halves of the delay, and their own TDs don't shorten it.
		String program = "TD1,L12," + node + ",TD2440,MR50,TD200,XR,MU100,TD300,XU,TD2440,P," + node;
		assertEquals(program + "\r", c.awaitText(program + "\r"));
	}

	@Test
	public void rampComesBackWithItsStyleAndShapesTheProgram() {
		seed("TIMELAPSEPREFS", "ExposureString", "TD0,E,FS,TD100,UF,G", "DurationSecondsInt", 20,
				"DownChecked", true, "DownSpeedInt", 50, "DownDurationInt", 200);
		ActivityController<TimeLapse> ctl = launch();
		TimeLapse main = ctl.get();
		ActivityController<Ramping> rc = open(main, R.id.button_ramping, Ramping.class);
		RampParams p = open(rc.get(), R.id.downRampButton, RampParams.class).get();
		// A fresh ramp has a value of 0.0.
		assertEquals("Enter a value: 0.0", text(p, R.id.rampValue));
		click(p, R.id.rampValue);
		// The input accepts decimal numbers.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				((EditText) dialog().findViewById(R.id.textinput_EditText)).getInputType());
		type(".");
		assertEquals("Not a valid number: .", alertText());
		click(p, R.id.rampValue);
		type("-3");
		assertEquals("Only positive numers", alertText());
		click(p, R.id.rampValue);
		type("100");
		assertEquals("Enter a value: 100.0", text(p, R.id.rampValue));
		// Picks list row 1.
		p.getListView().performItemClick(null, 1, 1); // "Decreasing ramp style 2": slowly at first
		View row = p.getListAdapter().getView(1, null, p.getListView());
		// The picked row shows the checked radio icon and that style's shape icon.
		assertEquals(R.drawable.btn_radio_on, iconOf(row.findViewById(R.id.selectedIcon)));
		assertEquals(R.drawable.decreasingslow50x50, iconOf(row.findViewById(R.id.rampTypeIcon)));
		click(p, R.id.OKRampParams);
		back(rc, p);
		// The Ramping screen shows the chosen duration and the shape icon once RampParams closes.
		assertEquals("Down: duration = 100.0", text(rc.get(), R.id.downRampButton));
		assertEquals(R.drawable.decreasingslow50x50, iconOf(rc.get().findViewById(R.id.downRampImage)));
		click(rc.get(), R.id.OKRampButton);
		back(ctl, rc.get());

		// Reopening Ramping shows the stored down ramp.
		Ramping again = open(main, R.id.button_ramping, Ramping.class).get();
		assertEquals("Down: duration = 100.0", text(again, R.id.downRampButton));
		assertEquals(R.drawable.decreasingslow50x50, iconOf(again.findViewById(R.id.downRampImage)));

		Controller c = Controller.connect(main);
		click(main, R.id.button_OKTimeLapse);
		// A down ramp alone ramps the program. Nodes: 20000 / 5000 + 0.5 -> num 4, i = 0..4.
		// Style 1 at x = i / (num - 1), past the end counted as 1, adds 100 * (sqrt(1 - x * x) - 1)
		// to the down move: 200, 194, 174, 100, and the last node repeats the end, 100. Delay
		// after node i = 5000 - (100 + move): 4700, 4706, 4726, 4800, halved around the move; the
		// last node has no delay.
		String shot = "TD0,E,FS,TD100,UF,G";
		// Unlike the looped plain program, this starts with "TD0" and writes each of the five
		// nodes out.
		String program = "TD0," + shot + ",TD2350,MD50,TD200,XD,TD2350," + shot + ",TD2353,MD50,TD194,XD,TD2353,"
				+ shot + ",TD2363,MD50,TD174,XD,TD2363," + shot + ",TD2400,MD50,TD100,XD,TD2400," + shot
				+ ",MD50,TD100,XD,";
		assertEquals(program + "\r", c.awaitText(program + "\r"));
	}

	/**
	 * Returns the resource id the ImageView's drawable was built from, so icons compare as ints.
	 */
	private static int iconOf(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}
}
