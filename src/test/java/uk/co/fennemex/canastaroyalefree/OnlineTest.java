/*
 * Robolectric tests of online play between boards (CRFreeMainActivity instances) through a
 * CommsService bound by hand, against a GameServer started before each test and stopped after it.
 * The helpers fill the online screen's text fields, press a button and run the main looper in
 * await until onlineStatus is non-empty and pendingRequest is back to 0, so each helper returns
 * the reply to its own request. The tests cover accounts, invitations, random matching,
 * announcements, a connection reset handled by PlayerClient, and whole hands between two boards.
 * assertSameGame compares the two boards after each move.
 */
package uk.co.fennemex.canastaroyalefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.fennemex.canastaroyalefree.GameTest.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.EditText;
import gameserver.GameServer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import uk.co.fennemex.hub.library.Player;

/** Online play, through the real CommsService and PlayerClient, against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest
{
	/**
	 * A new server for each test keeps one test's users and games away from the next.
	 */
	GameServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new GameServer();
		server.start(GameServer.PORT);
	}

	@After
	public void stopServer() throws Exception
	{
		server.stop();
	}

	/** Starts a board and opens its online screen. */
	static CRFreeMainActivity online()
	{
		CRFreeMainActivity a = start();
		openOnlineScreen(a);
		return a;
	}

	/** Does the host's part of binding a new CommsService for the board, then opens its online screen. */
	static void openOnlineScreen(CRFreeMainActivity a)
	{
		// Robolectric creates and starts the service, not the board. Registering its binder under
		// its ComponentName makes the board's later bindService receive this same instance.
		CommsService service = Robolectric.buildService(CommsService.class).create().startCommand(0, 1).get();
		shadowOf(a.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(a, CommsService.class), service.onBind(null));
		click(a, R.id.buttonOnlineGame);
		// Idling runs the bind callback and any queued UI work before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper and the requests run until the condition holds. */
	static void await(BooleanSupplier condition) throws InterruptedException
	{
		// The test fails with "timed out" after 60 seconds of wall time. Each round advances the
		// looper clock by 100 ms so that delayed posts run, then sleeps 5 ms so the request
		// threads can progress.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}

	/** Presses a button of the online screen and waits for what it says. */
	static String press(final CRFreeMainActivity a, int button) throws InterruptedException
	{
		// Clearing the status lets the wait tell the new reply from the last one. Checking
		// pendingRequest == 0 as well waits for the request to finish, not just for the first
		// message.
		a.onlineStatus.setText("");
		a.findViewById(button).performClick();
		await(() -> a.onlineStatus.getText().length() > 0 && a.pendingRequest == 0);
		return a.onlineStatus.getText().toString();
	}

	static String account(CRFreeMainActivity a, int button, String user, String password) throws InterruptedException
	{
		((EditText)a.findViewById(R.id.userNameText)).setText(user);
		((EditText)a.findViewById(R.id.passwordText)).setText(password);
		return press(a, button);
	}

	/** A board logged in as a new user. */
	static CRFreeMainActivity user(String name) throws InterruptedException
	{
		CRFreeMainActivity a = online();
		// The reply is not checked, so each test gives its users distinct names.
		account(a, R.id.newUserButton, name, "pw");
		return a;
	}

	static String invite(CRFreeMainActivity a, int button, String opponent) throws InterruptedException
	{
		((EditText)a.findViewById(R.id.requestedUserText)).setText(opponent);
		return press(a, button);
	}

	@Test
	public void accountsLogInChangePasswordAndChangeUser() throws Exception
	{
		CRFreeMainActivity a = online();
		assertEquals("A user name is made of letters and digits only.", account(a, R.id.newUserButton, "bob!", "pw"));
		assertEquals("New user bob added. Logged in as bob.", account(a, R.id.newUserButton, "bob", "secret"));
		assertEquals("That user name is taken.", account(a, R.id.newUserButton, "bob", "other"));
		assertEquals("User name or password not recognised.", account(a, R.id.userNameButton, "bob", "wrong"));
		((EditText)a.findViewById(R.id.newPasswordText)).setText("better");
		// The password field holds the old password and newPasswordText the new one. After the
		// change, "secret" no longer logs in and "better" does.
		assertEquals("Password changed.", account(a, R.id.changePasswdButton, "bob", "secret"));
		assertEquals("User name or password not recognised.", account(a, R.id.userNameButton, "bob", "secret"));
		// Fields that would not reach the server whole are refused before sending.
		assertEquals("A user name is made of letters and digits only.", account(a, R.id.userNameButton, "bob!better", "x"));
		((EditText)a.findViewById(R.id.newPasswordText)).setText("");
		assertEquals("Enter the password and the new one.", account(a, R.id.changePasswdButton, "bob", "better"));
		assertEquals("Logged in as bob.", account(a, R.id.userNameButton, "bob", "better"));
		assertEquals("Enter the password.", account(a, R.id.newUserButton, "carol", ""));
		assertEquals("New user carol added. Logged in as carol.", account(a, R.id.newUserButton, "carol", "pw"));
		assertEquals("Logged in as bob.", account(a, R.id.changeUserButton, "bob", "better"));
		// A game player's status update is the request reported (26), not a player's status (9).
		a.comms.updateGamePlayerStatus("1", "bob", "1");
		assertEquals(26, a.comms.getLatestServiceRequested());
		// This wait lets the status update's task finish before stopServer stops the server.
		await(() -> a.comms.myTask == null);
	}

	@Test
	public void aConnectionResetWhileReadingIsFoundLostAndTheNextRequestReconnects() throws Exception
	{
		// Port 0 lets the system choose a free port. The thread acts as the server for one
		// request, resets it partway through the answer, then accepts one more connection.
		final ServerSocket peer = new ServerSocket(0);
		Thread resetting = new Thread(() -> {
			try
			{
				Socket first = peer.accept();
				new BufferedReader(new InputStreamReader(first.getInputStream())).readLine();
				// The acknowledgement and part of the answer, then a reset.
				first.getOutputStream().write("A\n!1".getBytes());
				Thread.sleep(500);
				// SO_LINGER on with a zero timeout makes close send a TCP reset, so the client's
				// read fails with a reset instead of reaching end of stream.
				first.setSoLinger(true, 0);
				first.close();
				peer.accept().close();
			}
			catch (Exception e)
			{
			}
		});
		resetting.start();
		PlayerClient client = new PlayerClient("localhost", peer.getLocalPort(), false);
		Player p = new Player();
		p.setUserName("alice");
		p.setPasswd("pw");
		// The first validation meets the reset and returns -1. The second has to open a new
		// connection, which the thread accepts and closes, letting the thread end.
		assertEquals(-1, client.validatePlayer(p, "1"));
		client.validatePlayer(p, "1");
		// join waits up to 5 seconds. The thread ends on its own only once that second connection
		// has been accepted.
		resetting.join(5000);
		peer.close();
		assertFalse("no reconnection", resetting.isAlive());
	}

	@Test
	public void playersAreMatchedByInvitationAndAtRandom() throws Exception
	{
		final CRFreeMainActivity a = user("alice");
		final CRFreeMainActivity b = user("bob");

		// buttonPlayers1 sends an invitation and buttonPlayers2 looks up a player. So bob's
		// look-up of alice reports her as waiting.
		assertEquals("Invitation sent to bob. Waiting for an answer.", invite(a, R.id.buttonPlayers1, "bob"));
		assertEquals("alice is waiting for a game.", invite(b, R.id.buttonPlayers2, "alice"));
		assertEquals("alice invites you to play: accept or decline.", press(b, R.id.checkInviteButton));
		assertEquals("You declined alice's invitation.", press(b, R.id.startOnlineCancelButton));
		// The decline reaches alice's board without any press on her side, so it is awaited rather
		// than pressed for.
		await(() -> a.onlineStatus.getText().toString().equals("bob declined your invitation."));

		invite(a, R.id.buttonPlayers1, "bob");
		// A look-up while waiting for the answer leaves the wait going.
		assertEquals("carol is not a player.", invite(a, R.id.buttonPlayers2, "carol"));
		press(b, R.id.checkInviteButton);
		assertEquals("Starting a game with alice.", press(b, R.id.startOnlineOkButton));
		// Both boards switch into the online game and share one game id, and each records the
		// other's name in them.
		await(() -> a.flags.getOnlineGame() && b.flags.getOnlineGame());
		assertEquals(a.ogd.getOnlineGameId(), b.ogd.getOnlineGameId());
		assertEquals("bob", a.them);

		final CRFreeMainActivity c = user("carol");
		final CRFreeMainActivity d = user("dave");
		// An invitation withdrawn after it was seen can't be accepted.
		invite(c, R.id.buttonPlayers1, "dave");
		press(d, R.id.checkInviteButton);
		// This lets carol's invitation request settle before she cancels it.
		await(() -> c.pendingRequest == 0);
		press(c, R.id.cancelButton);
		assertEquals("The invitation could not be accepted.", press(d, R.id.startOnlineOkButton));
		assertEquals("Waiting for a random opponent.", press(c, R.id.randomUserButton));
		assertEquals("You are no longer waiting for a game.", press(c, R.id.cancelButton));
		// Once carol's first random wait is cancelled, dave waiting and then carol waiting pairs
		// the two of them.
		press(d, R.id.randomUserButton);
		press(c, R.id.randomUserButton);
		await(() -> c.flags.getOnlineGame() && d.flags.getOnlineGame());
		assertEquals("dave", c.them);
		assertEquals(c.ogd.getOnlineGameId(), d.ogd.getOnlineGameId());
		// The second pair gets a game id of its own, distinct from the first pair's.
		assertTrue(!c.ogd.getOnlineGameId().equals(a.ogd.getOnlineGameId()));
	}

	@Test
	public void aNewerAnnouncementIsShownOnce() throws Exception
	{
		// The announcement is added before the board logs in, so the first login can report it.
		server.addAnnouncement("Server maintenance at noon");
		final CRFreeMainActivity a = online();
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		account(a, R.id.newUserButton, "ann", "pw");
		// The wait is for a dialog other than the one showing before login, and for the login
		// request to end.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && a.pendingRequest == 0);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Announcement", shadowOf(shown).getTitle().toString());
		assertEquals("Server maintenance at noon", shadowOf(shown).getMessage().toString());
		account(a, R.id.userNameButton, "ann", "pw");
		await(() -> a.pendingRequest == 0);
		// Two seconds of looper time give any delayed dialog a chance to appear. Finding the same
		// dialog object afterwards shows the announcement was not repeated on the second login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Melds are flattened into "suite/value" strings with "|" after each meld, so two boards
	 * compare as lists that keep meld boundaries. A meld of three Aces gives three entries, then
	 * "|".
	 */
	static ArrayList<String> meldNames(DisplayMelds melds)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Cards meld : melds.getMeldsAsCards())
		{
			for (int i = 0; i < meld.size(); i++)
			{
				names.add(meld.get(i).getSuite() + "/" + meld.get(i).getValue());
			}
			names.add("|");
		}
		return names;
	}

	/** Both boards hold the same deck, pile, melds and red threes. */
	static void assertSameGame(CRFreeMainActivity x, CRFreeMainActivity y)
	{
		assertArrayEquals(x.deck.getEncodedPack(), y.deck.getEncodedPack());
		assertEquals(x.discardPile.size(), y.discardPile.size());
		if (x.discardPile.size() > 0)
		{
			assertEquals(x.discardPile.getTop().encoded(), y.discardPile.getTop().encoded());
		}
		assertEquals(x.flags.getBlockedByWildcard(), y.flags.getBlockedByWildcard());
		// Each board holds itself as teamA and its opponent as teamB, so the checks run both ways.
		// The hand size is compared with the count kept in the other board's ogd.
		for (CRFreeMainActivity[] pair : new CRFreeMainActivity[][] {{x, y}, {y, x}})
		{
			assertEquals(meldNames(pair[0].teamA.getMelds()), meldNames(pair[1].teamB.getMelds()));
			assertEquals(pair[0].teamA.getMemberHand(0).getRedThrees().size(), pair[1].teamB.getMemberHand(0).getRedThrees().size());
			assertEquals(pair[0].teamA.getMemberHand(0).getNumberOfCardsInHand(), pair[1].ogd.getOnlineOpponentHandSize());
		}
	}

	static void giveHandKeepingRedThrees(CRFreeMainActivity a, Card... cards)
	{
		// The red threes are read before giveHand and added back after it, so the red-three counts
		// that assertSameGame compares still match the other board.
		RedThrees threes = a.teamA.getMemberHand(0).getRedThrees();
		giveHand(a, cards);
		for (DisplayCard dc : threes.getAllCards())
		{
			a.teamA.getMemberHand(0).addRedThree(dc);
		}
	}

	/** The mover melds a canasta and goes out; both boards end the hand with the same scores. */
	static void goOut(CRFreeMainActivity mover, final CRFreeMainActivity a, final CRFreeMainActivity b) throws InterruptedException
	{
		// Ten cards, then one drawn from the deck, make eleven. Seven Kings form a canasta and
		// three Fives a second meld, leaving only the drawn card.
		giveHandKeepingRedThrees(mover, card(H, KING), card(D, KING), card(C, KING), card(S, KING), card(H, KING), card(D, KING), card(C, KING),
			card(H, FIVE), card(D, FIVE), card(C, FIVE));
		// A minimum of 0 lets the first meld through whatever its points.
		mover.teamA.setMinMeldValue(0);
		click(mover, R.id.deckIv);
		for (int i = 0; i < 7; i++)
		{
			// i % 4 runs 0,1,2,3,0,1,2, giving seven taps on a King.
			tap(mover, i % 4, KING);
		}
		click(mover, R.id.meldButton);
		tap(mover, H, FIVE);
		tap(mover, D, FIVE);
		tap(mover, C, FIVE);
		click(mover, R.id.meldButton);
		// The drawn card is the only one left, at handViews[0][0]. Discarding it empties the hand,
		// which ends it.
		mover.handViews[0][0].performClick();
		click(mover, R.id.discardIv);
		await(() -> a.gameState == CRFreeMainActivity.HAND_OVER && b.gameState == CRFreeMainActivity.HAND_OVER);
		assertSameGame(a, b);
		// Scores appear swapped because each board counts itself as teamA.
		assertEquals(a.teamA.getScore(), b.teamB.getScore());
		assertEquals(a.teamB.getScore(), b.teamA.getScore());
	}

	/** Alice invites bob and the game starts: alice deals and bob plays first. */
	static void startAliceAndBob(final CRFreeMainActivity a, final CRFreeMainActivity b) throws InterruptedException
	{
		invite(a, R.id.buttonPlayers1, "bob");
		press(b, R.id.checkInviteButton);
		press(b, R.id.startOnlineOkButton);
		// Ready means both boards have game data and a discard pile, the dealer alice waits, and
		// bob is free to move.
		await(() -> a.ogd != null && b.ogd != null && !b.waiting && a.waiting && a.discardPile.size() > 0 && b.discardPile.size() > 0);
	}

	@Test
	public void twoPeoplePlayAHandOnline() throws Exception
	{
		final CRFreeMainActivity a = user("alice");
		final CRFreeMainActivity b = user("bob");
		// alice sorts first, so she deals and bob plays first.
		startAliceAndBob(a, b);
		assertTrue(a.ogd.getDealer());
		// A look-up in the game shows her playing, as the invited bob is, and leaves her wait for his move going.
		await(() -> a.pendingRequest == 0);
		// Reopening the online screen mid-game shows that a look-up is still allowed while alice
		// waits for bob's move.
		click(a, R.id.buttonOnlineGame);
		assertEquals("alice is playing.", invite(a, R.id.buttonPlayers2, "alice"));
		a.findViewById(R.id.doneButton).performClick();
		assertSameGame(a, b);
		assertEquals(a.teamA.getMemberHand(0).getNumberOfCardsInHand(), 13);

		// bob holds five cards and draws a sixth. He melds three Aces and discards the Five of
		// Spades, so alice's board should report those moves.
		giveHandKeepingRedThrees(b, card(H, ACE), card(D, ACE), card(C, ACE), card(S, FIVE), card(H, NINE));
		click(b, R.id.deckIv);
		tap(b, H, ACE);
		tap(b, D, ACE);
		tap(b, C, ACE);
		click(b, R.id.meldButton);
		tap(b, S, FIVE);
		click(b, R.id.discardIv);
		await(() -> !a.waiting);
		assertTrue(GameTest.prompt(a), GameTest.prompt(a).equals("bob drew from the deck, melded Aces and discarded the Five of Spades. Your turn."));
		assertSameGame(a, b);
		assertEquals(3, a.teamB.getMelds().numberOf(ACE));

		for (int turn = 0; turn < 3; turn++)
		{
			// The mover is whichever board is not waiting. Each turn draws from the deck and
			// discards the first card in hand.
			final CRFreeMainActivity mover = a.waiting ? b : a;
			final CRFreeMainActivity other = mover == a ? b : a;
			click(mover, R.id.deckIv);
			mover.handViews[0][0].performClick();
			click(mover, R.id.discardIv);
			await(() -> !other.waiting);
			assertSameGame(a, b);
		}

		final CRFreeMainActivity mover = a.waiting ? b : a;
		final CRFreeMainActivity other = mover == a ? b : a;
		goOut(mover, a, b);
		assertTrue(GameTest.prompt(other), GameTest.prompt(other).contains(mover.me + " went out."));

		// Both agree to the next hand, which bob deals.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (dialog.isShowing() && dialog instanceof AlertDialog)
			{
				((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		// bob deals the second hand, so he waits and alice moves first.
		await(() -> a.ogd.getHandCount() == 2 && b.ogd.getHandCount() == 2 && !a.waiting && b.waiting && b.discardPile.size() > 0);
		assertTrue(b.ogd.getDealer());
		assertSameGame(a, b);

		// alice leaves; bob's board learns it while it waits for her move.
		click(a, R.id.buttonOnlineGame);
		// alice leaves while bob's board waits for her move, so bob learns of it only through the
		// server.
		a.findViewById(R.id.exitButton).performClick();
		await(() -> !a.flags.getOnlineGame() && !b.flags.getOnlineGame());
		assertEquals("alice left the online game. A new game against the computer has started.", GameTest.prompt(b));
	}

	@Test
	public void aHandEndingOnTheFirstMoveScoresAlikeAndLeavingEndsTheWaitForTheNext() throws Exception
	{
		final CRFreeMainActivity a = user("alice");
		final CRFreeMainActivity b = user("bob");
		startAliceAndBob(a, b);
		goOut(b, a, b);

		// bob asks for the next hand; alice leaves instead.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			// Each dialog's context wraps an activity, so comparing the base context with b
			// confirms only bob's end-of-hand dialog.
			if (dialog.isShowing() && ((ContextWrapper)dialog.getContext()).getBaseContext() == b)
			{
				((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		// bob now waits for alice to start the next hand. Her leaving must end that wait and
		// return him to a game against the computer.
		await(() -> GameTest.prompt(b).equals("Waiting for alice to start the next hand.") && a.pendingRequest == 0);
		click(a, R.id.buttonOnlineGame);
		a.findViewById(R.id.exitButton).performClick();
		await(() -> !b.flags.getOnlineGame());
		assertEquals("alice left the online game. A new game against the computer has started.", GameTest.prompt(b));
	}
}
