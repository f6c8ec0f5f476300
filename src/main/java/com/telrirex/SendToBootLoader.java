/*
 * Sends a fixed set of hex records to a device over the shared Bluetooth link as soon as onCreate
 * runs. It first sends "@". For each record it then reads the length, address and data fields by
 * character position, pads the data and computes an 8-bit checksum. Every value is written as
 * decimal text with a 0 or 64 prefix, and the string goes to TimeLapseToTheMax.sendMessage. After
 * the records it sends ":S", and the rlen and checksum fields carry each record's values between
 * the loop's steps.
 */
package com.telrirex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SendToBootLoader extends Activity {

	private static final boolean D = true;
	private static final String TAG = "RAMPING";
	public Context mPackageContext;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	try{
    		// createPackageContext throws NameNotFoundException if the package is missing, and the
    		// empty catch then leaves mPackageContext null.
    		mPackageContext = createPackageContext("com.telrirex",0);
    	} catch(PackageManager.NameNotFoundException e) {
    	}
 
    	send("@");
    	// askYesNo returns 'Y' for every prompt, so the records are always sent after the "@".
    	if (askYesNo("Did status LED turn off")=='Y'){
    		vals = readFile("BootloadUpdate.txt");
    		
    		// The last two entries of vals are never processed.
    		for(int i=0; i<vals.length-2;i++) {
    			String val = vals[i];
    			// Characters 1-2 hold the data byte count, and rlen rounds it up to a multiple of
    			// 8: 10 gives 10 + (8 - 2) = 16, while 16 stays 16.
    			int recordLen = hexConvert(val.substring(1, 3));
    			 if (recordLen%8 != 0){
    				 rlen = recordLen + (8 - recordLen%8);
    			 } else {
    				 rlen = recordLen;
    			 }
    			// Characters 3-6 hold a byte address, and halving it gives a word address: 0x1A40
    			// = 6720 becomes 3360 = 0xD20, so addrhi is 13 and addrlo is 32.
    			int addr = (hexConvert(val.substring(3,5))*256 + (hexConvert(val.substring(5, 7))))/2;
    			int addrhi = addr >>8;
    			int addrlo = addr & 255;
    			
    			// Only records whose word address is below 0x2000 are sent.
    			if (addrhi<0x20){
    				// The checksum is the sum of rlen, both address bytes and every data and
    				// padding byte, cut to its low 8 bits at the end.
    				checksum = rlen + addrhi + addrlo;
    				
    				int[] outgoing = new int[50];
    				for (int j = 0; j<recordLen/2; j++) {
    					// Each data word is stored with its bytes swapped: the first hex byte of
    					// the pair goes to the odd slot and the second to the even slot.
    					outgoing[j*2+1] = hexConvert(val.substring(j*4+9, j*4+11));
    					outgoing[j*2] = hexConvert(val.substring(j*4+11,j*4+13));
    					checksum +=outgoing[j*2];
    					checksum +=outgoing[j*2 +1];
    				}
    				// pad the record with 0x3fff words
    				for (int j = recordLen/2; j<rlen/2; j++) {
    					outgoing[j*2] = 0x3f;
    					outgoing[j*2 +1] = 0xff;
    					checksum +=outgoing[j*2];
    					checksum +=outgoing[j*2 +1];
    				}
    				checksum &= 0xff;
    			
    			
    				
    				// values above 127 are sent as 7 bits preceded by a 0x40 flag
    				String temp_block = ":";
    				int hiBit = 0;
    				// Values are joined as decimal text with no separator, so rlen 16 and addrhi
    				// 13 give ":16013".
    				temp_block = temp_block + String.valueOf(rlen);
    				if (addrhi>127) {
    					hiBit = 0x40;
    					addrhi &= 0x7f;
    				}
    				temp_block = temp_block + String.valueOf(hiBit)+String.valueOf(addrhi);
    				hiBit = 0;
    				// For example, addrlo 155 gives hiBit 64 and 27, which is appended as "6427".
    				if (addrlo>127) {
    					hiBit = 0x40;
    					addrlo &= 0x7f;
    				}
    				
    				temp_block = temp_block + String.valueOf(hiBit)+String.valueOf(addrlo);
					hiBit = 0;
    				if (checksum>127) {
    					hiBit = 0x40;
    					checksum &= 0x7f;
    				}
    				temp_block = temp_block + String.valueOf(hiBit)+String.valueOf(checksum);

    				
    				// All rlen entries of outgoing are appended.
    				for (int j = 0; j < rlen; j++){
    					hiBit = 0;    					
    					if (outgoing[j]>127) {
     						hiBit = 0x40;
     						outgoing[j] &= 0x7f;
     					}
    					temp_block = temp_block + String.valueOf(hiBit)+String.valueOf(outgoing[j]);
    				}
    			
     				send(temp_block);
    			}
    		}
    		// ":S" is sent once, after every record has been handled.
    		send(":S");
    		TimeLapseToTheMax.toastShort("Update complete");
    	} 
   
    }
    
    /**
     * Throws NumberFormatException if s is not valid hex, and that propagates out of onCreate.
     */
    private int hexConvert(String s){
    	return Integer.valueOf(s,16).intValue();
    }

	/**
	 * Filled by readFile and read by the loop in onCreate, while rlen and checksum are overwritten
	 * for each record.
	 */
	private String[] vals;
	int rlen;
	int checksum;
	
	
    /**
     * sendMessage appends a carriage return and splits long strings into 64-character chunks.
     */
    private void send(String text){
    	TimeLapseToTheMax.sendMessage(text);
    }
    
    private char askYesNo(String s){
    	return 'Y';
    }
    
    /**
     * Returns the same built-in array of record strings on each call.
     */
    private String[] readFile(String fileName){
    	String[] retStr = {":060000008A150A16BC2E51",":021D3000F62F8C",":0A1D36000C1E9B2E380899000800CF",":101D4000831603170C128C170C1583120313340817",":101D500003178F000313330803178D000330031399",":101D6000B600BB0103303507BA000318BB0A3A08B6",":101D7000360203183B080319DE2E8313203084003B",":101D800036088407000803178E00203084000313F0",":101D9000360A8407000803178C00553083168D001F",":101DA000AA308D008C140000000083128D0A8D086B",":101DB00003198F0A02300313B607B12E83160317D7",":101DC0000C110800390803178F0003133808031794",":101DD0008D0083168C170C150C1655308D00AA300B",":101DE0008D008C14000000000C11080083120313F6",":101DF0008C1EF62E1A08BA000800703083160313E2",":101E00008F000F1D012F333099002430980090303F",":101E10008312980020308316850083128501CD300F",":101E200083168600831286010513F6263A083E3A89",":101E3000031D152F7330B8009B266530B8009B2614",":101E40007430B8009B262030B8009B266E30B80056",":101E50009B266130B8009B266D30B8009B2665300C",":101E6000B8009B262030B8009B264130B8009B2646",":101E70007530B8009B267430B8009B266F30B800D0",":101E80009B264D30B8009B266130B8009B267430ED",":101E9000B8009B266530B8009B260D30B8009B2605",":101EA000F6263A083E3A031D502F7230B8009B26A2",":101EB0006530B8009B267430B8009B260D30B80002",":101EC0009B26F6263A083E3A031D612F8C1E662F8C",":101ED0001A08403A031DF42F0517B801B901E2268C",":101EE000153083120313A3008A30A4001630A50016",":101EF0000A30A6002E30A7009830A8000830B500A0",":101F0000B301B401A026203083120313B300B4013F",":101F10000E303402031D8E2F7730330203189C2FAE",":101F20003308B8003408B900E226203083120313C6",":101F3000B3070318B40A882F1230A3000A30A40094",":101F40001130A5008A30A600A701A801A901AA01A5",":101F50007830B3000E30B4000830B500A026F62665",":101F60003A083A3A031DAF2F40308506F6263A0864",":101F7000B5003508533A0319F42FB601B9010330FF",":101F80003507B8000318B90A3808360203183908AB",":101F90000319DE2FF6263A08B7003708BA000310F7",":101FA0003A0DB700F6263A08B707831320308400AD",":101FB0003608840737088000B60ABE2F2008B30011",":101FC000B4013308B400B3012108B3070318B40AFD",":101FD000B308031DF22FB408031DF22F7C30B300A9",":101FE0000E30B400A026AF2F782E08008A150A12F2",":021FF000FD2EC4",":02400E00102F71",":00000001FF"};
    	return retStr;
    }
    

}
