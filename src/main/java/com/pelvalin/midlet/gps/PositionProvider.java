/*
 * Holds the listener list shared by every position source and declares the readings each source
 * must supply. A subclass updates its own data first and then calls one of the two notify methods.
 * Each notify method passes this provider to every registered listener on the caller's thread, so
 * listeners read the new values back through the getters.
 */
package com.pelvalin.midlet.gps;

import java.util.Enumeration;
import java.util.Vector;

/**Base class for position sources, notifies registered listeners about state and position changes*/
public abstract class PositionProvider {
    /**
     * Holds PositionListener objects; the add, remove and notify methods all synchronize on this
     * provider, so none of them can change the list while a notify loop is running.
     */
    protected Vector listeners = new Vector();

    abstract void destroy();

    public abstract Position4D getActualPosition();
    /**Returns speed in meters per second*/
    public abstract float getSpeed();
    public abstract float getCourse();
    public abstract float getHorizontalAccuracy();
    public abstract float getVerticalAccuracy();
    public abstract float getAltitude();
    public abstract String getStateStr();

    public double getLatitude(){
        return getActualPosition().getLatitude();
    }
    public double getLongitude(){
        return getActualPosition().getLongitude();
    }

    /** Returns speed in km/h*/
    public float getSpeedKMH(){
        // Converts metres per second to km/h, so 10 m/s gives 36 km/h.
        return getSpeed() * 3.6f;
    }

    protected synchronized void notifyChangeStateToListeners() {
        for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
            PositionListener l = (PositionListener) e.nextElement();
            l.stateChanged(this);
        }
    }

    protected synchronized void notifyNewLocationToListeners() {
        for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
            PositionListener l = (PositionListener) e.nextElement();
            l.positionChanged(this);
        }
    }

    public synchronized void addPositionListener(PositionListener locationListener) {
        listeners.addElement(locationListener);
    }
    public synchronized void removePositionListener(PositionListener locationListener) {
        listeners.removeElement(locationListener);
    }
}
