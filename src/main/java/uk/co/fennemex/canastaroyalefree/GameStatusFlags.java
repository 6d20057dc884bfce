/*
 * Serializable set of per-game flags, counters and settings, read and written through plain
 * accessors. setVariant is the one method that sets related fields together. The wait flag and
 * newCardSelected share one field, so setting either one changes both getters.
 */
package uk.co.fennemex.canastaroyalefree;

import java.io.Serializable;

public class GameStatusFlags implements Serializable
{
	private static String COPYRIGHT = "© Sam Carter 2013";

	private boolean newCardSelected = false;
	private boolean cardPickedUp = false;
	private int cardSource = 0;
	private boolean discardPilePickedUp = false;
	private boolean blockedByWildcard = false;
	private boolean meldsAdded = false;
	private int redThreeCount = 0;
	private int redThreesAdded = 0;
	private boolean virtualOpponent = false;
	/**
	 * One entry per player, indices 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private boolean [] firstGo = new boolean[ 4 ];
	private int variant;
	/**
	 * This default and the 13 below match what setVariant(0) sets, and 0 is the variant field's
	 * own default.
	 */
	private int numberOfCanastasToGoOut = 1;
	private int numberOfCardsToDeal = 13;
	private int skillLevel = 0;
	private boolean onlineGame = false;  
	private int moveVerbosity = 0;
	
   	public void setNewCardSelected( boolean selected )
	{
		newCardSelected = selected;
	}
	
	public boolean getNewCardSelected()
	{
		return newCardSelected;
	}

   	public void setCardPickedUp( boolean pickedUp )
	{
		cardPickedUp = pickedUp;
	}
	
	public boolean getCardPickedUp()
	{
		return cardPickedUp;
	}

   	public void setCardSource( int source )
	{
		cardSource = source;
	}
	
	public int getCardSource()
	{
		return cardSource;
	}

	public void setDiscardPilePickedUp( boolean pickedUp )
	{
		discardPilePickedUp = pickedUp;
	}
	
	public boolean getDiscardPilePickedUp()
	{
		return discardPilePickedUp;
	}
	
	public void setBlockedByWildcard( boolean blocked )
	{
		blockedByWildcard = blocked;
	}
	
	public boolean getBlockedByWildcard()
	{
		return blockedByWildcard;
	}
	
	public void setMeldsAdded( boolean added )
	{
		meldsAdded = added;
	}
	
	public boolean getMeldsAdded()
	{
		return meldsAdded;
	}

	/**
	 * redThreeCount and redThreesAdded are separate counters, each with its own setter and
	 * increment.
	 */
	public void incrementRedThreeCount()
	{
		redThreeCount++;
	}
	
	public void setRedThreeCount( int count )
	{
		redThreeCount = count;
	}
	
	public int getRedThreeCount()
	{
		return redThreeCount;
	}

	public void setRedThreesAdded( int count )
	{
		redThreesAdded = count;
	}
	
	public void incrementRedThreeAdded()
	{
		redThreesAdded++;
	}
	
	public int getRedThreesAdded()
	{
		return redThreesAdded;
	}

	// The wait flag shares its storage with newCardSelected.
	public void setWaitFlag( boolean waiting )
	{
		newCardSelected = waiting;
	}
	
	public boolean getWaitFlag()
	{
		return newCardSelected;
	}

	public void setVirtualOpponent( boolean opponent )
	{
		virtualOpponent = opponent;
	}
	
	public boolean getVirtualOpponent()
	{
		return virtualOpponent;
	}

	public void setFirstGo( int index, boolean firstGoValue )
	{
		firstGo[ index ] = firstGoValue;
	}
	
	public boolean getFirstGo( int index )
	{
		return firstGo[ index ];
	}

	/**
	 * Variant 0 sets 13 cards to deal and one canasta to go out; any other value sets 15 cards and
	 * two canastas. Calling setNumberOfCardsToDeal or setNumberOfCanastasToGoOut afterwards
	 * overrides these values, and a later setVariant call overwrites such overrides.
	 */
	public void setVariant( int value )
	{
		variant = value;
		if ( variant == 0 )
		{
			setNumberOfCardsToDeal( 13 );
			setNumberOfCanastasToGoOut( 1 );
		}
		else
		{
			setNumberOfCardsToDeal( 15 );
			setNumberOfCanastasToGoOut( 2 );
		}
	}
	
	public int getVariant()
	{
		return variant;
	}
	
	public void setNumberOfCanastasToGoOut( int count )
	{
		numberOfCanastasToGoOut = count;
	}
	
	public int getNumberOfCanastasToGoOut()
	{
		return numberOfCanastasToGoOut;
	}
	
	public void setNumberOfCardsToDeal( int count )
	{
		numberOfCardsToDeal = count;
	}
	
	public int getNumberOfCardsToDeal()
	{
		return numberOfCardsToDeal;
	}
	
	public void setSkillLevel( int level )
	{
		skillLevel = level;
	}
	
	public int getSkillLevel()
	{
		return skillLevel;
	}
	
	public void setOnlineGame( boolean online )
	{
		onlineGame = online;
	}
	
	public boolean getOnlineGame()
	{
		return onlineGame;
	}
	
	public void setMoveVerbosity( int verbosity )
	{
		moveVerbosity = verbosity;
	}
	
	public int getMoveVerbosity()
	{
		return moveVerbosity;
	}
	
}
