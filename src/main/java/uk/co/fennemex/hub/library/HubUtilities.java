/*
 * Static helpers: a letters-and-digits check on text, and conversion of a byte-array hand to and
 * from text where each card is followed by '@'.
 */
package uk.co.fennemex.hub.library;

public class HubUtilities {

	private static String COPYRIGHT = "© Alex Sample 2013";
	private static final char CHARKEY = 27;
	private static final char[] whitelist = {};
	
	private static final char[] charlist = {};
	
	public HubUtilities(){
	}
	
	/**
	 * Null or empty text returns true; the loop condition stops at the first character that is
	 * neither a letter nor a digit as Character defines them, so non-ASCII letters also pass.
	 */
	public static boolean checkWhitelist(String text){
		boolean retVal = true;
		
		if (text != null){
			for (int i = 0; i < text.length() && retVal ; i++){
				if (!Character.isLetter(text.charAt(i)) && !Character.isDigit(text.charAt(i))){
					retVal = false;
				}
			}
			return retVal;
		}else{
			return retVal;
		}
	}

	/**
	 * Writes the first length bytes, each followed by '@', so {5, -3} with length 2 gives "5@-3@";
	 * a length above hand.length throws ArrayIndexOutOfBoundsException.
	 */
	public static String convertHandToFormattedString(byte[] hand, int length){
		String retVal = "";
		
		for (int i = 0; i < length; i++){
			retVal += hand[i];
			retVal += "@";
		}
		return retVal;
	}
	
	public static byte[] convertFormattedStringToHand(String text){
		int count = 0;
		int beginIndex = 0;
		int arrIndex = 0;
		
		// The '@' count sizes the result, and text after the last '@' is never parsed.
		for (int i = 0; i < text.length(); i++){
			if (text.charAt(i) == '@'){
				count++;
			}
		}
		
		byte[] hand = new byte[count];
		
		for (int j = 0; j < text.length(); j++){
			if (text.charAt(j) == '@' && beginIndex != j){
				String subStr = text.substring(beginIndex, j);
				// The cast keeps the low eight bits, so a field of 200 becomes -56.
				hand[arrIndex++] = (byte) Integer.parseInt(subStr);
				beginIndex = j + 1;
			}
		}
		
		return hand;
	}
	
	// Currently returns the text unchanged.
	public static String encrypt(String text){
		String retStr = text;

		return retStr;
	}
	
	// Currently returns the text unchanged.
	public static String decrypt(String text){
		String retStr = text;

		return retStr;
	}

	private static int nextIndex(int max, int current){
		int retVal = 0;
		
		if (current < max-1){
			retVal = current+1;
		}
				
		return retVal;
	}
}
