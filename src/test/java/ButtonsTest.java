/*
 * Presses the buttons of the right-hand column through Running.pressButton, which taps 25 px steps
 * up from the bottom-right corner, and checks the state or console line each press leaves. Most
 * tests begin with Running.grid, so the mesh, spacing and console are known. The toggle tests
 * compare a flag before and after a single press, so they pass whichever way the flag starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each button of the right-hand column, pressed at its place; C is the lowest. */
public class ButtonsTest {

	@Test
	public void clearEmptiesTheMesh() {
		Running.grid();
		Running.pressButton(1);
		assertEquals(0, Running.els().numEls);
		assertEquals("Mesh Cleared.", Running.lastLine());
	}

	@Test
	public void orderedMeshLaysASquareGridSizedByTheSlider() {
		Running.grid();
		Running.run("clear");
		Running.pressButton(2);
		// The slider at its middle gives 14 steps along the longer side.
		int step = Math.max(Running.width(), Running.height()) / 14;
		// Each side holds (length - 1) / step + 1 elements. For a 240 by 320 screen the step is
		// 320 / 14 = 22, which gives 11 columns times 15 rows, or 165 elements.
		assertEquals(((Running.width() - 1) / step + 1) * ((Running.height() - 1) / step + 1), Running.els().numEls);
		// The second element sits one step below the first, so the grid fills each column before
		// moving to the next.
		assertEquals(step, Running.els().EL[1].S.y, 0);
		assertTrue(Running.cons().numCons > 0);
	}

	@Test
	public void forceLinesToggle() {
		Object shown = Running.get("showForce");
		Running.pressButton(3);
		assertTrue(!shown.equals(Running.get("showForce")));
	}

	@Test
	public void randomMeshUsesItsRangeAndTheSlider() {
		Running.grid();
		Running.run("clear");
		((MultiScale) Running.get("ms")).setScale(0);
		// With the slider at 0, button 4 must set the range to 10..35 and place exactly 30
		// elements.
		Running.pressButton(4);
		assertEquals(10, ((Double) Running.get("MIND")).doubleValue(), 0);
		assertEquals(35, ((Double) Running.get("MAXD")).doubleValue(), 0);
		assertEquals(30, Running.els().numEls);
		assertTrue(Running.cons().numCons > 0);
	}

	@Test
	public void gravityToggles() {
		Object on = Running.get("gravOn");
		Running.pressButton(5);
		assertTrue(!on.equals(Running.get("gravOn")));
	}

	@Test
	public void plusFixesTheSelectedElement() {
		Running.grid();
		// Tapping (60, 60) selects element 64 of the grid, and button 6 then fixes it on both
		// axes.
		Running.press(60, 60);
		Running.release(60, 60);
		Running.pressButton(6);
		Element e = Running.els().EL[64];
		assertTrue(e.fixedX && e.fixedY);
		assertEquals("Fixed 1 selected elements.", Running.lastLine());
	}

	@Test
	public void minusFreesAllWithoutASelection() {
		Running.grid();
		// Fixes some elements first, so button 7 has constraints to free.
		Running.run("rcm 5 0 0");
		Running.pressButton(7);
		for (int i = 0; i < Running.els().numEls; i++) assertTrue(!Running.els().EL[i].fixedX);
		assertEquals("All elements freed from constraints.", Running.lastLine());
	}

	@Test
	public void pauseToggles() {
		Object paused = Running.get("pause");
		Running.pressButton(8);
		assertTrue(!paused.equals(Running.get("pause")));
	}
}
