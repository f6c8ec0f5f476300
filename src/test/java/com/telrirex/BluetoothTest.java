/*
 * Tests the app's Bluetooth path from end to end under Robolectric. Each test pairs the
 * controller, starts the main TimeLapse screen and connects through the chooser with Controller.
 * It then checks the bytes that reach the controller's socket, what the app shows and what it
 * toasts. Timing rests on polling loops that alternate short sleeps with main-looper idling,
 * because BluetoothService's threads post their results to the main looper.
 */
package com.telrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	private TimeLapse main;

	@Before
	public void setUp() {
		AppTestSupport.reset();
	}

	private void startMain() {
		main = Robolectric.buildActivity(TimeLapse.class).setup().get();
	}

	@Test
	public void connectingSendsTD0AndRetitlesTheMainScreen() throws Exception {
		startMain();
		Controller controller = Controller.connect(main);
		// The title change, and the TD0 wait inside Controller.connect, both follow from the
		// STATE_CONNECTED message.
		assertEquals("Set Time-lapse params -- Connected ", main.getTitle().toString());
		// Bytes fed to the socket's input pass through the app's reader thread, then through a
		// MESSAGE_READ, to the main screen's toast.
		controller.reply("OK42");
		assertEquals("Incoming: OK42", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lostLinkReconnectsToTheDevicePickedOnASecondConnectScreen() throws IOException {
		BluetoothDevice device = Controller.pairController();
		startMain();
		// The first Connect screen creates the service and is closed with nothing picked.
		Controller.openChooser(main).findViewById(R.id.button_close).performClick();
		Controller first = Controller.connect(main);
		// Closing the feeder ends the app's input stream, so the reader sees end of stream and
		// reports the link as lost; the 100 ms sleep gives it time to do so.
		first.shadow().getInputStreamFeeder().close(); // the controller's link breaks
		Controller.sleep(100);
		// Robolectric keeps one socket per run; the controller answers a new link on a new one.
		ShadowBluetoothDevice.reset();
		// attach() waits for the app to be connected again with no further tap, so the reconnect
		// must use the device picked earlier.
		Controller again = Controller.attach(device);
		assertEquals("TD0\r", again.awaitText("TD0\r"));
		assertEquals("Set Time-lapse params -- Connected ", main.getTitle().toString());
	}

	@Test
	public void scanAppendsTheDevicesFoundAndRetitles() {
		BluetoothDevice bonded = Controller.pairController();
		startMain();
		// A scan whose screen goes away (a rotation) lets go of its dialog and receiver at once,
		// and the next screen's scan need not wait for it.
		AppTestSupport.chooseMenuItem(main, R.id.connectToRobot);
		ActivityController<ChooseBTDevice> rotated = Robolectric.buildActivity(ChooseBTDevice.class,
				shadowOf(main).getNextStartedActivity()).setup();
		rotated.get().findViewById(R.id.button_scan).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Destroying the chooser in the middle of a scan must dismiss the progress dialog and
		// unregister its receiver.
		rotated.pause().stop().destroy();
		assertFalse(progress.isShowing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());

		ChooseBTDevice chooser = Controller.openChooser(main);
		ListView list = (ListView) chooser.findViewById(R.id.new_devices);
		// Before any scan, the bonded controller is the only row, shown as name, newline, address.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Controller.NAME + "\n" + Controller.ADDRESS, list.getAdapter().getItem(0));

		chooser.findViewById(R.id.button_scan).performClick();
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(found).setName("Other");
		chooser.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		chooser.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// The found device arrives through a broadcast, so the list is polled for up to 300 rounds
		// of idle plus a 10 ms sleep until it grows.
		for (int i = 0; i < 300 && list.getAdapter().getCount() == 1; i++) {
			AppTestSupport.idle();
			Controller.sleep(10);
		}
		// The found device; the bonded one the finished broadcast adds is listed already.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Other\n00:11:22:33:44:55", list.getAdapter().getItem(1));
		assertEquals("Select a device to connect", chooser.getTitle().toString());

		chooser.findViewById(R.id.button_close).performClick();
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void failedConnectIsToasted() throws IOException {
		BluetoothDevice device = Controller.pairController();
		// A closed socket refuses to connect.
		Controller.socketOf(device).close();
		startMain();
		Controller.tapRow(Controller.openChooser(main), 0);
		// Waits up to 200 rounds of 10 ms for ConnectThread's failure toast to reach the main
		// looper.
		for (int i = 0; i < 200 && !"Unable to connect device".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Controller.sleep(10);
			AppTestSupport.idle();
		}
		assertEquals("Unable to connect device", ShadowToast.getTextOfLatestToast());
		// The main title keeps its starting text, because no connected state was ever reported.
		assertEquals("TL-Plus, a time-lapse sequence generator", main.getTitle().toString());
	}

	@Test
	public void sendingWithoutALinkOrAnAdapterIsToasted() {
		Controller.pairController();
		startMain();
		// The controller is bonded but was never connected, so the send is refused with a toast.
		AppTestSupport.chooseMenuItem(main, R.id.fireShutter);
		assertEquals("Cannot send: not connected to a device", ShadowToast.getTextOfLatestToast());

		// The second start finds no adapter at all: the main screen toasts, and the chooser toasts
		// and finishes at once.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		startMain();
		assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
		ChooseBTDevice chooser = Controller.openChooser(main);
		assertEquals("No Bluetooth adapter", ShadowToast.getTextOfLatestToast());
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void fireShutterReachesTheController() {
		startMain();
		Controller controller = Controller.connect(main);
		AppTestSupport.chooseMenuItem(main, R.id.fireShutter);
		assertEquals("E,FS,TD400,UF,G\r", controller.awaitText("E,FS,TD400,UF,G\r"));
	}

	@Test
	public void longProgramArrivesWholeInChunksOfSixtyFour() {
		startMain();
		Controller controller = Controller.connect(main);
		// "E" plus eight 19-character groups makes 153 characters. With the carriage return that
		// is 154 bytes, more than two 64-byte chunks, and all of it must arrive whole and in
		// order.
		StringBuilder program = new StringBuilder("E");
		while (program.length() < 150) program.append(",TD1000,FS,TD200,UF");
		TimeLapseToTheMax.sendMessage(program.toString());
		assertEquals(program + "\r", controller.awaitText(program + "\r"));
	}

	@Test
	public void remoteControlSendsTheBarsAndButtonsCommands() {
		startMain();
		Controller controller = Controller.connect(main);
		AppTestSupport.chooseMenuItem(main, R.id.remoteControl);
		RemoteControl remote = Robolectric.buildActivity(RemoteControl.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Remote control -- Connected", remote.getTitle().toString());

		SeekBar right = (SeekBar) remote.findViewById(R.id.rotateright);
		TextView tracking = (TextView) remote.findViewById(R.id.trackingrotateright);
		TextView speed = (TextView) remote.findViewById(R.id.progressrotateright);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(right).getOnSeekBarChangeListener();
		// Touching the bar starts the rotation at speed 100 before any progress change.
		listener.onStartTrackingTouch(right);
		assertEquals("Rotating right", tracking.getText().toString());
		assertEquals("XR,MR100,TD0\r", controller.awaitText("XR,MR100,TD0\r"));
		controller.clear();

		// Within 200 ms of the touch only the label follows; after it the new speed is sent.
		right.setProgress(40);
		assertEquals("speed = 40%", speed.getText().toString());
		Controller.sleep(250);
		right.setProgress(60);
		listener.onStopTrackingTouch(right);
		assertEquals("Not rotating right", tracking.getText().toString());
		remote.findViewById(R.id.button_Focus2).performClick();
		remote.findViewById(R.id.button_Shutter2).performClick();
		// The speed of 60 is sent, releasing the bar stops with XR,TD0, and then Focus and Shutter
		// send their own commands, all in this order.
		String expected = "XR,MR60,TD0\rXR,TD0\rE,TD400,G\rE,FS,TD400,UF,G\r";
		assertEquals(expected, controller.awaitText(expected));
	}
}
