/*
 * A full-screen map canvas. It draws the current map from the MapManager inside a WGS84ViewPort,
 * then layers on top of it the track log, waypoints, a course compass, a grid with a scale bar,
 * status text, an optional progress bar and a marker for the predicted position. As a
 * PositionListener it recenters the view on each fix while following is on and caches the course
 * for the next paint. Keys pan the view, toggle following and the waypoint layer, zoom online
 * maps, and switch between local and online map sources.
 */
package com.pelvalin.midlet.gps.ui;

import com.pelvalin.midlet.gps.Context;
import com.pelvalin.midlet.gps.Helpers;
import com.pelvalin.midlet.gps.MapManager;
import com.pelvalin.midlet.gps.Point;
import com.pelvalin.midlet.gps.Position4D;
import com.pelvalin.midlet.gps.PositionListener;
import com.pelvalin.midlet.gps.PositionProvider;
import com.pelvalin.midlet.gps.SettingsModel;
import com.pelvalin.midlet.gps.WGS84ViewPort;
import com.pelvalin.midlet.gps.WayPoint;
import com.pelvalin.midlet.gps.WayPointManager;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class MapScreen extends Canvas implements CommandListener , PositionListener{
    




 
    /**
     * Colours are 0xRRGGBB values as taken by Graphics.setColor.
     */
    public static final int BG_COLOR = 0xefefff;
    public static final int GRID_COLOR = 0xccccff;
    public static final int COMPAS_COLOR = 0x999999;
    public static final int TEXT_COLOR = 0x000000;
    public static final int POINTER_COLOR = 0x000000;
    

    public static final int TRACK_COLOR = 0xff0000;
    
    private static final int WP_COLOR = 0x0000ff;
    
    public static final int SCALE_STEPS = 5;
    
    /**
     * One arc minute in degrees, used as the initial span of the view.
     */
    public static final double MIN = 1.0 / 60; // 1 minuta
    
    private static final double MAXIMUM_SCALE_ARC_SCREEN = 5.0;
    private static final double MINIMUMO_SCALE_ARC_SCREEN = 1.0 / 3600;
    
    
    private Context context;
    
    private MapManager mapMan;
    private WGS84ViewPort viewPort;

    private float course;

    /**
     * When true, each fix recenters the view and the course arrow gets a filled centre dot. The
     * FIRE key toggles it.
     */
    private boolean center_to_actual_position;
    
    private boolean new_map_requested;
    
    
    public MapScreen(Context context, String title, CommandListener listener ){

        this.context = context;
        this.center_to_actual_position = true;
        this.new_map_requested = false;
        
        // May still be null if the maps are not ready yet; paint() fetches it again.
        mapMan = this.context.getMapManager();
        
        Command commands[] = Commands.global_commands;
        int i = 0;

        for(i = 0; i< commands.length; i++){
            this.addCommand( commands[i] );
        }
        
        this.addCommand(Commands.mapSettingsScreen_command);
        this.setCommandListener(listener);
        
        this.course = 0;
        // The view starts at 0,0 with spans MIN and MIN * height / width, so the two spans keep
        // the screen's aspect ratio. On a 240x320 canvas that is 1/60 and 1/45 degree.
        this.viewPort = new WGS84ViewPort(new Position4D(0,0, 0), MIN, MIN * this.getHeight() / this.getWidth(), this.getWidth(), this.getHeight());
    }
    
    protected void paint(Graphics g) {
        
        g.setColor(BG_COLOR);
        g.fillRect( 0,0,g.getClipWidth(), g.getClipHeight() );
        g.setColor(TEXT_COLOR);

        // Horizontally centred and two thirds of the way down. Used only for the message shown
        // when no map manager exists yet.
        int x = g.getClipWidth() / 2;
        int y = g.getClipHeight() / 3 * 2;
        int align = Graphics.HCENTER | Graphics.BASELINE;
        
        if( this.mapMan == null){
            this.mapMan = this.context.getMapManager();
            // Painting stops after this message, so nothing else is drawn until the context has a
            // map manager.
            if (this.mapMan == null){
                
                g.drawString("Maps not initialized", x, y, align);
                return;
            }
        }
        
        // The viewport's pixel size is taken from the clip on every paint, so it follows canvas
        // size changes before the map is drawn.
        this.viewPort.xmax = g.getClipWidth();
        this.viewPort.ymax = g.getClipHeight();  
        
        // Update viewport to align maximal surface of the map
        try{

            // If there is no map, an exception is thrown
            WGS84ViewPort maxViewPort = this.mapMan.getActualMap().getAvailableViewPort();
            // With no actual map the RuntimeException is swallowed and the viewport keeps its
            // previous spans.
            this.viewPort.setDimensionAccordingTo(maxViewPort);
            
        }catch( RuntimeException rtex){
        }
        
        // Render the map
        if(this.context.getSettings().isShowMap()){
            this.mapMan.drawActualMap(g, this.viewPort);
        }
          

        // Draw information about the track
        if(this.context.getSettings().isShowTrackLog()){
            this.drawTrackLog( g );
        }
        
        // Draw waypoins
        if(this.context.getSettings().isShowWaypoints()){
            this.drawWaypoints(g);
        }

        // Draw course, if we have it
        if( !Float.isNaN(this.context.getPositionProvider().getCourse())){
            this.drawCourse(g);
        }
        
        // Draw grid
        this.drawGrid(g);
        
        // Draw text on the top
        g.setColor( TEXT_COLOR);
        // Drawn after the map, track, waypoints, course and grid, so the status text lies on top
        // of all of them.
        g.drawString(this.mapMan.getMapStatusString(), 10, 10, Graphics.TOP|Graphics.LEFT);

        // Draw progress bar
        if(this.context.isShowProgress()){
            g.setColor(0xdddddd);
            g.fillRect(1,1, g.getClipWidth()-1, 20 );
            g.setColor(0x999999);
            // The fill width uses integer arithmetic. On a 240 px clip at 37% done it is 240 * 37
            // / 100 = 88 px.
            g.fillRect(1,1, (g.getClipWidth() * context.getProgressPctDone() / 100), 18);
            g.setColor(TEXT_COLOR);
            g.drawRect(0,0, g.getClipWidth(), 20);
            g.drawString(this.context.getProgressStatusText(), 3,17, Graphics.BASELINE| Graphics.LEFT);
        }
        
        // Mark the position predicted for the time needed to cover a third of the view
        double dist = this.viewPort.xscale / 3.0; // Take 1/3
        // A third of xscale divided by the provider's speed. At speed 0 the quotient is infinite
        // and intValue turns it into Integer.MAX_VALUE; a NaN quotient becomes 0.
        int seconds = new Double( dist / this.context.getPositionProvider().getSpeed()).intValue();
        Position4D pos  = this.context.getTrackLog().predictPositionForTime(seconds);
        // If there is no prediction, or the predicted point falls outside the view, no marker is
        // drawn.
        if(pos != null){
            Point p = this.viewPort.getPoint(pos);
            if (p != null){
                g.setColor(TRACK_COLOR);         
                g.drawRect(p.x - 3, p.y - 3, 6, 6);
            }
        }

    }
    
  
    private void drawGrid(Graphics g){
        g.setColor( GRID_COLOR);
        // One fifth of the width is used as the step in both directions, so the cells are square;
        // 240 px gives 48 px cells.
        int step = g.getClipWidth() / SCALE_STEPS;
        
        // Vertical lines
        for( int i=0; i<g.getClipWidth(); i+=step){
            g.drawLine(i, 0, i, g.getClipHeight() );
        }
        
        // Horizontal lines
        for( int i=0; i<g.getClipHeight(); i+=step){
            g.drawLine(0, i, g.getClipWidth(), i );
        }
        
        // Draw scale +-
        int y = g.getClipHeight() - 2 * g.getFont().getHeight() ;
        g.setColor(TEXT_COLOR);
        // The scale bar spans exactly one grid cell, from step to 2 * step, so its label stands
        // for a fifth of xscale.
        g.drawLine(step, y, 2* step, y);
        g.drawLine(step, y-3, step, y+3);
        g.drawLine(2 * step, y-3, 2 * step, y+3);
        double dist = this.viewPort.xscale / SCALE_STEPS; // Take 1/5 of the width. In meters.
        
        
        String tx;
        // Units switch by size: 7.5 shows as "7.5m", 500 as "500m" and 1500 as "1.5km".
        if( dist < 10){
            tx = Helpers.formatDouble( dist, 1) + "m"; 
        }else if (dist > 1000){
            tx= Helpers.formatDouble( dist / 1000, 1) + "km"; 
        }else{
            tx= Helpers.formatDouble( dist, 0) + "m";  
        }
        
        
        
        
        // The label is centred under the middle of the bar, at 1.5 steps.
        g.drawString(tx, new Double(step * 1.5).intValue(), y, Graphics.HCENTER | Graphics.TOP);
        
        
        
        return;
    }
    
    private void drawWaypoints( Graphics g){
        
        // This is null until WayPointManager.run has finished its scan, and then no waypoints are
        // drawn.
        WayPointManager wpm = this.context.getWpManager();
        
        if( wpm != null){
            Enumeration e = wpm.getAllWayPoints().elements();
            
            while(e.hasMoreElements()){
                WayPoint wp = (WayPoint) e.nextElement();
                
                // getPoint gives null for positions outside the view, and those are skipped.
                Point m = this.viewPort.getPoint( wp.getPosition() );
  
                if( m != null ){  
                    
                    g.setColor(WP_COLOR);
                    g.fillArc(m.x-3, m.y-3, 6,6 , 0, 360);
                    g.drawString(wp.getName(), m.x, m.y - 4, Graphics.HCENTER | Graphics.BASELINE);
                    
                }
            }
        }


    }
        
    private void drawCourse(Graphics g){
        // If the current position has no screen point, no compass is drawn.
        Point currentPos = this.viewPort.getPoint(this.context.getPositionProvider().getActualPosition());
        if(currentPos != null){

            int rd = 50;
            int arrowlength = 25;
            int arrowwidth  = 5;

            int circle_x = rd;
            int circle_y = rd;

            // Body of the compass
            g.setColor(COMPAS_COLOR);
            // Compass ring with a radius of 50 px around the current position.
            g.drawArc(currentPos.x - circle_x, currentPos.y - circle_y, circle_x * 2, circle_y * 2, 0, 360);

            // Directions
            g.drawString("N", currentPos.x, currentPos.y - circle_y - 3, Graphics.BASELINE | Graphics.HCENTER);
            g.drawString("S", currentPos.x, currentPos.y + circle_y + 3, Graphics.TOP | Graphics.HCENTER);
            g.drawString("W", currentPos.x - circle_x - 3, currentPos.y + 3, Graphics.BASELINE | Graphics.RIGHT);
            g.drawString("E", currentPos.x + circle_x + 3, currentPos.y + 3, Graphics.BASELINE | Graphics.LEFT);

            // Direction arrow
            int xx = currentPos.x + new Double(Math.sin( Math.PI * course / 180) * arrowlength).intValue();
            int yy = currentPos.y - new Double(Math.cos( Math.PI * course / 180) * arrowlength).intValue();
            // The two base corners sit 5 px to either side, at course plus and minus 90 degrees,
            // which makes a narrow triangle pointing along the course.
            int x_r = currentPos.x + new Double(Math.sin( Math.PI * (course + 90) / 180) * arrowwidth).intValue();
            int y_r = currentPos.y - new Double(Math.cos( Math.PI * (course + 90) / 180) * arrowwidth).intValue();
            int x_l = currentPos.x + new Double(Math.sin( Math.PI * (course  - 90) / 180) * arrowwidth).intValue();
            int y_l =  currentPos.y - new Double(Math.cos( Math.PI * (course  - 90) / 180) * arrowwidth).intValue();

            g.setColor(POINTER_COLOR);
            g.drawLine(xx, yy, x_r, y_r);
            g.drawLine(xx, yy, x_l, y_l);
            g.drawLine(x_r, y_r, x_l, y_l);

            if (this.center_to_actual_position ){
                g.fillArc(currentPos.x - arrowwidth, currentPos.y - arrowwidth, arrowwidth *  2, arrowwidth * 2, 0, 360);
            }

        }
    }
    
   private void drawTrackLog(Graphics g){
        
        // Each position is joined to the one before it. The first position only seeds
        // lastPosition.
        Enumeration e = this.context.getTrackLog().getAllPositions().elements();
        Position4D lastPosition = null;
        // Draw history track:
        
        while(e.hasMoreElements()){
            Position4D position = (Position4D) e.nextElement();
            if( lastPosition != null){
                // A segment is drawn only when its newer end lies inside the view.
                // getPointAnyWhere gives coordinates even for an older end off screen, so the line
                // runs out to the edge.
                if (this.viewPort.containsPosition(position)){
                    

                    Point aktualniBod = this.viewPort.getPointAnyWhere(position);
                    Point drivejsiBod = this.viewPort.getPointAnyWhere(lastPosition);

                    g.setColor(TRACK_COLOR);
                    g.drawLine(aktualniBod.x, aktualniBod.y, drivejsiBod.x, drivejsiBod.y);
                }
            }
            lastPosition = position;

        }
   }

    /**
     * The constructor registers the listener it was given, not this screen, so commands are
     * handled there.
     */
    public void commandAction(Command command, Displayable displayable) {
         // Nothing to do   
    }
    

    public void changeMapPosition(Position4D position) {
        // With following off, fixes leave the view where it is but still trigger a repaint.
        if (this.center_to_actual_position){
            this.viewPort.setCenter(position);
        }
        
        this.repaint();
    }


    public void positionChanged(PositionProvider provider) {
        
        this.changeMapPosition(provider.getActualPosition());
        // Only the course is cached here; the arrow is drawn from it at the next paint.
        this.course = provider.getCourse();
    }
    
    public void stateChanged( PositionProvider provider){
        // Nothing to do here

    }
    
    protected void keyPressed( int keycode){
     
        // Negative codes are treated as game-action keys. Digit and star keys have positive codes
        // and go to the second switch.
        if( keycode < 0){
            // Game actions
            int action = getGameAction(keycode);
            switch (action) {
                case Canvas.UP:
                    // Each direction pans by a third of the current span and keeps both spans and
                    // a zero altitude; a view 1/45 degree tall moves by 1/135 degree. With
                    // following on, the next fix recenters the view again.
                    this.viewPort.setCenter( new Position4D( this.viewPort.center.getLatitude() + this.viewPort.latitude_dimension / 3, this.viewPort.center.getLongitude(),0) );
                    repaint();
                    break;
                case Canvas.DOWN:
                    this.viewPort.setCenter( new Position4D( this.viewPort.center.getLatitude() - this.viewPort.latitude_dimension / 3, this.viewPort.center.getLongitude(),0) );
                    repaint();
                    break;
                case Canvas.LEFT:
                    this.viewPort.setCenter( new Position4D( this.viewPort.center.getLatitude(), this.viewPort.center.getLongitude() - this.viewPort.longitude_dimension / 3,0) );
                    repaint();
                    break;
                case Canvas.RIGHT:
                    this.viewPort.setCenter( new Position4D( this.viewPort.center.getLatitude(), this.viewPort.center.getLongitude() + this.viewPort.longitude_dimension / 3,0) );
                    repaint();

                    break;
                    
                case Canvas.FIRE:
                    // Turning following back on takes effect at the next fix, which recenters the
                    // view.
                    this.center_to_actual_position = ! this.center_to_actual_position;
                    repaint();
                    break;
            }
        }else{
            
            // Pure key codes
            switch( keycode){

                case KEY_STAR:{
                    
                    // Until the maps are scanned there is no map manager; paint() fetches it
                    if (this.mapMan == null) break;
                    this.mapMan.getNextLocalMap();
                    repaint();

                    break;
                }                   
                    
                case KEY_NUM3:
                    
                    // The zoom keys act only on the online source; with local maps they only
                    // repaint.
                    if( this.mapMan != null && this.context.getSettings().isOnlineMapSource()){
                        this.mapMan.zoomOnlineMapIn();
                    }
                    repaint();
                    
                    break;
                    
                case KEY_NUM6:
                    
                    if( this.mapMan != null && this.context.getSettings().isOnlineMapSource()){
                        this.mapMan.zoomOnlineMapOut();
                    }
                    repaint();
                    break;
                    
                case KEY_NUM7:

                    // Toggles the waypoint layer through settings, the same flag paint() checks.
                    this.context.getSettings().setShowWaypoints( ! this.context.getSettings().isShowWaypoints() );
                    repaint();
                    break;


                case KEY_NUM9:
                    // Swaps the map source between local and online, and loads the first map of the
                    // new source around the current position.
                    if (this.mapMan == null) break;
                    if( this.context.getSettings().isOnlineMapSource()){
                        // Set local map
                        this.context.getSettings().setMapSource(SettingsModel.MAPSOURCE_FILE);
                        
                        // Download local map
                        this.mapMan.getFirstLocalMap(this.context.getPositionProvider().getActualPosition() );
                    }else{
                        // Set online map
                        this.context.getSettings().setMapSource(SettingsModel.MAPSOURCE_ONLINE);
                        
                        // Download online map
                        this.mapMan.getOnlineMap(this.context.getPositionProvider().getActualPosition() );
                        
                        
                        
                    }
                    repaint();
                    break;
                
            }
            
        }
    
    }
}
