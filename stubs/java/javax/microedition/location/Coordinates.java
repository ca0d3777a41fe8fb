/*
 * Stand-in for the phone's Location API (JSR-179): a WGS84 position.
 */
package javax.microedition.location;

public class Coordinates {
	public static final int DD_MM_SS = 1;

	private double latitude;
	private double longitude;
	private float altitude;

	/**
	 * Unlike JSR-179, whose constructor is public and rejects an out-of-range latitude or
	 * longitude, this one is package-private and checks nothing.
	 */
	Coordinates(double latitude, double longitude, float altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAltitude() {
		return altitude;
	}

	/** Writes degrees as "dd:mm:ss.sss", the only form this stand-in knows */
	public static String convert(double coordinate, int outputType) {
		if (outputType != DD_MM_SS) {
			throw new IllegalArgumentException("only DD_MM_SS is supported");
		}
		long ms = (long) Math.floor(Math.abs(coordinate) * 3600000 + 0.5);
		StringBuffer buffer = new StringBuffer(coordinate < 0 ? "-" : "").append(ms / 3600000);
		long[] parts = { ms / 60000 % 60, ms / 1000 % 60 };
		for (int i = 0; i < parts.length; i++) {
			buffer.append(parts[i] < 10 ? ":0" : ":").append(parts[i]);
		}
		String millis = String.valueOf(1000 + ms % 1000);
		return buffer.append('.').append(millis.substring(1)).toString();
	}
}
