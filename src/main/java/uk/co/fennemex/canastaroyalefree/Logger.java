/*
 * Wraps Android logging with a switch: debug messages are written only while the flag is on, and
 * error messages are always written, at debug level under their own tag.
 */
package uk.co.fennemex.canastaroyalefree;

import android.util.Log;

import java.io.Serializable;

public class Logger implements Serializable
{
	private boolean debugEnabled = false;
	
	/** Constructor */
	Logger(boolean debugSwitch)
	{
		debugEnabled = debugSwitch;
	}
	
	public void debug(String msg)
	{
		if (debugEnabled) {Log.d("DBG", msg);}
	}
	
	public void error(String msg)
	{
		Log.d("ERR", msg);
	}	
	
	public void turnDebugOn(boolean debugSwitch)
	{
		debugEnabled = debugSwitch;
	}
	
	public boolean isDebugOn()
	{
		return debugEnabled;
	}

}
