/*
 * Holds a version code and name together with the moment the object was created, and all three
 * travel with the object when it is serialised.
 */
package uk.co.fennemex.canastaroyalefree;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Version implements Serializable
{
	private static String COPYRIGHT = "\u00A9 Alex Sample 2013";
	private int code;
	private String name;
	private Calendar creationDate;
	
	/** Constructor */
	public Version(int code, String name)
	{
		this.code = code;
		this.name = name;
		// Set to the current time in the default time zone; getCreationDate returns this same
		// instance.
		creationDate = new GregorianCalendar();
	}
	
	/** Returns code. */
	public int getCode()
	{
		return code;
	}

	/** Returns name. */
	public String getName()
	{
		return name;
	}
	
	/** Returns creation date. */
	public Calendar getCreationDate()
	{
		return creationDate;
	}
}
