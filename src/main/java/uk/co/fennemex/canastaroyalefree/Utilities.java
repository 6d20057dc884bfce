package uk.co.fennemex.canastaroyalefree;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Card rules shared by the game classes. Card values are zero based: 0 is the ace, 1 the two,
 * 2 to 12 run from three to king and 13 is the joker. Twos and jokers are wild.
 */
public class Utilities
{
	private static final String[] FACE_NAMES = {"Ace", "Two", "Three", "Four", "Five", "Six",
		"Seven", "Eight", "Nine", "Ten", "Jack", "Queen", "King", "Joker"};
	private static final String[] SUIT_NAMES = {"Hearts", "Diamonds", "Clubs", "Spades", "Jokers"};

	/** Loads a drawable resource as a bitmap. */
	public static Bitmap getResBitmap(Resources res, int id)
	{
		return BitmapFactory.decodeResource(res, id);
	}

	/** Returns the name of a card value, e.g. "Ace"; callers add "s" for the plural. */
	public static String lookupCardFaceValue(int value)
	{
		return (value >= 0 && value < FACE_NAMES.length) ? FACE_NAMES[value] : "";
	}

	/** Returns the name of a suit, in the Constants order. */
	public static String lookupSuitName(int suit)
	{
		return (suit >= 0 && suit < SUIT_NAMES.length) ? SUIT_NAMES[suit] : "";
	}

	/** Returns the points a card of this value scores: joker 50, ace and two 20, eight to king 10,
	 *  three to seven 5. */
	public static int getCardPointsValue(int value)
	{
		if (value == 13) return 50;
		if (value == 0 || value == 1) return 20;
		if (value >= 7) return 10;
		return 5;
	}

	public static boolean isWild(int value)
	{
		return value == 1 || value == 13;
	}

	public static boolean isWild(Card c)
	{
		return isWild(c.getValue());
	}

	public static boolean isWild(DisplayCard dc)
	{
		return isWild(dc.getValue());
	}

	public static boolean isRedThree(Card c)
	{
		return c.getValue() == 2 && (c.getSuite() == Constants.HEARTS || c.getSuite() == Constants.DIAMONDS);
	}

	public static boolean isBlackThree(Card c)
	{
		return c.getValue() == 2 && (c.getSuite() == Constants.CLUBS || c.getSuite() == Constants.SPADES);
	}
}
