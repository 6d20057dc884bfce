package uk.co.fennemex.canastaroyalefree;

import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This is a class that manages Melds (Sequences of a same card)
 * It extends DisplayHand, so inherits all the functionality from there
 * A unique feature is that holds provisional cards, which are
 * exchanged for the normal Card status once a meld has been made
 * If the game requires undo then its best to remove provisional
 * cards upon command. Use removeProvisionalCards() as a shortcut
 * 
 */
public class DisplayMelds extends DisplayHand implements Serializable{
    
    /**
     * These are the return codes of the addCardToMeld methods. NULL (-1) means the card was not
     * added.
     */
    private static int NULL = -1;
    private static int MELD_CREATED = 0;
    private static int MELD_ADDED = 1;
    private static int CANASTA_CREATED = 2;

    private boolean meldsAvailable = false;
    private int status = -1;
    
    DisplayMelds(ImageView[][] iv){
        super(iv);
    }
    
    /**
     * Any added card makes available() true. Nothing in this class sets it back to false.
     */
    @Override
    public void addCard(DisplayCard dc){
        super.addCard(dc);
        meldsAvailable = true;
    }

    /**
     * A card with status 0 becomes provisional (1) so that removeProvisionalCards can undo it.
     * Cards with any other status keep it. A set reaching exactly 7 cards reports CANASTA_CREATED.
     * An eighth card reports MELD_ADDED.
     */
    public int addCardToMeld(DisplayCard dc, int set){
        int retVal = NULL;
        
        boolean newMeld = true;
        
        
       
        // If card has normal status (0), mark it as provisional (1)
        if(dc.getStatus() == 0) dc.setStatus(1);
        
        //Will it create a meld, or add to one?
        if(super.contains(set)) newMeld = false;
        
        // Add to meld
        if(super.addCard(dc, set)){
            meldsAvailable = true;
            if(newMeld) retVal = MELD_CREATED;
            else retVal = MELD_ADDED;
            
            // Is it a canasta
            if(super.numberOf(set) == 7) retVal = CANASTA_CREATED;
        }
        return retVal;
    }
    
    /**
     * Works like addCardToMeld but never changes card status, so restored cards keep the status
     * they were saved with.
     */
    public int addCardToMeldAfterRestore(DisplayCard dc, int set){
        int retVal = NULL;
        
        boolean newMeld = true;
        
        //Will it create a meld, or add to one?
        if(super.contains(set)) newMeld = false;
        
        // Add to meld
        if(super.addCard(dc, set)){
            meldsAvailable = true;
            if(newMeld) retVal = MELD_CREATED;
            else retVal = MELD_ADDED;
            
            // Is it a canasta
            if(super.numberOf(set) == 7) retVal = CANASTA_CREATED;
        }
        return retVal;
    }    
    
    public boolean available(){
        return meldsAvailable;
    }
    
    /**
     * At most 3 wilds are allowed, and naturals must be at least equal to wilds after the
     * addition. For example, a set of 2 naturals and 1 wild can take one more wild (2 against 2)
     * but not two (2 against 3).
     */
    public boolean validMixToAdd(int set, int wildsToAdd, int naturalsToAdd){
        boolean retVal = false;
        if((numberOfWilds(set) + wildsToAdd <= 3)&&(numberOfNaturals(set) + naturalsToAdd >= numberOfWilds(set) + wildsToAdd)) retVal = true;
        return retVal;
    }

    public void removeProvisionalCards(){
        super.removeCardsByStatus(1);
    }
    
    public int numberOfCanastas(){
        int retVal = 0;
        
        for(int i=0;i<super.getNumberOfSetsInHand(); i++){
            // A column of more than 6 cards, that is seven or more, counts as a canasta.
            if (super.getNumberOfCardsInColumn(i) > 6) retVal++;
        }
        return retVal;
    }
    
    public boolean isCanasta(int set){
        boolean retVal = false;
        
        if(super.numberOf(set) > 6) retVal = true;
        return retVal;
    }
    
    /**
     * Adds 500 for each canasta with no wilds and 300 for one with wilds, on top of the card
     * values. For example, a natural canasta worth 80 in cards totals 580.
     */
    public int totalPointsValue(){
        int retVal = super.getTotalValue();
        for(int i=0;i<super.getNumberOfSetsInHand();i++){
            //Check for canastas
            if(isCanasta(super.getSet(i).getValue())){
                if(super.numberOfWilds(super.getSet(i).getValue())== 0) retVal += 500;
                else retVal += 300;
            }
        }
        return retVal;
    }
    
    /**
     * Produces one Cards per set, in set order, holding the same Card objects as the display.
     */
    public ArrayList<Cards> getMeldsAsCards(){
        ArrayList<Cards> melds = new ArrayList<Cards>();
        
        for(int i=0;i<super.getNumberOfSetsInHand();i++){
                DisplaySet set = super.getSet(i);
                ArrayList<DisplayCard> dc = set.getAllCards();
                Cards meld = new Cards();
                
                for(int j=0;j<dc.size();j++){
                    meld.add(dc.get(j).getCard());
                }
                 melds.add(meld);
        }
        return melds;
    }
    
    /**
     * The argument is the set's position. A position out of range returns false.
     */
    public boolean isNaturalCanasta(int set){
        boolean retVal = false;
        
        try{
            if(super.getNumberOfSetsInHand() > set){
                if((super.getSet(set).getNumberOfNaturals() > 6)&&(super.getSet(set).getNumberOfWilds() == 0)){
                    retVal = true;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return retVal;
    }
    
    public boolean isMixedCanasta(int set){
        boolean retVal = false;
        
        try{
            if(super.getNumberOfSetsInHand() > set){
                int numberOfNaturals = super.getSet(set).getNumberOfNaturals();
                int numberOfWilds = super.getSet(set).getNumberOfWilds();
                if((numberOfNaturals + numberOfWilds > 6)&&(numberOfWilds > 0)){
                    retVal = true;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return retVal;
    }
    
    public int getNumberOfNaturalCanastas(){
        int retVal = 0;
        
        for(int i=0;i<super.getNumberOfSetsInHand();i++){
            if(isNaturalCanasta(i)) retVal++;
        }
        return retVal;
    }
    
    public int getNumberOfMixedCanastas(){
        int retVal = 0;
        
        for(int i=0;i<super.getNumberOfSetsInHand();i++){
            if(isMixedCanasta(i)) retVal++;
        }
        return retVal;
    }
    
}
