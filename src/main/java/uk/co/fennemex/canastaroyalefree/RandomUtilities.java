/*
 * Produces coin-flip booleans by testing whether a random int below the limit is even.
 */
package uk.co.fennemex.canastaroyalefree;

import java.util.Random;

public class RandomUtilities
{
	private static String COPYRIGHT = "\u00A9 Alex Sample 2013";
	private int limit;
	private Random randomGenerator;

	/** Constructor. */
	public RandomUtilities()
	{
		limit = 100;
		randomGenerator = new Random();
	}
	
	/** Constructor. */
	public RandomUtilities(int maxValue)
	{
		limit = maxValue;
		// The limit doubles as the seed, so instances built with the same maxValue repeat the same
		// sequence.
		randomGenerator = new Random(limit);
	}

	/** Returns a random value of true or false. */
	public boolean fiftFifty()
	{
		boolean retVal = false;
		int x = randomGenerator.nextInt(limit);
		// The odds are even only for an even limit: with limit 3 the draws 0, 1 and 2 give true
		// two times in three.
		if (x%2 == 0)
		{
			retVal = true;	
		}
		return retVal;	
	}
		
}
