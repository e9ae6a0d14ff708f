// Stand-in for the JSR 256 (Mobile Sensor API) class of the same name: no registry serves it.
package javax.microedition.sensor;

/** The samples of one channel, in the order they were taken. */
public class Data {

	private final ChannelInfo channel;
	private final double[] values;

	public Data(ChannelInfo info, double[] samples) {
		channel = info;
		values = samples;
	}

	public ChannelInfo getChannelInfo() {
		return channel;
	}

	public double[] getDoubleValues() {
		return values;
	}

	/** Only a TYPE_INT channel has int values. */
	public int[] getIntValues() {
		throw new IllegalStateException("Channel data type is not TYPE_INT.");
	}
}
