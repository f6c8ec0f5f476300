/*
 * Collects the settings for a time-lapse run (interval, duration, start delay, daily sleep window,
 * exposures, motor moves, wake-up pulse and ramps), turns them into one comma-separated command
 * string held in mProgram, and on the send button mails a summary and hands the string to
 * TimeLapseToTheMax.sendMessage. Buttons start helper activities or dialogs, onActivityResult and
 * the dialog handlers copy the answers into fields, and saveControls writes the fields to
 * SharedPreferences. Because onStart and onResume call loadControls, the preferences rather than
 * the fields are the lasting copy: anything not saved before the activity resumes is overwritten.
 * computeProgram is the core: it builds one node of exposure, motion and wait, then loops it with
 * L...P, unrolls ramped nodes one by one, or splits each day around the sleep window in doSleep.
 * Time values in the string are written by Exposures.convertNumbersToStrings and read back as up
 * to three comma-separated base-65536 parts.
 */
package com.telrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.Time;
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Date;

public class TimeLapse extends Activity {
	/**
	 * Root folder for program.txt files; the default set writes directly in it and each named set
	 * in a subfolder of the same name.
	 */
	public final static String sDirectoryName = "TIMELAPSE";
	/**
	 * Set in onCreate before TimeLapseToTheMax.initialize and setInstanceTitle, which reads it;
	 * holds the most recently created instance.
	 */
	static TimeLapse instanceContext = null;
	static String sTitle = "TL-Plus, a time-lapse sequence generator";
	private final static String TAG = "TimeLapse";
	/**
	 * Guards the log calls; log has an empty body, so they produce nothing either way.
	 */
	private static final boolean D = true;

	static SensorManager sm = null;
	Context activityContext;
	Context packageContext;
	/**
	 * The generated command string. Filled by computeProgram or doSleep, written to program.txt by
	 * saveControls when not empty, and read back from that file by loadControls.
	 */
	String mProgram = "";
	Button mSaveButton;
	Button mLoadButton;
	Button mSetExposuresButton;
	Button mCombinePrograms;
	Button mRamping;
	static LocationManager locationManager;
	LocationListener locationListener;
	Location location;
	String provider = LocationManager.GPS_PROVIDER;
	Button mDelayDaysButton;
	Button mDurationDaysButton;
	Button mIntervalFrequencyMultiplier;
	Button mDoItButton;
	EditText mNameEntry;
	/**
	 * Preferences from the package context and one editor kept for the activity's life;
	 * saveControls queues every value on the editor and commits at the end.
	 */
	SharedPreferences mTIMELAPSEPREFERENCES;
	SharedPreferences.Editor TIMELAPSEPREFSEditor;
	RadioGroup mSleepModeGroup;

	/**
	 * Motor speeds and durations per direction, copied into the MR/ML/MU/MD commands; each
	 * duration becomes the TD value inside its move. loadControls defaults the durations to 0, not
	 * the 100 used here.
	 */
	int mSpeedUp = 100;
	int mSpeedDown = 100;
	int mSpeedRight = 100;
	int mSpeedLeft = 100;
	int mDurUp = 100;
	int mDurDown = 100;
	int mDurRight = 100;
	int mDurLeft = 100;
	/**
	 * When nonzero, computeProgram puts E,TD<ms>,G ahead of every node's exposure.
	 */
	int mWakeUpPulseInMs = 0;
	/**
	 * Ramp amounts and curve styles per parameter. A value above 0 switches the ramp on (motion
	 * ramps also need their direction checked) and a style of 0 to 9 picks a computeFactor curve.
	 * Interval amounts are seconds, exposure amounts are stops, and motion amounts are added
	 * straight to the move time.
	 */
	float mExposureRampValue = 0;
	int mExposureRampStyle = 0;
	float mIntervalRampValue = 0;
	int mIntervalRampStyle = 0;
	float mUpRampValue = 0;
	int mUpRampStyle = 0;
	float mDownRampValue = 0;
	int mDownRampStyle = 0;
	float mRightRampValue = 0;
	int mRightRampStyle = 0;
	float mLeftRampValue = 0;
	int mLeftRampStyle = 0;
	boolean mRightChecked = false;
	boolean mLeftChecked = false;
	boolean mUpChecked = false;
	boolean mDownChecked = false;
	/**
	 * Toggled by its button and read by computeProgram and setControls; neither saveControls nor
	 * loadControls touches it, so it lasts only while this instance lives.
	 */
	boolean mSingleNodeMode = false;
	boolean mSleepMode = false;

	String mReturnValue;
	String mIntervalFrequencyUnitsValue;
	/**
	 * Kept as text; computeProgram parses it with Double.parseDouble.
	 */
	String mIntervalFrequencyMultiplierValue = "5";
	TextView mBeginAt;
	Time mCurrentTime;
	int mSleepFromMinutes = 0;
	int mSleepFromHours = 0;
	int mSleepToMinutes = 0;
	int mSleepToHours = 0;

	int mDurationDays = 0;
	int mDurationHours = 0;
	int mDurationMinutes = 0;
	int mDurationSeconds = 0;

	int mDelayDays = 0;
	int mDelayHours = 0;
	int mDelayMinutes = 0;
	int mDelaySeconds = 0;
	String mSetExposuresText;
	String mWakeUpPulseText;
	String mMotionParametersText;
	String mFireShutterString;
	String mSingleModeNodeText;
	String mExposureString;
	Button mSetMotionButton;
	Button mSetWakeupPulseButton;
	Button mSetSleepStartTimeButton;
	Button mSetSleepEndTimeButton;
	Button mSingleNodeButton;
	String mTimelapseName;
	Button mIntervalFrequencyUnits;
	
	/**
	 * Recomputed by each computeProgram call that reaches the interval branch and read by doDoIt
	 * to list the active ramps.
	 */
	boolean mDoIntervalRamp;
	boolean mDoExposureRamp;
	boolean mDoUpRamp;
	boolean mDoDownRamp;
	boolean mDoLeftRamp;
	boolean mDoRightRamp;

	/**
	 * Set from the Exposures result; when true, computeProgram adds shutter lag to every FS time
	 * and the send button checks for exposures below the minimum.
	 */
	boolean mBulbMode = false;
	/**
	 * Start-delay command as last built by computeProgram; the plain loop branch prepends it.
	 */
	String mDelayString = "";
	String mExposureTextString = "";
	int mExposureCount = 3;
	int mStopsBetweenExposures = 1;

	/**
	 * Three separate number spaces share these constants: request codes for startActivityForResult
	 * and onActivityResult, dialog ids for showDialog and onCreateDialog, and mWhichDialog
	 * selectors for createAlertDialog. A value only has to be unique within its own space, so
	 * repeated numbers clash only when both are used in the same one.
	 */
	static final int DONOTHING = 99;
	static final int SETMOTION = 8;
	static final int SETWAKEUPPULSE = 7;
	static final int SETEXPOSURES = 6;
	static final int REMOTECONTROL = 0;
	static final int CONTROLCHOICES = 16;
	static final int RAMPING = 17;
	static final int GETNAME = 0;
	static final int GETSLEEPSTARTTIME = 1;
	static final int GETSLEEPENDTIME = 2;
	static final int CONTROLSETNAME = 3;
	static final int CONNECTBT = 3;
	static final int GETNUMBER = 4;
	static final int DELAY = 5;
	static final int DURATION = 6;
	static final int GETDURATIONDAYS = 9;
	static final int GETDELAYDAYS = 10;
	static final int DAYHOURMINSEC = 10;
	static final int GETFREQMULTIPLIER = 13;
	static final int CUSTOMPROGRAM = 14;
	static final int COMBINEPROGRAMS = 15;

	/**
	 * Keys for Intent extras exchanged with the helper activities; several also serve as
	 * preference key suffixes in saveControls and loadControls.
	 */
	static final String WHYCALLED = "WHYCALLED";
	static final String DAYS = "DAYS";
	static final String HOURS = "HOURS";
	static final String MINUTES = "MINUTES";
	static final String SECONDS = "SECONDS";
	static final String WHICH = "WHICH";
	static final String BULBMODE = "BULBMODE";
	static final String EXPOSURESTRING = "EXPOSURESTRING";
	static final String EXPOSURERAMPVALUE = "EXPOSURERAMPVALUE";
	static final String EXPOSURERAMPSTYLE = "EXPOSURERAMPSTYLE";
	static final String INTERVALRAMPVALUE = "INTERVALRAMPVALUE";
	static final String INTERVALRAMPSTYLE = "INTERVALRAMPSTYLE";
	static final String UPRAMPVALUE = "UPRAMPVALUE";
	static final String UPRAMPSTYLE = "UPRAMPSTYLE";
	static final String DOWNRAMPVALUE = "DOWNRAMPVALUE";
	static final String DOWNRAMPSTYLE = "DOWNRAMPSTYLE";
	static final String RIGHTRAMPVALUE = "RIGHTRAMPVALUE";
	static final String RIGHTRAMPSTYLE = "RIGHTRAMPSTYLE";
	static final String LEFTRAMPVALUE = "LEFTRAMPVALUE";
	static final String LEFTRAMPSTYLE = "LedftRampStyle";

	/**
	 * Preference key suffixes. Each is appended to a control-set name, or to an empty string for
	 * the default set, so every named set gets its own copy of every key.
	 */
	static final String DelayHoursText = "DelayHoursText";
	static final String DelayHoursInt = "DelayHoursInt";
	static final String DelayDaysText = "DelayDaysText";
	static final String DelayDaysInt = "DelayDaysInt";
	static final String DelayMinutesText = "DelayMinutesText";
	static final String DelayMinutesInt = "DelayMinutesInt";
	static final String DelaySecondsText = "DelaySecondsText";
	static final String DelaySecondsInt = "DelaySecondsInt";
	static final String DurationMinutesText = "DurationMinutesText";
	static final String DurationMinutesInt = "DurationMinutesInt";
	static final String DurationSecondsText = "DurationSecondsText";
	static final String DurationSecondsInt = "DurationSecondsInt";
	static final String DurationHoursText = "DurationHoursText";
	static final String DurationHoursInt = "DurationHoursInt";
	static final String DurationDaysText = "DurationDaysText";
	static final String DurationDaysInt = "DurationDaysInt";
	/**
	 * Key of a single string listing saved set names joined by commas; a missing entry reads as
	 * the sentinel "NOT".
	 */
	static final String TIMELAPSEFILELIST = "TimeLapseControls";
	static final String Program = "Program";
	static final String SleepFromHoursInt = "SleepFromHoursInt";
	static final String SleepFromMinutesInt = "SleepFromMinutesInt";
	static final String SleepToHoursInt = "SleepToHoursInt";
	static final String SleepToMinutesInt = "SleepToMinutesInt";
	static final String TIMELAPSEPREFS = "TIMELAPSEPREFS";
	static final String FrequencyUnits = "FrequencyUnits";
	static final String FrequencyMultiplier = "FrequencyMultiplier";
	static final String UpSpeedInt = "UpSpeedInt";
	static final String DownSpeedInt = "DownSpeedInt";
	static final String RightSpeedInt = "RightSpeedInt";
	static final String LeftSpeedInt = "LeftSpeedInt";
	static final String UpDurationInt = "UpDurationInt";
	static final String DownDurationInt = "DownDurationInt";
	static final String RightDurationInt = "RightDurationInt";
	static final String LeftDurationInt = "LeftDurationInt";
	static final String UpChecked = "UpChecked";
	static final String DownChecked = "DownChecked";
	static final String RightChecked = "RightChecked";
	static final String LeftChecked = "LeftChecked";
	static final String WakeUpMillisInt = "WakeUpMillisInt";
	static final String ExposureParamsText = "ExposureParamsText";
	static final String ExposureString = "ExposureString";
	static final String SleepMode = "SleepMode";
	static final String DOWNCHECKED = "DOWNCHECKED";
	static final String SPEEDDOWN = "SPEEDDOWN";
	static final String UPCHECKED = "UPCHECKED";
	static final String SPEEDUP = "SPEEDUP";
	static final String RIGHTCHECKED = "RIGHTCHECKED";
	static final String SPEEDRIGHT = "SPEEDRIGHT";
	static final String LEFTCHECKED = "LEFTCHECKED";
	static final String DURATIONLEFT = "DURATIONLEFT";
	static final String DURATIONUP = "DURATIONUP";
	static final String DURATIONDOWN = "DURATIONDOWN";
	static final String DURATIONRIGHT = "DURATIONRIGHT";
	static final String SPEEDLEFT = "SPEEDLEFT";

	/**
	 * Unit labels shown in the picker; computeProgram converts by comparing these exact strings,
	 * so a label it does not know leaves the interval at 0.
	 */
	private static final String[] sIntervalUnits = { "Milliseconds", "Seconds",
			"Minutes", "Hours", "Days" };
	ArrayAdapter<String> intervalUnitArray;

	String mDurationDaysText;
	String mDurationHoursText;
	String mDurationMinutesText;
	String mDurationSecondsText;
	String mDelayDaysText;
	String mDelayHoursText;
	String mDelayMinutesText;
	String mDelaySecondsText;
	String mSleepStartText;
	String mSleepStopText;

	/**
	 * Start delay in seconds and total run time in milliseconds, recomputed by loadControls from
	 * the saved day, hour, minute and second ints; the interval in milliseconds is set by
	 * computeProgram.
	 */
	double mInitialDelayInSeconds = 0;
	double mTotalDurationInMs = 0;
	double mIntervalTimeInMs;

	/**
	 * Wires every button to its handler; the fields themselves are filled later by loadControls in
	 * onStart and onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timelapse);
		activityContext = this;
		try {
			// packageContext is used below for preferences, intents and toasts.
			packageContext = createPackageContext("com.telrirex", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Must be set before setInstanceTitle, which reads the static field.
		instanceContext = this;
		TimeLapseToTheMax.initialize(instanceContext);
		setInstanceTitle();
		mTIMELAPSEPREFERENCES = packageContext.getSharedPreferences(
				TIMELAPSEPREFS, Context.MODE_PRIVATE);
		TIMELAPSEPREFSEditor = mTIMELAPSEPREFERENCES.edit();
		mIntervalFrequencyUnits = (Button) findViewById(R.id.intervalFrequencyUnits);
		mIntervalFrequencyMultiplier = (Button) findViewById(R.id.intervalFrequencyMultiplier);
		mDelayDaysButton = (Button) findViewById(R.id.delayDaysButton);
		mDurationDaysButton = (Button) findViewById(R.id.durationDaysButton);
		mDoItButton = (Button) findViewById(R.id.button_OKTimeLapse);
		mLoadButton = (Button) findViewById(R.id.button_LoadTimeLapse);
		mSaveButton = (Button) findViewById(R.id.button_SaveTimeLapse);
		mSetSleepStartTimeButton = (Button) findViewById(R.id.button_SetStartTime);
		mSetSleepEndTimeButton = (Button) findViewById(R.id.button_SetEndTime);
		mSetExposuresButton = (Button) findViewById(R.id.setExposuresButton);
		mSingleNodeButton = (Button) findViewById(R.id.SingleNode);
		mSetMotionButton = (Button) findViewById(R.id.setMotionButton);
		mSetWakeupPulseButton = (Button) findViewById(R.id.setWakeupPulseButton);
		mSleepModeGroup = (RadioGroup) findViewById(R.id.sleepGroup);
		mCombinePrograms = (Button) findViewById(R.id.button_combinePrograms);
		mRamping = (Button) findViewById(R.id.button_ramping);

		// Mirrors the radio choice into mSleepMode and the buttons: sleep times are editable only
		// when sleep is on, and the delay button only when it is off. setControls fires this
		// listener too when its check call changes the selection.
		mSleepModeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.sleepYes) {
							mSleepMode = true;
							mSetSleepStartTimeButton.setEnabled(true);
							mSetSleepEndTimeButton.setEnabled(true);
							mDelayDaysButton.setEnabled(false);
						} else if (checkedId == R.id.sleepNo) {
							mSleepMode = false;
							mSetSleepStartTimeButton.setEnabled(false);
							mSetSleepEndTimeButton.setEnabled(false);
							mDelayDaysButton.setEnabled(true);
						}
					}
				});

		mSingleNodeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// setControls reapplies the enabled states, disabling the duration, interval and
				// sleep-time buttons while single-node mode is on.
				mSingleNodeMode = !mSingleNodeMode;
				if (mSingleNodeMode) {
					mSingleNodeButton.setText("Single node mode:\n On");
				} else {
					mSingleNodeButton.setText("Single node mode:\noff");
				}
				setControls();
			}
		});

		mIntervalFrequencyMultiplier.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Set before building the dialog, because its OK handler reads mWhichDialog when
				// clicked, not when created.
				mWhichDialog = GETFREQMULTIPLIER;
				AlertDialog alertDialog = createAlertDialog(activityContext,
						"Enter frequency multiplier       ",
						InputType.TYPE_CLASS_NUMBER,
						mIntervalFrequencyMultiplierValue);
				alertDialog.show();
			}
		});

		mIntervalFrequencyUnits.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String[] items = sIntervalUnits;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						activityContext);
				builder.setTitle("Frequency units");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Stores the exact label, which computeProgram later matches against the
						// unit names.
						mIntervalFrequencyUnitsValue = items[item];
						mIntervalFrequencyUnits
								.setText(mIntervalFrequencyUnitsValue);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		mDoItButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// computeProgram returns 0 on success or a code from 1 to 5 that
				// reportComputeError turns into an alert.
				int computeErrVal = computeProgram();
				if (computeErrVal > 0) {
					reportComputeError(computeErrVal);
				} else {
					// In bulb mode computeProgram has already added shutter lag, so testTooShort
					// compares the lengthened times against the minimum.
					boolean tooShort = false;
					if (mBulbMode) { // Do the check if bulb mode on
						tooShort = testTooShort(mProgram);
					}
					if (tooShort) {
						// The user may send anyway; No simply closes the dialog and nothing is
						// sent.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								activityContext)
								.setMessage(
										"Some exposures too short for bulb mode. Continue anyway?")
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												doDoIt();
											}
										})
								.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												return;
											}
										});
						builder.create().show();

					} else {
						doDoIt();
					}
				}
			}

			// Builds a plain-text summary of the current settings, opens an email app addressed to
			// the configured address, then passes mProgram to TimeLapseToTheMax.sendMessage.
			void doDoIt() {
				String msg;
				Date d = new Date();
				msg = "The following information was generated by TL-Plus, a product of Northwind Devices\n\n "
						+ d.toString() + "\n\n";
				// Coordinates are cut to at most 9 characters; for example -122.4194155 becomes
				// -122.4194, and a shorter string is kept whole.
				String lat = ""+TimeLapseToTheMax.sLatitude;
				int latLen = 9;
				if (lat.length()<9)
					latLen = lat.length();
				String lng = ""+TimeLapseToTheMax.sLongitude;
				int lngLen = 9;
				if (lng.length()<9)
					lngLen = lng.length();
				String latitude = lat.substring(0,latLen);
				String longitude = lng.substring(0,lngLen);
				msg += "Latitude = "+latitude+", Longitude ="+longitude+"\n\n";
				// The saved orientation gets the same 9-character cut.
				String orientation = ""+TimeLapseToTheMax.sSavedOrientation;
				int orientLen = 9;
				if (orientation.length()<9)
					orientLen = orientation.length();
				orientation = orientation.substring(0,orientLen);
				msg += "Orientation = "+orientation+" degrees\n\n";
				// Spaces become underscores so the label can sit inside the URL; 14:05 gives
				// 02:05_PM.
				String time = getTimeString(d.getHours(),d.getMinutes(),true);
				time  = time.replace(' ', '_');
				String link = "http://maps.google.com/maps?q="+latitude+",+"+longitude+"("+time+")&iwloc=A&hl=en";
				msg += "Click the following link to see the location on a map: \n\n"+link+"\n\n";
				msg = msg + "Frequency = " + mIntervalFrequencyMultiplierValue
						+ " " + mIntervalFrequencyUnitsValue + "\n\n";
				msg = msg + "Duration = " + mDurationDays + " days, "
						+ mDurationHoursText + " hours, " + mDurationMinutesText
						+ " minutes, " + mDurationSecondsText + " seconds\n\n";

				msg = msg + "Delay = " + mDelayDays + " days, "
						+ mDelayHoursText + " hours, " + mDelayMinutesText
						+ " minutes, " + mDelaySecondsText + " seconds\n\n";
				msg = msg + "Wakeup pulse = " + mWakeUpPulseInMs + " ms\n\n";

				if (mSleepMode) {
					msg = msg + " Sleep mode is activated.\n  Sleep start time = "
							+ mSleepStartText + "\n\n Sleep end time = "
							+ mSleepStopText + "\n\n";
				} else {
					msg = msg + "Sleep mode is off\n\n";
				}
				msg = msg + "Exposure params = " + mExposureTextString + "\n\n";
				msg = msg + "Motion = " + mMotionParametersText + "\n\n";
				msg = msg + "Ramping: \n";
				if (mDoExposureRamp) {
					msg = msg + "    Exposure changing " + mExposureRampValue
							+ " stops, "
							+ getRampDescr(mExposureRampStyle) + "\n";
				}
				if (mDoIntervalRamp) {
					msg = msg + "    Interval from: " + (mIntervalTimeInMs/1000.0)
							+ ", changing " + mIntervalRampValue
							+ " seconds, "
							+ getRampDescr(mIntervalRampStyle) + "\n";
				}
				if (mDoUpRamp) {
					msg = msg +"    Up duration from: " + mUpRampValue
							+ ", "
							+ getRampDescr(mUpRampStyle) + "\n";
				}
				if (mDoDownRamp) {

					msg = msg +"    Down motion: duration = " + mDownRampValue
							+ ", "
							+ getRampDescr(mDownRampStyle) + "\n";
				}
				if (mDoRightRamp) {
					msg = msg +"    Right motion: duration = " + mRightRampValue
							+ ", "
							+ getRampDescr(mRightRampStyle) + "\n";
				}
				if (mDoLeftRamp) {
					msg = msg +"    Left motion: duration = " + mLeftRampValue
							+ ", "
							+ getRampDescr(mLeftRampStyle) + "\n";
				}
				msg = msg + "\n\n";

				// The raw program text is included only for one specific configured address; every
				// summary gets the program length.
				if (TimeLapseToTheMax.sEmailAddress.equals("owner@mail.example")) {
					msg = msg+"Program = " + mProgram + "\n\n";
				}
				msg = msg + "Program length = " + mProgram.length() + "\n\n";

				// ACTION_SENDTO with a mailto URI is handled by email apps; FLAG_ACTIVITY_NEW_TASK
				// starts the chosen app as a new task.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				String defaultEmail = TimeLapseToTheMax.sEmailAddress;
				intent.setData(Uri.parse("mailto:" + defaultEmail));
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"TL-Plus output");
				intent.putExtra(Intent.EXTRA_TEXT, msg);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(intent);
				// Runs right after the email intent is started; it does not wait for the mail to
				// be sent.
				TimeLapseToTheMax.sendMessage(mProgram);
			}
		});

		mLoadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// "NOT" is the sentinel for an empty set list.
				String s = mTIMELAPSEPREFERENCES.getString(TIMELAPSEFILELIST,
						"NOT");
				if (s.equals("NOT")) {
					TimeLapseToTheMax.showOKAlert(
							"There are no saved control sets", TimeLapse.this);
				} else {
					// Put all the keys into an array so we can make a menu out
					// of it.
					final String[] items = s.split(",");

					AlertDialog.Builder builder = new AlertDialog.Builder(
							activityContext);
					builder.setTitle("Pick a saved control set");
					builder.setItems(items,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									// loadControls copies the named set into the fields and the
									// buttons; the save below then writes them under the default
									// keys, so the next onResume reloads that set.
									String selected = items[item];
									loadControls(selected);
									// Once it's been loaded, save it as default
									saveControls("");
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
		mSaveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The program is rebuilt first so saveControls can store a current program.txt
				// with the named set; a failing compute shows its alert and no name is asked.
				int computeErrVal = computeProgram();
				if (computeErrVal > 0) {
					reportComputeError(computeErrVal);
				} else {
					mWhichDialog = GETNAME;
					AlertDialog alertDialog = createAlertDialog(activityContext,
							"What do you want to name this control set?",
							InputType.TYPE_CLASS_TEXT, "");
					alertDialog.show();
				}
			}
		});
		mSetSleepStartTimeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// showDialog builds the dialog through onCreateDialog on first use and reuses it
				// afterwards.
				showDialog(GETSLEEPSTARTTIME);
			}
		});
		mSetSleepEndTimeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(GETSLEEPENDTIME);
			}
		});
		mDelayDaysButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Current texts are passed as starting values; WHYCALLED comes back with the
				// result, and onActivityResult treats "delay" as the delay and any other value as
				// the duration.
				Intent intent = new Intent(packageContext, DayHourMinSec.class);
				intent.putExtra(WHYCALLED, "delay");
				intent.putExtra(DAYS, mDelayDaysText);
				intent.putExtra(HOURS, mDelayHoursText);
				intent.putExtra(MINUTES, mDelayMinutesText);
				intent.putExtra(SECONDS, mDelaySecondsText);
				startActivityForResult(intent, DAYHOURMINSEC);
			}
		});
		mDurationDaysButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(packageContext, DayHourMinSec.class);
				intent.putExtra(WHYCALLED, "Duration");
				intent.putExtra(DAYS, mDurationDaysText);
				intent.putExtra(HOURS, mDurationHoursText);
				intent.putExtra(MINUTES, mDurationMinutesText);
				intent.putExtra(SECONDS, mDurationSecondsText);
				startActivityForResult(intent, DAYHOURMINSEC);
			}
		});
		mSetExposuresButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// No current settings are sent; the result returns the exposure command string,
				// its display text and the bulb flag.
				Intent intent = new Intent(packageContext, Exposures.class);
				intent.putExtra("TESTING", "Testing");

				startActivityForResult(intent, SETEXPOSURES);
			}
		});
		mRamping.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The result comes back under RAMPING with the same keys.
				Intent intent = new Intent(packageContext, Ramping.class);
				intent.putExtra(INTERVALRAMPVALUE, mIntervalRampValue);
				intent.putExtra(INTERVALRAMPSTYLE, mIntervalRampStyle);
				intent.putExtra(EXPOSURERAMPVALUE, mExposureRampValue);
				intent.putExtra(EXPOSURERAMPSTYLE, mExposureRampStyle);
				intent.putExtra(UPRAMPVALUE, mUpRampValue);
				intent.putExtra(UPRAMPSTYLE, mUpRampStyle);
				intent.putExtra(DOWNRAMPVALUE, mDownRampValue);
				intent.putExtra(DOWNRAMPSTYLE, mDownRampStyle);
				intent.putExtra(RIGHTRAMPVALUE, mRightRampValue);
				intent.putExtra(RIGHTRAMPSTYLE, mRightRampStyle);
				intent.putExtra(LEFTRAMPVALUE, mLeftRampValue);
				intent.putExtra(LEFTRAMPSTYLE, mLeftRampStyle);
				startActivityForResult(intent, RAMPING);
			}
		});
		mCombinePrograms.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Started with no extras.
				Intent intent = new Intent(packageContext,
						CombinePrograms.class);
				startActivityForResult(intent, COMBINEPROGRAMS);
			}
		});
		mSetMotionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(packageContext,
						MotionParameters.class);
				intent.putExtra(SPEEDDOWN, mSpeedDown);
				intent.putExtra(SPEEDUP, mSpeedUp);
				intent.putExtra(SPEEDRIGHT, mSpeedRight);
				intent.putExtra(SPEEDLEFT, mSpeedLeft);
				intent.putExtra(DURATIONLEFT, mDurLeft);
				intent.putExtra(DURATIONDOWN, mDurDown);
				intent.putExtra(DURATIONUP, mDurUp);
				intent.putExtra(DURATIONRIGHT, mDurRight);
				intent.putExtra(RIGHTCHECKED, mRightChecked);
				intent.putExtra(LEFTCHECKED, mLeftChecked);
				intent.putExtra(UPCHECKED, mUpChecked);
				intent.putExtra(DOWNCHECKED, mDownChecked);
				startActivityForResult(intent, SETMOTION);
			}
		});
		mSetWakeupPulseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Numeric input; the OK handler parses it and keeps the old pulse when the number
				// does not fit an int.
				mWhichDialog = SETWAKEUPPULSE;
				AlertDialog alertDialog = createAlertDialog(activityContext,
						"Enter duration of wakeup pulse in ms",
						InputType.TYPE_CLASS_NUMBER, mWakeUpPulseText);
				alertDialog.show();
			}
		});
	}

	/**
	 * Formats a 24-hour time. With doAMPM it returns 12-hour hh:mm plus AM or PM: 0:05 gives 12:05
	 * AM, 13:07 gives 01:07 PM, 12:00 gives 12:00 PM. Without it the hour stays in 24-hour form
	 * with a leading zero below 10, so 9:30 gives 09:30 and 14:05 gives 14:05.
	 */
	private String getTimeString(int hours, int mins, boolean doAMPM) {
		String hourString;
		int hoursModulo12;

		// Same value as hours % 12.
		hoursModulo12 = hours - (hours / 12) * 12;
		String AMPM = " AM";
		if (hours > 11)
			AMPM = " PM";
		String returnStr;
		String minuteString = "" + mins;
		if (mins < 10)
			minuteString = "0" + mins;
		if (doAMPM) {
			hourString = "" + hoursModulo12;
			if (hoursModulo12 < 10)
				hourString = "0" + hoursModulo12;	
			if (hourString.equals("00"))
				hourString = "12";
			returnStr = hourString+":"+minuteString+AMPM;
			
		} else {
			hourString = "" + hours;
			if (hours < 10)
				hourString = "0" + hoursModulo12;
			returnStr = hourString+":"+minuteString;
		}

		return returnStr;
	}

	/**
	 * Called when the start-time picker is confirmed; stores the hour and minute that doSleep and
	 * saveControls use and refreshes the button text.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetSleepStartListener = new TimePickerDialog.
			OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			mSleepFromMinutes = minute;
			mSleepFromHours = hour;
			mSleepStartText = getTimeString(mSleepFromHours,mSleepFromMinutes,true);
			mSetSleepStartTimeButton.setText("Sleep from\n" + mSleepStartText);
		}
	};

	/**
	 * Same as the start listener, for the end of the sleep window.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetSleepStopListener = new TimePickerDialog.
			OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			mSleepToMinutes = minute;
			mSleepToHours = hour;
			mSleepStopText = getTimeString(mSleepToHours,mSleepToMinutes,true);
			mSetSleepEndTimeButton.setText("Sleep until\n" + mSleepStopText);
		}
	};

	/**
	 * Builds the two sleep-time pickers from the stored hours and minutes; false selects a 12-hour
	 * display. Any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog returnDialog = null;
		switch (id) {
		case GETSLEEPSTARTTIME:
			returnDialog = new TimePickerDialog(this,
					mTimeSetSleepStartListener, mSleepFromHours, mSleepFromMinutes,
					false);
			break;
		case GETSLEEPENDTIME:
			returnDialog = new TimePickerDialog(this,
					mTimeSetSleepStopListener, mSleepToHours, mSleepToMinutes,
					false);
			break;
		}
		return returnDialog;
	}

	/**
	 * Builds a program that alternates shooting and sleeping over mDurationDays, starting from the
	 * current wall-clock time, with all times in minutes since midnight. Example: sleep 22:00 to
	 * 06:00 (1320 to 360) at 23:30 (1410): the window crosses midnight and the time is past 1320,
	 * so the run starts asleep and the next transition is 360 + 1440 - 1410 = 390 minutes away;
	 * sleep lasts 480 minutes and the daily run 960. The program waits 390 minutes, then loops
	 * mDurationDays - 1 days of shooting followed by sleeping.
	 */
	private void doSleep(String exposureSeq, double timePerNode) {
		int minutesTillNextTransition;

		mCurrentTime = new Time();
		mCurrentTime.set(System.currentTimeMillis());
		int currentHour = mCurrentTime.hour;
		int currentMinute = mCurrentTime.minute;
		int currentTimeInMinutes = currentHour * 60 + currentMinute;
		int sleepFromTimeInMinutes = mSleepFromMinutes + (mSleepFromHours * 60);
		int sleepTillTimeInMinutes = mSleepToMinutes + (mSleepToHours * 60);
		int minutesInADay = 1440;
		// The three tests cover a same-day window, and for a window crossing midnight the part
		// before and the part after midnight. Comparisons are strict, so a time exactly on a
		// boundary counts as awake.
		boolean currentlyInSleepPeriod;

		// Currently in sleep period so need to sleep till told to wake up
		if ((sleepFromTimeInMinutes < currentTimeInMinutes
				&& sleepTillTimeInMinutes > currentTimeInMinutes)
				|| (sleepFromTimeInMinutes < currentTimeInMinutes && sleepTillTimeInMinutes < sleepFromTimeInMinutes)
				|| (sleepTillTimeInMinutes > currentTimeInMinutes && sleepFromTimeInMinutes > sleepTillTimeInMinutes)) {
			currentlyInSleepPeriod = true;
		} else {
			currentlyInSleepPeriod = false;
		}

		// Minutes until the next start or end of the window, wrapping past midnight when both
		// boundaries are already behind.
		if (sleepFromTimeInMinutes > sleepTillTimeInMinutes) {
			// Sleep time crosses midnight
			if (currentTimeInMinutes < sleepTillTimeInMinutes) {
				minutesTillNextTransition = sleepTillTimeInMinutes
						- currentTimeInMinutes;
			} else if ((currentTimeInMinutes < sleepFromTimeInMinutes)) {
				minutesTillNextTransition = sleepFromTimeInMinutes
						- currentTimeInMinutes;
			} else {
				minutesTillNextTransition = (sleepTillTimeInMinutes + minutesInADay)
						- currentTimeInMinutes;
			}
		} else {
			// Both times occur in same day
			if (currentTimeInMinutes < sleepFromTimeInMinutes) {
				minutesTillNextTransition = sleepFromTimeInMinutes
						- currentTimeInMinutes;
			} else if (currentTimeInMinutes < sleepTillTimeInMinutes) {
				minutesTillNextTransition = sleepTillTimeInMinutes
						- currentTimeInMinutes;
			} else {
				minutesTillNextTransition = (sleepFromTimeInMinutes + minutesInADay)
						- currentTimeInMinutes;
			}
		}

		// Sleep length and daily run length; the run length is what is left of 1440 minutes.
		int totalSleepTimeInMinutes;
		if (sleepFromTimeInMinutes > sleepTillTimeInMinutes) {
			totalSleepTimeInMinutes = (sleepTillTimeInMinutes - sleepFromTimeInMinutes)
					+ minutesInADay;
		} else {
			totalSleepTimeInMinutes = (sleepTillTimeInMinutes - sleepFromTimeInMinutes);
		}
		int totalRunTimeInMinutes = minutesInADay - totalSleepTimeInMinutes;

		double totalSleepTimeInMillis = totalSleepTimeInMinutes * 60000.0;
		// Integer product, at most 60000 * 1440 = 86,400,000, which fits in an int.
		double totalRunTimeInMillis = 60 * 1000 * totalRunTimeInMinutes;

		String totalSleepPeriodString = "TD"
				+ Exposures.convertNumbersToStrings(totalSleepTimeInMillis);
		Double timeTillNextTransition = minutesTillNextTransition * 60000.0;
		String timeTillNextTransitionString = "TD"
				+ Exposures.convertNumbersToStrings(timeTillNextTransition);

		// Asleep now: the program opens with one wait until wake-up.
		if (currentlyInSleepPeriod) {
			mProgram = timeTillNextTransitionString;
		} else {
			// Not in sleep period so do till it's time to go to sleep
			double iterations = Math.floor(timeTillNextTransition / timePerNode);
			String iterationString = Exposures
					.convertNumbersToStrings(iterations);
			mProgram = ("L" + iterationString + "," + exposureSeq) + "P";

			double adjustment = timeTillNextTransition - (iterations * timePerNode);
			if (adjustment > 0.5) { // Needed because of rounding error
				mProgram = mProgram + ",TD"
						+ Exposures.convertNumbersToStrings(adjustment);
			}
			mProgram = mProgram + "," + totalSleepPeriodString;
		}

		// Now deal with one *whole* day
		double iterations = Math.floor(totalRunTimeInMillis / timePerNode);
		String iterationString = Exposures.convertNumbersToStrings(iterations);
		String runTime = ("L" + iterationString + "," + exposureSeq) + "P";

		// Remainders of half a millisecond or less are dropped; for 960 run minutes at a 5000 ms
		// interval, 57,600,000 / 5000 = 11,520 nodes leave no remainder.
		double adjustment = totalRunTimeInMillis - (iterations * timePerNode);
		if (adjustment > 0.5) { // Needed because of rounding error
			runTime = runTime + ",TD"
					+ Exposures.convertNumbersToStrings(adjustment);
		}

		String oneDaysWork = runTime + "," + totalSleepPeriodString;
		// The first day is the partial one built above, so only mDurationDays - 1 whole days are
		// looped.
		int numDays = mDurationDays - 1;
		mProgram = mProgram + "," + "L" + numDays + "," + oneDaysWork + ",P";
		if (mBulbMode) { // Do the massage if bulb mode
			mProgram = applyShutterLag(mProgram);
		}


	}

	/**
	 * Rebuilds mProgram from the fields and returns 0 on success, 1 for zero duration, 2 when a
	 * node does not fit in its interval, 3 when the duration is shorter than one interval, 4 when
	 * no exposure is set, or 5 when exposure ramping is asked without bulb mode. Single-node mode
	 * builds one node; ramping unrolls every node; otherwise sleep mode goes to doSleep or a plain
	 * L...P loop is built.
	 */
	private int computeProgram() {
		String moveStr;
		double totalTimePerNode;
		double intervalTime;
		double intervalDelay;
		String delayString;
		String finalExpStr = "";

		// An empty exposure string or one still reading "Not yet set" counts as unset.
		if (mExposureString.equals("") || mExposureString.contains("Not yet set")) {
			toastLong("Exposure not set ");
			return 4;
		}
		finalExpStr = mExposureString;

		// Delay in milliseconds, so 90 seconds becomes a TD of 90000.
		delayString = "TD"
				+ Exposures.convertNumbersToStrings(mInitialDelayInSeconds
						* 1000);
		mDelayString = delayString;
		// The wake-up prefix writes the pulse as a plain decimal rather than through
		// convertNumbersToStrings.
		if (mWakeUpPulseInMs != 0) {
			String wakeUpString = "E" + ",TD" + mWakeUpPulseInMs + ",G";
			finalExpStr = wakeUpString + "," + mExposureString;
		} else {
			finalExpStr = mExposureString;
		}
		// Each checked direction adds ",M<dir><speed>,TD<ms>,X<dir>" in the order right, left, up,
		// down, and a trailing comma closes the block; right and up at their defaults give
		// ",MR100,TD100,XR,MU100,TD100,XU,".
		moveStr = "";
		if (mRightChecked) {
			moveStr = moveStr + ",MR" + mSpeedRight + ",TD" + mDurRight + ",XR";
		}
		if (mLeftChecked) {
			moveStr = moveStr + ",ML" + mSpeedLeft + ",TD" + mDurLeft + ",XL";
		}
		if (mUpChecked) {
			moveStr = moveStr + ",MU" + mSpeedUp + ",TD" + mDurUp + ",XU";
		}
		if (mDownChecked) {
			moveStr = moveStr + ",MD" + mSpeedDown + ",TD" + mDurDown + ",XD";
		}
		if (!moveStr.equals(""))
			moveStr = moveStr + ",";

		// Duration is checked before single-node mode, so even a single node needs a nonzero
		// duration.
		if (mTotalDurationInMs == 0) {
			return 1;
		} else if (mSingleNodeMode) {
			// Single node: delay, exposure and moves, with no loop and no interval.
			mProgram = (delayString + "," + finalExpStr) + moveStr;
			if (mBulbMode) { // Do the massage if bulb mode
				mProgram = applyShutterLag(mProgram);
			}
			return 0;
		} else {
			double intervalMultiplier;
			intervalTime = 0;

			// Now, figure out, in ms, the time between starts of each
			// exposure-movement sequence.
			intervalMultiplier = Double
					.parseDouble(mIntervalFrequencyMultiplierValue);
			// Multiplier times the unit in seconds, then milliseconds: 5 Minutes gives 300 s and
			// 300000 ms, 500 Milliseconds gives 0.5 s and 500 ms. A label outside the list leaves
			// the interval at 0.
			if (mIntervalFrequencyUnitsValue.equals("Seconds")) {
				intervalTime = intervalMultiplier;
			} else if (mIntervalFrequencyUnitsValue.equals("Minutes")) {
				intervalTime = intervalMultiplier * 60.0;
			} else if (mIntervalFrequencyUnitsValue.equals("Milliseconds")) {
				intervalTime = (intervalMultiplier) / 1000.0;
			} else if (mIntervalFrequencyUnitsValue.equals("Hours")) {
				intervalTime = (intervalMultiplier) * 60.0 * 60.0;
			} else if (mIntervalFrequencyUnitsValue.equals("Days")) {
				intervalTime = (intervalMultiplier) * 60.0 * 60.0 * 24.0;
			}
			mIntervalTimeInMs = intervalTime * 1000.0;

			// Now, break it into:
			// L #, exposure, delay, movement, delay
			// But first, we need to know the timings of the exposure

			totalTimePerNode = computeTotalTime(finalExpStr);

			// computeTotalTime summed every TD in the exposure part, wake-up pulse included; move
			// durations are not in finalExpStr yet and are not counted. What remains of the
			// interval becomes waiting time, so a 5000 ms interval with a 1200 ms node leaves 3800
			// ms.
			intervalDelay = mIntervalTimeInMs - totalTimePerNode;
			if (intervalDelay < 0) {
				toastLong("Interval too short! ");

				return 2;
			}
			String exposureSeq;
			
			
			// With motion the wait is split around the moves so they happen mid-interval: 3800 ms
			// becomes two waits of 1900 ms.
			double halfIntervalDelay = intervalDelay / 2.0;
			String fullIntervalDelayString = "TD"
					+ Exposures.convertNumbersToStrings(intervalDelay);
			String halfIntervalDelayString = "TD"
					+ Exposures.convertNumbersToStrings(halfIntervalDelay);

			if (!moveStr.equals("")) {
				exposureSeq = finalExpStr + "," + halfIntervalDelayString
						+ moveStr + halfIntervalDelayString + ",";
			} else {
				exposureSeq = finalExpStr + "," + fullIntervalDelayString
						+ ",";

			}
			// The flags are refreshed on every call, so doDoIt reports what the last compute used.
			mDoIntervalRamp = (mIntervalRampValue > 0);
			mDoExposureRamp = (mExposureRampValue > 0);
			mDoUpRamp = (mUpRampValue > 0) && mUpChecked;
			mDoDownRamp = (mDownRampValue > 0) && mDownChecked;
			mDoLeftRamp = (mLeftRampValue > 0) && mLeftChecked;
			mDoRightRamp = (mRightRampValue > 0) && mRightChecked;
			if (mDoIntervalRamp || mDoUpRamp || mDoDownRamp || mDoLeftRamp
					|| mDoRightRamp || mDoExposureRamp) {
				// At least one of the parameters is going to vary over the time
				// of the sequence. And, we can't do exposure ramping
				// unless we're in bulb mode.
				// Make sure we are in bulb if we're trying to change exposure.
				if (mDoExposureRamp && !mBulbMode) {
					return 5;
				}
				// Each node is the exposure followed by the motion commands
				finalExpStr = finalExpStr + moveStr;
				// In this branch a node is the exposure followed directly by its moves; each
				// node's wait is appended in the loop and relocateMotion later centers the moves
				// inside it.
				double numIntervals;
				double rampIntervalValInMs = mIntervalRampValue * 1000.0f;
				if (mDoIntervalRamp) {
					// The node count is the mean of duration over the start interval and duration
					// over the ramp amount, rounded by adding 0.5 before truncation. For a
					// 3,600,000 ms run at 10,000 ms with a 5 s ramp: (360 + 720) / 2 + 0.5 =
					// 540.5, so 540; without an interval ramp it is 360.5, so 360.
					numIntervals = ((mTotalDurationInMs / mIntervalTimeInMs) + (mTotalDurationInMs / rampIntervalValInMs)) / 2.0 + 0.5;

				} else {
					numIntervals = (mTotalDurationInMs / mIntervalTimeInMs) + 0.5;
				}
				int num = (int) numIntervals;
				// The initial delay is the head, so every node can be appended with a leading comma;
				// with no delay it is the zero-length "TD0".
				mProgram = (mInitialDelayInSeconds > 0) ? delayString : "TD0";
				// Runs num + 1 nodes, i from 0 to num. Interval and motion ramps use num - 1 as
				// the end, so they reach their full value one node early and the clamp in
				// computeFactor holds it for the last node; the exposure ramp uses num.
				for (int i = 0; i < num + 1; i++) {
					String tempSeq = finalExpStr;
					double thisIntervalTime;
					if (mDoIntervalRamp) {
						thisIntervalTime = computeNewIntervalTime(i, num - 1,
								mIntervalTimeInMs);
					} else {
						thisIntervalTime = mIntervalTimeInMs;
					}
					// Massage the exposures and the up, down, right and left
					// motion parameters (time only, not speed).

					if (mDoExposureRamp) {
						tempSeq = massageTheExposure(i, num,  tempSeq);
					}
					if (mDoUpRamp) {
						tempSeq = massageUp(i, num - 1,tempSeq);
					}
					if (mDoDownRamp) {
						tempSeq = massageDown(i, num - 1,tempSeq);
					}
					if (mDoRightRamp) {
						tempSeq = massageRight(i, num - 1,tempSeq);
					}
					if (mDoLeftRamp) {
						tempSeq = massageLeft(i, num - 1,tempSeq);
					}
					// Node time is measured after ramping, so each wait is that node's own ramped
					// interval minus its own ramped contents.
					totalTimePerNode = computeTotalTime(tempSeq);

					intervalDelay = thisIntervalTime - totalTimePerNode;
					if (intervalDelay < 0) {
						toastLong("Interval too short! ");
						return 2;
					}
					// No delay after the last iteration
					if (i == num) {
						mProgram = mProgram + "," + tempSeq;
					} else {
						mProgram = mProgram + "," + tempSeq+",TD"+Exposures.convertNumbersToStrings(intervalDelay);
					}
				}
				// Shutter lag is added after all nodes are built, so it lengthens the ramped
				// exposure times.
				if (mBulbMode) { // Add shutter lag if bulb mode
					mProgram = applyShutterLag(mProgram);
				}

				// One more thing to do. If the motion commands are in the
				// middle of the program, we have to do the looping again,
				// this time, splitting up the motion commands.
				if (mRightChecked || mLeftChecked || mUpChecked
						|| mDownChecked) {
					mProgram = relocateMotion(mProgram);
				}

			} else {
				// No parameters are ramping so, simpler solution
				if (mSleepMode) {
					// doSleep is used only for runs of two or more days whose sleep start and end
					// differ; otherwise the toast is shown and the plain loop below runs without
					// sleeping.
					if (mDurationDays > 1
							&& (mSleepFromMinutes != mSleepToMinutes || mSleepFromHours != mSleepToHours)) {
						doSleep(exposureSeq, mIntervalTimeInMs);
						return 0;
					} else {
						toastLong("Sleeping is ignored if duration is less than 2 days or sleep-until samd as sleep-to");
					}

				}

				// A duration shorter than one interval cannot hold a loop.
				if (mTotalDurationInMs < mIntervalTimeInMs) {
					return 3;
				}
				// Loop count is (duration - one node) / interval plus 0.5 for rounding; a
				// 3,600,000 ms run with a 1000 ms node at 5000 ms gives 719.8 + 0.5 = 720.3.
				double iterations = (mTotalDurationInMs - totalTimePerNode)
						/ mIntervalTimeInMs + 0.5;
				String iterationString = Exposures
						.convertNumbersToStrings(iterations);
				// The loop is followed by one more exposure with no trailing wait, and the start
				// delay goes in front: delay, L<count>, node, P, exposure.
				mProgram = ("L" + iterationString + "," + exposureSeq) + "P,"
						+ finalExpStr;
				mProgram = mDelayString + "," + mProgram;

				if (mBulbMode) { // Add shutter lag if bulb mode
					mProgram = applyShutterLag(mProgram);
				}
			}
		}

		return 0;
	}



	/**
	 * Adds TimeLapseToTheMax.shutterLag to the time after every FS in the string and copies all
	 * other text unchanged. The time digits are taken to start five characters after each FS and
	 * to end two characters before the next capital letter; a string without FS is returned as it
	 * is.
	 */
	private String applyShutterLag(String in) {
		int startOfTime;
		int endOfTime;
		String replacementExpTime;
		double foundExpTime;
		double newExpTime;
		String replacementString;

		boolean keepOn;
		startOfTime = in.indexOf("FS", 0);
		if (startOfTime == -1) { // happens if there's no exposure in the
									// loop
			return in;
		}
		// Everything up to the first time value is copied as is.
		replacementString = in.substring(0, startOfTime + 5);
		keepOn = true;
		while (keepOn) {
			endOfTime = findEndOfTime(in, startOfTime + 6);
			if (endOfTime == -1) {
				endOfTime = in.length() - 1;
			}
			// find time and add shutter lag
			foundExpTime = getTime(in, startOfTime + 5, endOfTime);
			newExpTime = foundExpTime + TimeLapseToTheMax.shutterLag;
			replacementExpTime = Exposures
					.convertNumbersToStrings(newExpTime);
			replacementString = replacementString + replacementExpTime;

			// The next search starts past the current time, so each FS is handled once and the
			// text between times is copied through.
			startOfTime = in.indexOf("FS", endOfTime);
			if (startOfTime == -1) {
				replacementString = replacementString
						+ in.substring(endOfTime + 1);
				keepOn = false;
			} else {
				replacementString = replacementString
						+ in.substring(endOfTime + 1, startOfTime + 5);
			}
		}
		return replacementString;

	}
/*
 * Total time per node calculates the total amount of time taken by the node,
 *  adding all the time stamps "TD" together
 */
	private double computeTotalTime(String expStr) {
		// For each TD this reads up to three comma-separated integers and joins them as base-65536
		// digits, least significant first. A part is recorded when a comma follows it; reading
		// stops after three parts, at the string end, or when the character after a comma is not a
		// digit. Example: "TD4464,1,G" reads 4464 and 1, stops at G, and adds 1 * 65536 + 4464 =
		// 70000.
		double totalTimePerNode = 0;
		double timeVal = 0;
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;
		int[] vals = new int[3];
		
		// Each search restarts just past the TD that was found.
		for (i = expStr.indexOf("TD", i); 
				i != -1; 
				i = expStr.indexOf("TD", i+2) ) {
			//Get all the operands
	
			k = 0;
			l = i + 2;

			for (j = i + 2; j < expStr.length(); j++) {
				if (expStr.charAt(j) == ',') {
					vals[k] = Integer.parseInt(expStr.substring(l, j));
					l = j + 1;
					k++;
					if (k > 2)
						break;
					if (j == expStr.length() - 1)
						break;
					if (!Character.isDigit(expStr.charAt(l)))
						break;
				}
			}

			switch (k) {
			case 1:
				timeVal = vals[0];
				break;
			case 2:
				timeVal = ((vals[1] * 65536.0) + vals[0]);
				break;
			case 3:
				timeVal = ((vals[2] * 65536.0 * 65536.0)
						+ (vals[1] * 65536.0) + vals[0]);
				break;
			}
			totalTimePerNode = totalTimePerNode + timeVal;
		}
		return totalTimePerNode;
	}

	/**
	 * Copies a helper activity's answers into the fields, then saves them under the default keys.
	 * The save matters: onResume runs next and calls loadControls, which reloads every field from
	 * preferences, so values not saved here would be replaced by the old ones. Cancelled results,
	 * results without data and DONOTHING skip the save.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED || data == null) {
			// Abnormal return
		} else {
			switch (requestCode) {
			case SETEXPOSURES:
				mExposureString = data.getStringExtra(EXPOSURESTRING);
				mExposureTextString = data.getStringExtra("EXPOSURETEXTSTRING");
				mBulbMode = data.getBooleanExtra(BULBMODE, false);

				break;
			case SETMOTION:
				mSpeedDown = data.getIntExtra(SPEEDDOWN, 100);
				mSpeedUp = data.getIntExtra(SPEEDUP, 100);
				mSpeedRight = data.getIntExtra(SPEEDRIGHT, 100);
				mSpeedLeft = data.getIntExtra(SPEEDLEFT, 100);

				mDurDown = data.getIntExtra(DURATIONDOWN, 100);
				mDurUp = data.getIntExtra(DURATIONUP, 100);
				mDurRight = data.getIntExtra(DURATIONRIGHT, 100);
				mDurLeft = data.getIntExtra(DURATIONLEFT, 100);

				mDownChecked = data.getBooleanExtra(DOWNCHECKED, false);
				mUpChecked = data.getBooleanExtra(UPCHECKED, false);
				mLeftChecked = data.getBooleanExtra(LEFTCHECKED, false);
				mRightChecked = data.getBooleanExtra(RIGHTCHECKED, false);
				mMotionParametersText = setMotionString();
				mSetMotionButton.setText("Motion params:\n"
						+ mMotionParametersText);
				break;
			case RAMPING:
				mExposureRampValue = data.getFloatExtra(EXPOSURERAMPVALUE, 0);
				mExposureRampStyle = data.getIntExtra(EXPOSURERAMPSTYLE, 0);
				mIntervalRampValue = data.getFloatExtra(INTERVALRAMPVALUE, 0);
				mIntervalRampStyle = data.getIntExtra(INTERVALRAMPSTYLE, 0);
				mUpRampValue = data.getFloatExtra(UPRAMPVALUE, 0);
				mUpRampStyle = data.getIntExtra(UPRAMPSTYLE, 0);
				mDownRampValue = data.getFloatExtra(DOWNRAMPVALUE, 0);
				mDownRampStyle = data.getIntExtra(DOWNRAMPSTYLE, 0);
				mRightRampValue = data
						.getFloatExtra(RIGHTRAMPVALUE, 0);
				mRightRampStyle = data.getIntExtra(RIGHTRAMPSTYLE, 0);
				mLeftRampValue = data.getFloatExtra(LEFTRAMPVALUE, 0);
				mLeftRampStyle = data.getIntExtra(LEFTRAMPSTYLE, 0);
				break;
			case DAYHOURMINSEC:
				// "delay" selects the delay fields; any other value is treated as the duration.
				String whyCalled = data.getStringExtra(WHYCALLED);
				if(whyCalled.equals("delay")){
				mDelayMinutesText = data.getStringExtra(MINUTES);
				mDelayDaysText = data.getStringExtra(DAYS);
				mDelayHoursText = data.getStringExtra(HOURS);
				mDelaySecondsText = data.getStringExtra(SECONDS);
				mDelayMinutes = Integer.parseInt(mDelayMinutesText);
				mDelayHours = Integer.parseInt(mDelayHoursText);
				mDelaySeconds = Integer.parseInt(mDelaySecondsText);
				mDelayDays = Integer.parseInt(mDelayDaysText);
				
				// Seconds of delay: 0 days, 1 hour, 2 minutes and 3 seconds give 3600 + 120 + 3 =
				// 3723.
				mInitialDelayInSeconds =  ((mDelayDays * 24.0 * 60.0 * 60.0) + (mDelayMinutes * 60.0) +
						(mDelayHours * 60.0 * 60.0)+mDelaySeconds);
				mDelayDaysButton.setText("DDD:HH:MM:SS" + "\n" + mDelayDaysText
						+ ":" + mDelayHoursText + ":" + mDelayMinutesText + ":" + mDelaySecondsText);
				
				}else{
				// mTotalDurationInMs is not updated here; the reload in onResume recomputes it
				// from the saved ints.
				mDurationMinutesText = data.getStringExtra(MINUTES);
				mDurationDaysText = data.getStringExtra(DAYS);
				mDurationHoursText = data.getStringExtra(HOURS);
				mDurationSecondsText = data.getStringExtra(SECONDS);
				mDurationMinutes = Integer.parseInt(mDurationMinutesText);
				mDurationHours = Integer.parseInt(mDurationHoursText);
				mDurationSeconds = Integer.parseInt(mDurationSecondsText);
				mDurationDays = Integer.parseInt(mDurationDaysText);
				mDurationDaysButton.setText("DDD:HH:MM:SS"+"\n" + 
						mDurationDaysText + ":" + mDurationHoursText 
						+ ":" + mDurationMinutesText + ":" + mDurationSecondsText);
				}
				break;
			case DONOTHING:
				return;
			default:
				toastLong("invalid activity code = " + requestCode);
				break;
			}
			// Reached for every handled code, the default branch included.
			saveControls("");
		}
	}

	/**
	 * Builds the short motion label shown on the button and in the summary. Right wins over left
	 * and up over down, so at most one horizontal and one vertical part appear: right and up at
	 * 100/100 give RT100/100+UP100/100, up alone gives UP100/100, and nothing checked gives a
	 * padded No motion.
	 */
	private String setMotionString() {
		String motionString = "";
		if (mRightChecked) {
			motionString = "RT" + mSpeedRight + "/" + mDurRight;
		} else if (mLeftChecked) {
			motionString = "LF" + mSpeedLeft + "/" + mDurLeft;
		}

		if (mUpChecked) {
			motionString = motionString + "+UP" + mSpeedUp + "/" + mDurUp;
		} else if (mDownChecked) {
			motionString = motionString + "+DN" + mSpeedDown + "/" + mDurDown;
		}

		// Drop the leading '+' when there is no horizontal motion
		if (motionString.startsWith("+"))
			motionString = motionString.substring(1);
		if (motionString.equals(""))
			motionString = "   No motion   ";

		return motionString;
	}

	/**
	 * Saving here, in onStop and in finish keeps the preferences current for the reload in onStart
	 * and onResume.
	 */
	protected void onPause() {
		// Save the program to the default location
		saveControls("");
		super.onPause();
	}

	/**
	 * Also hands RESULT_OK with an empty intent back to the caller.
	 */
	public void finish() {

		saveControls("");
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Reloads every field from the default keys, replacing anything in memory that was not saved.
	 */
	protected void onResume() {
		super.onResume();
		loadControls("");
	}

	/**
	 * Loading on start as well fills the fields before the first resume.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		loadControls("");
	}

	@Override
	protected void onStop() {
		super.onStop();
		saveControls("");
	}

	/**
	 * Writes every persisted field under keys prefixed by fileName, empty for the default set. A
	 * nonempty name is appended to the set list without a duplicate check; saveTimeLapseControls
	 * does that check first. Frequency unit and multiplier are taken from the button texts, not
	 * the fields. The program goes to program.txt in TIMELAPSE or TIMELAPSE/<name>; an empty
	 * program writes nothing, so any older file stays.
	 */
	protected void saveControls(String fileName) {
		String fileNameList;
		// Save the controls to the default, or to the named control set
		fileNameList = mTIMELAPSEPREFERENCES.getString(TIMELAPSEFILELIST,
				"NOT");
		if (fileName.equals("")) {
			// Nothing to be done as everything else in parameters just below
		} else {
			if (fileNameList.equals("NOT")) {
				TIMELAPSEPREFSEditor.putString(TIMELAPSEFILELIST, fileName);
			} else {
				fileNameList = fileNameList + "," + fileName;
				TIMELAPSEPREFSEditor.putString(TIMELAPSEFILELIST, fileNameList);

			}
		}
		TIMELAPSEPREFSEditor.putFloat(fileName+EXPOSURERAMPVALUE,
				mExposureRampValue);
		TIMELAPSEPREFSEditor.putInt(fileName+EXPOSURERAMPSTYLE,
				mExposureRampStyle);
		TIMELAPSEPREFSEditor.putFloat(fileName+INTERVALRAMPVALUE,
				mIntervalRampValue);
		TIMELAPSEPREFSEditor.putInt(fileName+INTERVALRAMPSTYLE,
				mIntervalRampStyle);
		TIMELAPSEPREFSEditor.putFloat(fileName+UPRAMPVALUE,
				mUpRampValue);
		TIMELAPSEPREFSEditor.putInt(fileName+UPRAMPSTYLE,
				mUpRampStyle);
		TIMELAPSEPREFSEditor.putFloat(fileName+DOWNRAMPVALUE,
				mDownRampValue);
		TIMELAPSEPREFSEditor.putInt(fileName+DOWNRAMPSTYLE,
				mDownRampStyle);
		TIMELAPSEPREFSEditor.putFloat(fileName+RIGHTRAMPVALUE,
				mRightRampValue);
		TIMELAPSEPREFSEditor.putInt(fileName+RIGHTRAMPSTYLE,
				mRightRampStyle);
		TIMELAPSEPREFSEditor.putFloat(fileName+LEFTRAMPVALUE,
				mLeftRampValue);
		TIMELAPSEPREFSEditor.putInt(fileName+LEFTRAMPSTYLE,
				mLeftRampStyle);
		
		TIMELAPSEPREFSEditor.putBoolean(fileName+ BULBMODE, mBulbMode);
		TIMELAPSEPREFSEditor.putString(fileName+FrequencyUnits,
				mIntervalFrequencyUnits.getText().toString());
		TIMELAPSEPREFSEditor.putString(fileName+FrequencyMultiplier,
				mIntervalFrequencyMultiplier.getText().toString());

		TIMELAPSEPREFSEditor.putInt(fileName+SleepFromMinutesInt, mSleepFromMinutes);
		TIMELAPSEPREFSEditor.putInt(fileName+SleepFromHoursInt, mSleepFromHours);

		TIMELAPSEPREFSEditor.putInt(fileName+SleepToMinutesInt, mSleepToMinutes);
		TIMELAPSEPREFSEditor.putInt(fileName+SleepToHoursInt, mSleepToHours);

		TIMELAPSEPREFSEditor.putInt(fileName+UpSpeedInt, mSpeedUp);
		TIMELAPSEPREFSEditor.putInt(fileName+DownSpeedInt, mSpeedDown);
		TIMELAPSEPREFSEditor.putInt(fileName+RightSpeedInt, mSpeedRight);
		TIMELAPSEPREFSEditor.putInt(fileName+LeftSpeedInt, mSpeedLeft);
		TIMELAPSEPREFSEditor.putInt(fileName+UpDurationInt, mDurUp);
		TIMELAPSEPREFSEditor.putInt(fileName+DownDurationInt, mDurDown);
		TIMELAPSEPREFSEditor.putInt(fileName+RightDurationInt, mDurRight);
		TIMELAPSEPREFSEditor.putInt(fileName+LeftDurationInt, mDurLeft);

		TIMELAPSEPREFSEditor.putInt(fileName+WakeUpMillisInt, mWakeUpPulseInMs);

		TIMELAPSEPREFSEditor.putBoolean(fileName+UpChecked, mUpChecked);
		TIMELAPSEPREFSEditor.putBoolean(fileName+DownChecked, mDownChecked);
		TIMELAPSEPREFSEditor.putBoolean(fileName+RightChecked, mRightChecked);
		TIMELAPSEPREFSEditor.putBoolean(fileName+LeftChecked, mLeftChecked);

		TIMELAPSEPREFSEditor.putString(fileName+DelayDaysText, mDelayDaysText);
		TIMELAPSEPREFSEditor.putString(fileName+DelayHoursText, mDelayHoursText);
		TIMELAPSEPREFSEditor.putString(fileName+DelayMinutesText, mDelayMinutesText);
		TIMELAPSEPREFSEditor.putString(fileName+DelaySecondsText, mDelaySecondsText);

		TIMELAPSEPREFSEditor.putInt(fileName+DurationDaysInt, mDurationDays);
		TIMELAPSEPREFSEditor.putInt(fileName+DurationHoursInt, mDurationHours);
		TIMELAPSEPREFSEditor.putInt(fileName+DurationMinutesInt, mDurationMinutes);
		TIMELAPSEPREFSEditor.putInt(fileName+DurationSecondsInt, mDurationSeconds);

		TIMELAPSEPREFSEditor.putString(fileName+DurationDaysText, mDurationDaysText);
		TIMELAPSEPREFSEditor.putString(fileName+DurationHoursText, mDurationHoursText);
		TIMELAPSEPREFSEditor.putString(fileName+DurationMinutesText, mDurationMinutesText);
		TIMELAPSEPREFSEditor.putString(fileName+DurationSecondsText, mDurationSecondsText);

		TIMELAPSEPREFSEditor.putInt(fileName+DelayDaysInt, mDelayDays);
		TIMELAPSEPREFSEditor.putInt(fileName+DelayHoursInt, mDelayHours);
		TIMELAPSEPREFSEditor.putInt(fileName+DelayMinutesInt, mDelayMinutes);
		TIMELAPSEPREFSEditor.putInt(fileName+DelaySecondsInt, mDelaySeconds);

		TIMELAPSEPREFSEditor.putString(fileName+ExposureParamsText,
				mExposureTextString);
		TIMELAPSEPREFSEditor.putString(fileName+ExposureString,
				mExposureString);

		TIMELAPSEPREFSEditor.putBoolean(fileName+SleepMode, mSleepMode);

		// commit writes the preferences synchronously before the program file is written.
		TIMELAPSEPREFSEditor.commit();
		// Now, save the program to the directory of the control set
		if(!fileName.equals(""))
			fileName = "/" + fileName;
		if (mProgram != null && mProgram.length() > 0) {
			FileManagement.writeToSDFile(sDirectoryName + fileName, "program.txt", mProgram);
		}
	}

	/**
	 * Reads every persisted field for the given set prefix, using defaults for missing keys,
	 * derives the totals, reads program.txt and refreshes the buttons. Move durations default to 0
	 * here, unlike the 100 the fields start with.
	 */
	private void loadControls(String fileName) {
		mExposureRampValue = mTIMELAPSEPREFERENCES.getFloat(fileName+
				EXPOSURERAMPVALUE, 0);
		mExposureRampStyle = mTIMELAPSEPREFERENCES.getInt(fileName+EXPOSURERAMPSTYLE,
				0);
		mIntervalRampValue = mTIMELAPSEPREFERENCES.getFloat(fileName+INTERVALRAMPVALUE,
				0);
		mIntervalRampStyle = mTIMELAPSEPREFERENCES.getInt(fileName+INTERVALRAMPSTYLE,
				0);
		mUpRampValue = mTIMELAPSEPREFERENCES.getFloat(fileName+UPRAMPVALUE,
				0);
		mUpRampStyle = mTIMELAPSEPREFERENCES.getInt(fileName+UPRAMPSTYLE,
				0);
		mDownRampValue = mTIMELAPSEPREFERENCES.getFloat(fileName+DOWNRAMPVALUE,
				0);
		mDownRampStyle = mTIMELAPSEPREFERENCES.getInt(fileName+DOWNRAMPSTYLE, 0);
		mRightRampValue = mTIMELAPSEPREFERENCES.getFloat(fileName+RIGHTRAMPVALUE,
				0);
		mRightRampStyle = mTIMELAPSEPREFERENCES.getInt(fileName+RIGHTRAMPSTYLE,
				0);
		mLeftRampValue = mTIMELAPSEPREFERENCES.getFloat(fileName+LEFTRAMPVALUE,
				0);
		mLeftRampStyle = mTIMELAPSEPREFERENCES.getInt(fileName+LEFTRAMPSTYLE, 0);

		mIntervalFrequencyUnitsValue = mTIMELAPSEPREFERENCES.getString(
				fileName+FrequencyUnits,
				"Seconds");
		mIntervalFrequencyMultiplierValue = mTIMELAPSEPREFERENCES
				.getString(fileName+FrequencyMultiplier, "5");
		mSleepFromMinutes = mTIMELAPSEPREFERENCES.getInt(fileName+SleepFromMinutesInt, 0);
		mSleepFromHours = mTIMELAPSEPREFERENCES.getInt(fileName+SleepFromHoursInt, 0);
		mSleepToMinutes = mTIMELAPSEPREFERENCES.getInt(fileName+SleepToMinutesInt, 0);
		mSleepToHours = mTIMELAPSEPREFERENCES.getInt(fileName+SleepToHoursInt, 0);

		mBulbMode = mTIMELAPSEPREFERENCES.getBoolean(fileName+BULBMODE, false);

		mSpeedUp = mTIMELAPSEPREFERENCES.getInt(fileName+UpSpeedInt, 100);
		mSpeedDown = mTIMELAPSEPREFERENCES.getInt(fileName+DownSpeedInt, 100);
		mSpeedRight = mTIMELAPSEPREFERENCES.getInt(fileName+RightSpeedInt, 100);
		mSpeedLeft = mTIMELAPSEPREFERENCES.getInt(fileName+LeftSpeedInt, 100);

		mDurUp = mTIMELAPSEPREFERENCES.getInt(fileName+UpDurationInt, 0);
		mDurDown = mTIMELAPSEPREFERENCES.getInt(fileName+DownDurationInt, 0);
		mDurRight = mTIMELAPSEPREFERENCES.getInt(fileName+RightDurationInt, 0);
		mDurLeft = mTIMELAPSEPREFERENCES.getInt(fileName+LeftDurationInt, 0);

		mWakeUpPulseInMs = mTIMELAPSEPREFERENCES.getInt(fileName+WakeUpMillisInt, 0);

		mUpChecked = mTIMELAPSEPREFERENCES.getBoolean(fileName+UpChecked, false);
		mDownChecked = mTIMELAPSEPREFERENCES.getBoolean(fileName+DownChecked,
				false);
		mRightChecked = mTIMELAPSEPREFERENCES.getBoolean(fileName+RightChecked,
				false);
		mLeftChecked = mTIMELAPSEPREFERENCES.getBoolean(fileName+LeftChecked,
				false);

		mDurationDays = mTIMELAPSEPREFERENCES.getInt(fileName+DurationDaysInt, 0);
		mDurationHours = mTIMELAPSEPREFERENCES.getInt(fileName+DurationHoursInt, 0);
		mDurationMinutes = mTIMELAPSEPREFERENCES.getInt(fileName+DurationMinutesInt, 0);
		mDurationSeconds = mTIMELAPSEPREFERENCES.getInt(fileName+DurationSecondsInt, 0);

		mDelayDaysText = mTIMELAPSEPREFERENCES.getString(fileName+DelayDaysText,
				"0");
		mDelayHoursText = mTIMELAPSEPREFERENCES.getString(fileName+DelayHoursText,
				"00");
		mDelayMinutesText = mTIMELAPSEPREFERENCES
				.getString(fileName+DelayMinutesText, "00");
		mDelaySecondsText = mTIMELAPSEPREFERENCES
				.getString(fileName+DelaySecondsText, "00");

		mDurationDaysText = mTIMELAPSEPREFERENCES.getString(fileName+
				DurationDaysText, "0");
		mDurationHoursText = mTIMELAPSEPREFERENCES.getString(fileName+
				DurationHoursText, "00");
		mDurationMinutesText = mTIMELAPSEPREFERENCES.getString(fileName+
				DurationMinutesText, "00");
		mDurationSecondsText = mTIMELAPSEPREFERENCES
				.getString(fileName+DurationSecondsText, "00");

		mDelayDays = mTIMELAPSEPREFERENCES.getInt(fileName+DelayDaysInt, 0);
		mDelayHours = mTIMELAPSEPREFERENCES.getInt(fileName+DelayHoursInt, 0);
		mDelayMinutes = mTIMELAPSEPREFERENCES.getInt(fileName+DelayMinutesInt, 0);
		mDelaySeconds = mTIMELAPSEPREFERENCES.getInt(fileName+DelaySecondsInt, 0);

		mExposureTextString = mTIMELAPSEPREFERENCES.getString(
				fileName+ExposureParamsText,
				"");
		mExposureString = mTIMELAPSEPREFERENCES.getString(fileName+ExposureString,
				"");

		// Total run time in ms: 1 day and 2 hours give (86400 + 7200) * 1000 = 93,600,000.
		mTotalDurationInMs = (1000
				* ((mDurationDays * 24.0 * 60.0 * 60.0)
						+ (mDurationMinutes * 60.0) + (mDurationHours * 60.0 * 60.0) + mDurationSeconds));
		// Start delay in seconds, built from the same kind of ints.
		mInitialDelayInSeconds = (mDelayDays * 24.0 * 60.0 * 60.0) + (mDelayMinutes * 60.0)
				+ (mDelayHours * 60.0 * 60.0) + mDelaySeconds;

		mSleepMode = mTIMELAPSEPREFERENCES.getBoolean(fileName+SleepMode, false);
		String directoryName;
		if(fileName.equals("")){
			directoryName = sDirectoryName;
		}else{
			directoryName = sDirectoryName+"/"+fileName;
		}
		// Without a program file mProgram is emptied, so it never keeps a previously loaded set's
		// program.
		if(FileManagement.existsSDFile(directoryName, "program.txt")){
			mProgram = FileManagement.readSDFile(directoryName, "program.txt");
		}else{
			mProgram = "";
		}
		
		setControls();
	}

	/**
	 * Shows the fields on the buttons and sets which buttons are enabled. The sleep block runs
	 * last, so with sleep off the sleep-time buttons end up disabled whatever single-node mode
	 * says, and with sleep on they are enabled only outside single-node mode.
	 */
	private void setControls() {
		mIntervalFrequencyUnits.setText(mIntervalFrequencyUnitsValue);
		mIntervalFrequencyMultiplier.setText(mIntervalFrequencyMultiplierValue);
		mDelayDaysButton.setText("DDD:HH:MM:SS"+"\n" + 
				mDelayDaysText + ":" + mDelayHoursText 
				+ ":" + mDelayMinutesText + ":" + mDelaySecondsText);
		mDurationDaysButton.setText("DDD:HH:MM:SS"+"\n" + 
				mDurationDaysText + ":" + mDurationHoursText 
				+ ":" + mDurationMinutesText + ":" + mDurationSecondsText);
	
		mSleepStartText = getTimeString(mSleepFromHours,mSleepFromMinutes,true);
		mSetSleepStartTimeButton.setText("Sleep from\n" + mSleepStartText);
		mSleepStopText =getTimeString(mSleepToHours,mSleepToMinutes,true);
		mSetSleepEndTimeButton.setText("Sleep until\n" + mSleepStopText);
		mWakeUpPulseText = "" + mWakeUpPulseInMs;
		mSetWakeupPulseButton.setText("Wakeup in ms:\n" + mWakeUpPulseText);

		mSetExposuresButton.setText("Exposure params:\n" + mExposureTextString);

		mMotionParametersText = setMotionString();
		mSetMotionButton.setText("Motion params:\n" + mMotionParametersText);
		if (mSingleNodeMode) {
			mDurationDaysButton.setEnabled(false);
			mIntervalFrequencyUnits.setEnabled(false);
			mIntervalFrequencyMultiplier.setEnabled(false);
			mSetSleepStartTimeButton.setEnabled(false);
			mSetSleepEndTimeButton.setEnabled(false);
		} else {
			mDurationDaysButton.setEnabled(true);
			mIntervalFrequencyUnits.setEnabled(true);
			mIntervalFrequencyMultiplier.setEnabled(true);
			mSetSleepStartTimeButton.setEnabled(true);
			mSetSleepEndTimeButton.setEnabled(true);
		}
		if (mSleepMode) {
			if (!mSingleNodeMode) {
				mSetSleepStartTimeButton.setEnabled(true);
				mSetSleepEndTimeButton.setEnabled(true);
			}
			// check fires the radio listener when it changes the selection.
			mSleepModeGroup.check(R.id.sleepYes);
			mDelayDaysButton.setEnabled(false);
		} else {
			mSleepModeGroup.check(R.id.sleepNo);
			mSetSleepStartTimeButton.setEnabled(false);
			mSetSleepEndTimeButton.setEnabled(false);
			mDelayDaysButton.setEnabled(true);
		}
	}

	/**
	 * Selects which branch of the shared OK handler in createAlertDialog runs: GETNAME,
	 * SETWAKEUPPULSE or GETFREQMULTIPLIER.
	 */
	int mWhichDialog;

	/**
	 * Builds a one-field input dialog with the given prompt, input type and starting text. Back
	 * does not dismiss it; OK with an empty field shows an alert, and any other value is routed by
	 * mWhichDialog at click time.
	 */
	public AlertDialog createAlertDialog(Context activityContext,
			String message, int inputType, String defaultValue) {
		LayoutInflater inflater = (LayoutInflater) activityContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.textinput,
				(ViewGroup) findViewById(R.id.textinput_layout_root));
		final EditText text = (EditText) layout
				.findViewById(R.id.textinput_EditText);
		text.setInputType(inputType);
		text.setText(defaultValue);
		// Returns true to consume every editor action; the body does nothing else.
		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_NULL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN)
						;
				}
				return true;
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setView(layout);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String name;

								if (text.getText().toString().equals("")) {
									TimeLapseToTheMax.showOKAlert(
											"You must enter a value",
											TimeLapse.this);
								} else {
									switch (mWhichDialog) {
									case GETNAME:
										// A name that passes checkName goes to
										// saveTimeLapseControls, which rejects duplicates before
										// saving.
										name = text.getText().toString();

										if (TimeLapseToTheMax.checkName(name))
											saveTimeLapseControls(name);
										else
											TimeLapseToTheMax.showOKAlert(
													"Badly formed name: "
															+ name,
													TimeLapse.this);
										break;
									case SETWAKEUPPULSE:
										String wakeUpPulse = text.getText()
												.toString();
										// A digit string beyond the int range leaves the old pulse.
										try {
										mWakeUpPulseInMs = Integer
												.parseInt(wakeUpPulse);
										} catch (NumberFormatException e) {
											TimeLapseToTheMax.showOKAlert("Not a valid number: " + wakeUpPulse, TimeLapse.this);
											break;
										}
										mWakeUpPulseText = wakeUpPulse;
										mSetWakeupPulseButton
												.setText("Wakeup in ms:\n"
														+ mWakeUpPulseText);
										break;
									case GETFREQMULTIPLIER:
										// Stored as typed; computeProgram parses it later.
										mIntervalFrequencyMultiplierValue = text
												.getText().toString();
										mIntervalFrequencyMultiplier
												.setText(mIntervalFrequencyMultiplierValue);
										break;
									}
								}
							}

						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		return builder.create();
	}

	/**
	 * Both toast helpers use packageContext.
	 */
	private void toastShort(String s) {
		Toast toast = Toast.makeText(packageContext, s, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void toastLong(String s) {
		Toast toast = Toast.makeText(packageContext, s, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Maps computeProgram's codes to alert texts; 0 and unknown codes show nothing.
	 */
	private void reportComputeError(int errVal) {
		switch (errVal) {
		case 0:
			break;
		case 4:
			TimeLapseToTheMax.showOKAlert("Error: Exposure not set", this);
			break;
		case 1:
			TimeLapseToTheMax.showOKAlert("Error: Duration not set", this);
			break;
		case 2:
			TimeLapseToTheMax.showOKAlert("Error: Interval too short", this);
			break;
		case 3:
			TimeLapseToTheMax.showOKAlert(
					"Error: Interval longer than total duration", this);
			break;
		case 5:
			TimeLapseToTheMax.showOKAlert(
					"Error: Exposure ramping requires bulb mode", this);
			break;
		default:
		}
	}

	/**
	 * Empty body, so every log call has no effect.
	 */
	private void log(String s) {
	}

	/**
	 * Create the options menu exposed on device.
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	/***
	 * Handle various selections from the app menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item goes to MenuProcessor.doOption with this activity and its tag, and the event
		// always counts as handled.
		MenuProcessor.doOption(item.getItemId(), this, "TimeLapse");
		return true;
	}

	/**
	 * Sets the title on the instance stored by onCreate.
	 */
	static void setInstanceTitle() {
		instanceContext.setTitle(sTitle);

	}

	/**
	 * Duplicates are rejected by exact match; saveControls would otherwise append the name a
	 * second time.
	 */
	private void saveTimeLapseControls(String name) {
		mTimelapseName = name;
		String fileNameList;
		// My list is a single string containing: "name,name,name"
		// Check to see if it already exists. If it does, complain
		fileNameList = mTIMELAPSEPREFERENCES.getString(TIMELAPSEFILELIST,
				"NOT");
		String[] split = fileNameList.split(",");

		if (!fileNameList.equals("NOT")) {
			// To write to the file, must check for duplicate names.
			for (int i = 0; i < split.length; i++) {
				// Exact, case-sensitive match against each saved name.
				if (split[i].equals(mTimelapseName)) {
					TimeLapseToTheMax.showOKAlert(
							"Name exists. Controls not saved", this);
					return;
				}
			}
		}
		// Won't get here unless it's not a duplicate name
		saveControls(mTimelapseName);

	}

	/**
	 * Shifts the base interval by factor times the ramp amount in seconds. A 10,000 ms interval
	 * with a 5 s ramp gives 12,500 ms halfway along style 5 (factor 0.5) and 5,000 ms at the end
	 * of style 0 (factor -1).
	 */
	double computeNewIntervalTime(int i, int num, double originalTime) {
		double factor = computeFactor(i, num,mIntervalRampStyle);
		return (factor * 1000.0 * mIntervalRampValue) + originalTime;
	}

	// Now, compute a scaled factor in the range of -1 to 1 depending upon the
	// position, i, of num.
	double computeFactor(int i, int num, int style) {
		// x is the node's position in 0..1 when i runs 0..num. Every style returns 0 at x = 0 and
		// returns -1 (styles 0-4) or 1 (styles 5-9) at x = 1. The two-piece styles meet at x = 0.5
		// with ±0.5. A position past the end counts as the end, x = 1. A num of 0 divides by zero.
		double x = Math.min(1.0, ((double) i) / ((double) num));
		
		// At x = 0.5, style 0 gives -0.5, style 1 gives sqrt(0.75) - 1 = -0.134, and style 2 gives
		// -sqrt(0.75) = -0.866.
		switch (style) {
		case 0:	//decreasing linearly
			return (-x);	
		case 1:	//decreasing slowly & stops at -1
			return  (Math.sqrt((1 - x*x))-1);
		case 2:	//decreasing rapidly & stops at -1
			return (-Math.sqrt(2*x-x*x));
		case 3: // rapidly, then slowly, then rapidly again & stops at -1
			if (x <=0.5)
				return (-0.5*Math.sqrt((4*x*(1-x))));
			else
				return (-(1 - Math.sqrt((x - (x*x)))));
		case 4: // slowly, then fast, then stops at -1
			if (x <=0.5)
				return (-0.5*(1 - Math.sqrt(1-4*x*x)));
			else
				return (-(0.5 + (Math.sqrt(2*x - x*x - 0.75))));
		case 5: //increasing linearly
			return  (x);
		case 6: //increasing slowly & stops at 1
			return  ((1-(Math.sqrt((1 - x*x)))));
		case 7: // increasing rapidly & stops at 1
			 return ((Math.sqrt(2*x-x*x)));
		case 8: // rapidly, then slowly, then rapidly again & stops at 1
			if (x <=0.5)
				return ((0.5*Math.sqrt((4*x*(1-x)))));
			else
				return ((1 - Math.sqrt((x - (x*x)))));
		case 9: // slowly, then fast, then stops at 1
			if (x <=0.5)
				return ((0.5*(1-Math.sqrt(1-4*x*x))));
			else
				return ((0.5 + (Math.sqrt(2*x - x*x - 0.75)))); 	
		// Unknown styles show a toast and act as -1, the end value of the falling curves.
		default:
			toastShort("invalid interval ramp type = "+mIntervalRampStyle);
			return(-1);
		}
	} 

	/**
	 * Reads up to three comma-separated integers starting at startIndex and joins them with
	 * convertThreeNumsToDouble; every part read must be followed by a comma. A new part is read
	 * only while the previous one did not end at endOfTime. Example: for "4464,1," with endOfTime
	 * on the 1, the first part is not the end, so 1 is read; it ends at endOfTime, giving 1 *
	 * 65536 + 4464 = 70000.
	 */
	double getTime(String s, int startIndex, int endOfTime) {
		int endOfNum1;
		int endOfNum2;
		int endOfNum3;
		int num1;
		int num2;
		int num3;

		endOfNum1 = s.indexOf(',', startIndex) - 1;
		num1 = Integer.parseInt(s.substring(startIndex, endOfNum1 + 1));

		endOfNum2 = 0;
		endOfNum3 = 0;
		num2 = 0;
		num3 = 0;
		// There are at least two numbers, if it's not the end of the string
		if (endOfNum1 != endOfTime) {
			endOfNum2 = s.indexOf(',', endOfNum1 + 2) - 1;
			if (D)
				log(", endofNum2 = " + endOfNum2);
			num2 = Integer.parseInt(s.substring(endOfNum1 + 2, endOfNum2 + 1));

			// There are at least three digits if it's not the end of the
			// string again.
			if (endOfNum2 != endOfTime) {
				endOfNum3 = s.indexOf(',', endOfNum2 + 2) - 1;

				num3 = Integer.parseInt(s.substring(endOfNum2 + 2,
						endOfNum3 + 1));
			}
		}
		return convertThreeNumsToDouble(num1, num2, num3);
	}

	/**
	 * Combines up to three base-65536 digits, least significant first, as convertNumbersToStrings
	 * writes them and computeTotalTime reads them: (3,2,1) gives 1*65536*65536 + 2*65536 + 3, and
	 * (4464,1,0) gives 1*65536+4464 = 70000. A zero in a trailing position adds nothing.
	 */
	double convertThreeNumsToDouble(int num1, int num2, int num3) {
		if (num3 != 0) {
			return ((num3 * 65536.0 * 65536.0) + (num2 * 65536.0) + num1);
		} else {
			if (num2 != 0) {
				return ((num2 * 65536.0) + num1);
			} else {
				return (num1);
			}
		}
	}


	// Returns the index two before the next capital letter from startIndex
	// (the end of the time value), or -1 if there is none.
	int findEndOfTime(String s, int startIndex) {
		char c;

		// In "1000,TD5" the T sits at index 5, so the result is 3, the last digit of 1000.
		for (int i = startIndex; i < s.length(); i++) {
			c = s.charAt(i);
			if (c >= 'A' && c <= 'Z') {
				return (i - 2);
			}
		}
		return (-1);
	}

	/**
	 * Ramps each exposure time for node pos of num. The span is |time * 2^(end factor * stops) -
	 * time|, where the end factor is computeFactor at x = 1: -1 for styles 0-4, +1 for styles 5-9.
	 * Example with style 0, 1 stop, time 1000, num 10 and pos 5: the span is 500, the factor is
	 * -0.5, and the new time is 1000 - 250 = 750.
	 */
	String massageTheExposure(int pos, int num, String in) {
		String replacementExpTime;
		double factor = computeFactor(pos, num,mExposureRampStyle);
		double foundExpTime;
		double newExpTime;
		String replacementString;
		int startOfTime;
		int endOfTime;

		boolean keepOn;

		// Find the pointers
		startOfTime = in.indexOf("FS", 0);
		if (startOfTime == -1) { // happens if there's no exposure in the
									// loop
			return in;
		}
		replacementString = in.substring(0, startOfTime + 5);
		keepOn = true;
		
			// A loop for each exposure set
		while (keepOn) {
			// Same walk as applyShutterLag: each FS time is replaced and the text between times is
			// copied through.
			endOfTime = findEndOfTime(in, startOfTime + 6);
			if (endOfTime == -1) {
				endOfTime = in.length() - 1;
			}
			
			foundExpTime = getTime(in, startOfTime + 5, endOfTime);

			// The ramp ends at the exposure times 2 to the stops (increasing) or divided by it.
			double totalExpTimeDiff =  foundExpTime * Math.pow(2, computeFactor(num, num, mExposureRampStyle) * mExposureRampValue) - foundExpTime;

			if (totalExpTimeDiff<0)totalExpTimeDiff = -totalExpTimeDiff;
				
			newExpTime = foundExpTime+(factor * totalExpTimeDiff);
			replacementExpTime = Exposures
					.convertNumbersToStrings(newExpTime);
			replacementString = replacementString + replacementExpTime;

			startOfTime = in.indexOf("FS", endOfTime);
			if (startOfTime == -1) {
				replacementString = replacementString
						+ in.substring(endOfTime + 1);
				keepOn = false;
			} else {
				replacementString = replacementString
						+ in.substring(endOfTime + 1, startOfTime + 5);
			}
		}
		return replacementString;
	}

	//General case for massaging one of the directions
	String massageDirection(int i, int num, int style, String moveSeq, float value, String seq) {
		// Changes the duration of the first move named by moveSeq: finds the TD after it, reads
		// its time, adds factor times value, and splices the new time back into the same place.
		// Example: TD100 with style 5 and a value of 50, halfway along (factor 0.5), becomes 125.
		String replacementString;
		double moveIncrement;
		double foundMoveTime;
		int startOfTime;
		int endOfTime;

		replacementString = "" + seq;
		double factor = computeFactor(i, num,style);
		int index = replacementString.indexOf(moveSeq);
		startOfTime = replacementString.indexOf("TD", index);
		startOfTime = startOfTime + 2;
		endOfTime = findEndOfTime(replacementString, startOfTime);
		if (endOfTime == -1) {
			endOfTime = seq.length() - 1;
		}
		foundMoveTime = getTime(replacementString, startOfTime, endOfTime);
		
		
		moveIncrement = factor*value ;

		double newMoveTime = foundMoveTime+moveIncrement;
		String replacementMoveTime = Exposures
				.convertNumbersToStrings(newMoveTime);

		// Now Reconstruct replacement string
		replacementString = replacementString.substring(0, startOfTime)	+ replacementMoveTime
				+ replacementString.substring(endOfTime + 1);
		return(replacementString);
	}
	
	/**
	 * Each wrapper passes its own style, command prefix and ramp amount.
	 */
	String massageUp(int i, int num, String seq) {
		return (massageDirection( i,num, mUpRampStyle, "MU", mUpRampValue, seq));
	}
	
	String massageDown(int i, int num, String seq) {
		return (massageDirection( i,num, mDownRampStyle, "MD", mDownRampValue, seq));
	}
	
	String massageRight(int i, int num, String seq) {
		return (massageDirection( i,num, mRightRampStyle, "MR", mRightRampValue, seq));
	}
	
	String massageLeft(int i, int num, String seq) {
		return (massageDirection( i,num, mLeftRampStyle, "ML", mLeftRampValue, seq));
	}
	
	/**
	 * Text for each computeFactor style, used in the summary email; the numbers must stay in step
	 * with computeFactor.
	 */
	String getRampDescr(int type) {
		String ret ;
		switch (type) {
		case 0:	//decreasing linearly
			ret = "decreasing linearly";
			break;
		case 1:	//decreasing slowly & stops at -1
			ret = "decreasing slowly at first";
			break;
		case 2:	//decreasing rapidly & stops at -1
			ret = "decreasing rapidly at first";
			break;
		case 3: // rapidly, then slowly, then rapidly again & stops at -1
			ret = "decreasing rapidly at first, then slowly, then rapidly again";
			break;
		case 4: // slowly, then fast, then stops at -1
			ret = "decreasing slowly at first, then faster, then slowly again";
			break;
		case 5: //increasing linearly
			ret = "increasing linearly";
			break;
		case 6: //increasing slowly & stops at 1
			ret = "increasing slowly at first";
			break;
		case 7: // increasing rapidly & stops at 1
			ret = "increasing rapidly at first";
			break;
		case 8: // rapidly, then slowly, then rapidly again & stops at 1
			ret = "increasing rapidly at first, then slowly, then rapidly again";
			break;
		case 9: // slowly, then fast, then stops at 1
			ret = "increasing slowly at first, then faster, then slowly again"; 	
			break;
		default:
			ret = "invalid ramp style";
			break;
		}
		return(ret);
	}

	/**
	 * Moves each node's motion block into the middle of the wait that follows it, halving that
	 * wait. Example: "<exp>,MR100,TD100,XR,TD4000,<next exp>" becomes
	 * "<exp>,TD2000,MR100,TD100,XR,TD2000,<next exp>", with 2000 written by
	 * convertNumbersToStrings. The block runs from an M to two characters past its X, or past the
	 * second X when more than one direction is checked, and the next T after it is taken as the
	 * wait.
	 */
	String relocateMotion(String in) {
		String replacementString;
		double newExpTime;
		int startOfTime;
		int endOfTime;
		int startOfMotion;
		int endOfMotion;
		int countOfMoves = 0;

		// The count decides whether a block spans one X or two.
		if (mRightChecked) {
			++countOfMoves;
		}
		if (mLeftChecked) {
			++countOfMoves;
		}
		if (mUpChecked) {
			++countOfMoves;
		}
		if (mDownChecked) {
			++countOfMoves;
		}
		String replacementExpTime;
		// Find the pointer
		startOfMotion = in.indexOf("M", 0);
		if (startOfMotion == -1) { // happens if there's no motion in the
									// program
			return in;
		}
		// There's only one whole motion instruction, even if there are
		// multiple motions
		endOfMotion = in.indexOf("X", startOfMotion) + 2;
		if (countOfMoves > 1) {
			endOfMotion = in.indexOf("X", endOfMotion + 1) + 2;
		}

		// The prefix stops before the comma ahead of the block; the replacement supplies its own
		// commas.
		replacementString = in.substring(0, startOfMotion - 1);
		boolean keepOn = true;
		while (keepOn) {
			startOfTime = in.indexOf("T", endOfMotion) + 2;
			endOfTime = findEndOfTime(in, startOfTime + 1);
			// if it's searching for the next number and gets wrapped,
			// then all the way to the end is movement time
			if (endOfTime == -1) {
				endOfTime = in.length() - 1;
			}
			if (D) log(" in substr" + in.substring(startOfTime));
			newExpTime = getTime(in, startOfTime, endOfTime);
			// The halved wait goes on both sides of the block.
			newExpTime = newExpTime / 2.0;
			replacementExpTime = Exposures
					.convertNumbersToStrings(newExpTime);

			//Reconstruct replacement string
			replacementExpTime = ",TD" + replacementExpTime;
			replacementString = replacementString 
					 + replacementExpTime + "," +
					 in.substring(startOfMotion, endOfMotion)
					 + replacementExpTime;

			// Find the next occurrence of "M"
			startOfMotion = in.indexOf("M", endOfMotion + 1);
			endOfMotion = in.indexOf("X", startOfMotion) + 2;
			if (countOfMoves > 1) {
				endOfMotion = in.indexOf("X", endOfMotion + 1) + 2;
			}
			// Stops when no T follows the next block and copies the rest of the input.
			if (in.indexOf("T", endOfMotion) == -1) {
				replacementString = replacementString
						+ in.substring(endOfTime + 1);
				keepOn = false;
			} else {
				replacementString = replacementString
						+ in.substring(endOfTime + 1, startOfMotion - 1);
			}
		}
		return replacementString;
	}

	/**
	 * Returns true if any FS time in the program is below TimeLapseToTheMax.minimumShutterTime, or
	 * if an FS time has no capital letter after it; a program without FS gives false. The times
	 * are found the same way as in applyShutterLag.
	 */
	boolean testTooShort(String in) {
		boolean keepOn;
		int startOfTime;
		int endOfTime;
		double foundExpTime;

		startOfTime = in.indexOf("FS", 0);
		if (startOfTime == -1) { // happens if there's no exposure in the
									// loop
			return false;
		}

		keepOn = true;
		while (keepOn) {
			endOfTime = findEndOfTime(in, startOfTime + 6);
			if (endOfTime == -1) { // By some miracle it's an invalid string
				toastLong("Invalid program sequence");
				return (true); // so bail
			}
					
			// find the exposure time and compare it to the minimum
			foundExpTime = getTime(in, startOfTime + 5, endOfTime);
			if (foundExpTime < TimeLapseToTheMax.minimumShutterTime) {
				return (true);	// too short. Tell em.
			}
		
			startOfTime = in.indexOf("FS", endOfTime);
			if (startOfTime == -1) {
				keepOn = false;
			}
		}
		return (false);
	}
}
