package com.telrirex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Performs the discovery of bluetooth devices nearby.
 */
public class BTDiscovery extends AsyncTask<Void, Void, Void> {
	/** Bluetooth SPP UUID
	 */
	public static final UUID BluetoothSerialUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	/** The discovery is complete.
	 */
	private volatile boolean _discoveryComplete = false;
	
	/** The parent activity.
	 */
	private Activity _parent;
	
	/**
	 * The bluetooth device list.
	 */
	private ArrayList<BluetoothDevice> _devices = new ArrayList<BluetoothDevice>();
	
	/**
	 * The callback to call.
	 */
	private Action<ArrayList<BluetoothDevice>> _callback;
	
	/**
	 * The date format for log parsing.
	 */
	private SimpleDateFormat _logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	/**
	 * The adapter this class is for.
	 */
	private BluetoothAdapter _adapter;
	
	/**
	 * The time that discovery was started at.
	 */
	private Calendar _discoveryStartTime;
	
	/**
	 * The progress dialog to display.
	 */
	private ProgressDialog _progressDialog;
	
	/**
	 * Creates a new instance of BTDiscovery
	 * @param parent The parent acivity this is related to.
	 * @param callback The callback that should be called when we're done.
	 */
	public BTDiscovery(Activity parent, Action<ArrayList<BluetoothDevice>> callback) {
		// The receiver registered here is unregistered in onPostExecute, or in release when the
		// parent goes first, so every instance has to be executed and run to completion or be
		// released. Each new instance registers its own receiver and shows its own dialog.
		_callback = callback;
		_parent = parent;
		_adapter = BluetoothAdapter.getDefaultAdapter();

		// Register the BroadcastReceiver
		IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		_parent.registerReceiver(mReceiver, foundFilter);
		IntentFilter finishedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		_parent.registerReceiver(mReceiver, finishedFilter);
		
		// The dialog is shown from the constructor rather than from onPreExecute. It stays up
		// until onPostExecute or release dismisses it, at most about 25 seconds later.
		_progressDialog = ProgressDialog.show(_parent, "", "Discovering bluetooth devices...", true);
	}
	
	/**
	 * Performs the discovery in the background
	 * @param params no parameters
	 * @return null
	 */
	@Override
	protected Void doInBackground(Void... params) {
		_discoveryStartTime = Calendar.getInstance();
        _adapter.startDiscovery();
     
        // This is munged. We should actually do this right.
        // Timeout at approximately 25 seconds. Could include delay in our sleep.
        int counter = 0;
        // Polls every 500 ms for up to 50 rounds, so 50 × 500 ms caps the wait at about 25 s. An
        // interrupted sleep does not advance the counter; a release ends the wait.
        while(_discoveryComplete == false && counter < 50 && !isCancelled()) {
	        try
	        {
				Thread.sleep(500);
				++counter;
			}
			catch (InterruptedException e)
			{
			}
        }
        
        // Runs both when the finished broadcast arrived and when the cap was reached.
        _adapter.cancelDiscovery();
		return null;
	}
	
	/**
	 * When completed, call the user supplied callback.
	 * @param result The result. null in our case.
	 */
	@Override
	protected void onPostExecute(Void result) {
		
		_progressDialog.dismiss();
		// Clean up
		_parent.unregisterReceiver(mReceiver);
		// The callback gets the same list the receiver filled. A device can appear twice if it is
		// both bonded and matched in the log.
		_callback.call(_devices);
	}

	/**
	 * Ends a discovery still running when the parent activity is destroyed: its receiver and
	 * dialog go at once, and onPostExecute is not called.
	 */
	public void release() {
		if (getStatus() == Status.FINISHED) return;
		cancel(true);
		_progressDialog.dismiss();
		_parent.unregisterReceiver(mReceiver);
	}
	
	/**
	 * The BroadcastReceiver that listens for discovered devices and
     * marks the discovery as complete when it is finished.
     */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If it's already paired, skip it; paired devices are added when discovery finishes
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // Bonded devices are left out here because the finished branch adds all of
                    // them.
                    _devices.add(device);
                }
            // When discovery is finished, various odd behaviours can occur.
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            	// The log reading and the test connects below block, so they run off the main
            	// thread that delivers this broadcast.
            	new Thread() { public void run() {
            	
            	// This is a hack. If android does not discover a device, it is not present in the device list.
                // and this can be a surprise to people who have already paired with the device.
                // So we add previously paired devices here.
                Set<BluetoothDevice> pairedDevices = _adapter.getBondedDevices();
                for(BluetoothDevice device : pairedDevices) {
                	// Only reached if the finished broadcast arrives. If the cap hits first,
                	// bonded devices may be missing.
                	_devices.add(device);
                }
                
                // further, some android versions don't alway report devices nearby. So we major gross hack here.
                // We grep the logcat for known errors and try to chat with them since those are likely nearby.
                try {
                	// -d dumps the current log and exits, so the read loop ends. *:E keeps only
                	// error lines. -v time starts each line with "MM-dd HH:mm:ss.SSS", which is 5
                	// + 1 + 12 = 18 characters.
                	Process process = Runtime.getRuntime().exec("logcat -d -v time *:E");
                	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            		String line;
            		// Group 1 is that 18-character timestamp. Group 2 is the bracketed address.
            		Pattern pattern = Pattern.compile("(.{18}).*\\[(.+)\\] class is 0x00 - skip it.");
            		while ((line = bufferedReader.readLine()) != null) {
            			Matcher matcher = pattern.matcher(line);
            			
            			if (matcher.find()) {
            				// Do a stupid date compare. This will break at the new year.
            				String rawDate = Integer.toString(_discoveryStartTime.get(Calendar.YEAR)) + "-" + matcher.group(1);
            				Date outputDate = null;
            				try {
                				outputDate = _logDateFormat.parse(rawDate);
            				} catch (ParseException e) {
            					// Do nothing. We just ignore it.
            				}
            				
            				// Skips lines that fail to parse and lines logged at or before the
            				// discovery start. This keeps older errors from adding devices.
            				if (null == outputDate || !outputDate.after(_discoveryStartTime.getTime())) continue;
            				
            				String address = matcher.group(2);
            				BluetoothDevice device = _adapter.getRemoteDevice(address);
            				
            				// try to connect, this is a major hack.
            				try {
            					// Looked up by reflection and opened on RFCOMM channel 1. Any
            					// failure, including a missing method, skips the device.
            					Method m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
            			        BluetoothSocket s = (BluetoothSocket)m.invoke(device, 1);
            			        try { s.connect(); } finally { s.close(); }
            				} catch (Exception e) {
            					// We catch generic exception, since most likely problems are not serious that we actually
            					// are running into the bluetooth thing. Also, this improves the defense against interface
            					// changes in the future.
            					continue;
            				}
            				
            				// If we made it this far, we probably can talk to the device, so let's add it.
            				_devices.add(device);
            			}
            		}
            		bufferedReader.close();
            		process.destroy();
				} catch (IOException e) {
				}
            	
            	// Set last, so doInBackground stops waiting only after every addition above is
            	// done.
            	_discoveryComplete = true;
            	} }.start();
            }
        }
    };
	
	/**
	 * An interface for a method that takes a single parameter and has no return value.
	 * @param T the parameter type
	 */
	public static interface Action<T> {
		public void call(T t);
	}
}
