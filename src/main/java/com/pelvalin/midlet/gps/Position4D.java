package com.pelvalin.midlet.gps;

import java.util.Date;

import javax.microedition.location.QualifiedCoordinates;

/**
 * Position on the earth: WGS84 latitude and longitude in degrees, altitude in meters and the time
 * (milliseconds) when it was made
 */
public class Position4D {
	/** mean radius of the earth in meters */
	public static final double EARTH_RADIUS = 6371000.0;

	private double latitude;
	private double longitude;
	private float altitude;
	private long time;

	public Position4D(double latitude, double longitude, float altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.time = new Date().getTime();
	}

	public Position4D(QualifiedCoordinates coordinates) {
		this(coordinates.getLatitude(), coordinates.getLongitude(), coordinates.getAltitude());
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

	/** Altitude above the WGS84 ellipsoid, the one the receiver gives */
	public float getGeodeticAltitude() {
		return altitude;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Distance in meters along the earth's surface (haversine formula)
	 */
	public double distanceTo(Position4D position) {
		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(position.latitude);
		double sinLat = Math.sin((lat2 - lat1) / 2);
		double sinLon = Math.sin(Math.toRadians(position.longitude - longitude) / 2);
		double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
		return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Initial bearing towards the given position in degrees clockwise from north, 0 to 360
	 */
	public double azimutTo(Position4D position) {
		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(position.latitude);
		double dLon = Math.toRadians(position.longitude - longitude);
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	public String toString() {
		return new StringBuffer().append('[').append(latitude).append(',').append(longitude)
				.append(',').append(altitude).append(']').toString();
	}
}
