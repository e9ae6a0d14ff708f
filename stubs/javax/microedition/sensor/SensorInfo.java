// Stand-in for the JSR 256 (Mobile Sensor API) class of the same name: no registry serves it.
package javax.microedition.sensor;

public class SensorInfo {

	private final String quantity;
	private final String description;
	private final ChannelInfo[] channels;

	public SensorInfo(String _quantity, String _description, ChannelInfo[] _channels) {
		quantity = _quantity;
		description = _description;
		channels = _channels;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getDescription() {
		return description;
	}

	public ChannelInfo[] getChannelInfos() {
		return channels;
	}

	/** Connector.open hands the "sensor:" scheme to org.microemu.cldc.sensor.Connection. */
	public String getUrl() {
		return "sensor:" + quantity;
	}
}
