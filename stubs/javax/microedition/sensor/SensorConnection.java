// Stand-in for the JSR 256 (Mobile Sensor API) interface of the same name: no registry serves it.
package javax.microedition.sensor;

import javax.microedition.io.Connection;

public interface SensorConnection extends Connection {

	/** Delivers bufferSize samples per channel to listener at a time, from the sensor's thread. */
	void setDataListener(DataListener listener, int bufferSize);
}
