/*
 * Base class for the application's screens. It prefixes the title with [GPS], attaches the shared
 * global commands and routes them to the given listener. It also provides empty position callbacks
 * for subclasses to override.
 */
package com.pelvalin.midlet.gps;

import com.pelvalin.midlet.gps.ui.Commands;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

public class GPSForm extends Form implements PositionListener {
	protected Context context;
	
	public GPSForm() {
		 super("[GPS]");
	}
	
	public GPSForm(Context context, String title, CommandListener commandListener) {
		super(new StringBuffer().append("[GPS]")
				.append(title)
		.toString());
		this.context = context;
		for (int i=0;i<Commands.global_commands.length; i++) {
			this.addCommand(Commands.global_commands[i]);
		}
		this.setCommandListener(commandListener);	
	}
		
	public void positionChanged(PositionProvider positionProvider) {
	}

	public void stateChanged(PositionProvider positionProvide) {
		
	}
}
