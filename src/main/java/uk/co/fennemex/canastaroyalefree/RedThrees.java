package uk.co.fennemex.canastaroyalefree;

import java.io.Serializable;

public class RedThrees extends DisplaySet implements Serializable
{
	private static String COPYRIGHT = "\u00A9 Alex Sample 2012";
	
	/** Constructor. */
	RedThrees()
	{
		super(2);
	}
	
	/** Returns the score for all the red threes in the set. */
	public int getScore(int index)
	{
		// Each red three scores 100, and all four score double. For example, 4 gives 800, and 3
		// gives 300.
		int score = super.size() * 100;
		if (super.size() == 4)
		{
			score = score * 2;
		}
		// Index 0 turns the score negative. For example, 2 red threes give -200.
		if (index == 0) 
		{
			score = score * -1;
		}
		return score;
	}
}
