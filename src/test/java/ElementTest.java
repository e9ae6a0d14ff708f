/*
 * Steps single elements through update with known gravity, damping and mass, and checks the force,
 * velocity and position that result.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ElementTest {

	@Test
	public void gravityAndDampingMoveItUnlessItsAxisIsFixed() {
		// Mass 2, gravity (0, 10), damping 4 and V.x 3, with dt 0.01. F.x = -4 * 3 = -12 and F.y =
		// 2 * 10 = 20. V.x = 3 - 6 * 0.01 = 2.94. S.x = 2.94 * 0.01 - 0.5 * 6 * 0.0001 = 0.0291,
		// and S.y = 0.1 * 0.01 + 0.5 * 10 * 0.0001 = 0.0015.
		Element e = new Element(0, 0, 2);
		e.G = new Vector(0, 10);
		e.C = new Vector(4, 4);
		e.V.x = 3;
		e.update(0.01);
		assertEquals(-12, e.F.x, 1e-12);
		assertEquals(20, e.F.y, 1e-12);
		assertEquals(2.94, e.V.x, 1e-12);
		assertEquals(0.0291, e.S.x, 1e-12);
		assertEquals(0.0015, e.S.y, 1e-12);
		Element fixed = new Element(0, 0, 2);
		// A fixed axis keeps both its position and its velocity at zero.
		fixed.fixedY = true;
		fixed.update(0.01);
		assertEquals(0, fixed.S.y, 0);
		assertEquals(0, fixed.V.y, 0);
	}

	@Test
	public void updateOffOrAZeroLengthLinkLeavesItInPlace() {
		Element off = new Element(5, 5);
		off.update = false;
		off.update(0.01);
		assertEquals(5, off.S.y, 0);
		Element a = new Element(1, 1), b = new Element(1, 1);
		// The two ends coincide, so the link has zero length. Update must then leave both position
		// and velocity untouched.
		a.addCon(new Connection(a, b, 100));
		a.update(0.01);
		assertEquals(1, a.S.y, 0);
		assertEquals(0, a.V.y, 0);
	}
}
