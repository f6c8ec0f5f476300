/*
 * Drives the time-lapse main screen through OK, Save and Load under Robolectric. Each test stores
 * preferences with seed, launches TimeLapse and clicks its buttons, then checks the exact program
 * the connected Controller receives or that mProgram holds, the SENDTO mail and its report, error
 * alerts and saved files. A Controller must be connected before OK is clicked so that it receives
 * what OK sends. Seeding after a launch takes effect only once the screen is launched again.
 * Expected programs are worked out by hand in the comments, with any time over 65535 ms written as
 * its low word and then its high word.
 */
package com.telrirex;

import static com.telrirex.PlanScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 6 and 7: OK builds the program, mails the report and sends it; Save and Load. */
@RunWith(RobolectricTestRunner.class)
public class TimeLapseDoItTest {
	// One shutter pulse of 100 ms, as Exposures returns it for one shot without bulb.
	static final String SHOT = "TD0,E,FS,TD100,UF,G";

	/**
	 * Runs before every test, so each test starts from reset state and relies only on what it
	 * seeds itself.
	 */
	@Before
	public void setUp() {
		AppTestSupport.reset();
	}

	@Test
	public void okSendsTheProgramAndMailsTheReport() {
		// FrequencyMultiplier is not seeded, so the default 5 second interval applies, as the
		// report checks. The delay is 1 min 10 s, which is 70 s.
		seed("TIMELAPSEPREFS", "ExposureString", SHOT, "ExposureParamsText", "1 exps (no bulb)",
				"DurationMinutesInt", 1, "DelayMinutesInt", 1, "DelaySecondsInt", 10);
		TimeLapse main = launch().get();
		// Connected before the click, so it captures the program that OK sends.
		Controller c = Controller.connect(main);
		click(main, R.id.button_OKTimeLapse);
		// Delay 70 s = 70000 ms = 1 * 65536 + 4464 -> "4464,1". Node 0 + 100 ms, delay 5000 - 100
		// = 4900. Passes (60000 - 100) / 5000 + 0.5 = 12.48 -> 12, then one closing shot.
		String program = "TD4464,1,L12," + SHOT + ",TD4900,P," + SHOT;
		// awaitText waits for the whole program including its closing carriage return, and the
		// received text is then compared.
		assertEquals(program + "\r", c.awaitText(program + "\r"));
		// Once the program is sent, OK starts a mail activity, and getNextStartedActivity pops
		// that intent.
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:null@gmail.com", mail.getDataString());
		String report = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.contains("Frequency = 5 Seconds\n"));
		assertTrue(report, report.contains("Exposure params = 1 exps (no bulb)\n"));
		assertTrue(report, report.contains("Sleep mode is off\n"));
		// The reported length counts the program without the trailing "\r".
		assertTrue(report, report.contains("Program length = " + program.length() + "\n"));
	}

	@Test
	public void bulbProgramAddsTheShutterLagAndAsksWhenTooShort() {
		// Lag 50 and minimum 200: the 125 ms bracket plus the lag gives 175, which is below the
		// minimum and triggers the question later.
		seed("startupprefs", "SHUTTERLAG", 50, "MINSHUTTERTIME", 200);
		seed("TIMELAPSEPREFS", "DurationMinutesInt", 1);
		ActivityController<TimeLapse> ctl = launch();
		TimeLapse main = ctl.get();
		Exposures x = bulb(main, "1/2", "5");
		pick(6);	// a five-shot pattern that three shots lack
		click(x, R.id.numberOfExposuresButton);
		pick("3");
		pick("0, -1, +1"); // the pattern list opens at once in bulb mode
		click(x, R.id.stopsBetweenExposuresButton);
		pick("2");
		click(x, R.id.pauseBetweenExposuresButton);
		type("1000");
		// Unlike the plain SHOT, the bulb exposure string has no leading "TD0".
		click(x, R.id.button_OKBracketing);
		// Centre 0.5 s, then two stops down (0.125 s) and up (2 s), 1000 ms apart.
		String shots = "E,FS,TD500,UF,G,TD1000,E,FS,TD125,UF,G,TD1000,E,FS,TD2000,UF,G";
		assertEquals(shots, shadowOf(x).getResultIntent().getStringExtra("EXPOSURESTRING"));
		// Back hands the result to the main screen, whose button then shows the centre speed, the
		// shot count and the stop spacing.
		back(ctl, x);
		assertEquals("Exposure params:\n1/2:3X(2)", text(main, R.id.setExposuresButton));

		Controller c = Controller.connect(main);
		click(main, R.id.button_OKTimeLapse);
		AlertDialog ask = dialog();
		assertEquals("Some exposures too short for bulb mode. Continue anyway?", alertText());
		// Choosing No abandons OK completely: no mail is started and the next line shows that
		// nothing reached the controller.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("", c.received());

		click(main, R.id.button_OKTimeLapse);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Node 500 + 1000 + 125 + 1000 + 2000 = 4625 ms, delay 375, passes (60000 - 4625) / 5000
		// + 0.5 = 11.58 -> 11. Then each exposure gets the 50 ms lag: 550, 175 (under the 200
		// ms minimum, hence the question), 2050; pauses and delays stay.
		String lagged = "E,FS,TD550,UF,G,TD1000,E,FS,TD175,UF,G,TD1000,E,FS,TD2050,UF,G";
		// "TD1" because there is no initial delay. Loop timing uses the exposures without lag, and
		// the lag is added only when the shots are written.
		String program = "TD1,L11," + lagged + ",TD375,P," + lagged;
		assertEquals(program + "\r", c.awaitText(program + "\r"));
		assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());

		// One day is 86400 s: 86400000 ms = 1318 * 65536 + 23552.
		x = bulb(main, "1 day", "1");
		// The lag is not added here; the Exposures screen stores the raw 86400000 ms split into
		// two words.
		click(x, R.id.button_OKBracketing);
		assertEquals("E,FS,TD23552,1318,UF,G", shadowOf(x).getResultIntent().getStringExtra("EXPOSURESTRING"));

		// A 2 min exposure, 120000 ms = 1 * 65536 + 54464, takes the lag as 120050 = "54514,1".
		// 3 min passes: delay 60000, (540000 - 120000) / 180000 + 0.5 = 2.83 -> 2.
		seed("TIMELAPSEPREFS", "BULBMODE", true, "ExposureString", "E,FS,TD54464,1,UF,G",
				"FrequencyMultiplier", "3", "FrequencyUnits", "Minutes", "DurationMinutesInt", 9);
		// Launched again so the seeded bulb mode, 3 minute interval and 9 minute duration are
		// read. mProgram holds the result without a connected controller.
		click(main = launch().get(), R.id.button_OKTimeLapse);
		assertEquals("TD1,L2,E,FS,TD54514,1,UF,G,TD60000,P,E,FS,TD54514,1,UF,G", main.mProgram);
	}

	@Test
	public void okAlertsWhatComputeProgramRefuses() {
		// Error 4 (exposure not set) is TimeLapseStartTest's.
		seed("TIMELAPSEPREFS", "ExposureString", SHOT);
		TimeLapse main = launch().get();
		// Only ExposureString is seeded, so the missing duration is reported first.
		click(main, R.id.button_OKTimeLapse);
		assertEquals("Error: Duration not set", alertText());
		// 3 s of duration against the default 5 s interval.
		seed("TIMELAPSEPREFS", "DurationSecondsInt", 3);
		click(main = launch().get(), R.id.button_OKTimeLapse);
		assertEquals("Error: Interval longer than total duration", alertText());
		// Two 100 ms shots 2000 ms apart need 2200 ms, longer than a 2 s interval.
		seed("TIMELAPSEPREFS", "DurationSecondsInt", 60, "FrequencyMultiplier", "2", "ExposureString",
				SHOT + ",TD2000," + SHOT);
		// The exposure pair needs 100 + 2000 + 100 = 2200 ms, which does not fit a 2000 ms
		// interval.
		click(main = launch().get(), R.id.button_OKTimeLapse);
		assertEquals("Error: Interval too short", alertText());
		seed("TIMELAPSEPREFS", "FrequencyMultiplier", "5", "EXPOSURERAMPVALUE", 1f);
		click(main = launch().get(), R.id.button_OKTimeLapse);
		assertEquals("Error: Exposure ramping requires bulb mode", alertText());
		// None of the refusals started the mail activity.
		assertNull(shadowOf(main).getNextStartedActivity());

		// In bulb mode a 2-stop linear increase takes 1000 ms to 4 * 1000 over num = 10000 / 5000
		// + 0.5 -> 2 passes: 1000, 2500, 4000, each delay the rest of 5000; then the 50 ms lag.
		seed("startupprefs", "SHUTTERLAG", 50);
		seed("TIMELAPSEPREFS", "DurationSecondsInt", 10, "BULBMODE", true, "EXPOSURERAMPVALUE", 2f,
				"EXPOSURERAMPSTYLE", 5, "ExposureString", "E,FS,TD1000,UF,G");
		click(main = launch().get(), R.id.button_OKTimeLapse);
		// A ramped program has no L/P loop: every node is written out, the last one with no
		// trailing delay, and zero delay leads as "TD0".
		assertEquals("TD0,E,FS,TD1050,UF,G,TD4000,E,FS,TD2550,UF,G,TD2500,E,FS,TD4050,UF,G", main.mProgram);
		// An initial delay leads the ramped program as it leads the plain one.
		seed("TIMELAPSEPREFS", "DelaySecondsInt", 10);
		click(main = launch().get(), R.id.button_OKTimeLapse);
		assertEquals("TD10000,E,FS,TD1050,UF,G,TD4000,E,FS,TD2550,UF,G,TD2500,E,FS,TD4050,UF,G", main.mProgram);
	}

	@Test
	public void sleepModeRepeatsOneWakingHalfDayOfIntervals() {
		seed("TIMELAPSEPREFS", "ExposureString", SHOT, "DurationDaysInt", 2, "SleepMode", true,
				"SleepToHoursInt", 12);
		TimeLapse main = launch().get();
		// Only the tail is checked because the first day depends on the current clock.
		click(main, R.id.button_OKTimeLapse);
		// Asleep 00:00 to 12:00: 720 min = 43200000 ms = 659 * 65536 + 11776. Awake as long, in
		// 5000 ms passes (node 100 + delay 4900): 8640 of them, nothing left over. The first day
		// depends on the time now; the second (2 days - 1) is one loop of that day.
		assertTrue(main.mProgram, main.mProgram.endsWith(
				",L1,L8640," + SHOT + ",TD4900,P,TD11776,659,P"));

		// Sleep starts 125 min from now and lasts 690 min (41400000 ms = 631 * 65536 + 46784);
		// 7 min passes (node 100 + delay 419900 = 6 * 65536 + 26684). Before sleep: 17 whole
		// passes and 6 min (360000 = 5 * 65536 + 32320) left over; each of the other 3 days:
		// 750 min is 107 passes and 1 min left over. The app reads the wall clock itself.
		Calendar now = Calendar.getInstance();
		// Waits out the last seconds of a minute so that the minute read here matches the one the
		// app reads.
		if (now.get(Calendar.SECOND) >= 55) {
			Controller.sleep(6000); // not across a minute's end
			now = Calendar.getInstance();
		}
		// Minutes since midnight, 125 from now, wrapped into one day of 1440 minutes.
		int from = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 125) % 1440;
		int till = (from + 690) % 1440;
		seed("TIMELAPSEPREFS", "FrequencyMultiplier", "7", "FrequencyUnits", "Minutes", "DurationDaysInt", 4,
				"SleepFromHoursInt", from / 60, "SleepFromMinutesInt", from % 60, "SleepToHoursInt", till / 60,
				"SleepToMinutesInt", till % 60);
		click(main = launch().get(), R.id.button_OKTimeLapse);
		String node = SHOT + ",TD26684,6,P";
		// No leading delay here: the string starts at L17. The 1 minute leftover, 60000 ms, fits
		// in one word, unlike the 6 minute one.
		assertEquals("L17," + node + ",TD32320,5,TD46784,631,L3,L107," + node + ",TD60000,TD46784,631,P",
				main.mProgram);
	}

	@Test
	public void namedSetIsSavedToItsFolderAndLoadedBack() throws Exception {
		seed("TIMELAPSEPREFS", "ExposureString", SHOT, "DurationMinutesInt", 1);
		TimeLapse main = launch().get();
		// Load with no saved sets gives an alert and not a list.
		click(main, R.id.button_LoadTimeLapse);
		assertEquals("There are no saved control sets", alertText());
		click(main, R.id.button_SaveTimeLapse);
		// A slash is refused, the same rule the error text gives for any badly formed name.
		type("bad/name");
		assertEquals("Badly formed name: bad/name", alertText());
		click(main, R.id.button_SaveTimeLapse);
		type("dusk");
		// The built program is written to program.txt in a folder named after the set.
		File saved = new File("/sdcard/TelriRex/TIMELAPSE/dusk/program.txt");
		// No delay ("TD1"), 12 passes of shot + 4900 ms, the closing shot.
		assertEquals("TD1,L12," + SHOT + ",TD4900,P," + SHOT, new String(Files.readAllBytes(saved.toPath())));
		// The last saved name is kept, and each saved setting is stored under its key prefixed by
		// the set name.
		assertEquals("dusk", prefs("TIMELAPSEPREFS").getString("TimeLapseControls", null));
		assertEquals(1, prefs("TIMELAPSEPREFS").getInt("duskDurationMinutesInt", 0));
		click(main, R.id.button_SaveTimeLapse);
		type("dusk");
		// Saving under an existing name is refused with an alert.
		assertEquals("Name exists. Controls not saved", alertText());

		click(main, R.id.intervalFrequencyMultiplier);
		type("9");
		click(main, R.id.button_LoadTimeLapse);
		pick("dusk");
		// Loading "dusk" puts back the default interval of 5 that was saved, replacing the 9 just
		// typed.
		assertEquals("5", text(main, R.id.intervalFrequencyMultiplier));
	}
}
