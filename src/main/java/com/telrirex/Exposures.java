/*
 * Lets the user set up the exposures taken at each node: bulb mode, mirror lock-up, exposure
 * count, stop spacing, exposure order, center speed or shutter pulse, and pause. It turns these
 * settings into a comma-separated command string. Every change goes through displayControls, which
 * refreshes the widgets, enables the relevant controls and rebuilds mFireShutterString via
 * generateProgramString. The working set lives in SharedPreferences under unprefixed keys; it is
 * saved on pause, stop and finish, and reloaded on start and resume. Named sets use the same keys
 * prefixed by their name. finish hands the command string and a short summary back to the caller
 * as RESULT_OK extras.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class Exposures extends Activity
{
	private static final String TAG="Exposures";
	/**
	 * D gates the log calls in onActivityResult; while it is true those messages always reach the
	 * log under TAG.
	 */
	private static final boolean D=true;
	/**
	 * Values stored in mWhichDialog before a text-entry dialog is shown; the shared OK handler in
	 * createTextEntryAlertDialog switches on them to know which input it received.
	 */
	static final int GETNAME=0;
	static final int PAUSEBETWEENEXPOSURES=1;
	static final int NUMBEROFEXPOSURES=2;
	/**
	 * Key suffixes for each saved control. saveControls and loadControls prepend the set name, so
	 * the working set uses these bare keys and a set named "a" uses "aCenterSpeed" and so on.
	 */
	static final String BulbModeState="BulbModeState";
	static final String MirrorLockupState="MirrorLockupState";
	static final String StopsBetween="StopsBetween";
	static final String CenterSpeed="CenterSpeed";
	static final String TimeBetweenExposures="TimeBetweenExposures";
	static final String ExposurePatternSelection="ExposurePatternSelection";
	static final String ExposurePatternString="ExposurePatternString";
	static final String NumberExposuresInt="NumberExposuresInt";
	static final String ShutterPulse="ShutterPulse";
	static final String LockupPulse="LockupPulse";
	static final String Program="Program";
	/**
	 * Name of the preferences file, opened through packageContext in private mode.
	 */
	static final String EXPOSUREPREFS="exposureprefs";
	/**
	 * Key holding the comma-joined list of saved set names; it is read with the "NOT" default,
	 * which means no named set exists yet.
	 */
	static final String EXPOSUREFILELIST="ExposureControls";
	/**
	 * Intent extra that carries mFireShutterString back to the caller from finish.
	 */
	static final String EXPOSURESTRING="EXPOSURESTRING";
	static final String SETTLETIME="SETTLETIME";
	static final String LOCKUPPULSE="LOCKUPPULSE";
	Context activityContext=this;
	Context packageContext;
	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor mSharedPrefsEditor;
	/**
	 * The generated command string. It is rebuilt on every displayControls call, saved under the
	 * Program key and returned by finish.
	 */
	String mFireShutterString;
	RadioGroup mMirrorLockupRadioGroup;
	RadioGroup mBulbModeRadioGroup;
	TextView mStopsBetweenExposuresText;
	TextView mExposurePatternText;
	TextView mCenterSpeedText;
	TextView mPauseBetweenExposuresText;
	TextView mNumberOfExposuresText;
	Button mStopsBetweenExposuresButton;
	Button mExposurePatternButton;
	Button mCenterSpeedButton;
	Button mPauseBetweenExposuresButton;
	Button mNumberOfExposuresButton;
	Button mLoadButton;
	Button mSaveButton;
	Button mOKButton;
	String mCenterSpeedString;
	String mCenterSpeedTitle;
	String mStopsBetweenExposuresString;
	int mExposurePatternSelection;
	String mExposurePatternString;
	int mNumberOfExposuresPerNodeInt;
	String mShutterPulseString;
	/**
	 * Overwritten from TimeLapseToTheMax.lockupSettleTime each time generateProgramString runs, so
	 * 300 only holds before the first run.
	 */
	int mSettleTime=300;
	/**
	 * Hold the checked radio button id (R.id.bulbModeYes or No, R.id.mirrorLockupYes or No), not a
	 * flag, and are stored as ints in preferences.
	 */
	int mBulbModeButtonState;
	int mMirrorLockupButtonState;
	int mLockupPulse;
	/**
	 * Pause between exposures, kept as the raw text typed into the numeric dialog and written
	 * after TD in the command string; it is "Not yet set" until entered.
	 */
	String mTimeBetweenExposures;
	String mExposureName="";
	EditText mNameEntry;
	AlertDialog getNameDialog;
	AlertDialog getPauseBetweenExposuresDialog;
	/**
	 * Which text-entry dialog was opened last, GETNAME or PAUSEBETWEENEXPOSURES.
	 */
	int mWhichDialog;
	/**
	 * Each array lists the exposure orders offered for 3, 5, 7 or 9 shots, where ±k is the k-th
	 * step from the center. The picked index becomes mExposurePatternSelection, and the matching
	 * case in generateProgramString appends exposures in the order that entry spells out.
	 */
	private static final String[] mThreeShotPattern={"-1, 0, +1", "-1, +1, 0", "0, -1, +1", "0, +1, -1", "+1, 0, -1", "+1, -1, 0"};
	private static final String[] mFiveShotPattern={"-2, -1, 0, +1, +2", "0, -2, -1, +1, +2", "0, +2, -2, +1, -1", "0, +2, +1, -2, -1", "+2, +1, 0, -1, -2", "-2, -1, 0, +1, +2", "+1, +2, 0, -2, -1", "-1, -2, 0, +1, +2"};
	private static final String[] mSevenShotPattern={"-3, -2, -1, 0, +1, +2, +3", "0, -3, -2, -1, +1, +2, +3", "0, +3, -3, +2, -2, +1, -1", "0, +3, +2, +1, -3, -2, -1",
											  "+3, +2, +1, 0, -1, -2, -3", "-3, -2, -1, 0, +1, +2, +3", "+1, +2, +3, 0, -3, -2, -1", "-1, -2, -3, 0, +1, +2, +3"};
	private static final String[] mNineShotPattern={"-4, -3, -2, -1, 0, +1, +2, +3, +4", "0, -4, -3, -2, -1, +1, +2, +3, +4", "0, +4, -4, +3, -3, +2, -2, +1, -1", 
												"0, +4, +3, +2, +1, -4, -3, -2, -1", "+4, +3, +2, +1, 0, -1, -2, -3, -4", "-4, -3, -2, -1, 0, +1, +2, +3, +4", "+1, +2, +3, +4, 0, -4, -3, -2, -1", "-1, -2, -3, -4, 0, +1, +2, +3, +4"};
	/**
	 * Set by displayControls to the table for the current count; a count of 1 leaves the previous
	 * table in place.
	 */
	private String[] mExposurePatternArray;
	/**
	 * Items of the center-speed button's dialog: the centerSpeeds resource in bulb mode, otherwise
	 * shutterPulses.
	 */
	private String[] mCenterSpeedArray;
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exposures);
        try
	    {
	    	// Preferences and toasts go through a context for this app's own package rather than
	    	// the activity.
	    	packageContext=createPackageContext("com.telrirex", 0);
	    }
	    catch(PackageManager.NameNotFoundException nnf)
	    {
	    	
	    }
	    mSharedPreferences=packageContext.getSharedPreferences(EXPOSUREPREFS, MODE_PRIVATE);
		mSharedPrefsEditor=mSharedPreferences.edit();
        // Both text-entry dialogs are built once and reused. Each button sets mWhichDialog before
        // show, because the OK handler reads it only when clicked.
        getPauseBetweenExposuresDialog=createTextEntryAlertDialog(activityContext,"Enter pause between exposures in ms",InputType.TYPE_CLASS_NUMBER);
        getNameDialog=createTextEntryAlertDialog(activityContext,"Enter name of this control set",InputType.TYPE_CLASS_TEXT);
        mBulbModeRadioGroup=(RadioGroup)findViewById(R.id.bulbmode);
		mMirrorLockupRadioGroup=(RadioGroup)findViewById(R.id.mirrorLockup);
		mStopsBetweenExposuresButton=(Button)findViewById(R.id.stopsBetweenExposuresButton);
        mStopsBetweenExposuresText=(TextView)findViewById(R.id.stopsBetweenExposuresText);
        mExposurePatternButton=(Button)findViewById(R.id.exposurePatternButton);
        mExposurePatternText=(TextView)findViewById(R.id.exposurePatternText);
        mCenterSpeedButton=(Button)findViewById(R.id.centerSpeedButton);
        mCenterSpeedText=(TextView)findViewById(R.id.centerSpeedText);
        mPauseBetweenExposuresButton=(Button)findViewById(R.id.pauseBetweenExposuresButton);
        mPauseBetweenExposuresText=(TextView)findViewById(R.id.pauseBetweenExposuresText);
        mNumberOfExposuresButton=(Button)findViewById(R.id.numberOfExposuresButton);
        mNumberOfExposuresText=(TextView)findViewById(R.id.numberOfExposuresText);
        mOKButton=(Button)findViewById(R.id.button_OKBracketing);
        mLoadButton=(Button)findViewById(R.id.button_LoadBracket);
    	mSaveButton=(Button)findViewById(R.id.button_SaveBracket);
    	// Listeners are registered before onStart runs loadControls. displayControls calls check
    	// on the radio groups, and any change of checked id calls these listeners again.
    	mBulbModeRadioGroup.setOnCheckedChangeListener
        (
        	new RadioGroup.OnCheckedChangeListener()
        	{
        		public void onCheckedChanged(RadioGroup group,int checkedId)
        		{
        			// Bulb mode needs a known shutter lag. While TimeLapseToTheMax.shutterLag is
        			// still -1 the choice is reverted to No, which fires this listener again with
        			// bulbModeNo and records that.
        			if(checkedId==R.id.bulbModeYes&&TimeLapseToTheMax.shutterLag==-1)
        			{
        				TimeLapseToTheMax.showOKAlert("You must set shutter lag for your camera before setting Bulb mode",Exposures.this);
        				mBulbModeRadioGroup.check(R.id.bulbModeNo);
        			}
        			else
        			{
        				mBulbModeButtonState=checkedId;
        				displayControls();
        			}
        		}
        	}
        );
      	mMirrorLockupRadioGroup.setOnCheckedChangeListener
        (
        	new RadioGroup.OnCheckedChangeListener()
        	{
        		public void onCheckedChanged(RadioGroup group,int checkedId)
        		{
        			mMirrorLockupButtonState=checkedId;
        			displayControls();
        		}
        	}
        );
        mPauseBetweenExposuresButton.setOnClickListener
        (
        		new View.OnClickListener()
        		{
        			public void onClick(View v)
        			{
        				mWhichDialog=PAUSEBETWEENEXPOSURES;
        				getPauseBetweenExposuresDialog.show();
        			}
        		}
        );
        mSaveButton.setOnClickListener
        (
        	new View.OnClickListener()
        	{
        		public void onClick(View v)
        		{
        			mWhichDialog=GETNAME;
        			getNameDialog.show();
        		}
        	}
        );
        mNumberOfExposuresButton.setOnClickListener
        (
        		new View.OnClickListener()
        		{
        			public void onClick(View v)
        			{
        				// Only these counts are offered; they match the cases in
        				// generateProgramString and displayControls.
        				final CharSequence[] items={"1","3", "5","7","9"};
        				AlertDialog.Builder builder=new AlertDialog.Builder(activityContext);
        				builder.setTitle("Number of exposures per node");
        				builder.setItems(items, new DialogInterface.OnClickListener()
        				{
        					public void onClick(DialogInterface dialog, int item) 
        					{
        						// Labels are parsed back to ints, so a count set here is always 1,
        						// 3, 5, 7 or 9.
        						mNumberOfExposuresPerNodeInt=Integer.parseInt(items[item].toString());
        						displayControls();
         						// In bulb mode a multi-shot count also needs an order, so the
         						// pattern dialog opens at once. displayControls ran first, so
         						// mExposurePatternArray already holds the table for the new count.
         						if(mNumberOfExposuresPerNodeInt>1&&mBulbModeButtonState==R.id.bulbModeYes)
         						{
         							showExposurePatternDialog();
         							displayControls();
         						}
        					}
        				}
        				);
        				AlertDialog alert = builder.create();
        				alert.show();
        			}
        		}
        );
        mCenterSpeedButton.setOnClickListener
        (
        	new View.OnClickListener()
        	{
        		public void onClick(View v)
        		{
        			AlertDialog.Builder builder=new AlertDialog.Builder(activityContext);
        			builder.setTitle(mCenterSpeedTitle);
        			final String[] items=mCenterSpeedArray;
        			builder.setItems	
        			(
        				items, new DialogInterface.OnClickListener()
        				{
        					public void onClick(DialogInterface dialog, int item) 
        					{
        						// One button serves two settings: in bulb mode the picked item
        						// becomes the center speed, otherwise it becomes the shutter pulse
        						// in ms.
        						if(mBulbModeButtonState==R.id.bulbModeYes)
        						{
        							mCenterSpeedString=items[item];
        						}
        						else
        						{
        							mShutterPulseString=items[item];
        						}
        						displayControls();
        					}
        				}
        			);
        			AlertDialog alert = builder.create();
        			alert.show();
        		}
        	}
        );
        mStopsBetweenExposuresButton.setOnClickListener
        (
        	new View.OnClickListener()
        	{
        		public void onClick(View v)
        		{
        			AlertDialog.Builder builder=new AlertDialog.Builder(activityContext);
        			builder.setTitle("Number of stops between exposures");
        			// generateProgramString recognises "0", "1/3", "1/2", "1", "1 1/2" and "2";
        			// any other item leaves every offset exposure empty.
        			final String[] items=activityContext.getResources().getStringArray(R.array.stopsBetweenExposures);
        			builder.setItems	
        			(
        				items, new DialogInterface.OnClickListener()
        				{
        					public void onClick(DialogInterface dialog, int item) 
        					{
        						mStopsBetweenExposuresString=items[item];
       							displayControls();
        					}
        				}
        			);
        			AlertDialog alert = builder.create();
        			alert.show();
        		}
        	}
        );  
        mExposurePatternButton.setOnClickListener
        (
        	new View.OnClickListener()
        	{
        		public void onClick(View v)
        		{
	       			showExposurePatternDialog();
        		}
        	}
        );
        mOKButton.setOnClickListener
		(
			new View.OnClickListener()
			{
    			public void onClick(View v)
    			{
    				// Goes through the overridden finish below, which stays open while values are
    				// unset.
    				finish();
    			}
    		}
    	);
    	mLoadButton.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// "NOT" stands for an absent list, as in saveControls.
					String fileList=mSharedPreferences.getString(EXPOSUREFILELIST,"NOT");
					if(fileList.equals("NOT"))
					{	
    					toastShort("There are no saved control sets");
    				}
					else
					{
    					// Names are recovered by splitting on the comma that saveControls joins
    					// them with.
    					final String[] items=fileList.split(",");
    					AlertDialog.Builder builder=new AlertDialog.Builder(activityContext);
    					builder.setTitle("Pick a saved control set");
    					builder.setItems
    					(
    							items, new DialogInterface.OnClickListener()
    							{
    								public void onClick(DialogInterface dialog, int item) 
    								{
    				        			loadControls(items[item]);
    				        			// Copies the loaded set into the unprefixed working keys,
    				        			// so the loadControls("") run by onStart and onResume
    				        			// later returns this set rather than the previous working
    				        			// one.
    				        			saveControls("");
    								}
    							}
    					);
    					AlertDialog alert = builder.create();
    					alert.show();
    				}
			}
		}
	);
}

public void onActivityResult(int requestCode,int resultCode,Intent data)
{
	if(D)log("-- onActivityResult --");
	// Cancelled results, null data and request TimeLapse.DONOTHING are ignored. Any other request
	// saves the working set.
	if(resultCode!=Activity.RESULT_CANCELED)
	{
		if (data==null) 
		{
			if(D)log("null data object in OnActivityResult");
		}
		else
		{
			switch(requestCode)
			{	
				case TimeLapse.DONOTHING:
				{
					break;
				}
				default:
				{
					saveControls("");
				}
			}
		}
	}
}

/**
 * Lists mExposurePatternArray, so displayControls must already have run for the current count.
 * Both the index and the text are kept: the index drives generateProgramString and the text is
 * what is displayed.
 */
private void showExposurePatternDialog()
{
	AlertDialog.Builder builder=new AlertDialog.Builder(activityContext);
	builder.setTitle("Pick an exposure pattern");
	final String[] items=mExposurePatternArray;
	builder.setItems(items, new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int item) 
		{
			mExposurePatternSelection=item;
			mExposurePatternString=items[item];
			displayControls();
		}
	}
	);
	AlertDialog alert = builder.create();
	alert.show();
}


/**
 * Rebuilds mFireShutterString from the current controls. Outside bulb mode every shot is the same
 * fixed pulse. For example, pulse 100, pause 500, two shots and no lock-up give
 * "TD0,E,FS,TD100,UF,G,TD500,E,FS,TD100,UF,G". In bulb mode each exposure is a makeFireString
 * block with its own length, and the blocks are joined in pattern order.
 */
private void generateProgramString()
{
	// The lock-up pulse and settle time are the ones Set defaults stores.
	mLockupPulse=TimeLapseToTheMax.mirrorLockupTime;
	mSettleTime=TimeLapseToTheMax.lockupSettleTime;
	// In seconds. An unrecognised or unset center speed gives 0, which makeFireString turns into a
	// 1 ms exposure.
	double centerExp=getCenterSpeed();
	String exp0String=makeFireString(centerExp);
	mFireShutterString="";
	String expNegOneEStr="";
	String expNegTwoEStr="";
	String expNegThreeEStr="";
	String expNegFourEStr="";
    String expPosOneEStr="";
	String expPosTwoEStr="";
	String expPosThreeEStr="";
	String expPosFourEStr="";
	// Without bulb mode the center speed, step and pattern are ignored. The early return also
	// skips the trim at the end, so this string keeps its leading "TD0".
	if(mBulbModeButtonState==R.id.bulbModeNo)
	{
		String timeString="";
		if(mMirrorLockupButtonState==R.id.mirrorLockupYes)timeString=timeString+",E,FS,TD"+mLockupPulse+",UF,G,TD"+mSettleTime;
		timeString=timeString+",E,FS,TD"+mShutterPulseString+",UF,G";
		mFireShutterString=timeString;
		String addString=mFireShutterString;
		// The loop runs count minus one times, so one exposure gives a single block and no pause.
		for(int i=1;i<mNumberOfExposuresPerNodeInt;i++)mFireShutterString=mFireShutterString+",TD"+mTimeBetweenExposures+addString;
		mFireShutterString="TD0"+mFireShutterString;
		return;
	}
	//exposures offset from the center; 1.414213562 is half a stop, 1.25992105 a third of a stop
	String expNegOneAndAHalfStopStr=makeFireString(centerExp/2/1.414213562);
	String expPosOneAndAHalfStopStr=makeFireString(centerExp*2*1.414213562);
	String expNegThreeStopStr=makeFireString(centerExp/8);
	String expPosThreeStopStr=makeFireString(centerExp*8);
	String expNegFourAndAHalfStopStr=makeFireString(centerExp/16/1.414213562);
	String expPosFourAndAHalfStopStr=makeFireString(centerExp*16*1.414213562);
	String expNegSixStopStr=makeFireString(centerExp/64);
	String expPosSixStopStr=makeFireString(centerExp*64);
	String expNegOneStopStr=makeFireString(centerExp/2);
	String expPosOneStopStr=makeFireString(centerExp*2);
	String expNegTwoStopStr=makeFireString(centerExp/4);
	String expPosTwoStopStr=makeFireString(centerExp*4);
	String expNegFourStopStr=makeFireString(centerExp/16);
	String expPosFourStopStr=makeFireString(centerExp*16);
	String expNegOneThirdStopStr=makeFireString(centerExp/1.25992105);
	String expPosOneThirdStopStr=makeFireString(centerExp*1.25992105);
	String expNegTwoThirdsStopStr=makeFireString(centerExp/1.25992105/1.25992105);
	String expPosTwoThirdsStopStr=makeFireString(centerExp*1.25992105*1.25992105);
	String expNegOneAndAThirdStopStr=makeFireString(centerExp/2/1.25992105);
	String expPosOneAndAThirdStopStr=makeFireString(centerExp*2*1.25992105);
	String expNegEightStopStr=makeFireString(centerExp/256);
	String expPosEightStopStr=makeFireString(centerExp*256);
	String expNegOneHalfStopStr=makeFireString(centerExp/1.414213562);
	String expPosOneHalfStopStr=makeFireString(centerExp*1.414213562);
	// The step size decides which offsets fill the four positions on each side. "1/3" gives 1/3,
	// 2/3, 1 and 1 1/3 stops; "1/2" gives 1/2, 1, 1 1/2 and 2; "2" gives 2, 4, 6 and 8; "1 1/2"
	// gives 1 1/2, 3, 4 1/2 and 6. With center 1/60 s and "1", the -1 step is 1/120 s, 8.33 ms,
	// written as "8".
	if(mStopsBetweenExposuresString.equals("1"))
	{
		expNegOneEStr=expNegOneStopStr;
		expNegTwoEStr=expNegTwoStopStr;
		expNegThreeEStr=expNegThreeStopStr;
		expNegFourEStr=expNegFourStopStr;
		expPosOneEStr=expPosOneStopStr;
		expPosTwoEStr=expPosTwoStopStr;
		expPosThreeEStr=expPosThreeStopStr;
		expPosFourEStr=expPosFourStopStr;
	}
	else
	{
		if(mStopsBetweenExposuresString.equals("1/3"))
		{
			expNegOneEStr=expNegOneThirdStopStr;
			expNegTwoEStr=expNegTwoThirdsStopStr;
			expNegThreeEStr=expNegOneStopStr;
			expNegFourEStr=expNegOneAndAThirdStopStr;
			expPosOneEStr=expPosOneThirdStopStr;
			expPosTwoEStr=expPosTwoThirdsStopStr;
			expPosThreeEStr=expPosOneStopStr;
			expPosFourEStr=expPosOneAndAThirdStopStr;
		}
		else
		{
			if(mStopsBetweenExposuresString.equals("1/2"))
			{
				expNegOneEStr=expNegOneHalfStopStr;
				expNegTwoEStr=expNegOneStopStr;
				expNegThreeEStr=expNegOneAndAHalfStopStr;
				expNegFourEStr=expNegTwoStopStr;
				expPosOneEStr=expPosOneHalfStopStr;
				expPosTwoEStr=expPosOneStopStr;
				expPosThreeEStr=expPosOneAndAHalfStopStr;
				expPosFourEStr=expPosTwoStopStr;
			}
			else
			{
				if(mStopsBetweenExposuresString.equals("2"))
				{
					expNegOneEStr=expNegTwoStopStr;
					expNegTwoEStr=expNegFourStopStr;
					expNegThreeEStr=expNegSixStopStr;
					expNegFourEStr=expNegEightStopStr;
					expPosOneEStr=expPosTwoStopStr;
					expPosTwoEStr=expPosFourStopStr;
					expPosThreeEStr=expPosSixStopStr;
					expPosFourEStr=expPosEightStopStr;				
				}
				else
				{
					if(mStopsBetweenExposuresString.equals("1 1/2"))
					{
						expNegOneEStr=expNegOneAndAHalfStopStr;
						expNegTwoEStr=expNegThreeStopStr;
						expNegThreeEStr=expNegFourAndAHalfStopStr;
						expNegFourEStr=expNegSixStopStr;
						expPosOneEStr=expPosOneAndAHalfStopStr;
						expPosTwoEStr=expPosThreeStopStr;
						expPosThreeEStr=expPosFourAndAHalfStopStr;
						expPosFourEStr=expPosSixStopStr;
					}
					else
					{
						// "0" repeats the center exposure at every position, so the order has no
						// effect; setControlVisibility disables the pattern button for it.
						if(mStopsBetweenExposuresString.equals("0"))
						{
							expNegOneEStr=exp0String;
							expNegTwoEStr=exp0String;
							expNegThreeEStr=exp0String;
							expNegFourEStr=exp0String;
							expPosOneEStr=exp0String;
							expPosTwoEStr=exp0String;
							expPosThreeEStr=exp0String;
							expPosFourEStr=exp0String;
						}
							
					}
				}
			}
		}
	}	
	// Appends the exposures in the order named by mExposurePatternSelection; a count or selection
	// with no matching case appends nothing.
	switch(mNumberOfExposuresPerNodeInt)
	{
	
		case 1:
		{
			mFireShutterString=mFireShutterString+exp0String;
			break;
		}	
	
		case 3:
		{
			switch(mExposurePatternSelection)
			{
				case 0:
				{
					mFireShutterString=mFireShutterString+expNegOneEStr+exp0String+expPosOneEStr;
					break;
				}
				case 1:
				{
					mFireShutterString=mFireShutterString+expNegOneEStr+expPosOneEStr+exp0String;
					break;
				}
				case 2:
				{
					mFireShutterString=mFireShutterString+exp0String+expNegOneEStr+expPosOneEStr;
					break;
				}
				case 3:
				{
					mFireShutterString=mFireShutterString+exp0String+expPosOneEStr+expNegOneEStr;
					break;
				}
				case 4:
				{
					mFireShutterString=mFireShutterString+expPosOneEStr+exp0String+expNegOneEStr;
					break;
				}
				case 5:
				{
					mFireShutterString=mFireShutterString+expPosOneEStr+expNegOneEStr+exp0String;
					break;
				}
			}
			break;
		}
		case 5:
		{
			switch(mExposurePatternSelection)
			{
				case 0:
				{
					mFireShutterString=mFireShutterString+expNegTwoEStr+expNegOneEStr+exp0String+expPosOneEStr+expPosTwoEStr;
					break;
				}
				case 1:
				{
					mFireShutterString=mFireShutterString+exp0String+expNegTwoEStr+expNegOneEStr+expPosOneEStr+expPosTwoEStr;
					break;
				}
				case 2:
				{
					mFireShutterString=mFireShutterString+exp0String+expPosTwoEStr+expNegTwoEStr+expPosOneEStr+expNegOneEStr;
					break;
				}
				case 3:
				{
					mFireShutterString=mFireShutterString+exp0String+expPosTwoEStr+expPosOneEStr+expNegTwoEStr+expNegOneEStr;
					break;
				}
				case 4:
				{
					mFireShutterString=mFireShutterString+expPosTwoEStr+expPosOneEStr+exp0String+expNegOneEStr+expNegTwoEStr;
					break;
				}
				case 5:
				{
					mFireShutterString=mFireShutterString+expNegTwoEStr+expNegOneEStr+exp0String+expPosOneEStr+expPosTwoEStr;
					break;
				}
				case 6:
				{
					mFireShutterString=mFireShutterString+expPosOneEStr+expPosTwoEStr+exp0String+expNegTwoEStr+expNegOneEStr;
					break;
				}
				case 7:
				{
					mFireShutterString=mFireShutterString+expNegOneEStr+expNegTwoEStr+exp0String+expPosOneEStr+expPosTwoEStr;
					break;
				}
			}
			break;
		}
		case 7:
		{
			switch(mExposurePatternSelection)
			{
				case 0:
				{
					mFireShutterString=mFireShutterString+expNegThreeEStr+expNegTwoEStr+expNegOneEStr+exp0String+expPosOneEStr+expPosTwoEStr+expPosThreeEStr;
					break;
				}
				case 1:
				{
					mFireShutterString=mFireShutterString+exp0String+expNegThreeEStr+expNegTwoEStr+expNegOneEStr+expPosOneEStr+expPosTwoEStr+expPosThreeEStr;
					break;
				}
				case 2:
				{
					mFireShutterString=mFireShutterString+exp0String+expPosThreeEStr+expNegThreeEStr+expPosTwoEStr+expNegTwoEStr+expPosOneEStr+expNegOneEStr;
					break;
				}
				case 3:
				{
					mFireShutterString=mFireShutterString+exp0String+expPosThreeEStr+expPosTwoEStr+expPosOneEStr+expNegThreeEStr+expNegTwoEStr+expNegOneEStr;
					break;
				}
				case 4:
				{
					mFireShutterString=mFireShutterString+expPosThreeEStr+expPosTwoEStr+expPosOneEStr+exp0String+expNegOneEStr+expNegTwoEStr+expNegThreeEStr;
					break;
				}
				case 5:
				{
					mFireShutterString=mFireShutterString+expNegThreeEStr+expNegTwoEStr+expNegOneEStr+exp0String+expPosOneEStr+expPosTwoEStr+expPosThreeEStr;
					break;
				}
				case 6:
				{
					mFireShutterString=mFireShutterString+expPosOneEStr+expPosTwoEStr+expPosThreeEStr+exp0String+expNegThreeEStr+expNegTwoEStr+expNegOneEStr;
					break;
				}
				case 7:
				{
					mFireShutterString=mFireShutterString+expNegOneEStr+expNegTwoEStr+expNegThreeEStr+exp0String+expPosOneEStr+expPosTwoEStr+expPosThreeEStr;
					break;
				}
			}
			break;
		}
		case 9:
		{
			switch(mExposurePatternSelection)
			{
				case 0:
				{
					mFireShutterString=mFireShutterString+expNegFourEStr+expNegThreeEStr+expNegTwoEStr+expNegOneEStr+exp0String+expPosOneEStr+expPosTwoEStr+expPosThreeEStr+expPosFourEStr;
					break;
				}
				case 1:
				{
					mFireShutterString=mFireShutterString+exp0String+expNegFourEStr+expNegThreeEStr+expNegTwoEStr+expNegOneEStr+expPosOneEStr+expPosTwoEStr+expPosThreeEStr+expPosFourEStr;
					break;
				}
				case 2:
				{
					mFireShutterString=mFireShutterString+exp0String+expPosFourEStr+expNegFourEStr+expPosThreeEStr+expNegThreeEStr+expPosTwoEStr+expNegTwoEStr+expPosOneEStr+expNegOneEStr;
					break;
				}
				case 3:
				{
					mFireShutterString=mFireShutterString+exp0String+expPosFourEStr+expPosThreeEStr+expPosTwoEStr+expPosOneEStr+expNegFourEStr+expNegThreeEStr+expNegTwoEStr+expNegOneEStr;
					break;
				}
				case 4:
				{
					mFireShutterString=mFireShutterString+expPosFourEStr+expPosThreeEStr+expPosTwoEStr+expPosOneEStr+exp0String+expNegOneEStr+expNegTwoEStr+expNegThreeEStr+expNegFourEStr;
					break;
				}
				case 5:
				{
					mFireShutterString=mFireShutterString+expNegFourEStr+expNegThreeEStr+expNegTwoEStr+expNegOneEStr+exp0String+expPosOneEStr+expPosTwoEStr+expPosThreeEStr+expPosFourEStr;
					break;
				}
				case 6:
				{
					mFireShutterString=mFireShutterString+expPosOneEStr+expPosTwoEStr+expPosThreeEStr+expPosFourEStr+exp0String+expNegFourEStr+expNegThreeEStr+expNegTwoEStr+expNegOneEStr;
					break;
				}
				case 7:
				{
					mFireShutterString=mFireShutterString+expNegOneEStr+expNegTwoEStr+expNegThreeEStr+expNegFourEStr+exp0String+expPosOneEStr+expPosTwoEStr+expPosThreeEStr+expPosFourEStr;
					break;
				}
			}
			break;
		}
	}
		// Each block starts with a comma and ends with ",TD" plus the pause. This drops the first
		// comma and the last pause, so ",E,FS,TD2,UF,G,TD500" becomes "E,FS,TD2,UF,G". It relies
		// on at least one block having been appended, since lastIndexOf gives -1 otherwise.
		int lastChar=mFireShutterString.lastIndexOf(",TD"); 
		mFireShutterString=mFireShutterString.substring(1, lastChar);
}

/**
 * Maps a center-speed label to seconds. Fractions such as "1/500" become 0.002, plain numbers are
 * seconds, and "min", "hr" and "day" labels are scaled, so "2.8 min" is 168. The starting 11 is
 * always replaced; a label not listed, such as "Not yet set", gives 0.
 */
double getCenterSpeed()
{
	double centerExp=11;
	if(mCenterSpeedString.equals("1/500"))centerExp=.002;
	else if(mCenterSpeedString.equals("1/400"))centerExp=.0025;
	else if(mCenterSpeedString.equals("1/320"))centerExp=.003125;
	else if(mCenterSpeedString.equals("1/250"))centerExp=.004;
	else if(mCenterSpeedString.equals("1/200"))centerExp=.005;
	else if(mCenterSpeedString.equals("1/160"))centerExp=.00625;
	else if(mCenterSpeedString.equals("1/100"))centerExp=.01;
	else if(mCenterSpeedString.equals("1/80"))centerExp=.0125;
	else if(mCenterSpeedString.equals("1/60"))centerExp=(double)1/60;
	else if(mCenterSpeedString.equals("1/40"))centerExp=.025;
	else if(mCenterSpeedString.equals("1/30"))centerExp=(double)1/30;
	else if(mCenterSpeedString.equals("1/20"))centerExp=.05;
	else if(mCenterSpeedString.equals("1/15"))centerExp=(double)1/15;
	else if(mCenterSpeedString.equals("1/12"))centerExp=(double)1/12;
	else if(mCenterSpeedString.equals("1/10"))centerExp=.1;
	else if(mCenterSpeedString.equals("1/8"))centerExp=.125;
	else if(mCenterSpeedString.equals("1/6"))centerExp=(double)1/6;
	else if(mCenterSpeedString.equals("1/5"))centerExp=.2;
	else if(mCenterSpeedString.equals("1/4"))centerExp=.25;
	else if(mCenterSpeedString.equals("1/3"))centerExp=.33333333;
	else if(mCenterSpeedString.equals("1/2.5"))centerExp=.4;
	else if(mCenterSpeedString.equals("1/2"))centerExp=.5;
	else if(mCenterSpeedString.equals("1/1.6"))centerExp=.625;
	else if(mCenterSpeedString.equals("1/1.2"))centerExp=(double)10/12;
	else if(mCenterSpeedString.equals("1"))centerExp=1;
	else if(mCenterSpeedString.equals("1.4"))centerExp=1.4;
	else if(mCenterSpeedString.equals("2"))centerExp=2;
	else if(mCenterSpeedString.equals("2.8"))centerExp=2.8;
	else if(mCenterSpeedString.equals("4"))centerExp=4;
	else if(mCenterSpeedString.equals("5.6"))centerExp=5.6;
	else if(mCenterSpeedString.equals("8"))centerExp=8;
	else if(mCenterSpeedString.equals("11"))centerExp=11;
	else if(mCenterSpeedString.equals("16"))centerExp=16;
	else if(mCenterSpeedString.equals("22"))centerExp=22;
	else if(mCenterSpeedString.equals("32"))centerExp=32;
	else if(mCenterSpeedString.equals("45"))centerExp=45;
	else if(mCenterSpeedString.equals("64"))centerExp=64;
	else if(mCenterSpeedString.equals("11"))centerExp=11;
	else if(mCenterSpeedString.equals("16"))centerExp=16;
	else if(mCenterSpeedString.equals("22"))centerExp=22;
	else if(mCenterSpeedString.equals("32"))centerExp=32;
	else if(mCenterSpeedString.equals("45"))centerExp=45;
	else if(mCenterSpeedString.equals("64"))centerExp=64;
	else if(mCenterSpeedString.equals("1 min"))centerExp=60;
	else if(mCenterSpeedString.equals("2 min"))centerExp=120;
	else if(mCenterSpeedString.equals("2.8 min"))centerExp=168;
	else if(mCenterSpeedString.equals("4 min"))centerExp=240;
	else if(mCenterSpeedString.equals("5.6 min"))centerExp=336;
	else if(mCenterSpeedString.equals("8 min"))centerExp=480;
	else if(mCenterSpeedString.equals("11 min"))centerExp=660;
	else if(mCenterSpeedString.equals("16 min"))centerExp=960;
	else if(mCenterSpeedString.equals("22 min"))centerExp=1320;
	else if(mCenterSpeedString.equals("32 min"))centerExp=1920;
	else if(mCenterSpeedString.equals("45 min"))centerExp=2700;
	else if(mCenterSpeedString.equals("64 min"))centerExp=3840;
	else if(mCenterSpeedString.equals("1 hr"))centerExp=3600;
	else if(mCenterSpeedString.equals("2 hr"))centerExp=7200;
	else if(mCenterSpeedString.equals("2.8 hr"))centerExp=10080;
	else if(mCenterSpeedString.equals("4 hr"))centerExp=14400;
	else if(mCenterSpeedString.equals("5.6 hr"))centerExp=20160;
	else if(mCenterSpeedString.equals("8 hr"))centerExp=28800;
	else if(mCenterSpeedString.equals("11 hr"))centerExp=39600;
	else if(mCenterSpeedString.equals("16 hr"))centerExp=57600;
	else if(mCenterSpeedString.equals("22 hr"))centerExp=79200;
	else if(mCenterSpeedString.equals("32 hr"))centerExp=115200;
	else if(mCenterSpeedString.equals("45 hr"))centerExp=162000;
	else if(mCenterSpeedString.equals("64 hr"))centerExp=230400;
	else if(mCenterSpeedString.equals("1 day"))centerExp=86400;
	else centerExp=0;
	return(centerExp);
}

/**
 * Builds one exposure block: an optional lock-up part (lock-up pulse, then settle time), the
 * exposure in milliseconds after TD, and a trailing ",TD" plus pause. For example, 0.5 s without
 * lock-up and pause 500 gives ",E,FS,TD500,UF,G,TD500".
 */
String makeFireString(double exp)
{
	String expString="";
	String lockupString="";
	exp=exp*1000;
	expString=convertNumbersToStrings(exp);
	if(mMirrorLockupButtonState==R.id.mirrorLockupYes)lockupString=",E,FS,TD"+mLockupPulse+",UF,G,TD"+mSettleTime;
	expString=lockupString+",E,FS,TD"+expString+",UF,G,TD"+mTimeBetweenExposures;
	return(expString);
}

/**
 * Writes a millisecond count as up to three comma-separated integers, lowest part first: the
 * remainder below 65536, then the number of 65536s, then the number of 2^32s, leaving out higher
 * parts while they are zero. So 100000 = 1*65536 + 34464 gives "34464,1", and 8.33 gives "8".
 * Fractions are truncated and anything under 1 becomes "1".
 */
public static String convertNumbersToStrings(double d)
{
	double eightBytes=d/4294967296.0;
	eightBytes=(int)eightBytes;
	double eightBytesHigherTempValue=eightBytes*4294967296.0;
	double justLowerFourBytes=d-eightBytesHigherTempValue;
	double twoBytes=justLowerFourBytes/65536;
	twoBytes=(int)twoBytes;
	double twoBytesHigherTempValue=twoBytes*65536;
	double lowerTwoBytes=justLowerFourBytes-twoBytesHigherTempValue;
	String text="";
	if(d<1)
	{
		text="1";
	}
	else
	{	
		if(eightBytes!=0)
		{
			text=(int)lowerTwoBytes+","+(int)twoBytes+","+(int)eightBytes;
		}
		else 
		{
			if(twoBytes!=0)
			{
				text=(int)lowerTwoBytes+","+(int)twoBytes;
			}
			else
			{
				text=""+(int)lowerTwoBytes;
			}
		}		
	}
	return(text);
}

protected void onPause()
{
     super.onPause();
     // The working set is saved under unprefixed keys whenever the activity leaves the foreground,
     // matching the loads in onStart and onResume.
     saveControls("");
}
@Override
public void finish()
{
	// Stays open while the command string still contains "Not yet set", which happens where an
	// unset pause or shutter pulse was written into it.
	if(mFireShutterString.contains("Not yet set"))
	{
		TimeLapseToTheMax.showOKAlert("Some values not set", Exposures.this);
	}
    else
    {
    	Intent intent=new Intent();
    	intent.putExtra(EXPOSURESTRING, mFireShutterString);
    	intent.putExtra("BULBMODE",mBulbModeButtonState==R.id.bulbModeYes);
    	String expTextString="";
    	if(mBulbModeButtonState!=R.id.bulbModeYes)
    	{
    		expTextString=mNumberOfExposuresPerNodeInt+" exps (no bulb)";
    	}
    	else
    	{
    		// In bulb mode an unset center speed becomes a 1 ms exposure rather than text, so it
    		// is tested here separately.
    		if(mCenterSpeedString.contains("Not yet set"))
    		{
    			TimeLapseToTheMax.showOKAlert("Some values not set", Exposures.this);
    			return;
    		}
    		else
    		{
    			// For example "1/60:3X(1)"; outside bulb mode the summary reads like "3 exps (no
    			// bulb)".
    			expTextString=mCenterSpeedString+":"+mNumberOfExposuresPerNodeInt+"X";
    			if(mNumberOfExposuresPerNodeInt>1)expTextString=expTextString+"("+mStopsBetweenExposuresString+")";
    		}	 
    	}
    	intent.putExtra("EXPOSURETEXTSTRING",expTextString);
    	setResult(Activity.RESULT_OK,intent);
    	super.finish();
    	// Stores the state the result was built from as the working set.
    	saveControls("");
    }
}
protected void onResume()
{
    super.onResume();
    // onStart and onResume both load the working set, so a normal launch reads it twice; each load
    // ends in displayControls.
    loadControls("");
}
protected void onStart()
{
    super.onStart();
    loadControls("");
}
@Override
protected void onStop()
{
     super.onStop();
     saveControls("");
}
/**
 * Writes every control under fileName-prefixed keys and commits synchronously. A non-empty name is
 * also appended to the comma list; duplicates are screened by saveExposureControls, not here. An
 * empty name writes the working set and leaves the list unchanged.
 */
protected void saveControls(String fileName)
{
	SharedPreferences.Editor prefsPrivateEditor=mSharedPreferences.edit();
	String fileNameList=mSharedPreferences.getString(EXPOSUREFILELIST,"NOT");
	if(!fileName.equals(""))
	{
		if(fileNameList.equals("NOT"))prefsPrivateEditor.putString(EXPOSUREFILELIST,fileName);
		else
		{
			fileNameList=fileNameList+","+fileName;
    		prefsPrivateEditor.putString(EXPOSUREFILELIST,fileNameList);
		}
	}
	prefsPrivateEditor.putString(fileName+CenterSpeed,mCenterSpeedString);
	prefsPrivateEditor.putString(fileName+StopsBetween,mStopsBetweenExposuresString);
	prefsPrivateEditor.putString(fileName+TimeBetweenExposures,mTimeBetweenExposures);
	prefsPrivateEditor.putString(fileName+ExposurePatternString,mExposurePatternString);
	prefsPrivateEditor.putInt(fileName+ExposurePatternSelection,mExposurePatternSelection);
	prefsPrivateEditor.putInt(fileName+BulbModeState,mBulbModeButtonState);
	prefsPrivateEditor.putInt(fileName+MirrorLockupState,mMirrorLockupButtonState);
	prefsPrivateEditor.putInt(fileName+NumberExposuresInt,mNumberOfExposuresPerNodeInt);
	prefsPrivateEditor.putString(fileName+ShutterPulse,mShutterPulseString);
	prefsPrivateEditor.putString(fileName+Program,mFireShutterString);
	prefsPrivateEditor.commit();
}
/**
 * A named load needs its CenterSpeed key to exist, else it shows a toast and changes nothing. The
 * working set (empty name) always loads, with defaults of 3 exposures, step "1", pattern 0, bulb
 * mode and lock-up off, and "Not yet set" text. A stored bulb id other than the two radio ids
 * becomes Yes, while an unknown lock-up id becomes No.
 */
private void loadControls(String fileName)
{
	String centerSpeed=mSharedPreferences.getString(fileName+CenterSpeed, "NOT");
	if(centerSpeed.equals("NOT")&&!fileName.equals(""))
	{
		toastShort("No such control set found");
	}
	else
	{
		mCenterSpeedString=mSharedPreferences.getString(fileName+CenterSpeed, "Not yet set");
		mStopsBetweenExposuresString=mSharedPreferences.getString(fileName+StopsBetween, "1");
		mTimeBetweenExposures=mSharedPreferences.getString(fileName+TimeBetweenExposures, "Not yet set");
		mExposurePatternSelection=mSharedPreferences.getInt(fileName+ExposurePatternSelection,0);
		mExposurePatternString=mSharedPreferences.getString(fileName+ExposurePatternString, "Not yet set");
		mBulbModeButtonState=mSharedPreferences.getInt(fileName+BulbModeState, R.id.bulbModeNo);
		if(mBulbModeButtonState!=R.id.bulbModeYes&&mBulbModeButtonState!=R.id.bulbModeNo)mBulbModeButtonState=R.id.bulbModeYes;
		mMirrorLockupButtonState=mSharedPreferences.getInt(fileName+MirrorLockupState, R.id.mirrorLockupNo);
		if(mMirrorLockupButtonState!=R.id.mirrorLockupYes&&mMirrorLockupButtonState!=R.id.mirrorLockupNo)mMirrorLockupButtonState=R.id.mirrorLockupNo;
		mNumberOfExposuresPerNodeInt=mSharedPreferences.getInt(fileName+NumberExposuresInt, 3);
		mShutterPulseString=mSharedPreferences.getString(fileName+ShutterPulse, "Not yet set");
		displayControls();
	}
}
/**
 * Pushes every field into the widgets, then picks the pattern table and the center-speed dialog
 * content, updates enabled states and rebuilds the command string. Every handler that changes a
 * field ends here.
 */
private void displayControls()
{
	mPauseBetweenExposuresText.setText(mTimeBetweenExposures);
	mBulbModeRadioGroup.check(mBulbModeButtonState);
	mMirrorLockupRadioGroup.check(mMirrorLockupButtonState);
	mNumberOfExposuresText.setText(""+mNumberOfExposuresPerNodeInt);
	mStopsBetweenExposuresText.setText(mStopsBetweenExposuresString);
	mExposurePatternText.setText(mExposurePatternString);
	mCenterSpeedText.setText(mCenterSpeedString);
	switch(mNumberOfExposuresPerNodeInt)
	{
		case 3:
		{
			mExposurePatternArray=mThreeShotPattern;
			break;
		}
		case 5:
		{
			mExposurePatternArray=mFiveShotPattern;
			break;
		}
		case 7:
		{
			mExposurePatternArray=mSevenShotPattern;
			break;
		}
		case 9:
		{
			mExposurePatternArray=mNineShotPattern;
			break;
		}
	}
	// A pattern picked for a count that has more patterns than this one gives way to the first.
	if(mExposurePatternArray!=null&&mExposurePatternSelection>=mExposurePatternArray.length)
	{
		mExposurePatternSelection=0;
		mExposurePatternString=mExposurePatternArray[0];
		mExposurePatternText.setText(mExposurePatternString);
	}
	// Outside bulb mode the same text view shows the shutter pulse with " ms", replacing the
	// center speed written above.
	if(mBulbModeButtonState==R.id.bulbModeYes)
	{
		mCenterSpeedArray=activityContext.getResources().getStringArray(R.array.centerSpeeds);
		mCenterSpeedTitle="Pick the center speed";
		mCenterSpeedButton.setText("Set center speed");
		mCenterSpeedText.setText(mCenterSpeedString);
	}
	else
	{
		mCenterSpeedArray=activityContext.getResources().getStringArray(R.array.shutterPulses);
		mCenterSpeedTitle="Pick a shutter pulse time in ms";
		mCenterSpeedButton.setText("Set shutter trigger pulse time in ms");
		mCenterSpeedText.setText(mShutterPulseString+" ms");
		
	}
	setControlVisibility();
	generateProgramString();
}
/**
 * The pause only matters between exposures, so it needs more than one. The step size also needs
 * bulb mode, and the pattern also needs a non-zero step, since "0" makes every order identical.
 */
private void setControlVisibility()
{
	if(mNumberOfExposuresPerNodeInt>1)
	{
		mPauseBetweenExposuresButton.setEnabled(true);
		mPauseBetweenExposuresText.setEnabled(true);
	}
	else
	{
		mPauseBetweenExposuresButton.setEnabled(false);
		mPauseBetweenExposuresText.setEnabled(false);
	}
	if(mNumberOfExposuresPerNodeInt>1&&mBulbModeButtonState==R.id.bulbModeYes)
	{
		mStopsBetweenExposuresText.setEnabled(true);
		mStopsBetweenExposuresButton.setEnabled(true);
	}
	else
	{
		mStopsBetweenExposuresText.setEnabled(false);
		mStopsBetweenExposuresButton.setEnabled(false);
	}
	if(!mStopsBetweenExposuresString.equals("0")&&mBulbModeButtonState==R.id.bulbModeYes&&mNumberOfExposuresPerNodeInt>1)
	{
		mExposurePatternButton.setEnabled(true);
		mExposurePatternText.setEnabled(true);
	}
	else
	{
		mExposurePatternButton.setEnabled(false);
		mExposurePatternText.setEnabled(false);
	}
}
/**
 * Builds a reusable, non-cancelable dialog holding one text field of the given input type. The OK
 * handler decides by mWhichDialog, so the same code serves both the name entry and the pause
 * entry; Cancel only closes it.
 */
public AlertDialog createTextEntryAlertDialog(Context activityContext,String message,int inputType)
{
	LayoutInflater inflater=(LayoutInflater)activityContext.getSystemService(LAYOUT_INFLATER_SERVICE);
	View layout=inflater.inflate(R.layout.textinput,(ViewGroup)findViewById(R.id.textinput_layout_root));
	final EditText text=(EditText)layout.findViewById(R.id.textinput_EditText);
	text.setInputType(inputType);
	text.setOnEditorActionListener
	(
		new TextView.OnEditorActionListener()
        {
			// Returns true for every editor action, so each keyboard action is consumed here.
			public boolean onEditorAction(TextView view,int actionId, KeyEvent event)
        	{
				if(actionId==EditorInfo.IME_NULL)
				{
					if(event.getAction()==KeyEvent.ACTION_DOWN);
				}
          		return(true);
          	}
        }
    );
	AlertDialog.Builder builder=new AlertDialog.Builder(activityContext);
	builder.setView(layout);
	builder.setMessage(message)
 		.setCancelable(false)
 		.setPositiveButton("OK", new DialogInterface.OnClickListener() 
 		{
 			public void onClick(DialogInterface dialog,int id) 
 			{
 				switch(mWhichDialog)
				{
					case GETNAME:
					{
						String name=text.getText().toString();
						// A name that passes TimeLapseToTheMax.checkName is then checked for
						// duplicates in saveExposureControls.
						if(TimeLapseToTheMax.checkName(name))
						{
							saveExposureControls(name);
						}
						else
						{
							TimeLapseToTheMax.showOKAlert("Badly formed name: "+name, Exposures.this);
						}
 						break;
 					}
 					case PAUSEBETWEENEXPOSURES:
 					{
 						// An empty entry keeps the old pause.
 						if(text.getText().toString().equals(""))
 						{
 							TimeLapseToTheMax.showOKAlert("You must enter a value", Exposures.this);
 							break;
 						}
 						// Stored as typed and written after TD in the command string.
 						mTimeBetweenExposures=text.getText().toString();
 						displayControls();
 						generateProgramString();
 						setControlVisibility();
 						break;
 					}
 					default:
 					{
 						toastShort("Invalid Dialog ID = "+mWhichDialog);
 						break;
 					}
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
 	return(builder.create());
}
/**
 * Rejects a name already in the comma list (exact match) and otherwise saves under that name; with
 * no list yet ("NOT"), any name is accepted. mExposureName is set even when the save is refused.
 */
private void saveExposureControls(String name)
{
	boolean ok=true;
	mExposureName=name;
	String fileNameList=mSharedPreferences.getString(EXPOSUREFILELIST, "NOT");
	String list[]=fileNameList.split(",");
	if(!fileNameList.equals("NOT"))
	{
		for(int i=0;i<list.length;i++)
		{
			if(list[i].equals(mExposureName))
			{
				ok=false;
				break;
			}
		}
	}
	if(ok)
	{
		saveControls(mExposureName);
	}
	else
	{
		toastShort("Name exists. Controls not saved");
	}
}
private void log(String s)
{
   Log.i(TAG, s);
}
private void toastShort(String s)
{
	// Toasts use packageContext rather than the activity.
	Toast.makeText(packageContext, s, Toast.LENGTH_SHORT).show();
}
private void toastLong(String s)
{
	Toast.makeText(packageContext, s, Toast.LENGTH_LONG).show();
}
public boolean onCreateOptionsMenu(Menu menu)  
{
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.option_menu, menu);
   return true;
}
public boolean onOptionsItemSelected(MenuItem item)  
{
    // Menu handling is delegated to MenuProcessor with this activity and the "Exposures" label.
    MenuProcessor.doOption(item.getItemId(),Exposures.this,"Exposures");
    return true;
}
}
