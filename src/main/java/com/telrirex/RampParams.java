/*
 * Lets the user pick one of ten ramp styles from a list and set a non-negative ramp value, then
 * hands both back to the activity that launched it. onCreate reads the starting mode, style index
 * and value from the launching intent's extras and builds one row model per entry of typeArray. It
 * then wires the three buttons. mClickedItem and mRampValue are the shared state: list clicks and
 * the value dialog update them, and OK packs them into the result intent. Cancel returns
 * RESULT_CANCELED with an empty intent.
 */
package com.telrirex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class RampParams extends ListActivity {
	// Debugging
    private static final String TAG = "RAMPINGPARAMETERS";
    private static final boolean D = true;
	
    /**
     * The value of mWhichDialog that the value dialog's OK handler acts on; any other value makes
     * that handler do nothing.
     */
    static final int GETRAMPVALUE = 0;
    
    /**
     * Index i here pairs with Ramping.iconID[i] both in onCreate and in populate, so the two
     * arrays must keep the same order and cover the same positions. The chosen position is what OK
     * returns as RAMPSTYLE.
     */
    static String [] typeArray = {"Decreasing ramp style 1", "Decreasing ramp style 2", "Decreasing ramp style 3", "Decreasing ramp style 4", "Decreasing ramp style 5",
    								"Increasing ramp style 1", "Increasing ramp style 2", "Increasing ramp style 3", "Increasing ramp style 4", "Increasing ramp style 5"};
    
    static int checkedOn = R.drawable.btn_radio_on;
    static int checkedOff = R.drawable.btn_radio_off;
    
    public Context mPackageContext;
    Button mRampValueButton;
    
    Button mOKButton;
    Button mCancelButton;
    
    Context activityContext = this;
    
    /**
     * Selects the button label in setControls: 0 means exposure stops, 1 means interval seconds,
     * and 2 to 5 get a generic prompt.
     */
    int mWhyCalled = 0;
    int mClickedItem = 0;
    int mWhichDialog;
    float mRampValue;

    List<RampType> model = new ArrayList<RampType>();
    RampTypeAdapter adapter = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  
        setContentView(R.layout.rampparams);
        
		try
		{
		    // If this lookup fails, mPackageContext stays null, and the toast helpers pass it to
		    // Toast.makeText.
		    mPackageContext = createPackageContext("com.telrirex", 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			log("Exception = "+e);
		}
		
	    mRampValueButton = (Button) findViewById(R.id.rampValue);	        
	 
	    mOKButton = (Button) findViewById(R.id.OKRampParams);
	    mCancelButton = (Button) findViewById(R.id.CancelRampParams);
    	
	    Intent launchingintent = getIntent();
		Bundle extras = launchingintent.getExtras();
		// The default of 6 matches no case in setControls, so the value button keeps whatever text
		// the layout gives it.
		mWhyCalled = extras.getInt(Ramping.WHYCALLED, 6);
		mClickedItem = extras.getInt(Ramping.RAMPSTYLE, 0);
		mRampValue = extras.getFloat(Ramping.RAMPVALUE, (float)0.0);
		
		// Must run after mRampValueButton is found, because setControls writes into it.
		setControls();
        
 		adapter = new RampTypeAdapter();
		for (int i = 0; i < typeArray.length; i++)
        {
			RampType r = new RampType();
			r.setType(typeArray[i]);
			r.setIcon(Ramping.iconID[i]);
			adapter.add(r);
        }
        
        this.setListAdapter(adapter);
        
        // Scrolls the list so the incoming style index is in view.
        setSelection (mClickedItem);

        mOKButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	Intent intent = new Intent();
            	
                // The caller gets back the list position, 0 to 9, and the float value as last
                // accepted by the dialog.
                intent.putExtra(Ramping.RAMPSTYLE, mClickedItem);
                intent.putExtra(Ramping.RAMPVALUE, mRampValue);
				RampParams.this.setResult(RESULT_OK, intent);
				RampParams.this.finish();
            }
        });
        
        mRampValueButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	mWhichDialog = GETRAMPVALUE;
				// A float concatenated to an empty string gives text such as "2.5", which
				// pre-fills the input field.
				String initVal = ""+mRampValue;
            	createAlertDialog(activityContext, "Enter value                    ", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, initVal).show();
            }
        });
        
        mCancelButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	Intent intent = new Intent();
            	
			    setResult(RESULT_CANCELED, intent);
			    finish();
            }
        });
    }
    
    /**
     * Rebuilds the value button's label from mWhyCalled and the current mRampValue. It is called
     * at start-up and again after the dialog accepts a value.
     */
    void setControls()
    {
        switch(mWhyCalled)
        {
        case 0:
        	mRampValueButton.setText("Exposure range in stops: " + mRampValue);
        	break;
        case 1:
        	mRampValueButton.setText("Interval range in secs: " + mRampValue);
        	break;
        case 2:
        case 3:
        case 4:
        case 5:
        	mRampValueButton.setText("Enter a value: " + mRampValue);
        	break;
        }
        
    }
    
    /**
     * Setting the adapter again makes the list rebind its rows, so populate moves the "on" radio
     * drawable to the new mClickedItem. For example, position 7 calls setSelection(4), which puts
     * row 7 fourth from the top, while positions 0 to 3 just scroll to the top.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        mClickedItem = position;
        this.setListAdapter(adapter);
        //limit the selection row to stay within the range so it will scroll
	    if (position < 4)
	    	setSelection(0);
	    else 
	    	setSelection(position-3);  //show the selected row fourth from the top
    }
    
    class RampTypeAdapter extends ArrayAdapter<RampType> {

        RampTypeAdapter() {
            super(RampParams.this, android.R.layout.simple_list_item_1,
                    model);
        }

        /**
         * Reuses a recycled row when one is given and gets its wrapper from the view tag, so each
         * row is inflated only once. It then refills the row for the current position.
         */
        public View getView(int position, View convertView,
                                   ViewGroup parent) {
            View row = convertView;
            RampTypeWrapper wrapper = null;
            
            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();

                row = inflater.inflate(R.layout.ramptyperow, parent, false);
                wrapper = new RampTypeWrapper(row);
                row.setTag(wrapper);
            }
            else {
                wrapper = (RampTypeWrapper)row.getTag();
            }
            wrapper.populate(position);
 
            return(row);
        }
    }

    /**
     * Holds one row view and looks up its child views lazily, caching each one on first use.
     */
    class RampTypeWrapper {
        private ImageView      icon = null;
        private View           row = null;
        private TextView       type = null;
        private ImageView      checkedState = null;

        RampTypeWrapper(View row) {
            this.row = row;
        }

        /**
         * Every refill sets the checked image either way. Because rows are recycled, an image set
         * only on match would be left showing on other rows.
         */
        void populate(int position) {
        	if (position == mClickedItem)
        		getCheckedState().setImageResource(checkedOn);
        	else 
        		getCheckedState().setImageResource(checkedOff);
            getIcon().setImageResource(Ramping.iconID[position]);
            getType().setText(typeArray[position]);
        }

        TextView getType() {
            if (type == null) {
                type = (TextView) row.findViewById(R.id.rampType);
            }
            return (type);
        }

        ImageView getIcon() {
            if (icon == null) {
                icon = (ImageView) row.findViewById(R.id.rampTypeIcon);
            }
            return(icon);
        }
        
        ImageView getCheckedState() {
            if (checkedState == null) {
            	checkedState = (ImageView) row.findViewById(R.id.selectedIcon);
            }
            return(checkedState);
        }
    }

    private void log (String s) {
    }
	
    private void toastShort (String s) {
		Toast.makeText(mPackageContext, s, Toast.LENGTH_SHORT).show();	    	
    }
    
    private void toastLong (String s) {
		Toast.makeText(mPackageContext, s, Toast.LENGTH_LONG).show();	    	
    }
    
    /**
     * Builds, but does not show, a modal dialog that has a text field of the given input type,
     * pre-filled with defaultValue. The OK handler applies the entry according to mWhichDialog, so
     * callers set that field before showing the dialog.
     */
    public AlertDialog createAlertDialog(final Context activityContext, String message, final int inputType, String defaultValue) {
		LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.textinput, (ViewGroup) findViewById(R.id.textinput_layout_root));
	
		final EditText text = (EditText)layout.findViewById(R.id.textinput_EditText); 
		text.setInputType(inputType);
		text.setText(defaultValue);

		// Returns true for every editor action, so the keyboard action is marked as handled and
		// does nothing further.
		text.setOnEditorActionListener(new TextView.OnEditorActionListener()  {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_NULL  
					&& event.getAction() == KeyEvent.ACTION_UP) {
					/* matches the item on the list or the 
					   enter button of the keyboard */                  
				}
				return true;
			}
		});
	

		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setView(layout);
	    // A non-cancelable dialog is not dismissed by the back key, so only the OK or Cancel
	    // button closes it.
	    builder.setMessage(message).setCancelable(false)
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	           		// Empty input shows an alert and leaves mRampValue unchanged.
	           		if (text.getText().toString().equals("")) {
	        			TimeLapseToTheMax.showOKAlert("You must enter a value", RampParams.this);
	           		}
	           		else {
	           			switch (mWhichDialog) {
	           			case GETRAMPVALUE:
	           				float val;
	           				try {
	           					val = Float.parseFloat(text.getText().toString());
	           				} catch (NumberFormatException e) {
	           					// A lone "." is no number; mRampValue is left as it was.
	           					TimeLapseToTheMax.showOKAlert("Not a valid number: " + text.getText(), RampParams.this);
	           					break;
	           				}
	        				// Zero is accepted. For example, "-1" triggers the alert, while "3.5"
	        				// is stored and the button label is refreshed.
	        				if (val < 0)
	        					TimeLapseToTheMax.showOKAlert("Only positive numers", RampParams.this);	
	           				else {
	        					mRampValue = val; 
	            	         	setControls();	 	           					
	        				}
	           				break;
           				default:
           					break;
	           			}
	           		}
	               }
	           })
	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    // Closes the dialog without touching mRampValue or the button label.
	                    dialog.cancel();
	               }
	           });
	    return builder.create();
    }    
}
