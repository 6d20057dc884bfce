/*
 * Keeps the discard pile in play order with the end of the list as the top card; getTop peeks at
 * it and getNext removes it.
 */
package uk.co.fennemex.canastaroyalefree;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * This class holds the discard pile as a list of Cards
 * 
 *
 */
public class DiscardPile implements Serializable{
    private LinkedList<Card> pile = null;
    
    public DiscardPile(){
        pile = new LinkedList<Card>();
    }
    
    public void addCard(Card c){
        // Null cards are skipped.
        if(c!= null) pile.add(c);
    }
    
    public Card getNext(){
        // On an empty pile removeLast here and getLast in getTop throw NoSuchElementException.
        return pile.removeLast();
    }
    
    public Card getTop(){
        return pile.getLast();
    }

    public Card get(int place){
        return pile.get(place);
    }
    
    public int size(){
        return pile.size();
    }
    
    public void setStatusForAllCards(int status){
        for(int i=0;i<size();i++){
            pile.get(i).setStatus(status);
        }
    }
}
