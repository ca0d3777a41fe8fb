/*
 * Stand-in for the phone's Location API (JSR-179): a position with its accuracies.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {
	private float horizontalAccuracy;
	private float verticalAccuracy;

	QualifiedCoordinates(double latitude, double longitude, float altitude, float horizontalAccuracy, float verticalAccuracy) {
		super(latitude, longitude, altitude);
		this.horizontalAccuracy = horizontalAccuracy;
		this.verticalAccuracy = verticalAccuracy;
	}

	/** meters */
	public float getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	/** meters */
	public float getVerticalAccuracy() {
		return verticalAccuracy;
	}
}
