/*
 * Splits a message into at most 128 '!'-terminated parts at construction; getPart returns them by
 * index, or null for an unfilled index or one of 128 or more.
 */
package uk.co.fennemex.hub.library;

public class PlayerMessage {
	
	private static String COPYRIGHT = "© Alex Sample 2013";
	private int MAX_PARTS = 128;
	private char FIELD_SEPARATOR = '!';
	private String msg;
	private String[] parts;
	
	public PlayerMessage(String message){
		msg = message;
		parts = new String[MAX_PARTS];
		parseMessage();
	}
	
	private void parseMessage(){
		int sep;
		int partCount = 0;
	
		try {
			// Separators are skipped, and text after the last '!' is dropped because indexOf
			// returns -1, so "a!!b!c" yields parts "a" and "b".
			for (int i = 0; i < msg.length() && partCount < MAX_PARTS; i++){
				if (msg.charAt(i) == FIELD_SEPARATOR){
					continue;
				}else{
					sep = msg.indexOf(FIELD_SEPARATOR, i);
					if ((sep >= msg.length()) || (sep <= i)){
						return;
					}else{
						parts[partCount++] = msg.substring(i, sep);
						i = sep;
						continue;
					}
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public String getPart(int index){
		String str = null;
		
		if (index < MAX_PARTS){
			str = parts[index];
		}
		
		return str;
	}	
}
