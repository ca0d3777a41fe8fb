/*
 * Loads waypoints into one shared in-memory Vector and writes part of it back to a single internal
 * file. run() first scans a maps/ directory on each file-system root for *.wpt files. It then
 * reads the internal file, passing every stream through readWPTFile. Only after both steps does it
 * hand itself to the context through setWpManager, so code that asks the context for the manager
 * gets null until loading is done. Screens read and edit the same Vector through getAllWayPoints,
 * addNewWP and deleteWP, and save() rewrites the internal file from the entries tagged with
 * SYSTEM_SOURCE_ID.
 */
package com.pelvalin.midlet.gps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class WayPointManager implements Runnable{
    
    private Context context;
    /**
     * Holds the WayPoint objects from every source. getAllWayPoints hands out this same instance,
     * so additions and deletions are seen by everyone who holds it.
     */
    private Vector waypoints;
    
    /**
     * Stays null until a scan finds a directory that holds at least one .wpt file; it then keeps
     * the URL of the first such directory.
     */
    String waypointDirectory;
    
    public static final String WP_DIR = "maps/";
    public static final String SYSTEM_DIR = "file:///fs/MyStuff/GPSka/";
    public static final String SYSTEM_FILENAME = "waypoints.txt";
    /**
     * Source id given to waypoints read from the internal file. save() writes back only waypoints
     * with this id, so waypoints loaded from .wpt files on the roots never end up in the internal
     * file.
     */
    public static final String SYSTEM_SOURCE_ID = "internal";

    
    
    public WayPointManager(Context context) {
        this.context = context;
        waypoints = new Vector();
        waypointDirectory = null;

    }
    
    /**
     * The scan runs to completion on this thread before the manager is published. Anyone who gets
     * the manager from the context therefore sees both the root files and the internal file
     * already loaded.
     */
    public void run() {
     
        
        // Scan for files
        scanForWaypointFiles();
        
   
        
        // Dispatch this instance to the context
        context.setWpManager(this);
    }
 
    
    /**
     * Scans for any waypoint files under the maps/ direcotry. If it finds something, it tries to parse it.
     */
    private void scanForWaypointFiles(){

        Enumeration e = FileSystemRegistry.listRoots();

        // Caps the loop. pomoc is checked before it is incremented, so at most 11 roots are
        // examined.
        int pomoc = 0;
        
        while (e.hasMoreElements()  && pomoc <=  10) {
            pomoc++;
            String root = (String) e.nextElement();
            
            String dirName = "file:///" + root + WP_DIR;
            FileConnection dir = null;
            FileConnection fileconn = null;
            
            try{
        
                dir = (FileConnection) Connector.open(dirName);
                if (dir.exists() && dir.isDirectory() ){
                    Enumeration dirContent = dir.list("*.wpt", false);
                    
                    while( dirContent.hasMoreElements()){
                        // Set inside the file loop, so a directory only counts once it has
                        // actually listed a .wpt file.
                        if( waypointDirectory == null ){
                            waypointDirectory = dirName;
                        }
                        String file = (String) dirContent.nextElement();
                        String filename = dirName + file;
                        fileconn = (FileConnection) Connector.open(filename);
                        
                        if( fileconn.exists() ){

                            context.getLogger().log("Reading WP file " + filename);
                            // The bare file name, not the full URL, becomes the source id of every
                            // waypoint read from this file.
                            readWPTFile(fileconn.openInputStream(), file);
                            
                            
                        }
                        
                        fileconn.close();
                    }
                }
                // Close directory
                dir.close();
            
                
            }catch( IOException ioex){
                // Catching per root means a missing or unreadable root is only logged. The scan of
                // the remaining roots and of the internal file still goes ahead.
                context.getLogger().log("FileManager: exception - " + dirName);
            }finally{
                // Closing an already closed connection has no effect
                if( fileconn != null ) try{ fileconn.close(); }catch( IOException ioex){}
                if( dir != null ) try{ dir.close(); }catch( IOException ioex){}
            }
           
        }
        
        // Scan internal file

        String filename = SYSTEM_DIR + SYSTEM_FILENAME;
        FileConnection fileconn = null;
        try{
            fileconn = (FileConnection) Connector.open(filename);
            if( fileconn.exists() ){
                
                context.getLogger().log("Reading WP file " + filename);
                // Waypoints from this file get SYSTEM_SOURCE_ID, which is how save() finds them
                // again.
                readWPTFile(fileconn.openInputStream(), SYSTEM_SOURCE_ID);

            }

            fileconn.close();
         

            
        }catch( IOException ioex){
            context.getLogger().log("Error reading internal waypoint file: " + filename);
            ioex.printStackTrace();
        }finally{
            if( fileconn != null ) try{ fileconn.close(); }catch( IOException ioex){}
        }
        
        
        
    }
    
    /**
     * Parses WPT file
     */
    public void readWPTFile(InputStream str, String filename){
             
        // Reads one character at a time and collects a line until '\n'. radek counts completed
        // lines, so the first four are dropped as the header. Each later line goes to the WayPoint
        // constructor with type "WPT" and the given source id. A line the constructor rejects is
        // logged and skipped, and an IOException ends reading for this stream. A last line with no
        // '\n' after it ends at the end of the stream.
        int z = -1;
        char txtBuffer[] = new char[10];
        InputStreamReader isr = new InputStreamReader(str);
        StringBuffer sb = new StringBuffer();
        int radek = 0;

        context.getLogger().log("Reading waypoints");
        try{
            
             do {
                 z = isr.read();
                 if (z == '\n' || (z == -1 && sb.length() > 0)){
                     radek++;

                     // The first four lines are the file header
                     if( radek >4 ){
                         // Konec radku
                         try{
                             String line = sb.toString();
                             WayPoint wp = new WayPoint(line, "WPT", filename);
                             waypoints.addElement(wp);
                         }catch( Exception e){
                             context.getLogger().log("Reading of waypoint failed");

                         }                         

                     
                     }
                     // A fresh buffer is started after every line, header lines included, so
                     // header text never leaks into the first record.
                     sb = new StringBuffer();
                 }else{
                        sb.append((char)z);
                 }
             }while (z != -1);

        }catch(IOException e){
             context.getLogger().log("Parsing WG File failed +" + e.getClass() + " : " + e.getMessage());
             e.printStackTrace();
             
        }finally{
             try{ isr.close(); }catch(IOException e){ e.printStackTrace(); }
        }
    }
    
    public Vector getAllWayPoints(){
        return waypoints;
    }
    
    
    /**
     * Rebuilds the internal file from scratch. It makes sure SYSTEM_DIR exists, deletes any old
     * file, creates a new one, writes the header, then writes one record per internal waypoint.
     */
    public void save(){

        context.getLogger().log("Saving waypoint to: " +SYSTEM_DIR + "/" + SYSTEM_FILENAME);
        FileConnection dirconn = null;
        FileConnection fileconn = null;
        try {
            // Check directory
            dirconn = (FileConnection) Connector.open(SYSTEM_DIR,Connector.READ_WRITE);
            if( !dirconn.exists()){
                context.getLogger().log("Creating directory");
                dirconn.mkdir();

            }
            dirconn.close();

            
            // delete previous file
            fileconn = (FileConnection) Connector.open(SYSTEM_DIR + SYSTEM_FILENAME, Connector.READ_WRITE);
            if( fileconn.exists() ){
                fileconn.delete();
            }
            
            // Create a new one
            fileconn.create();
            
            // write headers
            OutputStream ops = fileconn.openOutputStream();
            PrintStream ps = new PrintStream(ops);
            
            // Exactly four header lines, matching the four lines readWPTFile skips. Adding or
            // removing one shifts which line is read back as the first waypoint.
            ps.println("OziExplorer Waypoint File Version 1.1");
            ps.println("WGS 84");
            ps.println("Reserved 2");
            ps.println("GPSka 0.3.3");
            
            Enumeration e = this.waypoints.elements();
            int number = 0;
            while( e.hasMoreElements()){
                WayPoint wp = (WayPoint) e.nextElement();
                // Records are numbered from 1 in Vector order, counting only internal waypoints.
                // For entries ordered root file, internal, internal, the written numbers are 1 and
                // 2.
                if (wp.getSourceId().equals(SYSTEM_SOURCE_ID)){
                    number ++;
                    ps.println(wp.generateRecoredString(number, "WGS"));

                }
            }

            ps.flush();
            ps.close();
            
            fileconn.close();
           
        } catch (IOException ex) {
            context.getLogger().log("Error sawing waypoints" +ex.getMessage() + " " + ex.getClass());
            ex.printStackTrace();
        } finally {
            // Closing an already closed connection has no effect
            if( fileconn != null ) try{ fileconn.close(); }catch( IOException ex){}
            if( dirconn != null ) try{ dirconn.close(); }catch( IOException ex){}
        }

    }
    
    private void writeLine(OutputStream str, String line) throws IOException{
        str.write(line.getBytes());
        str.write('\n');
    }
    
    public void addNewWP(WayPoint wp){
        this.waypoints.addElement(wp);
    }
    
    public void deleteWP( WayPoint wp ){
        this.waypoints.removeElement(wp);
    }
    
         
    
}
