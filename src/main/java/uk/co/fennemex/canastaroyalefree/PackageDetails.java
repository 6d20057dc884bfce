/*
 * Looks up this app's package information once at construction and serves its version code and
 * name. If the lookup fails the info stays null, and each getter catches the resulting exception
 * and returns its default: -1 for the code, an empty string for the name.
 */
package uk.co.fennemex.canastaroyalefree;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageDetails
{
	private PackageManager pm;
	private PackageInfo pi;
	
	/** Constructor */
	public PackageDetails(Context context)
	{
		try
		{
		    pm = context.getPackageManager();
		    pi = pm.getPackageInfo("uk.co.fennemex.canastaroyalefree", 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/** Gets version code */
	public int getVersionCode()
	{
		int retVal = -1;
		try
		{
		    retVal = pi.versionCode;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retVal;
	}
	
	/** Gets version name. */
	public String getVersionName()
	{
		String retVal = "";
		try
		{
		    retVal = pi.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retVal;
	}
}
