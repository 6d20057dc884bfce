package uk.co.fennemex.canastaroyalefree;

/**
 * A card's place on the display: x is the column and y the row within it.
 */
public class Coordinates
{
	public final int x;
	public final int y;

	/** Constructor */
	public Coordinates(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
