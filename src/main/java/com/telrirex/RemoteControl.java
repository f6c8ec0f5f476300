/*
 * Drives a remote pan/tilt head from four seek bars and two buttons by sending command strings
 * through TimeLapseToTheMax.sendMessage. Touching a bar sends a start string with that direction's
 * stored speed. Dragging stores the new speed and resends it, throttled to one command per 200 ms
 * through the single prevTime shared by all four bars. Releasing sends a short string without a
 * speed, and the bar's label switches back to its "Not ..." text. onCreate resets the shared
 * speeds and the timestamp before wiring the listeners, and finish returns RESULT_OK with an empty
 * intent.
 */
package com.telrirex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * One instance serves as the listener for all four bars, so each callback tells the bars apart by
 * comparing the SeekBar it is given.
 */
public class RemoteControl extends Activity implements SeekBar.OnSeekBarChangeListener{

    // Debugging
    private static final String TAG = "RemoteControl";
    private static final boolean D = true;
	
    // remote control track widgets 
    SeekBar mRotateLeftBar;
    SeekBar mRotateRightBar;
    SeekBar mTiltUpBar;
    SeekBar mTiltDownBar;
    
    // remote control buttons
    Button focus;
    Button fireShutter;
    
    // establish references
    private RemoteControl mremoteCtl;
    
    // variables to store time between updates
    public long prevTime = 0;
    
    // movement toggles
    public boolean movingRight = false;
    public boolean movingUp = false;
    public boolean movingDown = false;
    public boolean movingLeft = false;
    
    /**
     * Speeds are percentages taken straight from bar progress; the default of 100 matches the
     * initial "speed = 100%" labels, and the value persists between touches.
     */
    public int rightSpeed = 100;
    public int leftSpeed = 100;
    public int upSpeed = 100;
    public int downSpeed = 100;
 
	// text fields
	TextView mProgressRotateRightText;
	TextView mTrackingRotateRightText;
	TextView mProgressTiltDownText;
	TextView mTrackingTiltDownText;
	
	TextView mProgressRotateLeftText;
	TextView mTrackingRotateLeftText;
	TextView mProgressTiltUpText;
	TextView mTrackingTiltUpText;
    
 // Title instance
    static RemoteControl instanceContext = null;
    /**
     * Applied through setInstanceTitle, which reaches the activity through the static
     * instanceContext.
     */
    static String sTitle = "Remote control";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // DEBUG
        Log.d(TAG, "onCreate ");
        
 	   	// get reference
    	mremoteCtl = this;
    	// Seeds the throttle timestamp, so a progress change within 200 ms of creation updates
    	// only its label and sends nothing.
    	mremoteCtl.prevTime = System.currentTimeMillis();
    	// clear all movement toggles and reset the speeds
    	mremoteCtl.movingRight = false;
    	mremoteCtl.movingLeft = false;
    	mremoteCtl.movingUp = false;
    	mremoteCtl.movingDown = false;
    	mremoteCtl.rightSpeed = 100;
    	mremoteCtl.leftSpeed = 100;
    	mremoteCtl.upSpeed = 100;
    	mremoteCtl.downSpeed = 100;
     
        // keep a static reference to this activity and set its title
        instanceContext = this;
        // instanceContext must be assigned before this call, because setInstanceTitle dereferences
        // it.
        setInstanceTitle();
        
        // Set up the window layout
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // requestWindowFeature has to run before setContentView; Android rejects window features
        // requested after the content is set.
        setContentView(R.layout.remotecontrol);

        // get references to the seekbars for rotation and tilt
		mRotateRightBar = (SeekBar) findViewById(R.id.rotateright);
		mRotateRightBar.setOnSeekBarChangeListener(this);
		mProgressRotateRightText = (TextView) findViewById(R.id.progressrotateright);
		mTrackingRotateRightText = (TextView) findViewById(R.id.trackingrotateright);
		
		mTiltDownBar = (SeekBar) findViewById(R.id.tiltdown);
		mTiltDownBar.setOnSeekBarChangeListener(this);
		mProgressTiltDownText = (TextView) findViewById(R.id.progresstiltdown);
		mTrackingTiltDownText = (TextView) findViewById(R.id.trackingtiltdown);
		
		mRotateLeftBar = (SeekBar) findViewById(R.id.rotateleft);
		mRotateLeftBar.setOnSeekBarChangeListener(this);
		mProgressRotateLeftText = (TextView) findViewById(R.id.progressrotateleft);
		mTrackingRotateLeftText = (TextView) findViewById(R.id.trackingrotateleft);
		
		mTiltUpBar = (SeekBar) findViewById(R.id.tiltup);
		mTiltUpBar.setOnSeekBarChangeListener(this);
		mProgressTiltUpText = (TextView) findViewById(R.id.progresstiltup);
		mTrackingTiltUpText = (TextView) findViewById(R.id.trackingtiltup);
				
		mProgressRotateRightText.setText("speed =  100%");
		mProgressRotateLeftText.setText("speed = 100%");
		mProgressTiltUpText.setText("speed = 100%");
		mProgressTiltDownText.setText("speed = 100%");
		mTrackingRotateRightText.setText("Not rotating right");
		mTrackingTiltDownText.setText("Not tilting down");
		mTrackingTiltUpText.setText("Not tilting up");
		mTrackingRotateLeftText.setText("Not rotating left");
		
		// configure the Focus button
		focus = (Button)findViewById(R.id.button_Focus2);
		focus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a fixed command string and reads no bar or speed state.
				TimeLapseToTheMax.sendMessage("E,TD400,G");
			}
		});

		// configure the Shoot button
		fireShutter = (Button)findViewById(R.id.button_Shutter2);
		fireShutter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeLapseToTheMax.sendMessage("E,FS,TD400,UF,G");
			}
		});
    }
        
    /**
     * Every call stores progress as the speed and relabels, but a command goes out only if 200 ms
     * have passed since the last one from any bar. For example, with prevTime at 1000, a change at
     * 1150 only relabels, and one at 1210 sends and moves prevTime to 1210. fromTouch is not
     * checked, so changes not made by touch also send. Only the right-bar string ends in ",TD0".
     */
    @Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
    	
		if (seekBar.equals(mRotateRightBar))
		{
			// set the percent completed
			mremoteCtl.rightSpeed = progress;
			mProgressRotateRightText.setText("speed = " + mremoteCtl.rightSpeed + "%");
			
			// only update PT if enough time has elapsed
			if ((System.currentTimeMillis() - mremoteCtl.prevTime) >= 200)
			{
				// Restamping before sending makes the next 200 ms window count from this command.
				mremoteCtl.prevTime = System.currentTimeMillis();
				// update speed
				TimeLapseToTheMax.sendMessage("XR,MR" + mremoteCtl.rightSpeed + ",TD0");
			}
		}
		
		if (seekBar.equals(mRotateLeftBar))
		{
			// set the percent completed
			mremoteCtl.leftSpeed = progress;
			mProgressRotateLeftText.setText("speed = " + mremoteCtl.leftSpeed + "%");

			// only update PT if enough time has elapsed
			if ((System.currentTimeMillis() - mremoteCtl.prevTime) >= 200)
			{
				mremoteCtl.prevTime = System.currentTimeMillis();
				// update speed
				TimeLapseToTheMax.sendMessage("XL,ML" + mremoteCtl.leftSpeed);
			}
		}
		
		if (seekBar.equals(mTiltUpBar))
		{
			// set the percent completed
			mremoteCtl.upSpeed = progress;
			mProgressTiltUpText.setText("speed = " + mremoteCtl.upSpeed + "%");

			// only update PT if enough time has elapsed
			if ((System.currentTimeMillis() - mremoteCtl.prevTime) >= 200)
			{
				mremoteCtl.prevTime = System.currentTimeMillis();
				// update speed
				TimeLapseToTheMax.sendMessage("XU,MU" + mremoteCtl.upSpeed);
			}
		}
		
		if (seekBar.equals(mTiltDownBar))
		{
			// set the percent completed
			mremoteCtl.downSpeed = progress;
			mProgressTiltDownText.setText("speed = " + mremoteCtl.downSpeed + "%");

			// only update PT if enough time has elapsed
			if ((System.currentTimeMillis() - mremoteCtl.prevTime) >= 200)
			{
				mremoteCtl.prevTime = System.currentTimeMillis();
				// update speed
				TimeLapseToTheMax.sendMessage("XD,MD" + mremoteCtl.downSpeed);
			}
		}	

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
    	// Restarting the throttle here means drags in the first 200 ms after touch only relabel.
    	// The start string below carries the speed stored before this touch, not the touch
    	// position.
    	mremoteCtl.prevTime = System.currentTimeMillis();

		if (seekBar.equals(mRotateRightBar))
		{
			mTrackingRotateRightText.setText("Rotating right");
			mProgressRotateRightText.setText("speed = " + mremoteCtl.rightSpeed + "%");
		      TimeLapseToTheMax.sendMessage("XR,MR" + mremoteCtl.rightSpeed + ",TD0");
		}
		
		if (seekBar.equals(mRotateLeftBar))
		{
			mTrackingRotateLeftText.setText("Rotating left");
			mProgressRotateLeftText.setText("speed = " + mremoteCtl.leftSpeed + "%");
		      TimeLapseToTheMax.sendMessage("XL,ML" + mremoteCtl.leftSpeed + ",TD0");
		}
		
		if (seekBar.equals(mTiltUpBar))
		{
			mTrackingTiltUpText.setText("Tilting up");
			mProgressTiltUpText.setText("speed = " + mremoteCtl.upSpeed + "%");
		      TimeLapseToTheMax.sendMessage("XU,MU" + mremoteCtl.upSpeed + ",TD0");
		}
		
		if (seekBar.equals(mTiltDownBar))
		{
			mTrackingTiltDownText.setText("Tilting down");
			mProgressTiltDownText.setText("speed = " + mremoteCtl.downSpeed + "%");
			TimeLapseToTheMax.sendMessage("XD,MD" + mremoteCtl.downSpeed + ",TD0");
		}	
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		// The speed field is left unchanged, so the next touch on this bar starts again at the
		// last dragged speed.
		if (seekBar.equals(mRotateRightBar))
		{
			mTrackingRotateRightText.setText("Not rotating right");
			mProgressRotateRightText.setText("speed = " + mremoteCtl.rightSpeed + "%");
		      // Carries only the axis prefix and TD0, no speed.
		      TimeLapseToTheMax.sendMessage("XR,TD0");
		}
		
		if (seekBar.equals(mRotateLeftBar))
		{
			mTrackingRotateLeftText.setText("Not rotating left");
			mProgressRotateLeftText.setText("speed = " + mremoteCtl.leftSpeed + "%");
		      TimeLapseToTheMax.sendMessage("XL,TD0");
		}
		
		if (seekBar.equals(mTiltUpBar))
		{
			mTrackingTiltUpText.setText("Not tilting up");
			mProgressTiltUpText.setText("speed = " + mremoteCtl.upSpeed + "%");
		      TimeLapseToTheMax.sendMessage("XU,TD0");
		}
		
		if (seekBar.equals(mTiltDownBar))
		{
			mTrackingTiltDownText.setText("Not tilting down");
			mProgressTiltDownText.setText("speed = " + mremoteCtl.downSpeed + "%");
		      TimeLapseToTheMax.sendMessage("XD,TD0");
		}	
	}
	       

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	/**
	 * Overriding finish means any way of closing the screen that goes through finish, including
	 * the default back key, hands back RESULT_OK with an empty intent.
	 */
	@Override 
	public void finish()
	{
    	log("doOnFinish");
    	// fill the return intent
    	Intent intent = new Intent();
    	// set the result, then quit: finish hands on the result set before it
		setResult(Activity.RESULT_OK, intent);
		// setResult must come first; the result delivered to the caller is the one set before
		// finish runs.
		super.finish();
		
	}

	/*
     * Creates the options menu from option_menu.xml.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    /*
     * Hands the selected menu item to MenuProcessor.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The "RemoteControl" string tells MenuProcessor which screen made the selection.
        MenuProcessor.doOption(item.getItemId(), this, "RemoteControl");
        return true;
    }  
    
    /*
     * Here we process data returned by child activities
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // do the processing only if a good result
        if (resultCode != RESULT_CANCELED) {
 
            // Only a default branch exists, so every returned result is read and then dropped.
            switch (requestCode)
            {
            default:
                break;

            }

        }
    }
	
	

    // logging methods
    private void log(String msg)
    {
        // D is a compile-time true, so every message is written at info level under TAG.
        if (D) 
        {
            Log.i(TAG, msg);
        }
    }
    
    // instance static class to set title
    static void setInstanceTitle()
    {
        // instanceContext is null until an onCreate has stored it, so calling this earlier throws
        // NullPointerException.
        instanceContext.setTitle(sTitle);
    }
}
