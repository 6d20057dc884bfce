/*
 * Describes one move in an online game as a message: counters and hand figures, a picked-up card
 * with a flag bit for its source, red threes, melds created and added to, canastas created and a
 * discard. toMessage writes these as '@'-terminated fields in a fixed order, writing the size of
 * each list before its items. The String constructor reads them back through parseString in the
 * same order, so both must change together. Melds travel as their '^'-separated text inside one
 * field; gameId, handId and opponent are never part of the message.
 */
package uk.co.fennemex.hub.library;

import java.io.Serializable;
import java.util.ArrayList;

public class OnlineMove implements Serializable {

	private static String COPYRIGHT = "© Alex Sample 2013";
	// High bit flags the source, low seven bits hold the card
	private static int SOURCE_MASK = 0x80;
	private static int CARD_MASK = 0x7f;
	// Move info
	private String gameId;
	private String handId;
	private String opponent;
	private int moveCount;
	private int status = 0;
	private int handSize = 0;
	private int handValue = 0;
	private char FIELD_SEPARATOR = '@';
	private ArrayList<Byte> redThrees = new ArrayList<Byte>();
	private ArrayList<Meld> meldsCreated = new ArrayList<Meld>();
	private ArrayList<Meld> meldsAddedTo = new ArrayList<Meld>();
	private ArrayList<Integer> canastasCreated = new ArrayList<Integer>();
	// Move data
	private int combined;
	private byte source;
	private byte pickedUp;
	private byte discarded;
	
	public OnlineMove(){	
	}
	
	/**
	 * The byte is sign-extended to int, so (byte)0x85, which is -123, gives combined -123, source
	 * 0x80 cast to byte (-128) and pickedUp 5.
	 */
	public OnlineMove(byte card){
		combined = card;
		source = (byte) (card & SOURCE_MASK);
		pickedUp = (byte) (CARD_MASK & card);
	}
	
	public OnlineMove(String text){
		parseString(text);
	}
	
	/**
	 * setSource runs before setPickedUp, and each recomputes combined; with fromSource false the
	 * source stays 0 and combined equals the card.
	 */
	public OnlineMove(boolean fromSource, byte card){
		if (fromSource){
			setSource((byte) SOURCE_MASK);
		}
		setPickedUp(card);
	}
	
	public void setStatus(int value){
		status = value;
	}
	
	public int getStatus(){
		return status;
	}
	
	public void setHandSize(int value){
		handSize = value;
	}
	
	public int getHandSize(){
		return handSize;
	}
	
	public void setHandValue(int value){
		handValue = value;
	}
	
	public int getHandValue(){
		return handValue;
	}
	
	public int getCombined(){
		return combined;
	}
	
	public void setSource(byte value){
		source = value;
		// The source byte is sign-extended, so source -128 with pickedUp 5 gives 0xFFFFFF85, the
		// int -123, which matches what the byte constructor stores.
		combined = source | pickedUp;
	}
	
	public byte getSource(){
		return source;
	}
	
	public void setPickedUp(byte value){
		pickedUp = value;
		combined = pickedUp | source;
	}
	
	public byte getPickedUp(){
		return pickedUp;
	}
	
	public void addRedThree(byte card){
		redThrees.add(card);
	}
	
	/**
	 * Appends to any red threes already held rather than replacing them.
	 */
	public void setRedThrees(byte[] cards){
		for (int i = 0; i < cards.length; i++){
			redThrees.add(cards[i]);
		}
	}
		
	public byte[] getRedThrees(){
		byte[] cards = new byte[redThrees.size()];
		
		for (int i = 0; i < redThrees.size(); i++){
			cards[i] = redThrees.get(i).byteValue();
		}
		
		return cards;
	}
	
	public void addMeldCreated(Meld meld){
		meldsCreated.add(meld);
	}
	
	/**
	 * Returns the live list, so a caller's changes show in toMessage; after removeMeldsCreated, a
	 * list returned earlier no longer belongs to this move.
	 */
	public ArrayList<Meld> getMeldsCreated(){
		return meldsCreated;
	}
	
	public void removeMeldsCreated(){
		meldsCreated = new ArrayList<Meld>();
	}
	
	public void addMeldAddedTo(Meld meld){
		meldsAddedTo.add(meld);
	}
	
	public ArrayList<Meld> getMeldsAddedTo(){
		return meldsAddedTo;
	}
	
	public void removeMeldsAddedTo(){
		meldsAddedTo = new ArrayList<Meld>();
	}
	
	public void addCanastaCreated(int canasta){
		canastasCreated.add(Integer.valueOf(canasta));
	}
	
	/**
	 * Stores the given list itself, so later changes by the caller show up here.
	 */
	public void setCanastasCreated(ArrayList<Integer> canastas){
		canastasCreated = canastas;
	}
	
	public ArrayList<Integer> getCanastasCreated(){
		return canastasCreated;
	}
	
	/**
	 * Unboxes the argument, so a null Byte throws NullPointerException.
	 */
	public void setDiscarded(Byte value){
		discarded = value;
	}
	
	public byte getDiscarded(){
		return discarded;
	}
	
	public void setGameId(String value){
		gameId = value;
	}
	
	public String getGameId(){
		return gameId;
	}
	
	public void setHandId(String value){
		handId = value;
	}
	
	public String getHandId(){
		return handId;
	}
	
	public void setOpponent(String value){
		opponent = value;
	}
	
	public String getOpponent(){
		return opponent;
	}
	
	public void setMoveCount(int value){
		moveCount = value;
	}
	
	public int getMoveCount(){
		return moveCount;
	}
		
	public String toMessage(){
		String msg = Integer.toString(status) + FIELD_SEPARATOR;
		msg += Integer.toString(moveCount) + FIELD_SEPARATOR;
		msg += Integer.toString(handSize) + FIELD_SEPARATOR;
		msg += Integer.toString(handValue) + FIELD_SEPARATOR;
		msg += Integer.toString(combined) + FIELD_SEPARATOR;
		msg += Integer.toString(redThrees.size()) + FIELD_SEPARATOR;
		for (int i = 0; i < redThrees.size(); i++){
			msg += Byte.toString(redThrees.get(i)) + FIELD_SEPARATOR;
		}
		msg += Integer.toString(meldsCreated.size()) + FIELD_SEPARATOR;
		for (int t = 0; t < meldsCreated.size(); t++){
			msg += meldsCreated.get(t).toFormattedArray() + FIELD_SEPARATOR;
		}
		msg += Integer.toString(meldsAddedTo.size()) + FIELD_SEPARATOR;
		for (int u = 0; u < meldsAddedTo.size(); u++){
			msg += meldsAddedTo.get(u).toFormattedArray() + FIELD_SEPARATOR;
		}
		msg += Integer.toString(canastasCreated.size()) + FIELD_SEPARATOR;
		for (int x = 0; x < canastasCreated.size(); x++){
			msg += canastasCreated.get(x).toString() + FIELD_SEPARATOR;
		}
		msg += Byte.toString(discarded) + FIELD_SEPARATOR;
		
		return msg;
	}
	
	/**
	 * Each step scans from beginIndex to the next '@', converts that field and moves beginIndex
	 * past it; if no '@' remains, the field keeps its current value, so truncated text leaves the
	 * later fields at their defaults.
	 */
	private void parseString(String text){
		int beginIndex = 0;
		int numberOfRedThrees = 0;
		int numberOfNewMelds = 0;
		int numberOfUpdatedMelds = 0;
		int numberOfNewCanastas = 0;
		
		for (int i = 0; i < text.length(); i++){
			if (text.charAt(i) == FIELD_SEPARATOR){
				String tmpStr = text.substring(beginIndex, i);
				beginIndex = i + 1;
				status = Integer.parseInt(tmpStr);
				break;
			}
		}
		for (int s = beginIndex; s < text.length(); s++){
			if (text.charAt(s) == FIELD_SEPARATOR){
				String tmpStr = text.substring(beginIndex, s);
				beginIndex = s + 1;
				moveCount = Integer.parseInt(tmpStr);
				break;
			}
		}
		for (int h = beginIndex; h < text.length(); h++){
			if (text.charAt(h) == FIELD_SEPARATOR){
				String tmpStr = text.substring(beginIndex, h);
				beginIndex = h + 1;
				handSize = Integer.parseInt(tmpStr);
				break;
			}
		}
		for (int v = beginIndex; v < text.length(); v++){
			if (text.charAt(v) == FIELD_SEPARATOR){
				String tmpStr = text.substring(beginIndex, v);
				beginIndex = v + 1;
				handValue = Integer.parseInt(tmpStr);
				break;
			}
		}
		for (int j = beginIndex; j < text.length(); j++){
			if (text.charAt(j) == FIELD_SEPARATOR){
				String tmpStr = text.substring(beginIndex, j);
				beginIndex = j + 1;
				// Parsed as a byte, so the field must lie in -128 to 127, which holds for what
				// toMessage writes; the masks then split off source and card as in the byte
				// constructor.
				combined = Byte.parseByte(tmpStr);
				source = (byte) (combined & SOURCE_MASK);
				pickedUp = (byte) (combined & CARD_MASK);
				break;
			}
		}
		for (int t = beginIndex; t < text.length(); t++){
			if (text.charAt(t) == FIELD_SEPARATOR){
				String tmpStr = text.substring(beginIndex, t);
				numberOfRedThrees = Integer.parseInt(tmpStr);
				beginIndex = t + 1;
				break;
			}
		}
		// The count just read decides how many further fields belong to this list; a count that
		// disagrees with the actual fields shifts every later field.
		if (numberOfRedThrees > 0){
			for (int r = 0; r < numberOfRedThrees; r++){
				for (int y = beginIndex; y < text.length(); y++){
					if (text.charAt(y) == FIELD_SEPARATOR){
						String tmpStr = text.substring(beginIndex, y);
						addRedThree(Byte.parseByte(tmpStr));
						beginIndex = y + 1;
						break;
					}
				}
			}
		}
		for (int j = beginIndex; j < text.length(); j++){
			if (text.charAt(j) == FIELD_SEPARATOR){
				String tmpStr = text.substring(beginIndex, j);
				numberOfNewMelds = Integer.parseInt(tmpStr);
				beginIndex = j + 1;
				break;
			}
		}
		if (numberOfNewMelds > 0){
			for (int b = 0; b < numberOfNewMelds; b++){
				for (int m = beginIndex; m < text.length(); m++){
					if (text.charAt(m) == FIELD_SEPARATOR){
						String tmpStr = text.substring(beginIndex, m);
						// The whole '^'-separated meld text is one field here, since it contains
						// no '@'.
						Meld newMeld = new Meld(tmpStr);
						addMeldCreated(newMeld);
						beginIndex = m + 1;
						break;
					}
				}
			}
		}
		for (int s = beginIndex; s < text.length(); s++){
			if (text.charAt(s) == FIELD_SEPARATOR){
				String tmpStr = text.substring(beginIndex, s);
				numberOfUpdatedMelds = Integer.parseInt(tmpStr);
				beginIndex = s + 1;
				break;
			}
		}
		if (numberOfUpdatedMelds > 0){
			for (int a = 0; a < numberOfUpdatedMelds; a++){
				for (int o = beginIndex; o < text.length(); o++){
					if (text.charAt(o) == FIELD_SEPARATOR){
						String tmpStr = text.substring(beginIndex, o);
						Meld updatedMeld = new Meld(tmpStr);
						addMeldAddedTo(updatedMeld);
						beginIndex = o + 1;
						break;
					}
				}
			}
		}
		for (int c = beginIndex; c < text.length(); c++){
			if (text.charAt(c) == FIELD_SEPARATOR){
				String tmpStr = text.substring(beginIndex, c);
				numberOfNewCanastas = Integer.parseInt(tmpStr);
				beginIndex = c + 1;
				break;
			}
		}
		if (numberOfNewCanastas > 0){
			for (int n = 0; n < numberOfNewCanastas; n++){
				for (int x = beginIndex; x < text.length(); x++){
					if (text.charAt(x) == FIELD_SEPARATOR){
						String tmpStr = text.substring(beginIndex, x);
						addCanastaCreated(Integer.parseInt(tmpStr));
						beginIndex = x + 1;
						break;
					}
				}
			}
		}
		for (int u = beginIndex; u < text.length(); u++){
			if (text.charAt(u) == FIELD_SEPARATOR){
				String tmpStr = text.substring(beginIndex, u);
				beginIndex = u + 1;
				discarded = Byte.parseByte(tmpStr);
				break;
			}
		}
	}
	
}
