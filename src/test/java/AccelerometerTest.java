/*
 * Drives the running app's accelerometer path. Each test sets the sensor.acceleration system
 * property, waits, then reads the app's deviceAccel vector through Running. The tests check that
 * each axis of a reading is scaled by 1000, that integer channels are taken as they are, and that
 * every element's gravity is that same vector while gravity is on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;

import org.junit.Test;

/** The tests run with microedition.sensor.version set, so the stand-in accelerometer is on. */
public class AccelerometerTest {

	@Test
	public void startListsTheSensorAndConnectsTheAccelerometer() {
		Running.app();
		// The start console must name the sensor and report the connection; startConsole is
		// captured once, when Running first starts the app.
		assertTrue(Running.startConsole.indexOf("Sen0: ") >= 0);
		assertTrue(Running.startConsole.indexOf("Accelerometer connected.") >= 0);
	}

	@Test
	public void deviceAccelFollowsTheReadingsAxisByAxis() {
		// A reading of 0.1 on an axis becomes 100, so 0.1, 0.2 and 0.3 give 100, 200 and 300.
		Vector accel = reading("0.1,0.2,0.3");
		assertEquals(100, accel.x, 1e-9);
		assertEquals(200, accel.y, 1e-9);
		assertEquals(300, accel.z, 1e-9);
		// A device with integer channels: thousandths, scaled as the doubles are
		reading("");
		// Feeds three integer channels straight to dataReceived. The asserts read the vector
		// fetched earlier, so the app must update that object in place rather than replace it.
		Running.app().dataReceived(null, new Data[] {ints(100), ints(-200), ints(300)}, false);
		assertEquals(100, accel.x, 1e-9);
		assertEquals(-200, accel.y, 1e-9);
	}

	private static Data ints(final int value) {
		return new Data(new ChannelInfo(ChannelInfo.TYPE_INT), null) {
			public int[] getIntValues() {
				return new int[] {value};
			}
		};
	}

	@Test
	public void gravityFollowsTheAccelerometerWhileOn() {
		Running.grid();
		// Turns gravity off first if it is on, so the press of button 5 below starts from a known
		// state.
		if (((Boolean) Running.get("gravOn")).booleanValue()) Running.run("g");
		Running.pressButton(5);
		Vector accel = reading("0.5,0.7,0");
		Elements els = Running.els();
		// The same object, not a copy, so each later reading reaches every element without
		// reassignment, as the next two lines check.
		for (int i = 0; i < els.numEls; i++) assertSame(accel, els.EL[i].G);
		reading("-0.5,0.7,0");
		assertEquals(-500, els.EL[0].G.x, 1e-9);
		Running.pressButton(5);
		// The second press leaves gravity at zero length and the flag off.
		assertEquals(0, els.EL[0].G.mag(), 0);
		assertEquals(Boolean.FALSE, Running.get("gravOn"));
	}

	private static Vector reading(String g) {
		System.setProperty("sensor.acceleration", g);
		// Sleeps so the new property value can reach the app before the vector is read.
		Running.pause(400);
		return (Vector) Running.get("deviceAccel");
	}
}
