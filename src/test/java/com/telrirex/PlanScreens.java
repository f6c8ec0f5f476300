/*
 * Helpers that drive the app's screens under Robolectric the way a user would, so tests read as a
 * sequence of taps. A click or menu choice records a start-for-result. started() checks which
 * class was started and builds that screen from the recorded intent. back() returns the child's
 * result to the parent through the lifecycle steps Android uses. The dialog helpers always act on
 * the latest AlertDialog, so each call relies on the previous click having opened the dialog it
 * means to fill. Every click and pick ends with AppTestSupport.idle() so posted work runs before
 * the next step reads the screen.
 */
package com.telrirex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Walks the screens as the app joins them: a button or menu item starts a screen, its OK returns. */
final class PlanScreens {
	private PlanScreens() {
	}

	/** The main screen, TimeLapse, as the launcher starts it. */
	static ActivityController<TimeLapse> launch() {
		return Robolectric.buildActivity(TimeLapse.class).setup();
	}

	/** Clicks button on from and builds the screen it started for a result. */
	static <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> screen) {
		click(from, button);
		return started(from, screen);
	}

	/** Chooses the options-menu item on from and builds the screen it started for a result. */
	static <T extends Activity> ActivityController<T> openMenu(Activity from, int item, Class<T> screen) {
		AppTestSupport.chooseMenuItem(from, item);
		return started(from, screen);
	}

	/** Builds the screen from last started for a result, with its intent. */
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
		// Reading the start removes it from the for-result list, so each click can be matched by
		// started() only once.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		// Draining the plain list too means a later getNextStartedActivity() in a test sees the
		// next start, such as a mail or display intent, not this one.
		shadowOf(from).getNextStartedActivity(); // the same start, off the list of all starts
		// setup() runs the screen through create, start and resume, so its views are ready to
		// click.
		return Robolectric.buildActivity(screen, started.intent).setup();
	}

	/** Opens Exposures from main in bulb mode with the centre speed and the shot count picked. */
	static Exposures bulb(Activity main, String speed, String count) {
		Exposures x = open(main, R.id.setExposuresButton, Exposures.class).get();
		click(x, R.id.bulbModeYes);
		click(x, R.id.centerSpeedButton);
		// The label must equal an item's text exactly, because pick(String) finds the index by
		// equality.
		pick(speed);
		click(x, R.id.numberOfExposuresButton);
		pick(count);
		return x;
	}

	/** Enters values through from's menu Set defaults: its item i takes values[i]. */
	static void setDefaults(Activity from, String... values) {
		// The menu is reopened each round because picking an item and typing into its dialog
		// closes both; values must follow the list's item order.
		for (int i = 0; i < values.length; i++) {
			AppTestSupport.chooseMenuItem(from, R.id.setDefaults);
			pick(i);
			type(values[i]);
		}
	}

	/** Hands child's result back to parent as Android does: stopped, restarted, result, resumed. */
	static void back(ActivityController<? extends Activity> parent, Activity child) {
		// The parent goes through pause, stop and restart first so the result arrives between
		// restart and resume, as Android delivers it.
		parent.pause().stop().restart();
		// Passing the child's own intent lets Robolectric match it to the start that was recorded,
		// which identifies the request the result answers.
		shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		parent.resume();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppTestSupport.idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types s into the open text-entry dialog and presses its OK. */
	static void type(String s) {
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.textinput_EditText)).setText(s);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
	}

	/** Picks label in the open list dialog. */
	static void pick(String label) {
		// A label that is not in the list gives index -1, which is passed on to pick(int)
		// unchanged.
		pick(Arrays.asList(shadowOf(dialog()).getItems()).indexOf(label));
	}

	/** Picks the item'th entry of the open list dialog. */
	static void pick(int item) {
		shadowOf(dialog()).clickOnItem(item);
		AppTestSupport.idle();
	}

	static String alertText() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Stores values in prefs as the app stores them (key, value, key, value ...). */
	static void seed(String prefs, Object... kv) {
		// Mode 0 is the private mode, the same file the app reads by this name.
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences(prefs, 0).edit();
		// The values come in pairs, so kv must have an even length. Strings, Integers and Booleans
		// get their own put call, and any other value is cast to Float.
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof String) e.putString(k, (String) v);
			else if (v instanceof Integer) e.putInt(k, (Integer) v);
			else if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
			else e.putFloat(k, (Float) v);
		}
		// The write is committed synchronously, so a screen launched right after seed() reads
		// these values in its onCreate.
		e.commit();
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}
}
