/*
 * Loads an image through Connector on its own run and hands it to a MapLayer via setMapImage. When
 * opening or decoding throws an IOException, the error is logged and null is passed on instead.
 */
package com.pelvalin.midlet.gps;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

public class ImageLoader implements Runnable{
	String imageFileName;
    MapLayer target;
    Context context;
    
    public ImageLoader(Context context, String imageFileName, MapLayer target){
    	this.imageFileName = imageFileName;
    	this.target = target;
    	this.context = context;
    }
    
	public void run(){
		context.getLogger().log("ImageLoader: loading"+imageFileName);
		Image rawMap = loadImage();
		target.setMapImage(rawMap);
	}

	/**
	 * Synchronized on this loader, so concurrent calls on one instance load one after the other.
	 */
	synchronized Image loadImage()  
	{
		InputStream is = null;
		Image image = null;
		
        try 
        {
			is = Connector.openInputStream(imageFileName);
			image = Image.createImage(is);
		}
        catch(IOException e)
        {
        	context.getLogger().log("Image loading Exception: "+e.toString());
        	e.printStackTrace();
		}
        finally{
        	if(is!=null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        }
		return image;
	}
}
