import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen. MainMidlet shows it, hands it the MIDlet's name and version, and runs its
 * game loop on the MIDlet's own thread.
 */
public final class GameCanvas extends Canvas {

	/**
	 * Palette data for font page 1: the one colour of the PLTE chunk made white, followed by the
	 * chunk's new CRC, which the PNG decoder checks.
	 */
	static final byte[] WHITE_PALETTE = {
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xA7, (byte) 0xC4, (byte) 0x1B, (byte) 0xC8
	};

	/**
	 * The MIDlet's version and name, from its descriptor.
	 */
	static String appVersion;
	static String appName;

	private BitmapFont font;
	private SoundPlayer soundPlayer;

	/**
	 * Instantiate the screen of the given MIDlet; its parts are loaded by run().
	 */
	public GameCanvas(MainMidlet midlet) {
	}

	/**
	 * Keep the MIDlet's version and name for the screen.
	 */
	public static void setAppInfo(String version, String name) {
		appVersion = version;
		appName = name;
	}

	/**
	 * Load the font and the sounds, start the music, then repaint the screen for ever.
	 */
	public final void run() {
		// The font is loaded into a local and set on the field only after load() returns, so
		// paint() draws nothing until the font is fully loaded.
		BitmapFont font = new BitmapFont(new byte[][]{null, WHITE_PALETTE});
		font.load("/font.png", "/font.ini");
		this.font = font;
		soundPlayer = new SoundPlayer(new String[]{"music", "effect"});
		soundPlayer.loop(0);
		// This loop never returns, so run() keeps the thread it is called on for good.
		while (true) {
			repaint();
			// serviceRepaints() waits until paint() has finished, so each frame is drawn before
			// the 50 ms pause, giving at most 20 frames a second.
			serviceRepaints();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Clear the screen, then draw the name in black and, on a dark band below it, the version in
	 * white. Until run() has loaded the font the screen stays clear.
	 */
	protected void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		g.setColor(0xE0E0E0);
		g.fillRect(0, 0, width, height);
		if (font == null) {
			return;
		}
		font.setPage(0);
		// With height 320 and lineHeight 10, the name's bottom is at 150, the band covers 160 to
		// 180, and the version is centred at 170, the middle of the band.
		font.drawString(g, appName, width / 2, height / 2 - font.lineHeight,
				Graphics.HCENTER | Graphics.BOTTOM);
		g.setColor(0x202020);
		g.fillRect(0, height / 2, width, 2 * font.lineHeight);
		font.setPage(1);
		font.drawString(g, appVersion, width / 2, height / 2 + font.lineHeight,
				Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * FIRE stops what plays and plays the effect once.
	 */
	protected void keyPressed(int keyCode) {
		// soundPlayer is null until run() creates it, so keys pressed before that do nothing.
		// stop() comes first because playOnce() is refused while the music plays.
		if (soundPlayer != null && getGameAction(keyCode) == FIRE) {
			soundPlayer.stop();
			soundPlayer.playOnce(1);
		}
	}
}
