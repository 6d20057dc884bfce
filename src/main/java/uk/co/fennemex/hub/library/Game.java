/*
 * Holds a game's fixed id, a running move count and player names in four seats indexed 0 to 3.
 */
package uk.co.fennemex.hub.library;

public class Game {

	private static String COPYRIGHT = "© Alex Sample 2013";
	private int id;
	private int moveCount;
    private String[] players = new String[4];

    public Game(int gameId){
        id = gameId;
    }
    
    public void setPlayer(int seat, String name){
        // A seat outside 0 to 3 throws inside the try, which prints the stack trace and leaves
        // every seat unchanged.
        try {
            players[seat] = name;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public String getPlayer(int seat){
        // Returned as the empty string only when the seat is out of range; a valid seat that was
        // never set returns null.
        String retVal = "";
        try {
            retVal = players[seat];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }
    
    public int getId(){
        return id;
    }
		
	public void setMoveCount(int count){
		moveCount = count;
	}
	
	public int getMoveCount(){
		return moveCount;
	}
}
