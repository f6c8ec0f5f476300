package com.telrirex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Set;

/**
 * This Activity appears as a dialog. It lists any paired devices and 
 * devices detected in the area after discovery. When a device is chosen
 * by the user, a connection to it is opened through the BluetoothService.
 */
public class ChooseBTDevice extends Activity {
    // Debugging
    private static final String TAG = "ChooseBTDevice";
    /**
     * log() has an empty body, so these guarded calls produce no output.
     */
    private static final boolean D = true;
    
    /**
     * instance is never assigned in this class.
     */
    public ChooseBTDevice instance;
    public static BluetoothDevice device;
    
    /** Our BT service handle.
     */
    static BluetoothService sService = null;
    private String mConnectedDeviceName;

    // Intent extra key for a device address
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    // Member fields
    private static BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    // The last scan started here; it is released when this screen is destroyed
    private BTDiscovery mDiscovery;

    // Request codes
    private static int REQUEST_ENABLE_BT = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the window
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Must come after requestWindowFeature, which only takes effect before content is set.
        setContentView(R.layout.device_list);

        // Set up the buttons
        Button scanButton = (Button) findViewById(R.id.button_scan);
        Button closeButton = (Button) findViewById(R.id.button_close);;

        scanButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ChooseBTDevice.this.finish();
            }
        });

        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);
        
        // finish() does not stop onCreate, so the emulator case returns: with no adapter there
        // are no devices to list.
        if ( TimeLapseToTheMax.EMULATOR ) {
        	TimeLapseToTheMax.toastLong("No Bluetooth adapter");
            finish();        
            return;
        } else {
        	// Get the local Bluetooth adapter
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        	// If BT is not on, request that it be enabled.
            if (!mBtAdapter.isEnabled()) {
                if(D) log("bluetooth was disabled");
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The enable request runs asynchronously. onCreate does not wait for the user's
                // answer.
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
            
            // Initialize the BluetoothService to perform bluetooth connections
            if (sService == null) {
            	if(D) log("Initialising new BluetoothService");
            	sService = new BluetoothService(this, mHandler);
            }
        }
        	
        // Initialize array adapter. Previously paired devices will be added later
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        // Find and set up the ListView for newly discovered devices
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        // Get a set of currently paired devices
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

        // If there are paired devices
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // Each entry is "name\naddress". The click listener relies on the address being
                // the last 17 characters.
                mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } 
    }

    /** Start device discover with the BluetoothAdapter
     */
    private void doDiscovery() {
    	mDiscovery = new BTDiscovery(this, new BluetoothDiscoveryCallback());
    	mDiscovery.execute();
    }

    private class BluetoothDiscoveryCallback implements BTDiscovery.Action<ArrayList<BluetoothDevice>> {

		@Override
		public void call(ArrayList<BluetoothDevice> devices) {
	        setProgressBarIndeterminateVisibility(false);
	        setTitle(R.string.select_device);
	        if (devices.isEmpty()) {
	            String noDevices = getResources().getText(R.string.none_found).toString();
	            mNewDevicesArrayAdapter.add(noDevices);
	        } else {
	        	// Results are appended after the existing entries; a device already listed is
	        	// not added again.
	        	for (int i = 0; i < devices.size(); ++i) {
	    			BluetoothDevice device = devices.get(i);
	    			String entry = device.getName() + "\n" + device.getAddress();
	                if (mNewDevicesArrayAdapter.getPosition(entry) < 0) mNewDevicesArrayAdapter.add(entry);
	        	}
	        }
		}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A scan still running lets go of this screen's receiver and dialog
        if (mDiscovery != null) mDiscovery.release();
        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
    }

    /** The on-click listener for all devices in the ListViews
     * This is called when a BT device is selected in the dialog
     */
    private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            if(D) log("Clicked on BT device: position = " + position + ". id = " + id);
            // Cancel discovery because it's costly and we're about to connect
            mBtAdapter.cancelDiscovery();

            // Get the device MAC address, which is the last 17 chars in the View
            String info = ((TextView) v).getText().toString();
            // An address like "AA:BB:CC:DD:EE:FF" is 6×2 + 5 = 17 characters, plus the newline
            // makes 18. Shorter entries, such as the none-found text, are ignored.
            if (info.length() >= 18) {
            	String address = info.substring(info.length() - 17);

            	device = mBtAdapter.getRemoteDevice(address);
            	// Uses the static service, whose messages go to the handler of the instance that
            	// created it.
            	sService.connect(device);
            }
        }
    };

    // Handles the messages sent by the BluetoothService
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case TimeLapseToTheMax.MESSAGE_STATE_CHANGE: // connection state changed
                switch (msg.arg1) {
                case BluetoothService.STATE_CONNECTED: // connected
                	// request the device info
                    String message = "TD0";
                    // Sent on every transition to the connected state, including reconnects after
                    // a lost link.
                    TimeLapseToTheMax.sendMessage(message);
                    if(D) log("BTsetKnob: Just sent request for device info");
        			// If this arrives before the device-name message, mConnectedDeviceName is
        			// still null and the toast shows "null".
        			TimeLapseToTheMax.toastShort("Connected to " + mConnectedDeviceName);
                    TimeLapse.sTitle = "Set Time-lapse params -- Connected ";
                    if (TimeLapse.instanceContext != null) {
                        TimeLapse.setInstanceTitle();
                    }    
        			CombinePrograms.sTitle = "Combine programs -- Connected ";
        			if (CombinePrograms.instanceContext != null) CombinePrograms.setInstanceTitle();
        			RemoteControl.sTitle = "Remote control -- Connected";
        			if (RemoteControl.instanceContext != null) RemoteControl.setInstanceTitle();
                    break;
                case BluetoothService.STATE_CONNECTING: // connecting
        			TimeLapseToTheMax.toastShort("Connecting");
                	break;
                }
                break;
            case TimeLapseToTheMax.MESSAGE_READ: // data read
            	byte[] readBuf = (byte[]) msg.obj;
                // construct a string from the valid bytes in the buffer
                String readMessage = new String(readBuf, 0, msg.arg1);
                if (D) log("Just received reply from target: " + readMessage);
                
            	TimeLapseToTheMax.toastLong("Incoming: "+readMessage);
            	break;
            case TimeLapseToTheMax.MESSAGE_DEVICE_NAME: // device name
                // save the connected device's name
            	mConnectedDeviceName = msg.getData().getString(TimeLapseToTheMax.DEVICE_NAME);
                break;
                
            case TimeLapseToTheMax.MESSAGE_TOAST: // toast
    			String message = msg.getData().getString(TimeLapseToTheMax.TOAST);
    			TimeLapseToTheMax.toastShort(message);
    			// Any toast text containing "lost" counts as a dropped link.
    			if (message.contains("lost")) {
    				// Re-establish the connection in case the link was broken
      				TimeLapse.sTitle = "Set time-lapse params -- not connected";
      	            if (TimeLapse.instanceContext != null) {
    	            	TimeLapse.setInstanceTitle();
      	            }
      	            RemoteControl.sTitle = "Remote Control -- not connected";
      	            if (RemoteControl.instanceContext != null) {
      	            	RemoteControl.setInstanceTitle();
      	            }
      	            CombinePrograms.sTitle = "Combine programs -- not connected";
      	            if (CombinePrograms.instanceContext != null) {
    	            	CombinePrograms.setInstanceTitle();
      	            }
      	            // device is shared as the service is: it reconnects to the last device clicked
      	            // on any Connect screen.
      	            sService.connect(device);
    			}
    			break;
            }
        }
    };
    
    /** Shows a long toast message
     */
    static void toastLong ( String toastString ) {
        // Uses the package context, so it works from a static call with no Activity at hand.
        Toast.makeText(TimeLapseToTheMax.packageContext, toastString, Toast.LENGTH_LONG).show();
    }
    
    private void log(String message) {
    }
}
