package uk.co.fennemex.canastaroyalefree;

import java.util.ArrayList;

/**
 * Ordered log of meld activities, with the most recent last.
 */
public class MeldHistory
{
	private static String COPYRIGHT = "\u00A9 Alex Sample 2012";
	private ArrayList<MeldActivity> meldHistory = new ArrayList<MeldActivity>();
	
	/** Constructor */ 
	MeldHistory()
	{
		
	}

	/** Adds a meld activity to the collection. */
	public void addMeldActivity(MeldActivity meldActivity)
	{
		meldHistory.add(meldActivity);
	}
	
	/** Returns the last meld activity. */
	public MeldActivity getMostRecent()
	{
		// Throws IndexOutOfBoundsException if nothing has been added yet.
		return meldHistory.get(meldHistory.size() - 1);
	}
}
