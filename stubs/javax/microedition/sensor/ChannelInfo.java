// Stand-in for the JSR 256 (Mobile Sensor API) class of the same name: no registry serves it.
package javax.microedition.sensor;

public class ChannelInfo {

	public static final int TYPE_DOUBLE = 1;
	public static final int TYPE_INT = 2;

	private final int dataType;

	public ChannelInfo(int type) {
		dataType = type;
	}

	public int getDataType() {
		return dataType;
	}
}
