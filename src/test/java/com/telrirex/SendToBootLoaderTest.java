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
		Robolectric.buildActivity(SendToBootLoader.class, new Intent(main, SendToBootLoader.class)).setup();

		String got = "";
		for (int i = 0; i < 200 && !(got = controller.received()).endsWith(":S\r"); i++) {
			AppTestSupport.idle();
		}
		String[] lines = got.split("\r");
		assertEquals("@", lines[0]);
		// First record :06 0000 00 8A150A16 BC: 6 bytes gives rlen 6-(8-6) = 4, word address 0;
		// words 8A15 and 0A16 stored swapped as 21,138,22,10; checksum 4+21+138+22+10 = 195.
		// Sent: rlen "4", address "0""0" "0""0", checksum 195 as "64""67", then the first rlen-1
		// bytes: 21 as "0""21", 138 as "64""10", 22 as "0""22".
		assertEquals(":4000064670216410022", lines[1]);
		// 49 records; the last two are never sent, and the other 47 all lie below byte address
		// 0x4000 (word address 0x2000): 0000, 1D30, 1D36, 1D40..1FE0 step 0x10 (43), 1FF0.
		assertEquals(1 + 47 + 1, lines.length);
		for (int i = 1; i <= 47; i++) {
			assertTrue(lines[i], lines[i].startsWith(":"));
		}
		assertEquals(":S", lines[48]);
		assertEquals("Update complete", ShadowToast.getTextOfLatestToast());
	}
}
