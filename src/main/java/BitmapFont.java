import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is a very simple implementation of a bitmap font interface for games.
 * It provides basic functionalities such as rendering texts. Characters
 * without a glyph are drawn with the MIDP default font.
 */

public final class BitmapFont {

	/**
	 * The number of glyph pages.
	 */
	public int pageCount;

	private int currentPage = 0;


	private byte[][] pageData;
	private Image[] pages;
	public int lineHeight;
	private int[][] glyphs;
	private int[] glyphWidths;
	private int[] glyphX;
	private int spaceWidth = 4;
	private int capOffset = 3;

	/**
	 * Y-axis offset of the text to be rendered.
	 */
	public int yOffset = 0;
	/**
	 * Number of pixels to be added after every glyph.
	 */
	public int letterSpacing = 0;
	private Font font;
	private int[] rowStarts;

	// Clipping tmp values.
	private int savedClipX;
	private int savedClipY;
	private int savedClipWidth;
	private int savedClipHeight;


	/**
	 * Instantiate an empty font object, where no glyph images
	 * are available but the MIDP default font has been assigned.
	 */
	public BitmapFont() {
		this(null);
	}

	/**
	 * Instantiate a font object using palette patches for the page images,
	 * given as byte arrays.
	 */
	public BitmapFont(byte[][] pageData) {
		// Without palette pages there is a single page, which is filled straight from the PNG.
		pageCount = pageData == null ? 1 : pageData.length;
		this.pageData = pageData;
		this.pages = new Image[pageCount];
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	/**
	 * Set the font page to use for rendering.
	 */
	public final void setPage(int page) {
		if (page > pageCount - 1) {
			page = 0;
		}
		currentPage = page;
	}

	/**
	 * Return the width of the given string, in pixels.
	 */
	public final int stringWidth(String text) {
		int textLength = text.length();
		int width = 0;
		for (int i = 0; i < textLength; ++i) {
			width += charWidth(text.charAt(i));
		}
		// The letter spacing after the last glyph is removed and one pixel is added. An empty
		// string gives 1 - letterSpacing.
		return width - letterSpacing + 1;
	}

	/**
	 * Return the width of the given char, in pixels.
	 */
	public final int charWidth(char chr) {
		if (chr != ' ') {
			int width = 0;
			// Lookup is a linear search over the glyph groups. glyphs stays null until load
			// succeeds, and every character then takes the MIDP default font.
			int glyphCount = glyphs == null ? 0 : glyphs.length;
			int i;
			for (i = 0; i < glyphCount; ++i) {
				if (glyphs[i][0] == chr) {
					width = glyphWidths[glyphs[i][1]];
					break;
				}
			}
			if (i == glyphCount) {
				width = font.charWidth(chr);
			}
			return width + letterSpacing;
		} else {
			return spaceWidth + letterSpacing;
		}
	}

	/**
	 * Draw a text at a specific position and using a particular anchor point.
	 * Be sure to read the anchor point docs for Graphics!
	 */
	public final void drawString(Graphics g, String text,
			int x, int y, int anchor) {

		/*
		 * Set white color if page 1 is used, otherwise black.
		 */
		if (currentPage == 1) {
			g.setColor(255, 255, 255);
		} else {
			g.setColor(0);
		}
		/*
		 * Adjust the x & y values respectively to what anchor point has been
		 * used.
		 */
		// y is moved from a baseline reference to the top of the glyph cell. The anchor cases
		// below then change it again.
		y = y - lineHeight + yOffset;
		if ((anchor & Graphics.LEFT) == 0) {
			if ((anchor & Graphics.HCENTER) != 0) {
				x -= stringWidth(text) / 2;
			} else if ((anchor & Graphics.RIGHT) != 0) {
				x -= stringWidth(text);
			}
		}
		if ((anchor & Graphics.BASELINE) == 0) {
			if ((anchor & Graphics.TOP) != 0) {
				y += lineHeight;
			} else if ((anchor & Graphics.BOTTOM) != 0) {
				// This subtracts lineHeight from itself, so BOTTOM leaves y unchanged.
				y -= (this.lineHeight - lineHeight);
			} else if ((anchor & Graphics.VCENTER) != 0) {
				y += this.lineHeight / 2;
			}
		}
		saveClip(g);

		try {
			for (int j = 0, textLength = text.length(); j < textLength; ++j) {
				char chr = text.charAt(j);
				if (chr != ' ') {
					int glyphCount = glyphs == null ? 0 : glyphs.length;
					int i;
					for (i = 0; i < glyphCount; ++i) {
						if (glyphs[i][0] != chr) {
							continue;
						}
						for (int k = 1; k < glyphs[i].length; ++k) {
							int indexShift = 0;
							int yShift = 0;
							int xShift = 0;
							// Parts at index 1000 and above are drawn raised by the cap offset.
							if (k > 1 && glyphs[i][k] >= 1000) {
								indexShift = -1000;
								yShift = -capOffset;
								xShift = 1;
							}
							int row = 0;
							// rowStarts holds the first glyph index of each following row, so the
							// row number counts how many of those starts the index has passed.
							while (row < rowStarts.length && glyphs[i][k] +
									indexShift >= rowStarts[row]) {
								++row;
							}
							final int glyphX = this.glyphX[glyphs[i][k] + indexShift];
							final int glyphWidth = glyphWidths
									[glyphs[i][k] + indexShift];
							final int glyphY = row * this.lineHeight;
							// The clip narrows to a single glyph cell so that drawing the whole
							// page image shows only that glyph. The saved clip is restored after
							// every part.
							g.clipRect(x + xShift, y + yShift,
									glyphWidth, this.lineHeight);
							g.drawImage(pages[currentPage], x - glyphX
									+ xShift, y - glyphY + yShift,
									Graphics.LEFT | Graphics.TOP);
							restoreClip(g);
						}
						// The advance uses only the first part's width, so the raised parts do not
						// widen the character.
						x += glyphWidths[glyphs[i][1]] + letterSpacing;
						break;
					}
					if (i == glyphCount) {
						final int width = font.charWidth(chr);
						g.clipRect(x, y, width, font.getHeight());
						g.setFont(font);
						g.drawChar(chr, x, y, Graphics.LEFT | Graphics.TOP);
						x += width + letterSpacing;
						restoreClip(g);
					}
				} else {
					x += spaceWidth + letterSpacing;
				}
			}
		} catch (RuntimeException e) {
		}
		restoreClip(g);
	}

	/**
	 * Load complete font data from two files in the JAR.
	 *
	 * @param png    the JAR resource path to the PNG image of the glyphs.
	 * @param glyphs the JAR resource path to the INI file containing
	 *               the glyph table.
	 */
	public final void load(String png, String glyphs) {

		int i = 0;
		try {
			byte[] data = readResource(png);
			// With no palette data, page 0 is the plain PNG and palette patching starts at page 1.
			// Otherwise every page gets its own patched copy.
			if (pageData == null || pageData[0] == null) {
				pages[0] = Image.createImage(data, 0, data.length);
				i = 1;
			}
			int pageCount = pages.length;
			for (; i < pageCount; ++i) {
				pages[i] = buildPageImage(data, pageData[i]);
			}
		} catch (Exception e) {
		}

		try {
			IniFile ini = new IniFile(glyphs);
			this.lineHeight = parseIntList(ini.getValues("height")[0])[0];
			String[] glyphGrps = ini.getValues("char");
			glyphWidths = parseIntList(ini.getValues("width")[0]);
			rowStarts = parseIntList(ini.getValues("row")[0]);
			this.spaceWidth = parseIntList(ini.getValues("blank_char")[0])[0];
			this.capOffset = parseIntList(ini.getValues("cap_offset")[0])[0];
			// The parsed INI is dropped at once to free memory on small heaps.
			ini.sections.clear();
			ini = null;
			System.gc();

			glyphX = new int[glyphWidths.length];
			int x = 0;
			int row = 0;
			for (int j = 0; j < glyphX.length; ++j) {
				// The x position goes back to 0 at each row start. After the last row start the
				// rest of the glyphs stay on the last row.
				if (row < rowStarts.length && rowStarts[row] <= j) {
					row++;
					x = 0;
				}
				glyphX[j] = x;
				x += glyphWidths[j];
			}
			int glyphGroupCount = glyphGrps.length;
			// Each glyph group consists of a char followed by glyph indices.
			this.glyphs = new int[glyphGroupCount][];
			for (int j = 0; j < glyphGroupCount; ++j) {
				this.glyphs[j] = parseGlyph(glyphGrps[j]);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A surrogate for String.split() on comma-separated integers,
	 * because J2ME lacks of it.
	 */
	private static int[] parseIntList(String input) {

		final int BASE_TEN = 10;
		final int CONTENT_LENGTH = 256;
		final int SEPARATOR = ',';

		int[] cache = new int[CONTENT_LENGTH];
		int count = 0;
		int offset = 0;
		int prev_offset = 0;
		try {
			for (int i = 0; i < cache.length; ++i) {
				// A last value may have a comma after it or not, so "1,2," and "1,2" give {1,2}. A
				// bad number returns null.
				offset = input.indexOf(SEPARATOR, prev_offset);
				if (-1 == offset) {
					offset = input.length();
				}
				String piece = input.substring(prev_offset, offset);
				cache[i] = Integer.parseInt(piece, BASE_TEN);
				prev_offset = offset + 1;
				count++;
				// More than 256 values are cut off at 256.
				if (input.length() <= prev_offset) {
					break;
				}
			}
			int[] res = new int[count];
			System.arraycopy(cache, 0, res, 0, count);
			cache = null;
			return res;
		} catch (NumberFormatException nfe) {
		}
		return null;
	}

	/**
	 * Parse a string in the format glyph char + " " + space-separated list
	 * of 1-based glyph indices, which are returned 0-based.
	 */
	private static int[] parseGlyph(String input) {

		final int BASE_TEN = 10;
		final int CONTENT_LENGTH = 8;
		final int SEPARATOR = ' ';

		int[] cache = new int[CONTENT_LENGTH];
		int count = 0;
		int offset = 0;
		int prev_offset = 0;
		try {
			for (int i = 0; i < cache.length; ++i) {
				offset = input.indexOf(SEPARATOR, prev_offset);
				if (-1 == offset) {
					offset = input.length();
				}
				String piece = input.substring(prev_offset, offset);
				// Slot 0 holds the character's code; later slots hold glyph indices made 0-based.
				// For example, "A 3 1001" gives {65, 2, 1000}. At most eight entries are kept.
				cache[i] = 0 == i ? piece.charAt(0)
						: Integer.parseInt(piece, BASE_TEN) - 1;
				prev_offset = offset + 1;
				count++;
				if (input.length() <= prev_offset) {
					break;
				}
			}
			int[] res = new int[count];
			System.arraycopy(cache, 0, res, 0, count);
			cache = null;
			return res;
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		return null;
	}

	/**
	 * Build a page image by copying the given palette data into a copy of
	 * the PNG bytes, right after the PLTE chunk type.
	 */
	private static Image buildPageImage(byte[] imageData, byte[] paletteData) {
		try {
			int chunkStart = 0;
			// Find the end of the PLTE chunk type.
			for (int i = 16; i < imageData.length; ++i) {
				if (imageData[i - 3] == 'P' && imageData[i - 2] == 'L' &&
						imageData[i - 1] == 'T' && imageData[i - 0] == 'E') {
					chunkStart = i + 1;
					break;
				}
			}
			// The patch is written into a copy, so the shared PNG bytes stay the same for the
			// other pages.
			byte[] palette = new byte[imageData.length];
			System.arraycopy(imageData, 0, palette, 0, imageData.length);
			System.arraycopy(paletteData, 0, palette, chunkStart, paletteData.length);
			return Image.createImage(palette, 0, palette.length);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Save the current clip values.
	 *
	 * @param g graphics object used for rendering.
	 */
	private void saveClip(Graphics g) {
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipWidth = g.getClipWidth();
		savedClipHeight = g.getClipHeight();
	}

	/**
	 * Restore the current clip values.
	 *
	 * @param g graphics object used for rendering.
	 */
	private void restoreClip(Graphics g) {
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}

	/**
	 * Read raw data from a resource in the JAR.
	 *
	 * @param path path to the resource inside the JAR
	 */
	private byte[] readResource(String path)
			throws IOException {

		InputStream is = getClass().getResourceAsStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[10240];
		int size = 0;
		// A missing resource makes is null, and the read throws a NullPointerException that load
		// catches.
		while ((size = is.read(buffer)) != -1) {
			out.write(buffer, 0, size);
		}
		is.close();
		return out.toByteArray();
	}
}
