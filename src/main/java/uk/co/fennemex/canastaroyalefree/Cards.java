/*
 * Ordered list of Card objects that can be packed into, and rebuilt from, a byte array whose first
 * byte is the card count.
 */
package uk.co.fennemex.canastaroyalefree;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Collection of cards
 * 
 */

public class Cards implements Serializable {
	
	private static String COPYRIGHT = "© Alex Sample 2014";

	private ArrayList<Card> cards;
	
	public Cards() {
		cards = new ArrayList<Card>();
	}
	
	/**
	 * Reads encodedCards[0] as n and decodes the next n bytes; {2, 0x3C, 0x4D} yields suit 3 value
	 * 12, then suit 4 value 13.
	 */
	public Cards(byte[] encodedCards) {
		cards = new ArrayList<Card>();
		
		int count = encodedCards[0];
		
		for (int i=1;i<=count;i++) {
			Card c = new Card(encodedCards[i]);
			add(c);
		}
	}
	
	public void add(Card c) {
		cards.add(c);
	}
	
	public int size() {
		return cards.size();
	}
	
	public Card get(int i) {
		return cards.get(i);
	}
	
	public byte[] toEncodedArray() {
		
		byte[] encodedArray = new byte[size() + 1];

		// Byte.parseByte throws NumberFormatException once the list holds more than 127 cards.
		encodedArray[0] = Byte.parseByte(String.valueOf(size()));
		
		for (int i = 0; i < size(); i++) {
			encodedArray[i + 1] = get(i).encoded();
		}	
		
		return encodedArray;
	}

}
