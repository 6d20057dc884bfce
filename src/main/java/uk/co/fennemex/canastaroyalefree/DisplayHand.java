/*
 * Keeps one player's cards sorted into thirteen value sets (aces, threes through kings, and a
 * wildcard set that takes values 1 and 13), plus a separate holder for red threes. The set fields
 * own the cards. The hand list is a derived view that holds only the non-empty sets in ascending
 * value order. Only reset rebuilds that view, and it also decides which row of image views each
 * set draws into. Methods that take a card value reach a field through a switch, while methods
 * that take a column index read the hand list. Column-based methods therefore see added or removed
 * cards only after reset has run.
 */
package uk.co.fennemex.canastaroyalefree;

import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

public class DisplayHand implements Serializable{
	
	/**
	 * Each set field is created once in the constructor and never replaced. Cards move in and out
	 * of it, so a set keeps its identity while it is empty and absent from hand.
	 */
	private DisplaySet aces;
	private DisplaySet threes;
	private DisplaySet fours;
	private DisplaySet fives;
	private DisplaySet sixes;
	private DisplaySet sevens;
	private DisplaySet eights;
	private DisplaySet nines;
	private DisplaySet tens;
	private DisplaySet jacks;
	private DisplaySet queens;
	private DisplaySet kings;
	private DisplaySet wildcards;
	/**
	 * Holds the non-empty sets in ascending value order, so a position here is a display column.
	 * Only reset rebuilds it; adding or removing cards leaves it stale until reset runs.
	 */
	private LinkedList <DisplaySet> hand;
	public Logger logger;
	
	/**
	 * Red threes are kept apart from the thirteen sets and are never in hand, so column queries,
	 * totals and listAllCards skip them. removeCardsByStatus, updateCardStatus and getCards do
	 * include them.
	 */
	private RedThrees redThrees;

	// Views are not serialized: a deserialized hand holds the cards alone.
	private transient ImageView [][] buttonImages;
	
	/**
	 * Needs at least thirteen rows of views; row k starts with the k-th set in value order, aces
	 * first and wildcards last. The numbers passed are set values, which skip 1 because value 1
	 * cards are filed under the wildcard set 13.
	 */
	public DisplayHand (ImageView [][] buttonImages){
		
		this.buttonImages = buttonImages;
		hand = new LinkedList<DisplaySet>();
		aces          = new DisplaySet (0, buttonImages[0]);
		threes        = new DisplaySet (2, buttonImages[1]);
		fours         = new DisplaySet (3, buttonImages[2]);
		fives         = new DisplaySet (4, buttonImages[3]);
		sixes         = new DisplaySet (5, buttonImages[4]);
		sevens        = new DisplaySet (6, buttonImages[5]);	
		eights        = new DisplaySet (7, buttonImages[6]);
		nines         = new DisplaySet (8, buttonImages[7]);
		tens          = new DisplaySet (9, buttonImages[8]);
		jacks         = new DisplaySet (10, buttonImages[9]);
		queens        = new DisplaySet (11, buttonImages[10]);
		kings         = new DisplaySet (12, buttonImages[11]);
		wildcards     = new DisplaySet (13, buttonImages[12]);	
		redThrees = new RedThrees ();
		logger = new Logger (false);
	}//Constructor
	
	/**
	 * Initially adds the card to the list
	 * @param dc
	 */
	public void addCard (DisplayCard dc) {
		
		// Files the card by its own value with no check and no reset. Values 1 and 13 both land in
		// wildcards, and a value outside 0 to 13 matches no case, so the card is dropped silently.
		switch (dc.getValue()) {
			case 0:
				aces.addCard (dc);
				break;
			case 1:
				wildcards.addCard (dc);
				break;
			case 2:
				threes.addCard (dc);
				break;
			case 3:
				fours.addCard (dc);
				break;
			case 4:
				fives.addCard (dc);
				break;
			case 5:
				sixes.addCard (dc);
				break;
			case 6:
				sevens.addCard (dc);
				break;
			case 7:
				eights.addCard (dc);
				break;
			case 8:
				nines.addCard (dc);
				break;
			case 9:
				tens.addCard (dc);
				break;
			case 10:
				jacks.addCard (dc);
				break;
			case 11:
				queens.addCard (dc);
				break;
			case 12:
				kings.addCard (dc);
				break;
			case 13: 
				wildcards.addCard (dc);
				break;
		}//switch
	}//addCard
	
	/**
	 * Adds the card to the given set
	 * @param dc
	 * @param value
	 */
	public boolean addCard (DisplayCard dc, int value) {
		// Returns true when the value test passes and false otherwise; the set's own answer from
		// addCard is ignored, unlike in addCardToMixedHand. Example: a card of value 5 offered for
		// value 5 goes to sixes, while for value 7 it gives false and nothing changes. No reset
		// runs.
		boolean retVal = false;
		
		// A card of value 1 or 13 may join any set, while any other card only joins the set of its
		// own value. Value 1 or 13 sends the card to the wildcard set.
		if ((dc.getValue() == 13) || 
			(dc.getValue() == 1) ||
			(dc.getValue() == value)) {
			retVal = true; 
			// A wild card with a value outside 0 to 13 still gives true, though no set takes it.
			switch (value) {
				case 0:
					aces.addCard (dc);
					break;
				case 1:
					wildcards.addCard (dc);
					break;
				case 2:
					threes.addCard (dc);
					break;
				case 3:
					fours.addCard (dc);
					break;
				case 4:
					fives.addCard (dc);
					break;
				case 5:
					sixes.addCard (dc);
					break;
				case 6:
					sevens.addCard (dc);
					break;
				case 7:
					eights.addCard (dc);
					break;
				case 8:
					nines.addCard (dc);
					break;
				case 9:
					tens.addCard (dc);
					break;
				case 10:
					jacks.addCard (dc);
					break;
				case 11:
					queens.addCard (dc);
					break;
				case 12:
					kings.addCard (dc);
					break;
				case 13: 
					wildcards.addCard (dc);
					break;
			}//switch
		}//if
		
		return retVal;
	}//addCard
	
	/**
	 * Unlike addCard, passes on the set's own answer, then rebuilds hand so that column-based
	 * methods see the card at once. reset runs even when the set refused the card, and a value
	 * outside 0 to 13 gives false.
	 */
	public boolean addCardToMixedHand (DisplayCard dc) {
		boolean retVal = false;
		switch (dc.getValue()) {
			case 0:
				retVal = aces.addCard (dc);
				break;
			case 1:
				retVal = wildcards.addCard (dc);
				break;
			case 2:
				retVal = threes.addCard (dc);
				break;
			case 3:
				retVal = fours.addCard (dc);
				break;
			case 4:
				retVal = fives.addCard (dc);
				break;
			case 5:
				retVal = sixes.addCard (dc);
				break;
			case 6:
				retVal = sevens.addCard (dc);
				break;
			case 7:
				retVal = eights.addCard (dc);
				break;
			case 8:
				retVal = nines.addCard (dc);
				break;
			case 9:
				retVal = tens.addCard (dc);
				break;
			case 10:
				retVal = jacks.addCard (dc);
				break;
			case 11:
				retVal = queens.addCard (dc);
				break;
			case 12:
				retVal = kings.addCard (dc);
				break;
			case 13: 
				retVal = wildcards.addCard (dc);
				break;
		}//switch
		reset ();
		return retVal;
	}//addCardToMixedHand
	
	
	/**
	 * Adds the card to its set and returns the coordinates
	 * @param dc the card to add
	 * @return the coordinates
	 */
	public Coordinates addCardFromDeck (DisplayCard dc) {

		// y is the new card's row: the set's size after the add, minus one, so the first card of a
		// set gets row 0.
		int y = 0;
		switch (dc.getValue()) {
		case 0:
			aces.addCard (dc);
			y = aces.size() - 1;
			break;
		case 1:
			wildcards.addCard (dc);
			y = wildcards.size () - 1;
			break;
		case 2:
			threes.addCard (dc);
			y = threes.size() - 1;
			break;
		case 3:
			fours.addCard (dc);
			y = fours.size() - 1;
			break;
		case 4:
			fives.addCard (dc);
			y = fives.size() - 1;
			break;
		case 5:
			sixes.addCard (dc);
			y = sixes.size() - 1;
			break;
		case 6:
			sevens.addCard (dc);
			y = sevens.size() - 1;
			break;
		case 7:
			eights.addCard (dc);
			y = eights.size() - 1;
			break;
		case 8:
			nines.addCard (dc);
			y = nines.size() - 1;
			break;
		case 9:
			tens.addCard (dc);
			y = tens.size() - 1;
			break;
		case 10:
			jacks.addCard (dc); 
			y = jacks.size() - 1;
			break;
		case 11:
			queens.addCard (dc);
			y = queens.size() - 1;
			break;
		case 12:
			kings.addCard (dc);
			y = kings.size() - 1;
			break;
		case 13: 
			wildcards.addCard (dc);
			y = wildcards.size() - 1;
			break;
		}//switch
		
		// Twos are placed with the wildcard set
		int value = (dc.getValue() == 1 ? 13 : dc.getValue());
		
		// x counts the sets in hand whose value is below the card's and stops at the first that is
		// not, which relies on hand being in ascending order. hand is not rebuilt here, so for a
		// card that opens a new set, x is the column that set takes after the next reset. Example:
		// hand holds aces (0), fives (4) and kings (12); a card of value 5 passes 0 and 4 and
		// stops at 12, giving x = 2.
		int x = 0;
		for (int i = 0; ((i < hand.size()) && (hand.get (i).getValue() < value)); i++, x++);
		
		Coordinates coords = new Coordinates (x, y);
		
		return coords;
	}//addCardFromDeck
	
	public void addRedThree (DisplayCard dc) {
		// Red threes go only to their own holder, never into a value set or the hand list.
		redThrees.addCard (dc);
	}//addRedThree
	
	public RedThrees getRedThrees () {return redThrees;}//getRedThrees
	
	/**
	 * Resets the hand order and all separate sets from the hand
	 */
	public void reset () {

		// Rows of views are handed out to non-empty sets only, so a set's row equals its column,
		// and emptied sets drop out and shift later ones left. Example: with only aces and kings
		// holding cards, aces take row 0 and kings row 1. After deserialization buttonImages is
		// null, so setImages must run before any reset that finds a non-empty set.
		int i = 0;
		hand.clear();
		if ((aces != null) && (aces.size() > 0)) { 
			aces.setImageViews (buttonImages[i], i++); 
			hand.add (aces);
		}
		if ((threes != null) && (threes.size() > 0)) { 
			threes.setImageViews (buttonImages[i], i++); 
			hand.add (threes);
		}
		if ((fours != null) && (fours.size() > 0)) { 
			fours.setImageViews (buttonImages[i], i++); 
			hand.add (fours);
		}
		if ((fives != null) && (fives.size() > 0)) { 
			fives.setImageViews (buttonImages[i], i++); 
			hand.add (fives);
		}
		if ((sixes != null) && (sixes.size() > 0)) { 
			sixes.setImageViews (buttonImages[i], i++); 
			hand.add (sixes);
		}
		if ((sevens != null) && (sevens.size() > 0)) { 
			sevens.setImageViews (buttonImages[i], i++); 
			hand.add (sevens);
		}
		if ((eights != null) && (eights.size() > 0)) { 
			eights.setImageViews (buttonImages[i], i++); 
			hand.add (eights);
		}
		if ((nines != null) && (nines.size() > 0)) { 
			nines.setImageViews (buttonImages[i], i++); 
			hand.add (nines);
		}
		if ((tens != null) && (tens.size() > 0)) { 
			tens.setImageViews (buttonImages[i], i++); 
			hand.add (tens);
		}
		if ((jacks != null) && (jacks.size() > 0)) { 
			jacks.setImageViews (buttonImages[i], i++); 
			hand.add (jacks);
		}
		if ((queens != null) && (queens.size() > 0)) { 
			queens.setImageViews (buttonImages[i], i++); 
			hand.add (queens);
		}
		if ((kings != null) && (kings.size() > 0)) { 
			kings.setImageViews (buttonImages[i], i++); 
			hand.add (kings);
		}
		if ((wildcards != null) && (wildcards.size() > 0)) { 
			// No increment, since wildcards is the last set.
			wildcards.setImageViews (buttonImages[i], i); 
			hand.add (wildcards);
		}
	}//reset
		
	public DisplayCard getCardAt (int column, int row) {
		DisplayCard dc = null;
		
		// A labeled loop that runs once, so break hand ends the search at the first set that
		// returns a card. Sets are asked in value order with wildcards last, and null comes back
		// if none answers.
		hand:
		for (int i = 0; i < 1; i++) {
			dc = aces.get (column, row);
			if (dc != null) break hand;			
			dc = threes.get (column, row);
			if (dc != null) break hand;			
			dc = fours.get (column, row);
			if (dc != null) break hand;			
			dc = fives.get (column, row);			
			if (dc != null) break hand;			
			dc = sixes.get (column, row);		
			if (dc != null) break hand;			
			dc = sevens.get (column, row);			
			if (dc != null) break hand;			
			dc = eights.get (column, row);		
			if (dc != null) break hand;			
			dc = nines.get (column, row);
			if (dc != null) break hand;			
			dc = tens.get (column, row);			
			if (dc != null) break hand;			
			dc = jacks.get (column, row);			
			if (dc != null) break hand;			
			dc = queens.get (column, row);			
			if (dc != null) break hand;			
			dc = kings.get (column, row);			
			if (dc != null) break hand;			
			dc = wildcards.get (column, row);
			if (dc != null) break hand;			
		}
		return dc;
	}//getCardAt
	
	public DisplayCard removeCardAt (int column, int row) {
		DisplayCard dc = null;
		// Same single-pass search as getCardAt, but the first set that returns a card has removed
		// it, so at most one card leaves. hand is not reset, so an emptied set stays listed until
		// reset runs.
		hand:
		for (int i = 0; i < 1; i++) {
			dc = aces.remove (column, row);
			if (dc != null) break hand;			
			dc = threes.remove (column, row);
			if (dc != null) break hand;			
			dc = fours.remove (column, row);
			if (dc != null) break hand;			
			dc = fives.remove (column, row);			
			if (dc != null) break hand;			
			dc = sixes.remove (column, row);		
			if (dc != null) break hand;			
			dc = sevens.remove (column, row);			
			if (dc != null) break hand;			
			dc = eights.remove (column, row);		
			if (dc != null) break hand;			
			dc = nines.remove (column, row);
			if (dc != null) break hand;			
			dc = tens.remove (column, row);			
			if (dc != null) break hand;			
			dc = jacks.remove (column, row);			
			if (dc != null) break hand;			
			dc = queens.remove (column, row);			
			if (dc != null) break hand;			
			dc = kings.remove (column, row);			
			if (dc != null) break hand;			
			dc = wildcards.remove (column, row);
			if (dc != null) break hand;			
		}
		return dc;	
	}//removeCardAt
	
	public void markCardForRemoval (int column, int row) {
		// Marks in at most one set, since the first markForRemoval that returns true ends the
		// search. Nothing is removed until removeMarkedCards.
		hand:
		for (int i = 0; i < 1; i++) {			
			if (aces.markForRemoval (column, row)) break hand;			
			if (threes.markForRemoval (column, row)) break hand;			
			if (fours.markForRemoval (column, row)) break hand;			
			if (fives.markForRemoval (column, row)) break hand;			
			if (sixes.markForRemoval (column, row)) break hand;			
			if (sevens.markForRemoval (column, row)) break hand;			
			if (eights.markForRemoval (column, row)) break hand;			
			if (nines.markForRemoval (column, row)) break hand;			
			if (tens.markForRemoval (column, row)) break hand;			
			if (jacks.markForRemoval (column, row)) break hand;			
			if (queens.markForRemoval (column, row)) break hand;			
			if (kings.markForRemoval (column, row)) break hand;			
			if (wildcards.markForRemoval (column, row)) break hand;			
		}	
	}//markCardForRemoval
	
	public void removeMarkedCards () {
		// Goes over all thirteen fields rather than hand, so it works even when hand is stale. Red
		// threes are not touched, unlike in removeCardsByStatus.
		aces.removeMarkedCards ();
		threes.removeMarkedCards ();
		fours.removeMarkedCards ();
		fives.removeMarkedCards ();
		sixes.removeMarkedCards ();
		sevens.removeMarkedCards ();
		eights.removeMarkedCards ();
		nines.removeMarkedCards ();
		tens.removeMarkedCards ();
		jacks.removeMarkedCards ();
		queens.removeMarkedCards ();
		kings.removeMarkedCards ();
		wildcards.removeMarkedCards ();
	}//removeMarkedCards
	
	public void removeCardsByStatus (int status) {
		// Applies to all thirteen sets and to the red threes. hand is not rebuilt here.
		aces.removeCardsByStatus (status);
		threes.removeCardsByStatus (status);
		fours.removeCardsByStatus (status);
		fives.removeCardsByStatus (status);
		sixes.removeCardsByStatus (status);
		sevens.removeCardsByStatus (status);
		eights.removeCardsByStatus (status);
		nines.removeCardsByStatus (status);
		tens.removeCardsByStatus (status);
		jacks.removeCardsByStatus (status);
		queens.removeCardsByStatus (status);
		kings.removeCardsByStatus (status);
		wildcards.removeCardsByStatus (status);
		redThrees.removeCardsByStatus (status);
	}//removeCardsByStatus

	public void updateCardStatus (int oldStatus, int newStatus) {
		// Same coverage as removeCardsByStatus, red threes included.
		aces.updateCardStatus (oldStatus, newStatus);
		threes.updateCardStatus (oldStatus, newStatus);
		fours.updateCardStatus (oldStatus, newStatus);
		fives.updateCardStatus (oldStatus, newStatus);
		sixes.updateCardStatus (oldStatus, newStatus);
		sevens.updateCardStatus (oldStatus, newStatus);
		eights.updateCardStatus (oldStatus, newStatus);
		nines.updateCardStatus (oldStatus, newStatus);
		tens.updateCardStatus (oldStatus, newStatus);
		jacks.updateCardStatus (oldStatus, newStatus);
		queens.updateCardStatus (oldStatus, newStatus);
		kings.updateCardStatus (oldStatus, newStatus);
		wildcards.updateCardStatus (oldStatus, newStatus);
		redThrees.updateCardStatus (oldStatus, newStatus);
	}//updateCardStatus
	
	public int numberOf (int value) {
		// -1 marks a value with no case here, including 1 because wild cards are counted under 13.
		// An existing but empty set gives 0 instead.
		int number = -1;
		switch (value) {
			case 0:
				number = aces.size();
				break;
			case 2:
				number = threes.size ();
				break;
			case 3:
				number = fours.size();
				break;
			case 4:
				number = fives.size();
				break;
			case 5:
				number = sixes.size ();
				break;
			case 6:
				number = sevens.size();
				break;
			case 7:
				number = eights.size();
				break;
			case 8:
				number = nines.size ();
				break;
			case 9:
				number = tens.size();
				break;
			case 10:
				number = jacks.size();
				break;
			case 11:
				number = queens.size ();
				break;
			case 12:
				number = kings.size();
				break;
			case 13: 
				number = wildcards.size();
				break;
		}//switch
		
		return number;
	}//numberOf
	
	public int pointsValueOf (int value) {
		// Same routing and -1 fallback as numberOf, so a caller summing results must leave out any
		// -1.
		int number = -1;
		switch (value) {
			case 0:
				number = aces.pointsValue();
				break;
			case 2:
				number = threes.pointsValue ();
				break;
			case 3:
				number = fours.pointsValue();
				break;
			case 4:
				number = fives.pointsValue();
				break;
			case 5:
				number = sixes.pointsValue ();
				break;
			case 6:
				number = sevens.pointsValue();
				break;
			case 7:
				number = eights.pointsValue();
				break;
			case 8:
				number = nines.pointsValue ();
				break;
			case 9:
				number = tens.pointsValue();
				break;
			case 10:
				number = jacks.pointsValue();
				break;
			case 11:
				number = queens.pointsValue ();
				break;
			case 12:
				number = kings.pointsValue();
				break;
			case 13: 
				number = wildcards.pointsValue();
				break;
		}//switch
		
		return number;
	}//pointsValueOf
	
	/**
	 * Returns the total value of the hand
	 * @return the total value of the hand
	 */
	public int totalValue () {
		int retVal = 0;
		
		for (int i = 0; i < (hand.size()); i++) retVal = retVal + hand.get (i).pointsValue(); 
		
		return retVal;
	}//totalValue
	
	public int getNumberOfWilds (int i) {
		int retVal = 0;
		// Here i is a column in hand, not a card value; a column past the end gives 0.
		// numberOfWilds takes a value instead.
		if (hand.size() > i) retVal = hand.get (i).getNumberOfWilds();
		return retVal;
	}//getNumberOfWilds
	
	public int getNumberOfNaturals (int i) {
		int retVal = 0;
		// Column-based like getNumberOfWilds, with 0 past the end.
		if (hand.size() > i) retVal = hand.get (i).getNumberOfNaturals();
		return retVal;
	}//getNumberOfNaturals
	
	public int numberOfWilds (int value) {
		// Value-based counterpart of getNumberOfWilds. It starts at 0, so value 1 and unknown
		// values give 0 rather than -1 as in numberOf.
		int number = 0;
		switch (value) {
			case 0:
				number = aces.getNumberOfWilds();
				break;
			case 2:
				number = threes.getNumberOfWilds ();
				break;
			case 3:
				number = fours.getNumberOfWilds();
				break;
			case 4:
				number = fives.getNumberOfWilds();
				break;
			case 5:
				number = sixes.getNumberOfWilds ();
				break;
			case 6:
				number = sevens.getNumberOfWilds();
				break;
			case 7:
				number = eights.getNumberOfWilds();
				break;
			case 8:
				number = nines.getNumberOfWilds ();
				break;
			case 9:
				number = tens.getNumberOfWilds();
				break;
			case 10:
				number = jacks.getNumberOfWilds();
				break;
			case 11:
				number = queens.getNumberOfWilds ();
				break;
			case 12:
				number = kings.getNumberOfWilds();
				break;
			case 13: 
				number = wildcards.getNumberOfWilds();
				break;
		}//switch
		
		return number;
	}//numberOfWilds
	
	public int numberOfNaturals (int value) {
		// Same routing and 0 fallback as numberOfWilds.
		int number = 0;
		switch (value) {
			case 0:
				number = aces.getNumberOfNaturals();
				break;
			case 2:
				number = threes.getNumberOfNaturals();
				break;
			case 3:
				number = fours.getNumberOfNaturals();
				break;
			case 4:
				number = fives.getNumberOfNaturals();
				break;
			case 5:
				number = sixes.getNumberOfNaturals();
				break;
			case 6:
				number = sevens.getNumberOfNaturals();
				break;
			case 7:
				number = eights.getNumberOfNaturals();
				break;
			case 8:
				number = nines.getNumberOfNaturals();
				break;
			case 9:
				number = tens.getNumberOfNaturals();
				break;
			case 10:
				number = jacks.getNumberOfNaturals();
				break;
			case 11:
				number = queens.getNumberOfNaturals();
				break;
			case 12:
				number = kings.getNumberOfNaturals();
				break;
			case 13: 
				number = wildcards.getNumberOfNaturals();
				break;
		}//switch
		
		return number;
	}//numberOfNaturals
	
	public DisplayCard removeByValue (int suit, int value) {
		
		// Goes to the set for value and asks it with the same suit and value. Values 1 and 13 both
		// search wildcards, and a value outside 0 to 13 gives null.
		DisplayCard dc = null;
		
		switch (value) {
			case 0:
				dc = aces.removeByValue (suit, value);
				break;
			case 1:
				dc = wildcards.removeByValue (suit, value);
				break;
			case 2:
				dc = threes.removeByValue (suit, value);
				break;
			case 3:
				dc = fours.removeByValue (suit, value);
				break;
			case 4:
				dc = fives.removeByValue (suit, value);
				break;
			case 5:
				dc = sixes.removeByValue (suit, value);
				break;
			case 6:
				dc = sevens.removeByValue (suit, value);
				break;
			case 7:
				dc = eights.removeByValue (suit, value);
				break;
			case 8:
				dc = nines.removeByValue (suit, value);
				break;
			case 9:
				dc = tens.removeByValue (suit, value);
				break;
			case 10:
				dc = jacks.removeByValue (suit, value);
				break;
			case 11:
				dc = queens.removeByValue (suit, value);
				break;
			case 12:
				dc = kings.removeByValue (suit, value);
				break;
			case 13:
				dc = wildcards.removeByValue (suit, value);
				break;
		}		
		return dc;
	}//removeByValue
	
	public ArrayList<DisplayCard> listCardsByStatus (int status) {
		// Reads hand rather than the fields, so a stale hand hides cards added since the last
		// reset. Results come in column order, with red threes excluded.
		ArrayList<DisplayCard> list       = new ArrayList<DisplayCard>();
		ArrayList<DisplayCard> tmpList = new ArrayList<DisplayCard> ();
		for (int i = 0; i < hand.size(); i++) {
			tmpList = hand.get(i).getAllCards();
			for (int j = 0; j < tmpList.size(); j++) 
				if (tmpList.get (j).getStatus() == status) list.add (tmpList.get(j));
		}//for
		return list;
	}//listCardsByStatus
	
	public ArrayList<DisplayCard> listAllCards () {
		// Same walk as listCardsByStatus, without the status filter.
		ArrayList<DisplayCard> list      = new ArrayList<DisplayCard> ();
		ArrayList<DisplayCard> tmpList = new ArrayList<DisplayCard> ();
		for (int i = 0; i < hand.size(); i++) {
			tmpList = hand.get(i).getAllCards();
			for (int j = 0; j < tmpList.size(); j++) list.add (tmpList.get (j));
		}//for
		return list;
	}//listAllCards
	
	public boolean contains (int value) {
		
		// Counts only naturals, so a set holding wild cards alone gives false. Values 1 and 13
		// both look at the wildcard set's naturals.
		boolean retVal = false;
		
		switch (value) {
			case 0:
				if (aces.getNumberOfNaturals() > 0) retVal = true;
				break;
			case 1:
				if (wildcards.getNumberOfNaturals() > 0) retVal = true;
				break;
			case 2:
				if (threes.getNumberOfNaturals() > 0) retVal = true;
				break;
			case 3:
				if (fours.getNumberOfNaturals() > 0) retVal = true;
				break;
			case 4:
				if (fives.getNumberOfNaturals() > 0) retVal = true;
				break;
			case 5:
				if (sixes.getNumberOfNaturals() > 0) retVal = true;
				break;
			case 6:
				if (sevens.getNumberOfNaturals() > 0) retVal = true;
				break;
			case 7:
				if (eights.getNumberOfNaturals() > 0) retVal = true;
				break;
			case 8:
				if (nines.getNumberOfNaturals() > 0) retVal = true;
				break;
			case 9:
				if (tens.getNumberOfNaturals() > 0) retVal = true;
				break;
			case 10:
				if (jacks.getNumberOfNaturals() > 0) retVal = true;
				break;
			case 11:
				if (queens.getNumberOfNaturals() > 0) retVal = true;
				break;
			case 12:
				if (kings.getNumberOfNaturals() > 0) retVal = true;
				break;
			case 13:
				if (wildcards.getNumberOfNaturals() > 0) retVal = true;
				break;
		}//switch
		return retVal;
	}//contains
	

	/**
	 * The index is a position in hand, that is, a column. Any exception is printed, and the count
	 * falls back to 0.
	 */
	public int getNumberOfCardsInColumn (int column) {
		int count = 0;
		try {
			// Adds the naturals and wilds of the set in that column; a column at or past the end
			// gives 0.
			if (hand.size() > column) count = hand.get (column).getNumberOfNaturals() + hand.get(column).getNumberOfWilds();
		} catch (Exception e) {e.printStackTrace();}
		
		return count;
	}//getNumberOfCardsInColumn
	
	public int getNumberOfCardsInHand () {
		int retVal = 0;
		// Sums every column of hand, so red threes and cards added since the last reset are left
		// out.
		for (int i = 0; i < hand.size(); i++) retVal += getNumberOfCardsInColumn (i);
		return retVal;
	}//getNumberOfCardsInHand
	
	public void removeAllCards () {
		// Empties only the sets listed in hand, and hand keeps listing them until reset runs. Sets
		// outside hand are already empty only if hand is up to date.
		for (int i = 0; i < hand.size(); i++) {
			hand.get (i).clear();
		}
	}//removeAllCards
	
	public int getTotalValue () {
		// Same sum as totalValue, over hand only.
		int totalValue = 0;
		for (int i = 0; i < hand.size(); i++) {
			totalValue = totalValue + hand.get (i).pointsValue(); 
		}
		return totalValue;
	}//getTotalValue
	
	public int getNumberOfSetsInHand () {
		// Also the number of display columns, as of the last reset.
		return hand.size();
	}//getNumberOfSetsInHand
	
	public DisplaySet getSet (int i) {
		// i is a column; an index outside hand throws.
		return hand.get (i);
	}//getSet

	public Cards getCards () {
		// Collects the plain cards behind each DisplayCard in column order, then appends red
		// threes. Cards in sets that are not yet in hand are missed until reset.
		Cards cards = new Cards ();
		ArrayList<DisplayCard> dc = listAllCards ();
		int i;
		for (i = 0; i < dc.size(); i++) cards.add (dc.get (i).getCard());
		ArrayList<Card> c = redThrees.toCardArrayList();
		// The null check covers a red-three holder that returns no list.
		if ((c != null) && (c.size() > 0)) {
			for (i = 0; i < c.size(); i++) cards.add(c.get(i));
		}
		return cards;
	}//getCards
	
	public int getIndexOfSet (int v) {
		// Finds the column showing the set with value v. It gives -1 if that set is empty or hand
		// is stale.
		int retVal = -1;
		
		for (int i = 0; i < hand.size(); i++) {
			if (hand.get (i).getValue() == v) {
				retVal = i; 
				break;
			}
		}		
		return retVal;
	}//getIndexOfSet
	
	public void setImages (ImageView [][] views) {
		// Only stores the views; they take effect at the next reset, which is how views are
		// reattached after deserialization.
		buttonImages = views;
	}//setImages
}//class
