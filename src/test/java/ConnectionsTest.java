/*
 * Builds Connections over small rows of elements and checks the links that buildMesh, buildCon and
 * delSelected leave in the CON array and in numCons.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConnectionsTest {

	/**
	 * Places n elements along the x axis, 10 apart.
	 */
	private static Elements line(int n) {
		Elements els = new Elements();
		for (int i = 0; i < n; i++) els.addEl(new Vector(10 * i, 0));
		return els;
	}

	@Test
	public void buildMeshLinksEachPairOnceAndNoElementToItself() {
		Elements els = line(2);
		Connections cons = new Connections(els, 1);
		cons.buildMesh();
		// Two elements give exactly one link.
		assertEquals(1, cons.numCons);
		assertTrue(cons.exists(els.EL[0], els.EL[0]));
		els = line(6);
		cons = new Connections(els, 3);
		cons.buildMesh();
		// No link may join an element to itself, and no pair may appear twice in either order.
		for (int i = 0; i < cons.numCons; i++) {
			assertFalse(cons.CON[i].EL1 == cons.CON[i].EL2);
			for (int j = 0; j < i; j++) {
				assertFalse(cons.CON[j].EL1 == cons.CON[i].EL1 && cons.CON[j].EL2 == cons.CON[i].EL2);
				assertFalse(cons.CON[j].EL1 == cons.CON[i].EL2 && cons.CON[j].EL2 == cons.CON[i].EL1);
			}
		}
	}

	@Test
	public void delSelectedRemovesEachSelectedLinkAndKeepsTheOrder() {
		Elements els = line(5);
		Connections cons = new Connections(els, 1);
		// Chains four links and selects the middle two. Deleting them must keep the first and last
		// in their original order.
		for (int i = 0; i < 4; i++) cons.buildCon(els.EL[i], els.EL[i + 1]);
		Connection first = cons.CON[0], last = cons.CON[3];
		cons.CON[1].selected = true;
		cons.CON[2].selected = true;
		cons.delSelected();
		assertEquals(2, cons.numCons);
		assertSame(first, cons.CON[0]);
		assertSame(last, cons.CON[1]);
	}

	@Test
	public void buildConMakesRoomWhenFull() {
		Elements els = line(2);
		Connections cons = new Connections(els, 1);
		// Starting from capacity 1, three additions must grow the array to length 4 and keep all
		// three links.
		for (int i = 0; i < 3; i++) cons.buildCon(els.EL[0], els.EL[1]);
		assertEquals(3, cons.numCons);
		assertEquals(4, cons.CON.length);
	}
}
