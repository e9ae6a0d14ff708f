/*
 * Checks the Elements collection: random placement, nearest-neighbour search, the per-step scan
 * that gathers bounds, kinetic energy and the time step, and scaling about a centre.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ElementsTest {

	@Test
	public void initArrayPlacesTheCountAskedSpacedBetweenMindAndMaxd() {
		// Per the test name, 20 and 30 are the spacing limits. All 40 elements must be placed,
		// status must report 100, and each element's nearest neighbour must be at least 20 and
		// less than 30 away.
		Elements els = new Elements(40, 1, 20, 30, 240, 400);
		els.initArray();
		assertEquals(40, els.numEls);
		assertEquals(100, els.status());
		for (int i = 0; i < els.numEls; i++) {
			double nearest = Double.MAX_VALUE;
			for (int j = 0; j < els.numEls; j++) {
				if (j != i) nearest = Math.min(nearest, els.EL[i].S.dist(els.EL[j].S));
			}
			assertTrue(nearest >= 20 && nearest < 30);
		}
	}

	@Test
	public void closestNFindsTheNearestOthers() {
		Elements els = new Elements();
		for (int i = 0; i < 5; i++) els.addEl(new Vector(10 * i, 0));
		int[] close = els.closestN(4, 2);
		// On the row 0, 10, ..., 40, the two nearest to index 4 are 3 and 2, so their sum is 5 and
		// they differ by 1.
		assertEquals(5, close[0] + close[1]);
		assertEquals(1, Math.abs(close[0] - close[1]));
		// The element itself is among the first indices, and nearer ones come later
		close = els.closestN(0, 2);
		assertEquals(2, close[0]);
		assertEquals(1, close[1]);
	}

	@Test
	public void updateInertialStateTakesBoundsAndEnergyWithMass() {
		Elements els = new Elements();
		els.addEl(new Vector(0, 20));
		els.addEl(new Vector(10, 0));
		for (int i = 0; i < 2; i++) {
			els.EL[i].G = new Vector(0, 0);
			els.EL[i].C = new Vector(0, 0);
		}
		els.EL[0].M = 2;
		els.EL[0].V.x = 3;
		els.updateInertialState();
		// KE = 0.5 * 2 * 3 * 3 = 9. With no forces the step stays at 0.001.
		assertEquals(9, els.KE, 1e-12);
		assertEquals(0, els.minx, 0);
		assertEquals(10, els.maxx, 0);
		assertEquals(20, els.maxy, 0);
		assertEquals(0.001, els.delT, 0);
	}

	@Test
	public void timeStepFollowsTheStepControlAndIsCapped() {
		Elements els = new Elements();
		els.addEl(new Vector(0, 0));
		els.EL[0].G = new Vector(0, 100);
		els.EL[0].C = new Vector(0, 0);
		els.distStepMax = 0.001;
		els.updateInertialState();
		// The formula solves 0.5 * 100 * t * t + 0.1 * t = 0.001, giving t of about 0.00358. The
		// asserted step is the mean of t and 0.001, about 0.00229.
		double v = 0.1, t = (-v + Math.sqrt(v * v + 2 * 100 * 0.001)) / 100;
		assertEquals((t + 0.001) / 2, els.delT, 1e-12);
		els.distStepMax = 1000;
		els.updateInertialState();
		// A large step limit runs into the 0.005 s cap.
		assertEquals(0.005, els.delT, 0);
	}

	@Test
	public void scaleMovesPositionsAboutTheCenterAndScalesVelocity() {
		Elements els = new Elements();
		els.addEl(new Vector(20, 10));
		els.EL[0].V.y = 2;
		// Scaling by 2 about (10, 10) takes (20, 10) to (30, 10) and doubles V.y from 2 to 4.
		els.scale(2, new Vector(10, 10));
		assertEquals(30, els.EL[0].S.x, 0);
		assertEquals(10, els.EL[0].S.y, 0);
		assertEquals(4, els.EL[0].V.y, 0);
	}
}
