/*
 * Holds one set of cards with its value, counts its wild and natural cards, and draws the cards
 * into up to four image views once views are attached. Every method that adds or removes cards
 * also updates those counts, so the counts match the list only while changes go through these
 * methods. Position-based calls take a column x and a row y, and they act only when x is the
 * column given to setImageViews. Selected cards are removed in two steps: markForRemoval, then
 * removeMarkedCards.
 */
package uk.co.fennemex.canastaroyalefree;

import android.view.View;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class DisplaySet implements Serializable
{
	private ArrayList < DisplayCard > cards;
	/**
	 * Transient, so it is not serialized; after deserialization the views must be supplied again
	 * through setImageViews before any image can be drawn.
	 */
	private transient ImageView [] imageViews;
	private boolean imagesUsed = false;
	/**
	 * Display column of this set. It stays -1 until setImageViews, so before then get, remove and
	 * markForRemoval match no non-negative x.
	 */
	private int column;
	private int value;
	private int numberOfWilds = 0;
	private int numberOfNaturals = 0;

	public DisplaySet(int value_)
	{
		value = value_;
		this.cards = new ArrayList < DisplayCard > ();
		column = -1;
		imagesUsed = false;
	}

	public DisplaySet(int value_, ImageView [] iv )
	{
		value = value_;
		this.cards = new ArrayList < DisplayCard > ();
		imageViews = iv;
		column = -1;
		imagesUsed = true;
	}
	
	/**
	 * Accepts any card and always returns true; nothing checks that the card fits the set's value.
	 */
	public boolean addCard( DisplayCard card )
	{
		boolean retVal = true;
		cards.add( card );
		if ( Utilities.isWild(card) )
		{
			numberOfWilds++;
		}
		else
		{
			numberOfNaturals++;
		}
		// A set valued 1 or 13 takes the value of the first card added that is neither.
		if ( ( value == 1 || value == 13 ) && 
			 ( card.getValue() != 1 && card.getValue() != 13 ) )
		{
			// For example, a set created with value 13 that then receives a 7 becomes a set of 7s;
			// later cards of value 1 or 13 leave the value unchanged.
			value = card.getValue();
		}
		
		return retVal;
	}
	
	/**
	 * Shows each card's bitmap in the view with the same index and hides the views after it up to
	 * index 3. With two cards, views 0 and 1 are visible and views 2 and 3 hidden.
	 */
	private void setImages()
	{
		if ( imagesUsed )
		{
			int i;
			for ( i = 0; i < cards.size(); i++ )
			{
				imageViews[ i ].setImageBitmap( cards.get(i).getCardImage() );
				imageViews[ i ].setVisibility( View.VISIBLE );
			}
			for ( i = cards.size(); i < 4; i++ )
			{
				imageViews[ i ].setVisibility( View.INVISIBLE );
			}
		}		
	}
	
	public int size()
	{
		return this.cards.size();
	}
	
	public int getValue()
	{
		return value;
	}
	
	/**
	 * Only this method calls setImages, so later card changes are not redrawn until views are
	 * attached again.
	 */
	public void setImageViews( ImageView [] iv, int columnNumber  )
	{
		column = columnNumber;
		imageViews = iv;
		imagesUsed = true;
		setImages();
	}
	
	public DisplayCard get( int x, int y )
	{
		DisplayCard card = null;
		if ( column == x && cards.size() > y )
		{
			card = cards.get(y);
		}
		return card;
	}
	
	public DisplayCard remove( int x, int y )
	{
		DisplayCard card = null;
		if ( column == x && cards.size() > y )
		{
			if ( Utilities.isWild( cards.get(y)) )
			{
				numberOfWilds--;
			}
			else
			{
				numberOfNaturals--;
			}
			card = cards.remove(y);
		}
		return card;
	}
	
	/**
	 * Removes at most one card, the first whose suit matches, and it acts only if the set's value
	 * equals val or val is wild. With a wild val, any card of that suit qualifies, natural or
	 * wild. Returns null when nothing matches.
	 */
	public DisplayCard removeByValue( int suit, int val )
	{
		DisplayCard dc = null;
		if ( value == val || Utilities.isWild( val ) )
		{
			for ( int i = 0; i < cards.size(); i++ )
			{
				if ( cards.get(i).getSuit() == suit && ( cards.get(i).getValue() == val || Utilities.isWild( val ) ) )
				{
					if ( Utilities.isWild(cards.get(i)) )
					{
						numberOfWilds--;
					}
					else
					{
						numberOfNaturals--;
					}
					dc = cards.remove(i);
					break;
				}
			}
		}
		return dc;
	}
	
	public boolean markForRemoval( int x, int y )
	{
		boolean retVal = true;
		if ( column == x && cards.size() > y )
		{
			cards.get(y).setSelected(true);
		}
		else
		{
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Walks from the end so that a removal does not shift cards not yet checked. The selected flag
	 * is cleared before removal so the removed card carries no stale selection.
	 */
	public void removeMarkedCards()
	{
		for ( int i = cards.size() - 1; i >= 0; i-- )
		{
			if ( cards.get(i).getSelected() )
			{
				if ( Utilities.isWild( cards.get(i)) )
				{
					numberOfWilds--;
				}
				else
				{
					numberOfNaturals--;
				}
				cards.get(i).setSelected( false );
				cards.remove(i);
			}
		}
	}

	/********************************************************************
	' Subroutine:		removeCardsByStatus
	' Description:		Remove all cards belonging to the set with the
	                    specified status, e.g. to remove all the cards
	                    that were picked up in this go.	
	' Parameters:
	'    status			Status of the cards to remove.
	'  
	'********************************************************************/
	public void removeCardsByStatus( int status )
	{
		// Walks backwards for the same reason as removeMarkedCards, but leaves each card's
		// selected flag as it is.
		for ( int i = cards.size() - 1; i >= 0; i-- )
		{
			if ( cards.get(i).getStatus() == status )
			{
				if ( Utilities.isWild( cards.get(i)) )
				{
					numberOfWilds--;
				}
				else
				{
					numberOfNaturals--;
				}
				System.out.println("DisplaySet.removeCardsByStatus() removing " + cards.get(i).getValue() + ", " + cards.get(i).getStatus() );
				cards.remove(i);
			}
		}
	}

	/********************************************************************
	' Subroutine:		updateCardStatus
	' Description:		Update the status of all cards belonging to
	                    this set with the specified status.
	' Parameters:
	'    oldStatus		Existing status.
	'   newStatus		New status.
	'  
	'********************************************************************/
	public void updateCardStatus( int oldStatus, int newStatus )
	{
		for ( int i = cards.size() - 1; i >= 0; i-- )
		{
			if ( cards.get(i).getStatus() == oldStatus )
			{
				cards.get(i).setStatus( newStatus );				
			}
		}
	}

	/********************************************************************
	' Property Function:	PointsValue
	' Description:			Calculate the points value of the cards
	                        in this set.
	' Parameters:			None.
	'  
	'********************************************************************/
	public int pointsValue()
	{
		int score = 0;
		for ( int i = 0; i < size(); i++ )
		{
			score += Utilities.getCardPointsValue( cards.get(i).getValue() ); 
		}
		return score;
	}

	public int getNumberOfWilds()
	{
		return numberOfWilds;
	}
	
	public int getNumberOfNaturals()
	{
		return numberOfNaturals;
	}

	/**
	 * Returns the live list, so cards added or removed through it are not counted in the wild and
	 * natural totals.
	 */
	public ArrayList < DisplayCard > getAllCards()
	{
		return cards;
	}
	
	public void clear()
	{
		cards.clear();
		numberOfWilds = 0;
		numberOfNaturals = 0;
	}
	
	public DisplayCard get(int i)
	{
		return cards.get(i);
	}
	
	public ArrayList<Card> toCardArrayList()
	{
		// Builds new Card objects from suit and value only, so status, selection and image are not
		// carried over.
		ArrayList< Card > cardList = new ArrayList< Card >();
		
    	for ( int i = 0; i < cards.size(); i++ )
    	{
    		Card tmpCard = new Card( cards.get(i).getSuit(), cards.get(i).getValue() );
        	cardList.add( tmpCard );
    	}
    	return cardList;
	}

	// Returns the index of the first joker (value 13), or -1 if there is none.
	public int containsJoker()
	{
		int retVal = -1;
		for ( int i = 0;  i < cards.size(); i++ )
		{
			if ( cards.get(i).getValue() == 13 )
			{
				retVal = i;
				break;
			}
		}
		return retVal;
	}

}
