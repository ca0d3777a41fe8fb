/*
 * A Navigator aimed at one fixed target, with azimuth and distance computed from whatever current
 * position the caller passes in. The display name comes from a WayPoint's name or, by default,
 * from the target position's toString().
 */
package com.pelvalin.midlet.gps;

public class WaypointNavigatorModel implements Navigator{
    
    private Position4D target;
    private String targetName;
    public WaypointNavigatorModel(Position4D target, String name) {
        this.targetName = name;
        this.target = target;
    }
    

    public WaypointNavigatorModel(Position4D target) {
        this(target, target.toString());
    }
    
    public WaypointNavigatorModel(WayPoint position){
        this(position.getPosition(), position.getName());
    }
    
    public float getAzimuthToTaget(Position4D actualPosition) {
        // azimutTo returns a double, which is narrowed to float through a Double wrapper.
        return new Double(actualPosition.azimutTo(this.target)).floatValue();
    }
    
    public double getDistanceToTarget(Position4D actualPosition) {
        return actualPosition.distanceTo(this.target);
    }
    
    public String getToName() {
        return this.targetName;
    }
    
}
