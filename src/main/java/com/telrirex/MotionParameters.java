/*
 * Edits motion settings for four directions (up, down, left and right), each with an enable
 * checkbox, an integer speed and an integer duration, and returns them to the launching activity.
 * onCreate reads twelve values from the launching Intent's extras, falling back to speed 100,
 * duration 0 and unchecked, and copies them into the widgets. The OK button calls
 * setTheReturnValues, which checks the screen and stores a RESULT_OK Intent only when every check
 * passes; the activity then finishes. On any failure a Toast explains the problem and the screen
 * stays open. Cancel returns RESULT_CANCELED.
 */
package com.telrirex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class MotionParameters extends Activity {
	
	private static final boolean D = true; // set to true to enable debug logging
	private static final String TAG = "SETTIMELAPSEPROGRAM";
	/**
	 * Left null if the package lookup fails, because the exception is caught and ignored.
	 */
	public Context mPackageContext;

	/**
	 * The same keys are used to read the incoming extras and to write the result extras.
	 */
	static final String SPEEDDOWN = "SPEEDDOWN";
	static final String SPEEDUP = "SPEEDUP";
	static final String SPEEDRIGHT = "SPEEDRIGHT";
	static final String SPEEDLEFT = "SPEEDLEFT";
	static final String DURATIONLEFT = "DURATIONLEFT";
	static final String DURATIONDOWN = "DURATIONDOWN";
	static final String DURATIONUP = "DURATIONUP";
	static final String DURATIONRIGHT = "DURATIONRIGHT";
	static final String RIGHTCHECKED = "RIGHTCHECKED";
	static final String LEFTCHECKED = "LEFTCHECKED";
	static final String UPCHECKED = "UPCHECKED";
	static final String DOWNCHECKED = "DOWNCHECKED";
	/**
	 * Loaded from the extras to fill in the fields, then overwritten by setTheReturnValues as it
	 * parses the screen.
	 */
	int mSpeedUp;
	int mSpeedDown;
	int mSpeedLeft;
	int mSpeedRight;
	int mDurUp;
	int mDurDown;
	int mDurLeft;
	int mDurRight;
	/**
	 * Only used to set the checkboxes in onCreate; the result reports the checkbox widgets'
	 * current state instead.
	 */
	boolean mLeftChecked;
	boolean mRightChecked;
	boolean mUpChecked;
	boolean mDownChecked;
	Button mOKButton;
	Button mCancelButton;
	EditText mMotorSpeedLeft;
	EditText mMotorSpeedRight;
	EditText mMotorSpeedUp;
	EditText mMotorSpeedDown;
	EditText mDurationRight;
	EditText mDurationLeft;
	EditText mDurationUp;
	EditText mDurationDown;
	CheckBox mCheckLeft;
	CheckBox mCheckRight;
	CheckBox mCheckUp;
	CheckBox mCheckDown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setmotion);
		// Create a package context for the app's resources
		try {
			mPackageContext = createPackageContext("com.telrirex", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Get the intent and the values contained therein sent by the calling activity
		Intent launchingintent = getIntent();
		Bundle extras = launchingintent.getExtras();
		// A missing key falls back to the default in its call; speeds default to 100, the top of
		// the range accepted later.
		mSpeedDown = extras.getInt(SPEEDDOWN,100);
		mSpeedUp= extras.getInt(SPEEDUP,100);
		mSpeedRight= extras.getInt(SPEEDRIGHT,100);
		mSpeedLeft= extras.getInt(SPEEDLEFT,100);
		// Durations default to 0, and each direction defaults to unchecked.
		mDurDown = extras.getInt(DURATIONDOWN,0);
		mDurUp = extras.getInt(DURATIONUP,0);
		mDurRight = extras.getInt(DURATIONRIGHT,0);
		mDurLeft = extras.getInt(DURATIONLEFT,0);
		mDownChecked = extras.getBoolean(DOWNCHECKED,false);
		mUpChecked = extras.getBoolean(UPCHECKED,false);
		mLeftChecked = extras.getBoolean(LEFTCHECKED,false);
		mRightChecked = extras.getBoolean(RIGHTCHECKED,false);
		
		// Assign layout items to views objects in the code
		mCheckRight = (CheckBox) findViewById(R.id.checkRight);
		mCheckLeft = (CheckBox) findViewById(R.id.checkLeft);
		mCheckUp = (CheckBox) findViewById(R.id.checkUp);
		mCheckDown = (CheckBox) findViewById(R.id.checkDown);
		mMotorSpeedDown = (EditText) findViewById(R.id.motorSpeedDown);
		mMotorSpeedUp = (EditText) findViewById(R.id.motorSpeedUp);
		mMotorSpeedRight = (EditText) findViewById(R.id.motorSpeedRight);
		mMotorSpeedLeft = (EditText) findViewById(R.id.motorSpeedLeft);
		mDurationLeft = (EditText) findViewById(R.id.durationLeft);
		mDurationRight = (EditText) findViewById(R.id.durationRight);
		mDurationUp = (EditText) findViewById(R.id.durationUp);
		mDurationDown = (EditText) findViewById(R.id.durationDown);
		mOKButton = (Button) findViewById(R.id.button_OKMotion);
		mCancelButton = (Button) findViewById(R.id.button_CancelMotion);
		
		// Prime the EditText boxes and checkboxes
		mCheckRight.setChecked(mRightChecked);
		mCheckLeft.setChecked(mLeftChecked);
		mCheckUp.setChecked(mUpChecked);
		mCheckDown.setChecked(mDownChecked);
		// Concatenating with an empty string turns each int into its decimal text for the
		// EditText.
		mMotorSpeedDown.setText(""+mSpeedDown);
		mMotorSpeedUp.setText(""+mSpeedUp);
		mMotorSpeedRight.setText(""+mSpeedRight);
		mMotorSpeedLeft.setText(""+mSpeedLeft);
		mDurationDown.setText(""+mDurDown);
		mDurationUp.setText(""+mDurUp);
		mDurationRight.setText(""+mDurRight);
		mDurationLeft.setText(""+mDurLeft);
		
		// Set the button listeners 
		mOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish runs only when validation passed and the result is set; otherwise the
				// Toast has already been shown and the user can correct the form.
				if (setTheReturnValues())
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

	/*
	 * Reads the values on the screen, validates the directions and speeds, puts them into
	 * the result Intent for the calling activity.
	 */
	private boolean setTheReturnValues() {
		// Stays false unless every check passes and the result Intent is set; the parse-error
		// branches return false directly.
		boolean returnVal = false;
		
		// Make sure opposite directions are not both selected
		if (( mCheckRight.isChecked() && mCheckLeft.isChecked() ) ||
			( mCheckUp.isChecked() && mCheckDown.isChecked() ))
			Toast.makeText(this, "Invalid direction selections",Toast.LENGTH_SHORT).show();
		else {
			// Get the speed values from the screen text fields
			try {
			// All four speeds are parsed, even for unchecked directions, so any blank or
			// non-numeric field fails the whole form. Fields parsed before the failing one keep
			// their new values.
			mSpeedUp = Integer.parseInt(mMotorSpeedUp.getText().toString());
			mSpeedDown = Integer.parseInt(mMotorSpeedDown.getText().toString());
			mSpeedRight = Integer.parseInt(mMotorSpeedRight.getText().toString());
			mSpeedLeft = Integer.parseInt(mMotorSpeedLeft.getText().toString());
			} catch (NumberFormatException e) {
				Toast.makeText(this, "Invalid speed values",Toast.LENGTH_SHORT).show();
				return false;
			}
			// Validate them
			if (( mCheckUp.isChecked() && (mSpeedUp<10 || mSpeedUp>100)) ||
			    ( mCheckDown.isChecked() && (mSpeedDown<10 || mSpeedDown>100)) ||
				( mCheckRight.isChecked() && (mSpeedRight<10 || mSpeedRight>100)) ||	
				( mCheckLeft.isChecked() && (mSpeedLeft<10 || mSpeedLeft>100))) 
				Toast.makeText(this, "Invalid speed values",Toast.LENGTH_SHORT).show();
			// If they're valid, get the duration values
			else {
				// Get the duration values from the screen text fields
				try {
				// Reached only when each checked direction has a speed from 10 to 100 inclusive.
				// For example, Up checked with 5 is rejected above, while Up unchecked with 5
				// passes and 5 is still returned. Durations are parsed the same all-or-nothing
				// way, but with no range check.
				mDurUp = Integer.parseInt(mDurationUp.getText().toString());
				mDurDown = Integer.parseInt(mDurationDown.getText().toString());
				mDurRight = Integer.parseInt(mDurationRight.getText().toString());
				mDurLeft = Integer.parseInt(mDurationLeft.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(this, "Invalid duration values",Toast.LENGTH_SHORT).show();
					return false;
				}
					// Built only after every check passes, so a rejected form never sets a result.
					Intent intent = new Intent();  // Instantiate the Intent to return to the main activity
					// Put the variables in the Intent that we will use to get them when called again
					intent.putExtra("RETURNVALUE", "Testing 123");
					intent.putExtra(SPEEDDOWN, mSpeedDown);
					intent.putExtra(SPEEDUP, mSpeedUp);
					intent.putExtra(SPEEDRIGHT, mSpeedRight);
					intent.putExtra(SPEEDLEFT, mSpeedLeft);
					intent.putExtra(DURATIONLEFT, mDurLeft);
					intent.putExtra(DURATIONDOWN, mDurDown);
					intent.putExtra(DURATIONUP, mDurUp);
					intent.putExtra(DURATIONRIGHT, mDurRight);
					// The direction flags come from the checkbox widgets as the user left them,
					// not from the flags read at start-up.
					intent.putExtra(RIGHTCHECKED, mCheckRight.isChecked());
					intent.putExtra(LEFTCHECKED, mCheckLeft.isChecked());
					intent.putExtra(UPCHECKED, mCheckUp.isChecked());
					intent.putExtra(DOWNCHECKED, mCheckDown.isChecked());
					setResult(RESULT_OK, intent);
					returnVal = true;
			}
		}
		return returnVal;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.option_menu, menu);
	    return true;
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and no request code has a case, so other results are
        // dropped as well.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {

        } // end switch
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {  
    	// Each item id goes to MenuProcessor.doOption with this activity and TAG, and true is
    	// always returned so the selection counts as handled.
    	MenuProcessor.doOption(item.getItemId(), this, TAG);
    	return true;
	}

	private void log(String logString) {
		// Logs at info level only while D is true.
		if (D) Log.i(TAG, logString);
	}	
}
