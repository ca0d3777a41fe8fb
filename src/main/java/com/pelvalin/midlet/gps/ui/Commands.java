/*
 * Holds the application's Command objects as shared static instances, so every screen adds, and
 * every listener compares, the very same objects. global_commands fixes the menu order that
 * screens such as MapScreen add in a loop. The commands declared after it belong to single
 * screens.
 */
package com.pelvalin.midlet.gps.ui;

import javax.microedition.lcdui.Command;

public class Commands {
    
    // Global commands - active all time
    public static Command exitCommand = new Command("Exit", Command.SCREEN, 20);
    public static Command infoScreen_command = new Command("GPS Info", Command.SCREEN, 1);
    public static Command mapScreen_command = new Command("Map", Command.SCREEN, 1);
    public static Command navScreen_command = new Command("Navigation", Command.SCREEN, 1);
    public static Command aboutScreen_command = new Command("About", Command.SCREEN, 1);
    public static Command logScreen_command = new Command("Log", Command.SCREEN, 1);
    public static Command settings_command = new Command("Setting", Command.SCREEN, 1);
    
    public static Command waypoints_command = new Command("Waypoints", Command.SCREEN, 1);
    public static Command tripinfoScreen_command = new Command("Trip info", Command.SCREEN, 1);
    
    // List of global commands - to be added 
    public static Command[] global_commands = new Command[]{
        infoScreen_command,
        mapScreen_command,
        navScreen_command,
        tripinfoScreen_command,
        waypoints_command,
        settings_command,
        aboutScreen_command,
        logScreen_command,
        exitCommand
    };
    
    /**
     * Screen-specific commands use the EXIT type, which a device may put on its back or exit soft
     * key rather than in the menu.
     */
    public static Command mapSettingsScreen_command = new Command("Map settings", Command.EXIT, 1);    
    public static Command back_command = new Command("Back", Command.EXIT, 1);    
    
    /**
     * The two Save commands share a label but are distinct objects, so a listener must compare by
     * reference to tell them apart.
     */
    public static Command settings_save_command = new Command("Save", Command.EXIT, 1);
    public static Command waypoint_new_command = new Command("New waypoint", Command.EXIT, 1);
    public static Command waypoint_save_command = new Command("Save", Command.EXIT, 1);
    public static Command waypoint_delete_command = new Command("Delete wp.", Command.EXIT, 1);
    
    public static Command waypoint_navigate_command = new Command("Navigate to", Command.EXIT, 1);
    public static Command waypoint_edit_command = new Command("Edit waypoint", Command.EXIT, 1);
        
    
    public static Command reset_trip_command = new Command("Reset", Command.EXIT, 1);
   
  
}
