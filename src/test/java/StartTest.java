import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startBuildsTheMeshAndShowsTheVersion() {
		Running.app();
		assertTrue(Running.els().numEls > 0);
		assertTrue(Running.cons().numCons > 0);
		assertTrue(Running.console(), Running.console().indexOf("SpringThing Mobile v0.1.2") >= 0);
	}
}
