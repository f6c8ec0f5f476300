package com.telrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

/*******************************************
 * Ramping Activity for time-lapse control 
 ******************************************/
public class Ramping extends Activity {

    // Debugging
    private static final String TAG = "RAMPING";
    private static final boolean D = true;

    // ramping parameter
    public static String WHYCALLED = "WHYCALLED";
    /**
     * These keys carry the ramp style and value to RampParams, and onActivityResult reads the
     * edited pair back under the same two keys.
     */
    static String RAMPSTYLE = "RAMPSTYLE";
    static String RAMPVALUE = "RAMPVALUE";

    // used to index which ramp is being passed in or returned
    private static final int EXPOSURE = 0;
    private static final int INTERVAL = 1;
    private static final int UPRAMP   = 2;
    private static final int DOWNRAMP = 3;
    private static final int RIGHTRAMP = 4;
    private static final int LEFTRAMP = 5;
    
    // Return code for dialog result
    static final int GETNAME = 0;

    // control ramping values
    float mExposureRampValue = 0.0f;			// value of the exposure ramp
    float mIntervalRampValue = 0.0f;			// value of the interval ramp
    float mUpRampValue = 0.0f;					// value of the up ramp
    float mDownRampValue = 0.0f;
    float mRightRampValue = 0.0f;
    float mLeftRampValue = 0.0f;

    /**
     * Each style is used as a direct index into iconID by setControls, so every style field must
     * stay within 0 to 9.
     */
    int mExposureRampStyle = 0;					// shape of the exposure ramp
    int mIntervalRampStyle = 0;
    int mUpRampStyle = 0;
    int mDownRampStyle = 0;
    int mRightRampStyle = 0;
    int mLeftRampStyle = 0;
    
    // look up array for ramp style icons
    static int [] iconID = {R.drawable.decreasinglinear50x50, R.drawable.decreasingslow50x50, R.drawable.decreasingfast50x50,
    		R.drawable.decreasingfastslowfast50x50, R.drawable.decreasingslowfastslow50x50,
    		R.drawable.increasinglinear50x50, R.drawable.increasingslow50x50, R.drawable.increasingfast50x50,
    		R.drawable.increasingfastslowfast50x50, R.drawable.increasingslowfastslow50x50
    		};

    // buttons
    Button mExposureRampButton;
    Button mIntervalRampButton;
    Button mUpRampButton;
    Button mDownRampButton;
    Button mRightRampButton;
    Button mLeftRampButton;
    Button mOKButton;
    Button mCancelButton;

    // images
    ImageView mExposureStyleImage;
    ImageView mIntervalStyleImage;
    ImageView mUpStyleImage;
    ImageView mDownStyleImage;
    ImageView mRightStyleImage;
    ImageView mLeftStyleImage;
    
    // local variables
    int mWhichDialog;

    // Context
    Context activityContext = this;
    // package Context
    public Context mPackageContext;
    
    // NAME dialog
    AlertDialog getNameDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // set the layout
        setContentView(R.layout.ramping);
        
        // get package context for access to resources
        try {
            // If the lookup fails this stays null. Every RampParams intent and both toast helpers
            // are built from this context.
            mPackageContext = this.createPackageContext("com.telrirex",0);
   

        } catch (PackageManager.NameNotFoundException e) {
            log("Exception = "+e);
        }
        
        // get all the buttons
        mExposureRampButton = (Button) findViewById(R.id.expopsureRampButton);
        mIntervalRampButton = (Button) findViewById(R.id.intervalRampButton);
        mUpRampButton = (Button) findViewById(R.id.UpRampButton);
        mDownRampButton = (Button) findViewById(R.id.downRampButton);
        mRightRampButton = (Button) findViewById(R.id.rightRampButton);
        mLeftRampButton = (Button) findViewById(R.id.leftRampButton);
        mOKButton = (Button) findViewById(R.id.OKRampButton);
        mCancelButton = (Button) findViewById(R.id.cancelRampButton);
        
        // get all the images
        mExposureStyleImage = (ImageView) findViewById(R.id.expRampImage);
        mIntervalStyleImage = (ImageView) findViewById(R.id.intvRampImage);
        mUpStyleImage = (ImageView) findViewById(R.id.upRampImage);
        mDownStyleImage = (ImageView) findViewById(R.id.downRampImage);
        mRightStyleImage = (ImageView) findViewById(R.id.rightRampImage);
        mLeftStyleImage = (ImageView) findViewById(R.id.leftRampImage);

        // get the bundle from the launching activity
        Intent launchingintent = getIntent();
        // The launching activity must supply an extras bundle. Any key it leaves out falls back to
        // 0, so that ramp shows 0.0 with the first style icon.
        Bundle args = launchingintent.getExtras(); 

        // set ramping values
        // exposure
        mExposureRampValue = args.getFloat("EXPOSURERAMPVALUE", 0.0f);			// value of the exposure ramp
        mExposureRampStyle = args.getInt("EXPOSURERAMPSTYLE",  0);				// shape of the exposure ramp
        // interval
        mIntervalRampValue = args.getFloat("INTERVALRAMPVALUE", 0.0f);			// value of the interval ramp
        mIntervalRampStyle = args.getInt("INTERVALRAMPSTYLE",  0);
        // up
        mUpRampValue = args.getFloat("UPRAMPVALUE", 0.0f);						// value of the up ramp
        mUpRampStyle = args.getInt("UPRAMPSTYLE",  0);
        // down
        mDownRampValue = args.getFloat("DOWNRAMPVALUE", 0.0f);
        mDownRampStyle = args.getInt("DOWNRAMPSTYLE",  0);
        // right
        mRightRampValue = args.getFloat("RIGHTRAMPVALUE", 0.0f);
        mRightRampStyle = args.getInt("RIGHTRAMPSTYLE",  0);
        // left
        mLeftRampValue = args.getFloat("LEFTRAMPVALUE", 0.0f);
        // The left style is read under this exact key and written back under it in the OK handler.
        // Both places must change together, or the left style comes back as 0 on the next launch.
        mLeftRampStyle = args.getInt("LedftRampStyle",  0);

        // set control text for ramp button
        setControls();

        // set cancel button listener
        mCancelButton.setOnClickListener(new View.OnClickListener() {	
            @Override
            public void onClick(View v) {
                // cancel out of ramping
                Intent intent = new Intent();
               // The cancel result carries no extras, so none of the edits made on this screen are
               // passed back.
               setResult(RESULT_CANCELED, intent);
               finish();
            }
        });

        // set exposure ramp button listener
        mExposureRampButton.setOnClickListener(new View.OnClickListener() {	
            @Override
            public void onClick(View v) {
                // open ramping dialog

                Intent intent = new Intent(mPackageContext, RampParams.class);
                // The ramp index goes out both as WHYCALLED and as the request code.
                // onActivityResult relies on the request code alone to decide which ramp a result
                // updates, so the two must stay equal and distinct for each ramp.
                intent.putExtra(WHYCALLED,EXPOSURE);
                intent.putExtra(RAMPSTYLE,mExposureRampStyle);
                intent.putExtra(RAMPVALUE,mExposureRampValue);
                startActivityForResult(intent,EXPOSURE);
            }
        });

        // set interval ramp button listener
        mIntervalRampButton.setOnClickListener(new View.OnClickListener() {	
            @Override
            public void onClick(View v) {
                // open ramping dialog

                Intent intent = new Intent(mPackageContext, RampParams.class);
                intent.putExtra(WHYCALLED,INTERVAL);
                intent.putExtra(RAMPSTYLE,mIntervalRampStyle);
                intent.putExtra(RAMPVALUE,mIntervalRampValue);
                startActivityForResult(intent,INTERVAL);
            }
        });

        // set up ramp button listener
        mUpRampButton.setOnClickListener(new View.OnClickListener() {	
            @Override
            public void onClick(View v) {
                // open ramping dialog

                Intent intent = new Intent(mPackageContext, RampParams.class);
                intent.putExtra(WHYCALLED,UPRAMP);
                intent.putExtra(RAMPSTYLE,mUpRampStyle);
                intent.putExtra(RAMPVALUE,mUpRampValue);
                startActivityForResult(intent,UPRAMP);
            }
        });

        // set down ramp button listener
        mDownRampButton.setOnClickListener(new View.OnClickListener() {	
            @Override
            public void onClick(View v) {
                // open ramping dialog

                Intent intent = new Intent(mPackageContext, RampParams.class);
                intent.putExtra(WHYCALLED,DOWNRAMP);
                intent.putExtra(RAMPSTYLE,mDownRampStyle);
                intent.putExtra(RAMPVALUE,mDownRampValue);
                startActivityForResult(intent,DOWNRAMP);
            }
        });

        // set right ramp button listener
        mRightRampButton.setOnClickListener(new View.OnClickListener() {	
            @Override
            public void onClick(View v) {
                // open ramping dialog

                Intent intent = new Intent(mPackageContext, RampParams.class);
                intent.putExtra(WHYCALLED,RIGHTRAMP);
                intent.putExtra(RAMPSTYLE,mRightRampStyle);
                intent.putExtra(RAMPVALUE,mRightRampValue);
                startActivityForResult(intent,RIGHTRAMP);
            }
        });

        // set left ramp button listener
        mLeftRampButton.setOnClickListener(new View.OnClickListener() {	
            @Override
            public void onClick(View v) {
                // open ramping dialog

                Intent intent = new Intent(mPackageContext, RampParams.class);
                intent.putExtra(WHYCALLED,LEFTRAMP);
                intent.putExtra(RAMPSTYLE,mLeftRampStyle);
                intent.putExtra(RAMPVALUE,mLeftRampValue);
                startActivityForResult(intent,LEFTRAMP);
            }
        });

        // OK returns all twelve values under the same keys onCreate reads, so the result bundle
        // has the same shape as the launch bundle. Values that were never edited go back exactly
        // as they arrived.
        mOKButton.setOnClickListener(new View.OnClickListener() {	
            @Override
            public void onClick(View v) {

                // return exit code
                Intent intent = new Intent();
                // set the return parameters
                intent.putExtra("EXPOSURERAMPVALUE", mExposureRampValue);
                intent.putExtra("EXPOSURERAMPSTYLE", mExposureRampStyle);
                intent.putExtra("INTERVALRAMPVALUE", mIntervalRampValue);			
                intent.putExtra("INTERVALRAMPSTYLE", mIntervalRampStyle);
                intent.putExtra("UPRAMPVALUE", mUpRampValue);
                intent.putExtra("UPRAMPSTYLE", mUpRampStyle);
                intent.putExtra("DOWNRAMPVALUE", mDownRampValue);
                intent.putExtra("DOWNRAMPSTYLE", mDownRampStyle);
                intent.putExtra("RIGHTRAMPVALUE", mRightRampValue);
                intent.putExtra("RIGHTRAMPSTYLE", mRightRampStyle);
                intent.putExtra("LEFTRAMPVALUE", mLeftRampValue);
                intent.putExtra("LedftRampStyle", mLeftRampStyle);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    /*
     * Set ramping controls 
     */
    void setControls()
    {
        // exposure
        mExposureRampButton.setText("Exposure: stops = " + mExposureRampValue);
        // interval
        mIntervalRampButton.setText("Interval: seconds = " + mIntervalRampValue);
        // up
        mUpRampButton.setText("Up: duration = " + mUpRampValue);
        // down
        mDownRampButton.setText("Down: duration = " + mDownRampValue);
        // right
        mRightRampButton.setText("Right: duration = " + mRightRampValue);
        // left
        mLeftRampButton.setText("Left: duration = " + mLeftRampValue);

        // set images
        // exposure
        mExposureStyleImage.setImageResource(iconID[mExposureRampStyle]);
        // interval
        mIntervalStyleImage.setImageResource(iconID[mIntervalRampStyle]);
        // up
        mUpStyleImage.setImageResource(iconID[mUpRampStyle]);
        // down
        mDownStyleImage.setImageResource(iconID[mDownRampStyle]);
        // right
        mRightStyleImage.setImageResource(iconID[mRightRampStyle]);
        // left
        mLeftStyleImage.setImageResource(iconID[mLeftRampStyle]);
    }

    // logging method (does nothing)
    private void log(String msg)
    {
    }

    // make a toast - short
    private void toastShort(String text)
    {
        // create a toaster
        Context context = mPackageContext;
        // This depends on the package context lookup in onCreate having succeeded.
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    // make a toast - long
    private void toastLong(String text)
    {
        // create a toaster
        Context context = mPackageContext;
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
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
        MenuProcessor.doOption(item.getItemId(), this, "RAMPING");
        return true;
    }  

    /*
     * Here we process data returned by the ramp dialog
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        float retVal; // return value from dialog
        int style; // return value from dialog

        // do the processing only if a good result
        if (resultCode != RESULT_CANCELED) {
            // Figure out which button was selected
            retVal = data.getFloatExtra(RAMPVALUE, -1.0f);
            // Any result code other than RESULT_CANCELED is accepted here. If an extra is missing,
            // the value comes back as -1.0 and the style as -1.
            style = data.getIntExtra(RAMPSTYLE, -1);
            // style is shifted by one here and back again below
            style += 1;

            // Each case undoes the shift, so the stored style is always exactly the returned one.
            // For example, a returned 3 becomes 4 here and is stored as 3.
            switch (requestCode)
            {
            case EXPOSURE:
                mExposureRampStyle = style-1;
                mExposureRampValue = retVal;
                break;
            case INTERVAL:
                mIntervalRampStyle = style-1;
                mIntervalRampValue = retVal;
                break;
            case UPRAMP:
                mUpRampStyle = style-1;
                mUpRampValue = retVal;
                break;
            case DOWNRAMP:
                mDownRampStyle = style-1;
                mDownRampValue = retVal;
                break;
            case RIGHTRAMP:
                mRightRampStyle = style-1;
                mRightRampValue = retVal;
                break;
            case LEFTRAMP:
                mLeftRampStyle = style-1;
                mLeftRampValue = retVal;
                break;
            // Request code TimeLapse.DONOTHING returns before setControls, so no ramp field and no
            // part of the display is changed.
            case TimeLapse.DONOTHING:
                // Destroyed
                return;
            // Any other request code changes nothing, but it still reaches setControls, which
            // redraws the current values.
            default:
                break;

            }

            // set the new values
            setControls();
        }
    }
}
