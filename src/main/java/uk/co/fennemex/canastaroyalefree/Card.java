package uk.co.fennemex.canastaroyalefree;

import java.io.Serializable;

/**
 * Holds the details, ie suite & value of a playing card
 * 
 *
 */
public class Card implements Serializable {

	/**
	 * Status 0 is a card's normal state. DisplayMelds sets 1 to mark a provisional card.
	 */
	private static String COPYRIGHT = "© Alex Sample 2013";

	private int value;
	private int suit;
	private int status;

	/**
	 * Create card from parameters
	 * 
	 * @param suit
	 * @param value
	 */
    public Card(int suit, int value)
    {
        this.suit = suit;
        this.value = value;
        this.status = 0;
    }

	/**
	 * Create card from encoded input
	 * @param encodedCard
	 */

    public Card(byte encodedCard)
    {
        // Value is held in the low four bits, suit in the high four bits
        value = encodedCard & 0xF;
        // Masking before the shift keeps the suit in 0 to 15, even when the byte is negative after
        // sign extension.
        suit = encodedCard & 0xF0;
        suit >>= 4;
    }
    
    public int getSuite()
    {
        return suit;
    }
    
    public int getValue()
    {
        return value;
    }
    
    public void setStatus(int status)
    {
        this.status = status;
    }
    
    public int getStatus()
    {
        return status;
    }
    
    public byte encoded()
    {
        // Pack the suit and the value into a single byte
        
        int tmpCard = 0;
        
        tmpCard = getSuite();
        tmpCard <<= 4;
        // The suit goes in the high four bits and the value in the low four. For example, suit 2
        // and value 5 give 0x25, which is 37. Byte.parseByte throws for results above 127, so
        // suits of 8 or more cannot be packed.
        byte encodedCard = Byte.parseByte(String.valueOf(tmpCard ^ getValue())); 
        
        return encodedCard;
    }
 }
