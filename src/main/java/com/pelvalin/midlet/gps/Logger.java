/*
 * Timestamps each message and indents it by one tab per level. It then appends the message to the
 * given Form as a small-font StringItem and prints it to standard output.
 */
package com.pelvalin.midlet.gps;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class Logger {

	private Form loggerForm;
	
	public Logger(Form form){
		loggerForm = form;

	}
	
	public void log(String logItem){
		log(logItem,0);
	}
	
	public void log(String logItem, int level){
		String levprefix = "";
		for (int i = 0; i < level; i++){
			levprefix += "\t";
		}
		
		//calendar
		Calendar cal = Calendar.getInstance();
		// Fields are unpadded and HOUR is the 12-hour value, so 15:05:09 shows as 3:5:9.
		String time =cal.get(Calendar.HOUR)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND);
		
		String flogItem = "["+time+"] "+levprefix + logItem;
		
		StringItem strItem= new StringItem(null,flogItem);
		Font font = Font.getFont(Font.FONT_STATIC_TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		strItem.setFont(font);
		loggerForm.append(strItem);
		System.out.println(flogItem);
	}
		
}
