/*
 * Fetches text or images from URLs on a worker thread. placeNewRequest appends a DownloadRequest
 * to a FIFO queue, and run takes one request per pass, copies its url and limit into the agent's
 * fields, downloads, then calls the request's listener with the request's action. The result is
 * held in the agent itself (getImage or getStringOutput), so a listener reads it from the sender
 * inside notifyDownloadDone, before the next request resets it. The loop polls every 500 ms until
 * stop is called.
 */
package com.pelvalin.midlet.gps;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

public class HTTPAgent implements Runnable{
		
	StringBuffer buffer = new StringBuffer();
	private Image image;
	private String mimeType;
	private int typeClass;
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_TEXT = 1;
	private String url;
	private int maxTextLen;
	
	
	private Context context;
	/**
	 * Checked only at the top of the run loop, so stop takes effect after the current download and
	 * the sleep finish.
	 */
	private boolean stopRequest;
	
	private DownloadQueue downloadsRequests;
    
	public HTTPAgent(Context context){
		this.context = context;
		this.maxTextLen = Integer.MAX_VALUE;
		this.typeClass = TYPE_TEXT;
		downloadsRequests = new DownloadQueue();
		this.stopRequest = false;
	}	
	
	/**
	 * Drops pending requests only; a download in progress still completes, and the stop flag is
	 * left as it is.
	 */
	public void restart(){
		downloadsRequests.reset();	
	}
	
	/** Ends the download thread after its current request */
	public void stop(){
		stopRequest = true;
	}
		
	public void run() {
		while(! stopRequest){
			if (! downloadsRequests.isEmpty()){
				DownloadRequest dr = downloadsRequests.getNextRequest();
				// Requests whose type is neither TYPE_IMAGE nor TYPE_TEXT are dequeued and dropped
				// without notifying their client.
				switch (dr.typeClass){
					case TYPE_IMAGE:
						url = dr.url;
						image = null;
				        try {
				            makeImageRequest();
							// makeImageRequest catches its own errors, so the client is notified
							// even when the image stayed null.
							dr.client.notifyDownloadDone(this, dr.action);
						}
				        catch(Exception e)
						{
				        	e.printStackTrace();
				        }
						break;
					case TYPE_TEXT:
						url = dr.url;
						maxTextLen = dr.maxTextLen;
						// Cleared first so that a skipped or failed request leaves null, which
						// getStringOutput reports as ERROR.
						buffer = null;
				        try {
				            makeTextRequest();
							dr.client.notifyDownloadDone(this, dr.action);
						}
				        catch(Exception e)
						{
				        	e.printStackTrace();
				        }						
						break;
				}
			}
			
			// The pause follows every pass, busy or idle, so queued requests are handled at most
			// about two per second.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        
		}
	}
	
    public void makeTextRequest() 
    {
   	
    	// URLs containing this prefix are not fetched; when called from run, buffer stays null and
    	// the client sees ERROR.
    	if (url.indexOf("http://mapserver") != -1)
    		return;
    	context.getLogger().log("HTTP TEXT: "+url);
        StreamConnection c = null;
        InputStream is = null;
        buffer = new StringBuffer();
        try 
        {
        	
            c = (StreamConnection)Connector.open(url);
            is = c.openInputStream();
            int ch;
            buffer.setLength(0);
            int i=0;
            while((ch = is.read()) != -1)
            {
        		// Counts bytes before appending. With maxTextLen 3, bytes 0 to 2 are kept and the
        		// loop breaks on reading the fourth, so the text holds at most maxTextLen
        		// characters.
        		if (i++ >= maxTextLen)
        			break;
                process((byte)ch);
            }
        }
        catch(Exception e)
        {
        	context.getLogger().log("MakeRequestException: "+e.getMessage());
        	e.printStackTrace();
        	buffer = null; // the client reads ERROR
        }
        finally
        {
        	try {
				if(is!=null)is.close();
	            if(c!=null)c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    void process(byte a) 
    {
        // Masking with 0xff turns each byte into the char of the same value, 0 to 255, so
        // multi-byte encodings are not decoded.
        buffer.append((char)(a & 0xff));
    }    
    void process(byte[] buff) 
    {
        for(int i=0;i<buff.length;i++) 
        {
        	process(buff[i]);
        }
    }    
    
    public void makeImageRequest() 
    {
    	context.getLogger().log("HTTP IMAGE: "+url);
        StreamConnection c = null;
        InputStream is = null;
        try 
        {
            c = (StreamConnection)Connector.open(url);
            is = c.openInputStream();
            // On failure, image keeps its previous value, which run has already set to null.
            image = Image.createImage(is);
        }
        catch(Exception e)
        {
        	context.getLogger().log("MakeRequestException: "+e.getMessage());
        	e.printStackTrace();
        }
        finally
        {
        	try {
				if(is!=null)is.close();
	            if(c!=null)c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }    	
	
	public StringBuffer getBuffer() {
		return buffer;
	}


	public void setBuffer(StringBuffer buffer) {
		this.buffer = buffer;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public Image getImage() {
		return image;
	}


	public void setImage(Image image) {
		this.image = image;
	}


	public String getMimeType() {
		return mimeType;
	}


	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}


	public int getTypeClass() {
		return typeClass;
	}


	public void setTypeClass(int typeClass) {
		this.typeClass = typeClass;
	}

	
	public int getMaxTextLen() {
		return maxTextLen;
	}


	public void setMaxTextLen(int maxTextLen) {
		this.maxTextLen = maxTextLen;
	}


	public void placeNewRequest(int typeClass, String url, String action, HTTPAgentListener httpAgentListener)
	{
		placeNewRequest(typeClass, url, action, httpAgentListener, Integer.MAX_VALUE);		
	}
	
	public void placeNewRequest(int typeClass, String url, String action, HTTPAgentListener httpAgentListener, int maxTextLen)
	{
		DownloadRequest newRequest = new DownloadRequest(typeClass, url, action, httpAgentListener, maxTextLen);
		downloadsRequests.addRequest(newRequest);
	}
	
	/**
	 * Returns the downloaded text, or the literal ERROR when the last text request was skipped or
	 * failed.
	 */
	public String getStringOutput() {
		if (buffer != null)
			return buffer.toString();
		else
			return "ERROR";
	}		
	
	
	public class DownloadRequest{
		int typeClass;
		String url;		
		String action;
		HTTPAgentListener client;
		public int maxTextLen;
		
		public DownloadRequest(int typeClass, String url, String action, HTTPAgentListener httpAgentListener){
			this(typeClass, url, action, httpAgentListener, Integer.MAX_VALUE);
		}
		
		public DownloadRequest(int typeClass, String url, String action, HTTPAgentListener httpAgentListener, int maxTextLen){
			this.typeClass = typeClass;
			this.url = url;
			this.action = action;
			this.client = httpAgentListener;
			this.maxTextLen = maxTextLen;
		}
	}
	
	
	
	/**
	 * Plain FIFO on a Vector: addRequest appends at the end and getNextRequest removes index 0,
	 * which throws when empty, so run checks isEmpty first.
	 */
	public class DownloadQueue
	{
	    Vector queue = new Vector();

		public void addRequest(DownloadRequest newRequest) {
			queue.addElement(newRequest);
		}

		public DownloadRequest getNextRequest() {
			DownloadRequest out = (DownloadRequest)queue.firstElement();
			queue.removeElementAt(0);
			return out;
		}

		public void reset() {
			queue.removeAllElements();			
		}

		public boolean isEmpty() {
			return (queue.size() == 0);
		}
	    
	}

}
