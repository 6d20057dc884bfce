/*
 * Records the moment a licence object is created, taken from the GregorianCalendar made in the
 * constructor, and reports every licence as valid.
 */
package uk.co.fennemex.canastaroyalefree;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class EgbLicence implements Serializable 
{
	private static String COPYRIGHT = "© Sam Carter 2013";

	private int licenceType;
	private Calendar creationDate; 
	private Calendar expiryDate;
	private String versionId;
	private String licenceId;
	
	EgbLicence()
	{
		creationDate =  new GregorianCalendar();
	}

	//******************************************************************
	//' Property Get:		CreationTimestamp
	//'    				Return the timestamp for the licence.
	//' Parameters:
	//'    				None.
	//'  
	//'******************************************************************
	public long getCreationTimestamp()
	{
		// Milliseconds since the epoch at the moment this object was constructed.
		return creationDate.getTimeInMillis(); 
	}      

	    
	//******************************************************************
	//' Property Function	IsValid
	//' Description:			Always returns True; the age of the
	//                    	licence in days is computed but not used.
	//'  
	//'******************************************************************
	public boolean isValid()
	{
		boolean retVal = true;

		GregorianCalendar dateNow = new GregorianCalendar();
		long time = dateNow.getTimeInMillis() - creationDate.getTimeInMillis();
		long days = time / ( 1000 * 60 * 60 * 24 );
		return retVal;
	}

    /**
     * Returns false once the current year is past a fixed year, or, within that year, once the
     * month is past a fixed month. Calendar.MONTH counts from 0, so the month test is zero-based.
     */
    private boolean beforePermenantExpiryDate()
    {
        GregorianCalendar now = new GregorianCalendar();
        boolean retVal = true;
        now.get(GregorianCalendar.DAY_OF_MONTH);
        int month = now.get(GregorianCalendar.MONTH);
        int year = now.get(GregorianCalendar.YEAR);
        if (year > 2013)
        {
            retVal = false;
        }
        else if (month > 8 && year == 2013 )
        {
            retVal = false;
        }
        return retVal;
    }
    
}
