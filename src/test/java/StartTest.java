/*
 * Checks the running app as a whole: what the start leaves, that drawing a frame advances the
 * physics, and that pauseApp and startApp stop and resume the animation thread's frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class StartTest {

	@Test
	public void startBuildsTheMeshAndShowsTheVersion() {
		Running.app();
		assertTrue(Running.els().numEls > 0);
		assertTrue(Running.cons().numCons > 0);
		assertTrue(Running.startConsole, Running.startConsole.indexOf("SpringThing Mobile v0.1.2") >= 0);
	}

	@Test
	public void eachFrameAdvancesThePhysics() {
		Running.grid();
		// Unpauses and draws two frames. The simulated time must grow, and a free element must
		// move down.
		Running.set("pause", Boolean.FALSE);
		long before = ((Long) Running.get("surTime")).longValue();
		double y = Running.els().EL[20].S.y;
		Running.frame();
		Running.frame();
		assertTrue(((Long) Running.get("surTime")).longValue() > before);
		assertTrue("gravity pulls a free element down", Running.els().EL[20].S.y > y);
	}

	@Test
	public void pauseAppHoldsTheAnimationAndStartAppResumesIt() throws Exception {
		Running.grid();
		// pauseApp is not public, so it is called through reflection.
		Method pauseApp = SpringThing.class.getDeclaredMethod("pauseApp");
		pauseApp.setAccessible(true);
		pauseApp.invoke(Running.app());
		// A 5 ms frame step lets the animation thread draw by itself, so the frame counter shows
		// whether it runs.
		Running.set("frameStep", new Double(5));
		try {
			// Wakes the animation thread from the tests' long frameStep, into the paused loop.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof SpringThing.Anim) t.interrupt();
			}
			Running.pause(500);
			Object frame = Running.get("frame");
			Running.pause(300);
			assertEquals("no frames while paused", frame, Running.get("frame"));
			Running.app().startApp();
			Running.pause(500);
			// After startApp, more than 10 frames must appear within 500 ms.
			assertTrue("frames again after startApp", ((Long) Running.get("frame")).longValue() > ((Long) frame).longValue() + 10);
		} finally {
			// Restores the long frame step so later tests again draw each frame themselves.
			Running.set("frameStep", new Double(1e12));
			Running.pause(100);
		}
	}
}
