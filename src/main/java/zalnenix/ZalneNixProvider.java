package zalnenix;

import com.pelvalin.midlet.gps.Context;
import com.pelvalin.midlet.gps.HTTPAgent;
import com.pelvalin.midlet.gps.HTTPAgentListener;
import com.pelvalin.midlet.gps.MapLayer;
import com.pelvalin.midlet.gps.OutOfMapException;
import com.pelvalin.midlet.gps.Point;
import com.pelvalin.midlet.gps.Position4D;
import com.pelvalin.midlet.gps.WGS84ViewPort;
import com.pelvalin.midlet.utils.Real;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
  Map provider which downloads tiles from mapy.cz
 */

public class ZalneNixProvider implements MapLayer, HTTPAgentListener 
{
	/*
	  Globals
	 */

	LocalCoords actualLocalPosition;
	LocalCoords mapVieportLocalCenter;
	Position4D actualPosition;
	int actualZoom;
	String actualTile;
	Context context;
	Tile[] tiles=new Tile[4];
	WGS84ViewPort mapViewPort;
	private int tiles_loaded=0;

	private static final int MAXTILES = 4;      
	private LocalCoords toEast;
	private LocalCoords toNorth;
	private String wgsToLocalStr;
	private static final int WGS_TO_LOCAL_LEN = 2048;

	/*
	  Methods
	  */

	public ZalneNixProvider(Context context, Position4D actualPosition, int actualZoom) {

		/* 
		   Set up provider constants.
		 */

		this.context=context;
		this.actualPosition=actualPosition;
		this.actualZoom=actualZoom;
	
		calibrateAndLoadMaps();

	}

	public void calibrateAndLoadMaps() 
	{

		/*
		  Clear old data
		 */
		
		context.setProgress("Calibrating",0);
		actualLocalPosition = null;
		toEast=null;
		toNorth=null;
		mapViewPort=null;
		
		context.getHttpAgent().restart();
		
		/*
		  calculate the center of this maps area (viewport)
		 */

		calculateViewPort();

	}

	/**
	   Calculates the viewport once the center, north and east points are known,
	   otherwise requests the missing calibration points.
	 */
	private void calculateViewPort() 
	{
		long tileStep=getTileStep();
		//WGS84 offset of the north and east calibration points
		double degree_step = (1/60d)*(20-actualZoom);

		if (actualLocalPosition!=null && toEast!=null && toNorth!=null) {
			//It is time to calculate the viewport.
			System.out.println("Calculating viewport");

			//WGS84 size of one tile
			double latitude_dimension=degree_step/(new Double(Math.abs(toNorth.north - actualLocalPosition.north))/getTileStep());
			double longitude_dimension=degree_step/(new Double(Math.abs(toEast.east - actualLocalPosition.east))/getTileStep());
			
			Position4D c=new Position4D(
										 actualPosition.getLatitude()
										 -
										 (actualLocalPosition.north-(roundNorth()+(tileStep/2)))*(latitude_dimension/tileStep)
										 ,
										 actualPosition.getLongitude()
										 -
										 (actualLocalPosition.east-(roundEast()+(tileStep/2)))*(longitude_dimension/tileStep),
										 (float)0.0
										 );

			mapViewPort=new WGS84ViewPort(c,longitude_dimension,latitude_dimension,256,256);
			
			mapVieportLocalCenter=new LocalCoords();
			mapVieportLocalCenter.north = roundNorth()-tileStep/2;
			mapVieportLocalCenter.east = roundEast()+tileStep/2;

		} else {

			if (actualLocalPosition==null) actualLocalPosition=WGStoLocal(actualPosition,"WGS_center");
			if (toNorth==null) toNorth=WGStoLocal(new Position4D(actualPosition.getLatitude()+degree_step,actualPosition.getLongitude(),(float)0.0),"WGS_north");
			if (toEast==null) toEast=WGStoLocal(new Position4D(actualPosition.getLatitude(),actualPosition.getLongitude()+degree_step,(float)0.0),"WGS_east");

			mapViewPort=null;
		}

	}

	public void setNewPosition(Position4D actualPosition) {

  		this.actualPosition=actualPosition;

		moveCalPoints(actualPosition);

		loadMaps();

	}


	private void moveCalPoints(Position4D c) 

	{
		long tileStep=getTileStep();
		
		double dlon=(c.getLongitude()-mapViewPort.C.getLongitude())/mapViewPort.longitude_dimension;
		double dlat=(c.getLatitude()-mapViewPort.C.getLatitude())/mapViewPort.latitude_dimension;
		
		int dlon_int=new Double(Math.floor(dlon)).intValue();
		int dlat_int=new Double(Math.floor(dlat)).intValue();

		mapVieportLocalCenter.north+=dlat_int*tileStep;
		mapVieportLocalCenter.east+=dlon_int*tileStep;

		actualLocalPosition.north+=dlat_int*tileStep;
		actualLocalPosition.east+=dlon_int*tileStep;

		Position4D newCenter=new Position4D(mapViewPort.center.getLatitude()+dlat_int*mapViewPort.latitude_dimension , mapViewPort.center.getLongitude()+dlon_int*mapViewPort.longitude_dimension , (float)0.0);

		mapViewPort.setCenter(newCenter);

	}

	
	public void setActualZoom(int actualZoom) {

		System.out.println("Position changed");

		//Set the zoom
		this.actualZoom=actualZoom;

		actualPosition=context.getPositionProvider().getActualPosition();

		//Delete all downloaded maps
		unloadMaps();

		//Load new ones
		calibrateAndLoadMaps();
	}

	/*+method
	 Load 4 tiles around the actual position
	 */
	private void loadMaps() 
	{
		System.out.println("LoadMaps start");
		tiles_loaded=0;

		if (mapViewPort==null) return;

		System.out.println("LoadMaps starting");

		startTileDownload(0,0,0);

		Point p=mapViewPort.getPointAnyWhere(actualPosition);
		
		if (p.x<=mapViewPort.xmax/2 && p.y<=mapViewPort.ymax/2) {
			//Left Upper Corner
			startTileDownload(1,-1,0);
			startTileDownload(2,-1,1);
			startTileDownload(3,0,1);
		} else if (p.x>mapViewPort.xmax/2 && p.y<=mapViewPort.ymax/2) {
			//Right Upper Corner
			startTileDownload(1,0,1);
			startTileDownload(2,1,1);
			startTileDownload(3,1,0);
		} else if (p.x<=mapViewPort.xmax/2 && p.y>mapViewPort.ymax/2) {
			//Left Lower Corner
			startTileDownload(1,-1,0);
			startTileDownload(2,-1,-1);
			startTileDownload(3,0,-1);
		} else if (p.x>mapViewPort.xmax/2 && p.y>mapViewPort.ymax/2) {
			//Right Lower Corner
			startTileDownload(1,0,-1);
			startTileDownload(2,1,-1);
			startTileDownload(3,1,0);
		}

		System.gc();

	}

	/*+method
	  start the image download
	*/
	private void startTileDownload(int tileIndex,int x_index,int y_index)
	{
		String tileStr=getTileStr(x_index,y_index);
		String url="http://mapserver.mapy.cz:80/base/"+tileStr;
		Tile t=new Tile();
		t.x_index=x_index;
		t.y_index=y_index;
		t.name=tileStr;


		Image image=lookupInTiles(tileStr);

		if(image==null) {
			startImageRequest(url,"tile_"+tileIndex);
		} else {
			tiles_loaded++;
			t.image=image;
		}

		tiles[tileIndex]=t;

	}
	/*+method
	  Is tile in my memory?
	*/
	private Image lookupInTiles(String tName) 
	{
		/* 
		   Check if this is is in our in-memory storage
		   */

		for(int i=0;i<MAXTILES;i++) {
			if (tiles[i]!=null) {
				if (tName.equals(tiles[i].name)) {
					return tiles[i].image;
				}
			}
		}

		return null;

	}
	
	/*+method
	  unload all 4 tiles
	  */
	private void unloadMaps() 
	{

		for(int i=0;i<MAXTILES;i++) {
			try {
				tiles[i].image=null;
			} catch (NullPointerException N) {}
		}
		
		tiles_loaded=0;

		System.gc();

	}

	
	/*+method
	  Convert WGS84 coords into local map coordinates.
	  */
	public LocalCoords WGStoLocal(Position4D w, String lookupString) 
	{
	
		/*
		  Convert WGS84 coords into local map coordinates
		  
		  1. 
		  - without a downloaded answer, the request is sent and null is returned
		  2.
		  - with a downloaded answer, it is parsed and stored according to lookupString
		  e.g.
		  "WGS_center" or "WGS_north" or "WGS_east"
		  
		  
		  Return Local North and Local East
		*/

		if (wgsToLocalStr==null) {
			
			String url = "http://www.mapy.cz/?st=search&fr=loc:"+w.getLatitude()+"N%20"+w.getLongitude()+"E";
			
			startTextRequest(	url,lookupString,	WGS_TO_LOCAL_LEN		);
			return null;
		
		} else {

			String text=wgsToLocalStr;
			wgsToLocalStr=null;
			
			if (text.length()<100) context.getLogger().log("--"+text+"--");
			
			String mapCenterXSTR = "config.mapCenter.x =";
			String mapCenterYSTR = "config.mapCenter.y =";
			
			int mapCenterXSTRi=text.indexOf(mapCenterXSTR);
			int mapCenterXSTRe=text.indexOf(";",mapCenterXSTRi);
			int mapCenterYSTRi=text.indexOf(mapCenterYSTR);
			int mapCenterYSTRe=text.indexOf(";",mapCenterYSTRi);
		
			if (mapCenterXSTRi!=-1 && mapCenterYSTRi!=-1) {
				String mapCenterXstr=text.substring(mapCenterXSTRi+mapCenterXSTR.length(),mapCenterXSTRe).trim();
				String mapCenterYstr=text.substring(mapCenterYSTRi+mapCenterYSTR.length(),mapCenterYSTRe).trim();
				
				LocalCoords lc=new LocalCoords();
				lc.north=Long.parseLong(mapCenterYstr);
				lc.east=Long.parseLong(mapCenterXstr);
			
				if (lookupString.equals("WGS_center")) {
					actualLocalPosition=lc;
				} else {
					if (lookupString.equals("WGS_north")) {
						toNorth=lc;
					} else {
						if (lookupString.equals("WGS_east")) {
							toEast=lc;
						}
					}
				}
				return lc;

			} else {

				context.getLogger().log("Failed conversion WGS->Maps");
				context.setProgress("Calibrat error",0);

			}
			
			return null;
		}

	}

	private void startTextRequest(String url, String lookupString) 
	{
		startTextRequest(url,lookupString,Integer.MAX_VALUE);
	}

	private void startTextRequest(String url, String lookupString, int maxIOMemLen) {
		context.getHttpAgent().placeNewRequest(HTTPAgent.TYPE_TEXT,url,lookupString,this,maxIOMemLen);
	}

	
	private void startImageRequest(String url, String lookupString) 
	{
		context.getHttpAgent().placeNewRequest(HTTPAgent.TYPE_IMAGE,url,lookupString,this);
	}

	/*+method
	  Return tile size on the map in local coordinates
	 */
	public long getTileStep()
	{
		return getTileStep(actualZoom);
	}

	/*+method
	  Return tile size for given zoom
	*/
	public long getTileStep(int z)
	{
		return 4194304/new Double(pow(2,z-6)).longValue();
	}

	
	public double pow(double a, double b) 
	{

  		Real ra=new Real();
  		ra.assignDoubleBits(Double.doubleToLongBits(a));
  		Real rb=new Real();
  		rb.assignDoubleBits(Double.doubleToLongBits(b));
  		ra.pow(rb);
		
  		return Double.longBitsToDouble(ra.toDoubleBits());
		
	}
	
	
	
	public void notifyDownloadDone(HTTPAgent agent, String lookupString) 
	{
		if (lookupString.equals("tile_0")) {
			tiles[0].image=agent.getImage();
			context.setProgress("Loading maps 1/4",60);
			tiles_loaded++;
		} else if (lookupString.equals("tile_1")) {
			tiles[1].image=agent.getImage();
			context.setProgress("Loading maps 2/4",73);
			tiles_loaded++;
		} else if (lookupString.equals("tile_2")) {
			tiles[2].image=agent.getImage();
			context.setProgress("Loading maps 3/4",87);
			tiles_loaded++;
		} else if (lookupString.equals("tile_3")) {
			tiles[3].image=agent.getImage();
			context.setProgress("Loading maps 4/4",100);
			tiles_loaded++;
			System.gc();
		} else if (lookupString.equals("WGS_center")) {
			context.setProgress("Calibration 1/3",15);
			wgsToLocalStr=agent.getStringOutput();
			WGStoLocal(null,lookupString);
		} else if (lookupString.equals("WGS_north")) {
			context.setProgress("Calibration 2/3",30);
			wgsToLocalStr=agent.getStringOutput();
			WGStoLocal(null,lookupString);
		} else if (lookupString.equals("WGS_east")) {
			context.setProgress("Calibration 3/3",45);
			wgsToLocalStr=agent.getStringOutput();
			WGStoLocal(null,lookupString);
			calculateViewPort();
			loadMaps();
		}

	}
	
	/**
	   Draws the loaded tiles around the center of the given viewport.
	   @param g
	   @param v
	   @throws OutOfMapException
	 */
	public boolean draw(Graphics g, WGS84ViewPort v) throws OutOfMapException {

		/*
		  Maybe the viewport is out of available viewport? If so switch.
		*/
		
		if (!mapViewPort.containsPosition(v.center)) {
			setNewPosition(v.center);
		}

		Point anycenter=mapViewPort.getPointAnyWhere(v.center);

		int dx=0;
		int dy=0;
				
		for(int i=0;i<MAXTILES;i++) {
			if (tiles[i].image!=null) {

 				int width=tiles[i].image.getWidth();
 				int height=tiles[i].image.getHeight();

				dx=v.xmax/2-anycenter.x+tiles[i].x_index*width;
				dy=v.ymax/2-anycenter.y-tiles[i].y_index*height;

 				g.drawRegion(tiles[i].image, 0, 0, width, height, 0, dx,dy , Graphics.LEFT|Graphics.TOP);


			}
		}

		return true;
	}

	private void checkAndUpdateTile(int x, int y, int which, WGS84ViewPort v) 
	{
	}

	private void checkAndUpdateTile(int which) {
	}

	/*+method 
	  Get the name of the tile we are near
	 */
	private String getTileStr(){
		return getTileStr(0,0);
	}

	private String getTileStr(int x_index, int y_index) {
		long step=getTileStep();
		long north=(roundNorth()+y_index*step);
		long east=(roundEast()+x_index*step);
		
		return actualZoom+"_"+
			Long.toString(
						  east
						  , 16)+"_"+Long.toString(
												  north
												  , 16);
	}

	/*+method
	  Round the local east coordinate down to the tile grid
	 */
	private long roundEast() {
		long tileStep=getTileStep(actualZoom);
		return (actualLocalPosition.east/tileStep)*tileStep;
	}
	
	/*+method
	  Round the local north coordinate down to the tile grid
	  */
	private long roundNorth() {
		long tileStep=getTileStep(actualZoom);
		return (actualLocalPosition.north/tileStep)*tileStep;
	}

	/*+method 
	  Return the available viewport.
	 */
	public WGS84ViewPort getAvailableViewPort() {
		return mapViewPort;
	}

	/*+interface
	  Not used by this provider
	*/
	public void setMapImage(Image i) {
	}

	/*+interface
	  We don't have anything to load from
	*/
	public void loadMap(){
	}	  


	/*+interface
	  Unload all maps from memory as fast as possible.
	*/
	public void deactivate() {
		unloadMaps();
		tiles=null;
		System.gc();
		tiles=new Tile[MAXTILES];
	}		

	public String getMapName() {
		return getTileStr();
	}

	public boolean isMapLoaded(){
		return tiles_loaded>0;
	}

	public boolean isDescriptorLoaded() {
		return false;
	};




	public class LocalCoords {

		public long north;
		public long east;

		public String toString() {
			return "N="+north+";E="+east;			
		}

	}

	public int getActualZoom() {
		return actualZoom;
	}

	public class Tile {
		public int x_index;
		public int y_index;
		public Image image;
		public String name;
	}

}
