/*
 * Records, by card face value, the melds a player created, the melds they added to and the
 * canastas they completed, and turns those lists into readable text. Created melds and canastas
 * keep every entry, duplicates included, while melds added to hold each face value once. The
 * getters hand out the live lists, so changes made through them show up in the strings built here.
 */
package uk.co.fennemex.canastaroyalefree;

import java.io.Serializable;
import java.util.ArrayList;

public class MeldActivity implements Serializable
{
	private static String COPYRIGHT = "\u00A9 Alex Sample 2012";
	private ArrayList<Integer> meldsCreated = new ArrayList<Integer>();
	private ArrayList<Integer> meldsAddedTo = new ArrayList<Integer>();
	private ArrayList<Integer> canastasCreated = new ArrayList<Integer>();
	
	/** Constructor. */
	public MeldActivity()
	{
			
	}
	
	/** Updates the melds created attribute. */
	public void meldCreated(int faceValue)
	{
		meldsCreated.add(faceValue);
	}
	
	/** Returns the melds created attribute. */
	public ArrayList<Integer> getMeldsCreated()
	{
		return meldsCreated;
	}
	
	/** Updates the melds added to attribute. */
	public void meldAddedTo(int faceValue)
	{
		// The int is boxed, so contains compares by value; adding to the same meld twice records
		// it once.
		if (!meldsAddedTo.contains(faceValue))
		{
			meldsAddedTo.add(faceValue);
		}
	}
	
	/** Returns the melds added to attribute. */
	public ArrayList<Integer> getMeldsAddedTo()
	{
		return meldsAddedTo;
	}
	
	/** Updates the canastas created attribute. */
	public void canastaCreated(int faceValue)
	{
		canastasCreated.add(faceValue);
	}
	
	/** Returns the canastas created attribute. */
	public ArrayList<Integer> getCanastasCreated()
	{
		return canastasCreated;
	}

	/** Prepares a string describing melds created. */
	public String meldsCreatedToString()
	{
		String s = "";
		boolean firstItem = true;
		if (meldsCreated.size() > 0)
		{
			for (int i = 0; i < meldsCreated.size(); i++)
			{
				if (firstItem)
				{
					firstItem = false;
				}
				else
				{
					s += ", ";
				}
				// Each name from lookupCardFaceValue gets an 's' appended and entries are joined
				// by ', ', so two entries give 'Xs, Ys' where X and Y are the looked-up names; an
				// empty list gives an empty string.
				s += Utilities.lookupCardFaceValue(meldsCreated.get(i)) + "s";
			}
		}
		return s;
	}
	
	/** Prepares a string describing melds added to. */
	public String meldsAddedToToString()
	{
		String s = "";
		boolean firstItem = true;
		if (meldsAddedTo.size() > 0)
		{
			for (int i = 0; i < meldsAddedTo.size(); i++)
			{
				if (firstItem)
				{
					firstItem = false;
				}
				else
				{
					s += ", ";
				}
				s += Utilities.lookupCardFaceValue(meldsAddedTo.get(i)) + "s";
			}
		}
		return s;
	}
	
	/** Prepares a string describing canastas created. */
	public String canastasCreatedToString()
	{
		String s = "";
		boolean firstItem = true;
		if (canastasCreated.size() > 0)
		{
			for (int i = 0; i < canastasCreated.size(); i++)
			{
				if (firstItem)
				{
					firstItem = false;
				}
				else
				{
					s += ", ";
				}
				s += Utilities.lookupCardFaceValue(canastasCreated.get(i)) + "s";
			}
		}
		return s;
	}
	
	/** Returns a String that represents this object's data. */
	public String toString()
	{
		// Unlike the three methods above, this one does not pluralise names; each non-empty list
		// gets a label, sections are separated by '; ', and empty lists are left out.
		String s = "";
		boolean firstItem = true;
		if (meldsCreated.size() > 0)
		{
			s += "Melds created: ";
			for (int i = 0; i < meldsCreated.size(); i++)
			{
				if (firstItem)
				{
					firstItem = false;
				}
				else
				{
					s += ", ";
				}
				s += Utilities.lookupCardFaceValue(meldsCreated.get(i));
			}
		}
		// Reset so the first entry of each section is not preceded by a comma.
		firstItem = true;
		if (meldsAddedTo.size() > 0)
		{
			if (s.length() > 0) {s += "; ";}
			s += "Melds added to: ";
			for (int i = 0; i < meldsAddedTo.size(); i++)
			{
				if (firstItem)
				{
					firstItem = false;
				}
				else
				{
					s += ", ";
				}
				s += Utilities.lookupCardFaceValue (meldsAddedTo.get(i));
			}
		}
		firstItem = true;
		if (canastasCreated.size() > 0)
		{
			if (s.length() > 0) {s += "; ";}
			s += "Canastas created: ";
			for (int i = 0; i < canastasCreated.size(); i++)
			{
				if (firstItem)
				{
					firstItem = false;
				}
				else
				{
					s += ", ";
				}
				s += Utilities.lookupCardFaceValue(canastasCreated.get(i));
			}
		}
		return s;
	}
	
}
