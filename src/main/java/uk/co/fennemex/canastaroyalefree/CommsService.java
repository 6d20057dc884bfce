/*
 * Android service that carries account, matchmaking and game requests to a game server over a
 * single PlayerClient connection. Most public request methods record the request type, preset the
 * latest response code to -1, wrap their arguments in a Message and pass it to runQuery(), which
 * starts a backgroundTask. The task opens the connection if needed, branches on the message type
 * to the matching PlayerClient call, and stores the response code and first reply string in
 * fields. Callers bind through MyBinder, poll inProgress(), then read getLatestResponseCode() and
 * getReplyStr1(); a cancelled task sends a QUERY_COMPLETE broadcast instead. onStartCommand() must
 * run before any request, since it creates the logger that most paths call and sets the broadcast
 * action.
 */
package uk.co.fennemex.canastaroyalefree;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import uk.co.fennemex.hub.library.OnlineMove;
import uk.co.fennemex.hub.library.Player;

/**
 * This service manages all the communications to the server.
 * Send your message/query using the relevant public method, then read the result back with
 * getLatestResponseCode() and, where the request returns data, getReplyStr1().
 *
 * Server requests are run in the background by backgroundTask, which is always started through runQuery().
 * Cancelling the task sends a 'QUERY_COMPLETE' broadcast.
 */

public class CommsService extends Service {

    /*
     * Connection states, request types passed to the background task, and player states.
     */
    private static final String CLOSED = "CLOSED";
    private static final String COMPLETE = "COMPLETE";
    private static final String EXCEPTION = "EXCEPTION";
    private static final String OPEN = "OPEN";
    private static final String OPENING = "OPENING";
    private static final String SENDING = "SENDING";
    /**
     * Message type codes. Each value is distinct, so at most one of the dispatch branches in
     * backgroundTask matches a given message.
     */
    private static int VALIDATE_PLAYER = 1;
    private static int ADD_PLAYER = 2;
    private static int CHANGE_PASSWD = 3;
    private static int CHANGE_PLAYER = 4;
    private static int CHOOSE_OPPONENT = 5;
    private static int REGISTER_RANDOM_OPPONENT = 6;
    private static int CANCEL_WAIT_FOR_GAME = 7;
    private static int REQUEST_RANDOM_OPPONENT = 8;
    private static int UPDATE_PLAYER_STATUS = 9;
    private static int REQUEST_PLAYER_STATUS = 10;
    private static int INIT_GAME = 11;
    private static int SEND_HAND = 12;
    private static int REQUEST_HAND = 13;
    private static int SEND_RED_THREES_P0 = 14;
    private static int REQUEST_RED_THREES_P0 = 15;
    private static int SEND_RED_THREES_P1 = 16;
    private static int REQUEST_RED_THREES_P1 = 17;
    private static int SEND_PACK = 18;
    private static int REQUEST_PACK = 19;
    private static int UPDATE_GAME_STATUS = 20;
    private static int REQUEST_GAME_STATUS = 21;
    private static int SEND_MOVE = 22;
    private static int REQUEST_MOVE = 23;
    private static int DEALER_READY_TO_PLAY = 24;
    private static int READY_TO_WAIT_FOR_DEALER = 25;
    private static int UPDATE_GAMEPLAYER_STATUS = 26;
    private static int REQUEST_GAMEPLAYER_STATUS = 27;
    private static int CHECK_CHOSEN_OPPONENT_ACCEPTS_DEPRECATED = 28;
    private static int PLAYER_LOGOFF = 29;
    private static int CHECK_ANNOUNCEMENT = 30;
    private static int GET_ANNOUNCEMENT = 31;
    private static int CHECK_NEW_HAND_ACCEPTED = 32;
    private static int UPDATE_GAMEPLAYER_HAND_AND_STATUS = 33;
    private static int CHECK_RANDOM_OPPONENT_ACCEPTS = 34;
    private static int CHECK_GAME_INVITATION = 35;
    private static int DECLINE_GAME_INVITATION = 36;
    private static int CHECK_CHOSEN_OPPONENT_ACCEPTS = 37;
    private static int PLAYER_LOGGED_OFF = 0;
    private static int PLAYER_LOGGED_ON = 1;
    private static int PLAYER_WAITING_FOR_GAME = 2;
    private static int PLAYER_ACCEPTED_GAME = 3;
    
    /**
     * The one server connection shared by every task. It is null until initialiseClient() succeeds
     * and goes back to null on a failed connect or in closeClient(), which makes the next task
     * reconnect.
     */
    private PlayerClient client;
    private char[] outboundMsg;
    /**
     * The request methods preset latestResponseCode to FAILURE's value, -1, so a request that
     * never reaches the server reads as -1. retVal is assigned these very Long objects, which is
     * what lets onPostExecute() test it with ==.
     */
    private Long SUCCESS = Long.valueOf(0);
    private Long FAILURE = Long.valueOf(-1);
    private Long NO_NETWORK = Long.valueOf(-99);
    private PackageDetails pd;
    private Logger logger;
    /**
     * OPENING while initialiseClient() runs, then OPEN or EXCEPTION. backgroundTask sends a
     * request only when it reads OPEN; closeClient() leaves the value as it was.
     */
    private String connectionStatus;

    /*
     * Reply text from the latest request.
     */
    private String replyStr1;
    private String replyStr2;
    private String replyStr3;
    /**
     * Returned from onBind(), so a component in the same process can reach this instance through
     * getService().
     */
    private final IBinder binder = new MyBinder();
    /**
     * Gets action QUERY_COMPLETE in onStartCommand(). It is sent only from onCancelled(); a task
     * that completes normally sends no broadcast.
     */
    private Intent broadcastIntent = new Intent();
    /**
     * True from runQuery() until the task's doInBackground() ends. Callers poll it through
     * inProgress() to know when the response fields are ready.
     */
    private boolean commsInProgress = false;
    /**
     * Type code of the most recent request, set before its task starts, so a caller can tell which
     * request the current response code belongs to.
     */
    private int latestServiceRequested;

    /**
     * Looked up once in onStartCommand(). networkInfo is a snapshot of the active network at that
     * moment and is not refreshed afterwards.
     */
    ConnectivityManager connMgr;
    NetworkInfo networkInfo;

    /*
     * backgroundTask runs the server requests in the background; all tasks are started using runQuery().
     */
    private class backgroundTask extends AsyncTask<Message, Void, Long> {
        /**
         * Runs on a worker thread. It clears the reply strings and opens the connection on first
         * use. Only if connectionStatus is OPEN does it call the PlayerClient method for the
         * message type and store the returned code in latestResponseCode. If the connection cannot
         * be opened, retVal becomes FAILURE and the code stays at the -1 that the request method
         * preset.
         */
        @Override
        protected Long doInBackground(Message... m) {
            try {
                // Reset first, so a request that returns no text, or fails, leaves empty strings
                // instead of the previous request's reply.
                replyStr1 = "";
                replyStr2 = "";
                replyStr3 = "";
                // Lazy connect. After closeClient(), forceClientClose() or a failed attempt,
                // client is null and a new connection is tried here.
                if (client == null) {
                    initialiseClient();
                }        		
                retVal = SUCCESS;

                // Matches the OPEN constant's text. After a failed initialiseClient() the status
                // is EXCEPTION, so no request is sent and the else branch marks the task as
                // failed.
                if (connectionStatus.equals("OPEN")) {                     
                    // Only the first message is read; runQuery() always passes exactly one.
                    int msgType = m[0].getMessageType();
                    // Account requests carry a Player in object1 and a release string in object2.
                    if (msgType == VALIDATE_PLAYER) {
                        Player p = (Player) m[0].getObject1();
                        String rel = (String) m[0].getObject2();
                        commsInProgress = true;
                        latestResponseCode = client.validatePlayer(p, rel);
                    } 
                    // ADD_PLAYER, CHANGE_PLAYER and CHANGE_PASSWD use the same Player-plus-release
                    // layout as VALIDATE_PLAYER and differ only in the client call.
                    if (msgType == ADD_PLAYER) {
                        Player p = (Player) m[0].getObject1();
                        String rel = (String) m[0].getObject2();
                        commsInProgress = true;
                        latestResponseCode = client.addPlayer(p, rel);
                    } 
                    if (msgType == CHANGE_PLAYER) {
                        Player p = (Player) m[0].getObject1();
                        String rel = (String) m[0].getObject2();
                        commsInProgress = true;
                        latestResponseCode = client.changePlayer(p, rel);
                        logger.debug("CommsService.backgroundTask() CHANGE_PLAYER respCode = " + latestResponseCode);
                    } 
                    if (msgType == CHANGE_PASSWD) {
                        Player p = (Player) m[0].getObject1();
                        String rel = (String) m[0].getObject2();
                        commsInProgress = true;
                        latestResponseCode = client.changePasswd(p, rel);
                    } 	
                
                    // Matchmaking branches carry either a Player holding the user name (and, for
                    // CHOOSE_OPPONENT, the opponent) or two plain user-name strings.
                    if (msgType == CHOOSE_OPPONENT) {
                        Player p = (Player) m[0].getObject1();
                        commsInProgress = true;
                        latestResponseCode = client.chooseOpponent(p);
                    }
                    // This branch, CHECK_CHOSEN_OPPONENT_ACCEPTS and CHECK_NEW_HAND_ACCEPTED do
                    // not set commsInProgress themselves. runQuery() has already set it before the
                    // task started.
                    if (msgType == CHECK_RANDOM_OPPONENT_ACCEPTS) {
                        String me = (String) m[0].getObject1();
                        String opponent = (String) m[0].getObject2();
                        latestResponseCode = client.checkRandomOpponentAccepts(me, opponent);
                    }
                    // replyStr1 is copied exactly as the client returns it and can be null here.
                    // Most of the data-returning branches further down map null to an empty string
                    // instead.
                    if (msgType == CHECK_CHOSEN_OPPONENT_ACCEPTS) {
                        String me = (String) m[0].getObject1();
                        String opponent = (String) m[0].getObject2();
                        latestResponseCode = client.checkChosenOpponentAccepts(me, opponent);
                        replyStr1 = client.getReplyStr1();
                    }
                    if (msgType == REGISTER_RANDOM_OPPONENT) {
                        Player p = (Player) m[0].getObject1();
                        commsInProgress = true;
                        latestResponseCode = client.registerRandomOpponent(p);
                    }
                    if (msgType == CANCEL_WAIT_FOR_GAME) {
                        Player p = (Player) m[0].getObject1();
                        commsInProgress = true;
                        latestResponseCode = client.cancelWaitForGame(p);
                    }
                    if (msgType == DECLINE_GAME_INVITATION) {
                        String me = (String) m[0].getObject1();
                        String opponent = (String) m[0].getObject2();
                        commsInProgress = true;
                        latestResponseCode = client.declineRequestForGame(me, opponent);
                    }		
                    // Same client call as requestRandomOpponentInBackground. The reply is copied
                    // without mapping null to an empty string.
                    if (msgType == REQUEST_RANDOM_OPPONENT) {
                        Player p = (Player) m[0].getObject1();
                        commsInProgress = true;
                        latestResponseCode = client.requestRandomOpponent(p);
                        replyStr1 = client.getReplyStr1();
                    }
                    if (msgType == UPDATE_PLAYER_STATUS) {
                        Player p = (Player) m[0].getObject1();
                        commsInProgress = true;
                        latestResponseCode = client.updatePlayerStatus(p);
                    }
                    if (msgType == CHECK_NEW_HAND_ACCEPTED) {
                        String gameId = (String) m[0].getObject1();
                        String opponent = (String) m[0].getObject2();
                        String handId = (String) m[0].getObject3();
                        latestResponseCode = client.checkNewHandAccepted(gameId, opponent, handId);
                    }	
                    if (msgType == REQUEST_PLAYER_STATUS) {
                        Player p = (Player) m[0].getObject1();
                        commsInProgress = true;
                        latestResponseCode = client.requestPlayerStatus(p);
                        
                        // A null reply becomes an empty string, so getReplyStr1() never returns
                        // null after this request. The same pattern repeats in most of the
                        // data-returning branches below.
                        if (client.getReplyStr1() != null) {
                            replyStr1 = client.getReplyStr1();
                        }
                        else {
                            replyStr1 = "";                        	
                        }
                    }
                    // Game-player updates pass gameId, player and status strings. The
                    // HAND_AND_STATUS variant adds the hand id in object4 and sends everything in
                    // one call.
                    if (msgType == UPDATE_GAMEPLAYER_STATUS) {
                        String gameId = (String) m[0].getObject1();
                        String player = (String) m[0].getObject2();
                        String status = (String) m[0].getObject3();
                        commsInProgress = true;
                        latestResponseCode = client.updateGamePlayerStatus(gameId, player, status);
                    }
                    if (msgType == UPDATE_GAMEPLAYER_HAND_AND_STATUS) {
                        String gameId = (String) m[0].getObject1();
                        String player = (String) m[0].getObject2();
                        String status = (String) m[0].getObject3();
                        String handId = (String) m[0].getObject4();
                        commsInProgress = true;
                        latestResponseCode = client.updateGamePlayerHandAndStatus(gameId, player, status, handId);

                    }
                    if (msgType == REQUEST_GAMEPLAYER_STATUS) {
                        String gameId = (String) m[0].getObject1();
                        String player = (String) m[0].getObject2();
                        commsInProgress = true;
                        latestResponseCode = client.requestGamePlayerStatus(gameId, player);
                        if (client.getReplyStr1() != null) {
                            replyStr1 = client.getReplyStr1();
                        }
                        else {
                            replyStr1 = "";                        	
                        }
                    }
                    // The player and opponent travel together in one Player. The server's answer
                    // to starting the game comes back through replyStr1.
                    if (msgType == INIT_GAME) {
                        Player p = (Player) m[0].getObject1();
                        commsInProgress = true;
                        latestResponseCode = client.initialiseGame(p);
                        if (client.getReplyStr1() != null) {
                            replyStr1 = client.getReplyStr1();
                        }
                        else {
                            replyStr1 = "";                        	
                        }
                    }
                    // Send branches carry gameId, handId, the byte payload and the recipient in
                    // objects 1 to 4. The matching request branches carry gameId, handId and
                    // recipient in objects 1 to 3, and their result arrives as reply text.
                    if (msgType == SEND_HAND) {
                        String gameId = (String) m[0].getObject1();
                        String handId = (String) m[0].getObject2();
                        byte[] b = (byte[]) m[0].getObject3();
                        String to = (String) m[0].getObject4();
                        commsInProgress = true;
                        latestResponseCode = client.sendHand(gameId, handId, b, to);
                    }
                    if (msgType == REQUEST_HAND) {
                        String gameId = (String) m[0].getObject1();
                        String handId = (String) m[0].getObject2();
                        String to = (String) m[0].getObject3();
                        commsInProgress = true;
                        latestResponseCode = client.requestHand(gameId, handId, to);
                        if (client.getReplyStr1() != null) {
                            replyStr1 = client.getReplyStr1();
                        }
                        else {
                            replyStr1 = "";                        	
                        }
                    }
                    if (msgType == SEND_RED_THREES_P0) {
                        String gameId = (String) m[0].getObject1();
                        String handId = (String) m[0].getObject2();
                        byte[] b = (byte[]) m[0].getObject3();
                        String to = (String) m[0].getObject4();
                        commsInProgress = true;
                        latestResponseCode = client.sendRedThreesP0(gameId, handId, b, to);
                    }
                    if (msgType == REQUEST_RED_THREES_P0) {
                        String gameId = (String) m[0].getObject1();
                        String handId = (String) m[0].getObject2();
                        String to = (String) m[0].getObject3();
                        commsInProgress = true;
                        latestResponseCode = client.requestRedThreesP0(gameId, handId, to);
                        if (client.getReplyStr1() != null) {
                            replyStr1 = client.getReplyStr1();
                        }
                        else {
                            replyStr1 = "";                        	
                        }
                    }
                    if (msgType == SEND_RED_THREES_P1) {
                        String gameId = (String) m[0].getObject1();
                        String handId = (String) m[0].getObject2();
                        byte[] b = (byte[]) m[0].getObject3();
                        String to = (String) m[0].getObject4();
                        commsInProgress = true;
                        latestResponseCode = client.sendRedThreesP1(gameId, handId, b, to);
                    }
                    if (msgType == REQUEST_RED_THREES_P1) {
                        String gameId = (String) m[0].getObject1();
                        String handId = (String) m[0].getObject2();
                        String to = (String) m[0].getObject3();
                        commsInProgress = true;
                        latestResponseCode = client.requestRedThreesP1(gameId, handId, to); 
                        if (client.getReplyStr1() != null) {
                            replyStr1 = client.getReplyStr1();
                        }
                        else {
                            replyStr1 = "";                        	
                        }
                    }
                    if (msgType == SEND_PACK) {
                        String gameId = (String) m[0].getObject1();
                        String handId = (String) m[0].getObject2();
                        byte[] b = (byte[]) m[0].getObject3();
                        String to = (String) m[0].getObject4();
                        commsInProgress = true;
                        latestResponseCode = client.sendPack(gameId, handId, b, to);
                    }
                    if (msgType == REQUEST_PACK) {
                        String gameId = (String) m[0].getObject1();
                        String handId = (String) m[0].getObject2();
                        String to = (String) m[0].getObject3();
                        commsInProgress = true;
                        latestResponseCode = client.requestPack(gameId, handId, to); 
                        if (client.getReplyStr1() != null) {
                            replyStr1 = client.getReplyStr1();
                        }
                        else {
                            replyStr1 = "";                        	
                        }
                    }
                    // Game status update and query key only on the game id; the update also
                    // carries the new status string.
                    if (msgType == UPDATE_GAME_STATUS) {
                        String gameId = (String) m[0].getObject1();
                        String status = (String) m[0].getObject2();
                        commsInProgress = true;
                        latestResponseCode = client.updateGameStatus(gameId, status);
                    }
                    if (msgType == REQUEST_GAME_STATUS) {  
                        String gameId = (String) m[0].getObject1(); 
                        commsInProgress = true;
                        latestResponseCode = client.requestGameStatus(gameId);           
                        if (client.getReplyStr1() != null) {
                            replyStr1 = client.getReplyStr1();
                        }
                        else {
                            replyStr1 = "";                        	
                        }
                    }
                    if (msgType == SEND_MOVE) {
                        OnlineMove move = (OnlineMove) m[0].getObject1();
                        commsInProgress = true;
                        latestResponseCode = client.sendMove(move);  
                    }
                    if (msgType == REQUEST_MOVE) {
                        String gameId = (String) m[0].getObject1();
                        String handId = (String) m[0].getObject2();
                        String to = (String) m[0].getObject3();
                        String moveId = (String) m[0].getObject4();
                        commsInProgress = true;
                        latestResponseCode = client.requestMove(gameId, handId, moveId, to);  
                        if (client.getReplyStr1() != null) {
                            replyStr1 = client.getReplyStr1();
                        }
                        else {
                            replyStr1 = "";                        	
                        }
                    }
                    // Hand-start coordination. The dealer posts its user name, game id and status,
                    // and the other player announces that it is waiting for the dealer.
                    if (msgType == DEALER_READY_TO_PLAY) {
                        String userName = (String) m[0].getObject1();
                        String gameId = (String) m[0].getObject2();
                        String status = (String) m[0].getObject3();
                        commsInProgress = true;
                        latestResponseCode = client.dealerReadyToPlay(userName, gameId, status);
                    }
                    if (msgType == READY_TO_WAIT_FOR_DEALER) {
                        String player = (String) m[0].getObject1();
                        String gameId = (String) m[0].getObject2();
                        commsInProgress = true;
                        latestResponseCode = client.readyToWaitForDealer(player, gameId);
                    }
                    if (msgType == PLAYER_LOGOFF) {
                        String player = (String) m[0].getObject1();
                        String gameId = (String) m[0].getObject2();
                        commsInProgress = true;
                        latestResponseCode = client.logoff(player, gameId);
                    }
                    // The announcement id arrives as a string. checkLatestAnnouncement() and
                    // getAnnouncement() convert their int argument before queuing the request.
                    if (msgType == CHECK_ANNOUNCEMENT) {
                        String rel = (String) m[0].getObject1();
                        String anmntId = (String) m[0].getObject2();
                        commsInProgress = true;
                        latestResponseCode = client.checkLatestAnnouncement(rel, anmntId);
                        if (client.getReplyStr1() != null) {
                            replyStr1 = client.getReplyStr1();
                            
                            logger.debug("CommsService.backgroundTask() client.checkLatestAnnouncement returns " + replyStr1);
                            
                        }
                        else {
                            replyStr1 = "";                        	
                        }
                    }	
                    if (msgType == GET_ANNOUNCEMENT) {
                        String rel = (String) m[0].getObject1();
                        String anmntId = (String) m[0].getObject2();
                        commsInProgress = true;
                        latestResponseCode = client.getAnnouncement(rel, anmntId);
                        if (client.getReplyStr1() != null) {
                            replyStr1 = client.getReplyStr1();
                            logger.debug("CommsService.backgroundTask() client.checkLatestAnnouncement returns " + replyStr1);
                        }
                        else {
                            replyStr1 = "";                        	
                        }
                    }
                    // Takes only the caller's name. Any invitation text comes back in replyStr1,
                    // which is empty when the client gives none.
                    if (msgType == CHECK_GAME_INVITATION) {
                        String me = (String) m[0].getObject1();
                        commsInProgress = true;
                        latestResponseCode = client.checkForInviteToPlay(me);
                        if (client.getReplyStr1() != null) {
                            replyStr1 = client.getReplyStr1();
                            
                            logger.debug("CommsService.backgroundTask() client.checkForInviteToPlay returns " + replyStr1);
                            
                        }
                        else {
                            replyStr1 = "";                        	
                        }
                    }	
                    
                } else {
                    // Connection not open. The -1 already in latestResponseCode stands, and
                    // onPostExecute() applies -1 again on seeing FAILURE.
                    retVal = FAILURE;
                }
                
            } catch (Exception e) {
                // If a client call throws, the assignment never happens, so latestResponseCode
                // keeps the -1 preset while retVal stays SUCCESS; the caller still reads -1.
                e.printStackTrace();
            }
            logger.debug("CommsService.doInBackground() about to return with resp code " + latestResponseCode);
            // Cleared here as well as in onPostExecute(), so inProgress() turns false as soon as
            // the work ends, before the main thread runs the post-execute step.
            commsInProgress = false;    		
            return retVal;
        }
                    
        /**
         * Runs on the main thread after doInBackground(). A FAILURE result forces the code to -1,
         * then stopSelf() ends the started state of the service; a client that is still bound
         * keeps the service alive until it unbinds.
         */
        @Override
        protected void onPostExecute(Long l) {
            commsInProgress = false;
            logger.debug("CommsService.onPostExecute() 1 resp code " + latestResponseCode);
                        
            // retVal is the FAILURE object itself only when the connection was not OPEN.
            if (retVal == FAILURE) {          
                latestResponseCode = FAILURE.intValue();
                logger.debug("CommsService.onPostExecute() 2 resp code " + latestResponseCode);
            }

            stopSelf();   // Stop the service once the request has completed.
            logger.debug("CommsService.onPostExecute() 3 resp code " + latestResponseCode);
            // Cleared once the task finishes, unless a newer request has replaced it. With myTask
            // null, a later cancelBackgroundTask() call throws inside its own try and has no effect.
            if (myTask == this) myTask = null;
        }
        /**
         * Called instead of onPostExecute() once the task is cancelled. It marks comms idle,
         * broadcasts QUERY_COMPLETE so listeners stop waiting, stops the service and clears myTask
         * whichever task it held.
         */
        @Override
        protected void onCancelled() {
            commsInProgress = false;
            // broadcastIntent carries action QUERY_COMPLETE only if onStartCommand() has already
            // run.
            getBaseContext().sendBroadcast(broadcastIntent);
            stopSelf();  
            myTask = null;
        }
    }

    /**
     * Single-purpose task that acts only on REQUEST_RANDOM_OPPONENT. Unlike backgroundTask, it
     * sends without checking connectionStatus and does not touch myTask when it completes. Any
     * other message type returns SUCCESS without contacting the server.
     */
    private class requestRandomOpponentInBackground extends AsyncTask<Message, Void, Long> {

        @Override
        protected Long doInBackground(Message... m) {
            try {
                replyStr1 = "";
                replyStr2 = "";
                replyStr3 = "";
                if (client == null)
                    initialiseClient();
                retVal = SUCCESS;

                int msgType = m[0].getMessageType();
                
                if (msgType == REQUEST_RANDOM_OPPONENT) {
                    Player p = (Player) m[0].getObject1();
                    commsInProgress = true;
                    latestResponseCode = client.requestRandomOpponent(p);
                    replyStr1 = client.getReplyStr1();
                }
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
            logger.debug("CommsService.requestRandomOpponentInBackground() about to return with resp code " + latestResponseCode);
            commsInProgress = false;    		
            return retVal;
        }	
        @Override
        protected void onPostExecute(Long l) {
            commsInProgress = false;
            logger.debug("requestRandomOpponentInBackground() 1 resp code " + latestResponseCode);

            if (retVal == FAILURE) {          
                latestResponseCode = FAILURE.intValue();
                logger.debug("requestRandomOpponentInBackground() 2 resp code " + latestResponseCode);
            }
        
            // Same finishing steps as backgroundTask: a FAILURE result forces -1, then the service
            // stops its started state.
            stopSelf();   // Stop the service once the request has completed.
            logger.debug("CommsService.requestRandomOpponentInBackground() 3 resp code " + latestResponseCode);
        }
        /**
         * Same cancellation handling as backgroundTask: mark idle, broadcast QUERY_COMPLETE, stop
         * and clear myTask.
         */
        @Override
        protected void onCancelled() {
            commsInProgress = false;
            getBaseContext().sendBroadcast(broadcastIntent);
            stopSelf();  
            myTask = null;
        }
    }
	
	/*
	 * Runs the given message in a new backgroundTask; the server requests are all started from here.
	*/
	private boolean runQuery(Message m) {		
		// Always returns true. Failures show up only through latestResponseCode and the reply
		// strings.
		boolean retVal = true;
		try {
			// Set before execute(), so inProgress() is already true when the request method
			// returns, before doInBackground() has started.
			commsInProgress = true;
			// A new task for each request, since an AsyncTask instance can be executed only once.
			// myTask keeps only the newest one, for cancelBackgroundTask().
			myTask = new backgroundTask();
			myTask.execute(m);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}
    
 	/**
 	 * Local binder that hands a component in the same process this service instance directly.
 	 */
 	public class MyBinder extends Binder {
        CommsService getService() {
        	return CommsService.this;
        }
    }
 	
	@Override 
	public IBinder onBind(Intent arg0) {   	
	    return binder;
	}

	/**
	 * Newest backgroundTask, used by cancelBackgroundTask(). It is null before the first request
	 * and after a task finishes or is cancelled.
	 */
	backgroundTask myTask;
	/**
	 * Outcome of the latest task, SUCCESS or FAILURE. Both task classes share it, and their
	 * onPostExecute() reads it.
	 */
	Long retVal;
	String[] strs;
	/**
	 * Sets up the state the tasks depend on: the broadcast action, the logger and a network
	 * snapshot. START_STICKY asks the system to recreate the service if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Must run before any cancellation, or the cancellation broadcast would carry no action.
		broadcastIntent.setAction("QUERY_COMPLETE");
		commsInProgress = false;
		pd = new PackageDetails(getBaseContext());
		logger = new Logger(false);	
		logger.debug("CommsService.onStartCommand(): Version: " + pd.getVersionCode() + " " + pd.getVersionName());    
		initNetworkInfo();
		// The result is only logged; requests are not held back when it is false.
		logger.debug("NETWORK STATUS " + networkConnected());

		return START_STICKY;
	}
	
	/**
	 * A failure here is logged and leaves networkInfo null, which networkConnected() treats as
	 * offline.
	 */
	private void initNetworkInfo() {
		try {
			connMgr = (ConnectivityManager) 
					this.getSystemService(Context.CONNECTIVITY_SERVICE); 
			networkInfo = connMgr.getActiveNetworkInfo();	
		}
		catch (Exception e) {
			logger.debug(e.toString());
		}
	}
		
	/**
	 * True only for a connected Wi-Fi network. A connected mobile network returns false, as do a
	 * null snapshot and any exception.
	 */
	private boolean networkConnected() {
		boolean retVal = false;
		try {
			if (networkInfo != null) {
				if (networkInfo.isConnected() == true) {
					logger.debug("networkConnected() type = " + networkInfo.getTypeName());
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						retVal = true;					
					}
				}
			}
			else {
				retVal = false;
			}
		}
		catch (Exception e) {
			retVal = false;
			logger.debug(e.toString());
		}
		return retVal;
	}
	
	/**
	 * Opens a new connection on port 5050 and sets connectionStatus to OPEN or EXCEPTION. On
	 * failure client is set back to null, so the next task tries again.
	 */
	private void initialiseClient() {
		
		try {
			logger.debug("initialiseClient() 1");
			connectionStatus = OPENING;
			client = new PlayerClient("games.example", 5050, false);
			// The constructor can return a client that is not connected. getConnected() decides,
			// and a client that is not connected is discarded.
			if (client.getConnected())
			{
				connectionStatus = OPEN;
			}
			else {
				connectionStatus = EXCEPTION;
				client = null;
			}
			logger.debug("initialiseClient() 2");
		}
		catch (Exception e) {
			e.printStackTrace();
			connectionStatus = EXCEPTION;
			client = null;
		}
	}
	
	/**
	 * Drops the reference only: no method on the client is called and connectionStatus is
	 * unchanged. The next task sees client null and reconnects through initialiseClient().
	 */
	private void closeClient() {
		
		try {
			logger.debug("CommsSrvice.closeClient() 1");
			if (client != null) {
				logger.debug("CommsSrvice.closeClient() 2");

				client = null;
			}
			logger.debug("CommsSrvice.closeClient() 3");
	
		}
		catch (Exception e) {
			e.printStackTrace();
			client = null;
		}
	}
	
	/**
	 * Cancels the newest task and allows it to be interrupted; its onCancelled() then broadcasts
	 * QUERY_COMPLETE. When no task is held, the NullPointerException is caught and nothing else
	 * happens.
	 */
	public void cancelBackgroundTask() {
		try {
			myTask.cancel(true); 		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks comms idle and discards the connection. sendLogin() calls this, so each login runs on
	 * a connection opened afresh by its task.
	 */
	public void forceClientClose() {
		try {
			logger.debug("forceClientClose() 1");
			commsInProgress = false;
			closeClient();
			logger.debug("forceClientClose() 2");
			logger.debug("forceClientClose() 3");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * OPENING, OPEN or EXCEPTION once a task has tried to connect; null before any attempt.
	 */
	public String getConnectionStatus() {
		return connectionStatus;
	}
	
	/**
	 * Poll this after a request. Once it is false, getLatestResponseCode() and getReplyStr1() hold
	 * the outcome.
	 */
	public boolean inProgress() {
		return commsInProgress;
	}
	
    /**
     * The value the matching PlayerClient call returned, or -1 if the request never got one. It is
     * only meaningful once inProgress() is false.
     */
    public int getLatestResponseCode() {
    	logger.debug("CommsService.getLatestResponseCode() returning " + latestResponseCode);
        return latestResponseCode;
    }
    
    public int getLatestServiceRequested() {
    	return latestServiceRequested;
    }
    
    /**
     * Reply text from the latest task, or an empty string for requests that return none or a
     * connection that failed. Each new task clears it, so read it before queuing the next request.
     */
    public String getReplyStr1() {
    	return replyStr1;
    }
    
    public String getReplyStr2() {
    	return replyStr2;
    }
    
    public String getReplyStr3() {
    	return replyStr3;
    }	

	/**
	 * Preset to -1 by the request methods before queuing, then overwritten by the client call's
	 * result.
	 */
	private int latestResponseCode;
	/**
	 * Discards any existing connection first, so the credentials are checked on a connection the
	 * task opens afresh.
	 */
	public void sendLogin(String userName, String passwd, String rel) {
		Player p = new Player();
		
		forceClientClose();
		p.setUserName(userName);
		p.setPasswd(passwd);
		latestServiceRequested = VALIDATE_PLAYER;
		Message msg = new Message(VALIDATE_PLAYER, p, rel);
		// Preset so a request that never reaches the server reads as -1. Most request methods
		// below follow the same order: set the type, build the message, preset, then runQuery().
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void addPlayer(String userName, String passwd, String rel) {
		Player p = new Player();
		
		p.setUserName(userName);
		p.setPasswd(passwd);
		latestServiceRequested = ADD_PLAYER;
		Message msg = new Message(ADD_PLAYER, p, rel);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void changePlayer(String userName, String passwd, String rel) {
		Player p = new Player();
		
		p.setUserName(userName);
		p.setPasswd(passwd);
		latestServiceRequested = CHANGE_PLAYER;
		Message msg = new Message(CHANGE_PLAYER, p, rel);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}

	/**
	 * The new password travels in the Player's confirm-password field and the current one in the
	 * password field.
	 */
	public void changePasswd(String userName, String passwd, String newPasswd, String rel) {
		Player p = new Player();
		
		p.setUserName(userName);
		p.setPasswd(passwd);
		p.setConfirmPasswd(newPasswd);
		latestServiceRequested = CHANGE_PASSWD;
		Message msg = new Message(CHANGE_PASSWD, p, rel);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void chooseOpponent(String userName, String opponent) {
		Player p = new Player();
		
		logger.debug("CommsService.chooseOpponent() 1. user name = " + userName + " opponent = " + opponent);
		p.setUserName(userName);
		p.setOpponent(opponent);
		latestServiceRequested = CHOOSE_OPPONENT;
		Message msg = new Message(CHOOSE_OPPONENT, p);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void checkRandomOpponentAccepts(String me, String opponent) { 
		logger.debug("CommsService.checkChosenOpponentAccepts() 1.me = " + me + ", opponenet = " + opponent);
		latestServiceRequested = CHECK_RANDOM_OPPONENT_ACCEPTS;
		Message msg = new Message(CHECK_RANDOM_OPPONENT_ACCEPTS, me, opponent);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}

	/**
	 * The task copies the client's reply unchanged, so getReplyStr1() can return null after this
	 * request.
	 */
	public void checkChosenOpponentAccepts(String me, String opponent) {
		latestServiceRequested = CHECK_CHOSEN_OPPONENT_ACCEPTS;
		Message msg = new Message(CHECK_CHOSEN_OPPONENT_ACCEPTS, me, opponent);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void checkNewHandAccepted(String gameId, String opponent, String handId) {
		logger.debug("checkNewHandAccepted() 1.Game Id = " + gameId + ", opponent = " + opponent + ", hand Id = " + handId);	

		latestServiceRequested = CHECK_NEW_HAND_ACCEPTED;
		Message msg = new Message(CHECK_NEW_HAND_ACCEPTED, gameId, opponent, handId);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	        
	public void registerRandomOpponent(String userName) {
		Player p = new Player();
		
		p.setUserName(userName);
		latestServiceRequested = REGISTER_RANDOM_OPPONENT;
		Message msg = new Message(REGISTER_RANDOM_OPPONENT, p);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void cancelWaitForGame(String userName) {
		Player p = new Player();
		
		logger.debug("CommsService.cancelWaitForGame() 1. user name = " + userName);
		p.setUserName(userName);
		latestServiceRequested = CANCEL_WAIT_FOR_GAME;
		Message msg = new Message(CANCEL_WAIT_FOR_GAME, p);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void declineRequestForGame(String me, String opponent) { 
		logger.debug("CommsService.declineRequestForGame() 1. me = " + me + ", opponent = " + opponent);
		latestServiceRequested = DECLINE_GAME_INVITATION;
		Message msg = new Message(DECLINE_GAME_INVITATION, me, opponent);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void requestRandomOpponent(String userName) {
		Player p = new Player();
		
		p.setUserName(userName);
		latestServiceRequested = REQUEST_RANDOM_OPPONENT;
		Message msg = new Message(REQUEST_RANDOM_OPPONENT, p);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	/**
	 * Unlike the other requests, this one runs synchronously on the caller's thread and blocks
	 * until the client returns. status must be a decimal integer; anything else throws
	 * NumberFormatException and the code stays at -1. It opens no connection itself, so with
	 * client still null the call throws and the code is -1.
	 */
	public void updatePlayerStatus(String userName, String status) {
		Player p = new Player();
		try {
			p.setUserName(userName);
			p.setStatus(Integer.parseInt(status));
			latestServiceRequested = UPDATE_PLAYER_STATUS;
			Message msg = new Message(UPDATE_PLAYER_STATUS, p);
			latestResponseCode = FAILURE.intValue();
			// Calls the client directly on this thread rather than through runQuery().
			commsInProgress = true;
			latestResponseCode = client.updatePlayerStatus(p);
			commsInProgress = false;
		}
		catch (Exception e) {
			e.printStackTrace();
			latestResponseCode = FAILURE.intValue();
		}
	}
	
	public void requestPlayerStatus(String userName) {
		Player p = new Player();
		
		p.setUserName(userName);
		latestServiceRequested = REQUEST_PLAYER_STATUS;
		Message msg = new Message(REQUEST_PLAYER_STATUS, p);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	/**
	 * Like updateGamePlayerStatus() but also carries the hand id, all sent as one request.
	 */
	public void updateGamePlayerHandAndStatus(String gameId, String userName, String status, String handId) {
		try {
			latestServiceRequested = UPDATE_GAMEPLAYER_HAND_AND_STATUS;
			Message msg = new Message(UPDATE_GAMEPLAYER_HAND_AND_STATUS, gameId, userName, status, handId);
			latestResponseCode = FAILURE.intValue();
			runQuery(msg);
		}
		catch (Exception e) {
			e.printStackTrace();
			latestResponseCode = FAILURE.intValue();
		}
	}
	
	public void updateGamePlayerStatus(String gameId, String userName, String status) {
		try {
			latestServiceRequested = UPDATE_GAMEPLAYER_STATUS;
			Message msg = new Message(UPDATE_GAMEPLAYER_STATUS, gameId, userName, status);
			latestResponseCode = FAILURE.intValue();
			runQuery(msg);
		}
		catch (Exception e) {
			e.printStackTrace();
			latestResponseCode = FAILURE.intValue();
		}
	}
	
	/*
	 * Note that the request uses the player and game Ids, not the opponent.
	 */
	public void requestGamePlayerStatus(String gameId, String userName) {
		try {
			latestServiceRequested = REQUEST_GAMEPLAYER_STATUS;
			Message msg = new Message(REQUEST_GAMEPLAYER_STATUS, gameId, userName);
			latestResponseCode = FAILURE.intValue();
			runQuery(msg);
		}
		catch (Exception e) {
			e.printStackTrace();
			latestResponseCode = FAILURE.intValue();
		}	
	}
	
	/**
	 * The opponent travels inside the Player. The server's reply is in getReplyStr1() when the
	 * task ends, with null mapped to an empty string.
	 */
	public void initialiseOnlineGame(String me, String them) {
		Player p = new Player();
		
		p.setUserName(me);
		p.setOpponent(them);
		latestServiceRequested = INIT_GAME;
		Message msg = new Message(INIT_GAME, p);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	/**
	 * The bytes come first in this method's arguments but travel as object3 in the message, after
	 * gameId and handId.
	 */
	public void sendHand(byte[] hand, String gameId, String handId, String to) {
		latestServiceRequested = SEND_HAND;
		Message msg = new Message(SEND_HAND, gameId, handId, hand, to);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void sendRedThreesP0(byte[] hand, String gameId, String handId, String to) {
		latestServiceRequested = SEND_RED_THREES_P0;
		Message msg = new Message(SEND_RED_THREES_P0, gameId, handId, hand, to);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void sendRedThreesP1(byte[] hand, String gameId, String handId, String to) {
		latestServiceRequested = SEND_RED_THREES_P1;
		Message msg = new Message(SEND_RED_THREES_P1, gameId, handId, hand, to);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void sendPack(byte[] hand, String gameId, String handId, String to) {
		latestServiceRequested = SEND_PACK;
		Message msg = new Message(SEND_PACK, gameId, handId, hand, to);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	/**
	 * The hand comes back as reply text in getReplyStr1(), not as bytes.
	 */
	public void requestHand(String gameId, String handId, String to) {
		latestServiceRequested = REQUEST_HAND;
		Message msg = new Message(REQUEST_HAND, gameId, handId, to);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void requestRedThreesP0(String gameId, String handId, String to) {
		latestServiceRequested = REQUEST_RED_THREES_P0;
		Message msg = new Message(REQUEST_RED_THREES_P0, gameId, handId, to);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void requestRedThreesP1(String gameId, String handId, String to) {
		latestServiceRequested = REQUEST_RED_THREES_P1;
		Message msg = new Message(REQUEST_RED_THREES_P1, gameId, handId, to);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void requestPack(String gameId, String handId, String to) {
		latestServiceRequested = REQUEST_PACK;
		Message msg = new Message(REQUEST_PACK, gameId, handId, to);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	/**
	 * status must parse as an integer; a non-numeric value throws before the request is queued, so
	 * nothing is sent and the code stays at -1. Only the three strings go into the message.
	 */
	public void dealerReadyToPlay(String userName, String gameId, String status) {
		Player p = new Player();
		try {
			p.setUserName(userName);
			p.setStatus(Integer.parseInt(status));
			latestServiceRequested = DEALER_READY_TO_PLAY;
			Message msg = new Message(DEALER_READY_TO_PLAY, userName, gameId, status);
			latestResponseCode = FAILURE.intValue();
			runQuery(msg);
		}
		catch (Exception e) {
			e.printStackTrace();
			latestResponseCode = FAILURE.intValue();
		}
	}
	
	public void readyToWaitForDealer(String player, String gameId) {
		try {
			latestServiceRequested = READY_TO_WAIT_FOR_DEALER;
			Message msg = new Message(READY_TO_WAIT_FOR_DEALER, player, gameId);
			latestResponseCode = FAILURE.intValue();
			runQuery(msg);
		}
		catch (Exception e) {
			e.printStackTrace();
			latestResponseCode = FAILURE.intValue();
		}
	}
	
	public void updateGameStatus(String gameId, String status) {
		try {
			latestServiceRequested = UPDATE_GAME_STATUS;
			Message msg = new Message(UPDATE_GAME_STATUS, gameId, status);
			latestResponseCode = FAILURE.intValue();
			runQuery(msg);
		}
		catch (Exception e) {
			e.printStackTrace();
			latestResponseCode = FAILURE.intValue();
		}
	}
	
	/**
	 * The reply text, with null mapped to an empty string, is in getReplyStr1() once the task
	 * ends.
	 */
	public void requestGameStatus(String gameId) {
		latestServiceRequested = REQUEST_GAME_STATUS;
		Message msg = new Message(REQUEST_GAME_STATUS, gameId);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void sendMove(OnlineMove move) {
		
		latestServiceRequested = SEND_MOVE;
		Message msg = new Message(SEND_MOVE, move);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void requestMove(String gameId, String handId, String to, String moveId) {
		
		latestServiceRequested = REQUEST_MOVE;
		Message msg = new Message(REQUEST_MOVE, gameId, handId, moveId, to);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	public void logoff(String player, String gameId) {	
		latestServiceRequested = PLAYER_LOGOFF;
		Message msg = new Message(PLAYER_LOGOFF, player, gameId);
		latestResponseCode = FAILURE.intValue();
		runQuery(msg);
	}
	
	/**
	 * The int id is turned into a string for the message. The task logs the server's reply and
	 * returns it in getReplyStr1().
	 */
	public void checkLatestAnnouncement(String rel, int anmntId) {
		try {
			latestServiceRequested = CHECK_ANNOUNCEMENT;
			Message msg = new Message(CHECK_ANNOUNCEMENT, rel, String.valueOf(anmntId));
			latestResponseCode = FAILURE.intValue();
			runQuery(msg);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getAnnouncement(String rel, int anmntId) {
		try {
			latestServiceRequested = GET_ANNOUNCEMENT;
			Message msg = new Message(GET_ANNOUNCEMENT, rel, String.valueOf(anmntId));
			latestResponseCode = FAILURE.intValue();
			runQuery(msg);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any invitation text, or an empty string when there is none, is in getReplyStr1() once
	 * inProgress() turns false.
	 */
	public void checkForInviteToPlay(String me) {
		try {
			latestServiceRequested = CHECK_GAME_INVITATION;
			Message msg = new Message(CHECK_GAME_INVITATION, me);
			latestResponseCode = FAILURE.intValue();
			runQuery(msg);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
