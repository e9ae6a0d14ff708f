/*
 * A single spring of stiffness 100 joins elements at x 0 and 10. Each test moves b, calls update
 * and reads the force in F and at each end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConnectionTest {

	private final Element a = new Element(0, 0), b = new Element(10, 0);
	private final Connection link = new Connection(a, b, 100);

	@Test
	public void tensionPullsTheEndsTogetherAndCompressionPushesThemApart() {
		// Stretching by 2 gives F = 100 * 2 = 200, with tension positive. forceOn(a) points toward
		// b and forceOn(b) points the opposite way. An element that is not on the link gets zero.
		b.S.x = 12;
		link.update();
		assertEquals(200, link.F, 1e-9);
		assertEquals(200, link.forceOn(a).x, 1e-9);
		assertEquals(-200, link.forceOn(b).x, 1e-9);
		b.S.x = 8;
		link.update();
		assertEquals(-200, link.forceOn(a).x, 1e-9);
		assertEquals(0, link.forceOn(new Element(3, 3)).mag(), 0);
	}

	@Test
	public void compressionOnlyLinkGoesSlackWhenStretched() {
		// A compression-only link carries no force and is inactive when stretched, but pushes
		// normally when squeezed.
		link.compressionOnly = true;
		b.S.x = 12;
		link.update();
		assertEquals(0, link.F, 0);
		assertFalse(link.active);
		b.S.x = 8;
		link.update();
		assertEquals(-200, link.F, 1e-9);
		assertTrue(link.active);
	}
}
