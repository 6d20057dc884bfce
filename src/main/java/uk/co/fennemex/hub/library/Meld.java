/*
 * Holds one meld, a value plus an ordered list of card bytes, and converts it to and from text
 * where every field ends in '^', such as "50^3^4^" for value 50 with cards 3 and 4. The caret
 * differs from the '@' that OnlineMove puts between its own fields, so one meld's text fits in a
 * single OnlineMove field.
 */
package uk.co.fennemex.hub.library;

import java.io.Serializable;
import java.util.ArrayList;

public class Meld implements Serializable {

	private static String COPYRIGHT = "© Alex Sample 2013";
	private static char DELIMITER = '^';
	private int value;
	private ArrayList<Byte> cards;
	
	public Meld(int meldValue){
		cards = new ArrayList<Byte>();
		value = meldValue;
	}
	
	public Meld(String text){
		cards = new ArrayList<Byte>();
		parseString(text);
	}
	
	public void addCard(byte card){
		cards.add(Byte.valueOf(card));
	}
	
	public int size(){
		return cards.size();
	}
	
	public int getValue(){
		return value;
	}
	
	public String toFormattedArray(){
		String formattedMeld = Integer.toString(value) + DELIMITER;
		
		for (int i = 0; i < size(); i++){
			formattedMeld += cards.get(i).toString();
			formattedMeld += DELIMITER;
		}
		return formattedMeld;
	}
	
	public byte[] toByteArray(){
		byte[] bytes = new byte[size()];
		
		for (int i = 0; i < size(); i++){
			bytes[i] = cards.get(i).byteValue();
		}
		
		return bytes;
	}
	
	public void parseString(String text){
		int beginIndex = 0;
		
		// The first field becomes the value; every later field is read with Byte.parseByte, so a
		// card outside -128 to 127 throws NumberFormatException.
		for (int i = 0; i < text.length(); i++){
			if (text.charAt(i) == DELIMITER){
				String subStr = text.substring(beginIndex, i);
				value = Integer.parseInt(subStr);
				beginIndex = i + 1;
				break;
			}
		}
		
		// Cards are appended, so parsing into a Meld that already has cards adds to them; text
		// after the last '^' is ignored.
		for (int j = beginIndex; j < text.length(); j++){
			if (text.charAt(j) == DELIMITER && beginIndex != j){
				String subStr = text.substring(beginIndex, j);
				addCard(Byte.parseByte(subStr));
				beginIndex = j + 1;
			}
		}
	}
	
	public byte getCard(int pos){
		byte retVal;
		
		if (pos < cards.size()){
			retVal = cards.get(pos);
		}else{
			retVal = Byte.parseByte("");
		}
		
		return retVal;
	}
		
}
