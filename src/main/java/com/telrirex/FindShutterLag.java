/*
 * Screen for building a shutter-lag test program. The user sets a starting and ending exposure
 * time, a step and the interval between exposures. The Do It button turns these into one program
 * string, sends it through TimeLapseToTheMax.sendMessage and shows it in an alert. The four values
 * live in static fields shared with the static createAlertDialog, which writes the one chosen by
 * mWhichDialog, so each button sets mWhichDialog before showing the dialog. Values are saved to
 * the "EXPERIMENT" preferences in onPause and onStop and read back in onStart and onResume.
 */
package com.telrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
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
import android.widget.RadioGroup;
import android.widget.TextView;

public class FindShutterLag extends Activity
{
	Button mOK;
    Button mDoIt;
    Context packageContext;

   	Context activityContext = this;
   	Activity activity = this;
	private static final String TAG = "FindShutterLag";
	private void log(String msg)
	{
	}

	static Button mStartingExpTime;
	static Button mEndingExpTime;
	static Button mIncrementButton;
	static Button mTimeBetweenExps;
	static int mStartingTime = 0;
	static int mEndingTime = 0;
	static int mInterval = 0;

	static int mLagTime = 0;
	static int mMinTime = 0;
    static int mIncrement = 0;
    /**
     * Starts as "yes" on each creation and is not written to preferences, so it resets when the
     * activity is recreated.
     */
    int mMirrorLockupButtonState = R.id.lockupYes;
    
	static SharedPreferences mSharedPreferences;
	static SharedPreferences.Editor mSharedPrefsEditor;

	static final String EXPERIMENT = "EXPERIMENT";
    static final String STARTINGTIMEINT = "STARTINGTIMEINT";
    static final String ENDINGTIMEINT = "ENDINGTIMEINT";
    static final String INTERVALINT = "INTERVALINT";
    static final String INCREMENTINT = "INCREMENTINT";


	RadioGroup mMirrorLockupRadioGroup;

	/**
	 * Tells the dialog's OK handler which value to set. The buttons on this screen set only
	 * STARTINGTIME, ENDINGTIME, INCREMENT and FREQUENCY.
	 */
	static int mWhichDialog = 0;
	static final int STARTINGTIME = 0;
	static final int ENDINGTIME = 1;
	static final int INCREMENT = 2;
	static final int FREQUENCY = 3;
	static final int LOCKUPPULSE = 4;
	static final int MIRRORLOCKUP = 6;
	static final int SHUTTERLAGDIALOG = 5;
    
   public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.findshutterlag);

        try
		{
			packageContext = createPackageContext( "com.telrirex", 0 );
		}
		catch( PackageManager.NameNotFoundException e)
		{
		}

        // Keys that have never been saved read as 0, so a first visit shows every value as 0.
        mSharedPreferences = packageContext.getSharedPreferences(EXPERIMENT, Context.MODE_PRIVATE);
    	mSharedPrefsEditor = mSharedPreferences.edit();
    	mStartingTime = mSharedPreferences.getInt(STARTINGTIMEINT, 0);
    	mEndingTime = mSharedPreferences.getInt(ENDINGTIMEINT, 0);
    	mInterval = mSharedPreferences.getInt(INTERVALINT, 0);
    	mIncrement = mSharedPreferences.getInt(INCREMENTINT, 0);

		mIncrementButton = (Button)findViewById(R.id.shutterLagIncrementButton);
		mIncrementButton.setText("Increment in ms = " + mIncrement);

		mStartingExpTime = (Button)findViewById(R.id.shutterLagTimeStartingTimeButton);
        mStartingExpTime.setText("Starting exposure in ms = " + mStartingTime);

		mEndingExpTime = (Button)findViewById(R.id.shutterLagEndingTimeButton);
        mEndingExpTime.setText("Ending exposure in ms = " + mEndingTime);

		mTimeBetweenExps = (Button)findViewById(R.id.shutterLagIntervalButton);
        mTimeBetweenExps.setText("Interval in ms = " + mInterval);

		mDoIt = (Button)findViewById(R.id.shutterLagDoItButton);

		mMirrorLockupRadioGroup = (RadioGroup)findViewById(R.id.MirrorLockup);
    	mMirrorLockupRadioGroup.check(mMirrorLockupButtonState);
    	// The checked id is read by Do It when it decides whether to add the lockup lead-in.
    	mMirrorLockupRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				mMirrorLockupButtonState = checkedId;
			}});

        mStartingExpTime.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) 
				{
					// mWhichDialog must be set before show, because the OK handler reads it only
					// when the button is pressed.
					mWhichDialog = STARTINGTIME;
			    	AlertDialog alertDialog = createAlertDialog(activity, "Enter the starting shutter time in ms:", 
			    			"" + mStartingTime, InputType.TYPE_CLASS_NUMBER);
			    	alertDialog.show();
				}
			}
        );
		
        mEndingExpTime.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) 
				{
					mWhichDialog = ENDINGTIME;
			    	AlertDialog alertDialog = createAlertDialog(activity, "Enter the ending shutter time in ms:", 
			    			"" + mEndingTime, InputType.TYPE_CLASS_NUMBER);
			    	alertDialog.show();
				}
			}
		);

        mIncrementButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) 
				{
					mWhichDialog = INCREMENT;
			    	AlertDialog alertDialog = createAlertDialog(activity, "Enter the increment in ms:", 
			    			"" + mIncrement, InputType.TYPE_CLASS_NUMBER);
			    	alertDialog.show();
				}
			}
		);

		mTimeBetweenExps.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) 
				{
					mWhichDialog = FREQUENCY;
			    	AlertDialog alertDialog = createAlertDialog(activity, "Enter the time beween exposures in ms:", 
			    			"" + mInterval, InputType.TYPE_CLASS_NUMBER);
			    	alertDialog.show();
				}
			}
		);

        mDoIt.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) 
				{
					// When the ending time is below the starting time, the sweep steps downward.
					boolean increasing = true;
					int direction = 1;
					if (mEndingTime < mStartingTime)
					{
						direction = -1;
						increasing = false;
					}
					// The interval must exceed both end times by at least 100 ms; for example,
					// start 200 and end 500 need an interval of at least 600.
					if ((mInterval < mEndingTime + 100) ||
					   (mInterval < mStartingTime + 100))
					{
						TimeLapseToTheMax.showOKAlert("Interval not long enough", activity);
					}
					// The sweep steps by the increment, so it needs one of at least 1 ms.
					else if (mIncrement < 1)
					{
						TimeLapseToTheMax.showOKAlert("Increment must be at least 1 ms", activity);
					}
					else
					{
						String program = "";
						int exposureTime = mStartingTime;
						// This is the wait after each exposure, so exposure plus wait equals
						// mInterval; the opposite steps at the end of the loop keep that sum
						// fixed.
						int interval = mInterval - exposureTime;
						String strExposureTimes = "Shutter times = ";
						String leadin = "";
						// Ends when stepping carries exposureTime past mEndingTime; mIncrement is
						// positive here.
						while ((increasing && (exposureTime <= mEndingTime)) ||
							   (!increasing && (exposureTime >= mEndingTime)))
						{
							strExposureTimes += exposureTime + ", ";
							if (mMirrorLockupButtonState == R.id.lockupYes)
							{
								// With lockup on, each exposure is preceded by a segment built
								// from TimeLapseToTheMax.mirrorLockupTime and lockupSettleTime.
								leadin = "E,FS,TD" + TimeLapseToTheMax.mirrorLockupTime + ",UF,G,TD" + TimeLapseToTheMax.lockupSettleTime + ",";
							}
							else leadin = "";
							// Start 100, end 300, increment 100, interval 1000 and no lockup give
							// "E,FS,TD100,UF,G,TD900,E,FS,TD200,UF,G,TD800,E,FS,TD300,UF,G,TD700,TD0".
							program += leadin + "E,FS,TD" + exposureTime + ",UF,G,TD" + interval + ",";
							exposureTime += (mIncrement * direction);
							interval -= (mIncrement * direction);
						}
						// Each segment ends in a comma, so this final term keeps the program from
						// ending in one.
						program += "TD0";
						TimeLapseToTheMax.sendMessage(program);
						TimeLapseToTheMax.showOKAlert(program, activity);
					}
				}
			}
		);
    }
   
    /**
     * Builds the numeric-entry dialog shared by all buttons. OK parses the text into the field
     * chosen by mWhichDialog, and an empty answer counts as "0". Digits beyond int range are
     * refused with an alert and change nothing.
     */
    static AlertDialog createAlertDialog(Activity a, String text, String defaultAnswer, int inputType)
    {
    	LayoutInflater textInputInflater;
		final EditText text_EditText;
		
    	textInputInflater = (LayoutInflater) a.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	// Inflates the shared text-input layout that holds the EditText read by the OK handler.
    	View layout = textInputInflater.inflate(R.layout.textinput,(ViewGroup) a.findViewById(R.id.textinput_layout_root));
    	
        text_EditText = (EditText)layout.findViewById(R.id.textinput_EditText);
        text_EditText.setInputType(inputType);
        text_EditText.setText(defaultAnswer);
        text_EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        	{ 
        		// Returns true for every editor action, marking it as handled.
        		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        		{ 
        			if (actionId == EditorInfo.IME_NULL) { 
        			event.getAction(); 
        			} 
        			return true; 
        		} 
        	}
        );

    	AlertDialog.Builder builder = new AlertDialog.Builder(a);
    	builder.setView(layout);
    	// Not cancelable, so the dialog closes only through OK or Cancel.
    	builder.setMessage(text)
          .setCancelable(false)
          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
            	  String answer = text_EditText.getText().toString();
            	  if (answer.equals(""))
            	  {
            		  answer = "0";
            	  }
            	  try {
            	  switch (mWhichDialog)
            	  {
            	  	case MIRRORLOCKUP:
       	            	break;
            	  	case LOCKUPPULSE:
      	            	break;
            	  	case SHUTTERLAGDIALOG:
              	        // Unlike the other cases, this one saves its value to TimeLapseToTheMax's
              	        // preferences at once. The others change only static fields and labels,
              	        // and saveControls stores them later.
              	        TimeLapseToTheMax.shutterLag = Integer.parseInt(answer);
              	        TimeLapseToTheMax.mSharedPrefsEditor.putInt(TimeLapseToTheMax.SHUTTERLAG, TimeLapseToTheMax.shutterLag);
              	        TimeLapseToTheMax.mSharedPrefsEditor.commit();
            	  		break;
            	  	case FREQUENCY:
            	  		mInterval = Integer.parseInt(answer);
            	  		// The label shows the text as typed, so "007" is stored as 7 but shown as
            	  		// "007".
            	  		mTimeBetweenExps.setText("Interval in ms = " + answer);
           	            break;
            	  	case INCREMENT:
            	  		mIncrement = Integer.parseInt(answer);
            	  		mIncrementButton.setText("Increment in ms = " + answer);
           	            break;
            	  	case STARTINGTIME:
            	  		mStartingTime = Integer.parseInt(answer);
            	  		mStartingExpTime.setText("Starting exposure in ms = " + answer);
            	  		break;
            	  	case ENDINGTIME:
            	  		mEndingTime= Integer.parseInt(answer);
            	  		mEndingExpTime.setText("Ending exposure in ms = " + answer);
            	  		break;
            	  }
            	  } catch (NumberFormatException e) {
            	  	TimeLapseToTheMax.showOKAlert("Not a valid number: " + answer, a);
            	  }
              }
          })
          .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                   dialog.cancel();
              }
          });

        return builder.create();
    }

    
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle item selection
	    int menuItem = item.getItemId();
	    MenuProcessor.doOption(menuItem, this, TAG);
	    return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    
	    if (resultCode != Activity.RESULT_CANCELED)
	    {
		    switch (requestCode) 
		    {
		    	default:
		    	break;
		    }
	    }
	}

    /**
     * commit writes all four values before returning.
     */
    void saveControls()
    {
    	mSharedPrefsEditor.putInt(STARTINGTIMEINT, mStartingTime);
    	mSharedPrefsEditor.putInt(ENDINGTIMEINT, mEndingTime);
    	mSharedPrefsEditor.putInt(INTERVALINT, mInterval);
    	mSharedPrefsEditor.putInt(INCREMENTINT, mIncrement);
    	mSharedPrefsEditor.commit();
    }
    
    /**
     * Refreshes only the fields; button labels keep what onCreate or the dialog last set.
     */
    void loadControls()
    {
    	mStartingTime = mSharedPreferences.getInt(STARTINGTIMEINT, 0);
    	mEndingTime = mSharedPreferences.getInt(ENDINGTIMEINT, 0);
    	mInterval = mSharedPreferences.getInt(INTERVALINT, 0);
    	mIncrement = mSharedPreferences.getInt(INCREMENTINT, 0);
    }
    
    /**
     * Saving before super.onPause keeps dialog edits when the user leaves the screen.
     */
    protected void onPause()
    {
    	saveControls();
    	super.onPause();
    }
    
    protected void onResume()
    {
    	super.onResume();
    	loadControls();
    }
    
    /**
     * onStart and onResume both reload, so returning to the screen reads the saved values twice.
     */
    protected void onStart()
    {
    	super.onStart();
   	   	loadControls();
   	}
    
    protected void onStop()
    {
       	super.onStop();
    	saveControls();
    }
}
