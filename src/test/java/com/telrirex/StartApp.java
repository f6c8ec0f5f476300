/*
 * Starts the launcher screen under Robolectric and prints its title, every button found by walking
 * the view tree (marking disabled ones) and the options-menu titles. It asserts nothing and only
 * shows what the main screen offers without a device.
 */
package com.telrirex;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The app's start: Robolectric creates the launcher activity TimeLapse as a phone does, and this
 * prints what the main screen shows. Run by the README's start command, not by mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		TimeLapse activity = Robolectric.buildActivity(TimeLapse.class).setup().get();
		System.out.println("Title: " + activity.getTitle());
		printButtons(activity.getWindow().getDecorView());
		// The RoboMenu is filled by calling onCreateOptionsMenu directly, so the printed items are
		// exactly the ones the activity adds.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		System.out.println("Menu:");
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("  " + menu.getItem(i).getTitle());
		}
	}

	private static void printButtons(View view) {
		// The walk is depth-first over the whole view tree; newlines in button text become spaces
		// so that each button prints on one line.
		if (view instanceof Button) {
			Button b = (Button) view;
			System.out.println("Button [" + b.getText().toString().replace('\n', ' ') + "]"
					+ (b.isEnabled() ? "" : " (disabled)"));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printButtons(group.getChildAt(i));
		}
	}
}
