package com.telrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	@Before
	public void setUp() {
		AppTestSupport.reset();
	}

	@Test
	public void connectingSendsTD0AndRetitlesTheMainScreen() throws Exception {
		TimeLapse main = Robolectric.buildActivity(TimeLapse.class).setup().get();
		Controller controller = Controller.connect(main);
		assertEquals("Set Time-lapse params -- Connected ", main.getTitle().toString());
		controller.reply("OK42");
		assertEquals("Incoming: OK42", ShadowToast.getTextOfLatestToast());
	}
}
