/*
 * Stand-in for the phone's Location API (JSR-179): one fix of the receiver.
 */
package javax.microedition.location;

public class Location {
	private QualifiedCoordinates coordinates;
	private float speed;
	private float course;

	Location(QualifiedCoordinates coordinates, float speed, float course) {
		this.coordinates = coordinates;
		this.speed = speed;
		this.course = course;
	}

	/** false for a location sent while the receiver has no fix; it has no coordinates */
	public boolean isValid() {
		return coordinates != null;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}

	/** meters per second */
	public float getSpeed() {
		return speed;
	}

	/** degrees clockwise from north */
	public float getCourse() {
		return course;
	}
}
