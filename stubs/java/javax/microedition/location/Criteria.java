/*
 * Stand-in for the phone's Location API (JSR-179): the criteria a LocationProvider is asked for.
 * The replayed receiver gives speed, course and altitude with every fix, so it meets them all and
 * keeps none.
 */
package javax.microedition.location;

public class Criteria {
	public void setPreferredResponseTime(int time) {
	}

	public void setSpeedAndCourseRequired(boolean required) {
	}

	public void setAltitudeRequired(boolean required) {
	}
}
