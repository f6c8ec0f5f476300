/*
 * Handles the app's menu choices through static methods, so any activity can pass its selected
 * item id to doOption. doOption stores the caller in sActivity, then starts another screen, sends
 * a fixed command, shows a toast, or opens a dialog. The Set defaults choice shows a list, and the
 * chosen row sets mWhichDialog and opens an input dialog from createAlertDialog. That dialog's OK
 * handler reads mWhichDialog to decide which TimeLapseToTheMax field and preference to write, and
 * commits at once. sActivity and mWhichDialog are shared by every caller, so the latest call wins.
 */
package com.telrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class MenuProcessor
{
    /**
     * Holds the activity from the most recent doOption call. yesDialog, the Set defaults list and
     * GetGPSCoordinates all use it, so doOption must run before them.
     */
    public static Activity sActivity;
    static final int REMOTECONTROL  = 0;    
    static final int TIMELAPSE      = 1;
    /**
     * EMAILDIALOG and the four time constants are the values mWhichDialog takes, and they must
     * stay distinct for the OK handler's switch to pick the right setting.
     */
    static final int EMAILDIALOG    = 0;
    static final int CONNECTBT      = 3;
    static final int CUSTOMPROGRAM  = 4;
    static final int PANORAMA       = 5;
    static final int COMBINEPROGRAMS = 6;
    static final int GETGPS  = 7;   
    static final int ROLLYOUROWN    = 8;
    static final int MANAGEFILES    = 9;
    static final int DOCUMENTATION  = 10;
    static final int EXPERIMENT     = 12;
    static final int LOCKUPSETTLE   = 13;
    static final int SHUTTERLAGTIME = 14;
    static final int MINSHUTTERTIME = 15;
    static final int MIRRORLOCKUPTIME = 16;
    /**
     * Set by the Set defaults list just before an input dialog is shown, and read when that
     * dialog's OK is pressed.
     */
    private static int mWhichDialog;
    
	/**
	 * option is compared with menu item ids from R.id, not with the int constants above. An id
	 * with no case does nothing beyond updating sActivity.
	 */
	public static void doOption(int option, Activity activity, String TAG)
	{
		sActivity = activity;
		switch(option)
        {
			case R.id.remoteControl:
	            Intent RemoteControlIntent = new Intent(activity, RemoteControl.class);
	    		// Every screen is started with request code TimeLapse.DONOTHING, so results cannot be
	    		// told apart by code.
	    		activity.startActivityForResult(RemoteControlIntent, TimeLapse.DONOTHING);
	            break;
	        case R.id.connectToRobot:
	        	Intent serverIntent = new Intent(activity, ChooseBTDevice.class);
	            activity.startActivityForResult(serverIntent, TimeLapse.DONOTHING);
	            break;
	        case R.id.fireShutter:
	        	// The fixed command text is passed to TimeLapseToTheMax.sendMessage unchanged, and
	        	// no reply is awaited here.
	        	String message = "E,FS,TD400,UF,G";
	        	TimeLapseToTheMax.sendMessage(message);
	        	break;
	        case R.id.getVersion:
            	// Reads this app's own package info by package name. If the package is not found,
            	// a toast is shown instead.
            	PackageManager pm = activity.getPackageManager();
            	try
            	{
            		PackageInfo pi = pm.getPackageInfo("com.telrirex", 0);
            		TimeLapseToTheMax.toastShort("VersionCode: " 
            				+ Integer.toString(pi.versionCode)
            				+ ", VersionName: " 
            				+ pi.versionName);
            	}
            	catch(PackageManager.NameNotFoundException e)
            	{
            		TimeLapseToTheMax.toastShort("name not found");
            	}
	            break;
	        case R.id.getLocation:
	    		Intent gpsIntent = new Intent(activity, GetGPSCoordinates.class);
	            activity.startActivityForResult(gpsIntent, TimeLapse.DONOTHING);
	            break;
	        case R.id.viewLocation:
	           	// Shows the stored fix as formatted by GetGPSCoordinates.getLatLongTime, without
	           	// asking for a new one.
	           	yesDialog(GetGPSCoordinates.getLatLongTime());
	        	break;
	        case R.id.doExperiment:
		    	Intent experimentIntent = new Intent(activity, FindShutterLag.class);
		        activity.startActivityForResult(experimentIntent, TimeLapse.DONOTHING);
		    	break;
	        case R.id.getOrientation:	        
	        	// Copies the current orientation reading into the saved value, persists it, then
	        	// shows it.
	        	TimeLapseToTheMax.sSavedOrientation = TimeLapseToTheMax.sOrientation;
	        	saveOrientation();
	        	TimeLapseToTheMax.toastShort(" orientation = " + TimeLapseToTheMax.sSavedOrientation);
	        	break;
	        case R.id.turnOffGPS:          	        
	        	// Only opens the system location settings, where the user can turn GPS off. The
	        	// app changes nothing itself.
	        	showGpsOptions(activity);
	            break;
	        case R.id.rollYourOwn:
	        	Intent RYOIntent = new Intent(activity, RYO.class);
	            activity.startActivityForResult(RYOIntent, TimeLapse.DONOTHING);
	            break;
	        case R.id.manageFiles:
	    		Intent ManageIntent = new Intent(activity, ManageFiles.class);
	    		activity.startActivityForResult(ManageIntent, TimeLapse.DONOTHING);
	        	break;
	        case R.id.uploadFirmware:
	    		Intent uploadIntent = new Intent(activity, UploadFirmware.class);
	    		activity.startActivityForResult(uploadIntent, TimeLapse.DONOTHING);
	        	break;
	        case R.id.Documentation:
	    		Intent intent = new Intent(activity, Documentation.class);
	    		activity.startActivityForResult(intent, TimeLapse.DONOTHING);
	        	break;
        	case R.id.setDefaults:
        		// Row order matters, because the click handler below maps indexes 0 to 4 to these
        		// rows in this order.
        		final CharSequence[] items = {"Mirror lockup pulse", "Mirror lockup settle time", 
        				"Shutter lag","Minimum shutter time", "Email address"};
	        	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        	builder.setTitle("Set default for:");
	        	builder.setItems(items, new DialogInterface.OnClickListener() 
	        	{
	        	    public void onClick(DialogInterface dialog, int item) 
	        	    {
	        	        // mWhichDialog is set before each dialog is built and shown, because the
	        	        // dialog's OK handler reads it later to choose what to save.
	        	        switch(item)
	        	        {	        	        	
	        	        case 0:
	        	        	mWhichDialog = MIRRORLOCKUPTIME;	        	        	
	        	        	// sActivity still holds the activity from this doOption call, unless
	        	        	// doOption runs again before a row is picked.
	        	        	getLockupTime(sActivity);
        	                break;
	        	        case 1:
	        	        	mWhichDialog = LOCKUPSETTLE;
	        	        	getSettleTime(sActivity);
        	                break;
	        	        case 2:
	        	        	mWhichDialog = SHUTTERLAGTIME;
	        	        	getShutterLag(sActivity);
        	                break;
	        	        case 3:
	        	        	mWhichDialog = MINSHUTTERTIME;
	        	        	getMinShutterTime(sActivity);
        	                break;
	        	        case 4:
	        	        	mWhichDialog = EMAILDIALOG;
	        	        	setEmailAddress(sActivity);
        	                break;
        	            default:
        	            	TimeLapseToTheMax.toastShort("Invalid item selected");
        	                break;
	        	        }
	        	    }
	        	});
		    	AlertDialog alertDialog = builder.create();
		    	alertDialog.show(); 		    	
		    	break;
        }
	}
	/**
	 * Must be called with mWhichDialog already set to MIRRORLOCKUPTIME. The dialog saves according
	 * to mWhichDialog, not according to which getter opened it.
	 */
	static void getLockupTime(Activity activity)
	{
    	// The current value, converted to text, is the default.
    	createAlertDialog(activity, "Enter mirror lockup pulse time:", "" + TimeLapseToTheMax.mirrorLockupTime, InputType.TYPE_CLASS_NUMBER).show();
	}
	/**
	 * Pairs with LOCKUPSETTLE in mWhichDialog, just as each getter below pairs with its own
	 * constant.
	 */
	static void getSettleTime(Activity activity)
	{
    	createAlertDialog(activity, "Enter lockup settle time:", "" + TimeLapseToTheMax.lockupSettleTime, InputType.TYPE_CLASS_NUMBER).show();
	}
	static void getShutterLag(Activity activity)
	{
		createAlertDialog(activity, "Enter the shutter lag for your camera:", "" + TimeLapseToTheMax.shutterLag, InputType.TYPE_CLASS_NUMBER).show();
	}	
	static void getMinShutterTime(Activity activity)
	{
		createAlertDialog(activity, "Enter the minimum usable bulb time for your camera:", "" + TimeLapseToTheMax.minimumShutterTime, InputType.TYPE_CLASS_NUMBER).show();
	}
	/**
	 * The email-address input type only changes the keyboard. The OK handler stores whatever is
	 * typed, empty text included.
	 */
	static void setEmailAddress(Activity activity)
	{
		// The default is the stored address itself.
		createAlertDialog(activity, "Enter the preferred email address:", TimeLapseToTheMax.sEmailAddress, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS).show();
	}
	/**
	 * Stores the doubles as floats, which keep about seven significant digits, roughly five
	 * decimal places for a latitude near 37. commit writes the values synchronously.
	 */
	static void saveLocation()
	{
		TimeLapseToTheMax.mSharedPrefsEditor.putFloat(TimeLapseToTheMax.LATITUDE, (float) TimeLapseToTheMax.sLatitude);
		TimeLapseToTheMax.mSharedPrefsEditor.putFloat(TimeLapseToTheMax.LONGITUDE, (float) TimeLapseToTheMax.sLongitude);
		TimeLapseToTheMax.mSharedPrefsEditor.commit();
	}
	static void saveOrientation()
	{
		// The saved orientation is written under ORIENTATION, also narrowed to a float, and
		// committed on its own.
		TimeLapseToTheMax.mSharedPrefsEditor.putFloat(TimeLapseToTheMax.ORIENTATION, (float) TimeLapseToTheMax.sSavedOrientation);
		TimeLapseToTheMax.mSharedPrefsEditor.commit();
	}
	@SuppressWarnings("unused")
	private static void log(String s, String TAG) 
	{
	}
	static void showGpsOptions(Activity activity)
	{
	    // Starts the system location settings from the given activity. No result comes back to the
	    // app.
	    Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(gpsOptionsIntent);
	}
	
	/**
	 * Builds the same alert as GetGPSCoordinates.createGpsDisabledAlert, on the activity passed
	 * in.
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
	
	/**
	 * Same dialog pattern as the one in FlashLED, but OK saves into TimeLapseToTheMax and commits
	 * the preference at once. The numeric cases need integer text: empty or non-integer input is
	 * refused with an alert and changes nothing.
	 */
	static AlertDialog createAlertDialog(final Activity activityContext, String message, String defaultVal, int inputType)
    {
    	LayoutInflater factory = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = factory.inflate(R.layout.textinput, (ViewGroup) activityContext.findViewById(R.id.textinput_layout_root));
		final EditText text = (EditText) layout.findViewById(R.id.textinput_EditText);
		text.setInputType(inputType);
		text.setText(defaultVal);
		text.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		    	if (actionId == EditorInfo.IME_NULL) 
		    	{
		    		event.getAction();
		    	}
		    	return true;
		    }
		  });		
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setView(layout);		
		builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   try {
		        	   // The setting written is chosen by mWhichDialog at click time, not by the
		        	   // message or default given when the dialog was built. A value with no case
		        	   // saves nothing.
		        	   switch(mWhichDialog)
		        	   {
		        	   case EMAILDIALOG:
		        		   TimeLapseToTheMax.sEmailAddress = text.getText().toString();
		        		   TimeLapseToTheMax.mSharedPrefsEditor.putString(TimeLapseToTheMax.EMAILPREFERENCE, TimeLapseToTheMax.sEmailAddress);
		        		   TimeLapseToTheMax.mSharedPrefsEditor.commit();
		        		   break;
		        	   case MIRRORLOCKUPTIME:
		        		   // Each numeric case sets the static field first and then the preference
		        		   // from it, so the two match after the commit.
		        		   TimeLapseToTheMax.mirrorLockupTime = Integer.parseInt(text.getText().toString());
		        		   TimeLapseToTheMax.mSharedPrefsEditor.putInt(TimeLapseToTheMax.MIRRORLOCKUPTIME, TimeLapseToTheMax.mirrorLockupTime);
		        		   TimeLapseToTheMax.mSharedPrefsEditor.commit();
		        		   break;		        		   
		        	   case LOCKUPSETTLE:
		        		   TimeLapseToTheMax.lockupSettleTime = Integer.parseInt(text.getText().toString());
		        		   TimeLapseToTheMax.mSharedPrefsEditor.putInt(TimeLapseToTheMax.LOCKUPSETTLE, TimeLapseToTheMax.lockupSettleTime);
		        		   TimeLapseToTheMax.mSharedPrefsEditor.commit();
		        		   break;
		        	   case SHUTTERLAGTIME:
		        		   TimeLapseToTheMax.shutterLag = Integer.parseInt(text.getText().toString());
		        		   TimeLapseToTheMax.mSharedPrefsEditor.putInt(TimeLapseToTheMax.SHUTTERLAG, TimeLapseToTheMax.shutterLag);
		        		   TimeLapseToTheMax.mSharedPrefsEditor.commit();
		        		   break;
		        	   case MINSHUTTERTIME:
		        		   TimeLapseToTheMax.minimumShutterTime = Integer.parseInt(text.getText().toString());
		        		   TimeLapseToTheMax.mSharedPrefsEditor.putInt(TimeLapseToTheMax.MINSHUTTERTIME, TimeLapseToTheMax.minimumShutterTime);
		        		   TimeLapseToTheMax.mSharedPrefsEditor.commit();
		        		   break;
		        	   }
		        	   } catch (NumberFormatException e) {
		        	   	// The dialog closes after OK either way, so the user must reopen it from
		        	   	// the menu to try again.
		        	   	TimeLapseToTheMax.showOKAlert("Not a valid number: " + text.getText(), activityContext);
		        	   }
		           }
		       })
		       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		                dialog.cancel();
		           }
		       });
		return builder.create();
    }
    /**
     * Needs sActivity set by an earlier doOption call. OK only closes the alert, and Back cannot
     * dismiss it because it is non-cancelable.
     */
    static void yesDialog(String message)
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
		builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() 
			   {
			        public void onClick(DialogInterface dialog, int id) 
			        {
			        }
			   });
		AlertDialog alert = builder.create();
		alert.show();			
	}	
}
