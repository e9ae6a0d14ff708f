// Stand-in for a device's JSR 256 sensor connection. MicroEmulator's Connector opens a "sensor:"
// URL through this class. Every 100 ms it reads the system property SensorManager.READINGS
// ("x,y,z" in g; while it is unset or empty there is no reading) and hands the samples to the
// listener, bufferSize at a time.
package org.microemu.cldc.sensor;

import java.io.IOException;

import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

import org.microemu.cldc.ClosedConnection;

public class Connection implements SensorConnection, ClosedConnection, Runnable {

	private static final long PERIOD = 100;

	private SensorInfo sensor;
	private DataListener listener;
	private int bufferSize;
	private volatile boolean open;

	public javax.microedition.io.Connection open(String name) throws IOException {
		SensorInfo[] all = SensorManager.findSensors(null, null);
		for (int i = 0; i < all.length; i++) {
			if (all[i].getUrl().equals(name)) sensor = all[i];
		}
		if (sensor == null) throw new IOException("No sensor at " + name);
		open = true;
		return this;
	}

	public void setDataListener(DataListener _listener, int _bufferSize) {
		listener = _listener;
		bufferSize = _bufferSize;
		new Thread(this, "Sensor: " + sensor.getQuantity()).start();
	}

	public void close() {
		open = false;
	}

	public void run() {
		int channels = sensor.getChannelInfos().length;
		double[][] samples = new double[channels][bufferSize];
		int taken = 0;
		while (open) {
			String reading = System.getProperty(SensorManager.READINGS);
			if (reading != null && reading.length() > 0) {
				String[] values = reading.split(",");
				for (int c = 0; c < channels; c++) {
					samples[c][taken] = c < values.length ? Double.parseDouble(values[c].trim()) : 0.0;
				}
				if (++taken == bufferSize) {
					Data[] data = new Data[channels];
					for (int c = 0; c < channels; c++) {
						data[c] = new Data(sensor.getChannelInfos()[c], samples[c]);
					}
					listener.dataReceived(this, data, false);
					samples = new double[channels][bufferSize];
					taken = 0;
				}
			}
			try {
				Thread.sleep(PERIOD);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
