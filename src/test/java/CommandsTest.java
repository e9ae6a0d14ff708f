/*
 * Feeds commands to the running app, through Running.run, which calls scriptParser, or through the
 * text box that a tap on the console opens. Each test then checks the mesh, a private field or the
 * last console line. Newlines separate several commands in one script. Most tests start from
 * Running.grid, so K starts at 2700, the step is 15 px and the click tolerance is 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Commands, as the buttons and the text command line hand them to scriptParser. */
public class CommandsTest {

	@Test
	public void consoleTapOpensTheCommandLineWhoseOkRunsTheText() {
		Running.grid();
		Display display = (Display) Running.get("display");
		TextBox box = type("k 5000");
		assertEquals("All elements set to K = 5000.0 N/m", Running.lastLine());
		assertEquals(5000, Running.cons().CON[0].K, 0);
		// After OK, the display returns to the mesh canvas.
		assertSame(Running.get("drawSprings"), display.getCurrent());
		type("m 3");
		assertEquals("each tap opens the box empty", "All elements set to M = 3.0 kg", Running.lastLine());
		// Any command other than OK on the box only prints a hint line.
		Running.app().commandAction(new Command("Other", Command.SCREEN, 2), box);
		assertEquals("Try clicking here instead.", Running.lastLine());
	}

	/** Taps the console, types the command after what the box holds, and presses OK. */
	private static TextBox type(String command) {
		// Taps 3 px above the bottom edge, in the console's strip. The pause lets the display
		// switch to the box before it is read.
		Running.press(2, Running.height() - 3);
		Running.pause(300);
		TextBox box = (TextBox) ((Display) Running.get("display")).getCurrent();
		// Inserting at size() appends the command to whatever the box already holds.
		box.insert(command, box.size());
		Running.app().commandAction((Command) Running.get("okCommand"), box);
		Running.pause(300);
		return box;
	}

	@Test
	public void massAndDampingGoToAllElements() {
		Running.grid();
		Running.run("m 3\nd 4");
		Element e = Running.els().EL[Running.els().numEls - 1];
		assertEquals(3, e.M, 0);
		// Damping is a vector; d sets its y component as well.
		assertEquals(4, e.C.y, 0);
	}

	@Test
	public void mistakesGiveTheUsageOrInvalidCommand() {
		Running.grid();
		Running.run("k x");
		assertEquals("Usage: k # - set stiffness", Running.lastLine());
		Running.run("rcm 1 2");
		assertEquals("Usage: rcm # # # - randomly constrain mesh {both,x,y}", Running.lastLine());
		Running.run("wobble 3");
		assertEquals("wobble -- invalid command.", Running.lastLine());
		// None of the three faulty lines may change the stiffness that grid set.
		assertEquals(2700, Running.cons().CON[0].K, 0);
	}

	@Test
	public void randomMeshPlacesTheNumberAsked() {
		Running.grid();
		Running.run("clear");
		((MultiScale) Running.get("ms")).setScale(0.1);
		// With the slider at 0.1, rm 1 4 must place 67 elements. If every element has 4 links and
		// each link is shared by two ends, that makes at least 67 * 4 / 2 = 134 connections.
		Running.run("rm 1 4");
		assertEquals(67, Running.els().numEls);
		assertTrue(Running.cons().numCons >= 67 * 4 / 2);
	}

	@Test(timeout = 20000)
	public void om2EndsWithAShiftedGrid() {
		Running.grid();
		Running.run("clear\nom2 10 8");
		// Columns width/14 apart, the first shifted down by half of that
		assertEquals(Running.width() / 14 / 2, Running.els().EL[0].S.y, 0);
		assertTrue(Running.cons().numCons > 0);
		// After om2 ends, the display is expected back on the mesh canvas.
		Running.pause(300);
		assertSame(Running.get("drawSprings"), ((Display) Running.get("display")).getCurrent());
	}

	@Test
	public void rangeSetsSpacingAndTheClickToleranceItReports() {
		Running.run("range 10 35");
		assertEquals("Click tolerance changed to 10.0.", Running.lastLine());
		assertEquals(10, ((Double) Running.get("clickTol")).doubleValue(), 0);
		assertEquals(35, ((Double) Running.get("MAXD")).doubleValue(), 0);
	}

	@Test
	public void rcmFixesRandomElementsAndFixyWantsASelection() {
		Running.grid();
		// Per the usage line, the three numbers count {both, x, y}. So 3 elements fixed on both
		// axes plus 2 fixed on y alone give 3 * 2 + 2 = 8 DOF. Repeated random picks can overlap,
		// so x lies in 1..3 and y lies between x and 5.
		Running.run("rcm 3 0 2");
		assertEquals("8 DOF removed.", Running.lastLine());
		int x = 0, y = 0;
		Elements els = Running.els();
		for (int i = 0; i < els.numEls; i++) {
			if (els.EL[i].fixedX) x++;
			if (els.EL[i].fixedY) y++;
		}
		assertTrue(x >= 1 && x <= 3 && y >= x && y <= 5);
		// Without a box selection, fixy only prints the hint.
		Running.run("fixy");
		assertEquals("Select elements to fix w/ # key + dragging.", Running.lastLine());
	}

	@Test
	public void gSetsGravityDownTheScreen() {
		Running.grid();
		Running.run("g 5");
		assertEquals(0, Running.els().EL[3].G.x, 0);
		assertEquals(5, Running.els().EL[3].G.y, 0);
	}

	@Test
	public void cnReconnectsEachElementToItsNearest() {
		Running.grid();
		// cn 2 allows at most two new links per element. On the 15 px grid the nearest neighbours
		// are always 15 apart, so each rest length is 15.
		Running.run("cn 2");
		Connections cons = Running.cons();
		assertTrue(cons.numCons > 0 && cons.numCons <= 2 * Running.els().numEls);
		for (int i = 0; i < cons.numCons; i++) assertEquals(15, cons.CON[i].L, 0);
	}

	@Test
	public void relaxMakesCurrentLengthsRestLengths() {
		Running.grid();
		double rest = Running.cons().CON[0].L;
		// sc 2 doubles the rest lengths. Relax must then make the current lengths the rest
		// lengths, even after element 64 is moved 5 px, and it zeroes that element's velocity, so
		// a fresh force update finds no force in any link.
		Running.run("sc 2");
		assertEquals(2 * rest, Running.cons().CON[0].L, 1e-9);
		Element e = Running.els().EL[64];
		e.S.x += 5;
		e.V.x = 3;
		Running.run("relax");
		Running.cons().updateForceState();
		for (int i = 0; i < Running.cons().numCons; i++) assertEquals(0, Running.cons().CON[i].F, 1e-9);
		assertEquals(0, e.V.x, 0);
	}

	@Test
	public void timeStepAndStepControl() {
		Running.grid();
		Running.run("ts 2\nms 50");
		// ts takes milliseconds: 2 becomes 0.002 s.
		assertEquals(0.002, Running.els().delT, 1e-12);
		assertEquals(50, Running.els().distStepMax, 0);
	}

	@Test
	public void displayTogglesFlipOrTakeTheirFlag() throws InterruptedException {
		// A word of true or false sets a flag, grid takes a step in pixels, and follow takes no
		// argument.
		Running.run("t true\nta false\ngrid 25\nf false\nv true\nc false\ne true\nstatus true\nfollow");
		String[] on = {"noErase", "grid", "showVel", "drawEls", "stats"};
		for (int i = 0; i < on.length; i++) assertEquals(on[i], Boolean.TRUE, Running.get(on[i]));
		assertEquals(Boolean.FALSE, Running.get("traceAll"));
		assertEquals(Boolean.FALSE, Running.get("showCons"));
		assertEquals(25, ((Integer) Running.get("gridStep")).intValue());
		Running.frame();
		Running.run("grid 0");
		// Draws a frame with grid 0 on a separate thread and waits at most 5 s. Setting grid 20
		// afterwards lets the thread end if it is stuck, so the assert fails instead of hanging.
		Thread frame = new Thread() {
			public void run() {
				Running.frame();
			}
		};
		frame.start();
		frame.join(5000);
		Running.run("grid 20"); // lets a frame stuck on a zero step finish
		assertFalse("a frame with grid 0 ends", frame.isAlive());
		Running.run("t false\ngrid false\nv false\nc true\ne false\nstatus false\nfollow\nfit");
		assertEquals(Boolean.FALSE, Running.get("grid"));
		assertEquals("Fit to screen.", Running.lastLine());
	}

	@Test
	public void shakerPushesItsElementAlongItsFreeAxis() {
		Running.run("clear");
		Running.els().addEl(new Vector(60, 60));
		// An empty console lets the tap at (60, 60) reach the single element and select it.
		Running.quietConsole();
		Running.press(60, 60);
		// Zero gravity and zero damping leave the shaker as the only force. Per the deprecation
		// message, the numbers are the force and the frequency.
		Running.run("g 0\nd 0\nf false\nshake 1000 1");
		assertEquals(Boolean.TRUE, Running.get("showForce"));
		Element e = Running.els().EL[0];
		e.fixedY = true;
		Running.set("pause", Boolean.FALSE);
		// Setting surTime to 1571 ms puts sin(t) near 1. The assert reads surTime after the frame,
		// so it matches F.x = 1000 * sin(surTime / 1000). With y fixed, the element moves only
		// along x.
		Running.set("surTime", new Long(1571));
		Running.frame();
		double t = ((Long) Running.get("surTime")).longValue() / 1000.0;
		assertEquals(1000 * Math.sin(t), e.F.x, 1e-6);
		assertTrue(e.S.x > 60);
		assertEquals(60, e.S.y, 0);
	}

	@Test
	public void demoRunsTheNextScript() {
		// demo runs the next script and advances currDemo. From 0 that gives 1, with M 10 and K
		// 10000. From 4 it wraps to 0, and showCons is on again even though the line before turned
		// it off.
		Running.set("currDemo", new Integer(0));
		Running.run("demo");
		assertEquals(1, ((Integer) Running.get("currDemo")).intValue());
		assertEquals(10, Running.els().EL[0].M, 0);
		assertEquals(10000, Running.cons().CON[0].K, 0);
		Running.set("currDemo", new Integer(4));
		Running.run("c false\ndemo");
		assertEquals(0, ((Integer) Running.get("currDemo")).intValue());
		assertEquals(Boolean.TRUE, Running.get("showCons"));
	}

	@Test
	public void forcedAmplitudeIsStoredAndForceIsDeprecated() {
		Running.run("fa 3\nforce");
		// fa stores its amplitude in the brown field.
		assertEquals(3, ((Double) Running.get("brown")).doubleValue(), 0);
		assertEquals("force -- DEPRICATED. use shake force fq", Running.lastLine());
	}
}
