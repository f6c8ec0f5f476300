/*
 * Lets the user view and change two settings, a lockup pulse and a settle time in milliseconds,
 * and hands them back to the launching activity. onCreate reads both values as strings from the
 * launching Intent's PULSE and SETTLE extras, shows them on two buttons and sets four click
 * listeners. Tapping a setting button records which one was tapped in mWhichDialog and opens a
 * text-entry dialog from createAlertDialog. That dialog's OK callback reads mWhichDialog to pick
 * which value and label to update. OK returns both current strings under the same keys with
 * RESULT_OK, and Cancel returns RESULT_CANCELED with no extras.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MirrorLockup extends Activity {
	
	/**
	 * Controls the log helper; while true, each log call goes to Log.i under TAG.
	 */
	private static final boolean D = true; // set to true to enable debug logging
	/**
	 * The same keys are used to read the incoming values and to write the result.
	 */
	static final String PULSE = "PULSE";
	static final String SETTLE = "SETTLE";
	private static final String TAG = "MIRRORLOCKUP";
	/**
	 * Left null if the package lookup in onCreate fails.
	 */
	public Context mPackageContext;
	/**
	 * Held as raw text and never parsed here; the dialog only rejects an empty entry, so anything
	 * else typed is passed back unchanged.
	 */
	String mPulseText;
	String mSettleText;
	
	Button mOKButton;
	Button mCancelButton;
	Button mPulseButton;
	Button mSettleButton;
	/**
	 * Shared between the button listeners and the dialog callback: a button sets it to
	 * sDialogPulse or sDialogSettle before showing its dialog, and the OK callback switches on it
	 * to choose which value to update.
	 */
	int mWhichDialog;
	final static int sDialogPulse = 0;
	final static int sDialogSettle = 1;
	/**
	 * Captured at construction so the anonymous listeners can pass the activity to
	 * createAlertDialog.
	 */
	Context activityContext = this;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirrorlockup);
		
		// Create a package context for the app's resources
		try {
			// On NameNotFoundException the error is only logged, and mPackageContext stays null.
			mPackageContext = createPackageContext("com.telrirex", 0);
		} catch (PackageManager.NameNotFoundException e) {
			log("Exception = " + e);
		}
		
		Intent launchingintent = getIntent();
		Bundle extras = launchingintent.getExtras();
		// A missing key gives null, which string concatenation then shows as the text null on the
		// button.
		mPulseText = extras.getString(PULSE);
		mSettleText = extras.getString(SETTLE);
		   
	    mOKButton = (Button) findViewById(R.id.lockup_OK);
	    mCancelButton = (Button) findViewById(R.id.lockup_Cancel);
	    mPulseButton = (Button) findViewById(R.id.pulse);
	    // The label is a fixed caption, a newline, then the current value, so 250 shows as the
	    // caption over 250; the dialog's OK callback rebuilds it the same way.
	    mPulseButton.setText("Lockup pulse in ms\n" + mPulseText);
	    mSettleButton = (Button) findViewById(R.id.settleTime);
	    mSettleButton.setText("Settle time in ms\n" + mSettleText);
	    
	    
		// Set the button listeners 
	    mPulseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWhichDialog = sDialogPulse;
				// The dialog starts out holding the current text.
				AlertDialog alert = createAlertDialog(activityContext,"Enter pulse in ms       ",InputType.TYPE_CLASS_NUMBER,mPulseText);
				alert.show();
		    }
	    });
	    mSettleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWhichDialog = sDialogSettle;
				AlertDialog alert = createAlertDialog(activityContext,"Enter settle time in ms    ",InputType.TYPE_CLASS_NUMBER,mSettleText);
				alert.show();
			}
	    });
		mOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  // Instantiate the Intent to return to the main activity

		    	// Put the variables in the Intent that we will use to get them when called again 
				intent.putExtra(PULSE, mPulseText);
				intent.putExtra(SETTLE, mSettleText);
				// Returns whatever strings are current, whether edited or as received.
				setResult(RESULT_OK, intent);
				finish();
			}
	    });
	    mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent();  // Instantiate the Intent to return to the main activity
		    	setResult(RESULT_CANCELED, intent);
		    	finish();
			}
		});
	    
	}
	
	
	private void log(String logString) {
		if (D) Log.i(TAG, logString);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and no request code is handled.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {

        } // end switch
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {  
    	// Each menu item id goes to MenuProcessor.doOption with this activity and TAG, and true is
    	// always returned.
    	MenuProcessor.doOption(item.getItemId(), this, TAG);
     	return true;
    }
    
    
    /*
     * This method creates the text input AlertDialog for the pulse and settle time buttons.
     */
    public AlertDialog createAlertDialog(Context activityContext, String message, int inputType, String defaultValue){

        LayoutInflater inflater = (LayoutInflater)activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh layout is inflated on each call, so each dialog gets its own EditText.
        View layout = inflater.inflate(R.layout.textinput, (ViewGroup) findViewById(R.id.textinput_layout_root));
        final EditText text = (EditText)layout.findViewById(R.id.textinput_EditText);
        text.setInputType(inputType);
        text.setText(defaultValue);
        // Returning true consumes every editor action, so the keyboard's default handling of its
        // action key is skipped.
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		if (actionId == EditorInfo.IME_NULL)
        			event.getAction();
        		return true;
        	}
        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setView(layout);
        // Not cancelable, so the back key or a touch outside does not dismiss it; only OK or
        // Cancel close it.
        builder.setMessage(message)
               .setCancelable(false)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   String retVal = text.getText().toString();
                	   // An empty entry shows an alert and leaves both the stored value and the
                	   // label unchanged.
                	   if (retVal.equals(""))
                		   TimeLapseToTheMax.showOKAlert("You must enter a value",MirrorLockup.this);
                	   else
                	   switch (mWhichDialog) {
                	   // For example, after the settle button was tapped mWhichDialog is
                	   // sDialogSettle, so an entry of 500 becomes mSettleText and updates the
                	   // settle label.
                	   case sDialogPulse: 
                		   mPulseText = retVal;
                		   mPulseButton.setText("Lockup pulse in ms\n" + mPulseText);
                		   break;
                	   case sDialogSettle:
                		   mSettleText = retVal;
                		   mSettleButton.setText("Settle time in ms\n" + mSettleText);
                		   break;
                	   }
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        // Cancelling discards the typed text, and the stored values stay as they
                        // were.
                        dialog.cancel();
                   }
               });
        return builder.create();
    }

}
