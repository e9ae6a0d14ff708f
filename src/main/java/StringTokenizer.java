import java.util.NoSuchElementException;

/**
 * Stand-in for the java.util class of the same name, which CLDC lacks. Splits on any of the
 * delimiter characters, white space by default.
 */
public class StringTokenizer {

	private String str;
	private String delimiters;
	private int pos = 0;

	public StringTokenizer(String s) {
		this(s, " \t\n\r\f");
	}

	public StringTokenizer(String s, String delims) {
		str = s;
		delimiters = delims;
	}

	public boolean hasMoreTokens() {
		skipDelimiters();
		return pos < str.length();
	}

	public String nextToken() {
		if (!hasMoreTokens()) throw new NoSuchElementException();
		int start = pos;
		while (pos < str.length() && delimiters.indexOf(str.charAt(pos)) < 0) pos++;
		return str.substring(start, pos);
	}

	public int countTokens() {
		int count = 0;
		int here = pos;
		while (hasMoreTokens()) {
			nextToken();
			count++;
		}
		pos = here;
		return count;
	}

	private void skipDelimiters() {
		while (pos < str.length() && delimiters.indexOf(str.charAt(pos)) >= 0) pos++;
	}
}
