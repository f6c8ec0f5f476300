/*
 * Lets the user browse and delete saved programs of four kinds (time-lapse, combinations,
 * exposures and roll-your-own), each kept in its own SharedPreferences file and, except for
 * exposures, as a program.txt under a per-kind directory handled by FileManagement. Choosing a
 * kind in the spinner reads that kind's comma-separated name list and shows it in a single-choice
 * list. "Most recent" is put first when the kind's directory already holds a program.txt. Row
 * clicks set mClickedItem and mFileName, which the delete and display handlers read. Delete
 * removes the keys carrying the chosen name as a prefix, rewrites the name list through
 * removeName, then rebuilds the list with deleteListItem. Delete-all clears the whole file and
 * directory tree, and display shows a time-lapse program's settings in DisplayProgram.
 */
package com.telrirex;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * A saved program's values are stored under keys made of its name followed by a fixed suffix, and
 * the program with no name uses the bare suffixes. The list row "Most recent" stands for that
 * unnamed program and is turned into the empty name before any key is built.
 */
public class ManageFiles extends ListActivity 
	{
	@SuppressWarnings("unused")
	private static final String		TAG = "MANAGEFILES";
	@SuppressWarnings("unused")
	private static final boolean		D = true;
	// TIMELAPSE variables
	static final String FrequencyUnits = "FrequencyUnits";
	/**
	 * Key suffixes for time-lapse values: a program named "night" stores its up speed under
	 * "night" + "UpSpeedInt" = "nightUpSpeedInt".
	 */
	static final String FrequencyMultiplier = "FrequencyMultiplier";
	static final String SleepMode = "SleepMode";
	static final String SleepFromHoursInt = "SleepFromHoursInt";
	static final String SleepFromMinutesInt = "SleepFromMinutesInt";
	static final String SleepToHoursInt = "SleepToHoursInt";
	static final String SleepToMinutesInt = "SleepToMinutesInt";
	static final String UpSpeedInt = "UpSpeedInt";
	static final String DownSpeedInt = "DownSpeedInt";
	static final String LeftSpeedInt = "LeftSpeedInt";
	static final String RightSpeedInt = "RightSpeedInt";
	static final String UpDurationInt = "UpDurationInt";
	static final String DownDurationInt = "DownDurationInt";
	static final String LeftDurationInt = "LeftDurationInt";
	static final String RightDurationInt = "RightDurationInt";
	static final String WakeUpMillisInt = "WakeUpMillisInt";
	static final String UpChecked = "UpChecked";
	static final String DownChecked = "DownChecked";
	static final String LeftChecked = "LeftChecked";
	static final String RightChecked = "RightChecked";
	static final String FreqUnitValue = "FreqUnitValue";
	static final String FreqUnitSelectionInt = "FreqUnitSelectionInt";
	static final String TotalDuration = "TotalDuration";
	static final String DelayDaysText = "DelayDaysText";
	static final String DelayHoursText  = "DelayHoursText";
	static final String DelayMinutesText  = "DelayMinutesText";
	static final String DelaySecondsText  = "DelaySecondsText";
	static final String DurationDaysText  = "DurationDaysText";
	static final String DurationHoursText  = "DurationHoursText";
	static final String DurationMinutesText  = "DurationMinutesText";
	static final String DurationSecondsText  = "DurationSecondsText";
	static final String DelayDaysInt = "DelayDaysInt";
	static final String DelayHoursInt = "DelayHoursInt";
	static final String DelayMinutesInt = "DelayMinutesInt";
	static final String DelaySecondsInt = "DelaySecondsInt";
	static final String DurationDaysInt = "DurationDaysInt";
	static final String DurationHoursInt = "DurationHoursInt";
	static final String DurationMinutesInt = "DurationMinutesInt";
	static final String DurationSecondsInt = "DelaySecondsInt";
	static final String ExposureParamsText = "ExposureParamsText";
	static final String ExposureString = "ExposureString";
	static final String Program = "Program";
	
	public Context activityContext = this;
	/**
	 * Spinner labels; their positions 0 to 3 are the case numbers used by the selection, delete
	 * and delete-all switches, so the order here must match those switches.
	 */
	private static final String[] array =
		{ "Time-lapse", 
		"Combinations",
		"Exposures",
		"Roll your own",
		};
		
	int			mListCount = 0;
	/**
	 * Label of the kind last chosen in the spinner, taken from array[position].
	 */
	String 			mFileType = "";
	/**
	 * One preferences file and one editor per kind, kept for the activity's life; the delete
	 * methods stage removals on the editor and apply them with commit.
	 */
	SharedPreferences mCombinationPrefs;
	SharedPreferences.Editor mCombinationPrefsEditor;
	SharedPreferences mRYOPreferences;
	SharedPreferences.Editor mRYOPrefsEditor;
	SharedPreferences mTIMELAPSEPREFERENCES;
	SharedPreferences.Editor mTIMELAPSEPREFSEditor;
	SharedPreferences mExposuresPreferences;
	SharedPreferences.Editor mExposuresPrefsEditor;
	// control variables
    ListView 		mElementList;
    Button 			mOKButton;
    Button 			mCancelButton;
    Button 			mDeleteButton;
    Button 			mDeleteAllButton;
    Spinner 			mFileTypeSpinner;

	ArrayAdapter<String>  adapter;
	/**
	 * The names on screen, always replaced as a whole array together with a new adapter; its
	 * length-0 state is what the delete and display handlers test before using mFileName.
	 */
	String[] listItems = new String[0];
    ListAdapter 	mAdapter;
	/**
	 * Index of the checked row in listItems; mFileName holds the name at that index.
	 */
	int 				mClickedItem;
	String			mFileName;
	Button			mDisplayElementButton;

	int mWhichDialog;
	
    /**
     * Context for the com.telrirex package, used to open the preference files, to show toasts and
     * to build the display intent.
     */
    public Context		mPackageContext;

	   @Override
	    public void onCreate(Bundle savedInstanceState) 
	    	{
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.managefiles);

	        try {
	        	// The four preference files below are opened through this context; a failure here
	        	// is only passed to log, which does nothing.
	        	mPackageContext = createPackageContext("com.telrirex", 0);
	        } catch (PackageManager.NameNotFoundException e)
	        	{
	        	log("Exception = " + e);
	        	}
	
	        mOKButton = (Button) findViewById(R.id.ManageFiles_OKcustom);
	        mCancelButton = (Button) findViewById(R.id.ManageFiles_CancelCustom);
	        mDeleteButton = (Button) findViewById(R.id.ManageFiles_DeleteItem);
	        mDeleteAllButton = (Button) findViewById(R.id.ManageFiles_DeleteAll);
	        mDisplayElementButton = (Button) findViewById(R.id.ManageFiles_DisplayItem);
	        
	        mFileTypeSpinner = (Spinner) findViewById( R.id.fileType );
	        // The spinner shows the four kind labels from array.
	        adapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, array );
	        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
			mFileTypeSpinner.setAdapter( adapter );
	        
			// Two file names come from constants in RYO and CombinePrograms, two are written here.
			mTIMELAPSEPREFERENCES = mPackageContext.getSharedPreferences("TIMELAPSEPREFS", MODE_PRIVATE);
			mRYOPreferences = mPackageContext.getSharedPreferences(RYO.ROLLYOUROWNPREFS, MODE_PRIVATE);
		    mCombinationPrefs = mPackageContext.getSharedPreferences(CombinePrograms.COMBINATIONPREFS, MODE_PRIVATE);
		    mExposuresPreferences= mPackageContext.getSharedPreferences("exposureprefs", MODE_PRIVATE);

 		    // Editors are made once so each handler works on the same editor for its kind.
 		    mCombinationPrefsEditor = mCombinationPrefs.edit();
			mRYOPrefsEditor = mRYOPreferences.edit();
			mTIMELAPSEPREFSEditor = mTIMELAPSEPREFERENCES.edit();
			mExposuresPrefsEditor = mExposuresPreferences.edit();

			// The list starts empty and is filled when the spinner reports a selection.
			mAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice, listItems);
	
			setListAdapter(mAdapter);

			ListView listView = getListView();
			// Rows must not take focus so row taps reach onListItemClick; single-choice mode lets
			// setItemChecked mark exactly one row.
			listView.setItemsCanFocus(false);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
	     	mFileTypeSpinner.setOnItemSelectedListener(
	     	new AdapterView.OnItemSelectedListener() 
		     	{
		     	// Each kind keeps its name list under its own key; the default "NOT" means the key
		     	// is absent.
		     	public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) 
			     	{	// list the saved files of the selected type
			     	mFileType = array[position];
			     	String	mFileTypeText = "NOT";
			     	String  directory = "";
			     	String	mostRecent = "";
			     	String  nameList;
			     	// Display is turned back on only for time-lapse, because the display handler
			     	// reads only time-lapse keys.
			     	mDisplayElementButton.setEnabled(false);
			     	switch (position)
			     		{
						case 0:	// TIMELAPSE
							mDisplayElementButton.setEnabled(true);
							directory = "TIMELAPSE";
							mFileTypeText = mTIMELAPSEPREFERENCES.getString("TimeLapseControls", "NOT");
				        
				        	break;
						case 1:	// COMBINATIONS
							directory = "COMBINEPROGRAMS";
							mFileTypeText = mCombinationPrefs.getString("COMBINATIONFILELIST", "NOT");
				        	break;
						case 2:	// EXPOSURES
							// Exposures have no card directory; "NONE" is only passed to
							// existsSDFile below.
							directory = "NONE";
							mFileTypeText = mExposuresPreferences.getString("ExposureControls", "NOT");
				        	break;
						case 3:	// RYO
							directory = "ROLLYOUROWN";
							mFileTypeText = mRYOPreferences.getString("RYOFileList", "NOT");
							break;
						default:
				        	return;
			     		}
				        
			     	// Both "NOT" and an empty string mean no saved names, so the list is emptied
			     	// and the delete and display guards on listItems.length return early.
			     	if (mFileTypeText.equals("NOT") || mFileTypeText.equals(""))
			     		{
			     		toastShort("NO FILES");
			     		listItems = new String[0];
			     		mAdapter = new ArrayAdapter<String>(ManageFiles.this,
								android.R.layout.simple_list_item_single_choice, listItems);
						setListAdapter(mAdapter);
						mClickedItem = 0;
			     		}
		     		else 
		     			{
		     			// check to see if there is anything currently in the program.txt file on the Data Card.
			        	if (FileManagement.existsSDFile(directory, "program.txt"))
			        		{
			        		// meaning there is something currently on data card, so add one for the "Most recent"
			        		mostRecent = "Most recent,";
			        		}
			        	// Example: program.txt exists and the list is "a,b", so nameList is "Most
			        	// recent,a,b" and splits into three rows. Row 0 is checked and mFileName
			        	// is "Most recent", which the delete and display handlers map to ""
			        	// themselves.
			        	nameList = mostRecent + mFileTypeText;
						mClickedItem = 0;
			        	// String.split drops trailing empty strings, so "a,b," still gives two
			        	// names.
			        	listItems = nameList.split(",");
			        	mFileName = listItems[mClickedItem];
			        	
			        	mAdapter = new ArrayAdapter<String>(ManageFiles.this,
				   				android.R.layout.simple_list_item_single_choice, listItems);
				   		setListAdapter(mAdapter);
				    		
						// Checking and scrolling to row 0 keeps the visible choice in step with
						// mClickedItem and mFileName.
						ListView setFirst = getListView();
						setFirst.setItemChecked(mClickedItem, true);
						setFirst.setSelection(mClickedItem);
		     			}
			     	} 

 	
		        public void onNothingSelected( AdapterView<?> parent ) 
					{
		        	return;
					}
		     	} ); 
	     	
	     	// OK and Cancel both just close the screen; deletions are already committed when they
	     	// happen.
	     	mOKButton.setOnClickListener(new View.OnClickListener()
	     		{
	     		public void onClick(View view)
	     			{
			     	finish();
			     	}} );
	     	
	     	mDeleteButton.setOnClickListener(new View.OnClickListener()
	     		{	
	     		public void onClick(View view)
	     			{
	     			// An empty list has no name to delete.
	     			if (listItems.length == 0) return;
	     			// The "Most recent" row is the unnamed program, whose keys have no prefix.
	     			if (mFileName.equals("Most recent")) mFileName = "";
	   			    // delete the entry in the proper base preferences file
	     			switch (mFileTypeSpinner.getSelectedItemPosition())
	     				{
						case 0:	// TIMELAPSE
					    	deleteTimeLapse(mFileName);
							break;
						case 1:	// COMBINATIONS
					    	deleteCombos(mFileName);
							break;
						case 2:	// EXPOSURES
					    	deleteExposures(mFileName);
							break;
						case 3:	// RYO
					    	deleteRYO(mFileName);
							break;
						default:
							toastLong("Whaaaa?");
							return;
	     				}
     	
	     			// remove this entry from the listAdapter
	     			deleteListItem(mClickedItem);
	     			}} );
	     	
	     	// For each kind this wipes every key in that
	     	// preference file, the name list included. It then removes that kind's directory tree.
	     	mDeleteAllButton.setOnClickListener(new View.OnClickListener()
	     		{	
	     		public void onClick(View view)
	     			{
	     			String	directory = "";
	 	 			// clear() followed by commit() removes every key in the file, including the
	 	 			// name list, so the spinner handler afterwards finds "NOT".
	 	 			switch (mFileTypeSpinner.getSelectedItemPosition())
	 	 				{
						case 0:	// TIMELAPSE
							mTIMELAPSEPREFSEditor.clear();
							mTIMELAPSEPREFSEditor.commit();
							directory = "TIMELAPSE";
							break;
						case 1:	// COMBINATIONS
					    	mCombinationPrefsEditor.clear();
					    	mCombinationPrefsEditor.commit();
					    	directory = "COMBINEPROGRAMS";
							break;
						case 2:	// EXPOSURES (no files on the card)
					    	mExposuresPrefsEditor.clear();
					    	mExposuresPrefsEditor.commit();
					    	directory = "NONE";
							break;
						case 3:	// RYO
					    	mRYOPrefsEditor.clear();
					    	mRYOPrefsEditor.commit();
					    	directory = "ROLLYOUROWN";
							break;
						default:
							break;
	 	 				}
		   			// delete all files and directories
	 	 			FileManagement.deleteSDDirectoryTree(directory);
	 	 			
					// The list is emptied whatever the kind, so a later delete or display returns
					// at its length check.
					listItems = new String[0];
    				mAdapter = new ArrayAdapter<String>(ManageFiles.this,
		   				android.R.layout.simple_list_item_single_choice, listItems);
    				setListAdapter(mAdapter);
	     			}} );
	     	
	     	mDisplayElementButton.setOnClickListener(new View.OnClickListener()
	     		{
	     		public void onClick(View view)
	     			{
	     			// Builds a text summary of one time-lapse program from its prefixed keys and
	     			// the card's program.txt.
	     			String						text = "";
	     			String						mProgram;
	     			String mIntervalFrequencyUnitsValue;
	     			String mIntervalFrequencyMultiplierValue; 
	     			int mSleepFromMinutes;
	     			int mSleepFromHours;
	     			int mSleepToMinutes;
	    			int mSleepToHours;
	     			int mSpeedUp;
	     			int mSpeedDown;
	     			int mSpeedRight;
	     			int mSpeedLeft;
	     			int mDurUp;
	     			int mDurDown;
	     			int mDurRight;
	     			int mDurLeft;
	     			int mWakeUpPulseInMs;
	     			boolean mUpChecked;
	     			boolean mDownChecked;
	     			boolean mRightChecked;
	     			boolean mLeftChecked;
	    			int mDurationDays;
	     			String mDelayHoursText;
	     			String mDelayMinutesText;
	     			String mDelaySecondsText;
	     			String mDurationHoursText;
	     			String mDurationMinutesText;
	     			String	mDurationSecondsText;
	    			int mDelayDays;
	    			String mExposureParamsText;
	    			boolean mSleepMode;	
    				String	mSleepStartText;
    				String	mSleepStopText;
    				String	temp;

	     			// An empty list has no name to display.
	     			if (listItems.length == 0) return;
	     			// Same mapping as the delete handler: "Most recent" is the empty key prefix.
	     			if (mFileName.equals("Most recent")) mFileName = "";
	     			// get the parameter values out of TIMELAPSE
	 	 	 		mIntervalFrequencyUnitsValue = mTIMELAPSEPREFERENCES.getString(mFileName+"FrequencyUnits", "secs");
	 	 	 		// Missing keys fall back to defaults, so a name with no stored values still
	 	 	 		// displays, for example as "Frequency = 5 secs".
	 	 	 		mIntervalFrequencyMultiplierValue = mTIMELAPSEPREFERENCES.getString(mFileName+"FrequencyMultiplier", "5");
	 	 	 		mSleepFromMinutes = mTIMELAPSEPREFERENCES.getInt(mFileName+"SleepFromMinutesInt", 0);
	 	 	 		mSleepFromHours = mTIMELAPSEPREFERENCES.getInt(mFileName+"SleepFromHoursInt", 0);
	 	 	 		mSleepToMinutes = mTIMELAPSEPREFERENCES.getInt(mFileName+"SleepToMinutesInt", 0);
	 	 	 		mSleepToHours = mTIMELAPSEPREFERENCES.getInt(mFileName+"SleepToHoursInt", 0);
	 	 	 		mSpeedUp = mTIMELAPSEPREFERENCES.getInt(mFileName+"UpSpeedInt", 100);
	 	 	 		mSpeedDown = mTIMELAPSEPREFERENCES.getInt(mFileName+"DownSpeedInt", 100);
	 	 	 		mSpeedRight = mTIMELAPSEPREFERENCES.getInt(mFileName+"RightSpeedInt", 100);
	 	 	 		mSpeedLeft = mTIMELAPSEPREFERENCES.getInt(mFileName+"LeftSpeedInt", 100);
	 	 	 		mDurUp = mTIMELAPSEPREFERENCES.getInt(mFileName+"UpDurationInt", 0);
	 	 	 		mDurDown = mTIMELAPSEPREFERENCES.getInt(mFileName+"DownDurationInt", 0);
	 	 	 		mDurRight = mTIMELAPSEPREFERENCES.getInt(mFileName+"RightDurationInt", 0);
	 	 	 		mDurLeft = mTIMELAPSEPREFERENCES.getInt(mFileName+"LeftDurationInt", 0);
	 	 	 		mWakeUpPulseInMs = mTIMELAPSEPREFERENCES.getInt(mFileName+"WakeUpMillisInt", 0);
	 	 	 		mUpChecked = mTIMELAPSEPREFERENCES.getBoolean(mFileName+"UpChecked", false);
	 	 	 		mDownChecked = mTIMELAPSEPREFERENCES.getBoolean(mFileName+"DownChecked", false);
	 	 	 		mRightChecked = mTIMELAPSEPREFERENCES.getBoolean(mFileName+"RightChecked", false);
	 	 	 		mLeftChecked = mTIMELAPSEPREFERENCES.getBoolean(mFileName+"LeftChecked", false);
	 	 	 		mDurationDays = mTIMELAPSEPREFERENCES.getInt(mFileName+"DurationDaysInt", 0);
	 	 	 		mDelayHoursText = mTIMELAPSEPREFERENCES.getString(mFileName+"DelayHoursText", "00");
	 	 	 		mDelayMinutesText = mTIMELAPSEPREFERENCES.getString(mFileName+"DelayMinutesText", "00");
	 	 	 		mDelaySecondsText = mTIMELAPSEPREFERENCES.getString(mFileName+"DelaySecondsText", "00");
	 	 	 		mDurationHoursText = mTIMELAPSEPREFERENCES.getString(mFileName+"DurationHoursText", "00");
	 	 	 		mDurationMinutesText = mTIMELAPSEPREFERENCES.getString(mFileName+"DurationMinutesText", "00");
	 	 	 		mDurationSecondsText = mTIMELAPSEPREFERENCES.getString(mFileName+"DurationSecondsText", "00");
	 	 	 		mDelayDays = mTIMELAPSEPREFERENCES.getInt(mFileName+"DelayDaysInt", 0);
	 	 	 		// The unnamed program's file sits directly in TIMELAPSE, a named one in
	 	 	 		// TIMELAPSE/<name>, matching deleteProgramFromSDCard.
	 	 	 		if (mFileName.equals(""))
	 	 	 			temp = "TIMELAPSE";
	 	 	 		else
	 	 	 			temp = "TIMELAPSE/" + mFileName;
	 	 	 		if (FileManagement.existsSDFile(temp, "program.txt"))
	 	 	 			mProgram = FileManagement.readSDFile(temp, "program.txt");
	 	 	 		else
	 	 	 			mProgram = "";
	 	 	 		
	 	 	 		mExposureParamsText = mTIMELAPSEPREFERENCES.getString(mFileName+ExposureParamsText, "");
	 	 	 		
	 	 	 		mSleepMode = mTIMELAPSEPREFERENCES.getBoolean(mFileName+SleepMode, false);
		 			// Sleep times are shown in 12-hour form with AM/PM.
		 			mSleepStartText = getTimeString(mSleepFromHours, mSleepFromMinutes, true);
					mSleepStopText = getTimeString(mSleepToHours, mSleepToMinutes, true);
	     			
					temp = "";
					// Right takes precedence over left and up over down. Example: right at 80 for
					// 3 and up at 50 for 2 give "RT80/3+UP50/2".
					if (mRightChecked)
	        			{
	        			temp = "RT" + mSpeedRight + "/" + mDurRight;
	        			}
					else if (mLeftChecked)
						{
						temp = "LF" + mSpeedLeft + "/" + mDurLeft;
						}

	 	 	 		if (mUpChecked)
	 	 	 			{
		    			temp += "+UP" + mSpeedUp + "/" + mDurUp;
		    			}
	 	 	 		else if (mDownChecked)
	 	 	 			{
	 		    		temp += "+DN" + mSpeedDown + "/" + mDurDown;
	 	 	 			}
	 	 	 		
		    		// With no horizontal motion the vertical part starts with "+", so "+UP50/2"
		    		// becomes "UP50/2".
		    		if (temp.startsWith("+")) temp = temp.substring(1);
		    		// When no direction is checked the motion line reads "No motion" padded with
		    		// spaces.
		    		if (temp.equals("")) temp = "   No motion   ";

		    		// Each field is followed by a blank line in the displayed text.
		    		text += "Frequency = " + mIntervalFrequencyMultiplierValue + " " + mIntervalFrequencyUnitsValue +"\n\n";
	 	 	 		text += "Duration = " + (mDurationDays) + " days, " +
	 	 	 				mDurationHoursText + " hours, " + mDurationMinutesText +
	 	 	 				" minutes, " + mDurationSecondsText + " seconds\n\n";
		 			
	 	 	 		text += "Delay = " + (mDelayDays) + " days, " +
	 	 	 				mDelayHoursText + " hours, " + mDelayMinutesText +
	 	 	 				" minutes, " + mDelaySecondsText + " seconds\n\n";
	 	 	 		text += "Wakeup pulse = " + mWakeUpPulseInMs + " ms\n\n";
	 	 	 		if (mSleepMode)
		    			{
			    		text += " Sleep mode is activated.\n" + 
			    			"  Sleep start time = " + mSleepStartText + "\n\n" +
			    			" Sleep end time = " + mSleepStopText +"\n\n";
		    			}
	 	 	 		else
	 	 	 			text += "Sleep mode is off\n\n";
	 	 	 		text += "Exposure params = " + mExposureParamsText + "\n\n";
	 	 	 		text += "Motion = " + temp + "\n\n";
		    		text += "Program = " + mProgram + "\n\n";
	     				
			        // pop up a display screen showing the parameters of this run
				    Intent displayProgram = new Intent(mPackageContext, DisplayProgram.class);
				    // The whole summary travels to DisplayProgram as the single "TEXT" extra.
				    displayProgram.putExtra("TEXT", text);
					startActivityForResult(displayProgram, 0);
	     			}} );
	     	
	     	mCancelButton.setOnClickListener(new View.OnClickListener()
	     		{
	     		public void onClick(View view)
	     			{
			        finish();
			     	}} );
    	
	    	}

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    	{
    	// Row taps update the index and name the delete and display handlers use; "Most recent"
    	// becomes the empty prefix.
    	mClickedItem = position;
       	mFileName = listItems[mClickedItem];
    	if (mFileName.equals("Most recent")) mFileName = "";
    	}
	   
    /**	Logging (disabled)
     *	@param msg
     */
		private void log(String msg) 
			{
			}  
	
    /**	Toast-er
     * 
     * @param msg
     */
	private void toastShort (String msg)
		{
		// Both toast helpers show through mPackageContext rather than the activity.
		Toast.makeText(mPackageContext, msg, Toast.LENGTH_SHORT).show();
		}
	   		// Toast
	private void toastLong (String msg)
		{
		Toast.makeText(mPackageContext, msg, Toast.LENGTH_LONG).show();
		}
	
	/**
	 * Removes the row at mClickedItem (the value callers pass as item) and rebuilds the adapter.
	 * One or zero rows leave an empty list. Otherwise the surviving rows are copied in order:
	 * deleting index 1 from ["Most recent","a","b"] copies row 0, skips row 1, then copies row 2,
	 * giving ["Most recent","b"].
	 */
	private void deleteListItem(int item)
		{
		String[]			temp;
		// remove entry from listAdapter
		int j = listItems.length;
		if (j <= 1) 
			{
			listItems = new String[0];
			mAdapter = new ArrayAdapter<String>(ManageFiles.this,
		   				android.R.layout.simple_list_item_single_choice, listItems);
		   		setListAdapter(mAdapter);
 			}
		else
			{
			temp = new String[j-1];
			int k = 0;
			// k tracks the source index and runs one ahead of i after the skip below.
			for (int i=0; i<mClickedItem; i++)
				{
				temp[i] = listItems[k++];
				}
			// skip the deleted entry
			k++;
			for (int i=mClickedItem; i<temp.length; i++)
				{
				temp[i] = listItems[k++];
				}
			listItems = temp;
			mAdapter = new ArrayAdapter<String>(ManageFiles.this,
		   				android.R.layout.simple_list_item_single_choice, listItems);
		   		setListAdapter(mAdapter);
			
					
			// After a delete, the first remaining row becomes the checked row and the current
			// name, even if it is "Most recent", which the handlers map when used.
			mClickedItem = 0;
			mFileName = listItems[mClickedItem];
			ListView setFirst = getListView();
			setFirst.setItemChecked(mClickedItem, true);
			setSelection(k-1);
 			}
		}
	
	/**
     * Formats a time of day as "hh:mm", optionally in 12-hour form with AM/PM.
     * @param hourI
     * @param minuteI
     * @param isAMPM
     * @return the formatted time
     */
    private String getTimeString(int hourI, int minuteI, boolean isAMPM)
    	{
    	String		hourS, 
    				minuteS,
    				hourString = "",
    				returnString = "";
    	
       	int 		hoursModulo12;
    	String		amPmString = " AM";
    	
    	// Integer division gives the hour modulo 12: 13 - (13/12)*12 = 1, marked PM because 13 >
    	// 11.
    	hoursModulo12 = hourI - (hourI/12) * 12;
    	if (hourI > 11)
    		amPmString = " PM";

    	hourS = "" + hoursModulo12;
  	   	if (minuteI < 10)
  	   		minuteS = "0" + minuteI;
  	   	else
  	   		minuteS = "" + minuteI;
  	   	if (isAMPM)
  	   		{
  	   		hourString = hourS;
  	   		if (hoursModulo12 < 10)
  	   			hourString = "0" + hoursModulo12;
  	   		// Midnight and noon both reduce to 0, shown as "12": hour 0 gives "12:00 AM", hour 12
  	   		// gives "12:00 PM".
  	   		if (hourString.equals("00")) 
  	   			hourString = "12";
  	   		// Example: hour 13, minute 5 gives "01:05 PM".
  	   		returnString = hourString + ":" + minuteS + amPmString;
  	   		}
  	   	else
  	   		{
  	   		// In 24-hour form hours below 10 are zero-padded, 9 giving "09", and later hours print
  	   		// as they are, 15 giving "15".
  	   		if (hourI < 10)
  	   			hourS = "0" + hoursModulo12;
  	   		else hourS = "" + hourI;
  	   		returnString = hourS + ":" + minuteS;
  	   		}
  	   	
    	return returnString;
    	}
    
    /**
     * Removes every time-lapse key carrying the given name as a prefix, including the ramp and
     * bulb keys named by TimeLapse constants. It then updates the name list, applies all removals
     * with a single commit, and finally removes the program's card file.
     */
    private void deleteTimeLapse(String mFileName)
    	{
    	mTIMELAPSEPREFSEditor.remove(mFileName+"FrequencyUnits");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"FrequencyMultiplier");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"SleepFromHoursInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"SleepFromMinutesInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"SleepToMinutesInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"SleepToHoursInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"FreqUnitValue");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"UpSpeedInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DownSpeedInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"RightSpeedInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"LeftSpeedInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"UpDurationInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DownDurationInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"RightDurationInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"LeftDurationInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"WakeUpMillisInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"UpChecked");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DownChecked");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"RightChecked");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"LeftChecked");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DelayDaysText");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DelayHoursText");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DelayMinutesText");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DelaySecondsText");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DurationDaysInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DurationHoursInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DurationMinutesInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DurationSecondsInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DurationDaysText");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DurationHoursText");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DurationMinutesText");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DurationSecondsText");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DelayDaysInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DelayHoursInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DelayMinutesInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"DelaySecondsInt");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"ExposureParamsText");
    	mTIMELAPSEPREFSEditor.remove(mFileName+"ExposureString");
    	mTIMELAPSEPREFSEditor.remove(mFileName+TimeLapse.BULBMODE);
    	mTIMELAPSEPREFSEditor.remove(mFileName+TimeLapse.EXPOSURERAMPVALUE);
    	mTIMELAPSEPREFSEditor.remove(mFileName+TimeLapse.EXPOSURERAMPSTYLE);
    	mTIMELAPSEPREFSEditor.remove(mFileName+TimeLapse.INTERVALRAMPVALUE);
    	mTIMELAPSEPREFSEditor.remove(mFileName+TimeLapse.INTERVALRAMPSTYLE);
    	mTIMELAPSEPREFSEditor.remove(mFileName+TimeLapse.UPRAMPVALUE);
    	mTIMELAPSEPREFSEditor.remove(mFileName+TimeLapse.UPRAMPSTYLE);
    	mTIMELAPSEPREFSEditor.remove(mFileName+TimeLapse.DOWNRAMPVALUE);
    	mTIMELAPSEPREFSEditor.remove(mFileName+TimeLapse.DOWNRAMPSTYLE);
    	mTIMELAPSEPREFSEditor.remove(mFileName+TimeLapse.RIGHTRAMPVALUE);
    	mTIMELAPSEPREFSEditor.remove(mFileName+TimeLapse.RIGHTRAMPSTYLE);
    	mTIMELAPSEPREFSEditor.remove(mFileName+TimeLapse.LEFTRAMPVALUE);
    	mTIMELAPSEPREFSEditor.remove(mFileName+TimeLapse.LEFTRAMPSTYLE);
	    
    	mTIMELAPSEPREFSEditor.remove(mFileName + SleepMode);
    	
		// The unnamed program is never on the name list, so the list is left alone for it.
		if (!mFileName.equals(""))
			{
			String	Original = mTIMELAPSEPREFERENCES.getString("TimeLapseControls", "NOT");
			String	temp;
			
			temp = removeName(Original, mFileName);
			// An empty remainder removes the key, which the spinner handler then reads as "NOT",
			// meaning no files.
			if (temp.equals(""))
				{
				mTIMELAPSEPREFSEditor.remove("TimeLapseControls");
				}
			else
				{
				mTIMELAPSEPREFSEditor.putString("TimeLapseControls", temp);
				}
			}
    	mTIMELAPSEPREFSEditor.commit();
		deleteProgramFromSDCard(mFileName, "TIMELAPSE");

    	}
    
    /**
     * A named program lives in its own subfolder: for "night" under TIMELAPSE the file
     * TIMELAPSE/night/program.txt goes first and then the folder itself. The unnamed program's
     * program.txt sits directly in the kind's directory.
     */
    private void deleteProgramFromSDCard(String mFileName, String mDir)
    	{
    	String subFolder = mFileName;
		if (!subFolder.equals(""))
			{
			subFolder = "/" + subFolder;
			FileManagement.deleteSDFile(mDir + subFolder, "program.txt");	// first remove the file from the present directory
			FileManagement.deleteSDFile(mDir, mFileName);	// then remove the directory
			}
		else
			{
			FileManagement.deleteSDFile(mDir + subFolder, "program.txt");	// otherwise, remove the program.txt file from the current directory
			}
    	}

    /**
     * Returns the comma-separated list without any entry equal to the name, or "" when the list is
     * "NOT". Example: "a,b,c" without "b" gives "a,c". Every matching entry is dropped, and
     * removing "a" from "a" gives "", which callers treat as an empty list.
     */
    private String removeName(String Original, String mFileName)
    	{
    	String	temp;
    	
    	if (!Original.equals("NOT"))
			{
			// rebuild the comma separated list without the matching entry
			StringBuilder sb = new StringBuilder();
			for (String entry : Original.split(","))
				{
				if (entry.equals(mFileName)) continue;
				if (sb.length() > 0) sb.append(",");
				sb.append(entry);
				}
			temp = sb.toString();
			}
		else
			{
			temp = "";
			}
    	
    	return temp;
    	}
    
    /**
     * A combination keeps three prefixed keys; its name list is COMBINATIONFILELIST and its card
     * directory COMBINEPROGRAMS.
     */
    private void deleteCombos(String mFileName)
    	{
    	mCombinationPrefsEditor.remove(mFileName + "COMBINATION");
    	mCombinationPrefsEditor.remove(mFileName + "LISTCOUNT");
    	mCombinationPrefsEditor.remove(mFileName + "LOOPCOUNT");
    	
		if (!mFileName.equals(""))
			{
			String	Original = mCombinationPrefs.getString("COMBINATIONFILELIST", "NOT");
			String	temp;
			
			temp = removeName(Original, mFileName);
			if (temp.equals(""))
				{
				mCombinationPrefsEditor.remove("COMBINATIONFILELIST");
				}
			else
				{
				mCombinationPrefsEditor.putString("COMBINATIONFILELIST", temp);
				}
			}
    	
		mCombinationPrefsEditor.commit();
    	deleteProgramFromSDCard(mFileName, "COMBINEPROGRAMS");
    	}

    /**
     * Exposures are kept only in preferences, so unlike the other delete methods this one has no
     * card step.
     */
    private void deleteExposures(String mFileName)
    	{
    	// ExposureControls = list
    	mExposuresPrefsEditor.remove(mFileName+"CenterSpeed");
    	mExposuresPrefsEditor.remove(mFileName+"StopsBetween");
    	mExposuresPrefsEditor.remove(mFileName+"TimeBetweenExposures");
    	mExposuresPrefsEditor.remove(mFileName+"ExposurePatternSelection");
    	mExposuresPrefsEditor.remove(mFileName+"BulbModeState");
    	mExposuresPrefsEditor.remove(mFileName+"MirrorLockupState");
    	mExposuresPrefsEditor.remove(mFileName+"NumberExposuresInt");
    	mExposuresPrefsEditor.remove(mFileName+"LockupPulse");
    	mExposuresPrefsEditor.remove(mFileName+"ShutterPulse");
    	mExposuresPrefsEditor.remove(mFileName+"ExposurePatternString");
    	mExposuresPrefsEditor.remove(mFileName+"Program");
    	
		if (!mFileName.equals(""))
			{
			String	Original = mExposuresPreferences.getString("ExposureControls", "NOT");
			String	temp;
			
			temp = removeName(Original, mFileName);
			if (temp.equals(""))
				{
				mExposuresPrefsEditor.remove("ExposureControls");
				}
			else
				{
				mExposuresPrefsEditor.putString("ExposureControls", temp);
				}
			}
    	
		mExposuresPrefsEditor.commit();
    	}

    /**
     * Roll-your-own programs keep four prefixed keys, are listed under RYOFileList and are stored
     * on the card under ROLLYOUROWN.
     */
    private void deleteRYO(String mFileName)
    	{
    	mRYOPrefsEditor.remove(mFileName + "ROLLYOUROWN");
    	mRYOPrefsEditor.remove(mFileName + "ROLLYOUROWNPRG");
    	mRYOPrefsEditor.remove(mFileName + "LISTCOUNT");
    	mRYOPrefsEditor.remove(mFileName + "LOOPCOUNT");
    	
		if (!mFileName.equals(""))
			{
			String	Original = mRYOPreferences.getString("RYOFileList", "NOT");
			String	temp;
			
			temp = removeName(Original, mFileName);
			if (temp.equals(""))
				{
				mRYOPrefsEditor.remove("RYOFileList");
				}
			else
				{
				mRYOPrefsEditor.putString("RYOFileList", temp);
				}
			}
    	
		mRYOPrefsEditor.commit();
		deleteProgramFromSDCard(mFileName, "ROLLYOUROWN");

    	}

	}
