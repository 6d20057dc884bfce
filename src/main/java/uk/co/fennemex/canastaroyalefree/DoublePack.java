package uk.co.fennemex.canastaroyalefree;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Two packs of 52 plus two jokers each, 108 cards in all, dealt from the front.
 */
public class DoublePack implements Serializable
{
	private static String COPYRIGHT = "© Sam Carter 2013";
	
	private List<Card> pack;
        
    public DoublePack() 
    {
    	this.pack = new LinkedList<Card>();
    	List< Card > tmpPack = new LinkedList<Card>();
    	Random rand = new Random();
    
    	// Populate the main pack.
    	
    	for ( int packNumber = 0; packNumber < 2; packNumber++ )
    	{
    		for ( int suit = 0; suit < 4; suit++ )
    		{
    			for ( int cardNumber = 0; cardNumber < 13; cardNumber++ )
    			{
    				Card c = new Card( suit, cardNumber );
    				tmpPack.add( c );
    			}
    		}
    		// Two jokers per pack.
    		for ( int i = 0; i < 2; i++ )
    		{
    			Card c = new Card( Constants.JOKERS, 13 );
    			tmpPack.add( c );
    		}
    	}
        
    	// Shuffle the pack by randomly selecting cards from the temporary pack.
    	
        while ( tmpPack.size() > 0 )
        {
         	int index = rand.nextInt( tmpPack.size() );
        	Card c = tmpPack.remove( index );
        	pack.add( c );       		
        }
    }
    
    /**
     * Reads the layout written by getEncodedPack: byte 0 holds the count, then one encoded byte
     * per card.
     */
    public DoublePack( byte [] bytes )
    {
    	pack = new LinkedList<Card>();
    	
    	int count = bytes[ 0 ];
    	
    	for ( int i = 1; i <= count; i++ )
    	{
    		Card c = new Card( bytes[ i ] );
    		pack.add( c );
    	}
    }
        
    // Deal the next card from the pack.
    public Card dealCard()
    {
        // Returns null when the pack is empty.
        Card c = null;
        if ( pack.size() > 0 )
        {
            c = pack.remove( 0 );
        }            
        return c;
    }
    
    // Return the number of cards left in the pack.
    public int cardsLeft()
    {
        return pack.size();
    }    
    
    // Add a card to the back of the pack.
    public void addCard( Card c )
    {
        pack.add( c );
    }
    
    public byte [] getEncodedPack()
    {
        byte [] encodedPack = new byte[ pack.size() + 1 ];
        // The count must fit a signed byte (at most 127), or parseByte throws. A full pack of 108
        // gives a 109-byte array.
        encodedPack[ 0 ] = Byte.parseByte( String.valueOf(pack.size()) );
                
        for ( int i = 0; i < pack.size(); i++ )
        {
            encodedPack[ i + 1 ] = pack.get( i ).encoded();
        }
        return encodedPack;
    }
    
    public Card getCard( int i )
    {
        // Throws IndexOutOfBoundsException when i is outside 0 to cardsLeft() - 1.
        return pack.get( i );
    }
    
}
