/*
 * A form showing the raw GPS readout as labelled text items that start as "unknown".
 * positionChanged rewrites every value from the PositionProvider. It formats coordinates in the
 * format chosen in settings, and speed, altitude and both accuracies to one decimal with units.
 * stateChanged replaces only the state text.
 */
package com.pelvalin.midlet.gps.ui;

import com.pelvalin.midlet.gps.Context;
import com.pelvalin.midlet.gps.GPSForm;
import com.pelvalin.midlet.gps.Helpers;
import com.pelvalin.midlet.gps.PositionProvider;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.StringItem;

public class InfoScreen extends GPSForm{
    
    private StringItem state;
    private StringItem lat;
    private StringItem lon;
    private StringItem speed;
    private StringItem course;
    private StringItem altitude ;
    private StringItem accuracy ;
    private StringItem vaccuracy ;
    
    
    public InfoScreen(Context context, String title, CommandListener listener) {
        super(context, title, listener);

        append( state = new StringItem( "State:", "unknown"));
        append( lat = new StringItem( "Lat:", "unknown"));
        append( lon = new StringItem( "Lon:", "unknown"));
        append( speed = new StringItem( "Speed:", "unknown"));
        append( course = new StringItem( "Course:", "unknown"));
        append( altitude = new StringItem( "Altitude:", "unknown"));
        append( accuracy = new StringItem( "Accuracy:", "unknown"));
        append( vaccuracy = new StringItem( "Vert. acc:", "unknown"));

    }
    
    /**
     * The coordinate format is read from settings on every update, so a change there shows at the
     * next fix without rebuilding the form.
     */
    public void positionChanged(PositionProvider provider) {
        
        this.lon.setText(Helpers.formatLongitude( provider.getLongitude(), this.context.getSettings().getCoordsFormat() ));
        this.lat.setText(Helpers.formatLatitude( provider.getLatitude(), this.context.getSettings().getCoordsFormat() ));
        this.speed.setText(Helpers.formatFloat( provider.getSpeedKMH(), 1) + " km/h");
        // Course is shown unformatted through String.valueOf, so a missing course appears as NaN.
        this.course.setText( String.valueOf(provider.getCourse()));
        this.altitude.setText(Helpers.formatFloat( provider.getAltitude(), 1) + " m");
        this.accuracy.setText(Helpers.formatFloat( provider.getHorizontalAccuracy(), 1) + " m");
        this.vaccuracy.setText(Helpers.formatFloat( provider.getVerticalAccuracy(), 1) + " m");        

    }
    
    public void stateChanged(PositionProvider provider) {
        this.changeGPSState(provider.getStateStr());
    }
    
    private void changeGPSState( String state){
        this.state.setText( state);
    }
    
    
}
