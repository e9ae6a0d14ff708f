import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
		Method pauseApp = SpringThing.class.getDeclaredMethod("pauseApp");
		pauseApp.setAccessible(true);
		pauseApp.invoke(Running.app());
		Object surTime = Running.get("surTime");
		Running.frame();
		assertTrue(((Boolean) Running.get("hardPause")).booleanValue());
		assertEquals(surTime, Running.get("surTime"));
		Running.app().startApp();
		Running.frame();
		assertFalse(((Boolean) Running.get("hardPause")).booleanValue());
		assertFalse(surTime.equals(Running.get("surTime")));
	}
}
