/*
 * Stand-in for the phone's Location API (JSR-179): receives fixes and state changes.
 */
package javax.microedition.location;

public interface LocationListener {
	public void locationUpdated(LocationProvider provider, Location location);

	public void providerStateChanged(LocationProvider provider, int newState);
}
