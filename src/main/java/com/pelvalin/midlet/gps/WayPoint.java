/*
 * Holds a named map point with a position, an optional description, an icon and the id of the
 * source it was loaded from. A point can be built directly or parsed from one comma-separated
 * line. generateRecoredString writes a line in the same field layout, so a saved point can be read
 * back by the parsing constructor.
 */
package com.pelvalin.midlet.gps;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**Class represents one way point in map*/
public class WayPoint {
    Position4D position;
    String name;
    String description;
    WPIcon icon;
    String sourceId;

    /**
     * Points created in code are tagged with the system source id.
     */
    public WayPoint(Position4D position, String name) {
        this.setName(name);
        setPosition(position);
        sourceId=WayPointManager.SYSTEM_SOURCE_ID;
    }

    public WayPoint(String line, String type, String sourceId) {
        this.sourceId = sourceId;
        // Only the WPT type is parsed; for any other type, every field except sourceId stays null,
        // including the position.
        if (type.equals("WPT")) {
            // comma separated: 1 name, 2 latitude, 3 longitude, 10 description
            Vector params = Helpers.parseString(line,',');
            setName((String) params.elementAt(1));
            setPosition(new Position4D(Double.parseDouble((String) params.elementAt(2)), Double.parseDouble((String) params.elementAt(3)), 0));
            setDescription((String) params.elementAt(10));
        }
    }

    /**
     * Writes id, name, latitude, longitude, a block of fixed fields, description, more fixed
     * fields and altitude. Name, latitude, longitude and description therefore land at positions
     * 1, 2, 3 and 10, the positions the WPT constructor reads.
     */
    public String generateRecoredString(int id, String name) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(id).append(',');
        buffer.append(getName()).append(',');
        buffer.append(position.getLatitude()).append(',');
        buffer.append(position.getLongitude()).append(',');
        buffer.append( "0, 0, 1, 4, 0, 65535,");
        buffer.append(description).append(',');
                buffer.append( "0,0,0,");
        buffer.append(position.getAltitude());
        return buffer.toString();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public WPIcon getIcon() {
        return icon;
    }

    public void setIcon(WPIcon icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Position4D getPosition() {
        return position;
    }

    public void setPosition(Position4D position) {
        this.position = position;
    }

    public String toString() {
        return "[" + getName() + "(" + getDescription() + ")" + "::" + getPosition() + "]";
    }

    /** Identifies place where this was loaded. Actually the name of the file.*/
    public String getSourceId() {
        // Never returns null: a missing source id is returned as an empty string.
        return sourceId!=null?sourceId:"";
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Pairs an icon name with its image.
     */
    class WPIcon {
        String iconName;
        Image iconImage;
    }    
}
