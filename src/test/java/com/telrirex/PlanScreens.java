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

/** Walks the time-lapse screens as the app joins them: a button starts a screen, its OK returns. */
final class PlanScreens {
	private PlanScreens() {
	}

	/** Clicks button on from and builds the screen it started for a result. */
	static <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> screen) {
		click(from, button);
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		shadowOf(from).getNextStartedActivity(); // the same start, off the list of all starts
		return Robolectric.buildActivity(screen, started.intent).setup();
	}

	/** Hands child's result back to parent as Android does: stopped, restarted, result, resumed. */
	static void back(ActivityController<? extends Activity> parent, Activity child) {
		parent.pause().stop().restart();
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

	/** Types s into the open text-entry dialog and presses its OK. */
	static void type(String s) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.textinput_EditText)).setText(s);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
	}

	/** Picks label in the open list dialog. */
	static void pick(String label) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(label));
		AppTestSupport.idle();
	}

	static String alertText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Stores values in prefs as the app stores them (key, value, key, value ...). */
	static void seed(String prefs, Object... kv) {
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences(prefs, 0).edit();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof String) e.putString(k, (String) v);
			else if (v instanceof Integer) e.putInt(k, (Integer) v);
			else if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
			else e.putFloat(k, (Float) v);
		}
		e.commit();
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}
}
