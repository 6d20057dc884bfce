/*
 * Holds one user account's details: login name, password and its confirmation, display name,
 * status, opponent, and creation, change and password-expiry times kept as Strings. Every member
 * is a plain getter or setter with no checks or conversions, so no rule such as the password
 * matching its confirmation is enforced here.
 */
package uk.co.fennemex.hub.library;

public class Player {

	private static String COPYRIGHT = "© Alex Sample 2013";
	private String userName;
	private String passwd;
	private String confirmPasswd;
	private String displayName;
	/**
	 * Timestamps are stored as given, with no parsing, so their format is whatever the caller
	 * supplies.
	 */
	private String createTs;
	private String deltaTs;
	private String paswdExpiryTs;
	private int status;
	private String opponent;
	
	public Player(){
		
	}
	
	public void setUserName(String value){
		userName = value;
	}
	
	public String getUserName(){
		return userName;
	}
	
	public void setPasswd(String value){
		passwd = value;
	}
	
	public String getPasswd(){
		return passwd;
	}
	
	public void setConfirmPasswd(String value){
		confirmPasswd = value;
	}
	
	public String getConfirmPasswd(){
		return confirmPasswd;
	}
	
	public void setDisplayName(String value){
		displayName = value;
	}
	
	public String getDisplayName(){
		return displayName;
	}
	
	public void setCreateTs(String value){
		createTs = value;
	}
	
	public String getCreateTs(){
		return createTs;
	}

	public void setDeltaTs(String value){
		deltaTs = value;
	}
	
	public String getDeltaTs(){
		return deltaTs;
	}
	
	public void setPaswdExpiryTs(String value){
		paswdExpiryTs = value;
	}
	
	public String getPaswdExpiryTs(){
		return paswdExpiryTs;
	}
	
	public void setStatus(int value){
		status = value;
	}
	
	public int getStatus(){
		return status;
	}
	
	public void setOpponent(String value){
		opponent = value;
	}
	
	public String getOpponent(){
		return opponent;
	}
}
