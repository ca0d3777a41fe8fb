/*
 * MIDlet entry point that wires the application together and routes user commands. The constructor
 * fills a shared Context with the logger, settings, screens, track log, position provider and HTTP
 * agent. On its first call only, startApp shows the info screen and starts the map manager,
 * waypoint manager and HTTP agent on their own threads. commandAction switches screens or runs
 * waypoint, trip and settings actions. Saving settings can replace the position provider, which
 * re-registers the screens and track log as its listeners.
 */
package com.pelvalin.midlet.gps;

import com.pelvalin.midlet.gps.ui.AboutScreen;
import com.pelvalin.midlet.gps.ui.Commands;
import com.pelvalin.midlet.gps.ui.InfoScreen;
import com.pelvalin.midlet.gps.ui.LoggerScreen;
import com.pelvalin.midlet.gps.ui.MapScreen;
import com.pelvalin.midlet.gps.ui.MapSettingsForm;
import com.pelvalin.midlet.gps.ui.NavigationScreen;
import com.pelvalin.midlet.gps.ui.SettingsScreen;
import com.pelvalin.midlet.gps.ui.TripInfoScreen;
import com.pelvalin.midlet.gps.ui.WayPointScreen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GPSkaMIDlet extends MIDlet implements CommandListener {
    
	public static final String VERSION = "0.3.3";
	public static final String APP_ID = "GPSka";
	private GPSForm aboutScreen;
    private GPSForm infoScreen;
    private GPSForm logScreen;
    private MapScreen mapScreen;
    private NavigationScreen navigationScreen;
    private GPSForm settingsForm;
    private GPSForm mapSettingsForm;
    private WayPointScreen waypointScreen;
    private TripInfoScreen tripInfo;
    private Display display;
    private PositionProvider positionProvider = null;
    /**
     * Set by the constructor, so it refers to whichever instance was constructed last.
     */
    private static GPSkaMIDlet instance;
    private Context context;
	TrackLog trackLog;
	RecordStore recordStore;
	private boolean isFirstRun;
	private Displayable previousDisplay;

	/**
     * The GPSka constructor creates all forms and objects used in this midlet
     */
    public GPSkaMIDlet() {
        instance = this;
        display = Display.getDisplay(this);
        
        // create context object and basic services
        context = new Context();
        // The log screen is built before the Logger that writes to it. The logger and settings go
        // into the context before the other screens are created with that context.
        logScreen = new LoggerScreen(context, "Log", this);
        context.setLogger(new Logger(logScreen));
        context.setSettings(new SettingsModel());
        infoScreen = new InfoScreen(context, "Info", this);
        aboutScreen = new AboutScreen(context, "About", this);
        mapScreen = new MapScreen(context, "Map", this);
        navigationScreen = new NavigationScreen(context, "Navigation", this);
   
        settingsForm = new SettingsScreen(context, "Settings", this);
        mapSettingsForm = new MapSettingsForm(context, "Map settings", this);
        waypointScreen = new WayPointScreen(context, "Waypoints", this);
        tripInfo = new TripInfoScreen(context, "Trip info", this); 

        
        //** GPS ********************************************/
        trackLog = new TrackLog(context);
        // The track log must be in the context before selectPositionProvider runs, because that
        // method registers it as a listener from there.
        context.setTrackLog(trackLog);
        selectPositionProvider();
        
        // create http connection handler
        context.setHttpAgent(new HTTPAgent(context));

        // Lets startApp tell the first start from a resume after pauseApp, so the worker threads
        // start only once.
        isFirstRun = true;
    }

    
    /**
     * Creates the position provider chosen in settings and registers its listeners
     */
    private void selectPositionProvider() {
        // The context copy and the field are set together at the end of this method, so checking
        // one and destroying the other act on the same provider.
        PositionProvider positionProvider = context.getPositionProvider();
    	if (context.getSettings().getPositionProviderType() == SettingsModel.POSITION_PROVIDER_INTERNAL) {
        	// check if GPS provider already running
        	if (!(context.getPositionProvider() instanceof GPSModel)) {
	        	// An already running GPSModel is kept as is. Any other provider, such as the
	        	// simulator, is stopped before the GPS model replaces it.
	        	if (positionProvider != null) this.positionProvider.destroy(); // stop existing PP if any
	            // create GPS location provider
	            this.positionProvider = new GPSModel(context);
        	} else {
        		return; // still running with its listeners registered
        	}
        }
        else if (context.getSettings().getPositionProviderType() == SettingsModel.POSITION_PROVIDER_SIMULATOR) {
        	// A simulator is recreated on every call, even when one is already running.
        	if (positionProvider != null) this.positionProvider.destroy(); // stop existing PP if any
        	// create position simulator
            this.positionProvider = new PositionSimulator(context);
        }
        else {
        	context.getLogger().log("Error: No position provider selected");
        }
        
        // update position listeners
        this.positionProvider.addPositionListener(context.getTrackLog());
        // Together with the track log above, these screens are subscribed to each new provider.
        // The early return skips this step because the running GPS model still has them.
        this.positionProvider.addPositionListener(infoScreen);
        this.positionProvider.addPositionListener(mapScreen);
        this.positionProvider.addPositionListener(navigationScreen);
        this.positionProvider.addPositionListener(tripInfo);

        // now register position provider with context
        context.setPositionProvider(this.positionProvider);
    }

    /**
     * Returns the shared midlet instance, creating it on first use
     */
	public static GPSkaMIDlet getInstance() {
		// Creates a new midlet only when no constructor has run yet; otherwise it returns the
		// instance recorded there.
		if (instance == null) instance = new GPSkaMIDlet();
		return instance;
	}

	/**
     * Starts midlet
     */
    public void startApp() {
        if (isFirstRun) {
            // The worker objects receive only the context; this method keeps no reference to them
            // or to their threads.
            display.setCurrent(infoScreen);  
            
            //** run map manager subsystem ********************/
            Thread mapManagerThread = new Thread(new MapManager(context));
            mapManagerThread.start();
            //*************************************************/
                    
            //** run waypoint manager subsystem ********************/
            Thread wpManagerThread = new Thread(new WayPointManager(context));
            wpManagerThread.start();
            //*************************************************/
                    
            //** start HTTP agent **/
            new Thread(context.getHttpAgent()).start();
                    
            isFirstRun = false;
        }
    }

	/**
	 * Pause application
	 */
    public void pauseApp() {
    }

    /**
     * Destroys midlet and perform any needed cleanup
     * @param unconditional
     */
    public void destroyApp(boolean unconditional) {
        // Stops the HTTP agent thread started in startApp.
        context.getHttpAgent().stop();
    }

    /**
     * Main input handler - process user input
     * @param command
     * @param displayable
     */
    public void commandAction(Command command, Displayable displayable) {

    	   // Commands are matched by identity against the shared Commands instances, in
    	   // independent if statements rather than an else-if chain. Most screen switches first
    	   // record the current display in previousDisplay.
    	   if (command == Commands.back_command) {
        	   display.setCurrent(infoScreen);
           }

           if (command == Commands.infoScreen_command) {
        	   previousDisplay = display.getCurrent();
               display.setCurrent(infoScreen);
           }
           if (command == Commands.aboutScreen_command) {
        	   previousDisplay = display.getCurrent();
               display.setCurrent(aboutScreen);
           }        
           if (command == Commands.logScreen_command) {
        	   previousDisplay = display.getCurrent();
               display.setCurrent(logScreen);
           }
           if (command == Commands.waypoints_command) {
        	   previousDisplay = display.getCurrent();
        	   // The list is refreshed before it is shown.
        	   waypointScreen.updateWayPoints();
               display.setCurrent(waypointScreen);
           }
           if (command == Commands.settings_command) {
        	   previousDisplay = display.getCurrent();
               display.setCurrent(settingsForm);
           }
           if (command == Commands.tripinfoScreen_command) {
        	   previousDisplay = display.getCurrent();
               display.setCurrent(tripInfo);
           }
        	
           if (command == Commands.exitCommand) {
                // MIDP does not call destroyApp after notifyDestroyed, so cleanup runs here first.
                destroyApp(false);
                notifyDestroyed();
           }
        	
           if (command == Commands.mapScreen_command) {
        	   previousDisplay = display.getCurrent();
               display.setCurrent(mapScreen);
           }
           if (command == Commands.navScreen_command) {
        	   previousDisplay = display.getCurrent();
               display.setCurrent(navigationScreen);
           }

           if (command == Commands.settings_save_command) {
        	   // Map settings are copied from their form into the settings model first.
        	   // saveSettings then also reads the general settings form, so those values are
        	   // written back as well.
        	   if (displayable == mapSettingsForm) ((MapSettingsForm) mapSettingsForm).saveToSettings();
        	   saveSettings();
           }
           if (command == Commands.reset_trip_command) {
        	   trackLog.resetData();
           }

           // waypoint related commands; an empty list has no selected waypoint
           if (command == Commands.waypoint_navigate_command && waypointScreen.getSelectedIndex() != -1) {
        	   previousDisplay = display.getCurrent();
        	   startNavigationToWaypoint();
           }

           if (command == Commands.waypoint_edit_command && waypointScreen.getSelectedIndex() != -1) {
        	   previousDisplay = display.getCurrent();
        	   display.setCurrent(waypointScreen.createPointDialog(WayPointScreen.MODE_EDIT, this));
           }

           if (command == Commands.waypoint_new_command) {
        	   previousDisplay = display.getCurrent();
        	   display.setCurrent(waypointScreen.createPointDialog(WayPointScreen.MODE_NEW, this));
           }

           if (command == Commands.waypoint_save_command) {
        	   // After saving, the list is refreshed and an Alert is shown, after which the
        	   // display returns to the waypoint list.
        	   previousDisplay = infoScreen;
        	   waypointScreen.saveEditedWaypoint();
        	   previousDisplay = infoScreen;
        	   waypointScreen.updateWayPoints();

        	   display.setCurrent(new Alert("Saved", "waypoint saved to internal memory", null, null), waypointScreen);
           }
           
           if (command == Commands.waypoint_delete_command && waypointScreen.getSelectedIndex() != -1) {
        	   previousDisplay = infoScreen;
        	   // The message returned by the delete is shown in the alert.
        	   String msg = waypointScreen.deleteSelectedWaypoint();
        	   previousDisplay = infoScreen;
        	   waypointScreen.updateWayPoints();

        	   display.setCurrent(new Alert("Delete", msg, null, null), waypointScreen);
           }
           // map settings related commands
           if (command == Commands.mapSettingsScreen_command) {
        	   // The form is refilled from the settings model before it is shown.
        	   previousDisplay = mapScreen;
        	   ((MapSettingsForm) mapSettingsForm).updateFromSettings();
               display.setCurrent(mapSettingsForm);
           }

    }

    /**
     * Start waypoint navigation
     */
	private void startNavigationToWaypoint() {
		// create navigator model
		WayPoint selectedWP = (WayPoint) context.getWpManager().getAllWayPoints().elementAt(waypointScreen.getSelectedIndex());
		// The list's selected index is used directly as an index into getAllWayPoints, so the list
		// must show waypoints in that vector's order. The new navigator replaces any previous one.
		context.setNavigator(
				new WaypointNavigatorModel(
						selectedWP));
		
		display.setCurrent(this.navigationScreen);
		
	}
   
 
    /**
     * Save user settings
     */
    private void saveSettings() {
    	
       SettingsModel settings = context.getSettings();
       SettingsScreen settingsForm = (SettingsScreen) this.settingsForm;
       // The provider type is stored before selectPositionProvider reads it, so a changed choice
       // takes effect at once, before the settings are persisted.
       settings.setInitial_latitude(settingsForm.getInitialLatitude());
       settings.setInitial_longitude(settingsForm.getInitialLongitude());
       settings.setPositionProviderType(settingsForm.getPositionProvider());
       selectPositionProvider();
       
       settings.setCoordsFormat(settingsForm.getCoordsFormat());
       
       // Persists the model, then shows a confirmation that returns to the info screen.
       settings.saveSettings();
       Alert alert = new Alert("Info", "Setting saved", null, AlertType.INFO);
       display.setCurrent(alert, infoScreen);
    }
 
}
