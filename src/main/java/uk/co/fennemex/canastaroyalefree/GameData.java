/*
 * Serializable holder for a game in progress: four hands, each team's melds, the card counter,
 * deck, discard pile, cards taken from that pile, current player, flags, two team scores, and team
 * and player names. Each setter stores the reference it is given, so later changes made by the
 * caller show through the getters.
 */
package uk.co.fennemex.canastaroyalefree;

import java.io.Serializable;
import java.util.ArrayList;

public class GameData implements Serializable
{
	private static String COPYRIGHT = "© Sam Carter 2014";
	private static int MAX_NUMBER_OF_TEAMS = 2;
	private static int MAX_NUMBER_OF_PLAYERS = 4;

	/**
	 * Boxed, so getGameState throws NullPointerException if it is called before setGameState,
	 * because it unboxes a null.
	 */
	private Integer gameState;
	private Cards hand1;
	private Cards hand2;
	private Cards hand3;
	private Cards hand4;
	private ArrayList< Cards > melds1;
	private ArrayList< Cards > melds2;
	private Cards cardCounter;
	private DoublePack deck;
	private Cards cardsFromDiscardPile;
	private DiscardPile discard;
	private int currentPlayer;
	private GameStatusFlags flags;
	/**
	 * Indices 0 and 1 are the two teams. setScore and getScore do no range check, so any other
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	private int [] score = new int[2];
	private MeldActivity meldActivity;
	private int scoreTeamB;
	private String [] teamName = new String[ MAX_NUMBER_OF_TEAMS ];
	private String [] playerName = new String[ MAX_NUMBER_OF_PLAYERS ];
	
	public void setGameState( int state )
	{
		gameState = state;
	}
	
	public int getGameState()
	{
		return gameState;
	}

	public void setHand1( Cards hand )
	{
		hand1 = hand;
	}
	
	public Cards getHand1()
	{
		return hand1;
	}
	
	public void setHand2( Cards hand )
	{
		hand2 = hand;
	}
	
	public Cards getHand2()
	{
		return hand2;
	}
	
	public void setHand3( Cards hand )
	{
		hand3 = hand;
	}
	
	public Cards getHand3()
	{
		return hand3;
	}
	
	public void setHand4( Cards hand )
	{
		hand4 = hand;
	}
	
	public Cards getHand4()
	{
		return hand4;
	}
	
	public void setMelds1( ArrayList< Cards > melds )
	{
		melds1 = melds;
	}
	
	public ArrayList< Cards > getMeld1()
	{
		return melds1;
	}
	
	public void setMelds2( ArrayList< Cards > melds )
	{
		melds2 = melds;
	}
	
	public ArrayList< Cards > getMeld2()
	{
		return melds2;
	}
	
	public void setCardCounter( Cards counter )
	{
		cardCounter = counter;
	}
	
	public Cards getCardCounter()
	{
		return cardCounter;
	}
	
	public void setDeck( DoublePack dp )
	{
		deck = dp;
	}
	
	public DoublePack getDeck()
	{
		return deck;
	}
	
	public void setDiscardPile( DiscardPile pile )
	{
		discard = pile;
	}
	
	public DiscardPile getDiscardPile()
	{
		return discard;
	}

	public void setCurrentPlayer( int player )
	{
		currentPlayer = player;
	}
	
	public int getCurrentPlayer()
	{
		return currentPlayer;
	}

	public void setMeldActivity( MeldActivity ma )
	{
		meldActivity = ma;
	}
	
	public MeldActivity getMeldActivity()
	{
		return meldActivity;
	}

	public void setCardsFromDiscardPile( Cards cards )
	{
		cardsFromDiscardPile = cards;
	}
	
	public Cards getCardsFromDiscardPile()
	{
		return cardsFromDiscardPile;
	}

	public void setFlags( GameStatusFlags f )
	{
		flags = f;
	}
	
	public GameStatusFlags getFlags()
	{
		return flags;
	}

	public void setScore( int team, int points )
	{
		score[ team ] = points;
	}
	
	public int getScore( int team )
	{
		return score[ team ];
	}
	
	/**
	 * An out-of-range index is ignored here and gives an empty string from getTeamName. An
	 * in-range name that was never set comes back as null.
	 */
	public void setTeamName( int index, String name )
	{
		if ( index >= 0 && index < MAX_NUMBER_OF_TEAMS )
		{ 
			teamName[ index ] = name;
		}
	}
	
	public String getTeamName( int index )
	{
		String retVal = "";
		
		if ( index >= 0 && index < MAX_NUMBER_OF_TEAMS )
		{
			retVal = teamName[ index ];
		}
		return retVal;
	}
	
	/**
	 * Same rule as the team names, for indices 0 to 3.
	 */
	public void setPlayerName( int index, String name )
	{
		if ( index >= 0 && index < MAX_NUMBER_OF_PLAYERS )
		{ 
			playerName[ index ] = name;
		}
	}
	
	public String getPlayerName( int index )
	{
		String retVal = "";
		
		if ( index >= 0 && index < MAX_NUMBER_OF_PLAYERS )
		{
			retVal = playerName[ index ];
		}
		return retVal;
	}
	
}
