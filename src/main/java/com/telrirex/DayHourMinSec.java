/*
 * Lets the user edit a duration as separate day, hour, minute and second strings and returns them
 * to the launching activity as a result. The launching intent supplies the four values plus a
 * WHYCALLED tag, which comes back unchanged in the result. Each of the four buttons records in
 * mWhichDialog which field it edits and then opens a numeric input dialog built by
 * createAlertDialog. That dialog's OK handler reads mWhichDialog to pick the field to validate,
 * store and show again on its button. Values stay strings throughout; OK on the main screen
 * returns all five extras with RESULT_OK, and Cancel returns RESULT_CANCELED with no extras.
 */
package com.telrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Expects the launching intent to carry the WHYCALLED, DAYS, HOURS, MINUTES and SECONDS string
 * extras.
 */
public class DayHourMinSec extends Activity {
	
	private static final String TAG = "DAYHOURMINSEC";
	private static final boolean D = true;
	
	public final Context activityContext = this;
	
	Button mDayButton;
	Button mHourButton;
	Button mMinuteButton;
	Button mSecondButton;
	Button mOKButton;
	Button mCancelButton;

	public Context mPackageContext;

	String mDayText;
	String mHourText;
	String mMinuteText;
	String mSecText;
	String mWhyCalled;
	
	/**
	 * Codes stored in mWhichDialog; they tell the shared dialog OK handler which field the open
	 * dialog edits.
	 */
	static final int sDialogDays = 0;
	static final int sDialogHours = 1;
	static final int sDialogMinutes = 2;
	static final int sDialogSeconds = 3;
	/**
	 * The same keys are used to read the launching intent and to write the result intent, so the
	 * caller gets its values back under the names it sent.
	 */
	static final String WHYCALLED = "WHYCALLED";
	static final String DAYS = "DAYS";
	static final String HOURS = "HOURS";
	static final String MINUTES = "MINUTES";
	static final String SECONDS = "SECONDS";
	/**
	 * Written by a button's click listener just before its dialog is shown, and read when that
	 * dialog's OK is tapped.
	 */
	int mWhichDialog;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dayhourminsec);
		
		try {
			mPackageContext = this.createPackageContext("com.telrirex", 0);
		} catch (PackageManager.NameNotFoundException e1) {}
		
		Intent launchingintent = getIntent();
		Bundle extras = launchingintent.getExtras();
		if (D) log("Entered onCreate() with these values: day: "+extras.getString(DAYS)+ ". hour: "+extras.getString(HOURS)+
				". min: "+extras.getString(MINUTES)+". sec: "+extras.getString(SECONDS));
		
		// WHYCALLED is not used here; it is only echoed back in the result.
		mWhyCalled = extras.getString(WHYCALLED);
		mDayText = extras.getString(DAYS);
		mHourText = extras.getString(HOURS);
		mMinuteText = extras.getString(MINUTES);
		mSecText = extras.getString(SECONDS);
		
		
		mOKButton = (Button)findViewById(R.id.time_OK);
		mCancelButton = (Button)findViewById(R.id.time_Cancel);
		
		mDayButton = (Button)findViewById(R.id.Days);
		// Each button shows its label with the current value on a second line, for example
		// "Hours\n05".
		mDayButton.setText("Days\n" + mDayText);
		mHourButton = (Button)findViewById(R.id.Hours);
		mHourButton.setText("Hours\n" + mHourText);
		mMinuteButton = (Button)findViewById(R.id.Minutes);
		mMinuteButton.setText("Minutes\n" + mMinuteText);
		mSecondButton = (Button)findViewById(R.id.Seconds);
		mSecondButton.setText("Seconds\n" + mSecText);
		
		mDayButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if (D) log("User clicked days");
            	// Set before show(), because the dialog's OK handler chooses the field to update
            	// from this value.
            	mWhichDialog = sDialogDays;
            	createAlertDialog(activityContext, "Enter days               ", InputType.TYPE_CLASS_NUMBER, mDayText).show();
            }
		});
		
		mHourButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if (D) log("User clicked hours");
            	mWhichDialog = sDialogHours;
            	createAlertDialog(activityContext, "Enter hours (0-23)        ", InputType.TYPE_CLASS_NUMBER, mHourText).show();
            }
		});
		
		mMinuteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if (D) log("User clicked minutes");
            	mWhichDialog = sDialogMinutes;
            	createAlertDialog(activityContext, "Enter minutes (0-59)         ", InputType.TYPE_CLASS_NUMBER, mMinuteText).show();
            }
		});
		
		mSecondButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if (D) log("User clicked seconds");
            	mWhichDialog = sDialogSeconds;
            	createAlertDialog(activityContext, "Enter seconds (0-59)           ", InputType.TYPE_CLASS_NUMBER, mSecText).show();
            }
		});
		
		mOKButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if (D) log("Days= "+ mDayText + ". Hours= "+mHourText + ". Min= "+mMinuteText + ". Sec= "+mSecText);

        		// Returns all four strings, including any the user never edited, exactly as
        		// received or as last accepted by a dialog.
        		Intent intent = new Intent();
        		intent.putExtra(WHYCALLED, mWhyCalled);
        		intent.putExtra(DAYS, mDayText);
        		intent.putExtra(HOURS, mHourText);
        		intent.putExtra(MINUTES, mMinuteText);
        		intent.putExtra(SECONDS, mSecText);
        	    setResult(Activity.RESULT_OK, intent);
        	    finish();
            }
		});
		
		mCancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
        		// Edits accepted in the dialogs are dropped; the caller only sees RESULT_CANCELED.
        		Intent intent = new Intent();
        	    setResult(Activity.RESULT_CANCELED, intent);
        	    finish();
            }
		});
		
	}






	/**
	 * Discards its message, so the D-guarded log calls have no visible effect.
	 */
	private void log(String message) {
    }
	
     // All menu items live in option_menu.xml, which every Activity inflates.
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         // Inflate the menu; this adds items to the action bar if it is present.
         MenuInflater inflater = getMenuInflater();
         inflater.inflate(R.menu.option_menu, menu);
         return true;
     }
     
	@Override
	public boolean onOptionsItemSelected (MenuItem item)	{
		// Menu handling is delegated to MenuProcessor with this activity and its tag, and every
		// selection is reported as handled.
		MenuProcessor.doOption(item.getItemId(), this, TAG);
		return true;
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Cancelled results are ignored, and no request code has a case, so every other result
    	// falls through as well.
    	if (resultCode == Activity.RESULT_CANCELED) {
    		return;
    	}
    	switch (requestCode) {
    	}
	}
	
	/**
	 * Builds the dialog but does not show it; callers call show(). The field is prefilled with
	 * defaultValue, so tapping OK without editing stores the current value again.
	 */
	public AlertDialog createAlertDialog(Context activityContext, String message, int inputType, String defaultValue) {
    	LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.textinput, (ViewGroup) findViewById(R.id.textinput_layout_root));
        final EditText text = (EditText) layout.findViewById(R.id.textinput_EditText);
        text.setInputType(inputType);
        text.setText(defaultValue);

 		// Handle the Return key
         text.setOnEditorActionListener(new OnEditorActionListener() {
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 if (actionId == EditorInfo.IME_NULL) { // Return key pressed
                 	event.getAction();
                 } 
                 // Returning true marks every editor action on the field as handled.
                 return true;
             }
         });
         

         AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
         builder.setView(layout);
         // With setCancelable(false) the back key does not close the dialog; only OK or Cancel
         // does.
         builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	// user can enter day, hours, min, sec
                     	if (D) log("User tapped OK");
                     	
                     	String retVal = text.getText().toString();
                     	// The dialog closes on OK even when the input is rejected, so the user
                     	// taps the field's button again to retry.
                     	if ( retVal.equals("") ) {
                			TimeLapseToTheMax.showOKAlert("You must enter a value", DayHourMinSec.this);
                     	} else {                     		
                     		// The number input type admits only digits, which keeps negative
                     		// values out of the range checks below. Too many digits for an int
                     		// leave the old value in place.
                     		int retValInt;
                     		try {
                     			retValInt = Integer.parseInt(retVal);
                     		} catch (NumberFormatException e) {
                     			TimeLapseToTheMax.showOKAlert("Not a valid number: " + retVal, DayHourMinSec.this);
                     			return;
                     		}
                     		
	                    	// Parsing runs before the switch, so each field only sees text that
	                    	// fits in an int.
	                    	switch (mWhichDialog) {
	                    	case sDialogDays:
	                    		// Days has no range check and no padding; digits are kept as
	                    		// typed, so "007" stays "007".
	                    		mDayText = retVal;
	                    		mDayButton.setText("Days\n" + mDayText);
	                    		break;
	                    		
	                    	case sDialogHours:
	                    		// Out-of-range input shows an alert and keeps the previous hour;
	                    		// for example "24" leaves the old value, while "7" is accepted and
	                    		// padded to "07".
	                    		if (retValInt < 0 || retValInt > 23) {
	                    			TimeLapseToTheMax.showOKAlert("Hour range must be 0-23", DayHourMinSec.this);
	                    		} else {
			                    	mHourText = retVal;
	                    		}
		                    	
		                    	// Add leading zeros
		                    	if (mHourText.length() == 1) {
		                    		// Padding applies to whichever value is kept, including a
		                    		// one-digit previous value. Input with extra leading zeros
		                    		// such as "005" passes the check as 5 and is stored as "005",
		                    		// unpadded because its length is 3.
		                    		mHourText = "0" + mHourText; 
		                    	}
		                    	
	                    		mHourButton.setText("Hours\n" + mHourText);
	                    		break;
	                    		
	                    	case sDialogMinutes:
	                    		// Minutes follow the same keep-or-replace and padding rule with
	                    		// the range 0-59: "60" is rejected, "9" becomes "09".
	                    		if (retValInt < 0 || retValInt > 59) {
	                    			TimeLapseToTheMax.showOKAlert("Minute range must be 0-59", DayHourMinSec.this);
	                    		} else {
	                    			mMinuteText = retVal;
	                    		}
	                    		// Add leading zeros
		                    	if (mMinuteText.length() == 1) {
		                    		mMinuteText = "0" + mMinuteText; 
		                    	}
	                    		mMinuteButton.setText("Minutes\n" + mMinuteText);
	                    		break;
	                    		
	                    	case sDialogSeconds:
	                    		// Seconds use the same 0-59 rule as minutes.
	                    		if (retValInt < 0 || retValInt > 59) {
	                    			TimeLapseToTheMax.showOKAlert("Second range must be 0-59", DayHourMinSec.this);
	                    		} else {
	                    			mSecText = retVal;
	                    		}
	                    		// Add leading zeros
		                    	if (mSecText.length() == 1) {
		                    		mSecText = "0" + mSecText; 
		                    	}
	                    		mSecondButton.setText("Seconds\n" + mSecText);
		                    	break;	
	                    	default:
	                    		break;	// don't care
	                    	}
                     	}
                     	
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                     	if (D) log("User tapped Cancel");
                    	// Cancel closes the input dialog without touching any stored string.
                    	dialog.cancel();        	
                    }
                });
         // Each call makes a new dialog and a newly inflated view, so values typed earlier are not
         // carried over except through defaultValue.
         return builder.create();
	}			
}
