import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The IniFile class is a configuration database for the game.
 *
 */
public final class IniFile {

    /**
     * Maps each section name to a String array holding its non-blank lines, in file order.
     */
    public Hashtable sections = new Hashtable();

    /**
     * Instantiate an empty configuration database. 
     */
    public IniFile() {
    }

    /**
     * Instantiate a configuration database from the given text file in the JAR.
     */
    public IniFile(String resource)
            throws IOException {

        parse(resource);
    }

    /**
     * Parse the text at the given resource path as an INI file.
     */
    private void parse(String resource)
            throws IOException {

        String key = null;
        String line = null;
        String all_lines = null;
        Vector data = new Vector();
        int line_end = 0;
        int line_start = 0;
        all_lines = readText(resource);
        do {
            // The search starts at the previous line end plus one, which is also where the current
            // line starts.
            line_end = all_lines.indexOf("\n", line_end);    	// find end-of-line position
            line = all_lines.substring(line_start,            	// read a line of text
                    line_end == -1 ? all_lines.length() : line_end);
            if (line.endsWith("\r")) {                         	// drop the CR of a CRLF line end
                line = line.substring(0, line.length() - 1);
            }

            /* If the end of the file was reached,
             * make sure to sign off a section that might have been read. */
            if (line_end == -1) {
                if (key != null) {
                    if (line != null) {
                        if (line.trim().length() > 0) {
                            data.addElement(line);
                        }
                    }
                }
            }

            //	Start decoding the text read from the file
            if ((line.startsWith("[") && line.endsWith("]")) || line_end == -1) {
                // Sections with no non-blank lines are never stored, so looking them up gives the
                // "null: " placeholder.
                if (key != null && data.size() > 0) {
                    String[] lines = new String[data.size()];
                    data.copyInto(lines);
                    sections.put(key, lines);

                    data = new Vector();
                }
                if (line_end == -1) {
                    return;
                }
                // This assumes the line is bracketed. A last line with no brackets returns first
                // above, so it never gets here.
                key = line.substring(1, line.length() - 1);
                data = new Vector();
            } else if (key != null) {
                if (line != null) {
                    if (line.trim().length() > 0) {

                        data.addElement(line);
                    }
                }
            }
            line_end++;
            line_start = line_end;
        } while (true);
    }

    /**
     * Read the given resource in the JAR as UTF-8 text.
     */
    private String readText(String resource)
            throws IOException {

        byte[] data = readBytes(resource);
        if (data == null) {
            throw new IOException("resource not found: " + resource);
        }

        int length = data.length;
        char[] temp = new char[length];
        int dst = 0;
        /*
         * Decode UTF-8 to chars; on malformed input the raw bytes are
         * returned as a String instead.
         */
        for (int src = 0; src < length; ++dst) {
            int chr = data[src] & 255;
            switch (chr >> 4) {
                case 0: // U+0000..U+007F
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    ++src;
                    temp[dst] = (char) chr;
                    break;
                case 12: // U+0080..U+07FF
                case 13:
                    // The index moves forward before the bounds check, so a sequence cut off by
                    // the end of data is caught by src > length.
                    src += 2;
                    if (src > length) {
                        return new String(data, 0, length);
                    }
                    byte b = data[src - 1];
                    if ((b & 192) != 128) {
                        return new String(data, 0, length);
                    }
                    // For example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
                    temp[dst] = (char) ((chr & 31) << 6 | (b & 63));
                    break;
                case 14: // U+0800..U+FFFF
                    src += 3;
                    if (src > length) {
                        return new String(data, 0, length);
                    }
                    b = data[src - 2];
                    byte b2 = data[src - 1];
                    if ((b & 192) != 128 || (b2 & 192) != 128) {
                        return new String(data, 0, length);
                    }
                    temp[dst] = (char) ((chr & 15) << 12 | (b & 63) << 6 | (b2 & 63) << 0);
                    break;
                default:
                    return new String(data, 0, length);
            }
        }
        /*
         * Strip anything before the first section header, such as a
         * byte order mark.
         */
        int start = 0;
        // When the text has no '[' at all, start reaches dst and an empty string is returned.
        while (start < dst) {
            char ch = temp[start];
            if (ch == '[') {
                break;
            }
            ++start;
        }
        return new String(temp, start, dst - start);
    }

    /**
     * Return a byte array retrieved from the given resource path.
     */
    private byte[] readBytes(String resource) {

        InputStream src = null;
        ByteArrayOutputStream dst = null;
        byte[] res = null;
        try {
            src = getClass().getResourceAsStream(resource);
            if (src != null) {
                dst = new ByteArrayOutputStream();
                int value;
                while ((value = src.read()) >= 0) {
                    dst.write(value);
                }
                res = dst.toByteArray();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (src != null) {
                    src.close();
                }
            } catch (Exception e) {
            }
            try {
                if (dst != null) {
                    dst.close();
                }
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Read the value(s) for a key from the configuration database.
     */
    public final String[] getValues(String key) {

        try {
            // The NullPointerException is caught just below, so a null key also gets the "error:
            // null" placeholder.
            if (key == null) {
                throw new NullPointerException("key is null");
            } else if (sections.get(key) == null) {
                // Missing keys give a one-element placeholder and not null, so callers that take
                // [0] never meet a null array.
                return new String[]{
                            "null: " + key
                        };
            } else {
                return (String[]) sections.get(key);
            }
        } catch (Exception e) {
            return new String[]{
                        "error: " + key
                    };
        }
    }
}
