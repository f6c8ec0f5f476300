/*
 * Lets the user type a program as text, checks it, and hands it back to the calling activity. On a
 * good check the text goes back as the "PROGRAM" extra with RESULT_OK; Cancel returns
 * RESULT_CANCELED with an empty intent. On a failed check validityCheck shows an alert for the
 * first problem it finds and returns false, so the screen stays open for editing. Menu picks go to
 * MenuProcessor.doOption with this class's tag.
 */
package com.telrirex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class DirectEntry extends Activity
{
	Button mOKButton;
	Button mCancelButton;
	String mText = "";
	EditText mEditText;
	public final Context activityContext = this;
	public Context mPackageContext;
	private static final String TAG = "DIRECTENTRHY";
	private static final boolean D = true;
	private void log(String msg)
	{
	}

	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.directinput);
        try
		{
			// If the package is not found, mPackageContext stays null.
			mPackageContext = createPackageContext( "com.telrirex", 0 );
		}
		catch( PackageManager.NameNotFoundException e)
		{
		}
        
        mOKButton = (Button)findViewById(R.id.directEntry_OK);
        mCancelButton = (Button)findViewById(R.id.directEntry_Cancel);
        mEditText = (EditText)findViewById(R.id.texteditor_EditText);
        mOKButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) 
				{
					// The text is sent exactly as typed; the upper-cased, comma-mapped copy made
					// in validityCheck never leaves that method.
					String prog = mEditText.getText().toString();
					if (validityCheck(prog))
					{
						Intent intent = new Intent();
						// The key matches the PROGRAM constant declared at the end of the class.
						intent.putExtra("PROGRAM", prog);
						setResult(RESULT_OK, intent);
						finish();				
					}
					else
					{
						TimeLapseToTheMax.showOKAlert("Errors in the program", activityContext);
					}
				}});
        mCancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();				
			}});
	}

	/**
	 * Works on a normalized copy: upper case, with '.' turned into ','. An L at the start or right
	 * after a comma opens a level, and each P closes one. For example, "l,l,p,p" becomes "L,L,P,P"
	 * and counts 1, 2, 1, 0, so it passes. It fails on any character outside validChars, more than
	 * five open levels, a P with none open, levels left open at the end, or a ",,".
	 */
	private boolean validityCheck(String prog)
	{
		boolean result = false;
		prog = prog.toUpperCase();
		prog = prog.replace('.', ',');
		String validChars = ",FSTDMXGH0123456789HILPUDRLE";
		int loopCount = 0;
		// The comma test in the loop starts at i = 1, so a leading L is counted here.
		if (prog.startsWith("L"))
		{
			loopCount += 1;
		}

		for (int i = 0; i < prog.length(); i++)
		{
			if (validChars.indexOf(prog.charAt(i)) == -1)
			{
				TimeLapseToTheMax.showOKAlert("Invalid char: " + prog.charAt(i), activityContext);
				return result;
			}
			else
			{
				if (i > 0)
				{
					String char1 = prog.substring(i, i+1);
					String char2 = prog.substring(i-1, i);
					if ((char1.equals("L")) && 
						(char2.equals(",")))
					{
						loopCount += 1;
						if (loopCount > 5)
						{
							TimeLapseToTheMax.showOKAlert("Loop more than 5 deep", activityContext);
							return result;
						}
					}
				}
				// A P closes a level wherever it appears, not only after a comma.
				if (prog.substring(i, i+1).equals("P"))
				{
					loopCount -= 1;
					if (loopCount < 0)
					{
						TimeLapseToTheMax.showOKAlert("Loop inbalance", activityContext);
						return result;
					}
				}
			}				
		}
		if (loopCount != 0)
		{
			TimeLapseToTheMax.showOKAlert("Loop inbalance", activityContext);
		}
		else if (prog.contains(",,"))
		{
			TimeLapseToTheMax.showOKAlert("Invalid sequence: ,,", activityContext);
		}
		else result = true;
		return result;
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
	    
	    // No request code is handled, so results from other activities are ignored.
	    if (resultCode != Activity.RESULT_CANCELED)
	    {
		    switch (requestCode) 
		    {
		    	default:
		    	break;
		    }
	    }
	}
	static public final String PROGRAM = "PROGRAM";
}
