/*
 * Joins the socket that Robolectric creates for the bonded device and records what the app writes
 * to it. The constructor starts a daemon thread that copies the socket's output sink into
 * received; test code reads and clears that buffer under the same lock. Static helpers pair the
 * device, open the chooser and wait on BluetoothService's state. connect() chains them in the
 * order a user acts, and attach() serves when the app reconnects on its own.
 */
package com.telrirex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The pan-tilt controller's stand-in: Robolectric's Bluetooth socket. connect() joins it as a user
 * does (menu Connect, then a tap on the bonded device); received() is all the app has written to
 * it since, and reply() feeds the controller's answer back.
 */
final class Controller {
	static final String ADDRESS = "00:11:22:AA:BB:CC";
	static final String NAME = "PanTilt";

	final BluetoothSocket socket;
	/**
	 * Shared between the drain thread and the test thread; every access locks it.
	 */
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	private Controller(BluetoothSocket socket) {
		this.socket = socket;
		final InputStream sink = shadow().getOutputStreamSink();
		Thread drain = new Thread(() -> {
			byte[] buffer = new byte[256];
			try {
				int n;
				// A read of -1 at end of stream ends the copy, and the daemon flag keeps this
				// thread from holding the JVM open.
				while ((n = sink.read(buffer)) > 0) {
					synchronized (received) {
						received.write(buffer, 0, n);
					}
				}
			} catch (IOException e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
	}

	/** A bonded, enabled adapter with the controller on it. */
	static BluetoothDevice pairController() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		// The controller is the only bonded device, so it is row 0 in the chooser.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	static BluetoothSocket socketOf(BluetoothDevice device) {
		try {
			// Robolectric gives one socket per device in a run, so this returns the socket the app
			// opened, or the one it will open.
			return device.createRfcommSocketToServiceRecord(BTDiscovery.BluetoothSerialUuid);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts ChooseBTDevice from the menu of from, as the app does. */
	static ChooseBTDevice openChooser(Activity from) {
		AppTestSupport.chooseMenuItem(from, R.id.connectToRobot);
		Intent started = shadowOf(from).getNextStartedActivity();
		// Robolectric records the started intent without launching it, so the chooser is built
		// from that intent here.
		return Robolectric.buildActivity(ChooseBTDevice.class, started).setup().get();
	}

	/** Taps row position of the chooser's device list. */
	static void tapRow(ChooseBTDevice chooser, int position) {
		AppTestSupport.tapRow((ListView) chooser.findViewById(R.id.new_devices), position);
	}

	/** Connects from the menu of from and waits until "TD0" has reached the controller. */
	static Controller connect(Activity from) {
		BluetoothDevice device = pairController();
		ChooseBTDevice chooser = openChooser(from);
		tapRow(chooser, 0);
		Controller controller = attach(device);
		// TD0 is what the app sends on connecting; clearing it afterwards leaves received() with
		// only what later steps write.
		controller.awaitText("TD0\r");
		controller.clear();
		return controller;
	}

	/** Waits until the app is connected to device and joins the socket it opened. */
	static Controller attach(BluetoothDevice device) {
		// 3 is BluetoothService.STATE_CONNECTED.
		waitForState(3);
		return new Controller(socketOf(device));
	}

	static void waitForState(int state) {
		// Polls up to 200 rounds of idle plus 10 ms. The extra idle after success delivers the
		// messages posted along with the state, such as the device name.
		for (int i = 0; i < 200; i++) {
			AppTestSupport.idle();
			if (ChooseBTDevice.sService != null && ChooseBTDevice.sService.getState() == state) {
				AppTestSupport.idle();
				return;
			}
			sleep(10);
		}
		throw new AssertionError("BluetoothService never reached state " + state);
	}

	ShadowBluetoothSocket shadow() {
		return shadowOf(socket);
	}

	/** All the app has written since the last clear(). */
	String received() {
		// The pause lets the drain thread copy what the app has just written.
		sleep(50);
		synchronized (received) {
			return received.toString();
		}
	}

	/** Waits up to two seconds for text to be all that arrived, and returns what arrived. */
	String awaitText(String text) {
		String got = "";
		// Compares the whole text, so earlier bytes must have been cleared first. The last text
		// seen is returned so that a failing assertEquals shows it.
		for (int i = 0; i < 200 && !(got = received()).equals(text); i++) {
			AppTestSupport.idle();
		}
		return got;
	}

	void clear() {
		synchronized (received) {
			received.reset();
		}
	}

	/** Feeds the controller's reply and lets the app's reader thread hand it on. */
	void reply(String text) throws IOException {
		shadow().getInputStreamFeeder().write(text.getBytes());
		shadow().getInputStreamFeeder().flush();
		// The pause lets the app's reader thread post MESSAGE_READ, and idling then delivers it.
		sleep(100);
		AppTestSupport.idle();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
