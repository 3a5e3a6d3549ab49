/*
 * Starts the game through MicroEmulator's host with the Phone device and the built JAD's
 * properties, then waits until the screen has its name and version and checks them. It then calls
 * startApp again and expects the same canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The game started as MicroEmulator's host starts it, from the built JAD.
 */
public class MainMidletTest {

	@Test(timeout = 30000)
	public void startsWithNameAndVersionAndResumesOnSameCanvas() throws Exception {
		Common host = new Common(new Phone());
		host.initParams(new ArrayList(Arrays.asList(new String[]{"--appclassloader", "system",
						"--propertiesjad", "target/game.jad", "MainMidlet"})),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
		host.initMIDlet(true);
		// Polls every 10 ms until setAppInfo has run; the 30 s timeout ends the test if it never
		// does.
		while (GameCanvas.appName == null) {
			Thread.sleep(10);
		}
		assertEquals("Game", GameCanvas.appName);
		assertEquals("1.0.0", GameCanvas.appVersion);

		GameCanvas canvas = MainMidlet.gameCanvas;
		((MainMidlet) MIDletBridge.getCurrentMIDlet()).startApp();
		assertSame(canvas, MainMidlet.gameCanvas);
	}
}
