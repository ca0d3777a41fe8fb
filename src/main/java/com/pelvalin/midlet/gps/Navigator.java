/*
 * Reports azimuth, distance and name of a target from a position.
 */
package com.pelvalin.midlet.gps;

public interface Navigator {

	public float getAzimuthToTaget(Position4D position);
	public double getDistanceToTarget(Position4D position);
	public String getToName();

}
