/**
 *  An RGB colour; value is 0xRRGGBB for Graphics.setColor(int)
 */
public class Color {

	public static final Color RED = new Color(255, 0, 0), red = RED;
	public static final Color GREEN = new Color(0, 255, 0), green = GREEN;
	public static final Color BLACK = new Color(0, 0, 0), black = BLACK;
	public static final Color YELLOW = new Color(255, 255, 0), yellow = YELLOW;
	public static final Color cyan = new Color(0, 255, 255);
	public static final Color white = new Color(255, 255, 255);
	public static final Color blue = new Color(0, 0, 255);
	public static final Color ORANGE = new Color(255, 200, 0);
	public static final Color LIGHT_GRAY = new Color(192, 192, 192);
	public static final Color DARK_GRAY = new Color(64, 64, 64);

	public int value;

	public Color(int r, int g, int b) {
		value = (channel(r) << 16) | (channel(g) << 8) | channel(b);
	}

	/**
	 * Each channel scaled by f and kept within 0..255, so a negative f gives black.
	 */
	public Color factor(double f) {
		return new Color((int)(((value >> 16) & 0xFF) * f), (int)(((value >> 8) & 0xFF) * f), (int)((value & 0xFF) * f));
	}

	private static int channel(int c) {
		if (c < 0) return 0;
		if (c > 255) return 255;
		return c;
	}
}
