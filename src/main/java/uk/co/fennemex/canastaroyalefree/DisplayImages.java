package uk.co.fennemex.canastaroyalefree;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * DisplayImages wraps an ArrayList. Its used to create 
 * arrays of display images
 * 
 *
 */
public class DisplayImages {
	private ArrayList<Bitmap> images;
	
	public DisplayImages(){
		images = new ArrayList<Bitmap>();
	}
	
	public void add(Bitmap bitmap){
		images.add(bitmap);
	}
	
	/**
	 * The index is the suit. An index out of range throws IndexOutOfBoundsException.
	 */
	public Bitmap get(int index){
		return images.get(index);
	}
	
	public int size(){
		return images.size();
	}
}
