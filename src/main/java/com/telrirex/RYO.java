/*
 * Builds a step program from shutter, half-press, head-motion, delay, LED-flash and repeat-loop
 * steps, held in two parallel arrays: mListArray has the labels shown in the list and mPrgArray
 * the matching command text. Adding or editing a step opens a text dialog from createAlertDialog,
 * where mWhichDialog picks the handler, or a sub-activity answered in onActivityResult; either
 * result is written into the slot at mClickedItem, and cancelling a new step removes it through
 * dropItem. Programs are saved to and loaded from shared preferences under keys prefixed by the
 * program name, and also written to a file. OK checks the loop structure, joins the commands into
 * one comma-separated string, mails it with location data and passes it to
 * TimeLapseToTheMax.sendMessage.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class RYO extends ListActivity {
	private final static String TAG = "ROLLYOUROWN";
	private static final boolean D = true;
	
	// Dialog ids and activity request codes
	static final int GETNAME = 0;
	/**
	 * These numbers serve both as mWhichDialog values for the text dialogs and as request codes
	 * for startActivityForResult; SETMOTION and FLASHLED come back through onActivityResult.
	 */
	static final int GETREPETITIONS = 1;
	static final int FIRESHUTTER = 9;
	static final int HALFPRESS = 10;
	static final int SETMOTION = 11;
	static final int TIMEDELAY = 12;
	static final int FLASHLED = 13;
	
	// Preferences
	static String ROLLYOUROWNPREFS = "rollyourownprefs";
	/**
	 * The FLASH keys name the intent extras exchanged with the FlashLED screen, while LISTCOUNT
	 * and LOOPCOUNT are appended to a program name to form its preference keys.
	 */
	static String SHUTTERTIME = "SHUTTERTIME";
	static String USEFOCUS = "USEFOCUS";
	static String FLASHONTIME = "FLASHONTIME";
	static String FLASHOFFTIME = "FLASHOFFTIME";
	static String FLASHREPITITIONS = "FLASHREPITITIONS";
	static final String LISTCOUNT = "LISTCOUNT";
	static final String LOOPCOUNT = "LOOPCOUNT";

	
	// For getting and saving activity controls
	static final String ROLLYOUROWN = "ROLLYOUROWN";
	/**
	 * A program named n is stored as n+ROLLYOUROWN (labels joined by commas) and n+ROLLYOUROWNPRG
	 * (commands joined by "/"); ROLLYOUROWNFILELIST holds every saved name joined by commas.
	 */
	static final String ROLLYOUROWNPRG = "ROLLYOUROWNPRG";
	public static final String ROLLYOUROWNFILELIST = "RYOFileList";
	public static final String sDirectoryName = "ROLLYOUROWN";
	/**
	 * Set in onCreate; setInstanceTitle and the sub-activity launchers go through it, so they rely
	 * on onCreate having run.
	 */
	static RYO instanceContext = null;
    public Context activityContext = this;
	ListAdapter mAdapter;
	/**
	 * Last built command string, set by the OK button and by saveProgram and read by sendEmail and
	 * sendToRobot.
	 */
	String mProg;
	private String mRYOName;
	/**
	 * Picks the branch the shared OK handler in createAlertDialog takes, so it is set just before
	 * each dialog is shown.
	 */
	int mWhichDialog;
	Button mOKButton;
	Button mCancelButton;
	Button mSaveButton;
	Button mLoadButton;
	Button mAddElementButton;
	Button mDropElementButton;
	Button mAddRepeatLoopButton;
	Button mEditElementButton;
	Button mMoveUp;
	Button mMoveDown;
	/**
	 * Index of the selected row. Dialog and activity results write their command into mPrgArray at
	 * this index, so it must still point at the step being added or edited when the result
	 * arrives.
	 */
	int mClickedItem;
	
	// For saving and getting program stuff from preferences
	SharedPreferences mRYOPreferences;
	/**
	 * One editor shared by every save; nothing is stored until saveProgram calls commit.
	 */
	SharedPreferences.Editor mRYOPrefsEditor;
	
	// For switching between package and this context
	public Context mPackageContext;
	
	// Dialog values
	String mRepetitions;
	static String sTitle = "Roll your own";
	String mFireShutterString = "";
	boolean mUseFocus = true;
	String mHalfPressString = "";
   	int mSpeedDown = 100;
	int mSpeedUp = 100;
	int mSpeedRight = 100;
	int mSpeedLeft = 100;
	int mDurLeft = 1000;
	int mDurDown = 1000;
	int mDurUp = 1000;
	int mDurRight = 1000;
	/**
	 * True while an existing step is edited; then a cancelled or empty dialog keeps the step
	 * instead of dropping it.
	 */
	boolean mEditMode = false;

	boolean mRightChecked = false;
	boolean mLeftChecked = false;
	boolean mUpChecked = false;
	boolean mDownChecked = false;
	String mTimeDelayString = "";
	/**
	 * Last flash values, kept as strings and passed back to the flash screen as its starting
	 * values.
	 */
	String mFlashOnTime = "0";
	String mFlashOffTime = "0";
	String mFlashRepetitions = "1";
	
	/**
	 * The order matters: the add dialog switches on the picked index, and the picked text becomes
	 * the row label that the edit button matches against.
	 */
	final String [] choices = { "Fire shutter", 
			"Half press",
            "Move the head",
            "Time delay",
            "Flash LED"
    };
	
	boolean flag = true;
	
	int mListCount = 0;
	/**
	 * Source of the loop numbers in RPT#n and END#n labels; it only grows here, so a dropped
	 * loop's number is not handed out again.
	 */
	int mRepeatLoopCount = 0;
    /**
     * Parallel to mPrgArray: index i of both describes the same step, and every add, drop or move
     * changes both arrays together.
     */
    String[] mListArray = new String[0];
	String[] mPrgArray = new String[0];
	/**
	 * Number of repeat loops in the list, capped at 5 by the add-repeat button and lowered when
	 * dropItem removes a loop.
	 */
	int mLoopCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.rollyourown);
  		        
		try {
			// Preferences and toasts go through this context.
			mPackageContext = createPackageContext("com.telrirex", 0);
		} catch (PackageManager.NameNotFoundException e1) {
		}
		
        // Must come before setInstanceTitle, which reads this static field.
        instanceContext = this;
        setInstanceTitle();
        
	    mOKButton = (Button) findViewById(R.id.ryo_button_OKcustom);
	    mCancelButton = (Button) findViewById(R.id.ryo_button_CancelCustom);
	    mSaveButton = (Button) findViewById(R.id.ryo_button_SaveCustom);
	    mLoadButton = (Button) findViewById(R.id.ryo_button_LoadCustom);
	    mMoveUp = (Button) findViewById(R.id.ryo_button_moveup);
	    mMoveDown = (Button) findViewById(R.id.ryo_button_movedown);
	    mAddElementButton = (Button) findViewById(R.id.ryo_add_element);
	    mDropElementButton = (Button) findViewById(R.id.ryo_drop_element);
	    mEditElementButton = (Button) findViewById(R.id.ryo_display_element);
	    mAddRepeatLoopButton = (Button) findViewById(R.id.ryo_add_repeat);
	       
		// Uses the context obtained above; the preferences are ready before any listener below can
		// use them.
		mRYOPreferences = mPackageContext.getSharedPreferences(ROLLYOUROWNPREFS, Context.MODE_PRIVATE);
        mRYOPrefsEditor = mRYOPreferences.edit();
      
        // The adapter wraps the current array, so each later change to mListArray is followed by a
        // new adapter.
        mAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_single_choice,
        		mListArray);
        setListAdapter(mAdapter);
        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        // Single-choice mode lets the checked row mirror mClickedItem.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        mMoveUp.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Swaps the selected step with the one above it in both arrays; for example,
        		// selecting index 2 swaps entries 1 and 2 and moves the selection to 1.
        		if(mClickedItem > 0) {
        			String temp = mListArray[mClickedItem - 1];
	        		String tempPrg = mPrgArray[mClickedItem - 1];
	        		mListArray[mClickedItem - 1] = mListArray[mClickedItem];
	        		mPrgArray[mClickedItem - 1] = mPrgArray[mClickedItem];
	        		mListArray[mClickedItem] = temp;
	        		mPrgArray[mClickedItem] = tempPrg;
	        		// A fresh adapter is set after the swap, then the row is checked again so the
	        		// highlight follows the moved step.
	        		mAdapter = new ArrayAdapter<String>(RYO.this, 
        					android.R.layout.simple_list_item_single_choice,
	        				mListArray);
	        		setListAdapter(mAdapter);
	        		mClickedItem--;
	        		getListView().setItemChecked(mClickedItem, true);
	        		getListView().setSelection(mClickedItem);
        		}
        	}	 
        });
        
        mMoveDown.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// The last row cannot move down, so the guard stops at mListArray.length - 1.
        		if (mClickedItem < (mListArray.length - 1)) {
	        		String temp = mListArray[mClickedItem + 1];
	        		String tempPrg = mPrgArray[mClickedItem + 1];
	        		mListArray[mClickedItem + 1] = mListArray[mClickedItem];
	        		mPrgArray[mClickedItem + 1] = mPrgArray[mClickedItem];
	        		mListArray[mClickedItem] = temp;
	        		mPrgArray[mClickedItem] = tempPrg;
	        		mAdapter = new ArrayAdapter<String>(RYO.this, 
        					android.R.layout.simple_list_item_single_choice,
	        				mListArray);
	        		setListAdapter(mAdapter);
	        		mClickedItem++;
	        		getListView().setItemChecked(mClickedItem, true);
	        		getListView().setSelection(mClickedItem);
        		}
        	}
        });
        
        mOKButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Loop structure is checked before the command string is built, so a malformed
				// loop is never sent.
				if(!checkValidity()) {
					TimeLapseToTheMax.showOKAlert("Invalid program -- overlapping repeat loops or a repeat loop has no body.", RYO.this);
				} else {
					mProg = buildProgramString();
					if (mProg == null) {
						TimeLapseToTheMax.showOKAlert(" Program build failed", RYO.this);
					} else {
						// The mail goes out before the program is sent on through sendToRobot.
						sendEmail();
						sendToRobot();
					}
				}
			}
		});

        mSaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!checkValidity()) {
					TimeLapseToTheMax.showOKAlert("Save not performed due to invalid program -- overlapping repeat loops or a repeat loop has no body.", RYO.this);
				} else {
					// The name dialog opens only for a valid program; its OK branch calls
					// saveRYOControls.
					mWhichDialog = GETNAME;
					createAlertDialog(activityContext, "What do you want to name this program?", 
							InputType.TYPE_CLASS_TEXT,
							"").show();
				}
			}	        	
		});	     
        
        mLoadButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// "NOT" marks that no name list has ever been saved.
				String s = mRYOPreferences.getString(ROLLYOUROWNFILELIST, "NOT");
				if (s.equals("NOT")) {
					TimeLapseToTheMax.showOKAlert("There are no saved programs", RYO.this);
				} else {
					final String items[] = s.split(",");
			    	AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
			    	 
			    	builder.setTitle("Choose a saved program");
			    	builder.setItems(items, new DialogInterface.OnClickListener() {
			    	    public void onClick(DialogInterface dialog, int item) {
			    	    	String fileName = items[item];
							// Labels and commands are loaded under the same name so the two arrays
							// stay parallel.
							mListArray = loadRYO(fileName);
							mPrgArray = loadRYOPrg(fileName);
							// A program with no steps has no program entries either.
							if (mListArray.length == 0) mPrgArray = new String[0];
			    			mListCount = mRYOPreferences.getInt(fileName + LISTCOUNT, 0);
			    			mLoopCount = mRYOPreferences.getInt(fileName + LOOPCOUNT, 0);
			    			// The next loop number continues past the highest one in the loaded list.
			    			for (String entry : mListArray) if (entry.startsWith("END#")) mRepeatLoopCount = Math.max(mRepeatLoopCount, Integer.parseInt(entry.substring(4)));
		    				mAdapter = new ArrayAdapter<String>(RYO.this, 
		        					android.R.layout.simple_list_item_single_choice,
			        				mListArray);
				    		setListAdapter(mAdapter);
				    		// Selects the last row of the loaded program.
				    		mClickedItem = mListArray.length - 1;
				    		getListView().setItemChecked(mClickedItem, true);
				    		getListView().setSelection(mClickedItem);
			    	    }	    	    
			    	});
			    	
			    	AlertDialog alert = builder.create();
			    	alert.show();
				}
			}
		});
        
        mAddElementButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {	
				// A new step, so a cancelled or empty dialog will drop it again.
				mEditMode = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
			    	 
			    builder.setTitle("Pick an operation");
			    builder.setItems(choices, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int item) {
			    		// The dialog or sub-activity opened here answers only after this handler
			    		// returns; by then the code below has appended the row and set
			    		// mClickedItem to it, so the answer lands in the new slot.
			    		switch (item) {
			    		case 0: 
			    			doFireShutter();
			    			break;
			    		case 1: 
			    			doHalfPress();
			    			break;
			    		case 2: 
			    			doMoveHead();
			    			break;
			    		case 3: 
			    			doTimeDelay();
			    			break;
			    		case 4: 
			    			doFlashLED();
			    			break;
	            		default: // should not happen
	            			toastLong("invalid activity code = " + item);
	            			break;
			    		}
			    		// Grows both arrays by one: length 2 becomes 3, indexes 0 and 1 are
			    		// copied, and index 2 gets the label with an empty command until the
			    		// dialog or screen fills it.
			    		int i, j = mListArray.length;
			    		String [] temp = new String [j + 1];
			    		String [] tempPrg = new String [j + 1];
	            		for (i=0; i < j; i++) {
			    			temp[i] = mListArray[i];
			    			tempPrg[i] = mPrgArray[i];
			    		}
			    		temp[i] = choices[item];
			    		tempPrg[i] = "";
			    		mPrgArray = tempPrg;
			    		mListArray = temp;
			    		mAdapter = new ArrayAdapter<String>(RYO.this, 
			        					android.R.layout.simple_list_item_single_choice,
				        				mListArray);
				    		setListAdapter(mAdapter);
				    		mClickedItem = i;
				    		getListView().setItemChecked(mClickedItem, true);
				    		setSelection(i);
			    	}	    	    
			    });		    	
			    AlertDialog alert = builder.create();
			    alert.show();
			}	        	
		});	  
        
        mDropElementButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dropItem();
			}
		});
        
        mEditElementButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mEditMode = true;
				// An empty list has nothing to edit.
				if (mListArray.length == 0) return;
				// The row label picks the dialog to reopen; repeat-marker labels match no choice,
				// so nothing opens for them.
				if(mListArray[mClickedItem].equals(choices[0])) doFireShutter();
				if(mListArray[mClickedItem].equals(choices[1])) doHalfPress();
				if(mListArray[mClickedItem].equals(choices[2])) doMoveHead();
				if(mListArray[mClickedItem].equals(choices[3])) doTimeDelay();
				if(mListArray[mClickedItem].equals(choices[4])) doFlashLED();
			}
		});
        
        mAddRepeatLoopButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Refuses a sixth loop, matching the five slots checkValidity reserves.
        		if (mLoopCount == 5) {
        			TimeLapseToTheMax.showOKAlert("Cant't make more than 5 nested loops", RYO.this);
        		} else {   	
			    	mWhichDialog = GETREPETITIONS;
					// The repetition dialog starts at "2".
					createAlertDialog(activityContext, "Enter number of times to repeat", 
							InputType.TYPE_CLASS_NUMBER,
							"2").show();
        		}
        	}
        });
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reports a cancel to the caller and closes the screen.
				Intent intent = new Intent();
				RYO.this.setResult(RESULT_CANCELED, intent);
		        finish();
			}
		});
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Remembers the tapped row for move, drop and edit.
    	mClickedItem = position;
    }


	// checks that every repeat loop has a body and that loops don't overlap
	private boolean checkValidity() {
    	// Returns true for a list without loops. Otherwise it pairs each RPT label with its END
    	// label and fails when a loop has no step between its markers or when a loop starts inside
    	// the one listed before it and ends after it.
    	int j, loopCount;
    	int k;
    	int i;
    	String num;
    	boolean valid = true;
    	
    	// Each RPT#n is paired with the first END#n found. The loop number is all between "RPT#"
    	// and ":".
    	if (mLoopCount >= 1) {
    		j = mListArray.length;
    		// Room for five RPT/END index pairs, matching the limit set by the add-repeat button.
    		int [][] loops = new int[5][2];
    		loopCount = 0;
	    	for (i = 0; i < j; i++) {
	    		if (mListArray[i].startsWith("RPT#")) {
	    			loops[loopCount][0] = i;
	    			// The loop number is the text between "RPT#" and the colon; for "RPT#12:3" it
	    			// is "12".
	    			num = mListArray[i].substring(4, mListArray[i].indexOf(':'));
	    			for (k = 0; k < j; k++) {
	    				if (mListArray[k].startsWith("END#")) {
	    					if (num.equals(mListArray[k].substring(4))) {
	    						loops[loopCount][1] = k;
	    						loopCount++;
	    						break;
	    					}
	    				}
	    			}
	    		}
	    	}
	    	for (i=0; i < loopCount; i++) {
	    		// An END directly after its RPT leaves no body: RPT at 2 and END at 3 gives 1,
	    		// which fails, while END at 4 passes.
	    		if (loops[i][1] - loops[i][0] < 2) return false;
	    		if (i > 0) {
	    			// Pairs (1,5) then (3,7) overlap, since the second starts inside the first and
	    			// ends after it, so the program fails; a nested pair (2,4) passes.
	    			if (loops[i][0] < loops[i - 1][1] && loops[i][1] > loops[i - 1][1]) return false;
	    		}
	    	}
    	}
		return valid;
	}
	
    private void log(String s) {
    }

	private void toastLong(String s) {
		// Toasts go through the package context rather than the activity.
		Toast.makeText(mPackageContext, s, Toast.LENGTH_LONG).show();
	}
	
	// builds the program string to be sent to the device
    private String buildProgramString() {
    	String prog = "";

		// Joins the commands with commas and strips the leading one: ["TD1", "P"] gives ",TD1,P"
		// and then "TD1,P"; an empty array gives "". Entries may hold commas themselves, so the
		// result is one flat comma list.
		for (int i = 0; i < mPrgArray.length; i++ ) {
			prog += "," + mPrgArray[i];
		}
	    if (prog.length() > 0) {
	    	prog = prog.substring(1);
	    }
    	return prog;
    }
    
	// mails the parameters
    public void sendEmail() {
    	String lat,lng, orientation;
    	
    	// create message text
    	Date date = new Date();
    	String msg;
		msg = "The following information was generated by TL-Plus, a product of The Gadget Works.\n\n ";
		msg += date.toString() + "\n\n";

		// extract latitude and longitude
		lat = "" + TimeLapseToTheMax.sLatitude;
		// Each value is cut to at most nine characters; "37.7749295123" becomes "37.774929", and
		// shorter text is kept whole.
		int latLen = 9;
		if (lat.length() < 9) latLen = lat.length();
		lng = "" + TimeLapseToTheMax.sLongitude;
		int lngLen = 9;
		if (lng.length() < 9) lngLen = lng.length();
		String latitude = lat.substring(0, latLen);
		String longitude = lng.substring(0, lngLen);
		msg += "Latitude = " + latitude + ", Longitude =" + longitude + "\n\n";
		
		// extract orientation
		orientation = "" + TimeLapseToTheMax.sSavedOrientation;
		int orientLen = 9;
		if (orientation.length() < 9) orientLen = orientation.length();
		orientation = orientation.substring(0, orientLen);
		
		msg += "Orientation = " + orientation + " degrees\n\n";
		// map link labelled with the current time
		String time = getTimeString(date.getHours(), date.getMinutes(), true); 
		time = time.replace(' ', '_');
		String link = "http://maps.google.com/maps?q=" + latitude + ",+" + longitude + "(" + time + ")" + "&iwloc=A&hl=en";
		msg += "Click the following link to see the location on a map: \n\n" + link + "\n\n";
		
    	// The program string goes into the mail only when the stored address equals this one fixed
    	// address.
    	if (TimeLapseToTheMax.sEmailAddress.equals("developer@mail.example")) {
			msg += "\nProgram = " + mProg + "\n\n";
		}
    		
    	// create and send email
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		String defaultEmail = TimeLapseToTheMax.sEmailAddress;
		intent.setData(Uri.parse("mailto:" + defaultEmail));
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "TL-Plus: Roll your own parameters");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
    }
    
    // sends the parameter string mProg to the device
	public void sendToRobot() {
		// Sends the string built by the OK handler.
		TimeLapseToTheMax.sendMessage(mProg);
	}

    // Loads the requested program from preferences. Returns null if program not found
    public String[] loadRYO(String fileName) {
    	// The "NOT" default tells a missing program (null) apart from a saved program with no
    	// steps.
    	String sArray = mRYOPreferences.getString(fileName + ROLLYOUROWN, "NOT");
    	if (sArray.equals("NOT")) {
    		// program not found
    		if(!fileName.equals(""))toastLong("No such program found");
    		return null;
    	}
    	// A stored empty string is a program with no steps.
    	return sArray.equals("") ? new String[0] : sArray.split(",");
    }
    
    // Loads the requested program string array from preferences. Returns null if program not found
    public String[] loadRYOPrg(String fileName) {
    	String sArray = mRYOPreferences.getString(fileName + ROLLYOUROWNPRG, "NOT");
    	if (sArray.equals("NOT")) {
    		return null;
    	}
    	// Program entries are joined with "/" because each entry can itself contain commas. The
    	// -1 keeps empty entries at the end, so there is one entry for each label.
    	return sArray.split("/", -1);
    }
    
    //for menu stuff
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.option_menu, menu);
    	return true;
    }    

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu choices are handled by MenuProcessor, which is given this activity and the
		// ROLLYOUROWN tag.
		MenuProcessor.doOption(item.getItemId(), this, ROLLYOUROWN);
		return true;
	}
	
	// default the am/pm template. If not needed, set to false
	private String getTimeString(int hours, int mins, boolean doAMPM) {
		// Equals hours % 12; 13 gives 1 and 0 gives 0.
		int hoursModulo12 = hours - (hours/12)*12;
		String AMPM = " AM";
		String returnStr;

		// Hours 12 through 23 are PM.
		if (hours > 11) {
			AMPM = " PM";
		}
		String minuteString = "" + mins;
		if (mins < 10) {
			minuteString = "0" + mins;
		}
		if(doAMPM) {
			String hourString = "" + hoursModulo12;
			if (hoursModulo12 < 10) {
				hourString = "0" + hoursModulo12;
			}
			// Midnight and noon both come out as "00" and are shown as 12, so 0:07 gives "12:07
			// AM" and 12:07 gives "12:07 PM".
			if (hourString.equals("00")) {
				hourString = "12";
			}
			returnStr = hourString + ":" + minuteString + AMPM;
		} else {
			// The 24-hour branch pads hours below 10, where hoursModulo12 equals hours: 7:05 gives
			// "07:05", while 15:30 gives "15:30".
			String hourString = "" + hours;
			if (hours < 10) {
				hourString = "0" + hoursModulo12;
			}
			returnStr = hourString + ":" + minuteString;
		}
		return returnStr;
	}
    
	public AlertDialog createAlertDialog(Context activityContext, String message, int inputType, String textValue) {
    	// Inflates the shared text-input layout, whose EditText carries the typed value to the OK
    	// handler.
    	LayoutInflater li = (LayoutInflater)activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.textinput, 
                (ViewGroup) findViewById(R.id.textinput_layout_root));
    	final EditText text = (EditText) layout.findViewById(R.id.textinput_EditText);
    	text.setInputType(inputType);
    	text.setText(textValue);
    	// Returning true consumes every editor action, so the keyboard action key neither submits
    	// nor closes the dialog.
    	text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    		    if (actionId == EditorInfo.IME_NULL)
    		      event.getAction();
    		    return true;
    		  }
    		});
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
    	builder.setView(layout);
    	// The dialog cannot be cancelled by other means, so it closes only through OK or Cancel,
    	// and each applies the drop rule for new steps.
    	builder.setMessage(message)
    		.setCancelable(false)
    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						// An empty entry shows an alert and, as a cancel does, drops a newly
    						// added step.
    						if(text.getText().toString().equals("")) {
    							TimeLapseToTheMax.showOKAlert("You must enter a value", RYO.this); 
    							if (!mEditMode && mWhichDialog != GETNAME && mWhichDialog != GETREPETITIONS) dropItem();
    							return;
    						}
    						switch (mWhichDialog) {
    						case GETNAME:
    							String name = text.getText().toString();
    							// Only a name accepted by checkName is saved; otherwise an alert
    							// shows and nothing is stored.
    							if (TimeLapseToTheMax.checkName(name) == true) { 
    								saveRYOControls(name);
    							} else {
    								TimeLapseToTheMax.showOKAlert("Badly formed name: " + name, RYO.this);
    							};
    							break;
    						case GETREPETITIONS:
    							// The repeat wraps the whole list. For ["Fire shutter"] with 3
    							// repeats and counter 0, the labels become ["RPT#1:3", "Fire
    							// shutter", "END#1"] and the commands become "L" plus the
    							// converted 3, the shutter command, then "P".
    							mRepetitions = text.getText().toString();
    				    		int i, j = mListArray.length;
    				    		mRepeatLoopCount++;
    				    		String [] temp = new String [j + 2];
    				    		String [] tempPrg = new String [j + 2];
    				    		temp[0] = "RPT#" + mRepeatLoopCount + ":" + mRepetitions;
    				    		double val = Double.parseDouble(mRepetitions);
    				    		String valStr = Exposures.convertNumbersToStrings(val);
    				    		tempPrg[0] = "L" + valStr;
		            			for (i=1; i < j + 1; i++) {
					    			temp[i] = mListArray[i - 1];
					    			tempPrg[i] = mPrgArray[i - 1];
					    		}
					    		temp[i] = "END#" + mRepeatLoopCount;
					    		tempPrg[i] = "P";
					    		mLoopCount++;
					    		mListArray = temp;
					    		mPrgArray = tempPrg;
			    				mAdapter = new ArrayAdapter<String>(RYO.this, 
		        					android.R.layout.simple_list_item_single_choice,
			        				mListArray);
				    			setListAdapter(mAdapter);
    							break;
    						case FIRESHUTTER:
    							val = Double.parseDouble(text.getText().toString());
    				    		valStr = Exposures.convertNumbersToStrings(val);
    							// The typed text is also kept as the default for the next shutter
    							// dialog; the half-press and delay branches below do the same.
    							mPrgArray[mClickedItem] = "E,FS,TD" + valStr + ",UF,G";
    							mFireShutterString = text.getText().toString();
    							break;
    						case HALFPRESS:
    							val = Double.parseDouble(text.getText().toString());
    				    		valStr = Exposures.convertNumbersToStrings(val);
    							mPrgArray[mClickedItem] = "E,TD" + valStr +",G";
    							mHalfPressString = text.getText().toString();
    							break;
    						case TIMEDELAY:
    							val = Double.parseDouble(text.getText().toString());
    				    		valStr = Exposures.convertNumbersToStrings(val);
    							mPrgArray[mClickedItem] = "TD" + valStr;
    							mTimeDelayString = text.getText().toString();
    							break;
    						default:
    							break;
    						}
    						
    					}
    				})
    		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						dialog.cancel();
    						// only a newly added element is dropped when its dialog is cancelled
    						if (!mEditMode && mWhichDialog != GETNAME && mWhichDialog != GETREPETITIONS) {
    							dropItem();
    						}
    					}
    				});
    		return builder.create();
    }
	
	// Names the program and saves all controls
    private void saveRYOControls(String name) {
    	// Rejects a name already in the comma list; when the list is still "NOT" there is nothing
    	// to compare.
    	mRYOName = name;
		String fileNameList = mRYOPreferences.getString(ROLLYOUROWNFILELIST, "NOT");
    	String[] split = fileNameList.split(",");
		if (!fileNameList.equals("NOT")) {
			for (int i=0; i < split.length; i++) {
				if(split[i].equals(mRYOName)) {
					TimeLapseToTheMax.showOKAlert("Name exists. Controls not saved", this);
					return;
				}
			}
		}
    	saveProgram(mRYOName);
    	
	}
    
    // Saves the program items to prefs and writes the program to a file
    void saveProgram(String fileName) {    	
    	// Saves under fileName. An empty name is not added to the name list but is still stored
    	// under the bare suffix keys.
    	int j = mListArray.length;
    	
		String fileNameList = mRYOPreferences.getString(ROLLYOUROWNFILELIST, "NOT");

		if (!fileName.equals("")) {
			if (fileNameList.equals("NOT")) {
				mRYOPrefsEditor.putString(ROLLYOUROWNFILELIST, fileName);
			} else {
				fileNameList += "," + fileName;
				mRYOPrefsEditor.putString(ROLLYOUROWNFILELIST, fileNameList);
			}
		}
		 
		String sArray = "";
		String sPrgArray = "";
		// Labels ["A", "B"] give "A,B"; commands ["E,TD1,G", "TD2"] give "E,TD1,G/TD2", using "/"
		// so the commas inside commands survive.
		for (int i=0; i < j; i++) {
			sArray += mListArray[i];
			sPrgArray += mPrgArray[i];
			if (i < j - 1) {
				sArray += ",";
				sPrgArray += "/";
			}
		}
		
		mRYOPrefsEditor.putString(fileName + ROLLYOUROWN, sArray);
		mRYOPrefsEditor.putString(fileName + ROLLYOUROWNPRG, sPrgArray);
		mRYOPrefsEditor.putInt(fileName + LISTCOUNT, mListCount);
    	mRYOPrefsEditor.putInt(fileName + LOOPCOUNT, mLoopCount);
		// commit writes every queued entry, including the name list updated above.
		mRYOPrefsEditor.commit();

		// also write program to SD card
		String sdFileName = fileName;
		// A named program goes into its own folder under ROLLYOUROWN, while an empty name writes
		// program.txt directly into ROLLYOUROWN.
		if (!sdFileName.equals("")) sdFileName = "/" + sdFileName;
		mProg = buildProgramString();
		if (mProg == null) mProg = "";
		FileManagement.writeToSDFile(ROLLYOUROWN + sdFileName, "program.txt", mProg);	    	
    }

    // Takes the values returned by the motion and flash LED screens
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled sub-screen drops the step it was adding, but keeps a step being edited.
    	if(resultCode == RESULT_CANCELED) {
    		if(!mEditMode) dropItem();
    	} else {
    		switch (requestCode) {
    		case SETMOTION:
    			// Reads back the same keys doMoveHead sent, then rebuilds the command for the
    			// selected slot.
    			mSpeedDown = data.getIntExtra("SPEEDDOWN", 100);
    			mSpeedUp = data.getIntExtra("SPEEDUP", 100);
    			mSpeedRight = data.getIntExtra("SPEEDRIGHT", 100);
    			mSpeedLeft = data.getIntExtra("SPEEDLEFT", 100);
    			mDurDown = data.getIntExtra("DURATIONDOWN", 100);
    			mDurUp = data.getIntExtra("DURATIONUP", 100);
    			mDurRight = data.getIntExtra("DURATIONRIGHT", 100);
    			mDurLeft = data.getIntExtra("DURATIONLEFT", 100);
    			mDownChecked = data.getBooleanExtra("DOWNCHECKED", false);
    			mUpChecked = data.getBooleanExtra("UPCHECKED", false);
    			mLeftChecked = data.getBooleanExtra("LEFTCHECKED", false);
    			mRightChecked = data.getBooleanExtra("RIGHTCHECKED", false);
    			mPrgArray[mClickedItem] = setMotionString();
    			break;
    			
    		case FLASHLED:
    			mFlashOnTime = data.getStringExtra(FLASHONTIME);
    			mFlashOffTime = data.getStringExtra(FLASHOFFTIME);
    			mFlashRepetitions = data.getStringExtra(FLASHREPITITIONS);
				// The flash screen returns text, which is parsed as a number before conversion.
				String onTime = Exposures.convertNumbersToStrings(Double.parseDouble(mFlashOnTime));
    			String reps = Exposures.convertNumbersToStrings(Double.parseDouble(mFlashRepetitions));
    			String offTime = Exposures.convertNumbersToStrings(Double.parseDouble(mFlashOffTime));
				// Wraps the flash in an L…P pair with the repeat count, the same opener and closer
				// a repeat loop uses.
				mPrgArray[mClickedItem] = "L" + reps + ",H,TD" + onTime + ",I,TD" + offTime + ",P";
    			break;
    		}
	    }
    }
    
    // fills out the program for move camera
    private String setMotionString() {
    	String motionString = "";
    	// Right wins over left and up wins over down, so at most one horizontal and one vertical
    	// move are emitted, horizontal first.
    	if(mRightChecked) {
    		double val = Double.parseDouble("" + mDurRight);
    		String valStr = Exposures.convertNumbersToStrings(val);
    		motionString = "MR" + mSpeedRight + ",TD" + valStr + ",XR" ;
    	} else if (mLeftChecked) {
    		double val = Double.parseDouble("" + mDurLeft);
    		String valStr = Exposures.convertNumbersToStrings(val);
    		motionString = "ML" + mSpeedLeft + ",TD" + valStr + ",XL" ;		
    	}
    	if(mUpChecked) {
    		double val = Double.parseDouble("" + mDurUp);
    		String valStr = Exposures.convertNumbersToStrings(val);
    		motionString += ",MU" + mSpeedUp + ",TD" + valStr + ",XU" ;		
    	} else if (mDownChecked) {
    		double val = Double.parseDouble("" + mDurDown);
    		String valStr = Exposures.convertNumbersToStrings(val);
    		motionString += ",MD" + mSpeedDown + ",TD" + valStr + ",XD" ;
    	}
    	// With only a vertical move the string starts ",MU…", so the leading comma is removed.
    	if(motionString.startsWith(",")) motionString = motionString.substring(1);
    	return motionString;
	}

	private void doFireShutter() {
		mWhichDialog = FIRESHUTTER;
		// The previous shutter value is shown as the starting text.
		createAlertDialog(activityContext, "Enter shutter pulse time   ",
				InputType.TYPE_CLASS_NUMBER,
				mFireShutterString).show();
	}
    
	private void doHalfPress() {
    	mWhichDialog = HALFPRESS;
		createAlertDialog(activityContext, "Enter pulse time           ", 
				InputType.TYPE_CLASS_NUMBER,
				mHalfPressString).show();
    }
    
	private void doMoveHead() {
		// Sends the current motion settings so the screen starts from them.
		Intent intent = new Intent(instanceContext,MotionParameters.class);
		intent.putExtra("SPEEDDOWN", mSpeedDown);
		intent.putExtra("SPEEDUP", mSpeedUp);
		intent.putExtra("SPEEDRIGHT", mSpeedRight);
		intent.putExtra("SPEEDLEFT", mSpeedLeft);
		intent.putExtra("DURATIONLEFT", mDurLeft);
		intent.putExtra("DURATIONDOWN", mDurDown);
		intent.putExtra("DURATIONUP", mDurUp);
		intent.putExtra("DURATIONRIGHT", mDurRight);
		intent.putExtra("RIGHTCHECKED", mRightChecked);
		intent.putExtra("LEFTCHECKED", mLeftChecked);
		intent.putExtra("UPCHECKED", mUpChecked);
		intent.putExtra("DOWNCHECKED", mDownChecked);
    	// The answer comes back through onActivityResult with request code SETMOTION.
    	instanceContext.startActivityForResult(intent, SETMOTION);
    }
	
	private void doTimeDelay() {
		mWhichDialog = TIMEDELAY;
		createAlertDialog(activityContext, "Enter delay time          ", 
				InputType.TYPE_CLASS_NUMBER,
				mTimeDelayString).show();
    }
    
	private void doFlashLED() {
		Intent intent = new Intent(instanceContext,FlashLED.class);
		intent.putExtra(FLASHONTIME, mFlashOnTime);
		intent.putExtra(FLASHOFFTIME, mFlashOffTime);
		intent.putExtra(FLASHREPITITIONS, mFlashRepetitions);
		// The answer comes back through onActivityResult with request code FLASHLED.
		instanceContext.startActivityForResult(intent, FLASHLED);   
   } 
	
	static void setInstanceTitle() {
    	instanceContext.setTitle(sTitle);    	
    }
    	
	// removes one item. If it is a repeat loop, removes its repeat and end markers
	void dropItem() {
		// Does nothing on an empty list.
		int i,j = mListArray.length;
		if (j == 0) return;
		String loopNo;
		// A selected END label is moved to its matching RPT row so the whole loop is removed.
		if(mListArray[mClickedItem].startsWith("END#", 0)) {
			loopNo = mListArray[mClickedItem].substring(4);
			for (int k = 0; k < j; k++) {
				if(mListArray[k].startsWith("RPT#" + loopNo + ":")) {
					mClickedItem = k;
				}
			}
		}
		boolean isRepeat = false;
		int firstToDelete = mClickedItem;
		// By default one row is removed, and the second copy range runs to the end.
		int secondToDelete = j - 1;
		String [] temp = new String [j - 1];
		String [] tempPrg = new String [j - 1];
		if(mLoopCount > 0)  {
			if(mListArray[mClickedItem].startsWith("RPT#", 0)) {
				isRepeat = true;
				loopNo = mListArray[mClickedItem].substring(4, mListArray[mClickedItem].indexOf(':'));
				for (i = 0; i < j; i++) {
					// For a loop, the second range stops just before the END row.
					if(mListArray[i].equals("END#" + loopNo)) {
						secondToDelete = i - 1;
					}
				}
				mLoopCount--;
				temp = new String [j - 2];
				tempPrg = new String [j - 2];
			}
		}
		// Copies the rows before the deleted one, then shifts by one, then for a loop by two: [A,
		// RPT#1:2, B, END#1, C] with RPT selected gives [A, B, C].
		for (i = 0; i < firstToDelete; i++) {
			tempPrg[i] = mPrgArray[i];
			temp[i] = mListArray[i];
		}			
		for (; i < secondToDelete; i++) {
			temp[i] = mListArray[i + 1];
			tempPrg[i] = mPrgArray[i + 1];
		}
		if(isRepeat) {
			for (; i < j - 2; i++) {
				temp[i] = mListArray[i + 2];
				tempPrg[i] = mPrgArray[i + 2];
			}
		}
		mListArray = temp;
		mPrgArray = tempPrg;
		mAdapter = new ArrayAdapter<String>(RYO.this, 
				android.R.layout.simple_list_item_single_choice,
				mListArray);
		setListAdapter(mAdapter);
		// Selects the last remaining row, or 0 when the list is empty.
		mClickedItem = Math.max(mListArray.length - 1, 0);
		getListView().setItemChecked(mClickedItem, true);
		setSelection(i);	
	}
	
}
