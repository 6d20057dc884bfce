/*
 * Holds one player's view of an online game session: the game id and this user's login, player
 * numbers and whose turn it is, the opponent's name, hand size, hand value and status, move
 * counters for both sides, a hand count, and flags for dealing and for a move being sent. Every
 * member is a plain getter or setter with no checks, so keeping the values consistent falls to the
 * callers. It is Serializable, and the OnlineMove it refers to and that move's Meld objects are
 * Serializable too, so the whole object graph can be serialized with it.
 */
package uk.co.fennemex.hub.library;

import java.io.Serializable;

public class OnlineGameData implements Serializable {
	private static String COPYRIGHT = "© Alex Sample 2013";
	private int onlineGameStatus;
	private int numberOfOnlinePlayers;
	private int myOnlinePlayerNumber;
	private String onlineGameId;
	private String onlineUser;
	private String onlinePasswd;
	private String onlineOpponent;
	private int currentOnlinePlayer;
	private int onlineOpponentHandSize;
	private int onlineOpponentHandValue;
	private int onlineOpponentStatus;
	private int onlineMoveCount;
	private int opponentsOnlineMoveCount;
	/**
	 * A single OnlineMove reference, replaced whole by setMyOnlineMoveHistory and handed back as
	 * the same object by the getter.
	 */
	private OnlineMove myOnlineMoveHistory;
	private int handCount;
	/**
	 * The constructor sets this false; afterwards only setSendingMove changes it.
	 */
	private boolean sendingMove;
	/**
	 * Both flags start false; nothing in the class ties dealerToggled to changes of dealer, so
	 * callers must set each one themselves.
	 */
	private boolean dealer = false;
	private boolean dealerToggled = false;
	
	public OnlineGameData(){
		sendingMove = false;
	}
	
	public void setOnlineGameStatus(int value){
		onlineGameStatus = value;
	}
	
	public int getOnlineGameStatus(){
		return onlineGameStatus;
	}
	
	public void setNumberOfOnlinePlayers(int value){
		numberOfOnlinePlayers = value;
	}
	
	public int getNumberOfOnlinePlayers(){
		return numberOfOnlinePlayers;
	}
	
	public void setMyOnlinePlayerNumber(int value){
		myOnlinePlayerNumber = value;
	}
	
	public int getMyOnlinePlayerNumber(){
		return myOnlinePlayerNumber;
	}
	
	public void setOnlineGameId(String value){
		onlineGameId = value;
	}
	
	public String getOnlineGameId(){
		return onlineGameId;
	}
	
	public void setOnlineUser(String value){
		onlineUser = value;
	}
	
	public String getOnlineUser(){
		return onlineUser;
	}
	
	public void setOnlinePasswd(String value){
		onlinePasswd = value;
	}
	
	public String getOnlinePasswd(){
		return onlinePasswd;
	}
	
	public void setOnlineOpponent(String value){
		onlineOpponent = value;
	}
	
	public String getOnlineOpponent(){
		return onlineOpponent;
	}
	
	public void setCurrentOnlinePlayer(int value){
		currentOnlinePlayer = value;
	}
	
	public int getCurrentOnlinePlayer(){
		return currentOnlinePlayer;
	}
	
	public void setOnlineOpponentHandSize(int value){
		onlineOpponentHandSize = value;
	}
	
	public int getOnlineOpponentHandSize(){
		return onlineOpponentHandSize;
	}
	
	public void setOnlineOpponentHandValue(int value){
		onlineOpponentHandValue = value;
	}
	
	public int getOnlineOpponentHandValue(){
		return onlineOpponentHandValue;
	}
	
	public void setOnlineOpponentStatus(int value){
		onlineOpponentStatus = value;
	}
	
	public int getOnlineOpponentStatus(){
		return onlineOpponentStatus;
	}
	
	public void setOnlineMoveCount(int value){
		onlineMoveCount = value;
	}
	
	public int getOnlineMoveCount(){
		return onlineMoveCount;
	}
	
	public void setOpponentsOnlineMoveCount(int value){
		opponentsOnlineMoveCount = value;
	}
	
	public int getOpponentsOnlineMoveCount(){
		return opponentsOnlineMoveCount;
	}
	
	public void setMyOnlineMoveHistory(OnlineMove move){
		myOnlineMoveHistory = move;
	}
	
	public OnlineMove getMyOnlineMoveHistory(){
		return myOnlineMoveHistory;
	}
	
	public void setHandCount(int value){
		handCount = value;
	}
	
	public int getHandCount(){
		return handCount;
	}
	
	public void setSendingMove(boolean value){
		sendingMove = value;
	}
	
	public boolean getSendingMove(){
		return sendingMove;
	}
	
	public void setDealer(boolean value){
		dealer = value;
	}
	
	public boolean getDealer(){
		return dealer;
	}
	
	public void setDealerToggled(boolean value){
		dealerToggled = value;
	}
	
	public boolean getDealerToggled(){
		return dealerToggled;
	}
}
