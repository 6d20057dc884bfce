/*
 * Client side of a line-based request and reply exchange with a game hub server, carried over one
 * TCP socket that the constructors open. Each public request method builds a '!'-separated string
 * whose first field is an operation code and passes it to sendMessage. sendMessage writes the
 * string encrypted, waits for the server's ACK line, reads the encrypted reply and acknowledges it
 * in turn. The method then parses part 1 of the reply, as split by PlayerMessage, as an integer
 * status, and many also copy part 2 into replyStr1 for getReplyStr1. Failures come back as return
 * values rather than exceptions, and a dropped connection is reopened on the next send attempt.
 */
package uk.co.fennemex.canastaroyalefree;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import uk.co.fennemex.hub.library.HubUtilities;
import uk.co.fennemex.hub.library.OnlineMove;
import uk.co.fennemex.hub.library.Player;
import uk.co.fennemex.hub.library.PlayerMessage;

/**
 * One instance owns one socket, its two streams and the reply and connection fields, and every
 * request method uses them without synchronization. Calls from several threads at once would
 * therefore interleave on the same streams and overwrite each other's replyStr1.
 */
public class PlayerClient
{
    private static String COPYRIGHT = "© Sam Carter 2013";
    /**
     * Number of polls readStream makes before giving up; with SLEEP_TIME of 250 ms this allows
     * about 20 × 250 = 5000 ms for one line to arrive.
     */
    private static int RETRY_LIMIT = 20;
    /**
     * Milliseconds passed to Socket.connect, so an unreachable server fails after about 7 seconds
     * instead of the operating system's own timeout.
     */
    private static int CONNECTION_TIMEOUT = 7000;
    /**
     * Single-line acknowledgement: sendOutput expects it from the server after each request, and
     * readInput sends it back after each reply.
     */
    private static String ACK = "A";
    /**
     * Returned by sendMessage in place of a server reply when the request could not be sent. It
     * uses the same '!'-separated layout, so callers parse it exactly as they parse a real reply.
     */
    private static String COMMS_ERROR = "!-9!-1!";
    private static int SLEEP_TIME = 250;

    /**
     * Operation codes; each outgoing message starts with one of these, followed by the fields for
     * that operation, each ended by '!'.
     */
    private static String VALIDATE_PLAYER = "1";
    private static String ADD_PLAYER = "2";
    private static String CHANGE_PASSWD = "3";
    private static String CHANGE_PLAYER = "4";
    private static String CHOOSE_OPPONENT = "5";
    private static String RANDOM_OPPONENT = "6";
    private static String CANCEL_WAIT_FOR_GAME = "7";
    private static String REQUEST_RANDOM_OPPONENT = "8";
    private static String UPDATE_PLAYER_STATUS = "9";
    private static String REQUEST_PLAYER_STATUS = "10";
    private static String INIT_GAME = "11";
    private static String SEND_HAND = "12";
    private static String REQUEST_HAND = "13";
    private static String SEND_RED_THREES_P0 = "14";
    private static String REQUEST_RED_THREES_P0 = "15";
    private static String SEND_RED_THREES_P1 = "16";
    private static String REQUEST_RED_THREES_P1 = "17";
    private static String SEND_PACK = "18";
    private static String REQUEST_PACK = "19";
    private static String UPDATE_GAME_STATUS = "20";
    private static String REQUEST_GAME_STATUS = "21";
    private static String SEND_MOVE = "22";
    private static String REQUEST_MOVE = "23";
    private static String DEALER_READY_TO_PLAY = "24";
    private static String READY_TO_WAIT_FOR_DEALER = "25";
    private static String UPDATE_GAMEPLAYER_STATUS = "26";
    private static String REQUEST_GAMEPLAYER_STATUS = "27";
    private static String CHECK_CHOSEN_OPPONENT_ACCEPTS_DEPRECATED = "28";
    private static String PLAYER_LOGOFF = "29";
    private static String CHECK_ANNOUNCEMENT = "30";
    private static String GET_ANNOUNCEMENT = "31";
    private static String CHECK_NEW_HAND_ACCEPTED = "32";
    private static String UPDATE_GAMEPLAYER_HAND_AND_STATUS = "33";
    private static String CHECK_RANDOM_OPPONENT_ACCEPTS = "34";
    private static String CHECK_GAME_INVITATION = "35";
    private static String DECLINE_GAME_INVITATION = "36";
    private static String CHECK_CHOSEN_OPPONENT_ACCEPTS = "37";
    
    /**
     * Status values that part 1 of a reply is compared with. FAILURE is also what each public
     * request method returns when any exception is caught.
     */
    private static int SUCCESS = 0;
    private static int FAILURE = -1;
    private static int EXPIRED_VERSION = -2;
    private static int ALREADY_LOCKED = -3;
    private static int MSG_FOUND = 1;
    
    /**
     * Both are copied from RETRY_LIMIT and SLEEP_TIME each time initConnection runs, and they
     * govern every polling wait in readStream.
     */
    private int readMaxTries;
    private int readSleepTime;
    /**
     * Holds part 2 of the latest reply for the methods that copy it. A later request replaces it,
     * so callers must read it through getReplyStr1 before sending again.
     */
    private String replyStr1;
    private String replyStr2;
    private String replyStr3;
    /**
     * True until the first connect succeeds; after that, initConnection discards the old socket
     * and stream references before opening new ones.
     */
    private boolean firstTime = true;
    private Socket connection = null;
    /**
     * Set only by initConnection, sendOutput's catch and closeConnection. sendOutput checks it to
     * decide between sending the message and reconnecting.
     */
    private boolean connected = false;
    private BufferedReader input = null;
    private BufferedWriter output = null;
    private String serverAddress;
    private int port;
    private boolean debugOn;
    private Logger logger;
    
    /**
     * Connects at once with debug logging off. A failed connect does not throw; it leaves
     * getConnected false.
     */
    public PlayerClient(String address, int serverPort)
    {
    	serverAddress = address;
    	port = serverPort;
    	debugOn = false;
    	logger = new Logger(debugOn);
    	initConnection();
    }
    
    /**
     * Same as the two-argument constructor, but the debug flag is passed to the Logger so debug
     * lines can be switched on.
     */
    public PlayerClient(String address, int serverPort, boolean debug)
    {
    	serverAddress = address;
    	port = serverPort;
    	debugOn = debug;
    	logger = new Logger(debugOn);
    	initConnection();
    }

    /**
     * Opens a new socket to serverAddress:port, wraps its byte streams in buffered readers and
     * writers, and resets the read polling limits. It is called from the constructors, from
     * reconnect and from sendOutput whenever the connection is marked down.
     */
    private boolean initConnection()
    {
    	boolean retVal = true;
    	InetSocketAddress sockAddr;
    	
    	try
    	{
    		logger.debug("PlayerClient.initConnection() connecting to " + serverAddress + ":" + port);
    		
    		readMaxTries = RETRY_LIMIT;
    		readSleepTime = SLEEP_TIME;
    	   
    		// On a reconnect, the previous socket and streams are dropped first, so a failed
    		// connect leaves input and output null rather than pointing at a dead socket.
    		if(!firstTime)
    		{
	    	    input = null;
	    	    output = null;
	    	    connection = null;
    		}
    	        
    		// The socket is created unconnected so that connect can be given CONNECTION_TIMEOUT.
    		// The Socket(host, port) constructor offers no such timeout.
    		connection = new Socket();
    		
    		sockAddr = new InetSocketAddress(serverAddress, port); 
    		
    		connection.connect(sockAddr, CONNECTION_TIMEOUT);
			
			// connected is set before the streams are obtained. If getInputStream or
			// getOutputStream throws, the catch puts it back to false.
			connected = true;
			input = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			output = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
			firstTime = false;
			
			// After a successful connect, the method pauses for one second before returning, so
			// each connect or reconnect takes at least a second.
			Thread.sleep(1000);
    	}    		
		catch(Exception e)
		{
			logger.error("PlayerClient.initConnection() Exception occured");
			e.printStackTrace();
			// The exception is not rethrown. This flag, read by getConnected and checked by
			// sendOutput, is how a failed connect is reported.
			connected = false;
		}
		return retVal;
    }

    /**
     * Writes one message as one encrypted line and returns false if the write throws. Takes its
     * streams and logger as parameters, but every call here passes this object's own.
     */
    private boolean writeStream(BufferedWriter output, String message, 
    					Logger logger)
    {
        boolean retVal = true;
        String tmpStr;
        
        try 
        {
        	// A null message becomes an empty line, and surrounding whitespace is trimmed before
        	// encryption. For example, " 7!u1! " goes out as the encryption of "7!u1!".
        	tmpStr = (message == null) ? "" : message.trim();
        	tmpStr = HubUtilities.encrypt(tmpStr);
            output.write(tmpStr);
            // The line break ends the message, because the other side reads with readLine; flush
            // pushes it out before the caller starts waiting for a reply.
            output.newLine();
            output.flush();         
        }
        catch(Exception e)
        {
            logger.error(e.getMessage());
            e.printStackTrace();
            retVal = false;
        }
        return retVal;
    }
    
   /**
    * First half of a round trip: sends the request line and waits for the server's ACK. The result
    * tells sendMessage whether to read a reply or to return COMMS_ERROR.
    */
   private boolean sendOutput(String message, Logger logger)
   {
	   boolean retVal = true;
	   String recvd;
	   
	   try
	   {
		   try
		   {
			   // While disconnected, the message is not sent at all: the method tries to reconnect
			   // and returns false. The caller sees COMMS_ERROR, and only its next request can use
			   // the new socket.
			   if(connected == false)
			   {
				   logger.debug("sendOutput() - connection closed");
				   retVal = false;
				   initConnection();
			   }
			   else  
			   {
				   // Message content is not logged as it may carry a password
				   logger.debug("PlayerClient.sendOutput(): - sending message");		
				   writeStream(output, message, logger);
				   // Waits up to readMaxTries polls, about 5 seconds with the defaults, for the
				   // acknowledgement line.
				   recvd = readStream(input, readMaxTries, logger);
				   if(recvd == null) 
				   {
					   logger.debug("PlayerClient.sendOutput(): null ack received");
				   }
				   else
				   {
					   logger.debug("PlayerClient.sendOutput(): - received " + recvd);
					   // Only the exact decrypted string "A" counts as an acknowledgement. Any
					   // other line is logged as an error and makes the send fail.
					   if(recvd.equals(ACK))
					   {
						   retVal = true;
					   }
					   else
					   {
						   retVal = false;
						   logger.error("PlayerClient.sendOutput(): - error sending message"
								   			+ ", received " + recvd);
					   }
				   }
			   }
		   }
		   catch(Exception e)
		   {
			   logger.error(e.getMessage());
			   e.printStackTrace();
			   // Any exception while sending marks the connection down, so the next sendOutput
			   // reconnects before sending.
			   connected = false;
		   }
	   }
	   finally
	   {
	   }
	   return retVal;
   }
    
   /**
    * Second half of a round trip: reads the server's reply line and answers with ACK, the same
    * acknowledgement sendOutput expects from the server. The reply string is returned as read, for
    * the caller to parse.
    */
   private String readInput(int maxTries, Logger logger)
   {
	   String recvd = null;
	   PlayerMessage msg;

	   try
	   {
		   try
		   {
			   recvd = readStream(input, maxTries, logger);
			   // The PlayerMessage here feeds only the debug line that shows parts 0 to 2. If
			   // building it or logging throws, the catch skips the ACK, but the raw reply is
			   // still returned.
			   msg = new PlayerMessage(recvd);
			   logger.debug("readInput - received " + recvd);
			   logger.debug("readInput part 1 = " + msg.getPart(0) + ", part 2 = " + msg.getPart(1) + ", part 3 = " + msg.getPart(2));
			   logger.debug("readInput - sending ACK");
			   writeStream(output, ACK, logger); // sent back
		   }
		   catch(Exception e)
		   {
			   logger.error(e.getMessage());
			   e.printStackTrace();
		   }
	   }
	   finally
	   {
	   }
       return recvd;
   }
   
   /**
    * Reads one line and decrypts it. With maxTries above zero it polls instead of blocking, and
    * closes the connection if nothing arrives in time.
    */
   private String readStream(BufferedReader input, int maxTries, Logger logger)
   {
	       int i;
	       boolean readComplete = false;
	       String recvd = null;
	            
	       try 
	       {
	    	   // Polling mode: ready() is checked up to maxTries times with a readSleepTime pause
	    	   // between checks. With 20 and 250 ms, a silent server costs about 5 seconds.
	    	   if(maxTries > 0)
	    	   {
	    		   for( i = 0; i < maxTries; ++i)
	    		   {
	    			   // ready() only reports buffered characters without blocking. If just part
	    			   // of a line has arrived, readLine can still block until the rest comes.
	    			   if(input.ready())
	    			   {
	    				   recvd = input.readLine();
	    				   logger.debug("PlayerClient.readStream(): recvd = " + recvd + " and i = " + i);
	    				   readComplete = true;
	    				   break;
	    			   }
	    			   else
	    			   {
	    				   logger.debug("PlayerClient.readStream(): No Bytes available");
	    				   Thread.sleep(readSleepTime);
	    			   }       
	    		   }
	    		   // After a timeout recvd is still null, and closing the connection sets
	    		   // connected false, so the next send reconnects first.
	    		   if(!readComplete)
	    		   {
	    			   logger.error("PlayerClient.readStream(): Failed to read input from stream, stopping this thread");
	    			   closeConnection();
	    		   }
	    	   }
	    	   else // read till there is something there
	    	   {	
	    		   logger.error("PlayerClient.readStream(): about to call recvd = input.readLine()");
	    		   // With maxTries zero or below there is no time limit: readLine blocks until a
	    		   // full line arrives or the stream ends.
	    		   recvd = input.readLine();
	    		   logger.error("PlayerClient.readStream(): received " + recvd);
	    	   }
	       }
	       catch(Exception e)
	       {
	    	   logger.error("PlayerClient.readStream() exception occured");
	    	   logger.error(e.getMessage());
	    	   closeConnection();
	       }
	       // Decryption runs on every path, including a timeout or exception where recvd is still
	       // null. What comes back in that case depends on how decrypt handles null.
	       recvd = HubUtilities.decrypt(recvd);
	       logger.debug("PlayerClient.readStream() returning " + recvd);
	       return recvd;
   }
   
   /**
    * Full request round trip used by all public request methods except validatePlayer. Both waits
    * use readMaxTries, so with the defaults a silent server can take about 2 × 5 = 10 seconds.
    */
   private String sendMessage(String message)
   {
	   String receivedStr;
	   
	   try 
	   {
		   if(sendOutput(message, logger)) 
		   {
			   logger.debug("sendMessage() waiting for response from server");
			   receivedStr = readInput(readMaxTries, logger);
			   logger.debug("sendMessage()() received 1 " + receivedStr);
		   }
		   else
		   {
			   // The send was not acknowledged, or the connection was down, so no reply is read.
			   // The caller gets the fixed COMMS_ERROR string to parse instead.
			   receivedStr = COMMS_ERROR;
		   }
	   }
	   catch(Exception e)
	   {
		   e.printStackTrace();
		   receivedStr = COMMS_ERROR;
	   }
	   return receivedStr;
   }
   
    /**
     * Sends code 2 with user name, password and rel. For user "u1", password "p1" and rel "r1" the
     * line is "2!u1!p1!r1!", encrypted by writeStream.
     */
    public int addPlayer(Player p, String rel)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		outStr = ADD_PLAYER;    			
    		outStr += "!" + p.getUserName() + "!" + p.getPasswd() + "!" + rel + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("addUser received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("addUser part 2 " + msg.getPart(1));
    		// A missing or non-numeric part 1 throws NumberFormatException, which the catch turns
    		// into FAILURE.
    		retVal = Integer.parseInt(msg.getPart(1));           
        }
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("addPlayer() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Same field layout as addPlayer but with code 4. Like addPlayer, it passes the outgoing
     * string only to sendMessage and not to the debug log.
     */
    public int changePlayer(Player p, String rel)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		outStr = CHANGE_PLAYER;
        	outStr += "!" + p.getUserName() + "!" + p.getPasswd() + "!" + rel + "!";
        	receivedStr = sendMessage(outStr);
        	logger.debug("changePlayer received " + receivedStr);
        	msg = new PlayerMessage(receivedStr);
        	logger.debug("changePlayer part 2 " + msg.getPart(1));
        	retVal = Integer.parseInt(msg.getPart(1));     	
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("changePlayer() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Adds the confirmation password as a fourth field, for example "3!u1!p1!p1!r1!". The server
     * gets both values and the client does no comparison of its own.
     */
    public int changePasswd(Player p, String rel)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		outStr = CHANGE_PASSWD;
        	outStr += "!" + p.getUserName() + "!" + p.getPasswd() +
        	          "!" + p.getConfirmPasswd() + "!" + rel + "!";
        	receivedStr = sendMessage(outStr);
        	logger.debug("changePlayer received " + receivedStr);
        	msg = new PlayerMessage(receivedStr);
        	logger.debug("changePlayer part 2 " + msg.getPart(1));
        	retVal = Integer.parseInt(msg.getPart(1));     	
    	}  
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("changePasswd() returning " + retVal);
    	return retVal;
    }
    
    // Validate a user        
    public int validatePlayer(Player p, String rel)
    {
    	String outStr;
    	String receivedStr;
    	// Starts at FAILURE because this method calls sendOutput and readInput directly instead of
    	// sendMessage. If the send is not acknowledged, nothing is read or parsed and FAILURE is
    	// returned.
    	int retVal = FAILURE;
    	PlayerMessage msg;
    	
    	try
    	{
    		outStr = VALIDATE_PLAYER;
    		outStr += "!" + p.getUserName() + "!" + p.getPasswd() + "!" + rel + "!";
    		// Only the user name is logged, since outStr carries the password.
    		logger.debug("validatePlayer() about to send for " + p.getUserName());
    		if(sendOutput(outStr, logger)) 
    		{
    			logger.debug("validatePlayer() waiting for response from server");
    			receivedStr = readInput(readMaxTries, logger);
    			logger.debug("validatePlayer() received " + receivedStr);
    			msg = new PlayerMessage(receivedStr);
    			retVal = Integer.parseInt(msg.getPart(1));      
        	}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	logger.debug("validatePlayer() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Sends the requesting user and the name stored as the player's opponent, for example
     * "5!u1!u2!".
     */
    public int chooseOpponent(Player p)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		outStr = CHOOSE_OPPONENT;
    		outStr += "!" + p.getUserName() + "!" + p.getOpponent() + "!";
    		logger.debug("PlayerClient.requestChosenOpponent() outStr = " + outStr);
    		receivedStr = sendMessage(outStr); 
    		logger.debug("chooseOpponent received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("chooseOpponent part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));      	
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("chooseOpponent() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Sends code 6 with only the user name. The returned status is the only result, since
     * replyStr1 is not touched.
     */
    public int registerRandomOpponent(Player p)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		outStr = RANDOM_OPPONENT;
    		outStr += "!" + p.getUserName() + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("randomOpponent received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("randomOpponent part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));   
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("chooseOpponent() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Sends code 7 with the user name; like registerRandomOpponent, it returns only the status.
     */
    public int cancelWaitForGame(Player p)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		outStr = CANCEL_WAIT_FOR_GAME;
    		outStr += "!" + p.getUserName() + "!";
    		logger.debug("cancelWaitForGame about to send " + outStr);
    		receivedStr = sendMessage(outStr);
    		logger.debug("cancelWaitForGame received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("cancelWaitForGame part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));   
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("cancelWaitForGame() returning " + retVal);
    	return retVal;
    }
    
    /**
     * replyStr1 is cleared first, so after a failure or a reply without part 2 it reads "" instead
     * of text left over from an earlier request.
     */
    public int declineRequestForGame(String me, String opponent)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = DECLINE_GAME_INVITATION;
    		outStr += "!" + me + "!" + opponent + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("declineRequestForGame received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("declineRequestForGame part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));  
    		if(msg.getPart(2) != null) replyStr1 = msg.getPart(2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("declineRequestForGame() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Unlike most requests that fill replyStr1, this one does not clear it first. If an exception
     * occurs before the last assignment, replyStr1 keeps the previous request's value.
     */
    public int requestRandomOpponent(Player p)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		logger.debug("PlayerClient.requestRandomOpponent() user name = " + p.getUserName());
    		outStr = REQUEST_RANDOM_OPPONENT;
    		outStr += "!" + p.getUserName() + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("requestRandomOpponent received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("requestRandomOpponent part 2 " + msg.getPart(1));
            retVal = Integer.parseInt(msg.getPart(1));
            replyStr1 = msg.getPart(2); 
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("requestRandomOpponent() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Sends the user name and the player's current status value as they are, for example
     * "9!u1!s1!".
     */
    public int updatePlayerStatus(Player p)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		outStr = UPDATE_PLAYER_STATUS;
    		outStr += "!" + p.getUserName() + "!" + p.getStatus() + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("updatePlayerStatus received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("updatePlayerStatus part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("updatePlayerStatus() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Returns the status code, with any part 2 of the reply left in replyStr1.
     */
    public int requestPlayerStatus(Player p)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = ""; 
    		outStr = REQUEST_PLAYER_STATUS;
    		outStr += "!" + p.getUserName() + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("requestPlayerStatus received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("requestPlayerStatus part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1)); 
    		if(msg.getPart(2) != null) replyStr1 = msg.getPart(2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("requestPlayerStatus() returning " + retVal);
    	return retVal;
    }

    /**
     * Field order is game id, then player, then status, for example "26!g1!u1!s1!".
     */
    public int updateGamePlayerStatus(String gameId, String player, String status)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		outStr = UPDATE_GAMEPLAYER_STATUS;
    		outStr += "!" + gameId + "!" + player + "!" + status + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("updateGamePlayerStatus received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("updateGamePlayerStatus part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));       	
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("updateGamePlayerStatus() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Like updateGamePlayerStatus with the hand id appended, for example "33!g1!u1!s1!h1!". Its
     * log lines reuse the updateGamePlayerStatus name.
     */
    public int updateGamePlayerHandAndStatus(String gameId, String player, String status, String handId)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		outStr = UPDATE_GAMEPLAYER_HAND_AND_STATUS;
    		outStr += "!" + gameId + "!" + player + "!" + status + "!" + handId + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("updateGamePlayerStatus received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("updateGamePlayerStatus part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));       	
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("updateGamePlayerStatus() returning " + retVal);
    	return retVal;
    }
    
    /**
     * The same shape as checkChosenOpponentAccepts except for the operation code, 34 here and 37
     * there. Any part 2 of the reply ends up in replyStr1.
     */
    public int checkRandomOpponentAccepts(String me, String opponent)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = CHECK_RANDOM_OPPONENT_ACCEPTS;
    		outStr += "!" + me + "!" + opponent + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("checkRandomOpponentAccepts received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("checkRandomOpponentAccepts part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));  
    		if(msg.getPart(2) != null) replyStr1 = msg.getPart(2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("checkRandomOpponentAccepts() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Uses code 37. The code 28 constant declared above is not sent by any method in this class.
     */
    public int checkChosenOpponentAccepts(String me, String opponent)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = CHECK_CHOSEN_OPPONENT_ACCEPTS;
    		outStr += "!" + me + "!" + opponent + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("checkChosenOpponentAccepts received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("checkChosenOpponentAccepts part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));  
    		if(msg.getPart(2) != null) replyStr1 = msg.getPart(2);    	
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("checkChosenOpponentAccepts() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Sends game id, opponent and hand id; any part 2 of the reply is left in replyStr1.
     */
    public int checkNewHandAccepted(String gameId, String opponent, String handId)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = ""; 
    		outStr = CHECK_NEW_HAND_ACCEPTED;
    		outStr += "!" + gameId + "!" + opponent + "!" + handId + "!";
			receivedStr = sendMessage(outStr);
			logger.debug("checkNewHandAccepted received " + receivedStr);
			msg = new PlayerMessage(receivedStr);
			logger.debug("checkNewHandAccepted part 2 " + msg.getPart(1));
			retVal = Integer.parseInt(msg.getPart(1));
			if(msg.getPart(2) != null) replyStr1 = msg.getPart(2);        	
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("checkNewHandAccepted() returning " + retVal);
    	return retVal;
    }
    
    
    /**
     * Sends game id and player, for example "27!g1!u1!"; any part 2 of the reply is left in
     * replyStr1.
     */
    public int requestGamePlayerStatus(String gameId, String player)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = ""; 
    		outStr = REQUEST_GAMEPLAYER_STATUS;
    		outStr += "!" + gameId + "!" + player + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("requestGamePlayerStatus received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("requestGamePlayerStatus part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1)); 
    		if(msg.getPart(2) != null) replyStr1 = msg.getPart(2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("requestGamePlayerStatus() returning " + retVal);
    	return retVal;
    }
    
    
    
    /**
     * Sends the user and their opponent, for example "11!u1!u2!". Part 2 of the reply is copied
     * into replyStr1 unconditionally, and unlike the other requests no closing debug line is
     * logged.
     */
    public int initialiseGame(Player p)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = INIT_GAME;
    		outStr += "!" + p.getUserName();
    		outStr += "!" + p.getOpponent() + "!";	
    		receivedStr = sendMessage(outStr);
    		logger.debug("initialiseGame received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("initialiseGame part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));  
    		replyStr1 = msg.getPart(2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	return retVal;
    }
     
    /**
     * The first byte of hand is read as a count and one is added to give the length passed to
     * convertHandToFormattedString. For example, hand[0] = 11 passes 12, covering the count byte
     * and the 11 after it.
     */
    public int sendHand(String gameId, String handId, byte[] hand, String to)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = SEND_HAND;
    		outStr += "!" + gameId;
    		outStr += "!" + handId + "!";	
    		// An empty array throws ArrayIndexOutOfBoundsException, and a null one a
    		// NullPointerException; both reach the catch and return FAILURE before anything is
    		// sent.
    		outStr += HubUtilities.convertHandToFormattedString(hand, hand[0] + 1) + "!";
    		outStr += to + "!";	
    		logger.debug("sendHand() sending " + outStr);
    		receivedStr = sendMessage(outStr);
    		logger.debug("sendHand received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("sendHand part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));   
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("sendHand() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Identical to sendHand apart from code 14, including the hand[0] + 1 length rule.
     */
    public int sendRedThreesP0(String gameId, String handId, byte[] hand, String to)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = SEND_RED_THREES_P0;
    		outStr += "!" + gameId;
    		outStr += "!" + handId + "!";	
    		outStr += HubUtilities.convertHandToFormattedString(hand, hand[0] + 1) + "!";
    		outStr += to + "!";	
    		logger.debug("sendRedThreesP0() sending " + outStr);
    		receivedStr = sendMessage(outStr);
    		logger.debug("sendRedThreesP0 received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("sendRedThreesP0 part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));   
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("sendRedThreesP0() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Identical to sendHand apart from code 16.
     */
    public int sendRedThreesP1(String gameId, String handId, byte[] hand, String to)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = SEND_RED_THREES_P1;
    		outStr += "!" + gameId;
    		outStr += "!" + handId + "!";	
    		outStr += HubUtilities.convertHandToFormattedString(hand, hand[0] + 1) + "!";
    		outStr += to + "!";	
    		logger.debug("sendRedThreesP1() sending " + outStr);
    		receivedStr = sendMessage(outStr);
    		logger.debug("sendRedThreesP1 received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("sendRedThreesP1 part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));   
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("sendRedThreesP1() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Identical to sendHand apart from code 18; the byte array is formatted the same way as a
     * hand.
     */
    public int sendPack(String gameId, String handId, byte[] hand, String to)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = SEND_PACK;
    		outStr += "!" + gameId;
    		outStr += "!" + handId + "!";	
    		outStr += HubUtilities.convertHandToFormattedString(hand, hand[0] + 1) + "!";
    		outStr += to + "!";	
    		logger.debug("sendPack() sending " + outStr);
    		receivedStr = sendMessage(outStr);
    		logger.debug("sendPack received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("sendPack part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));   
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("sendPack() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Fetches what the matching send stored, for example "13!g1!h1!u2!". The result string is in
     * replyStr1.
     */
    public int requestHand(String gameId, String handId, String to)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = REQUEST_HAND;
    		outStr += "!" + gameId;
    		outStr += "!" + handId;
    		outStr += "!" + to + "!";	
    		logger.debug("requestHand() sending " + outStr);
    		receivedStr = sendMessage(outStr);
    		logger.debug("requestHand received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("requestHand part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));
    		// Part 2 is copied only when the status is SUCCESS (0). On any other status replyStr1
    		// stays "", so callers should check the return value before reading it.
    		if(retVal == SUCCESS) replyStr1 = msg.getPart(2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("requestHand() returning " + retVal + " and " + replyStr1);
    	return retVal;
    }

    /**
     * Same request shape and SUCCESS-only copy into replyStr1 as requestHand, with code 15.
     */
    public int requestRedThreesP0(String gameId, String handId, String to)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = REQUEST_RED_THREES_P0;
    		outStr += "!" + gameId;
    		outStr += "!" + handId;
    		outStr += "!" + to + "!";	
    		logger.debug("requestRedThreesP0() sending " + outStr);
    		receivedStr = sendMessage(outStr);
    		logger.debug("requestRedThreesP0 received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("requestRedThreesP0 part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));
    		if(retVal == SUCCESS) replyStr1 = msg.getPart(2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("requestRedThreesP0() returning " + retVal + " and " + replyStr1);
    	return retVal;
    }
    
    /**
     * Same as requestHand with code 17.
     */
    public int requestRedThreesP1(String gameId, String handId, String to)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = REQUEST_RED_THREES_P1;
    		outStr += "!" + gameId;
    		outStr += "!" + handId;
    		outStr += "!" + to + "!";	
    		logger.debug("requestRedThreesP1() sending " + outStr);
    		receivedStr = sendMessage(outStr);
    		logger.debug("requestRedThreesP1 received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("requestRedThreesP1 part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));
    		if(retVal == SUCCESS) replyStr1 = msg.getPart(2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("requestRedThreesP1() returning " + retVal + " and " + replyStr1);
    	return retVal;
    }
    
    /**
     * Same as requestHand with code 19.
     */
    public int requestPack(String gameId, String handId, String to)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = REQUEST_PACK;
    		outStr += "!" + gameId;
    		outStr += "!" + handId;
    		outStr += "!" + to + "!";	
    		logger.debug("requestPack() sending " + outStr);
    		receivedStr = sendMessage(outStr);
    		logger.debug("requestPack received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("requestPack part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));
    		if(retVal == SUCCESS) replyStr1 = msg.getPart(2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("requestPack() returning " + retVal + " and " + replyStr1);
    	return retVal;
    }
    
    /**
     * Field order here is user name, game id, status, for example "24!u1!g1!s1!", which differs
     * from updateGamePlayerStatus where the game id comes first.
     */
    public int dealerReadyToPlay(String userName, String gameId, String status)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		outStr = DEALER_READY_TO_PLAY;
    		outStr += "!" + userName + "!" + gameId + "!" + status + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("updatePlayerStatus received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("updatePlayerStatus part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("dealerReadyToPlay() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Sends player then game id, for example "25!u1!g1!"; only the status is returned.
     */
    public int readyToWaitForDealer(String player, String gameId)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		outStr = READY_TO_WAIT_FOR_DEALER;
    		outStr += "!" + player + "!" + gameId + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("readyToWaitForDealer received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("readyToWaitForDealer part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));     
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("readyToWaitForDealer() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Sends game id and new status, for example "20!g1!s1!".
     */
    public int updateGameStatus(String gameId, String status)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		outStr = UPDATE_GAME_STATUS;
    		outStr += "!" + gameId + "!" + status + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("updateGameStatus received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("updateGameStatus part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));     
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("updateGameStatus() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Sends only the game id; any part 2 of the reply is left in replyStr1.
     */
    public int requestGameStatus(String gameId)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
       		outStr = REQUEST_GAME_STATUS;
    		outStr += "!" + gameId + "!";
    		receivedStr = sendMessage(outStr);
    		logger.debug("requestGameStatus received " + receivedStr);
    		msg = new PlayerMessage(receivedStr);
    		logger.debug("requestGameStatus part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));  
    		if(msg.getPart(2) != null) replyStr1 = msg.getPart(2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("requestGameStatus() returning " + retVal);
    	return retVal;
    }
    
    /**
     * Builds the message from the move object in this order: game id, hand id, the move's own
     * message text, opponent, move count. The move text becomes a single field between the hand id
     * and the opponent.
     */
    public int sendMove(OnlineMove move)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = SEND_MOVE;
    		outStr += "!" + move.getGameId() + "!";
    		outStr += move.getHandId() + "!";
    		outStr += move.toMessage() + "!";
    		outStr += move.getOpponent() + "!";
    		outStr += move.getMoveCount() + "!";
    		logger.debug("sendMove() sending " + outStr);
    		receivedStr = sendMessage(outStr);
    		logger.debug("sendMove received " + receivedStr);
        	msg = new PlayerMessage(receivedStr);
        	logger.debug("sendMove part 2 " + msg.getPart(1));
        	retVal = Integer.parseInt(msg.getPart(1));   
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("sendMove() returning " + retVal);
    	return retVal;	
    }
    
    /**
     * Asks for the move identified by game, hand, recipient and move id. Part 2 of the reply is
     * copied into replyStr1 whatever the status.
     */
    public int requestMove(String gameId, String handId, String to, String moveId)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 ="";
    		outStr = REQUEST_MOVE;
    		outStr += "!" + gameId;
    		outStr += "!" + handId;
    		outStr += "!" + to; 
    		outStr += "!" + moveId + "!";
    		logger.debug("requestMove() sending " + outStr);
    		receivedStr = sendMessage(outStr);
    		logger.debug("requestMove received " + receivedStr);
        	msg = new PlayerMessage(receivedStr);
        	logger.debug("requestMove part 2 " + msg.getPart(1));
        	retVal = Integer.parseInt(msg.getPart(1));
        	replyStr1 = msg.getPart(2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("requestMove() returning " + retVal + " and " + replyStr1);
    	return retVal;
    }
    
    /**
     * Sends rel and the caller's announcement id. Part 2 of the reply is copied into replyStr1
     * unconditionally.
     */
    public int checkLatestAnnouncement(String rel, String anmntId)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		
    		outStr = CHECK_ANNOUNCEMENT;
    		outStr += "!" + rel;
    		outStr += "!" + anmntId + "!";
    		logger.debug("checkLatestAnnouncement() sending " + outStr);
    		receivedStr = sendMessage(outStr);
    		logger.debug("checkLatestAnnouncement received " + receivedStr);
        	msg = new PlayerMessage(receivedStr);
        	logger.debug("checkLatestAnnouncement part 2 " + msg.getPart(1));
    		retVal = Integer.parseInt(msg.getPart(1));
    		replyStr1 = msg.getPart(2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("checkLatestAnnouncement() returning " + retVal + " and " + replyStr1);
    	return retVal;
    }
    
    /**
     * Same request fields as checkLatestAnnouncement with code 31, but part 2 is copied only when
     * present.
     */
    public int getAnnouncement(String rel, String anmntId)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = GET_ANNOUNCEMENT;
    		outStr += "!" + rel;
    		outStr += "!" + anmntId + "!";
    		logger.debug("getAnnouncement() sending " + outStr);
        	receivedStr = sendMessage(outStr);
        	logger.debug("getAnnouncement received " + receivedStr);
        	msg = new PlayerMessage(receivedStr);
        	logger.debug("getAnnouncement part 2 " + msg.getPart(1));
        	retVal = Integer.parseInt(msg.getPart(1));  
        	if(msg.getPart(2) != null)replyStr1 = msg.getPart(2);    	    	
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("getAnnouncement() returning " + retVal + " and " + replyStr1);
    	return retVal;
    }
    
    /**
     * Sends only the caller's name; any part 2 of the reply is left in replyStr1.
     */
    public int checkForInviteToPlay(String me)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = CHECK_GAME_INVITATION;
    		outStr += "!" + me + "!";
    		logger.debug("checkForInviteToPlay() sending " + outStr);
        	receivedStr = sendMessage(outStr);
        	logger.debug("checkForInviteToPlay received " + receivedStr);
        	msg = new PlayerMessage(receivedStr);
        	logger.debug("checkForInviteToPlay part 2 " + msg.getPart(1));
        	retVal = Integer.parseInt(msg.getPart(1));  
        	if(msg.getPart(2) != null)replyStr1 = msg.getPart(2);    	    	
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("checkForInviteToPlay() returning " + retVal + " and " + replyStr1);
    	return retVal;
    }
    
    
    /**
     * Sends player and game id, for example "29!u1!g1!". The socket is left open, and
     * closeConnection must be called separately to close it.
     */
    public int logoff(String player, String gameId)
    {
    	String outStr;
    	String receivedStr;
    	int retVal;
    	PlayerMessage msg;
    	
    	try
    	{
    		replyStr1 = "";
    		outStr = PLAYER_LOGOFF;
        	outStr += "!" + player;
        	outStr += "!" + gameId + "!";
    		logger.debug("logoff() sending " + outStr);
    		receivedStr = sendMessage(outStr);
    		logger.debug("logoff received " + receivedStr);
        	msg = new PlayerMessage(receivedStr); 
        	retVal = Integer.parseInt(msg.getPart(1));   
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		retVal = FAILURE;
    	}
    	logger.debug("requestMove() returning " + retVal + " and " + replyStr1);
    	return retVal;
    }
    
    /**
     * Closing the socket also closes its input and output streams. connected becomes false only if
     * close does not throw. readStream calls this after a read timeout or exception.
     */
    public void closeConnection()
    {
		try 
		{
			connection.close();
			connected = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Reopens the socket through initConnection. Because firstTime is false after a successful
     * first connect, the old references are dropped before the new socket is made.
     */
    public void reconnect()
    {
    	initConnection();
    }
    
    /**
     * Returns part 2 of the most recent reply from the requests that set it, or "" where such a
     * request cleared it and got nothing to copy.
     */
    public String getReplyStr1()
    {
    	return replyStr1;
    }
    
    public String getReplyStr2()
    {
    	return replyStr2;
    }
    
    public String getReplyStr3()
    {
    	return replyStr3;
    }
    
    /**
     * False after a failed connect, a send exception or closeConnection. A false value makes the
     * next request reconnect instead of sending.
     */
    public boolean getConnected()
    {
    	return connected;
    }
}
