/*
 * Chooses each options-menu item on the main screen, opens the screen that item starts, and checks
 * what reaches the controller, the saved preferences, and the toasts and alerts. Tests that send
 * anything first call Controller.connect and compare the exact program text the controller
 * received, carriage return included. The firmware tests put files into /sdcard/download, which
 * setUp and tearDown empty, and they point external storage at /sdcard so the upload screen looks
 * there.
 */
package com.telrirex;

import static com.telrirex.PlanScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 to 21: the options menu's own items, chosen on the main screen as the app dispatches them. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
	/**
	 * This folder is not under /sdcard/TelriRex, so reset() alone does not clear it.
	 */
	private static final File DOWNLOAD = new File("/sdcard/download");

	@Before
	public void setUp() {
		AppTestSupport.reset();
		AppTestSupport.deleteTree(DOWNLOAD);
	}

	@After
	public void tearDown() {
		AppTestSupport.deleteTree(DOWNLOAD);
	}

	/** Fills the Experiment screen's four value dialogs. */
	private static void sweep(Activity f, int start, int end, int increment, int interval) {
		// The four dialogs are filled in this order: start, end, increment, interval.
		click(f, R.id.shutterLagTimeStartingTimeButton);
		type("" + start);
		click(f, R.id.shutterLagEndingTimeButton);
		type("" + end);
		click(f, R.id.shutterLagIncrementButton);
		type("" + increment);
		click(f, R.id.shutterLagIntervalButton);
		type("" + interval);
	}

	@Test
	public void experimentSendsAndShowsTheSweepAndKeepsItsValues() {
		TimeLapse main = launch().get();
		Controller c = Controller.connect(main);
		ActivityController<FindShutterLag> screen = openMenu(main, R.id.doExperiment, FindShutterLag.class);
		FindShutterLag f = screen.get();
		sweep(f, 200, 300, 100, 1000);
		assertEquals("Starting exposure in ms = 200", text(f, R.id.shutterLagTimeStartingTimeButton));
		assertEquals("Ending exposure in ms = 300", text(f, R.id.shutterLagEndingTimeButton));
		assertEquals("Increment in ms = 100", text(f, R.id.shutterLagIncrementButton));
		assertEquals("Interval in ms = 1000", text(f, R.id.shutterLagIntervalButton));
		// With no mirror lock-up, the program has no lead-in pulse.
		click(f, R.id.lockupNo);
		click(f, R.id.shutterLagDoItButton);
		// Each step: exposure, then the rest of the 1000 ms interval.
		String program = "E,FS,TD200,UF,G,TD800,E,FS,TD300,UF,G,TD700,TD0";
		// Steps of 200 and 300 leave 800 and 700 of the 1000 ms interval, and TD0 ends the
		// program.
		assertEquals(program + "\r", c.awaitText(program + "\r"));
		// The same program is also shown in an alert.
		assertEquals(program, alertText());
		// Pausing and stopping the screen saves the four values in the EXPERIMENT preferences.
		screen.pause().stop();
		SharedPreferences p = prefs("EXPERIMENT");
		assertEquals(200, p.getInt("STARTINGTIMEINT", 0));
		assertEquals(300, p.getInt("ENDINGTIMEINT", 0));
		assertEquals(100, p.getInt("INCREMENTINT", 0));
		assertEquals(1000, p.getInt("INTERVALINT", 0));
	}

	@Test
	public void experimentRefusesAnIntervalUnder100MsOverEitherEndAndSweepsDownward() {
		TimeLapse main = launch().get();
		Controller c = Controller.connect(main);
		FindShutterLag f = openMenu(main, R.id.doExperiment, FindShutterLag.class).get();
		click(f, R.id.lockupNo);
		// The larger end, 300, plus 100 is 400, which is over the 399 interval, so this sweep is
		// refused.
		sweep(f, 300, 200, 100, 399);
		click(f, R.id.shutterLagDoItButton);
		assertEquals("Interval not long enough", alertText());
		sweep(f, 200, 300, 0, 1000);	// a sweep that never steps
		click(f, R.id.shutterLagDoItButton);
		assertEquals("Increment must be at least 1 ms", alertText());
		// Neither refused sweep sent anything to the controller.
		assertEquals("", c.received());
		sweep(f, 300, 200, 100, 399);
		// 400 is exactly 100 over the larger end: accepted; start above end steps down.
		click(f, R.id.shutterLagIntervalButton);
		type("400");
		click(f, R.id.shutterLagDoItButton);
		// The sweep steps 300 and then 200, leaving 100 and 200 of the 400 interval.
		String program = "E,FS,TD300,UF,G,TD100,E,FS,TD200,UF,G,TD200,TD0";
		assertEquals(program + "\r", c.awaitText(program + "\r"));
	}

	private static LocationManager locationManager(Activity a) {
		return (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void getLocationSavesAFixThatMostRecentLocationShowsAndTurnOffGpsOpensSettings() {
		TimeLapse main = launch().get();
		ActivityController<GetGPSCoordinates> screen = openMenu(main, R.id.getLocation, GetGPSCoordinates.class);
		GetGPSCoordinates g = screen.get();
		TextView result = (TextView) g.findViewById(R.id.gpsResult);
		assertEquals("Most recent fix:\nLatitude = 0.0\nLongitude = 0.0\nNot yet set", result.getText().toString());
		assertEquals("Looking for a GPS fix", g.getTitle().toString());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.7749295);
		fix.setLongitude(-122.4194155);
		shadowOf(locationManager(main)).simulateLocation(fix);
		AppTestSupport.idle();
		assertEquals("Got a fix!", g.getTitle().toString());
		SharedPreferences p = prefs("startupprefs");
		// The values are stored as floats, so they are compared within 1e-4.
		assertEquals(37.7749295f, p.getFloat("LATITUDE", 0), 1e-4f);
		assertEquals(-122.4194155f, p.getFloat("LONGITUDE", 0), 1e-4f);
		// Date.toString(), shown up to the seconds: "EEE MMM dd HH:mm:ss".
		String time = p.getString("TIMEOFLASTFIX", "Not yet set").substring(0, 19);
		String shown = "Latitude = 37.774929\nLongitude = -122.4194\n" + time;
		assertEquals("We got a fix!\n" + shown, result.getText().toString());
		click(g, R.id.gps_close);
		assertTrue(g.isFinishing());
		screen.pause().stop().destroy();	// the fixes stop with the screen
		// Destroying the screen removes its location listener.
		assertTrue(shadowOf(locationManager(main)).getRequestLocationUpdateListeners().isEmpty());

		AppTestSupport.chooseMenuItem(main, R.id.viewLocation);
		// View location shows the same text in an alert.
		assertEquals(shown, alertText());
		AppTestSupport.chooseMenuItem(main, R.id.turnOffGPS);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void getLocationWithGpsOffOffersTheLocationSettings() {
		TimeLapse main = launch().get();
		shadowOf(locationManager(main)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GetGPSCoordinates g = openMenu(main, R.id.getLocation, GetGPSCoordinates.class).get();
		// With GPS off, the screen finishes at once and leaves an alert that offers the settings.
		assertTrue(g.isFinishing());
		AlertDialog alert = dialog();
		assertEquals("Your GPS is disabled! Would you like to enable it?", alertText());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void getOrientationSavesAndToastsTheCompassReading() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The legacy orientation sensor is added before launch so that the main screen's listener
		// finds it.
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(compass);
		TimeLapse main = launch().get();
		// The legacy listener smooths the azimuth over its last twelve readings (20 ms apart).
		for (int i = 1; i <= 12; i++) {
			// All twelve readings are 123.5, so any average of them is 123.5.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
					.setValues(new float[] {123.5f, 0, 0}).setTimestamp(i * 20_000_000L).build());
		}
		AppTestSupport.chooseMenuItem(main, R.id.getOrientation);
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith(" orientation = "));
		// The value follows the fixed " orientation = " prefix.
		assertEquals(123.5, Double.parseDouble(toast.substring(" orientation = ".length())), 0.001);
		assertEquals(123.5f, prefs("startupprefs").getFloat("ORIENTATION", 0), 0.001f);
	}

	@Test
	public void setDefaultsStoresTheFiveValuesAndTheAppUsesThem() {
		ActivityController<TimeLapse> mainController = launch();
		TimeLapse main = mainController.get();
		Controller c = Controller.connect(main);
		setDefaults(main, "150", "250", "50", "2000", "me@example.com");
		setDefaults(main, "");	// an empty number changes nothing
		// The stored values are still those of the first call.
		assertEquals("Not a valid number: ", alertText());
		SharedPreferences p = prefs("startupprefs");
		assertEquals(150, p.getInt("MIRRORLOCKUPTIME", 0));
		assertEquals(250, p.getInt("LOCKUPSETTLE", 0));
		assertEquals(50, p.getInt("SHUTTERLAG", 0));
		assertEquals(2000, p.getInt("MINSHUTTERTIME", 0));
		assertEquals("me@example.com", p.getString("EMAILPREFERENCE", ""));

		// The experiment's mirror lock-up (on by default) leads in with pulse and settle time.
		FindShutterLag f = openMenu(main, R.id.doExperiment, FindShutterLag.class).get();
		sweep(f, 500, 500, 100, 700);
		click(f, R.id.shutterLagDoItButton);
		// The lock-up pulse of 150 and settle time of 250 lead in. Then comes the 500 ms exposure
		// and 700 - 500 = 200 ms of rest. The sweep is accepted because 500 + 100 = 600 fits in
		// the 700 interval.
		String program = "E,FS,TD150,UF,G,TD250,E,FS,TD500,UF,G,TD200,TD0";
		assertEquals(program + "\r", c.awaitText(program + "\r"));
		c.clear();

		// A one-node bulb program of one 1000 ms exposure gets the 50 ms lag; 1050 is under the
		// 2000 ms minimum; the report goes to the stored address.
		DayHourMinSec d = open(main, R.id.durationDaysButton, DayHourMinSec.class).get();
		click(d, R.id.Minutes);
		type("1");
		click(d, R.id.time_OK);
		back(mainController, d);
		// Bulb mode is open now that a shutter lag is stored; one shot of "1" s is E,FS,TD1000,UF,G.
		Exposures x = bulb(main, "1", "1");
		click(x, R.id.button_OKBracketing);
		assertEquals("E,FS,TD1000,UF,G", shadowOf(x).getResultIntent().getStringExtra("EXPOSURESTRING"));
		back(mainController, x);
		// One node, so the program is a single bulb exposure.
		click(main, R.id.SingleNode);
		click(main, R.id.button_OKTimeLapse);
		AlertDialog tooShort = dialog();
		assertEquals("Some exposures too short for bulb mode. Continue anyway?", alertText());
		tooShort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		// The 1000 ms exposure plus the 50 ms lag gives TD1050.
		assertEquals("TD1,E,FS,TD1050,UF,G\r", c.awaitText("TD1,E,FS,TD1050,UF,G\r"));
		assertEquals("mailto:me@example.com", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void getVersionToastsTheManifestsVersion() {
		TimeLapse main = launch().get();
		AppTestSupport.chooseMenuItem(main, R.id.getVersion);
		assertEquals("VersionCode: 1, VersionName: 1.0", ShadowToast.getTextOfLatestToast());
	}

	private static void write(String name, String text) throws IOException {
		// Creates the folder if needed, since the firmware tests start with it deleted.
		DOWNLOAD.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(DOWNLOAD, name))) {
			out.write(text.getBytes());
		}
	}

	/** One record as UploadFirmware sends it: ':', count, address flag/value pairs, 0, 0, data. */
	private static byte[] record(int count, int[] head, int[] data) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(':');
		b.write(count);
		for (int v : head) b.write(v);
		b.write(0);
		b.write(0);
		for (int v : data) b.write(v);
		// unused data bytes are padded with 0x7f, 0xff pairs up to 32
		for (int i = data.length; i < 32; i += 2) {
			b.write(0x7f);
			b.write(0xff);
		}
		return b.toByteArray();
	}

	@Test
	public void uploadFirmwareSendsTheChosenHexFilesRecords() throws IOException {
		// The upload screen looks under external storage, and pointing that at /sdcard places
		// DOWNLOAD there.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		// Byte address 0x0120 = word 0x0090 with words 0x0185, 0x1234; byte address 0x1cfe =
		// word 0x0e7f, the last below the bootloader, with word 0x3fff; then the configuration
		// word and the end record, the two last lines, which are not sent.
		write("fw.hex", ":04012000850134120F\n:021CFE00FF3FC6\n:02400E00F43F7D\n:00000001FF\n");
		write("notes.txt", "not firmware");
		TimeLapse main = launch().get();
		Controller c = Controller.connect(main);
		UploadFirmware u = openMenu(main, R.id.uploadFirmware, UploadFirmware.class).get();
		click(u, R.id.UploadFirmware_FindFile);
		// Only the .hex file is offered; notes.txt is left out.
		assertArrayEquals(new CharSequence[] {"fw.hex"}, shadowOf(dialog()).getItems());
		pick(0);
		assertEquals("Found the file!  Click Upload now.", ShadowToast.getTextOfLatestToast());
		click(u, R.id.UploadFirmware_UploadNow);

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// The upload opens with '@' and closes with ':S' and a carriage return.
		expected.write('@');
		// Values over 127 go as 0x40 then the low 7 bits; each word high byte first.
		expected.write(record(4, new int[] {0, 0x00, 0x40, 0x10}, new int[] {0, 0x01, 0x40, 0x05, 0, 0x12, 0, 0x34}));
		expected.write(record(2, new int[] {0, 0x0e, 0, 0x7f}, new int[] {0, 0x3f, 0x40, 0x7f}));
		expected.write(":S\r".getBytes());
		// The controller stand-in gives text decoded as the platform decodes it; decode alike.
		String bytes = new String(expected.toByteArray());
		assertEquals(bytes, c.awaitText(bytes));
		assertEquals("Update complete", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadFirmwareRefusesNoFileNoHexFilesAndAProgramReachingTheBootloader() throws IOException {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		TimeLapse main = launch().get();
		Controller c = Controller.connect(main);
		UploadFirmware u = openMenu(main, R.id.uploadFirmware, UploadFirmware.class).get();
		// Upload is pressed before any file has been chosen.
		click(u, R.id.UploadFirmware_UploadNow);
		assertEquals("no file", ShadowToast.getTextOfLatestToast());
		click(u, R.id.UploadFirmware_FindFile);	// no download folder yet
		assertEquals("no hex files found", ShadowToast.getTextOfLatestToast());
		write("notes.txt", "not firmware");
		click(u, R.id.UploadFirmware_FindFile);
		assertEquals("no hex files found", ShadowToast.getTextOfLatestToast());
		// Byte address 0x1d00 is word 0x0e80 = 3712, where the bootloader starts.
		write("big.hex", ":021D0000FF3FA3\n:02400E00F43F7D\n:00000001FF\n");
		click(u, R.id.UploadFirmware_FindFile);
		pick(0);
		click(u, R.id.UploadFirmware_UploadNow);
		// line = 0 is the first line of big.hex, the one at the bootloader address.
		assertEquals("Prog too big to be loaded, addr = 3712, line = 0", ShadowToast.getTextOfLatestToast());
		// A refused upload sends nothing, not even the leading '@'.
		assertEquals("", c.received());
	}

	@Test
	public void documentationShowsTheManualInAWebView() {
		TimeLapse main = launch().get();
		Documentation d = openMenu(main, R.id.Documentation, Documentation.class).get();
		// The WebView is the first child of the content view.
		WebView page = (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("text/html", shadowOf(page).getLastLoadData().mimeType);
		// base64, so the page's '#' colours and anchors do not end the data URL
		assertEquals("base64", shadowOf(page).getLastLoadData().encoding);
		// The MIME decoder also accepts line breaks inside the base64 data.
		String html = new String(java.util.Base64.getMimeDecoder().decode(shadowOf(page).getLastLoadData().data));
		assertTrue(html.startsWith("<html >"));
		assertTrue(html.contains("<center><h1>TL-Plus</h1>"));
		assertTrue(html.endsWith("</html> "));
	}
}
