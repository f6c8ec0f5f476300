/*
 * Owns one serial link at a time: connect() starts a ConnectThread that opens the RFCOMM socket,
 * and on success that thread passes the socket to connected(), which starts a ConnectedThread to
 * read the controller's replies. Both threads report to the rest of the app only through messages
 * on mHandler: state changes, the device name, bytes read and written, and toasts. mState and the
 * two thread fields are shared between threads and change only under the service's lock. Each
 * thread checks that it is still the current one before touching them, so a thread that stop() or
 * a newer connect() has replaced ends without a report.
 */
package com.telrirex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the serial (SPP) link to the controller: one thread opens the RFCOMM socket, another
 * reads the controller's replies. Every event goes to the handler it was given, with the message
 * types and keys that TimeLapseToTheMax holds.
 */
public class BluetoothService {
	// Connection states, as reported in MESSAGE_STATE_CHANGE's arg1
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState = STATE_NONE;

	public BluetoothService(Context context, Handler handler) {
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		// arg1 carries the new state and arg2 is always -1.
		mHandler.obtainMessage(TimeLapseToTheMax.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Drops any link there is and opens a new one to device.
	 */
	public synchronized void connect(BluetoothDevice device) {
		// stop() resets mState to STATE_NONE without sending a message, so the only state message
		// from this call is the STATE_CONNECTING one below.
		stop();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Runs with the lock already held by ConnectThread.run. The device-name message is queued
	 * before STATE_CONNECTED, so the handler has the name by the time it sees the connected state.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		Message msg = mHandler.obtainMessage(TimeLapseToTheMax.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(TimeLapseToTheMax.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mState = STATE_NONE;
	}

	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			// When not connected, the bytes are dropped without any error. The thread reference is
			// taken under the lock, but the blocking socket write runs outside it, so a slow write
			// does not hold up connect() or stop().
			if (mState != STATE_CONNECTED) return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	/**
	 * Writes a copy of out, so the caller may refill its buffer for the next record at once.
	 */
	public void bufferedWrite(byte[] out) {
		write(out.clone());
	}

	private void sendToast(String text) {
		Message msg = mHandler.obtainMessage(TimeLapseToTheMax.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(TimeLapseToTheMax.TOAST, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device) {
			mDevice = device;
		}

		public void run() {
			try {
				mSocket = mDevice.createRfcommSocketToServiceRecord(BTDiscovery.BluetoothSerialUuid);
				mSocket.connect();
			} catch (IOException e) {
				cancel();
				synchronized (BluetoothService.this) {
					// A thread that stop() or a newer connect() has replaced leaves the shared
					// fields alone and shows nothing to the user.
					if (mConnectThread != this) return;
					mConnectThread = null;
					// Set directly, so no STATE_CHANGE message is sent; the toast is the only
					// report of the failure.
					mState = STATE_NONE;
				}
				sendToast("Unable to connect device");
				return;
			}
			synchronized (BluetoothService.this) {
				// The socket may have connected after stop() or a newer connect(); only the
				// current thread goes on to connected().
				if (mConnectThread != this) return;
				connected(mSocket, mDevice);
			}
		}

		void cancel() {
			try {
				// mSocket is still null if cancel() comes before run() has created it.
				if (mSocket != null) mSocket.close();
			} catch (IOException e) {
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private volatile boolean mCanceled;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
		}

		public void run() {
			byte[] buffer = new byte[1024];
			try {
				InputStream in = mSocket.getInputStream();
				while (true) {
					int bytes = in.read(buffer);
					// End of stream takes the same path as a read error, so the link counts as
					// lost.
					if (bytes < 0) throw new IOException("end of stream");
					// A copy is posted because the next read refills buffer while the handler may
					// not have used it yet; arg1 is the number of valid bytes.
					mHandler.obtainMessage(TimeLapseToTheMax.MESSAGE_READ, bytes, -1, buffer.clone())
							.sendToTarget();
				}
			} catch (IOException e) {
				// cancel() closes the socket, which makes the blocked read throw; the flag keeps
				// that throw from being reported as a lost link.
				if (mCanceled) return;
				synchronized (BluetoothService.this) {
					if (mConnectedThread == this) {
						mConnectedThread = null;
						mState = STATE_NONE;
					}
				}
				sendToast("Device connection was lost");
			}
		}

		void write(byte[] buffer) {
			try {
				OutputStream out = mSocket.getOutputStream();
				out.write(buffer);
				out.flush();
				// The posted array is the caller's own; bufferedWrite passes a copy here.
				mHandler.obtainMessage(TimeLapseToTheMax.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
			}
		}

		void cancel() {
			mCanceled = true;
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}
	}
}
