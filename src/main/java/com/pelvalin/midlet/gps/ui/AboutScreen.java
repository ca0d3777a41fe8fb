/*
 * A static about form built entirely in the constructor. Centered text items are appended one
 * after another in decreasing font sizes, ending with a hyperlink-style item in small underlined
 * monospace.
 */
package com.pelvalin.midlet.gps.ui;

import com.pelvalin.midlet.gps.Context;
import com.pelvalin.midlet.gps.GPSForm;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.StringItem;

public class AboutScreen extends GPSForm{
    
    public AboutScreen(Context context, String title, CommandListener listener) {
        super(context, title, listener);
        StringItem text;
                    
        text = new StringItem(null, "GPSka");
        text.setFont( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        text.setLayout(StringItem.LAYOUT_CENTER);
        this.append(text);
        
        // The leading newlines push each item down, spacing the centered lines without extra
        // spacer items.
        text = new StringItem(null, "\n0.3.3");
        text.setFont( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        text.setLayout(StringItem.LAYOUT_CENTER);

        this.append(text);
        
        text = new StringItem(null, "\n\n(c) Jan Novak");
        text.setFont( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        text.setLayout( StringItem.LAYOUT_CENTER);
        this.append(text);
        
        text = new StringItem(null, "\nhttp://gpsapp.example", StringItem.HYPERLINK);
        text.setFont( Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
        text.setLayout( StringItem.LAYOUT_CENTER);

        this.append(text);
        
    }
    
    
    
    
}
