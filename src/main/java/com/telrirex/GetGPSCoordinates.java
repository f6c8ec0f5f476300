/*
 * Shows the most recently stored GPS fix and asks for a new one, writing each fix into static
 * fields on TimeLapseToTheMax. onCreate displays the stored fix, then getGPS starts a spinner and
 * registers a static listener for GPS updates, and onDestroy unregisters it. The location service
 * and the alerts use MenuProcessor.sActivity, the activity that last called doOption, rather than
 * this screen, so that call must come first.
 */
package com.telrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

public class GetGPSCoordinates extends Activity 
{
	private static final String TAG = "GetGPS";
    private static final boolean D = true;
    Activity activity;
    /**
     * Static so that onDestroy removes the same listener object getGPS registered. Each onCreate
     * replaces it with a new one.
     */
    static LocationListener locationListener;
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    TextView textV;
    /* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.getgps);
		locationListener = new MyLocationListener();
		activity = MenuProcessor.sActivity;
	    textV = (TextView) findViewById(R.id.gpsResult);
	    // Shows the fix stored before this screen opened until a new fix arrives.
	    textV.setText("Most recent fix:" + '\n' + getLatLongTime());
		Button closeButton;
	    closeButton = (Button) findViewById(R.id.gps_close);
	    getGPS();
	    closeButton.setOnClickListener(new View.OnClickListener() 
	    {
			public void onClick(View v) 
			{
				finish();
		     }
		});
	}
	/**
	 * Trims each coordinate's Double.toString text to at most 9 characters, so 37.123456789
	 * becomes 37.123456 and -122.4194155 becomes -122.4194. Any time other than the literal Not
	 * yet set is cut two characters after its last colon at or before index 30. For Date.toString
	 * text whose zone name has no colon, this keeps everything through the seconds and drops the
	 * zone and year.
	 */
	public static String getLatLongTime()
	{
		String latString = "" + TimeLapseToTheMax.sLatitude;
		String longString = "" + TimeLapseToTheMax.sLongitude;
		int lastPos = latString.length();
		if (lastPos > 9) 
			lastPos = 9;
		latString = latString.substring(0,lastPos);
		lastPos = longString.length();
		if (lastPos > 9) 
			lastPos = 9;
		longString = longString.substring(0,lastPos);		
		String timeString = TimeLapseToTheMax.sTimeOfLastFix;
		if (!timeString.equals("Not yet set")) timeString =  timeString.substring(0, timeString.lastIndexOf(":",30) + 3);
		return "Latitude = " + latString + '\n' + "Longitude = " + longString + '\n' + timeString;		
	}
	public void getGPS()
	{
		setProgressBarIndeterminateVisibility(true);
	    setTitle("Looking for a GPS fix");
	    LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	    // With the GPS provider off, the user is offered the settings screen and this screen
	    // closes without registering the listener.
	    if (! locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) )
	    {
	    	createGpsDisabledAlert(activity);
	    	finish();
	    	return;
	    }
	    if (locationManager != null) 
        {
            // A zero minimum time and distance ask for every update the provider produces, until
            // onDestroy removes the listener.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
    				 	0,0, locationListener);
    	}          
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The fixes stop with this screen.
		((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}
	/**
	 * The alert is non-cancelable, so the user must pick a button. Enable GPS opens the system
	 * location settings, and Do nothing only closes the alert.
	 */
	static void createGpsDisabledAlert(final Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Your GPS is disabled! Would you like to enable it?")
		       .setCancelable(false)
		       .setPositiveButton("Enable GPS",
		            new DialogInterface.OnClickListener()
		            {
		        	   	public void onClick(DialogInterface dialog, int id)
		        	   	{
		                	showGpsOptions(activity);
		                }
		            })
		       .setNegativeButton("Do nothing",
		            new DialogInterface.OnClickListener() 
		            {
		                public void onClick(DialogInterface dialog, int id) 
		                {
		                     dialog.cancel();
		                }
		            });
		AlertDialog alert = builder.create();
		alert.show();
	}

	static void showGpsOptions(Activity activity)
	{
	    Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(gpsOptionsIntent);
	}
	/**
	 * OK finishes the activity held from MenuProcessor.sActivity, not this screen.
	 */
	public void yesDialog(String message)
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("       OK    ", new DialogInterface.OnClickListener() 
			   {
			        public void onClick(DialogInterface dialog, int id) 
			        {
			        	activity.finish();
			        }
			   });
		AlertDialog alert = builder.create();
		alert.show();			
	}	
    private class MyLocationListener implements LocationListener 
	{
	    /**
	     * Every non-null fix updates and saves the stored time and coordinates. Only the first fix
	     * while gotLocation is false also rewrites the text view.
	     */
	    public void onLocationChanged(Location loc)
	    {
	    	if (loc != null) 
	    	{
	    		Date d = new Date();
	    		setProgressBarIndeterminateVisibility(false);
	    		setTitle("Got a fix!");            
	    		// The stored time is the phone's clock when the callback runs, in Date.toString
	    		// form, which getLatLongTime later trims.
	    		TimeLapseToTheMax.sTimeOfLastFix = d.toString();
	    		TimeLapseToTheMax.sLatitude      = loc.getLatitude();
	       		TimeLapseToTheMax.sLongitude     = loc.getLongitude();
	       		TimeLapseToTheMax.saveLocation();
	       		if (!TimeLapseToTheMax.gotLocation)             
	       		{
	       			TimeLapseToTheMax.gotLocation = true;
	       			TimeLapseToTheMax.saveLocation();
	       			textV.setText("We got a fix!" + '\n' + getLatLongTime());
	       		}
	   	    }
	        else
	        {
	        	TimeLapseToTheMax.toastShort("loc is null");
	        }
	    }
	    public void onProviderDisabled(String provider)
	    {
	    	TimeLapseToTheMax.toastShort("GPS disabled");
	    }
	    public void onProviderEnabled(String provider)
	    {
	    	TimeLapseToTheMax.toastShort("GPS enabled");
	    }
	    public void onStatusChanged(String provider, int status, Bundle extras){}
	}
	
}
