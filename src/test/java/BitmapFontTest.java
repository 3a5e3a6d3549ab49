/*
 * Draws with the game's font on a grey 60 by 40 image and reads pixels back to check each glyph's
 * colour and place. Every test gets a new instance, so it also gets a new image and a font with
 * GameCanvas's two pages: page 0 draws black and page 1 white.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BitmapFont on the game's shipped font, with the two pages that GameCanvas gives it.
 */
public class BitmapFontTest {

	private static final int GREY = 0x808080;
	private static final int BLACK = 0x000000;
	private static final int WHITE = 0xFFFFFF;

	private final Image image = Image.createImage(60, 40);
	private final Graphics g = image.getGraphics();
	private final BitmapFont font = new BitmapFont(new byte[][]{null, GameCanvas.WHITE_PALETTE});

	/**
	 * Runs before any instance exists, so the emulated device is ready when the field initialisers
	 * create the image and load the font.
	 */
	@BeforeClass
	public static void setUpDevice() throws Exception {
		Phone.setUp();
	}

	public BitmapFontTest() {
		// The grey background tells undrawn pixels apart from both page colours.
		g.setColor(GREY);
		g.fillRect(0, 0, 60, 40);
		font.load("/font.png", "/font.ini");
	}

	private int pixel(int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so results compare with the plain RGB constants.
		return rgb[0] & 0xFFFFFF;
	}

	/**
	 * The 5 by 9 box of glyph A has its top left corner at x, y, in the given colour.
	 */
	private void assertBoxA(int x, int y, int colour) {
		// The top left and bottom right pixels lie inside the box, and the four GREY checks, one
		// beyond each edge, prove the box is exactly 5 by 9.
		assertEquals(colour, pixel(x, y));
		assertEquals(colour, pixel(x + 4, y + 8));
		assertEquals(GREY, pixel(x - 1, y));
		assertEquals(GREY, pixel(x, y - 1));
		assertEquals(GREY, pixel(x + 5, y + 8));
		assertEquals(GREY, pixel(x + 4, y + 9));
	}

	@Test
	public void drawsGlyphsInPageColourAtTheirPlace() {
		font.drawString(g, "A", 2, 2, Graphics.LEFT | Graphics.TOP);
		font.setPage(1);
		font.drawString(g, "A", 20, 2, Graphics.LEFT | Graphics.TOP);
		assertBoxA(2, 2, BLACK);
		assertBoxA(20, 2, WHITE);
	}

	@Test
	public void drawsGlyphsOfTheSecondRow() {
		// Glyph 0 starts the image's second row and has A's 5 by 9 box.
		font.drawString(g, "0", 2, 2, Graphics.LEFT | Graphics.TOP);
		assertBoxA(2, 2, BLACK);
	}

	@Test
	public void anchorsPlaceTheGlyphCell() {
		// stringWidth("A") is 6: the glyph's 5 pixels and one more.
		font.drawString(g, "A", 10, 20, Graphics.HCENTER | Graphics.BOTTOM);
		font.drawString(g, "A", 30, 20, Graphics.RIGHT | Graphics.VCENTER);
		font.drawString(g, "A", 40, 20, Graphics.LEFT | Graphics.BASELINE);
		// HCENTER puts the left edge at 10 - 6 / 2 = 7 and RIGHT puts it at 30 - 6 = 24; BASELINE
		// is expected at the same top, 11, as BOTTOM.
		assertBoxA(7, 11, BLACK);
		assertBoxA(24, 15, BLACK);
		assertBoxA(40, 11, BLACK);
	}

	@Test
	public void raisedPartIsDrawnAboveWithoutWideningTheCharacter() {
		font.drawString(g, "\u00c4 A", 10, 10, Graphics.LEFT | Graphics.TOP);
		// (11, 7) lies above the top at y 10, so the raised part of Ä is drawn there, and the next
		// A still starts at x 19.
		assertEquals(BLACK, pixel(11, 7));
		assertEquals(BLACK, pixel(13, 9));
		assertEquals(GREY, pixel(10, 9));
		assertEquals(GREY, pixel(14, 9));
		assertBoxA(19, 10, BLACK);
	}

	@Test
	public void charactersWithoutGlyphUseTheSmallBoldSystemFont() {
		Font system = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		BitmapFont unloaded = new BitmapFont();
		assertEquals(system.charWidth('m'), font.charWidth('m'));
		assertEquals(system.stringWidth("AB") + 1, unloaded.stringWidth("AB"));

		// The large monospace font and the grey colour left on g must not matter: the fallback is
		// expected to draw in black with the small bold system font.
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
		font.drawString(g, "m", 10, 10, Graphics.LEFT | Graphics.TOP);
		unloaded.drawString(g, "A", 30, 10, Graphics.LEFT | Graphics.TOP);
		Image expected = Image.createImage(60, 40);
		Graphics e = expected.getGraphics();
		e.setColor(GREY);
		e.fillRect(0, 0, 60, 40);
		e.setColor(BLACK);
		e.setFont(system);
		e.drawChar('m', 10, 10, Graphics.LEFT | Graphics.TOP);
		e.drawChar('A', 30, 10, Graphics.LEFT | Graphics.TOP);
		assertArrayEquals(rgb(expected), rgb(image));
	}

	private static int[] rgb(Image image) {
		int[] rgb = new int[60 * 40];
		image.getRGB(rgb, 0, 60, 0, 0, 60, 40);
		return rgb;
	}

	@Test
	public void pageOutOfRangeGoesBackToPageZero() {
		font.setPage(1);
		// Page 2 is past the last of the two pages, so A comes out black as on page 0.
		font.setPage(2);
		font.drawString(g, "A", 2, 2, Graphics.LEFT | Graphics.TOP);
		assertBoxA(2, 2, BLACK);
	}
}
