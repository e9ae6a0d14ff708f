// Stand-in for the JSR 256 (Mobile Sensor API) interface of the same name: no registry serves it.
package javax.microedition.sensor;

public interface DataListener {

	void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
