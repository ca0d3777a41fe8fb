/*
 * Records a track and trip statistics from the positions a provider reports: each positionChanged
 * call passes the current fix and the provider's horizontal accuracy to addPosition. A fix is kept
 * only while the provider's state is AVAILABLE, and only when it lies farther than the accuracy
 * from the last kept fix, so jitter while standing still adds no points and no distance. Distance,
 * moving time and top speed grow only for kept fixes with a positive provider speed. resetData
 * clears all of this for a new trip.
 */
package com.pelvalin.midlet.gps;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class is listener, receives new locations and records the track and trip statistics
 */
public class TrackLog implements PositionListener {
    public static final int QUEUE_LENGTH = 5;
    Context context;
    Position4D lastPosition;
    Vector allPositions;
    long startTime;
    double totalDistance;
    float maxSpeed;
    private long movingTime;

    TrackLog(Context context) {
        this.context = context;
        resetData();
    }

    public void addPosition(Position4D actualPosition, double accuracy) {
        String stateStr = context.getPositionProvider().getStateStr();
        if (stateStr.equals("AVAILABLE")) {
            // The trip starts at the time of the first fix accepted while the state is AVAILABLE,
            // and getTripTime measures from that moment.
            if (startTime == 0) {
                startTime = actualPosition.getTime();
            }

            // only a fix that leaves the accuracy radius of the last recorded one counts
            boolean leavesAccuracy = lastPosition == null || actualPosition.distanceTo(lastPosition) > accuracy;
            // Example with accuracy 5: a fix 3 from the last kept fix is dropped completely, while
            // a later fix 7 away is kept and, if speed is positive, adds 7 to totalDistance and
            // its time gap to movingTime.
            if (lastPosition != null && leavesAccuracy) {
                float speed = context.getPositionProvider().getSpeed();
                if (speed > 0) {
                    movingTime += (actualPosition.getTime() - lastPosition.getTime());
                    // allPositions.lastElement() is the same fix as lastPosition, because both are
                    // updated together below.
                    totalDistance += actualPosition.distanceTo((Position4D) allPositions.lastElement());
                    if (speed > maxSpeed) {
                        maxSpeed = speed;
                    }
                }
            }

            // The first fix is always kept, because lastPosition is still null.
            if (leavesAccuracy) {
                allPositions.addElement(actualPosition);
                lastPosition=actualPosition;
            }
        }
    }

    /**
     * Extrapolates in a straight line by adding the move from an earlier kept fix to the last one
     * onto the last one again. With 10 kept fixes and seconds 3, the earlier fix is at index 7,
     * two fixes before the last at index 9. Returns null while at most seconds fixes are kept, and
     * the result has altitude 0.
     */
    public Position4D predictPositionForTime(int seconds) {
        if (allPositions.size() > seconds) {
            Position4D ancestor = (Position4D) allPositions.elementAt(allPositions.size() - seconds);
            double deltaLat = lastPosition.getLatitude() - ancestor.getLatitude();
            double deltaLon = lastPosition.getLongitude() - ancestor.getLongitude();
            return new Position4D(lastPosition.getLatitude() + deltaLat, lastPosition.getLongitude() + deltaLon, 0);
        } else {
            return null;
        }
    }

    public Position4D getLastPosition() {
        return lastPosition;
    }

    /**
     * Returns the internal Vector itself; resetData replaces it with a new one, so a reference
     * taken earlier stops seeing updates.
     */
    public Vector getAllPositions() {
        return allPositions;
    }

    public void positionChanged(PositionProvider positionProvider) {
        addPosition(positionProvider.getActualPosition(), positionProvider.getHorizontalAccuracy());
    }

    public void stateChanged(PositionProvider positionProvider) {
    }

    public void resetData() {
        allPositions = new Vector();
        totalDistance = 0;
        startTime = 0;
        lastPosition = null;
        movingTime = 0;
        maxSpeed = 0f;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("LastPosition:").append(lastPosition).append("\n[");
        Enumeration e = allPositions.elements();
        while (e.hasMoreElements()) {
            Position4D position4D = (Position4D) e.nextElement();
            buffer.append(position4D).append(",");
        }
        buffer.append("]");
        return buffer.toString();
    }

    public long getTripTime(){
        // Measures wall-clock time since the trip start, so unlike movingTime it includes stops.
        return new Date().getTime() - startTime;
    }

    public double getTripDistance(){
        return totalDistance;
    }

    public double getAverangeSpeed(){
        // Distance divided by milliseconds and multiplied by 1000 gives metres per second: 1800
        // over 600000 ms is 3 m/s, or 10.8 km/h.
        return getTripDistance()/getTripTime()*1000.0;//meters per second
    }

    public double getAverangeSpeedKMH(){
        return getAverangeSpeed()*3.6;
    }

    public double getMaxSpeedKMH(){
        return getMaxSpeed()*3.6;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public long getMovingTime() {
        return movingTime;
    }

    public void setMovingTime(long movingTime) {
        this.movingTime = movingTime;
    }
}
