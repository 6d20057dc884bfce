/*
 * Pairs a Card with its face bitmap, a selection flag and a screen position for display and game
 * logic. The bitmap field is transient, so a deserialized DisplayCard keeps its card, selection
 * and position but has a null image.
 */
package uk.co.fennemex.canastaroyalefree;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * This class is used to combine the card image with
 * the card details for logic and display purposes
 * 
 */

public class DisplayCard implements Serializable{
	private transient Bitmap cardImage;
	private Card card;
	private boolean selected = false;
	private int posX;
	private int posY;
	private int pointsValue;

	public DisplayCard(Card c, Bitmap bm){
		cardImage = bm;
		card = c;
	}
		
	public Card getCard(){
		return card;
	}
	
	public Bitmap getCardImage(){
		return cardImage;
	}


	
	public void setSelected(boolean selected){
		this.selected = selected;
	}
	
	public boolean getSelected(){
		return selected;
	}
	
	public int getSuit(){
		return card.getSuite();
	}
	
	public int getValue(){
		return card.getValue();
	}
	
	public void setPosX(int posX){
		this.posX = posX;
	}
	
	public int getPosX(){
		return this.posX;
	}
	
	public void setPosY(int posY){
		this.posY = posY;
	}
	
	public int getPosY(){
		return this.posY;
	}
	
	/**
	 * Status lives on the wrapped Card, so a change here is seen by every holder of that same Card
	 * object.
	 */
	public void setStatus(int status){
		card.setStatus(status);
	}
	
	public int getStatus(){
		return card.getStatus();
	}
}
