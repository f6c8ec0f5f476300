/*
 * Tests for combining saved programs, for building custom step lists (roll your own, with head
 * moves and LED flashes) and for managing saved files, all driven through the screens with the
 * PlanScreens helpers. Each test builds its own saved state through the UI. It then checks where
 * that state lands: the list rows, the SharedPreferences files and the program files read back
 * through FileManagement. When a program is sent, a Controller connected to the main screen
 * receives the text, and the test waits for the exact string ending in a carriage return. DAY is
 * the program that the seeded main screen saves, and it recurs as the expected body inside larger
 * programs.
 */
package com.telrirex;

import static com.telrirex.PlanScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9, 10 and 11: combine programs, roll your own (with FlashLED), manage saved files. */
@RunWith(RobolectricTestRunner.class)
public class SavedProgramsTest {
	/**
	 * This shared suffix ends the refusal message on both the combination screen and the
	 * roll-your-own screen.
	 */
	static final String INVALID = " -- overlapping repeat loops or a repeat loop has no body.";
	// "day": 5 s interval over 10 s, 100 ms exposure, no delay: TD1 (a 0 delay sends 1), then
	// L((10000-100)/5000+0.5 = 2.48, cut to 2) of exposure + TD(5000-100), then the last exposure.
	static final String DAY = "TD1,L2,E,FS,TD100,UF,G,TD4900,P,E,FS,TD100,UF,G";

	@Before
	public void setUp() {
		// Every test expects empty saved lists at the start; for example, the combination screen
		// must report that nothing is saved.
		AppTestSupport.reset();
	}

	/** The main screen with an exposure and a 10 s duration already set (the other screens' job). */
	static ActivityController<TimeLapse> mainScreen() {
		// Seeding the exposure and the 10 s duration lets saveSet write DAY without visiting those
		// screens; the 10 s duration is the one DAY is derived from.
		seed("TIMELAPSEPREFS", "ExposureString", "E,FS,TD100,UF,G", "ExposureParamsText", "1 shot",
				"DurationSecondsInt", 10, "DurationSecondsText", "10");
		return launch();
	}

	static void saveSet(TimeLapse main, String name) {
		// Save opens a name dialog, and the set's program then lands under
		// TIMELAPSE/<name>/program.txt.
		click(main, R.id.button_SaveTimeLapse);
		type(name);
	}

	static void tap(ListActivity a, int position) {
		AppTestSupport.tapRow(a.getListView(), position);
	}

	static String rows(ListActivity a) {
		ListAdapter adapter = a.getListAdapter();
		StringBuilder sb = new StringBuilder();
		// Rows are joined with commas and an empty list gives "", which is how the tests check
		// that a list was emptied.
		for (int i = 0; i < adapter.getCount(); i++) sb.append(i > 0 ? "," : "").append(adapter.getItem(i));
		return sb.toString();
	}

	static File sd(String path) {
		return new File("/sdcard/TelriRex/" + path);
	}

	static String read(String path) {
		// Each saved program lives in a folder of its own, as program.txt inside it.
		return FileManagement.readSDFile(path, "program.txt");
	}

	static void addStep(RYO ryo, int kind) {
		click(ryo, R.id.ryo_add_element);
		// The kind is a position in the add list. As the tests use it, 0 is Fire shutter, 1 Half
		// press, 2 Move the head (which starts MotionParameters), 3 Time delay and 4 Flash LED
		// (which starts FlashLED).
		pick(kind);
	}

	@Test
	public void combineSavedProgramsWithALoopSaveDisplayAndSend() {
		TimeLapse main = mainScreen().get();
		// The controller is connected before anything is sent so that it captures every program
		// text.
		Controller c = Controller.connect(main);
		saveSet(main, "day");
		assertEquals(DAY, read("TIMELAPSE/day"));
		RYO ryo = openMenu(main, R.id.rollYourOwn, RYO.class).get();
		// Kind 3 is a time delay, so typing 700 makes the program TD700.
		addStep(ryo, 3);
		type("700");
		click(ryo, R.id.ryo_button_SaveCustom);
		type("pause");

		CombinePrograms combine = open(main, R.id.button_combinePrograms, CombinePrograms.class).get();
		click(combine, R.id.add_element);
		// In the add list, saved time-lapse sets appear bare, roll-your-own programs end in '#',
		// and combinations, as seen later, end in '*'.
		assertEquals("day", shadowOf(dialog()).getItems()[0]);
		assertEquals("pause#", shadowOf(dialog()).getItems()[1]);
		pick(0);
		// A repeat wraps the whole current list in a newly numbered RPT/END pair, so the pause
		// added next falls outside the loop.
		click(combine, R.id.add_repeat);
		type("3");
		click(combine, R.id.add_element);
		pick(1);
		assertEquals("RPT#1:3,day,END#1,pause#", rows(combine));
		click(combine, R.id.button_SaveCustom);
		type("loop");
		SharedPreferences saved = prefs("combinationprefs");
		assertEquals("loop", saved.getString("COMBINATIONFILELIST", ""));
		assertEquals("RPT#1:3,day,END#1,pause#", saved.getString("loopCOMBINATION", ""));
		assertEquals(1, saved.getInt("loopLOOPCOUNT", 0));

		click(combine, R.id.add_element);
		// With a combination now saved the list has three entries, and combinations sort before
		// roll-your-own programs, so index 1 is loop*.
		assertEquals(3, shadowOf(dialog()).getItems().length);
		pick(1);
		// The row just added is the selected one, so moving up swaps it with pause# and moving
		// down puts it back.
		click(combine, R.id.button_moveup);
		assertEquals("RPT#1:3,day,END#1,loop*,pause#", rows(combine));
		click(combine, R.id.button_movedown);
		assertEquals("RPT#1:3,day,END#1,pause#,loop*", rows(combine));

		// Row 1 is day. Display opens that saved set's details, and its duration shows the seeded
		// 10 seconds.
		tap(combine, 1);
		DisplayProgram display = open(combine, R.id.display_element, DisplayProgram.class).get();
		assertEquals("Frequency = 5 Seconds\n\nDuration = 0 days, 00 hours, 00 minutes, 10 seconds\n\n"
				+ "Delay = 0 days, 00 hours, 00 minutes, 00 seconds\n\nWakeup pulse = 0 ms\n\n"
				+ "Sleep mode is off\n\nExposure params = 1 shot\n\nMotion =    No motion   \n\n"
				+ "Program = " + DAY + "\n\n",
				text(display, R.id.textView));

		click(combine, R.id.button_OKcustom);
		// loop* expands to its own saved list; pause# is the R-Y-O delay
		String loop = "L3," + DAY + ",P,TD700";
		// Worked example: RPT#1:3 becomes L3, day becomes DAY, END#1 becomes P and pause# becomes
		// TD700. loop* holds that same list, so the program is two copies of it.
		String sent = loop + "," + loop;
		Intent mail = shadowOf(combine).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("Combined programs:\nRPT#1:3\nday\nEND#1\npause#\nloop*\n\nProgram = " + sent + "\n\n"));
		// awaitText waits until this exact text has reached the controller, including the closing
		// carriage return.
		assertEquals(sent + "\r", c.awaitText(sent + "\r"));

		// dropping a loop's END drops both markers and keeps the body
		tap(combine, 2);
		// Row 2 is END#1 in the order left by the moves.
		click(combine, R.id.drop_element);
		assertEquals("day,pause#,loop*", rows(combine));
		// Clearing the controller means the next wait only matches text from the next send.
		c.clear();
		click(combine, R.id.button_LoadCustom);
		// loop is the only saved combination, and loading it replaces the list rows.
		pick(0);
		assertEquals("RPT#1:3,day,END#1,pause#", rows(combine));
		click(combine, R.id.button_OKcustom);
		// The loaded list holds no loop* row, so only one copy is sent.
		assertEquals(loop + "\r", c.awaitText(loop + "\r"));

		// On a new screen, a repeat round the loaded list takes the next loop number, so a Drop on
		// the inner END drops the inner loop's markers.
		CombinePrograms again = open(main, R.id.button_combinePrograms, CombinePrograms.class).get();
		click(again, R.id.button_LoadCustom);
		pick(0);
		click(again, R.id.add_repeat);
		type("2");
		assertEquals("RPT#2:2,RPT#1:3,day,END#1,pause#,END#2", rows(again));
		// Row 3 is the inner END#1, and the outer pair numbered 2 survives.
		tap(again, 3);
		click(again, R.id.drop_element);
		assertEquals("RPT#2:2,day,pause#,END#2", rows(again));
	}

	@Test
	public void combineRefusesBadLoopsNamesAndMissingPrograms() {
		// The screen is built on its own, with nothing saved.
		CombinePrograms combine = Robolectric.buildActivity(CombinePrograms.class).setup().get();
		click(combine, R.id.add_element);
		// With nothing saved, Add shows a toast while Load shows an alert.
		assertEquals("There are no saved programs", ShadowToast.getTextOfLatestToast());
		click(combine, R.id.button_LoadCustom);
		assertEquals("There are no saved combinations", alertText());

		// A repeat on an empty list gives an RPT/END pair with no body, which both OK and Save
		// refuse.
		click(combine, R.id.add_repeat);
		type("2");
		click(combine, R.id.button_OKcustom);
		assertEquals("Invalid combination" + INVALID, alertText());
		click(combine, R.id.button_SaveCustom);
		assertEquals("Save not performed due to invalid combination" + INVALID, alertText());
		// Dropping a marker drops both markers of its pair, which empties the list.
		click(combine, R.id.drop_element);
		assertEquals("", rows(combine));
		// Drop and Display have nothing to act on in the emptied list
		click(combine, R.id.drop_element);
		click(combine, R.id.display_element);
		assertEquals(null, shadowOf(combine).getNextStartedActivity());

		// a saved set whose program file is missing
		prefs("TIMELAPSEPREFS").edit().putString("TimeLapseControls", "a").commit();
		click(combine, R.id.add_element);
		pick(0);
		click(combine, R.id.add_repeat);
		type("2");
		click(combine, R.id.add_element);
		pick(0);
		click(combine, R.id.add_repeat);
		type("3");
		// The loop numbers continue from the dropped loop 1 on this screen, so the new pairs get 2
		// and then 3, the outer one wrapping everything.
		assertEquals("RPT#3:3,RPT#2:2,a,END#2,a,END#3", rows(combine));
		click(combine, R.id.button_SaveCustom);
		type("a b");
		assertEquals("Badly formed name: a b", alertText());
		// The badly formed name is refused before anything is stored, so the combination list key
		// never appears.
		assertFalse(prefs("combinationprefs").contains("COMBINATIONFILELIST"));
		click(combine, R.id.button_OKcustom);
		// Building fails because the set "a" has no program file.
		assertEquals(" Program build failed", alertText());
		// and a saved combination holding it
		click(combine, R.id.button_SaveCustom);
		// The save succeeds here because the name is valid and saving does not build the program;
		// the failure shows up only when c* is expanded on another screen.
		type("c");
		CombinePrograms other = Robolectric.buildActivity(CombinePrograms.class).setup().get();
		click(other, R.id.add_element);
		pick("c*");
		click(other, R.id.button_OKcustom);
		assertEquals(" Program build failed", alertText());

		// Row 5 is END#3. Moving it up twice puts it inside loop 2, so the loops overlap and OK
		// refuses the list.
		tap(combine, 5);
		click(combine, R.id.button_moveup);
		click(combine, R.id.button_moveup);
		assertEquals("RPT#3:3,RPT#2:2,a,END#3,END#2,a", rows(combine));
		click(combine, R.id.button_OKcustom);
		assertEquals("Invalid combination" + INVALID, alertText());
	}

	@Test
	public void combineNumbersLoopsPastNine() {
		TimeLapse main = mainScreen().get();
		saveSet(main, "day");
		CombinePrograms combine = open(main, R.id.button_combinePrograms, CombinePrograms.class).get();
		click(combine, R.id.add_element);
		pick("day");
		click(combine, R.id.add_repeat);
		type("2");
		// Each round adds a repeat and then drops it by its RPT row at position 0, so loop numbers
		// 2 through 9 are used up and discarded.
		for (int n = 2; n <= 9; n++) {
			click(combine, R.id.add_repeat);
			type("5");
			tap(combine, 0);
			click(combine, R.id.drop_element);
		}
		click(combine, R.id.add_repeat);
		type("3");
		// The tenth loop gets a two-digit number in its markers.
		assertEquals("RPT#10:3,RPT#1:2,day,END#1,END#10", rows(combine));
		click(combine, R.id.button_OKcustom);
		String mail = shadowOf(combine).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// Both ENDs send a P: the first closes L2 and the second closes L3.
		assertTrue(mail, mail.endsWith("Program = L3,L2," + DAY + ",P,P\n\n"));
		tap(combine, 3);
		// Row 3 is END#1. Dropping it leaves the END#10 pair intact, so markers are matched by
		// their whole number, not by a leading digit.
		click(combine, R.id.drop_element);
		assertEquals("RPT#10:3,day,END#10", rows(combine));
	}

	@Test
	public void rollYourOwnBuildsEveryStepKindSavesLoadsAndSends() {
		TimeLapse main = launch().get();
		Controller c = Controller.connect(main);
		// The controller is kept so that back() can deliver the head-move and flash results to
		// this screen.
		ActivityController<RYO> own = openMenu(main, R.id.rollYourOwn, RYO.class);
		RYO ryo = own.get();
		addStep(ryo, 0);
		type("300");
		addStep(ryo, 1);
		type("500");
		addStep(ryo, 3);
		// Cancelling the delay dialog adds no row.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppTestSupport.idle();
		assertEquals("Fire shutter,Half press", rows(ryo));

		addStep(ryo, 2);
		MotionParameters motion = started(ryo, MotionParameters.class).get();
		((CheckBox) motion.findViewById(R.id.checkRight)).setChecked(true);
		((EditText) motion.findViewById(R.id.motorSpeedRight)).setText("50");
		((EditText) motion.findViewById(R.id.durationRight)).setText("1500");
		click(motion, R.id.button_OKMotion);
		// The head move becomes MR50,TD1500,XR in the program: right motor at speed 50 for 1500.
		back(own, motion);

		addStep(ryo, 4);
		FlashLED flash = started(ryo, FlashLED.class).get();
		click(flash, R.id.OnTime);
		type("99999999999");
		// A value too large is refused with an alert, so the on time is entered again.
		assertEquals("Not a valid number: 99999999999", alertText());
		click(flash, R.id.OnTime);
		type("100");
		click(flash, R.id.OffTime);
		type("200");
		click(flash, R.id.Repetitions);
		type("3");
		// The button shows its label and the entered value on two lines.
		assertEquals("Repetitions\n3", text(flash, R.id.Repetitions));
		click(flash, R.id.flashled_OK);
		// The flash step becomes L3,H,TD100,I,TD200,P: three repetitions of 100 on and 200 off.
		back(own, flash);

		addStep(ryo, 3);
		type("2000");
		addStep(ryo, 2);
		MotionParameters cancelled = started(ryo, MotionParameters.class).get();
		click(cancelled, R.id.button_CancelMotion);
		// A cancelled head move still returns to this screen but adds no row.
		back(own, cancelled);
		assertEquals("Fire shutter,Half press,Move the head,Flash LED,Time delay", rows(ryo));

		tap(ryo, 1);
		// Display on a step reopens its value dialog, so Half press changes from 500 to 600.
		click(ryo, R.id.ryo_display_element);
		type("600");
		tap(ryo, 4);
		click(ryo, R.id.ryo_button_moveup);
		tap(ryo, 0);
		click(ryo, R.id.ryo_button_movedown);
		tap(ryo, 3);
		// Trace: moving row 4 up and row 0 down gives Half press, Fire shutter, Move the head,
		// Time delay, Flash LED; dropping row 3 removes Time delay before the repeat wraps the
		// rest.
		click(ryo, R.id.ryo_drop_element);
		click(ryo, R.id.ryo_add_repeat);
		type("4");
		assertEquals("RPT#1:4,Half press,Fire shutter,Move the head,Flash LED,END#1", rows(ryo));

		click(ryo, R.id.ryo_button_SaveCustom);
		type("seq");
		// Worked example: L4 for the repeat, then each step's commands in row order, then P for
		// END#1.
		String prog = "L4,E,TD600,G,E,FS,TD300,UF,G,MR50,TD1500,XR,L3,H,TD100,I,TD200,P,P";
		SharedPreferences saved = prefs("rollyourownprefs");
		assertEquals("seq", saved.getString("RYOFileList", ""));
		assertEquals("RPT#1:4,Half press,Fire shutter,Move the head,Flash LED,END#1",
				saved.getString("seqROLLYOUROWN", ""));
		// This stored form keeps one group of commands per row, with '/' between rows, while the
		// file holds them joined by commas.
		assertEquals("L4/E,TD600,G/E,FS,TD300,UF,G/MR50,TD1500,XR/L3,H,TD100,I,TD200,P/P",
				saved.getString("seqROLLYOUROWNPRG", ""));
		assertEquals(prog, read("ROLLYOUROWN/seq"));

		click(ryo, R.id.ryo_button_OKcustom);
		Intent mail = shadowOf(ryo).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mail subject names the roll-your-own parameters.
		assertEquals("TL-Plus: Roll your own parameters", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(prog + "\r", c.awaitText(prog + "\r"));

		c.clear();
		RYO again = openMenu(main, R.id.rollYourOwn, RYO.class).get();
		click(again, R.id.ryo_button_LoadCustom);
		pick(0);
		assertEquals(rows(ryo), rows(again));
		click(again, R.id.ryo_button_OKcustom);
		assertEquals(prog + "\r", c.awaitText(prog + "\r"));

		// A repeat round the loaded list takes the next loop number and nests properly.
		c.clear();
		click(again, R.id.ryo_add_repeat);
		type("3");
		assertEquals("RPT#2:3," + rows(ryo) + ",END#2", rows(again));
		click(again, R.id.ryo_button_OKcustom);
		// The new outer loop adds L3 before the loaded program and P after it.
		assertEquals("L3," + prog + ",P\r", c.awaitText("L3," + prog + ",P\r"));
	}

	@Test
	public void rollYourOwnRefusesEmptyLoopsBadAndDuplicateNames() {
		// The controller is kept so that back() can return the head-move result.
		ActivityController<RYO> own = Robolectric.buildActivity(RYO.class).setup();
		RYO ryo = own.get();
		click(ryo, R.id.ryo_button_LoadCustom);
		// Unlike the combination screen, Load here reports an empty list with an alert.
		assertEquals("There are no saved programs", alertText());
		click(ryo, R.id.ryo_add_repeat);
		type("2");
		click(ryo, R.id.ryo_button_OKcustom);
		assertEquals("Invalid program" + INVALID, alertText());
		click(ryo, R.id.ryo_button_SaveCustom);
		assertEquals("Save not performed due to invalid program" + INVALID, alertText());
		// Row 1 is END#1, and dropping it removes the whole empty pair.
		tap(ryo, 1);
		click(ryo, R.id.ryo_drop_element);
		assertEquals("", rows(ryo));
		click(ryo, R.id.ryo_display_element);	// nothing to edit

		addStep(ryo, 3);
		// An empty value is refused and no step is added.
		type("");
		assertEquals("You must enter a value", alertText());
		click(ryo, R.id.ryo_button_SaveCustom);
		type("a/b");
		assertEquals("Badly formed name: a/b", alertText());
		click(ryo, R.id.ryo_button_SaveCustom);
		type("x");
		click(ryo, R.id.ryo_button_SaveCustom);
		type("x");
		// A second save under an existing name is refused, and the list still holds x once.
		assertEquals("Name exists. Controls not saved", alertText());
		assertEquals("x", prefs("rollyourownprefs").getString("RYOFileList", ""));

		// A head move with no direction checked is an empty last command; it loads with its step.
		addStep(ryo, 0);
		type("300");
		addStep(ryo, 2);
		MotionParameters still = started(ryo, MotionParameters.class).get();
		// OK with no direction checked still returns a result, so a Move the head row is added.
		click(still, R.id.button_OKMotion);
		back(own, still);
		click(ryo, R.id.ryo_button_SaveCustom);
		type("m");
		RYO again = Robolectric.buildActivity(RYO.class).setup().get();
		click(again, R.id.ryo_button_LoadCustom);
		pick("m");
		// The loaded row that moves is Move the head, which shows that its empty command did not
		// cost it its row.
		click(again, R.id.ryo_button_moveup);
		assertEquals("Move the head,Fire shutter", rows(again));
	}

	@Test
	public void manageFilesListsDisplaysAndDeletesSavedSets() {
		ActivityController<TimeLapse> started = mainScreen();
		TimeLapse main = started.get();
		// With nothing saved, Delete and Display have no name to act on.
		ManageFiles none = openMenu(main, R.id.manageFiles, ManageFiles.class).get();
		click(none, R.id.ManageFiles_DeleteItem);
		click(none, R.id.ManageFiles_DisplayItem);
		// Neither button starts a screen when there is no name.
		assertEquals(null, shadowOf(none).getNextStartedActivity());
		saveSet(main, "day");
		saveSet(main, "dusk");
		RYO ryo = openMenu(main, R.id.rollYourOwn, RYO.class).get();
		addStep(ryo, 3);
		type("700");
		click(ryo, R.id.ryo_button_SaveCustom);
		type("pause");
		AppTestSupport.chooseMenuItem(main, R.id.manageFiles);
		started.pause().stop();		// the unnamed set is written as the main screen leaves
		// The unnamed set sits directly under TIMELAPSE, not in a named folder.
		assertEquals(DAY, read("TIMELAPSE"));
		// The menu choice above recorded this start; it is built only after the main screen
		// stopped, so the unnamed file exists by then.
		ManageFiles manage = started(main, ManageFiles.class).get();
		// As the tests use it, position 0 lists time-lapse sets, 2 the exposure kind and 3 the
		// roll-your-own programs; position 1 has nothing saved here.
		Spinner kind = (Spinner) manage.findViewById(R.id.fileType);
		// "Most recent" stands for the unnamed set and always comes first.
		assertEquals("Most recent,day,dusk", rows(manage));
		// The first row is checked at once: Display shows the unnamed set without a tap.
		click(manage, R.id.ManageFiles_DisplayItem);
		String shown = shadowOf(manage).getNextStartedActivity().getStringExtra("TEXT");
		assertTrue(shown, shown.endsWith("Program = " + DAY + "\n\n"));
		kind.setSelection(1);
		AppTestSupport.idle();
		// A kind with no files shows a toast and empties the rows.
		assertEquals("NO FILES", ShadowToast.getTextOfLatestToast());
		assertEquals("", rows(manage));

		kind.setSelection(0);
		AppTestSupport.idle();
		// Row 1 is day, which the next Delete acts on.
		tap(manage, 1);
		click(manage, R.id.ManageFiles_DisplayItem);
		Intent display = shadowOf(manage).getNextStartedActivity();
		assertTrue(display.getStringExtra("TEXT").endsWith("Program = " + DAY + "\n\n"));

		click(manage, R.id.ManageFiles_DeleteItem);
		assertEquals("Most recent,dusk", rows(manage));
		// Deleting a set removes its name from the list, every key that starts with its name and
		// its folder.
		assertEquals("dusk", prefs("TIMELAPSEPREFS").getString("TimeLapseControls", ""));
		for (String key : prefs("TIMELAPSEPREFS").getAll().keySet()) assertFalse(key, key.startsWith("day"));
		assertFalse(sd("TIMELAPSE/day").exists());
		assertTrue(sd("TIMELAPSE/dusk/program.txt").exists());

		kind.setSelection(3);
		AppTestSupport.idle();
		assertEquals("pause", rows(manage));
		click(manage, R.id.ManageFiles_DeleteItem);
		assertEquals("", rows(manage));
		// Deleting the last roll-your-own program leaves its preferences file with no keys at all.
		assertTrue(prefs("rollyourownprefs").getAll().isEmpty());
		assertFalse(sd("ROLLYOUROWN/pause").exists());

		// Delete all of the exposure kind leaves the time-lapse files alone
		kind.setSelection(2);
		AppTestSupport.idle();
		click(manage, R.id.ManageFiles_DeleteAll);
		assertTrue(sd("TIMELAPSE/dusk/program.txt").exists());
		kind.setSelection(0);
		AppTestSupport.idle();
		assertEquals("Most recent,dusk", rows(manage));
		// Delete All on the sets also removes the unnamed set and the TIMELAPSE folder itself.
		click(manage, R.id.ManageFiles_DeleteAll);
		assertEquals("", rows(manage));
		assertTrue(prefs("TIMELAPSEPREFS").getAll().isEmpty());
		assertFalse(sd("TIMELAPSE/dusk/program.txt").exists());
		assertFalse(sd("TIMELAPSE/program.txt").exists());
		assertFalse(sd("TIMELAPSE").exists());	// the folders go with their files
	}
}
