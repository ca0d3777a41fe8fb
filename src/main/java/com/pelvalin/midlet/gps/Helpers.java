package com.pelvalin.midlet.gps;

import java.util.Vector;

/**
 * Formatting and parsing of coordinates, numbers and times, and splitting of text records
 */
public class Helpers {

	/** how many of a format's last unit make one degree, by SettingsModel.FORMAT_* */
	private static final int[] UNITS_PER_DEGREE = { 1, 60, 3600 };

	/** decimals of a format's last unit: below 2 m of error, within 15 characters */
	private static final int[] DECIMALS = { 5, 3, 2 };

	/**
	 * Splits the line at each separator. Empty fields are kept, so indexes hold; each field is
	 * trimmed.
	 */
	public static Vector parseString(String line, char separator) {
		Vector fields = new Vector();
		int start = 0;
		int end;
		while ((end = line.indexOf(separator, start)) != -1) {
			fields.addElement(line.substring(start, end).trim());
			start = end + 1;
		}
		fields.addElement(line.substring(start).trim());
		return fields;
	}

	public static String formatLatitude(double latitude, int format) {
		return formatCoordinate(latitude, format, DECIMALS[format], 'N', 'S');
	}

	public static String formatLongitude(double longitude, int format) {
		return formatLongitude(longitude, format, DECIMALS[format]);
	}

	public static String formatLongitude(double longitude, int format, int decimals) {
		return formatCoordinate(longitude, format, decimals, 'E', 'W');
	}

	/**
	 * Formats as "N 50.09500", "N 50 05.700" or "N 50 05 42.00"
	 */
	private static String formatCoordinate(double value, int format, int decimals, char positive, char negative) {
		long scale = pow10(decimals);
		// rounded in the last unit first, so that 59.9999 minutes carry into the degrees
		long total = (long) Math.floor(Math.abs(value) * UNITS_PER_DEGREE[format] * scale + 0.5);
		StringBuffer buffer = new StringBuffer().append(value < 0 ? negative : positive).append(' ');
		if (format == SettingsModel.FORMAT_WGS84) {
			return buffer.append(formatFixed(total, decimals)).toString();
		}
		buffer.append(total / (UNITS_PER_DEGREE[format] * scale)).append(' ');
		if (format == SettingsModel.FORMAT_WGS84_SEC) {
			long minutes = total / (60 * scale) % 60;
			buffer.append(minutes < 10 ? "0" : "").append(minutes).append(' ');
		}
		long last = total % (60 * scale);
		return buffer.append(last < 10 * scale ? "0" : "").append(formatFixed(last, decimals)).toString();
	}

	/**
	 * Reads a coordinate in degrees, degrees and minutes, or degrees, minutes and seconds, separated
	 * by spaces, with an optional hemisphere letter in front: "14.12324", "W14.12324",
	 * "S 50 11 22.33". S and W give negative values.
	 */
	public static double parseWGS84Coordinate(String text) {
		text = text.trim().toUpperCase();
		double sign = 1;
		if ("NSEW".indexOf(text.charAt(0)) != -1) {
			if (text.charAt(0) == 'S' || text.charAt(0) == 'W') {
				sign = -1;
			}
			text = text.substring(1);
		}
		Vector fields = parseString(text.trim(), ' ');
		double value = 0;
		double unit = 1;
		for (int i = 0; i < fields.size(); i++) {
			String field = (String) fields.elementAt(i);
			if (field.length() > 0) {
				value += Double.parseDouble(field) / unit;
				unit *= 60;
			}
		}
		return sign * value;
	}

	public static String formatFloat(float value, int decimals) {
		return formatDouble(value, decimals);
	}

	/** Rounds to the given number of decimals; no decimal point for 0 */
	public static String formatDouble(double value, int decimals) {
		long scaled = (long) Math.floor(Math.abs(value) * pow10(decimals) + 0.5);
		return (value < 0 && scaled > 0 ? "-" : "") + formatFixed(scaled, decimals);
	}

	/** Formats milliseconds as h:mm:ss */
	public static String formatTime(long milliseconds) {
		long seconds = milliseconds / 1000;
		long minutes = seconds / 60 % 60;
		seconds = seconds % 60;
		return milliseconds / 3600000 + (minutes < 10 ? ":0" : ":") + minutes + (seconds < 10 ? ":0" : ":") + seconds;
	}

	/** Writes a number scaled by 10^decimals with its decimal point */
	private static String formatFixed(long scaled, int decimals) {
		StringBuffer buffer = new StringBuffer().append(scaled);
		if (decimals > 0) {
			while (buffer.length() <= decimals) {
				buffer.insert(0, '0');
			}
			buffer.insert(buffer.length() - decimals, '.');
		}
		return buffer.toString();
	}

	private static long pow10(int decimals) {
		long scale = 1;
		for (int i = 0; i < decimals; i++) {
			scale *= 10;
		}
		return scale;
	}
}
