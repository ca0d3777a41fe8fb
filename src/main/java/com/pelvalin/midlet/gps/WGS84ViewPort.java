package com.pelvalin.midlet.gps;

/**
 * A rectangle of the earth shown on xmax x ymax pixels, north up, y growing down. Latitude and
 * longitude map linearly to pixels.
 */
public class WGS84ViewPort {
	public Position4D center;
	/** south-west corner */
	public Position4D C;
	public int xmax;
	public int ymax;
	public double latitude_dimension;
	public double longitude_dimension;
	/** width of the view in meters */
	public double xscale;

	public WGS84ViewPort(Position4D center, double longitude_dimension, double latitude_dimension, int xmax, int ymax) {
		this.xmax = xmax;
		this.ymax = ymax;
		this.longitude_dimension = longitude_dimension;
		this.latitude_dimension = latitude_dimension;
		setCenter(center);
	}

	/**
	 * Viewport of a map image of xmax x ymax pixels whose corners lie at the given positions
	 */
	public WGS84ViewPort(Position4D topLeft, Position4D topRight, Position4D bottomLeft, Position4D bottomRight, int xmax, int ymax) {
		this(new Position4D(
				(topLeft.getLatitude() + topRight.getLatitude() + bottomLeft.getLatitude() + bottomRight.getLatitude()) / 4,
				(topLeft.getLongitude() + topRight.getLongitude() + bottomLeft.getLongitude() + bottomRight.getLongitude()) / 4, 0),
				(topRight.getLongitude() + bottomRight.getLongitude() - topLeft.getLongitude() - bottomLeft.getLongitude()) / 2,
				(topLeft.getLatitude() + topRight.getLatitude() - bottomLeft.getLatitude() - bottomRight.getLatitude()) / 2,
				xmax, ymax);
	}

	/** Centres the view on the position; with none (null), it stays on its current centre */
	public void setCenter(Position4D center) {
		this.center = center == null ? this.center : center;
		C = new Position4D(this.center.getLatitude() - latitude_dimension / 2, this.center.getLongitude() - longitude_dimension / 2, 0);
		xscale = getLongitudeDistance();
	}

	public void setDimension(double longitude_dimension, double latitude_dimension) {
		this.longitude_dimension = longitude_dimension;
		this.latitude_dimension = latitude_dimension;
		setCenter(center);
	}

	/**
	 * Sets the spans so that this view shows the given map's pixels 1:1
	 */
	public void setDimensionAccordingTo(WGS84ViewPort map) {
		setDimension(map.longitude_dimension * xmax / map.xmax, map.latitude_dimension * ymax / map.ymax);
	}

	/** Width of the view in meters, along its centre latitude */
	public double getLongitudeDistance() {
		return new Position4D(center.getLatitude(), C.getLongitude(), 0)
				.distanceTo(new Position4D(center.getLatitude(), C.getLongitude() + longitude_dimension, 0));
	}

	public boolean containsPosition(Position4D position) {
		double north = position.getLatitude() - C.getLatitude();
		double east = position.getLongitude() - C.getLongitude();
		return north >= 0 && north <= latitude_dimension && east >= 0 && east <= longitude_dimension;
	}

	/** Pixel of the position, null when it lies outside the view */
	public Point getPoint(Position4D position) {
		if (containsPosition(position)) {
			return getPointAnyWhere(position);
		}
		return null;
	}

	/** Pixel of the position, also outside the view */
	public Point getPointAnyWhere(Position4D position) {
		double x = (position.getLongitude() - C.getLongitude()) / longitude_dimension * xmax;
		double y = (C.getLatitude() + latitude_dimension - position.getLatitude()) / latitude_dimension * ymax;
		return new Point((int) Math.floor(x + 0.5), (int) Math.floor(y + 0.5));
	}

	public String toString() {
		return new StringBuffer().append("ViewPort center=").append(center).append(" C=").append(C)
				.append(" dimension=").append(longitude_dimension).append('x').append(latitude_dimension)
				.append(" pixels=").append(xmax).append('x').append(ymax)
				.append(" xscale=").append(xscale).append('m').toString();
	}
}
