/*
 * Loads every card face bitmap once from the app resources and looks one up for a given Card. The
 * constructor fills thirteen DisplayImages lists, one per rank, each in suit order hearts,
 * diamonds, clubs, spades, so the list index equals the suit number in Constants. getImage picks
 * the list from the card value and then indexes it by the suit. The wild card list is longer,
 * holding the four twos followed by jokers, so a suit of 4 or more reaches a joker image.
 */
package uk.co.fennemex.canastaroyalefree;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * This class is used to initialise and manage the display images
 * The only public method is getImage(Card card) which gets the image associated
 * with each card 
 * 
 */
public class CardImageManager {
	/**
	 * Resources handed in by the caller; only the constructor reads it, to load the drawables.
	 */
	private Resources res;
	private int height;
	private int width;
	private static String COPYRIGHT = "© Alex Sample 2012";
	private DisplayImages[] cardImageMap;
	private DisplayImages aceImages;
	/**
	 * Shared by card values 1 and 13 in getImage; indexes 0 to 3 are the twos by suit and indexes
	 * 4 to 7 are jokers.
	 */
	private DisplayImages wildcardImages;
	private DisplayImages threeImages;
	private DisplayImages fourImages;
	private DisplayImages fiveImages;
	private DisplayImages sixImages;
	private DisplayImages sevenImages;
	private DisplayImages eightImages;
	private DisplayImages nineImages;
	private DisplayImages tenImages;
	private DisplayImages jackImages;
	private DisplayImages queenImages;
	private DisplayImages kingImages;

	
	/**
	 * Loads every image up front, 56 resource loads in all (twelve lists of four plus eight wild
	 * card entries), so later getImage calls only read lists.
	 */
	public CardImageManager(Resources resources, int height, int width) {
		res = resources;
		this.height = height;
		this.width = width;
		
		// Create new arrays for each card number
		aceImages = new DisplayImages();
		wildcardImages = new DisplayImages();
		threeImages = new DisplayImages();
		fourImages = new DisplayImages();
		fiveImages = new DisplayImages();
		sixImages = new DisplayImages();
		sevenImages = new DisplayImages();
		eightImages = new DisplayImages();
		nineImages = new DisplayImages();
		tenImages = new DisplayImages();
		jackImages = new DisplayImages();
		queenImages = new DisplayImages();
		kingImages = new DisplayImages();
		
		// All loads share one try block: if one throws, the trace is printed and every later add
		// is skipped, leaving those lists short so a later getImage on them throws
		// IndexOutOfBoundsException.
		try {
			// populate the card number arrays with the appropriate bitmaps
			aceImages.add(Utilities.getResBitmap(res, R.drawable.hearts_ace));
			aceImages.add(Utilities.getResBitmap(res, R.drawable.diamonds_ace));
			aceImages.add(Utilities.getResBitmap(res, R.drawable.clubs_ace));
			aceImages.add(Utilities.getResBitmap(res, R.drawable.spades_ace));
			
			wildcardImages.add(Utilities.getResBitmap(res, R.drawable.hearts2));
			wildcardImages.add(Utilities.getResBitmap(res, R.drawable.diamonds2));
			wildcardImages.add(Utilities.getResBitmap(res, R.drawable.clubs2));
			wildcardImages.add(Utilities.getResBitmap(res, R.drawable.spades2));
			// Four joker entries let suits 4 to 7 resolve; a card with suit JOKERS (4) gets index
			// 4.
			wildcardImages.add(Utilities.getResBitmap(res, R.drawable.joker));
			wildcardImages.add(Utilities.getResBitmap(res, R.drawable.joker));
			wildcardImages.add(Utilities.getResBitmap(res, R.drawable.joker));
			wildcardImages.add(Utilities.getResBitmap(res, R.drawable.joker));

			threeImages.add(Utilities.getResBitmap(res, R.drawable.hearts3));
			threeImages.add(Utilities.getResBitmap(res, R.drawable.diamonds3));
			threeImages.add(Utilities.getResBitmap(res, R.drawable.clubs3));
			threeImages.add(Utilities.getResBitmap(res, R.drawable.spades3));
			
			fourImages.add(Utilities.getResBitmap(res, R.drawable.hearts4));
			fourImages.add(Utilities.getResBitmap(res, R.drawable.diamonds4));
			fourImages.add(Utilities.getResBitmap(res, R.drawable.clubs4));
			fourImages.add(Utilities.getResBitmap(res, R.drawable.spades4));

			fiveImages.add(Utilities.getResBitmap(res, R.drawable.hearts5));
			fiveImages.add(Utilities.getResBitmap(res, R.drawable.diamonds5));
			fiveImages.add(Utilities.getResBitmap(res, R.drawable.clubs5));
			fiveImages.add(Utilities.getResBitmap(res, R.drawable.spades5));

			sixImages.add(Utilities.getResBitmap(res, R.drawable.hearts6));
			sixImages.add(Utilities.getResBitmap(res, R.drawable.diamonds6));
			sixImages.add(Utilities.getResBitmap(res, R.drawable.clubs6));
			sixImages.add(Utilities.getResBitmap(res, R.drawable.spades6));

			sevenImages.add(Utilities.getResBitmap(res, R.drawable.hearts7));
			sevenImages.add(Utilities.getResBitmap(res, R.drawable.diamonds7));
			sevenImages.add(Utilities.getResBitmap(res, R.drawable.clubs7));
			sevenImages.add(Utilities.getResBitmap(res, R.drawable.spades7));

			eightImages.add(Utilities.getResBitmap(res, R.drawable.hearts8));
			eightImages.add(Utilities.getResBitmap(res, R.drawable.diamonds8));
			eightImages.add(Utilities.getResBitmap(res, R.drawable.clubs8));
			eightImages.add(Utilities.getResBitmap(res, R.drawable.spades8));

			nineImages.add(Utilities.getResBitmap(res, R.drawable.hearts9));
			nineImages.add(Utilities.getResBitmap(res, R.drawable.diamonds9));
			nineImages.add(Utilities.getResBitmap(res, R.drawable.clubs9));
			nineImages.add(Utilities.getResBitmap(res, R.drawable.spades9));

			tenImages.add(Utilities.getResBitmap(res, R.drawable.hearts10));
			tenImages.add(Utilities.getResBitmap(res, R.drawable.diamonds10));
			tenImages.add(Utilities.getResBitmap(res, R.drawable.clubs10));
			tenImages.add(Utilities.getResBitmap(res, R.drawable.spades10));

			jackImages.add(Utilities.getResBitmap(res, R.drawable.hearts_jack));
			jackImages.add(Utilities.getResBitmap(res, R.drawable.diamonds_jack));
			jackImages.add(Utilities.getResBitmap(res, R.drawable.clubs_jack));
			jackImages.add(Utilities.getResBitmap(res, R.drawable.spades_jack));

			queenImages.add(Utilities.getResBitmap(res, R.drawable.hearts_queen));
			queenImages.add(Utilities.getResBitmap(res, R.drawable.diamonds_queen));
			queenImages.add(Utilities.getResBitmap(res, R.drawable.clubs_queen));
			queenImages.add(Utilities.getResBitmap(res, R.drawable.spades_queen));

			kingImages.add(Utilities.getResBitmap(res, R.drawable.hearts_king));
			kingImages.add(Utilities.getResBitmap(res, R.drawable.diamonds_king));
			kingImages.add(Utilities.getResBitmap(res, R.drawable.clubs_king));
			kingImages.add(Utilities.getResBitmap(res, R.drawable.spades_king));
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps value 0 to aces, 1 and 13 to the wild card list, and 2 to 12 to threes through kings,
	 * then indexes by suit. For example suit 2 with value 1 gives the clubs two at index 2, and
	 * suit 4 with value 13 gives the joker at index 4.
	 */
	public Bitmap getImage(Card card){
		Bitmap img = null;
		
		// Values outside 0 to 13 fall to the default and return null; a suit past the end of the
		// chosen list, such as suit 4 with value 0, throws IndexOutOfBoundsException from the
		// underlying ArrayList.
		switch(card.getValue()){
			case 0:
				img = aceImages.get(card.getSuite());
				break;
			case 1:
				img = wildcardImages.get(card.getSuite());
				break;
			case 2:
				img = threeImages.get(card.getSuite());
				break;
			case 3:
				img = fourImages.get(card.getSuite());
				break;
			case 4:
				img = fiveImages.get(card.getSuite());
				break;
			case 5:
				img = sixImages.get(card.getSuite());
				break;
			case 6:
				img = sevenImages.get(card.getSuite());
				break;
			case 7:
				img = eightImages.get(card.getSuite());
				break;
			case 8:
				img = nineImages.get(card.getSuite());
				break;
			case 9:
				img = tenImages.get(card.getSuite());
				break;
			case 10:
				img = jackImages.get(card.getSuite());
				break;
			case 11:
				img = queenImages.get(card.getSuite());
				break;
			case 12:
				img = kingImages.get(card.getSuite());
				break;
			case 13:
				img = wildcardImages.get(card.getSuite());
				break;
			default:
				break;
		}
		return img;
	}
}
