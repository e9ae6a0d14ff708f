// Stand-in for the JSR 256 (Mobile Sensor API) class of the same name: no registry serves it.
// The device has one 3-channel accelerometer; its readings come from the system property
// READINGS (see org.microemu.cldc.sensor.Connection).
package javax.microedition.sensor;

public class SensorManager {

	/** System property with the accelerometer's reading in g, one value per channel: "x,y,z". */
	public static final String READINGS = "sensor.acceleration";

	private static final SensorInfo[] SENSORS = {
		new SensorInfo("acceleration", "Accelerometer stand-in (x, y, z in g)", new ChannelInfo[] {
			new ChannelInfo(ChannelInfo.TYPE_DOUBLE), new ChannelInfo(ChannelInfo.TYPE_DOUBLE),
			new ChannelInfo(ChannelInfo.TYPE_DOUBLE) })
	};

	/** The sensors measuring quantity, or all of them for a null quantity. */
	public static SensorInfo[] findSensors(String quantity, String contextType) {
		int n = 0;
		SensorInfo[] found = new SensorInfo[SENSORS.length];
		for (int i = 0; i < SENSORS.length; i++) {
			if (quantity == null || quantity.equals(SENSORS[i].getQuantity())) found[n++] = SENSORS[i];
		}
		SensorInfo[] result = new SensorInfo[n];
		System.arraycopy(found, 0, result, 0, n);
		return result;
	}
}
