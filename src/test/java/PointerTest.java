/*
 * Sends pointer and key events to the running mesh canvas through Running and checks the slider,
 * the selection, panning and box selection. Every test except the last starts from Running.grid,
 * so positions follow the 15 px grid, and element 64 is at (60, 60).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Taps and drags on the mesh canvas; the grid is 15 px a step, element 64 at (60, 60). */
public class PointerTest {

	@Test
	public void sliderTapSetsTheMeshSize() {
		Running.grid();
		// A tap near the slider's top sets the scale to 0, which is then expected to give 3 steps
		// along the longer side.
		Running.press(5, 20);
		Running.release(5, 20);
		assertEquals("MultiScale: 0.0", Running.lastLine());
		Running.run("clear\nom 10 8");
		// 3 steps along the longer side
		int step = Math.max(Running.width(), Running.height()) / 3;
		assertEquals(((Running.width() - 1) / step + 1) * ((Running.height() - 1) / step + 1), Running.els().numEls);
	}

	@Test
	public void draggingOnTheSliderZooms() {
		Running.grid();
		double gap = Running.els().EL[1].S.dist(Running.els().EL[0].S);
		// Dragging up the slider is expected to spread the mesh.
		Running.press(5, 80);
		Running.drag(5, 70);
		Running.release(5, 70);
		assertTrue(Running.els().EL[1].S.dist(Running.els().EL[0].S) > gap);
	}

	@Test
	public void tapSelectsAndReportsAnElement() {
		Running.grid();
		// (62, 59) is within the click tolerance of 10 from element 64. Its report must show mass
		// 1 and damping 2.
		Running.press(62, 59);
		assertEquals(64, ((Integer) Running.get("activeEl")).intValue());
		assertTrue(Running.lastLine().startsWith("Element 64: m: 1.0 c: 2.0"));
	}

	@Test
	public void dragMovesTheMeshOrTheActiveElement() {
		Running.grid();
		// Tolerance 2 makes the press at (52, 52) miss every element, since the nearest, at (45,
		// 45), is about 9.9 away. The drag then pans the whole mesh by (5, 2).
		Running.run("range 2 35");
		Element first = Running.els().EL[0], active = Running.els().EL[64];
		Running.press(52, 52);
		Running.drag(57, 54);
		Running.release(57, 54);
		assertEquals(5, first.S.x, 0);
		assertEquals(2, first.S.y, 0);
		// A tapped element is the selection, so it moves with the pointer, held out of the physics.
		Running.press(65, 62);
		Running.drag(80, 90);
		assertEquals(80, active.S.x, 0);
		assertEquals(90, active.S.y, 0);
		assertFalse(active.update);
		Running.release(80, 90);
		assertTrue(active.update);
	}

	@Test
	public void poundKeyDragSelectsABoxThatCommandsActOn() {
		Running.grid();
		// After the pound key, a drag draws a box instead of moving the mesh, so element 48 stays
		// at x 45. The box from (50, 50) to (80, 80) holds 60 and 75 on each axis, which makes 4
		// elements.
		Running.canvas("keyPressed", new int[] {Canvas.KEY_POUND});
		Running.press(50, 50);
		Running.drag(80, 80);
		assertEquals(45, Running.els().EL[48].S.x, 0);
		Running.release(80, 80);
		Elements els = Running.els();
		int selected = 0;
		for (int i = 0; i < els.numEls; i++) if (els.EL[i].selected) selected++;
		assertEquals(4, selected);
		// fix, contact and k act only on the selection: selected links become compression-only
		// with K 5000, and the rest keep 2700.
		Running.run("fix\ncontact\nk 5000");
		assertTrue(els.EL[64].fixedX && els.EL[64].fixedY && !els.EL[48].fixedX);
		Connections cons = Running.cons();
		for (int i = 0; i < cons.numCons; i++) {
			assertEquals(cons.CON[i].selected, cons.CON[i].compressionOnly);
			assertEquals(cons.CON[i].selected ? 5000 : 2700, cons.CON[i].K, 0);
		}
		assertFalse(((Boolean) Running.get("selecting")).booleanValue());
	}

	@Test
	public void distIsTheDistanceBetweenTwoPoints() {
		// The points are 3 and 4 apart on each axis, so the distance is 5.
		assertEquals(5, Running.app().dist(new Point(1, 1), new Point(4, 5)));
	}
}
