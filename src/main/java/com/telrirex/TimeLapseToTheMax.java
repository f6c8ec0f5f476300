/*
 * Holds the app's shared static state: the saved location and orientation, four integer timing
 * settings and the Bluetooth adapter. It also provides helpers for toasts, alerts and sending
 * text. initialize must run first, because it sets packageContext, the preferences and their
 * editor, the sensor manager and the EMULATOR flag that the other methods use. sendMessage writes
 * through the service held in ChooseBTDevice.sService. MyLocationListener copies each fix into the
 * static fields and saves it to preferences, and the orientation listener fills sOrientation,
 * which getOrientation reports.
 */
package com.telrirex;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Date;

public class TimeLapseToTheMax{
	
	private final static String TAG = "TimeLapseToTheMax";
	final static boolean D = false;
	
	/**
	 * True when no Bluetooth adapter exists, and sendMessage then skips its connection checks and
	 * writes nothing.
	 */
	public static boolean EMULATOR = false;
	
	static final String STARTUPPREFS = "startupprefs";
	static SharedPreferences mSharedPreferences;
	static SharedPreferences.Editor mSharedPrefsEditor;
	static Context packageContext;
	
	static String provider = "gps";
    static LocationManager locationManager;
    static Location location;
    static LocationListener locationListener;
    
	/**
	 * Location stays at 0,0 until loadLocation or a fix replaces it.
	 */
	static double sLatitude = 0, sLongitude=0;
	static double sOrientation = 0;
	static double sSavedOrientation=0;
	static String sTimeOfLastFix= "Not yet set";
	static boolean gotLocation = false;
	static int shutterLag;
	static public int lockupSettleTime;
	static public int minimumShutterTime;
	static public int mirrorLockupTime;
	
	public static final int EMAILADDRESS = 0;
	public static final int DOCUMENTATION = 0;

	static public String sEmailAddress;
	
	static String 
		LATITUDE = "LATITUDE",
		LONGITUDE = "LONGITUDE",
		ORIENTATION = "ORIENTATION",
		TIMEOFLASTFIX = "TIMEOFLASTFIX",
		EMAILPREFERENCE = "EMAILPREFERENCE",
		SHUTTERLAG = "SHUTTERLAG",
		LOCKUPSETTLE = "LOCKUPSETTLE",
		MINSHUTTERTIME = "MINSHUTTERTIME",
		MIRRORLOCKUPTIME = "MIRRORLOCKUPTIME"
		;

	static SensorManager sm = null;
	
	static BluetoothAdapter sBluetoothAdapter = null;
 	// Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;	

    // Key names for message data
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
	
	public static void initialize(Context activityContext){
    	
		try{
    		// Preferences and toasts below go through this package context rather than the
    		// caller's.
    		packageContext = activityContext.createPackageContext("com.telrirex",0);
    	} catch(PackageManager.NameNotFoundException e) {
    	}
		
		 locationListener = new MyLocationListener();
		
		mSharedPreferences = packageContext.getSharedPreferences(STARTUPPREFS,Context.MODE_PRIVATE);
    	mSharedPrefsEditor = mSharedPreferences.edit();
    	// A fixed placeholder address is used when none has been stored.
    	sEmailAddress = mSharedPreferences.getString(EMAILPREFERENCE,"null@gmail.com");
    	// Timing values that were never stored come back as -1; Exposures refuses bulb mode while
    	// the shutter lag is -1.
    	shutterLag = mSharedPreferences.getInt(SHUTTERLAG, -1);
    	lockupSettleTime = mSharedPreferences.getInt(LOCKUPSETTLE, -1);
    	minimumShutterTime = mSharedPreferences.getInt(MINSHUTTERTIME, -1);
    	mirrorLockupTime = mSharedPreferences.getInt(MIRRORLOCKUPTIME, -1);
    	
    	sm = (SensorManager) activityContext.getSystemService(Context.SENSOR_SERVICE);
		// Also restores the saved location and orientation from preferences.
		setUpOrientationLocation();
    	
    	// getDefaultAdapter returns null on devices without Bluetooth, and that null is what sets
    	// EMULATOR.
    	sBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (sBluetoothAdapter == null) {
            TimeLapseToTheMax.toastShort("Bluetooth is not available");
            EMULATOR = true;
        } else {
        	EMULATOR = false;
        }
	}
	
	public static void setUpOrientationLocation(){
		// The registration stays active until getOrientation unregisters the same listener.
		sm.registerListener(mListener, SensorManager.SENSOR_ORIENTATION, 
				SensorManager.SENSOR_DELAY_GAME);
		loadLocation();
	}
	
	private static final SensorListener mListener = new SensorListener(){
    	public void onSensorChanged(int sensor, float[] values) {
    	 	// Locks on the listener object itself, and only the first value of an orientation
    	 	// reading is kept.
    	 	synchronized(this) {
    	 		if (sensor == SensorManager.SENSOR_ORIENTATION) {
    	 			sOrientation=values[0];
    	 		}
    	 	}
    	}
    	public void onAccuracyChanged(int sensor, int accuracy) {
    	}
    };
    

	public static void sendMessage(String message) {
		if (!EMULATOR){
			// A disabled adapter makes the call return without telling the user.
			if (!sBluetoothAdapter.isEnabled()){
				return;
			} else if (ChooseBTDevice.sService == null){
				toastShort("Cannot send: not connected to a device");
				return;
			} else if (ChooseBTDevice.sService.getState()!=BluetoothService.STATE_CONNECTED){
				toastShort("Cannot send: not connected to a device");
				return;
			}
			
		}
		
		// Every non-empty message ends with a carriage return (13).
		char carriageRet= (char)13;
		// An empty message sends nothing, not even the carriage return.
		if (message.length() > 0) {
			String msg = message + String.valueOf(carriageRet);
			if (!EMULATOR){
				// send in chunks of at most 64 characters
				while (msg.length()>64){
					// A 150-character message becomes 151 characters with the carriage return. It
					// goes out as 64, then 64, with a 180 ms sleep after each, then the last 23,
					// and the sleeps block the calling thread.
					String chunk = msg.substring(0, 64);
					msg = msg.substring(64, msg.length());
					// getBytes uses the platform default charset.
					byte[] send = chunk.getBytes();
					ChooseBTDevice.sService.write(send);
					try{
						Thread.sleep(180);
					} catch(Exception e){}
				} 
				
				byte[] send = msg.getBytes();
				ChooseBTDevice.sService.write(send);
			}
		}
	}
	
	public static void toastShort(String str){
		// Uses packageContext, so initialize must have run first.
		Toast.makeText(packageContext, str, Toast.LENGTH_SHORT).show();
	}
	
	static void toastLong(String str){
		Toast.makeText(packageContext, str, Toast.LENGTH_LONG).show();
	}
	public static void log(String str){
	}
	
	static void saveLocation(){
		// Values are narrowed to float for storage, and commit writes synchronously.
		mSharedPrefsEditor.putFloat(LATITUDE, (float) sLatitude);
		mSharedPrefsEditor.putFloat(LONGITUDE, (float) sLongitude);
		mSharedPrefsEditor.putString(TIMEOFLASTFIX,sTimeOfLastFix );
		mSharedPrefsEditor.commit();
		
	}
	static void saveOrientation(){
		mSharedPrefsEditor.putFloat(ORIENTATION, (float) sSavedOrientation);
		mSharedPrefsEditor.commit();
		
	}
	
	private static void loadLocation(){
		 // Stored floats are widened back to double, and missing keys give 0 and "Not yet set".
		 sLatitude = mSharedPreferences.getFloat(LATITUDE, 0);
		 sLongitude = mSharedPreferences.getFloat(LONGITUDE, 0);
		 sSavedOrientation = mSharedPreferences.getFloat(ORIENTATION, 0);
		 sTimeOfLastFix = mSharedPreferences.getString(TIMEOFLASTFIX, "Not yet set");
	}
	
	public static String getOrientation(){
		// Registers, waits 220 ms for readings, then unregisters. This also removes the
		// registration made by setUpOrientationLocation. If no reading arrives in time, the
		// previous sOrientation is returned.
		sm.registerListener(mListener, SensorManager.SENSOR_ORIENTATION, 
				SensorManager.SENSOR_DELAY_GAME);
		try{
			Thread.sleep(220);
		} catch(Exception e){}
		
		sm.unregisterListener(mListener);
		return "Orientation = " + sOrientation + " degrees";
	}
	
	public static void showOKAlert(String msg, Context callingContext){
        AlertDialog.Builder builder = new AlertDialog.Builder(callingContext);
        // Back cannot dismiss the dialog; only OK closes it, and OK does nothing else.
        builder.setMessage(msg)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   }
               })
               .setCancelable(false);

        AlertDialog alert = builder.create();
        alert.show();
    }
	
	
    /**
     * Returns false if n contains any listed character, including the space, so "my file" is
     * rejected while an empty name passes.
     */
    public static boolean checkName(String n){
        String invalidCharacters = "!@#$%^&*()+=~`{}|[]\\\"'<>?/, ";
        char[] newNameArray = invalidCharacters.toCharArray();
        String compare;
        for(int i = 0; i < newNameArray.length; i++){
            compare = invalidCharacters.substring(i, i+1);
            if(n.contains(compare))
                return false;
        }
        return true;
    }	
    
    public static class MyLocationListener implements LocationListener {
    	@Override
    	public void onLocationChanged(Location loc)
    	{
    	    // Each non-null fix updates the shared coordinates and timestamp and saves them
    	    // immediately.
    	    if(loc != null)
    	    {
    	    	String locationStr;
    	    	Date d = new Date();
    	    	sLatitude = loc.getLatitude();
    	    	sLongitude = loc.getLongitude();
    	    	sTimeOfLastFix=d.toString();
    	    	TimeLapseToTheMax.saveLocation();
    	    	
    	    	// Only a fix that finds gotLocation false shows the coordinates and saves them a
    	    	// second time.
    	    	if(!TimeLapseToTheMax.gotLocation){
    	    		TimeLapseToTheMax.gotLocation = true;
        	    	TimeLapseToTheMax.saveLocation();
        	    	
        	    	locationStr = "Latitude = " + sLatitude + ", Longitude = " + sLongitude;
        	    	toastShort(locationStr);
    	    	}
    	    }
    	    else
    	    {
    	    	toastShort("loc is null");
    	    }
    	}
    	
    	@Override
    	public void onProviderDisabled(String provider) {
    		// Provider changes are reported as toasts, while status changes are ignored.
    		toastShort("GPS disabled");
    	}
    	@Override
    	public void onProviderEnabled(String provider) {
    		toastShort("GPS enabled");
    	}

    	@Override
 		public void onStatusChanged(String provider, int status, Bundle extras)
    	{}
    }

}
