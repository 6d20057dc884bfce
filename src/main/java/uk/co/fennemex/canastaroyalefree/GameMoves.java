/*
 * Static helpers that carry out melding moves and discard-pile pickups and report each meld change
 * to a MeldActivity. They use the codes returned by melds.addCardToMeld, where -1 means nothing to
 * report. Card status marks where a card came from: 2 for cards taken from the discard pile into
 * melds or hand, and 3 for the pile's top card put into a selection. Each fromDiscardPile list
 * collects the discard-pile cards a move has taken.
 */
package uk.co.fennemex.canastaroyalefree;

import java.util.ArrayList;

public class GameMoves 
{
	private static String COPYRIGHT = "© Sam Carter 2013";
	/**
	 * Sentinel meaning no result yet, compared against the codes from addCardToMeld.
	 */
	private static int NULL = -1;
	
	public static boolean addToMelds( DisplayHand hand, SelectedCards selection,
		DisplayMelds melds, MeldActivity meldActivity )
	{
	    // Add cards to melds.
		
		int result = NULL;
		int firstResult = NULL;
		int lastResult;
		int index = NULL;
	    int size = selection.size();
	    for ( int i = 0; i < size; i++ )
	    {
	    	DisplayCard dc = selection.getNext();
	    	result = melds.addCardToMeld( dc, selection.getValue() );
	        // firstResult is set only while it is still NULL, so it ends as the first code other
	        // than -1. It stays -1 only if every card returned -1.
	        if ( firstResult == NULL )
	        {
	            firstResult = result;
	        }          
	    	
	        // Cards with status 3 came from the discard pile, not the hand.
	        if ( dc.getStatus() != 3 )
	        {
	        	// Hand cards are only marked here. The discard-pile card in the selection has no
	        	// hand position to mark.
	        	hand.markCardForRemoval( dc.getPosX(), dc.getPosY() );
	        }
	    }
	    lastResult = result;
    	
    	// Report the outcome: 0 new meld, 1 added to meld, 2 new canasta.
    	
        if ( firstResult != NULL )
        {
			switch ( firstResult )
            {
		        case 0:
		        	meldActivity.meldCreated( selection.getValue() );
		            break;
		          
		        case 1:
		        	meldActivity.meldAddedTo( selection.getValue() );
		            break;
		            
		        case 2:
		        	meldActivity.canastaCreated( selection.getValue() );
		            break;
		        	
		        default:
		        	break;
		    }
        }
	    // One event is reported for the first card, plus canastaCreated if the last card made a
	    // canasta. For example, codes 1, 1, 2 fire meldAddedTo and then canastaCreated; codes in
	    // between are never reported.
	    if (firstResult != lastResult)
	    {
	        if (lastResult == 2)
	        {
	        	meldActivity.canastaCreated( selection.getValue() );	        		
	        }
	    }
	    
	    return true;
	}	

	public static boolean addDiscardToMeld( DiscardPile discardPile, DisplayMelds melds, 
			MeldActivity meldActivity, ArrayList< DisplayCard >fromDiscardPile, 
			CardImageManager imageManager )
	{
	    boolean retVal = false;
    	
	    if ( discardPile.size() > 0 )
	    {
		    // Only possible if a meld of the top card's value exists and is not
		    // yet a canasta.
		    
		    if( GameMoves.canAddTopOfDiscardPileToMelds( melds, discardPile.getTop().getValue() ) )
		    {
		    	retVal = true;

		    	// Add cards to melds.

		        int result;
		        
		        Card nextCard;
		        DisplayCard nextDisplayCard; 
	
		    	nextCard = discardPile.getNext();
		        			
		        // Status 2 and the entry in fromDiscardPile let the card be found later as one
		        // taken from the pile.
		        nextDisplayCard = new DisplayCard( nextCard, imageManager.getImage( nextCard ) );
		        nextDisplayCard.setStatus( 2 );
		        fromDiscardPile.add( nextDisplayCard );
		        
		        // Uses the card's own value, so the card joins the meld of that value already
		        // checked in canAddTopOfDiscardPileToMelds.
		        result = melds.addCardToMeld( nextDisplayCard, nextDisplayCard.getValue() );
		        melds.reset();
	        
		        if ( result != NULL )
		        {
			        switch ( result )
		            {
			        	case 0:
				        	meldActivity.meldCreated( nextDisplayCard.getValue() );
				            break;
				          
				        case 1:
				        	meldActivity.meldAddedTo( nextDisplayCard.getValue() );
				            break;
				            
				        case 2:
				        	meldActivity.canastaCreated( nextDisplayCard.getValue() );
				            break;
				        	
				        default:
				        	break;		        	
				    }
		        }
		    }
	    }		
	    return retVal;
	}

	/**
	 * Unlike addToMelds, each wild card's result is reported on its own. Every card is marked for
	 * removal from the hand whatever its result, including -1.
	 */
	public static void addWildcardsToMeld( SelectedCards selection, DisplayMelds melds,
		DisplayHand hand, int value, MeldActivity meldActivity )
	{
		int size = selection.size();
	    for ( int i = 0; i < size; i++ )
	    {
	    	DisplayCard dc = selection.getNext();
	    	int result = melds.addCardToMeld( dc, value );			
	        if ( result != NULL )
	        {
				switch ( result )
	            {
			        case 0:
			        	meldActivity.meldCreated( value );
			            break;
			          
			        case 1:
			        	meldActivity.meldAddedTo( value );
			            break;
			            
			        case 2:
			        	meldActivity.canastaCreated( value );
			            break;
			        	
			        default:
			        	break;
			    }
	        }
	        melds.reset();
	   		hand.markCardForRemoval( dc.getPosX(), dc.getPosY() );
	    }
	}
	
	private static boolean canAddTopOfDiscardPileToMelds( DisplayMelds melds, int value )
	{
	    boolean retVal = false;

	    if ( melds != null )
	    {
		    // A meld of this value must exist and hold fewer than seven cards: a count of 6 allows
		    // the add and a count of 7 does not. Null melds give false.
		    if ( melds.numberOf( value ) > 0 && melds.numberOf( value ) < 7 )
		    {
		        retVal = true;
		    }
	    }
	    return retVal;
	}

	public static void addTopOfDiscardPileToSelection( SelectedCards selection, 
			Card card, ArrayList<DisplayCard> fromDiscardPile, 
			CardImageManager imageManager )
	{
        DisplayCard dc = new DisplayCard( card, imageManager.getImage( card ) );
        // Status 3 makes addToMelds skip marking this card in the hand. The card is not taken off
        // the pile here.
        dc.setStatus( 3 );
        selection.add( dc );
        fromDiscardPile.add( dc );
	}

    public static void pickupDiscardPile( DiscardPile discardPile, 
    		DisplayHand hand, CardImageManager imageManager, GameStatusFlags flags,
    		ArrayList< DisplayCard > fromDiscardPile )
	{
	    // The size is read once, so exactly that many cards are drawn with getNext.
	    int size = discardPile.size();
	    Card nextCard;
	    DisplayCard nextDisplayCard;
	    for ( int i = 0; i < size; i++ )
	    {
	    	nextCard = discardPile.getNext();
	        nextDisplayCard = new DisplayCard( nextCard, imageManager.getImage( nextCard ) );
	        nextDisplayCard.setStatus( 2 );
        
	        // Red threes go to the hand's red-three store and are left out of fromDiscardPile;
	        // every other card joins the hand and the list.
	        if ( Utilities.isRedThree(nextDisplayCard.getCard() ) )
	        {
	        	hand.addRedThree( nextDisplayCard );
	        }
	        else
	        {
	        	hand.addCard( nextDisplayCard);
	        	fromDiscardPile.add( nextDisplayCard );
	        }
	    }
        hand.reset();
	    // Blocked by wildcard flag is now no longer required.

	    flags.setBlockedByWildcard(false);		
	}

}
