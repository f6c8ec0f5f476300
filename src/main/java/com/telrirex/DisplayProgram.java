/*
 * Shows the passed string in the message layout's TextView and does nothing else.
 */
package com.telrirex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the text handed in under the "TEXT" extra, such as a saved program and its settings.
 */
public class DisplayProgram extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		TextView textView = (TextView) findViewById(R.id.textView);
		textView.setText(getIntent().getStringExtra("TEXT"));
	}
}
