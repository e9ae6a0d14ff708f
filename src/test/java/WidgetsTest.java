/*
 * Exercises the drawing widgets on their own: the console's line limit, removal and expiry, the
 * bounds and command of a touch button, and the slider's scale mapping. They are built inside the
 * running emulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** GraphicsConsole, TouchButton and MultiScale; their fonts need the running emulator. */
public class WidgetsTest {

	/**
	 * Reads the private lines array through reflection.
	 */
	private static String[] lines(GraphicsConsole gc) {
		return (String[]) Running.field(gc, "lines");
	}

	@Test
	public void consoleGrowsUntilFullThenShifts() {
		Running.app();
		GraphicsConsole gc = new GraphicsConsole(100, 60);
		int max = ((Integer) Running.field(gc, "maxNumLines")).intValue();
		for (int i = 0; i < max + 2; i++) gc.push("line " + i);
		String[] lines = lines(gc);
		assertEquals(max, lines.length);
		assertEquals("line " + (max + 1), lines[max - 1]);
		assertEquals("line 2", lines[0]);
	}

	@Test
	public void consolePopAndExpiryDropOldLinesAndKeepTheMinimum() {
		Running.app();
		GraphicsConsole gc = new GraphicsConsole(100, 200);
		gc.push("a");
		gc.push("b");
		gc.pop(2);
		assertEquals("b", lines(gc)[2]);
		assertEquals(3, lines(gc).length);
		// An expiry of 0 ms makes the line stale by the next paint, which drops it and leaves 5
		// lines with b and c adjacent.
		gc.push("gone", 0);
		gc.push("c");
		gc.push("d");
		Running.pause(5);
		gc.paint(Image.createImage(100, 200).getGraphics());
		String[] lines = lines(gc);
		assertEquals("b", lines[2]);
		assertEquals("c", lines[3]);
		assertEquals(5, lines.length);
		GraphicsConsole least = new GraphicsConsole(100, 200);
		least.pop(0);
		// Popping from a fresh console keeps at least two lines.
		assertEquals(2, lines(least).length);
	}

	@Test
	public void touchButtonRunsItsCommandWhenHitWithinItsBounds() {
		TouchButton button = new TouchButton("f", "F", 100, 100);
		button.addCommandListener(Running.app());
		Object shown = Running.get("showForce");
		// x 99 is one pixel left of the button and misses. The hit at (100, 100) runs the command
		// and toggles showForce. The right edge, at 100 plus the width, still hits and toggles it
		// back.
		assertFalse(button.clickedOn(99, 100));
		assertTrue(button.clickedOn(100, 100));
		assertFalse(shown.equals(Running.get("showForce")));
		assertTrue(button.clickedOn(new Point(100 + button.getWidth(), 101)));
		assertEquals(shown, Running.get("showForce"));
		button.deactivate();
		// A deactivated button still reports the hit but runs nothing.
		assertTrue(button.clickedOn(100, 100));
		assertEquals(shown, Running.get("showForce"));
	}

	@Test
	public void multiScaleMapsItsLengthToItsScale() {
		MultiScale ms = new MultiScale();
		// A tap at (5, 80) hits and gives 0.5. getScale(10, 20) is then 15, halfway between its
		// limits.
		assertTrue(ms.clickedOn(5, 80));
		assertEquals(0.5, ms.getScale(), 0);
		assertEquals(15, ms.getScale(10, 20), 0);
		assertFalse(ms.clickedOn(20, 80));
		// With scrolling on, a tap at (50, 140) hits and sets the scale to 1, and the increment
		// becomes -0.5.
		ms.setScroll(true);
		assertTrue(ms.clickedOn(50, 140));
		assertEquals(1, ms.getScale(), 0);
		assertEquals(-0.5, ms.getScaleIncrement(), 0);
	}
}
