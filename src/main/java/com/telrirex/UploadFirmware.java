/*
 * Lets the user pick a .hex file from the download directory and send its records to a device over
 * Bluetooth. findFile lists the matching files, and when one is chosen it splits the file's text
 * into lines stored in vals. uploadNow first checks every record's address and aborts if any
 * reaches word address 0xE80. It then sends "@", waits 100 ms, writes one 40-byte frame per record
 * and ends with ":S". Both handlers share fileFound and vals, and the static instanceContext gives
 * the dialog and setInstanceTitle the running activity.
 */
package com.telrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class UploadFirmware extends Activity {
		
	private static final boolean D = true;
	private static final String TAG = "FirmwareUpload";
	/**
	 * Cleared in onDestroy only while it still points to this instance.
	 */
	static UploadFirmware instanceContext=null;
	
	static String sTitle = "Upload firmware";
	Button findFile,uploadNow;
	boolean fileFound = false;
	String[] vals;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate ");
		instanceContext = this;
		setInstanceTitle();
		setContentView(R.layout.firmwareupload);

		uploadNow = (Button) findViewById(R.id.UploadFirmware_UploadNow);
		uploadNow.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	// fileFound becomes true as soon as any files are listed, so vals != null is what
            	// shows a file was actually chosen.
            	if (fileFound && vals != null) {
            		// word address where the bootloader starts
            		int bloaderAddress = 0xE80;
            		byte[] out = new byte[40];
            		
            		for (int i = 0; i < vals.length - 2; i++) {
            			String val = vals[i];
            			int memAddrHigh = hexConvert(val, 3) & 0xff;
            			int memAddrLow = hexConvert(val, 5) & 0xff;
            			// Converts the byte address to a word address: "1D00" is 7424 bytes, or
            			// 3712 = 0xE80 words, which aborts the upload.
            			int memAddr = (memAddrHigh * 256 + memAddrLow) / 2;
            			// This only warns, and the loop goes on.
            			if (memAddrHigh >= 0x20) {
            				TimeLapseToTheMax.toastShort("addr greater than 0x3fff= " + memAddr + ", line = " + i);
            			}
            			if (memAddr >= bloaderAddress) {
            				TimeLapseToTheMax.toastShort("Prog too big to be loaded, addr = " + memAddr + ", line = " + i);
            				return;
            			}
            		}
            		System.gc();
            		
            		// Frame layout is ':', then the byte count, the flag and high address, the
            		// flag and low address, two zero bytes, and then 32 bytes of data words.
            		out[0] = ':';
            		out[1] = 16;
            		out[6] = 0;
            		out[7] = 0;
            		byte[] atsign = {'@'};
            		// Without a service, frames are still built but nothing is written, and
            		// "Update complete" is still shown.
            		if (ChooseBTDevice.sService == null) {
            			TimeLapseToTheMax.toastLong("You are not connected via Bluetooth.");
            		} else {
            			ChooseBTDevice.sService.write(atsign);
            		}
            		// Busy-waits on the UI thread.
            		pause(100);
            		
            		for (int i = 0; i < vals.length - 2; i++) {
            			String val = vals[i];
            			// The byte count comes from characters 1-2 and is stored raw in out[1],
            			// without the 0x40 flag.
            			byte n = hexConvert(val, 1);
            			out[1] = n;
            			int memAddrHigh = hexConvert(val, 3) & 0xff;
            			int memAddrLow = hexConvert(val, 5) & 0xff;
            			int memAddr = (memAddrHigh * 256 + memAddrLow) / 2;
            			// The word address is split again into high and low bytes for the frame.
            			memAddrHigh = memAddr >> 8;
            			memAddrLow = memAddr & 0xff;
            			
            			// values above 127 are sent as 7 bits preceded by a 0x40 flag
            			byte hiBit = 0;
            			if (memAddrHigh > 127) {
            				hiBit = 0x40;
            				memAddrHigh &= 0x7f;
            			}
            			out[2] = hiBit;
            			out[3] = (byte) memAddrHigh;
            			hiBit = 0;
            			if (memAddrLow > 127) {
            				hiBit = 0x40;
            				memAddrLow &= 0x7f;
            			}
            			out[4] = hiBit;
            			out[5] = (byte) memAddrLow;
            			
            			// pad the data with 0x3fff words
            			for (int j = 8; j < 40; j += 2) {
            				// 127 and -1 (0xFF) fill every word slot, and the slots the record
            				// covers are overwritten below.
            				out[j] = 127;
            				out[j + 1] = -1;
            			}
            			// data words are swapped to little endian
            			for (int j = 9; j < n * 2 + 9; j += 4) {
            				// Each pass reads two hex bytes and fills four frame bytes, each as a
            				// flag then a value, with the second byte first. For j = 9, the second
            				// byte lands in out[9] with its flag in out[8], and the first byte
            				// lands in out[11] with its flag in out[10]. n = 16 gives 8 passes
            				// ending at out[39].
            				byte firstData = hexConvert(val, j);
            				byte secondData = hexConvert(val, j + 2);
            				hiBit = 0;
            				// A byte read as 0x80 to 0xFF is negative, which is how values above
            				// 127 are detected.
            				if (firstData < 0) {
            					hiBit = 0x40;
            					firstData &= 0x7f;
            				}
            				out[j + 1] = hiBit;
            				out[j + 2] = firstData;
            				hiBit = 0;
            				if (secondData < 0) {
            					hiBit = 0x40;
            					secondData &= 0x7f;
            				}
            				out[j - 1] = hiBit;
            				out[j] = secondData;
            			}
            			if (ChooseBTDevice.sService != null) {
            				ChooseBTDevice.sService.bufferedWrite(out);
            			}
            		}
            		if (ChooseBTDevice.sService != null) {
            			// sendMessage adds the carriage return and does its own connection checks.
            			TimeLapseToTheMax.sendMessage(":S");
            		}
            		TimeLapseToTheMax.toastShort("Update complete");
            		return;
            	}
            	TimeLapseToTheMax.toastLong("no file");
            }
        });
		
		findFile = (Button) findViewById(R.id.UploadFirmware_FindFile);
		findFile.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	
            	final String [] downloadList = FileManagement.getDirectoryList("download", ".hex");
            	// Set before any file has been picked.
            	fileFound = true;
            	if(downloadList.length == 0){
            		TimeLapseToTheMax.toastLong("no hex files found");
            		fileFound = false;
            	} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(instanceContext);
					builder.setTitle("Choose a file to upload");
					builder.setItems(downloadList,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							String fileName = downloadList[item];
							String fileData = FileManagement.getDownloadedFile(fileName);
							// Records are split on "\n", and both upload loops skip the last two
							// lines.
							vals = fileData.split("\n");
						}
	            	});
					AlertDialog alert = builder.create();
					alert.show();
            	}
        	}
        });
	}
	
private void pause(int msec){
	// Spins on the calling thread until msec milliseconds have passed.
	long time = System.currentTimeMillis();
	while((System.currentTimeMillis()-time<msec)){}
}
	
private byte hexConvert(String s, int start){
	try {
	// The two characters at start are read as hex and narrowed to a signed byte, so "FF" gives -1.
	return (byte) Integer.valueOf(s.substring(start, start+2),16).intValue();
	} catch (Exception e){
		// Bad hex or an index past the end of the string shows the exception text, and 8 is
		// returned instead.
		TimeLapseToTheMax.toastShort(e.toString());
	}
	return (byte) 8;
}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instanceContext == this) instanceContext = null;
	}
	
	@Override
	public void finish(){
		log("doOnFinish");
		Intent intent = new Intent();
	    // Returns RESULT_OK with an empty intent to whatever started this activity.
	    setResult(RESULT_OK, intent);
		super.finish();
	}
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) { 
        MenuInflater inflater = getMenuInflater(); 
        inflater.inflate(R.menu.option_menu, menu); 
        return true; 
    } 


    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
    	// Every option is handed to MenuProcessor along with this activity and TAG.
    	MenuProcessor.doOption(item.getItemId(),this,TAG);
    	return true; 
    }
    
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	if(resultCode != RESULT_CANCELED){
    		switch(requestCode){
    		}
    	}	
    }   
    private void log(String s){
		if (D) Log.i(TAG,s);
	}
    
    static void setInstanceTitle(){
    	// Needs instanceContext to be set, as onCreate does before calling it.
    	instanceContext.setTitle(sTitle);
    }
    
    
}
