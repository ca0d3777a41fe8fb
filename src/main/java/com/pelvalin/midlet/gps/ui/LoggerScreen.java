/*
 * Passes its title, context and listener to GPSForm and adds no items of its own.
 */
package com.pelvalin.midlet.gps.ui;

import com.pelvalin.midlet.gps.Context;
import com.pelvalin.midlet.gps.GPSForm;

import javax.microedition.lcdui.CommandListener;

public class LoggerScreen extends GPSForm{
    
    
    public LoggerScreen(Context context, String title, CommandListener listener) {
        super(context, title, listener);
    }
    
}
