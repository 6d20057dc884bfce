package uk.co.fennemex.canastaroyalefree;

import java.util.ArrayList;

/**
 * Cards picked for a meld, with values 1 and 13 counted as wild. The value field is the rank being
 * melded, and -1 means the set is empty.
 */
public class SelectedCards
{
	private static String COPYRIGHT = "\u00A9 Alex Sample 2013";
	private ArrayList<DisplayCard> cards;
	private int value;
	private int numberOfNaturals;
	private int numberOfWilds;
	
	/** Constructor. */
	public SelectedCards()
	{
		cards = new ArrayList<DisplayCard>();
		value = -1;
		numberOfNaturals = 0;
		numberOfWilds = 0;
	}

	/** Adds card to the set. */
	public boolean add(DisplayCard dc)
	{
		boolean retVal = false;
		boolean wild = false;
		// The first card is always accepted. A wild is always accepted. A natural is accepted if
		// the current value is 1 or 13, if the set holds only wilds, or if it matches the value.
		if (dc.getValue() == 1 || dc.getValue() == 13)
		{
			wild = true;
		}
		if (cards.size() > 0)
		{
			if (wild)
			{
				retVal = true;
			}
			else
			{
				if (value == 1 || value == 13)
				{
					retVal = true;
				}
				else
				{
					if (isPureWild())
					{
						retVal = true;
					}
					else
					{
						if (dc.getValue() == value)
						{
							retVal = true;
						}
					}
				}
			}
		}
		else
		{
			retVal = true;
		}
		if (retVal)
		{
			// Adds the card to cards arraylist. If the card is a natural then it goes in front of the naturals to make selecting out of the set easier.
			if (wild)
			{
				cards.add(dc);
				numberOfWilds++;
			}
			else
			{
				cards.add(0, dc);
				numberOfNaturals++;
			}
			
			// Updates value attribute.
			if (value >= 0 && !isPureWild())
			{
				if (!Utilities.isWild(dc) && value > -1)
				{
					value = dc.getValue();
				}
			}
			else
			{
				value = dc.getValue();
			}
		}
		return retVal;
	}
	
	/** Forces the set value to whatever is passed in. */
	public void forceValue(int newValue)
	{
		value = newValue;
	}
	
	/** Returns set value attribute. */
	public int getValue()
	{
		return value;
	}
	
	/** Empties the set. */
	public void clear()
	{
		cards.clear();
		value = -1;
		numberOfWilds = 0;
		numberOfNaturals = 0;
	}

	/** Returns a card. */
	public DisplayCard get(int index)
	{
		return cards.get(index);
	}
	
	/** Returns the next card in the set. */
	public DisplayCard getNext()
	{
		if (cards.size() > 0)
		{
			// Naturals were inserted at the front, so they come out before the wilds. The most
			// recently added natural comes out first.
			DisplayCard dc = cards.remove(0);
			if (Utilities.isWild(dc))
			{
				numberOfWilds--;
			}
			else
			{
				numberOfNaturals--;
			}
			return dc;
		}
		else
		{
			return null;
		}
	}

	/** Removes card from set and returns true if it was found or false if not found. */
	public boolean remove(DisplayCard dc)
	{
		boolean retVal = false;
		boolean wild = false;
		int i = 0;
		while (i < cards.size())
		{
			// Searches the set looking for the display card, and removes it if found.
			if (dc.getPosX() == cards.get(i).getPosX() && dc.getPosY() == cards.get(i).getPosY() && dc.getSuit() == cards.get(i).getSuit() && dc.getValue() == cards.get(i).getValue())
			{
				if (dc.getValue() == 1 || dc.getValue() == 13)
				{
					wild = true;
				}
				try
				{
					cards.remove(i);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (wild)
				{
					numberOfWilds--;
				}
				else
				{
					numberOfNaturals--;
				}
				retVal = true;
				break;
			}
			i++;
		}
		// After a removal, value is taken from the first remaining card when only one card is left
		// or when only wilds are left.
		if (cards.size() == 1)
		{
			value = cards.get(0).getValue();
		}
		else
		{
			if (numberOfNaturals == 0)
			{
				if (cards.size() > 0)
				{
					value = cards.get(0).getValue();
				}
			}
		}
		if (cards.size() == 0)
		{
			clear();
			value = -1;
		}
		return retVal;
	}

	/** Returns size of set. */
	public int size()
	{
		return cards.size();
	}
	
	/** Calculates score value of cards in set. */
	public int pointsValue()
	{
		int pointsValue = 0;
		for (int i = 0; i < size(); i++)
		{
			pointsValue += Utilities.getCardPointsValue(cards.get(i).getValue());
		}
		return pointsValue;
	}
	
	/** Returns true if the set forms a valid meld. 
	 *  (Note: the valid meld check does not take into account that a wild piled on something will make a canasta. */
	public boolean isValidMeld()
	{
		boolean retVal = false;
		if (size() >= 3)
		{
			if (numberOfNaturals >= numberOfWilds)
			{
				if (numberOfWilds <= 3)
				{
					retVal = true;
				}
			}
		}
		return retVal;
	}
	
	/**Returns true if a valid meld and a minimum amount of points value is reached. */
	public boolean isValidMeld(int minValue)
	{
		boolean retVal = false;
		if (isValidMeld())
		{
			if (pointsValue() >= minValue)
			{
				retVal = true;
			}
		}
		return retVal;
	}
	
	/** Returns true if a card added to the set will make a meld, canasta or exceed maximum wilds. */
	public boolean willMakeValidMeld(int numberOfNaturalsRequired, Card c)
	{
		boolean retVal = false;
		if (size() >= 2) // Set membership is only checked once the set holds at least two cards.
		{
			// Only a natural of the set's rank can qualify, and only once the set already holds
			// the required number of naturals.
			if (!Utilities.isWild(c.getValue()))
			{
				if (numberOfNaturals >= numberOfNaturalsRequired)
				{
					if (c.getValue() == value)
					{
						retVal = true;
					}
				}
			}
		}
		return retVal;
	}
	
	/** Returns true if the cards are all wilds. */
	public boolean isPureWild()
	{
		boolean retVal = false;
		if (numberOfWilds > 0)
		{
			if (numberOfNaturals == 0)
			{
				retVal = true;
			}
		}
		return retVal;
	}

	/** Returns true if the cards are all naturals. */
	public boolean isPureNatural()
	{
		boolean retVal = false;
		if (numberOfWilds == 0)
		{
			if (numberOfNaturals > 0)
			{
				retVal = true;
			}
		}
		return retVal;
	}
	
	/** Returns the number of wilds in the set. */
	public int getNumberofWilds()
	{
		return numberOfWilds;
	}
	
	/** Returns the number of naturals in the set. */
	public int getNumberofNaturals()
	{
		return numberOfNaturals;
	}
	
	/** Returns true if the set contains no cards. */
	public boolean isEmpty()
	{
		boolean retVal = false;
		if (size() == 0)
		{
			retVal = true;
		}
		return retVal;
	}
}
