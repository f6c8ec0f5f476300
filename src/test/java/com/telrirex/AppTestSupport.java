/*
 * Helpers shared by the Robolectric tests. reset() runs before each test. idle() drains the main
 * looper, so that handler messages posted from other threads are delivered. The tap and menu
 * helpers drive widgets the way user input does.
 */
package com.telrirex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;

/**
 * Robolectric keeps the app's static fields from one test to the next: reset() puts them back
 * as a fresh start of the app finds them.
 */
final class AppTestSupport {
	private AppTestSupport() {
	}

	static void reset() {
		// Stopping the service first closes the sockets and threads left by a previous test before
		// the reference is dropped.
		if (ChooseBTDevice.sService != null) ChooseBTDevice.sService.stop();
		ChooseBTDevice.sService = null;
		ChooseBTDevice.device = null;
		TimeLapseToTheMax.EMULATOR = false;
		TimeLapseToTheMax.gotLocation = false;
		TimeLapseToTheMax.sOrientation = 0;
		TimeLapse.instanceContext = null;
		TimeLapse.sTitle = "TL-Plus, a time-lapse sequence generator";
		CombinePrograms.instanceContext = null;
		CombinePrograms.sTitle = "Combine programs";
		RemoteControl.instanceContext = null;
		RemoteControl.sTitle = "Remote control";
		RYO.instanceContext = null;
		UploadFirmware.instanceContext = null;
		MenuProcessor.sActivity = null;
		// Files the app saved during an earlier test are removed as well.
		deleteTree(new File("/sdcard/TelriRex"));
	}

	static void deleteTree(File f) {
		// Children are deleted first, since a directory can be deleted only when it is empty.
		// listFiles() returns null for a plain or missing file, which is then simply deleted.
		File[] children = f.listFiles();
		if (children != null) for (File c : children) deleteTree(c);
		f.delete();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row position of list as a finger does. */
	static void tapRow(ListView list, int position) {
		// Makes the list build its row views, so getChildAt(position) is not null; the position is
		// also passed as the row id.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Clicks an options-menu item as the app dispatches it. */
	static void chooseMenuItem(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}
}
