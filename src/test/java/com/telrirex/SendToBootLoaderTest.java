/*
 * Checks that SendToBootLoader, started with a plain intent while the main screen's controller
 * link exists, sends an update to the controller. The update goes as carriage-return-ended lines:
 * an opening "@", one coded line per address record and a closing ":S". A toast then reports
 * completion. The test polls until the closing line arrives and then checks the first two records
 * in full, the record count and the framing.
 */
package com.telrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendToBootLoaderTest {

	@Before
	public void setUp() {
		AppTestSupport.reset();
	}

	@Test
	public void startedByACallerItSendsTheUpdateToTheController() {
		TimeLapse main = Robolectric.buildActivity(TimeLapse.class).setup().get();
		Controller controller = Controller.connect(main);
		// The screen starts its work by itself on creation, and no result is read from it.
		Robolectric.buildActivity(SendToBootLoader.class, new Intent(main, SendToBootLoader.class)).setup();

		String got = "";
		// The loop polls for up to 200 idle rounds; the assignment in the condition keeps the
		// latest text in got, so after a timeout got holds whatever did arrive.
		for (int i = 0; i < 200 && !(got = controller.received()).endsWith(":S\r"); i++) {
			AppTestSupport.idle();
		}
		// String.split drops the trailing empty string after the final "\r", so lines counts only
		// the sent lines.
		String[] lines = got.split("\r");
		assertEquals("@", lines[0]);
		// First record :06 0000 00 8A150A16BC2E: 6 bytes round up to rlen 8, word address 0; words
		// 8A15 0A16 BC2E stored swapped, then one 0x3FFF pad word: 21,138,22,10,46,188,63,255.
		// Checksum 8+0+0 + 743 = 751 & 0xFF = 239. Each value over 127 goes as "64" and its low 7
		// bits, else as "0" and the value: rlen "8", "0""0", "0""0", 239 as "64""111", then all
		// eight bytes.
		assertEquals(":80000641110216410022010046646006364127", lines[1]);
		// :02 1D30 00 F62F: byte address 0x1D30 is word 0x0E98 (14, 152 as "64""24"); rlen 8, bytes
		// 47,246 and three pad words 63,255; checksum 8+14+152+293+3*318 = 1421 & 0xFF = 141.
		assertEquals(":80146424641304764118063641270636412706364127", lines[2]);
		// 49 records; the last two are never sent, and the other 47 all lie below byte address
		// 0x4000 (word address 0x2000): 0000, 1D30, 1D36, 1D40..1FE0 step 0x10 (43), 1FF0.
		assertEquals(1 + 47 + 1, lines.length);
		for (int i = 1; i <= 47; i++) {
			assertTrue(lines[i], lines[i].startsWith(":"));
		}
		// The closing marker comes right after the last record.
		assertEquals(":S", lines[48]);
		assertEquals("Update complete", ShadowToast.getTextOfLatestToast());
	}
}
