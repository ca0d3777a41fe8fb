/*
 * Represents one map stored as an XML descriptor plus a PNG image of the same base name, and maps
 * geographic positions onto that image. The constructor reads the descriptor at once, collecting
 * calibration points and the image size, and builds the viewport from the first four points. The
 * image loads only when loadMap starts an ImageLoader thread, which hands the result back through
 * setMapImage. That callback swaps in the real image size and rebuilds the viewport, after which
 * draw can cut out the screen-sized region around a position. deactivate drops the image but keeps
 * the descriptor data.
 */
package com.pelvalin.midlet.gps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.kxml.kdom.Document;
import org.kxml.kdom.Element;
import org.kxml.parser.XmlParser;

/**
 * Model for map layer stored in file (and it's descriptor)
 *
 */
public class FileMapLayer implements MapLayer  {
	
	/**
	 * These are the bounds of all calibration positions. They start from the extreme values so the
	 * first point sets both ends of each range; note -MAX_VALUE rather than MIN_VALUE, which is
	 * positive.
	 */
	double min_longitude = Double.MAX_VALUE;
	double max_longitude = -Double.MAX_VALUE;
	double min_latitude = Double.MAX_VALUE;
	double max_latitude = -Double.MAX_VALUE;
	
	/**
	 * Pairs a pixel on the map image with the geographic position shown there.
	 */
	public class CalibrationPoint {
		public int x,y;
		public Position4D position;
		
		public String toString() {
			return "["+x +"," +y +"] = {" +position.getLongitude() +"," +position.getLatitude() +"}";
		}
	}
	
	WGS84ViewPort mapViewPort; //viewport covered by the map image
	String name;
	String description;
	public static final String MAP_DIR = "maps/";
	private boolean descriptor_loaded; //indacates wether Map descriptor loaded  
	Vector calibrationPoints; // calibration points
	private Context context;
	
	
	Thread loader = null;
	Image map_image = null; //map image
	private Image current_image; 
	/**
	 * Taken first from the descriptor's imageWidth and imageHeight, and later overwritten with the
	 * decoded image size.
	 */
	int xmax,ymax; //map image max dimeniosn
	private String map_descriptor_full_name; // map descriptor file name
	private String map_image_full_name;// map image file name
	private boolean imageIsLoading; // indicates if map image loading thread is running

	
	/**
	 * Create Map Layer model for given map descriptor
	 * @param context
	 * @param map_descriptor_full_name
	 */
	public FileMapLayer(Context context, String map_descriptor_full_name) {
		this.context = context;
		this.calibrationPoints = new Vector();
		
		imageIsLoading = false;
		descriptor_loaded = false;

		this.map_descriptor_full_name = map_descriptor_full_name;			
		FileConnection fconn = null;
		try {
			fconn = (FileConnection) Connector.open(map_descriptor_full_name);
			if (fconn.exists()) {												
				parseDescriptor(fconn);
				// The image name is the descriptor name with its last four characters replaced by
				// .png, so city.xml gives city.png. It is set only when the descriptor file
				// exists.
				map_image_full_name = new StringBuffer()
				.append(map_descriptor_full_name.substring(0, map_descriptor_full_name.length() - 4)).append(".png").toString();
				// Builds the viewport from calibration points 0 to 3, taken as top-left,
				// top-right, bottom-left and bottom-right. The descriptor must therefore hold at
				// least four position elements in that order, because elementAt throws for a
				// missing index.
				if (descriptor_loaded) calculateViewPort();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (fconn != null) try {fconn.close();} catch (IOException e) {e.printStackTrace();}
		}
	}
	
	/**
	 * Computes Viewport of this map using calibration points info 
	 */
	private void calculateViewPort() {
		// set viewports nominal screen size same as size of available map image 
		setViewPort(((CalibrationPoint)calibrationPoints.elementAt(0)).position,
										((CalibrationPoint)calibrationPoints.elementAt(1)).position,
										((CalibrationPoint)calibrationPoints.elementAt(2)).position,
										((CalibrationPoint)calibrationPoints.elementAt(3)).position);
	}

	/**
	 * Load map image into memory in synchnronous mode using InputSoteam directly
	 */
	private synchronized void loadImageDirectly() {
		// Synchronous alternative to loadImage: decodes the image on the calling thread and
		// reports through the same setMapImage callback, passing null when reading fails.
		context.getLogger().log(new StringBuffer().append("FileMapLayer: loading").append(map_image_full_name).toString());
		InputStream is = null;
		try {
			is = Connector.openInputStream(map_image_full_name);
			Image map = Image.createImage(is);
			
			setMapImage(map);
		}
		catch(IOException e) {
			context.getLogger().log(new StringBuffer().append("Exception: ").append(e.toString()).toString());
			setMapImage(null);
		}
		finally {
			if (is != null) try {is.close();} catch (IOException e) {e.printStackTrace();}
		}
	}
	
	/**
	 * Start image loading in separete thread
	 */
	private synchronized void loadImage() {
		context.getLogger().log(new StringBuffer().append("FileMapLayer: loading image  (").append(map_image_full_name).append(")").toString());
		// Together these checks stop a second call from starting another loader while one runs.
		// setMapImage resets both, on success and on failure, so a later call can load again.
		if (loader == null && !imageIsLoading) {
			loader = new Thread(new ImageLoader(context, map_image_full_name, this));
			loader.start();
			imageIsLoading = true;
		}
	}
	
	public void loadMap() {
		loadImage();
	}
	
	/**
	 * This will be called from ImageLoader worker when finished loading map
	 */
	public void setMapImage(Image map) {
		imageIsLoading = false;
		loader = null;
		if (map == null) {
			context.getLogger().log(new StringBuffer().append("FileMapLayer: reading image failed (").append(map_image_full_name).append(")").toString());
		}
		else {
			context.setProgress("Image loaded", 90);
			this.map_image = map;

			// The viewport is rebuilt with the decoded image's real size, since draw turns
			// positions into pixels of this image.
			xmax = this.map_image.getWidth();
			ymax = this.map_image.getHeight();
			// recalculate viewport
			calculateViewPort();
			context.getLogger().log(new StringBuffer().append("FileMapLayer: loaded image (")
					.append(this.map_image.getWidth()).append(" x ").append(this.map_image.getHeight()).append(")")
					.toString());
			context.setProgress("Done", 100);
		}
	}

	/**
	 * Parse Descriptor XML file to get map information
	 * @param fconn
	 */
	private void parseDescriptor(FileConnection fconn) {		
		InputStream is = null;
		try {
			is = fconn.openInputStream();
			
			Document doc = new Document();
		    XmlParser xmlParser = new XmlParser(new InputStreamReader(is));
		    doc.parse(xmlParser);
		    
		    // Expects a root element named map. The name and description are optional and stay
		    // null when absent.
		    Element map_node = doc.getElement("map");
		    Element description_node = map_node.getElement("description");
			if (description_node != null) {
				this.description=	description_node.getText();
		    }		    
			Element name_node = map_node.getElement("name");
			if (name_node != null) {
				this.name = name_node.getText();						
			}
			// Every child named position becomes a calibration point in document order, and that
			// order decides which point serves as which corner.
			for (int n = 0, sz = map_node.getChildCount(); n < sz; n++) {
				Element el = map_node.getElement(n);	
				if (el !=null) {
					if (el.getName().equals("position")) {
						
						
						CalibrationPoint calibrationPoint = new CalibrationPoint();
						// Commas become dots before parsing, so a latitude written as 50,08 reads
						// as 50.08. The third argument is zero.
						calibrationPoint.position = new Position4D(
										Double.parseDouble( el.getElement("latitude").getText().replace(',', '.')),
										Double.parseDouble( el.getElement("longitude").getText().replace(',', '.')),
										0f);
						
						if (calibrationPoint.position.getLatitude() < min_latitude) {
							min_latitude = calibrationPoint.position.getLatitude(); 
						}
						if (calibrationPoint.position.getLatitude() > max_latitude) {
							max_latitude = calibrationPoint.position.getLatitude(); 
						}
						if (calibrationPoint.position.getLongitude() < min_longitude) {
							min_longitude = calibrationPoint.position.getLongitude(); 
						}
						if (calibrationPoint.position.getLongitude() > max_longitude) {
							max_longitude = calibrationPoint.position.getLongitude(); 
						}
					
						// The x and y attributes give the image pixel at which this latitude and
						// longitude sit.
						calibrationPoint.x = Integer.parseInt(
								el.getAttribute("x").getValue());
						
						calibrationPoint.y = Integer.parseInt(
								el.getAttribute("y").getValue());
			
						calibrationPoints.addElement(calibrationPoint);
					}
					else if (el.getName().equals("imageWidth")) {
						xmax = Integer.parseInt(el.getText());
					}
					else if (el.getName().equals("imageHeight")) {
						ymax = Integer.parseInt(el.getText());						
					}
				}
				// This is set inside the loop, so a map element without children leaves the
				// descriptor marked as not loaded.
				descriptor_loaded = true;
			};
		} catch (IOException e) {
			e.printStackTrace();
			context.getLogger().log(new StringBuffer().append("FileMapLayer: problem parsing descriptor file ").append(fconn.getName()).toString());
			descriptor_loaded = false;
		}
		finally {
			if (is != null) try {is.close();} catch (IOException e) {e.printStackTrace();}
		}
	}
	
	public void setViewPort(Position4D topLeft, Position4D topRight, Position4D bottomLeft, Position4D bottomRight) {
		this.mapViewPort = new WGS84ViewPort(topLeft, topRight, bottomLeft, bottomRight, xmax, ymax);
	}

	private double getMinLongitude() {
		return min_longitude;
	}

	public boolean draw(Graphics g, WGS84ViewPort viewport) throws OutOfMapException  {
		// Both mapViewPort and map_image are used here, so the descriptor and the image must be
		// loaded first. A center outside the map raises OutOfMapException instead of drawing.
		if (mapViewPort.containsPosition(viewport.center)) {
			Point p = mapViewPort.getPointAnyWhere(viewport.center);
			
			// Cuts out a screen-sized rectangle centred on the map pixel and clipped to the image.
			// On a 240-wide screen, p.x = 100 gives sx = 0, ex = 220 and imgW = 220, so drawX = 20
			// and pixel 100 lands at screen x 120. Near the right edge of a 1000-wide image, p.x =
			// 950 gives sx = 830, imgW = 170 and drawX = 0, again placing p.x at 120.
			int sx = Math.max(0, p.x - viewport.xmax/2);
			int sy = Math.max(0, p.y - viewport.ymax/2);
			int ex = Math.min(map_image.getWidth(), p.x + viewport.xmax /2);
			int ey = Math.min(map_image.getHeight(), p.y + viewport.ymax /2);
			int imgW = ex-sx;
			int imgH = ey-sy;
			int drawX = 0;
			int drawY = 0;
			if (imgW == viewport.xmax) drawX = 0;
			else if (sx == 0) drawX = viewport.xmax-imgW;
			else if (sx != 0) drawX=0;
			if (imgH == viewport.ymax) drawY = 0;
			else if (sy == 0) drawY = viewport.ymax-imgH;
			else if (sy != 0) drawY=0;
			
			g.drawRegion(map_image, sx, sy, imgW, imgH,
					Sprite.TRANS_NONE, drawX, drawY, Graphics.TOP | Graphics.LEFT);
			return true;
		}
		else {
			throw new OutOfMapException(viewport.center);
		}
	}

	public WGS84ViewPort getAvailableViewPort() {
		return mapViewPort;
	}

	/**
	 * Remove map image from memory 
	 */
	public void deactivate() {
		context.getLogger().log(new StringBuffer().append("Unloading map ").append(name).toString());
		// Only the image is released. The descriptor data and viewport stay, so isMapLoaded turns
		// false and loadMap can bring the image back.
		this.map_image = null;
		System.gc();
	}

	public String getMapName() {
		return name;
	}

	public boolean isMapLoaded() {
		return map_image !=null;
	}
	
	public boolean isDescriptorLoaded() {
		return descriptor_loaded;
	}
	
}
