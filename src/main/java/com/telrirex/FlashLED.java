/*
 * Lets the user edit three flash settings (on time, off time and repetitions) that arrive as text
 * extras under the RYO keys, and hands them back as the activity result. onCreate reads the extras
 * and labels one button per setting with its current text. Each button records its setting in
 * mWhichDialog before showing the input dialog from createAlertDialog. That dialog's OK handler
 * reads mWhichDialog to choose which field and label to update, so the field must be set before
 * show is called. OK returns all three strings with RESULT_OK, and Cancel returns RESULT_CANCELED
 * with no extras.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FlashLED extends Activity
{
	/**
	 * Kept so the anonymous click listeners can pass the activity to createAlertDialog, because
	 * inside a listener `this` means the listener itself.
	 */
	Context       activityContext = this;
	Button 		  mOnTimeButton, mOffTimeButton, mRepetitionsButton, mOKButton, mCancelButton;
	/**
	 * Settings are kept as the text the user typed, not as numbers, so an entry of 007 passes the
	 * integer check and is stored and returned as 007.
	 */
	String        mOnTimeText, mOffTimeText, mRepetitionsText;
	/**
	 * Holds one of the sDialog constants for the setting the open dialog edits. All three buttons
	 * share it, and only the dialog's OK handler reads it.
	 */
	int           mWhichDialog;
	static final  int sDialogOnTime = 0, sDialogOffTime = 1, sDialogRepetitions = 2;
	private static final boolean D = true;
	static final String REPETITIONS       = "REPETITIONS";
	public Context         mPackageContext;
    private static final String TAG = "FLASHLED";
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flashled);		
    	try 
    	{mPackageContext = createPackageContext("com.telrirex", 0);}
		catch (PackageManager.NameNotFoundException e1) 
		{}          	
        
    	Intent launchingintent = getIntent();
    	Bundle extras = launchingintent.getExtras();
    	// The same RYO keys are written back into the result intent, so the caller reads the
    	// edited values under the keys it sent.
    	mOnTimeText       = extras.getString(RYO.FLASHONTIME);
    	mOffTimeText      = extras.getString(RYO.FLASHOFFTIME);
    	mRepetitionsText  = extras.getString(RYO.FLASHREPITITIONS);
    	
    	mOKButton         = (Button) findViewById(R.id.flashled_OK);
   	    mCancelButton     = (Button) findViewById(R.id.flashled_Cancel);

    	mOnTimeButton = (Button) findViewById(R.id.OnTime);
    	// Each label puts the setting name and its value on two lines. createAlertDialog rebuilds
    	// the same format after an edit, so both places must change together.
    	mOnTimeButton.setText("On time\n" + mOnTimeText);
		
    	mOffTimeButton = (Button) findViewById(R.id.OffTime);
    	mOffTimeButton.setText("Off time\n" + mOffTimeText);
 
    	mRepetitionsButton = (Button) findViewById(R.id.Repetitions);
    	mRepetitionsButton.setText("Repetitions\n" + mRepetitionsText);
    	
    	

        mOnTimeButton.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				mWhichDialog = sDialogOnTime;
				createAlertDialog(activityContext, "Enter on time        )", InputType.TYPE_CLASS_NUMBER, mOnTimeText).show();
				}
        		});

        mOffTimeButton.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				mWhichDialog = sDialogOffTime;
				createAlertDialog(activityContext, "Enter off time        ", InputType.TYPE_CLASS_NUMBER, mOffTimeText).show();
				}
        		});

        mRepetitionsButton.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				mWhichDialog = sDialogRepetitions;
				createAlertDialog(activityContext, "Enter repetitions        ", InputType.TYPE_CLASS_NUMBER, mRepetitionsText).show();
				}
        		});

        
       // Set the result to be returned.
        mOKButton.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) 
	        {
        		// Add the flash values to the result.        		
        		Intent intent = new Intent();
	    		intent.putExtra(RYO.FLASHONTIME, mOnTimeText);
        		intent.putExtra(RYO.FLASHOFFTIME, mOffTimeText);
        		intent.putExtra(RYO.FLASHREPITITIONS, mRepetitionsText);
        		
        		// Values that were never edited are returned exactly as they arrived.
        		setResult(Activity.RESULT_OK, intent);
        		finish();
	        }
          });
   
        // Return a cancelled result.
        mCancelButton.setOnClickListener(new View.OnClickListener() 
        {
	        public void onClick(View v) 
	        {
	        	Intent intent = new Intent();
	        	setResult(Activity.RESULT_CANCELED, intent);
	        	finish();
	        }
          });			 


    }  
    @SuppressWarnings("unused")
    private void log(String s) 
	{
		Log.i(TAG, s);
	}
    /**
     * Builds, but does not show, a non-cancelable dialog with one text field of the given input
     * type, prefilled with defaultValue. The setting to change is not passed in: the OK handler
     * picks it from mWhichDialog when it is clicked.
     */
    public AlertDialog createAlertDialog(final Context activityContext, String message, int inputType, String defaultValue)
    {
    	LayoutInflater factory = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = factory.inflate(R.layout.textinput, (ViewGroup) findViewById(R.id.textinput_layout_root));
		final EditText text = (EditText) layout.findViewById(R.id.textinput_EditText);
		text.setInputType(inputType);	
		text.setText(defaultValue);		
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
		        	   String retVal = text.getText().toString();
		        	   // An empty entry only raises an alert, the dialog still closes, and the
		        	   // setting keeps its old text.
		        	   if(retVal.equals("")) 
		        	   {
		        		   TimeLapseToTheMax.showOKAlert("You must enter a value", FlashLED.this);
		        	   }
		        	   else
		        	   {
		        		   // An entry that is not a valid integer leaves the stored value unchanged.
		        		   try {
		        		   	// The parsed number is thrown away, because this call only checks that
		        		   	// the text fits an int. An entry of 99999999999 is refused even though
		        		   	// the numeric keyboard lets it be typed.
		        		   	Integer.parseInt(retVal);
		        		   } catch (NumberFormatException e) {
		        		   	TimeLapseToTheMax.showOKAlert("Not a valid number: " + retVal, FlashLED.this);
		        		   	return;
		        		   }
			        	   // Each case sets both the stored text and the button label, so the
			        	   // label always matches what the OK button will return.
			        	   switch(mWhichDialog)
			        	   {
			        	   case sDialogOnTime:
			        		   mOnTimeText = retVal;
			        	       mOnTimeButton.setText("On time\n" + mOnTimeText);
			        		   break;
			        	   case sDialogOffTime:
			        		   mOffTimeText = retVal;
				        	   mOffTimeButton.setText("Off time\n" + mOffTimeText);
				        	   break;
			        	   case sDialogRepetitions:
			        		   mRepetitionsText = retVal;
				        	   mRepetitionsButton.setText("Repetitions\n" + mRepetitionsText);
				        	   break;
			        	   }
		        	   }
		           }
		       })
		       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
		           public void onClick(DialogInterface dialog, int id) {
		                // Cancel leaves every setting as it was.
		                dialog.cancel();
		           }
		});
		return builder.create();
    }
}
