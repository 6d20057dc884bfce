package uk.co.fennemex.canastaroyalefree;

/**
 * Constant values for gameplay
 * 
 */

public class Constants {
	
	public static final int CARDS_PER_HAND_4_PLAYER = 11;
	
	// Suit Values
	public static final int HEARTS = 0;
	/**
	 * These values are indexes into the per-rank image lists in CardImageManager, so their order
	 * must match the bitmap order there.
	 */
	public static final int DIAMONDS = 1;
	public static final int CLUBS = 2;
	public static final int SPADES = 3;
	public static final int JOKERS = 4;
	
	// Player Ready to Deal Values
	public static final int PLAYER_NEW = 0;
	
	// Team Ready to Play Values
	public static final int TEAM_NEW = 0;
	public static final int TEAM_READY_TO_PLAY = 1;
}
