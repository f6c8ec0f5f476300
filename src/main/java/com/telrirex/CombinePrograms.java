/*
 * Builds an ordered list of saved programs and numbered repeat loops, saves and reloads such
 * lists, and on OK turns the list into a comma-separated command string that is e-mailed and then
 * sent on. The list has three kinds of entries: time-lapse sessions (plain names), R-Y-O programs
 * (names ending "#") and saved combinations (names ending "*"). Loop bounds are the tags
 * "RPT#n:count" and "END#n". mListArray holds the list. Every edit replaces or rewrites it and
 * then installs a new ArrayAdapter, while mClickedItem tracks the selected row and mLoopCount and
 * mRepeatLoopCount track the loops. The two text dialogs share one OK listener, which reads
 * mWhichDialog to decide whether to save or to add a loop.
 */
package com.telrirex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Single-choice list screen whose button handlers, all attached in onCreate, read and rewrite the
 * same list fields.
 */
public class CombinePrograms extends ListActivity {
    private static final String TAG = "COMBINEPROGRAMS";
	/**
	 * Debugging flag
	 */
	private static final boolean D = true;
	    
	/**
	 * Set in onCreate to the newest instance so the static setInstanceTitle has an activity to act
	 * on.
	 */
	static CombinePrograms instanceContext = null;
	
	/**
	 * buildProgramString declares a local variable of the same name, which hides this field inside
	 * that method.
	 */
	public static final String sDirectoryName = TAG;
    static String sTitle = "Combine programs";
	/**
	 * The activity itself, used as the context for alerts and dialogs.
	 */
	public Context activityContext = this;
	/**
	 * View components
	 */
	Button mOKButton;
	Button mCancelButton;
	Button mSaveButton;
	Button mLoadButton;
	Button mMoveUp;
	Button mMoveDown;
	
	Button mAddElementButton;
	Button mDropElementButton;
	Button mDisplayElementButton;
	Button mAddRepeatLoopButton;
	
	/**
	 * Replaced after each edit by a new adapter over the current array, because an ArrayAdapter
	 * built on a plain array cannot change its length.
	 */
	ListAdapter mAdapter;
	ListView mElementList;

	/**
	 * Opened from "TIMELAPSEPREFS"; holds the "TimeLapseControls" list of session names and each
	 * session's settings under the session name plus a key suffix.
	 */
	SharedPreferences mTIMELAPSEPREFERENCES;
	/**
	 * Holds "RYOFileList", the comma-separated names of R-Y-O programs offered by the Add dialog.
	 */
	SharedPreferences mRYOPreferences;
	public Context mPackageContext;
	
	AlertDialog getIteration;
	AlertDialog getNameDialog;
	
    List<String> model = new ArrayList<String>();
boolean flag = true;
	/**
	 * Stored with each combination under its LISTCOUNT key and restored on load; nothing else in
	 * this class changes it.
	 */
	int mListCount = 0;
	/**
	 * Highest loop number handed out so far; each new loop takes the next one so RPT/END pairs can
	 * be matched by number.
	 */
	int  mRepeatLoopCount = 0;
	
	/**
	 * Set just before a text dialog is shown; the shared OK listener switches on it.
	 */
	int mWhichDialog;
	
	/**
	 * The current sequence, empty at start; entries are plain names, "name*", "name#",
	 * "RPT#n:count" or "END#n".
	 */
	String[] mListArray = new String[0];
	
	SharedPreferences mCombinationPrefs;
	SharedPreferences.Editor mCombinationPrefsEditor;
	
	/**
	 * Name of the preferences file that stores saved combinations.
	 */
	static String COMBINATIONPREFS = "combinationprefs";   //sharedprefs filename
	
	/**
	 * Key of the comma-separated list of saved combination names; the other three are suffixes, so
	 * a combination named "trip" is stored under "tripCOMBINATION", "tripLISTCOUNT" and
	 * "tripLOOPCOUNT".
	 */
	static final String COMBINATIONFILELIST = "COMBINATIONFILELIST";
	static final String COMBINATION = "COMBINATION";
	static final String LISTCOUNT = "LISTCOUNT";
	static final String LOOPCOUNT = "LOOPCOUNT";
	/**
	 * Number of loops in the list. The Add Repeat button refuses a sixth, and while it is zero
	 * checkValidity passes everything and Drop does no loop handling.
	 */
	int  mLoopCount = 0;
	
	/**
	 * Index of the selected row, set by onListItemClick and by each edit handler to the row it
	 * moves or adds.
	 */
	int mClickedItem;
	
    /**
     * Raw text from the repeat dialog, which becomes the count after "RPT#n:".
     */
    String mRepititions;
    /**
     * Result of buildProgramString; sendEmail and sendToRobot both read it, so it must be set
     * before either runs.
     */
    String mProg;
    // The names of the combinations buildProgramString is expanding
    Set<String> mExpanding = new HashSet<String>();
    
    //////////////////////////////////routines for current tab  ///////////////////////////////////
    
    // Called with the result of the child activities

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A result other than cancel falls into a switch with only an empty default, so it is
    	// ignored; the display screen is started with request code 0.
    	if (resultCode == RESULT_CANCELED) return;		// Cancel set in child activity
    	else {  switch(requestCode) {
    			default:;
    			}
    		}
    }
    
    /////////////////////////////end non-creators for current tab  /////////////////////////////

	///////////////////////// begin Android Activity code  ///////////////////////////////////
    static final int GETNAME= 0;
    /**
     * Values for mWhichDialog, matched by the cases in the dialog OK listener.
     */
    static final int GETREPITITIONS = 1;
    
    // Preference key suffixes, appended to a saved program's name
    static final String DelayDaysInt = "DelayDaysInt";
    static final String DelayDaysText = "DelayDaysText";
    static final String DelayHoursInt = "DelayHoursInt";
    static final String DelayHoursText = "DelayHoursText";
    static final String DelayMinutesInt = "DelayMinutesInt";
    static final String DelayMinutesText = "DelayMinutesText";
    static final String DelaySecondsInt = "DelaySecondsInt";
    static final String DelaySecondsText = "DelaySecondsText";
    static final String DownChecked = "DownChecked";
    static final String DownDurationInt = "DownDurationInt";
    static final String DownSpeedInt = "DownSpeedInt";
    static final String DurationDaysInt = "DurationDaysInt";
    static final String DurationDaysText = "DurationDaysText";
    static final String DurationHoursInt = "DurationHoursInt";
    static final String DurationHoursText = "DurationHoursText";
    static final String DurationMinutesInt = "DurationMinutesInt";
    static final String DurationMinutesText = "DurationMinutesText";
    static final String DurationSecondsInt = "DelaySecondsInt";
    static final String DurationSecondsText = "DurationSecondsText";
    static final String ExposureParamsText = "ExposureParamsText";
    static final String ExposureString = "ExposureString";
    static final String FreqUnitSelectionInt = "FreqUnitSelectionInt";
    static final String FreqUnitValue = "FreqUnitValue";
    static final String FrequencyMultiplier = "FrequencyMultiplier";
    static final String FrequencyUnits = "FrequencyUnits";
    static final String LeftChecked = "LeftChecked";
    static final String LeftDurationInt = "LeftDurationInt";
    static final String LeftSpeedInt = "LeftSpeedInt";
    static final String Program = "Program";
    static final String RightChecked = "RightChecked";
    static final String RightDurationInt = "RightDurationInt";
    static final String RightSpeedInt = "RightSpeedInt";
    static final String SleepFromHoursInt = "SleepFromHoursInt";
    static final String SleepFromMinutesInt = "SleepFromMinutesInt";
    static final String SleepMode = "SleepMode";
    static final String SleepToHoursInt = "SleepToHoursInt";
    static final String SleepToMinutesInt = "SleepToMinutesInt";
    static final String TotalDuration = "TotalDuration";
    static final String UpChecked = "UpChecked";
    static final String UpDurationInt = "UpDurationInt";
    static final String UpSpeedInt = "UpSpeedInt";
    static final String WakeUpMillisInt = "WakeUpMillisInt";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the layout, the preference files, the list and both dialogs, then attaches every
        // button handler.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.combine_programs);

        try {
			// The preference files below are opened through this package context; a lookup failure
			// is caught and ignored.
			mPackageContext = createPackageContext("com.telrirex", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Must come before setInstanceTitle, which reads this static field.
		instanceContext = this;
		setInstanceTitle();
		
		//current Tab
		/**
		 * View components
		 */
		mOKButton = (Button) findViewById(R.id.button_OKcustom);
        mCancelButton = (Button) findViewById(R.id.button_CancelCustom);
		mSaveButton = (Button) findViewById(R.id.button_SaveCustom);
        mLoadButton = (Button) findViewById(R.id.button_LoadCustom);
        mMoveUp = (Button) findViewById(R.id.button_moveup);
        mMoveDown = (Button) findViewById(R.id.button_movedown);
		mAddElementButton= (Button)findViewById(R.id.add_element);
		mDropElementButton= (Button)findViewById(R.id.drop_element);
		mDisplayElementButton= (Button)findViewById(R.id.display_element);
        mAddRepeatLoopButton= (Button)findViewById(R.id.add_repeat);
        
        
    	// Source of session names for Add and of per-session settings for Display.
    	mTIMELAPSEPREFERENCES = mPackageContext.getSharedPreferences("TIMELAPSEPREFS", Context.MODE_PRIVATE);
    	// Source of the R-Y-O name list used by Add.
    	mRYOPreferences = mPackageContext.getSharedPreferences(RYO.ROLLYOUROWNPREFS, Context.MODE_PRIVATE);

        /**
         * open preference filename, and get an interface for editing it 
         */
		mCombinationPrefs = mPackageContext.getSharedPreferences(COMBINATIONPREFS, Context.MODE_PRIVATE);
		// One editor is kept for the activity's life; saveCombination writes through it and
		// commits.
		mCombinationPrefsEditor = mCombinationPrefs.edit();
		
		/**
		 * load arrayadapter for the list
		 */
		mAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_single_choice,
                mListArray); 

		/**
		 * set up single-choice listview
		 */
        setListAdapter(mAdapter);
        // Rows don't take focus, so a tap reaches onListItemClick; single-choice mode lets the
        // handlers mark the current row as checked.
        ListView lv = getListView();
        lv.setItemsCanFocus(false);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        
		/**
		 * prepare dialog for input of repitition fields
		 */
		getIteration = createAlertDialog(activityContext, "Enter number of times to repeat", 
				InputType.TYPE_CLASS_NUMBER);

		
		/**
		 * prepare dialog for name of saved combined worflow
		 */ 
		getNameDialog = createAlertDialog(activityContext, "What do you want to name this combination?" , 
				InputType.TYPE_CLASS_TEXT);

        /* Attach event handlers to buttons */
        /**
         * move selected item up one position
         */
		mMoveUp.setOnClickListener(new OnClickListener() {
		// Swaps the selected entry with the one above it, tags included. For example,
		// ["a","b","c"] with row 2 selected becomes ["a","c","b"] with row 1 selected; row 0 is
		// left alone.
		public void onClick(View v) {
			String temp;
			if (mClickedItem>0) {
				temp=  mListArray[mClickedItem-1];
				mListArray[mClickedItem-1]= mListArray[mClickedItem];
				mListArray[mClickedItem]=temp;
	        	// A new adapter over the edited array redraws the list.
	        	mAdapter = new ArrayAdapter<String>(CombinePrograms.this, 
	    				android.R.layout.simple_list_item_single_choice,
	                    mListArray);
	    		
		        setListAdapter(mAdapter);
		        // The selection follows the moved entry so repeated presses keep moving it.
		        mClickedItem--;
		        //highlight moved element
		        CombinePrograms.this.getListView().
		        	setItemChecked(mClickedItem, true);
		        CombinePrograms.this.getListView().setSelection(mClickedItem);
			} else {
				//no action -- already at top
			}
		}
	});
        
        /**
         * move selected item down one position
         */
		mMoveDown.setOnClickListener(new OnClickListener() {
		// Mirror of Move Up. On an empty list the bound is -1, so the test fails and nothing
		// happens.
		public void onClick(View v) {
			String temp;
			if (mClickedItem<mListArray.length-1) {
				temp=  mListArray[mClickedItem+1];
				mListArray[mClickedItem+1]= mListArray[mClickedItem];
				mListArray[mClickedItem]=temp;
	        	mAdapter = new ArrayAdapter<String>(CombinePrograms.this, 
	    				android.R.layout.simple_list_item_single_choice,
	                    mListArray);
	    		
		        setListAdapter(mAdapter);
		        mClickedItem++;
		        //highlight moved element
		        CombinePrograms.this.getListView().
		        	setItemChecked(mClickedItem, true);
		        CombinePrograms.this.getListView().setSelection(mClickedItem);
			} else {
				//no action -- already at bottom
			}
		}
	});
        
        
		/**
		 * Click on OK causes checking then -> sendEmail() and sendToRobot()
		 * or error message if check fails
		 */
		mOKButton.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			// The list is checked before it is built. A null build comes after buildProgramString
			// has shown its own alert naming the missing entry.
			if (!checkValidity()) {
				TimeLapseToTheMax.showOKAlert(
						"Invalid combination -- overlapping repeat loops or a repeat loop has no body." 
						, activityContext);
			} else {
				// mProg is set here because sendEmail and sendToRobot both read it.
				mProg = buildProgramString(mListArray);
				if(mProg==null)
					TimeLapseToTheMax.showOKAlert(
							" Program build failed"
							, activityContext);
				else {
					// The e-mail screen is started first, then the same string is passed to
					// sendToRobot.
					sendEmail();
					sendToRobot();
				}
			}
		}
	});
		
        
		/**
		 * on Click on Save, invoke name dialog, then do save
		 */
		mSaveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only a list that passes checkValidity reaches the name dialog, whose OK calls
				// saveCombination.
				if (!checkValidity()) {
					TimeLapseToTheMax.showOKAlert(
							"Save not performed due to invalid combination -- overlapping repeat loops or a repeat loop has no body." 
							, activityContext);
				} else {
					// Set before show so the shared OK listener takes the GETNAME case.
					mWhichDialog=GETNAME;
					getNameDialog.show();
				}
			}
		});
		
        
		/**
		 * on Click on Load, dialog for user to pick a saved combination,
		 * then load it into the list
		 */
		mLoadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// "NOT" is the default that stands for a missing key throughout this class.
				String fileNameList = mCombinationPrefs.getString(COMBINATIONFILELIST, "NOT");
				if (fileNameList.equals("NOT")) {
					TimeLapseToTheMax.showOKAlert(
							"There are no saved combinations", activityContext);
				} else {
					// Saved names are stored comma-joined, so splitting recovers one item per
					// saved combination.
					final String[] items = fileNameList.split(",");
					AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
					builder.setTitle("Choose a saved combination");
					builder.setItems(items, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) {
					    	String fileName = items[item];
					    	// The loaded entries replace the current list completely.
					    	mListArray = loadCombination(fileName);

					    	// Both counts come from the chosen name's own keys and default to 0.
					    	mListCount = mCombinationPrefs.getInt(fileName+LISTCOUNT, 0);
					    	mLoopCount = mCombinationPrefs.getInt(fileName+LOOPCOUNT, 0);
					    	// The next loop number continues past the highest one in the loaded list.
					    	for (String entry : mListArray) if (entry.startsWith("END#")) mRepeatLoopCount = Math.max(mRepeatLoopCount, Integer.parseInt(entry.substring(4)));
					    	
				        	mAdapter = new ArrayAdapter<String>(CombinePrograms.this, 
				    				android.R.layout.simple_list_item_single_choice,
				                    mListArray);
				    		
					        setListAdapter(mAdapter);
					        
					        // The last loaded row becomes the selection.
					        mClickedItem = mListArray.length-1;
					        //highlight last element
					        CombinePrograms.this.getListView().setItemChecked(mClickedItem, true);
					        CombinePrograms.this.getListView().setSelection(mClickedItem);
					    }
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});		
		
        
		/**
		 * on click on Add, invoke dialog to select a saved
		 * program or combination, add to list at end
		 */
		mAddElementButton.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			// Offers three sources: session names, saved combinations and R-Y-O programs.
			String timeLapseControls = mTIMELAPSEPREFERENCES.getString("TimeLapseControls","NOT");

			String RYOFileList = mRYOPreferences.getString("RYOFileList", "NOT");
			String fileNameList = mCombinationPrefs.getString(COMBINATIONFILELIST, "NOT");
			if (!fileNameList.equals("NOT")) {
				// Marks each combination with "*" so later code can tell it apart, for example
				// "a,b" becomes "a*,b*".
				fileNameList=fileNameList.replace(",", "*,");
				fileNameList=fileNameList+"*";
			}
			if (!RYOFileList.equals("NOT")) {
				// Marks each R-Y-O name with "#" the same way, for example "x,y" becomes "x#,y#".
				RYOFileList=RYOFileList.replace(",", "#,");
				RYOFileList=RYOFileList+"#";
			}

			// Reports nothing to add only when all three sources are missing.
			if (timeLapseControls.equals("NOT") &&
				fileNameList.equals("NOT") &&
				RYOFileList.equals("NOT")) {
				toastLong("There are no saved programs");
			} else {
				// Joins the three sources and removes the whole "NOT" placeholders for missing
				// ones. For example "NOT,a*,b*,NOT" becomes "a*,b*", and "NOTE" stays.
				final String[] items = new String(timeLapseControls
						+","+fileNameList
						+","+RYOFileList).replaceAll("(^|,)NOT(?=,|$)","").replaceFirst("^,","").split(",");
				AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
				builder.setTitle("Pick a saved program");
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
						// Appends the chosen name by copying into an array one longer. For
						// example, ["a"] plus "b*" gives ["a","b*"], and i ends at 1, the new last
						// index.
						int oldLength=mListArray.length;
				    	String[] newListArray = new String[oldLength+1];
				    	int i;
				    	for (i=0;i<oldLength;i++) {
				    		newListArray[i]=mListArray[i];
				    	}
				    	newListArray[i] = items[item];
				    	mListArray=newListArray;
			        	mAdapter = new ArrayAdapter<String>(CombinePrograms.this, 
			    				android.R.layout.simple_list_item_single_choice,
			                    mListArray);
			    		
				        setListAdapter(mAdapter);
				        
				        // i equals the old length, so the appended row becomes the selection.
				        mClickedItem = i;
				        //highlight last element
				        CombinePrograms.this.getListView().setItemChecked(mClickedItem, true);
				        CombinePrograms.this.setSelection(i);
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}});
		
        
		/**
		 * on click on Drop, remove the selected elements
		 * (including RPT and END tags)
		 */
		mDropElementButton.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			// Removes the selected entry. A selected RPT or END tag removes both tags of that loop
			// and keeps the loop body.
			int len = mListArray.length;
			int i,j,k;
			// An empty list has nothing to drop.
			if (len == 0) return;
			
			//allow drop with END tag properly set
			if (mListArray[mClickedItem].startsWith("END#", 0)) {
				// An END tag is redirected to its matching RPT tag, so dropping either tag takes
				// the same path.
				j=mClickedItem;
				String loopNo = mListArray[j].substring(4);
				for(k=0;k<len;k++){
					// The prefix includes ":" so loop 1 does not match "RPT#12:...".
					if(mListArray[k].startsWith("RPT#"+loopNo+":")) {
						mClickedItem = k;
					}
				}
			}

			// Defaults describe a single removal: entries after the selected one all shift up by
			// one.
			boolean twoElementsDeleted=false;
			int beginDeleteElementIndex=mClickedItem;
			int endDeleteElementIndex=len-1;
			
			String[] newListArray = new String[len-1];
			
			// Removing a loop drops two entries, so the new array is two shorter.
			if (mLoopCount>0 && mListArray[mClickedItem].startsWith("RPT#", 0)) {		
				twoElementsDeleted=true;
				beginDeleteElementIndex=mClickedItem;
				j=beginDeleteElementIndex;
				
				// The loop number is the text between "RPT#" and ":".
				String loopNo = mListArray[j].substring(4,mListArray[j].indexOf(':'));
				for(k=0;k<len;k++){
					if(mListArray[k].equals("END#"+loopNo)) {
						// Stopping one before END makes the body shift by one and everything after
						// END shift by two.
						endDeleteElementIndex=k-1;
					}
				}
				mLoopCount--;
				newListArray = new String[len-2];
			}
			// Trace for ["a","RPT#1:3","b","END#1","c"] with row 1 selected: begin 1, end 2,
			// copies a, then b, then c, giving ["a","b","c"].
			for(i=0;i<beginDeleteElementIndex;i++){
				newListArray[i]=mListArray[i];
			}
			for(;i<endDeleteElementIndex;i++){
				newListArray[i]=mListArray[i+1];
			}
			if (twoElementsDeleted) {
				for(;i<len-2;i++){
					newListArray[i]=mListArray[i+2];
				}
			}
				
			mListArray = newListArray;
	    	mAdapter = new ArrayAdapter<String>(CombinePrograms.this, 
				android.R.layout.simple_list_item_single_choice,
		            mListArray);

			setListAdapter(mAdapter);
					        
			// The last row becomes selected; max keeps the index at 0 when the list is now empty.
			mClickedItem = Math.max(mListArray.length-1, 0);
			//highlight last element
			CombinePrograms.this.getListView().setItemChecked(mClickedItem, true);
			CombinePrograms.this.setSelection(i);
		}
	});
		
        
		/**
		 * on Click on display detailed information on selected program
		 */
		mDisplayElementButton.setOnClickListener(new OnClickListener() {
			// Shows the settings of the selected entry in a separate screen.
			public void onClick(View v) {
				String msg;
				String fileName;
				// An empty list has nothing to display.
				if (mListArray.length == 0) return;
				
				// The entry is looked up by the selected index in the current array.
				fileName = mListArray[mClickedItem];
				
				// Plain names are time-lapse sessions whose settings are stored in TIMELAPSEPREFS;
				// "*" and "#" entries get only a short notice.
				if (!(fileName.endsWith("*") || fileName.endsWith("#"))) {
					msg = "";
					
					String mIntervalFrequencyUnitsValue;
					String mIntervalFrequencyMultiplierValue;
					
					int mSleepFromMinutes;
					int mSleepFromHours;
					int mSleepToMinutes;
					int mSleepToHours;

					int mWakeUpPulseInMs;

					int mSpeedUp;
					int mSpeedDown;
					int mSpeedRight;
					int mSpeedLeft;
					int mDurUp;
					int mDurDown;
					int mDurRight;
					int mDurLeft;

					boolean mUpChecked;
					boolean mDownChecked;
					boolean mRightChecked;
					boolean mLeftChecked;
					
					int mDurationDays;
					String mDurationHoursText;
					String mDurationMinutesText;
					String mDurationSecondsText;
					
					int mDelayDays;
					String mDelayHoursText;
					String mDelayMinutesText;
					String mDelaySecondsText;
					
		            String mExposureTextString;
					boolean mSleepMode;
					
					// Each setting is read under the session name plus its suffix; missing keys
					// fall back to 5 secs, speed 100, duration 0 and unchecked.
					mIntervalFrequencyUnitsValue = mTIMELAPSEPREFERENCES.getString(
							fileName+FrequencyUnits,"secs");
					mIntervalFrequencyMultiplierValue  = mTIMELAPSEPREFERENCES.getString(
							fileName+FrequencyMultiplier,"5");
					mSleepFromMinutes = mTIMELAPSEPREFERENCES.getInt(
							fileName+SleepFromMinutesInt,0);
					mSleepFromHours = mTIMELAPSEPREFERENCES.getInt(
							fileName+SleepFromHoursInt,0);
					mSleepToMinutes = mTIMELAPSEPREFERENCES.getInt(
							fileName+SleepToMinutesInt,0);
					mSleepToHours = mTIMELAPSEPREFERENCES.getInt(
							fileName+SleepToHoursInt,0);
					mSpeedUp = mTIMELAPSEPREFERENCES.getInt(
							fileName+UpSpeedInt, 100); 
					mSpeedDown = mTIMELAPSEPREFERENCES.getInt(
							fileName+DownSpeedInt, 100); 
					mSpeedRight = mTIMELAPSEPREFERENCES.getInt(
							fileName+RightSpeedInt, 100); 
					mSpeedLeft = mTIMELAPSEPREFERENCES.getInt(
							fileName+LeftSpeedInt, 100); 
					mDurUp = mTIMELAPSEPREFERENCES.getInt(
							fileName+UpDurationInt, 0); 
					mDurDown = mTIMELAPSEPREFERENCES.getInt(
							fileName+DownDurationInt, 0); 
					mDurRight = mTIMELAPSEPREFERENCES.getInt(
							fileName+RightDurationInt, 0); 
					mDurLeft = mTIMELAPSEPREFERENCES.getInt(
							fileName+LeftDurationInt, 0); 
					mWakeUpPulseInMs = mTIMELAPSEPREFERENCES.getInt(
							fileName+WakeUpMillisInt, 0);    // WakeUp pulse length in msec
					mUpChecked = mTIMELAPSEPREFERENCES.getBoolean(
							fileName+UpChecked, false); 
					mDownChecked = mTIMELAPSEPREFERENCES.getBoolean(
							fileName+DownChecked, false); 
					mRightChecked = mTIMELAPSEPREFERENCES.getBoolean(
							fileName+RightChecked, false); 
					mLeftChecked = mTIMELAPSEPREFERENCES.getBoolean(
							fileName+LeftChecked, false); 
					
					mDurationDays = mTIMELAPSEPREFERENCES.getInt(
		        				fileName+DurationDaysInt, 0);
					mDurationHoursText = mTIMELAPSEPREFERENCES.getString(
		        				fileName+DurationHoursText, "00");
					mDurationMinutesText = mTIMELAPSEPREFERENCES.getString(
		        				fileName+DurationMinutesText, "00");
					mDurationSecondsText = mTIMELAPSEPREFERENCES.getString(
		        				fileName+DurationSecondsText, "00");
		        			
					mDelayDays = mTIMELAPSEPREFERENCES.getInt(
		        				fileName+DelayDaysInt, 0);
					mDelayHoursText = mTIMELAPSEPREFERENCES.getString(
		        				fileName+DelayHoursText, "00");
					mDelayMinutesText = mTIMELAPSEPREFERENCES.getString(
		        				fileName+DelayMinutesText, "00");
					mDelaySecondsText = mTIMELAPSEPREFERENCES.getString(
		        				fileName+DelaySecondsText, "00");
		            
					mExposureTextString = mTIMELAPSEPREFERENCES.getString(
		        				fileName+ExposureParamsText,"");
					mSleepMode = mTIMELAPSEPREFERENCES.getBoolean(
							fileName+SleepMode,false);
					
					// Sleep times are formatted in the 12-hour form, for example 22:30 becomes
					// "10:30 PM".
					String mSleepStartText = getTimeString(mSleepFromHours,
								mSleepFromMinutes,true);
					String mSleepStopText = getTimeString(mSleepToHours,
								mSleepToMinutes,true); 

					String directoryName;
		        	// An empty name maps to the base folder, any other name to its own subfolder.
		        	if (fileName.equals("") ) {
		        		directoryName = "TIMELAPSE";
		        	}
		        	else {
		        		directoryName = "TIMELAPSE/"+fileName;		// Directory for this session
		        	}
		        	String mProgram;
		    		// The stored program text is read from program.txt in that folder, or left
		    		// empty if the file is missing.
		    		if (FileManagement.existsSDFile(directoryName, "program.txt"))
		    			mProgram = FileManagement.readSDFile(directoryName, "program.txt");
		    		else
		    			mProgram = "";

					// Right takes priority over left and up over down; the vertical part is
					// appended after "+". For example, right 50/200 with up 30/100 gives
					// "RT50/200+UP30/100", and up alone gives "+UP30/100", which is trimmed to
					// "UP30/100".
					String motionString = "";
					if(mRightChecked)
						motionString="RT"+mSpeedRight+"/"+mDurRight;
					else if (mLeftChecked)
						motionString="LF"+mSpeedLeft+"/"+mDurLeft;
					
					if(mUpChecked)
						motionString+="+UP"+mSpeedUp+"/"+mDurUp;
					else if (mDownChecked)
						motionString+="+DN"+mSpeedDown+"/"+mDurDown;
					if (motionString.startsWith("+"))
						motionString=motionString.substring(1);
					if (motionString.equals(""))
						motionString="   No motion   ";
					
					msg += "Frequency = "+mIntervalFrequencyMultiplierValue+" "+mIntervalFrequencyUnitsValue+"\n\n";
					msg += "Duration = "+mDurationDays+" days, "+
									mDurationHoursText+" hours, "+
									mDurationMinutesText+" minutes, "+
									mDurationSecondsText+" seconds\n\n";

					msg += "Delay = "+mDelayDays+" days, "+
							mDelayHoursText+" hours, "+
							mDelayMinutesText+" minutes, "+
							mDelaySecondsText+" seconds\n\n";
					
					msg += "Wakeup pulse = "+mWakeUpPulseInMs+" ms\n\n";
								
					if (mSleepMode) {
						msg += " Sleep mode is activated.\n"+
							"  Sleep start time = "+mSleepStartText+"\n\n"+
							" Sleep end time = "+mSleepStopText+"\n\n";
					} else {
						msg += "Sleep mode is off\n\n";
					}

					msg += "Exposure params = "+mExposureTextString+"\n\n";
		
					msg += "Motion = "+motionString+"\n\n";
		            
					msg += "Program = "+mProgram+"\n\n";

					// The report goes to DisplayProgram in the "TEXT" extra; its result is ignored
					// by onActivityResult.
					Intent mInputIntent =	
							new Intent(mPackageContext, DisplayProgram.class);
					mInputIntent.putExtra("TEXT", msg);
					startActivityForResult(mInputIntent, 0); 
				}
				else {		// combinations and R-Y-O programs are not displayed in detail
					// Combinations and R-Y-O entries get only this one-line notice.
					msg = "Item "+fileName+" is a combo or R-Y-O and cannot be displayed\n\n";
					
					Intent mInputIntent =	
							new Intent(mPackageContext, DisplayProgram.class);
					mInputIntent.putExtra("TEXT", msg);
					startActivityForResult(mInputIntent, 0); 
				}
			}
		});
        

		/**
		 * on Click on ADD_REPEAT, ask for the repeat count and wrap the list in a loop
		 */
        mAddRepeatLoopButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Limits the list to five loops, which matches the five rows checkValidity
				// allocates.
				if (mLoopCount==5) {
					TimeLapseToTheMax.showOKAlert(
							"Cant't make more than 5 nested loops"
							, activityContext);
				} else {
					// Set before show so the shared OK listener takes the GETREPITITIONS case.
					mWhichDialog=GETREPITITIONS;
					getIteration.show();

				}
				
			}
        });
		
      
        /**
         * what happens when the user clicks Cancel
         */
		mCancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
                // Returns RESULT_CANCELED with an empty intent to the caller, then closes.
                setResult(RESULT_CANCELED, i);	         
				CombinePrograms.this.finish();
			}
		});
    }
    
    @Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
    	// Records the tapped row; Move, Drop and Display all act on this index.
    	mClickedItem = position;
	}

    /**
     * Passes any list with no loops. Otherwise it pairs each RPT tag with its END tag in list
     * order and fails if a body is empty or if a loop starts inside the previous loop and ends
     * after it. For example, RPT#1 at 0, RPT#2 at 1, END#1 at 3 and END#2 at 4 gives the pairs
     * (0,3) and (1,4); 1 is before 3 and 4 is after 3, so the list is rejected.
     */
    private boolean checkValidity() {
    	if (mLoopCount<1) {
    		return true;
    	} else {
    		int elementCount=mListArray.length;
    		// Five rows, one per allowed loop; an RPT without a matching END never fills a row.
    		int[][] loopNoAndIndex = new int[5][2];
    		int i,j,k;
    		String num;
    		int loopsSoFar=0;
    		for (i=0; i<elementCount; i++) {
    			if (mListArray[i].startsWith("RPT#")) {
    				loopNoAndIndex[loopsSoFar][0]=i;
    				// The loop number is all between "RPT#" and ":".
    				num = mListArray[i].substring(4,mListArray[i].indexOf(':'));
    				for (k=0; k<elementCount; k++) {
    					if (mListArray[k].startsWith("END#")) {
    						if (num.equals(mListArray[k].substring(4))) {
    							loopNoAndIndex[loopsSoFar][1]=k;
    							loopsSoFar++;
    							break;
    						}
    					}
    				}
    			}
    		}
    		
    		for (i=0; i<loopsSoFar; i++) {
    			// A gap under 2 means END directly follows RPT, so the loop has no body.
    			if (loopNoAndIndex[i][1]-loopNoAndIndex[i][0]<2)return false;
    			if (i>0) {
    				// Compares each pair only with the one just before it in list order.
    				if (loopNoAndIndex[i][0]<loopNoAndIndex[i-1][1]&&
    					loopNoAndIndex[i][1]>loopNoAndIndex[i-1][1]) return false;
    			}
    		}
    		return true;
    	}
    }
    
    /**
     * Writes an info line to the log under this screen's tag.
     */
    private void log(String s) {
    	Log.i("COMBINEPROGRAMS", s); 
    }
    
    /**
     * Toasts use the package context rather than the activity.
     */
    private void toastShort(String bread){
		Toast.makeText(this.mPackageContext, bread , Toast.LENGTH_SHORT).show();
    }

    private void toastLong(String bread){
		Toast.makeText(this.mPackageContext, bread , Toast.LENGTH_LONG).show();
    }
    
    /**
     * Turns the list into the comma-separated command string sent to the robot. An RPT entry
     * becomes "L" plus its repeat count, an END entry becomes "P", and any other entry is replaced
     * by its stored program text. For example ["RPT#1:3", "a", "END#1"] gives "L3,<program of
     * a>,P". Returns null as soon as one program or combination cannot be found.
     */
    private String buildProgramString(String[] listArray) {
    	// A null array comes from loadCombination when a nested combination is not stored.
    	if (listArray == null) return null;		// no such combination
    	int elementCount=listArray.length;
    	String command;
    	String progString="";
    	for (int i=0; i<elementCount; i++) {
			if (listArray[i].startsWith("RPT#")) {
				// Skips "RPT#n:", so "RPT#2:10" and "RPT#12:10" yield "10".
				command=listArray[i].substring(listArray[i].indexOf(':')+1, listArray[i].length());
				// A loop start becomes "L" plus its count, for example "RPT#1:3" gives ",L3".
				progString += ","+"L"+command;
			}
			else 
			if (listArray[i].startsWith("END#")) {
				// A loop end becomes "P", whatever its number.
				progString += ","+"P";
			}
			else {
				String prog;
				if (listArray[i].endsWith("*")) {
					// Strips the "*" to get the stored combination name.
					String fileName = listArray[i].substring(0,listArray[i].length()-1);
					// An entry ending in "*" is a saved combination, so it is expanded recursively
					// into its own program string; one that contains itself can't be expanded.
					if (!mExpanding.add(fileName)) prog = null;
					else {
						// The name is removed after expanding, so the same combination can appear
						// more than once side by side; only a chain that reaches itself, such as
						// a* inside b* inside a*, fails the add and yields null.
						prog = buildProgramString(loadCombination(fileName));
						mExpanding.remove(fileName);
					}
				} else {
	        	// The local hides the static field of the same name.
	        	String sDirectoryName = listArray[i];
	        	String directoryName;
				if (listArray[i].endsWith("#")) {
					// R-Y-O programs are read from the ROLLYOUROWN folder once the "#" is removed.
					sDirectoryName = sDirectoryName.replace("#", "");
					directoryName = "ROLLYOUROWN/"+sDirectoryName;			// Directory is the same as the session name
				}
	        	else {
	        		directoryName = "TIMELAPSE/"+listArray[i];			// Directory is the same as the session name
	        	}		    	
				// "NOT" marks a missing file and is handled the same way as a null expansion.
				if (FileManagement.existsSDFile(directoryName, "program.txt")) {
					prog = FileManagement.readSDFile(directoryName, "program.txt");
				}
				else
					prog="NOT";
	    	}
				if (prog == null || prog.equals("NOT")) {
		    		TimeLapseToTheMax.showOKAlert(
				    		"Can't find "+listArray[i]+" program string."
				    		, activityContext);
					return null;
	    		}
				else
					progString += ","+prog;
			}
    	}
    	// Each piece was added with a leading comma, so the first character is dropped; an empty
    	// list gives "".
    	if (progString.length()>0)
    		progString = progString.substring(1,progString.length());
    	return progString;
    }
    
    /*
     * Builds a report of the combination and opens an e-mail app to send it
     */
    
    public void sendEmail() {
    	// The same date feeds the report header and the time label in the map link.
    	Date d = new Date();
    	
    	/*
    	 * Write the header and the current date
    	 */
    	String msg = "The following information was generated by TL-Plus, a product of Example Devices.\n";
    	msg+=d.toString()+"\n\n";

    	
    	/*
    	 *  Get the location and orientation variables 
    	 */
    	int len = 9;
    	
    	// Latitude, longitude and orientation are cut to at most 9 characters, for example
    	// "45.123456789" becomes "45.123456".
    	String temp = ""+TimeLapseToTheMax.sLatitude;
    	if (temp.length()<len) len=temp.length();
    	String Lat = temp.substring(0, len);		// Get first "len" characters of the Latitude 
    		
    	temp = ""+TimeLapseToTheMax.sLongitude;
    	len = 9;
    	if (temp.length()<len) len=temp.length();
    	String Long = temp.substring(0, len);		// Get first "len" characters of the Longitude 

    	temp = ""+TimeLapseToTheMax.sSavedOrientation;
    	len = 9;
    	if (temp.length()<len) len=temp.length();
    	String Orient = temp.substring(0, len);	// Get first "len" characters of the Orientation 
    	
    	msg += "Latitude = "+Lat+", Longitude ="+Long+"\n\n";
    	msg += "Orientation = "+Orient+" degrees\n\n";
    	
    	/*
    	 *  Make the portion that forms the link that invokes Google Maps
    	 */
    	String time = getTimeString(d.getHours(),d.getMinutes(), true);
    	// Spaces become underscores so the time label can sit in the link's query, for example
    	// "07:05 PM" becomes "07:05_PM".
    	time = time.replace(' ', '_');
    	// The map query uses the truncated coordinates with the time as the label.
    	String link = "http://maps.google.com/maps?q="+Lat+",+"+Long+"("+time+")&iwloc=A&hl=en";
    	msg += "Click the following link to see the location on a map: \n\n"+link+"\n\n";
    	
    	msg+="Combined programs:\n";
    	for (int i=0;i<mListArray.length;i++) {
    		msg+=mListArray[i]+"\n";
    	}
    	
    	msg+="\nProgram = "+mProg+"\n\n";
    	
    	// ACTION_SENDTO with a mailto: address is handled only by e-mail apps.
    	Intent i = new Intent(Intent.ACTION_SENDTO); 	 	
    	String fromEmail = TimeLapseToTheMax.sEmailAddress;
    	
    		// The stored address is used as the recipient of the mailto: URI.
    		i.setData(Uri.parse("mailto:"+fromEmail)); 				
    	
    	i.putExtra(Intent.EXTRA_SUBJECT, "TL-Plus, Combine-programs output");
    	i.putExtra(Intent.EXTRA_TEXT, msg); 
    	

    	// A new task flag starts the e-mail app in its own task.
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(i);
    }
    
    public void sendToRobot(){
    	// Passes mProg unchanged, so OK must build it first.
    	TimeLapseToTheMax.sendMessage(mProg);
	}
    
    /* DIALOGS */
    public AlertDialog createAlertDialog(Context activityContext, String message, int inputType){
		// get textinput view
		LayoutInflater inflater = (LayoutInflater)activityContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates its own text field, so the name and repeat dialogs do not share
		// input.
		View layout = inflater.inflate(R.layout.textinput,
		                               (ViewGroup) findViewById(R.id.textinput_layout_root));

		// Final so the OK listener below can read the entered text.
		final EditText text = (EditText) layout.findViewById(R.id.textinput_EditText);
		text.setInputType(inputType);
		
		text.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	// Both branches return true, so every editor action is consumed by this listener.
		    	if (actionId == EditorInfo.IME_NULL) {
		    		event.getAction();
	    			return true;
	    		} else {
		    		return true;
		    	}
			}
		});
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activityContext);
		
		// set textinput as the view of the alertdialog builder
		alertDialogBuilder.setView(layout);

 		// set dialog message
 		alertDialogBuilder
 			.setMessage(message)
 			.setCancelable(false)
 			.setPositiveButton("OK",
 					               new DialogInterface.OnClickListener() {
 									   @Override 
 								       public void onClick(DialogInterface dialog,int id) {
 							           		// mWhichDialog decides what the shared OK button does
 							           		// with the text.
 							           		switch(mWhichDialog) {
 							           		case GETNAME:
 		 										String name = text.getText().toString();
 		 										// Only a name accepted by checkName is saved;
 		 										// otherwise an alert shows the rejected name.
 		 										if (TimeLapseToTheMax.checkName(name)) {
 												   saveCombination(name);
 										   } else {
 											   TimeLapseToTheMax.showOKAlert(
 	 								    		   "Badly formed name: "+name
 												   	   , CombinePrograms.this);
 									   	   }
 							           		break;
 							           	case GETREPITITIONS:
 							           		mRepititions = text.getText().toString();
 							           		// An empty count is refused; the number input type
 							           		// keeps other entries to digits.
 							           		if (mRepititions.equals("")) {
 							           			TimeLapseToTheMax.showOKAlert("You must enter a value", CombinePrograms.this);
 							           			break;
 							           		}
 											// Wraps the whole current list in a new loop. For
 											// example, ["a","b"] with count "3" and next loop
 											// number 1 becomes ["RPT#1:3","a","b","END#1"], so
 											// each new loop encloses any earlier ones.
 											int oldLength=mListArray.length;
 											
 									    	mRepeatLoopCount++;
 											String newListArray[] = new String[oldLength+2];
 											newListArray[0]="RPT#"+mRepeatLoopCount+":"+mRepititions;
 											int i;
 									    	for (i=1;i<oldLength+1; i++) {
 									    		newListArray[i]=mListArray[i-1];
 									    	}
 									    	newListArray[i] = "END#"+mRepeatLoopCount;
 									    	// The loop count rises by one; the five-loop cap was
 									    	// checked before the dialog opened.
 									    	mLoopCount++;
 									    	mListArray=newListArray;
 								        	mAdapter = new ArrayAdapter<String>(CombinePrograms.this,
 								    				android.R.layout.simple_list_item_single_choice,
                                                     mListArray);
 								    		
 									        // The list is redrawn but mClickedItem is not changed.
 									        setListAdapter(mAdapter);
 							           		break;
 							           	default:
 							           		// Reached only if mWhichDialog holds neither dialog
 							           		// ID.
 							           		toastShort("Invalid Dialog ID = ");
 							           		break;
 							           		}
 							           	
								       }
				                    }).setNegativeButton("Cancel",
 								                new DialogInterface.OnClickListener() {
 						       			   		public void onClick(DialogInterface dialog,int id) {
 									        		// Cancel closes the dialog without changing the
 									        		// list.
 									        		dialog.cancel();
 						       						}
 					                    	}); 	
		// Built once in onCreate and shown again on each press; nothing clears the field, so
		// earlier text is still there.
		return alertDialogBuilder.create();
	}
		
	
	/**
	 * Appends the name to the saved-name list and writes the entries and counts under that name.
	 * Saving under an existing name adds the name a second time and overwrites its stored entries.
	 */
	void saveCombination(String fileName) {
		/*
		 * Writes the combination as a comma-delimited
		 *  string of labels, which are used to access the stored list.
		 */
		
		String fileNameList = mCombinationPrefs.getString(COMBINATIONFILELIST, "NOT");
		
	    //Save the nameList
		if (!fileName.equals("")) {
		    // The first save starts the list; later saves append ",name".
		    if (fileNameList.equals("NOT")) {
		    	fileNameList = fileName;
		    	mCombinationPrefsEditor.putString(COMBINATIONFILELIST, fileNameList);
		    } else {
		    	fileNameList += ","+fileName;
		    	mCombinationPrefsEditor.putString(COMBINATIONFILELIST, fileNameList);
		    }
		}
		
		int len=mListArray.length;
		
		//Save the entire command, as a comma-delimited, indexed by the label
		String arrayString = "";
		// Joins entries with commas, for example ["RPT#1:2","a*","END#1"] becomes
		// "RPT#1:2,a*,END#1".
		for(int ii=0; ii<len;ii++) {
			arrayString+= mListArray[ii];
			if (ii<len-1) {
				arrayString+=",";
			}
		}
		
		// All three values are keyed by the name plus a suffix, matching loadCombination and the
		// Load handler.
		mCombinationPrefsEditor.putString(fileName+(COMBINATION), arrayString);
		mCombinationPrefsEditor.putInt(fileName+(LISTCOUNT), mListCount);
		mCombinationPrefsEditor.putInt(fileName+(LOOPCOUNT), mLoopCount);

		// commit writes the changes synchronously before returning.
		mCombinationPrefsEditor.commit(); 
		
	}
	
	/**
	 * Returns the stored entries split on commas, or null when no entry is stored under that name.
	 */
	public String[] loadCombination(String fileName) {
		/*
		 * Reconstructs a combination, saved as a comma-delimited
		 * string, from the corresponding label
		 */
		String[] returnArray = null;
		String arrayString = mCombinationPrefs.getString(fileName+(COMBINATION), "NOT");
		
		if (arrayString.equals("NOT")) {
			// The toast is skipped for an empty name.
			if (!fileName.equals("")) toastLong("No such combination found");
		} else {
			//pull out the comma-delimited elements
			returnArray = arrayString.split(",");
		}
		return returnArray;
	}
	

	/**
	 * Options menu
	 */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared option menu for this screen.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// All menu handling is passed to MenuProcessor with this screen's tag.
		MenuProcessor.doOption(item.getItemId(), this, TAG);
		return true;
    }
	    
	//******************Time string builder*********************************
		private String getTimeString(int hours, int mins, boolean doAMPM) {
			// Formats hours and minutes as "hh:mm", with " AM" or " PM" in 12-hour mode.
			String amOrPm;

			// Hours modulo 12 for non-negative input, for example 13 gives 1 and 0 gives 0.
			int hoursModulo12 = hours - (hours/12)*12;

			amOrPm = " AM";
			// Hours 12 to 23 are PM.
			if (hours>11) {
				amOrPm = " PM";
			}
			
			String timeString;
			
			String minuteString = ""+mins;
			if (mins<10) {
				minuteString = "0"+mins;		// Make it 2 characters long
			}
			
			if (doAMPM) {
				String hourString = ""+hoursModulo12;
				// Hours 0 and 12 both show as "12", for example 0:05 gives "12:05 AM" and 13:07
				// gives "01:07 PM".
				if (hoursModulo12 == 0)
					hourString = "12";
				else if (hoursModulo12<10) {
					hourString = "0" + hoursModulo12;		// Make it 2 characters long
				}
				timeString = hourString+":"+minuteString+amOrPm;
			}
			else {
				// In 24-hour mode, hours below 10 are padded from hoursModulo12, which equals
				// hours in that range.
				String hourString = ""+hours;
				if (hours<10) {
					hourString = "0" + hoursModulo12;	// Make it 2 characters long
				}
				timeString = hourString+":"+minuteString;
			}
			
			return timeString;
		}
    
	/**
	 * Depends on instanceContext, which onCreate sets just before calling this.
	 */
	static void setInstanceTitle() {												// Sets title bar for this activity
	    instanceContext.setTitle(sTitle);
	}
	
}
