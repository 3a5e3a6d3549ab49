import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

/**
 * IniFile on a small INI resource: a byte order mark before the first section, CRLF line ends,
 * UTF-8 text and a last line with no line end.
 */
public class IniFileTest {

	@Test
	public void readsSectionsAndTheirNonBlankLines() throws IOException {
		IniFile ini = new IniFile("/test.ini");
		// " two " keeps its spaces because values are not trimmed. Blank lines are skipped.
		assertArrayEquals(new String[]{"one", " two "}, ini.getValues("first"));
		assertArrayEquals(new String[]{"\u00c4\u00e9\u20ac", "last"}, ini.getValues("text"));
	}

	@Test
	public void readsLfLineEndsAndEmptyLines() throws IOException {
		assertArrayEquals(new String[]{"one", " two "}, new IniFile("/lf.ini").getValues("first"));
	}

	@Test
	public void missingAndNullKeysGivePlaceholders() throws IOException {
		IniFile ini = new IniFile("/test.ini");
		// An empty or missing section gives "null: " followed by its name. A null key gives
		// "error: null".
		assertArrayEquals(new String[]{"null: empty"}, ini.getValues("empty"));
		assertArrayEquals(new String[]{"null: none"}, ini.getValues("none"));
		assertArrayEquals(new String[]{"error: null"}, ini.getValues(null));
	}

	@Test(expected = IOException.class)
	public void missingResourceThrows() throws IOException {
		// A missing resource fails in the constructor, not later in getValues().
		new IniFile("/none.ini");
	}
}
