import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's device for the tests, with no window: display, fonts and input of its J2SE
 * device, as its Headless host has them.
 */
final class Phone implements EmulatorContext {

	/**
	 * NoUiDisplayComponent draws into no window.
	 */
	private final DisplayComponent component = new NoUiDisplayComponent();
	private final DeviceDisplay display = new J2SEDeviceDisplay(this);
	private final FontManager fonts = new J2SEFontManager();
	private final InputMethod input = new J2SEInputMethod();

	/**
	 * Set up the device that Font and Image draw on, once.
	 */
	static synchronized void setUp() throws Exception {
		// DeviceFactory holds a single device. One is created only when none is set, so a device
		// set earlier is kept, and synchronized stops two callers from both creating one.
		if (DeviceFactory.getDevice() == null) {
			DeviceFactory.setDevice(DeviceImpl.create(new Phone(), Phone.class.getClassLoader(),
					DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		}
	}

	public DisplayComponent getDisplayComponent() {
		return component;
	}

	public InputMethod getDeviceInputMethod() {
		return input;
	}

	public DeviceDisplay getDeviceDisplay() {
		return display;
	}

	public FontManager getDeviceFontManager() {
		return fonts;
	}

	public InputStream getResourceAsStream(String name) {
		// Resources are loaded through this class, from the test classpath.
		return Phone.class.getResourceAsStream(name);
	}

	/**
	 * Platform requests are never served here.
	 */
	public boolean platformRequest(String url) {
		return false;
	}
}
