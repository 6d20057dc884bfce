/*
 * End-to-end tests that drive CRFreeMainActivity through clicks on its views and read back the
 * prompt text, game state, scores and card counts. Each test starts a dealt activity, then rigs it
 * by replacing your hand, the computer's hand, the deck, the pile or the melds with known cards,
 * calling refresh() after each change so the views match the model. A discard click also runs the
 * whole computer turn, so checks after it see the computer's play as well. cardsInPlay counts
 * every card once across deck, pile, hands, melds and red threes; 108 means nothing was lost or
 * duplicated.
 */
package uk.co.fennemex.canastaroyalefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	/**
	 * Suit indices follow Utilities' suit order; values are zero based, so THREE is 2 and KING is
	 * 12.
	 */
	static final int H = 0, D = 1, C = 2, S = 3;
	static final int ACE = 0, TWO = 1, THREE = 2, FIVE = 4, SEVEN = 6, NINE = 8, KING = 12;

	static Card card(int suit, int value)
	{
		return new Card(suit, value);
	}

	/**
	 * setupActivity takes the activity through its lifecycle, which deals the first hand.
	 */
	static CRFreeMainActivity start()
	{
		return Robolectric.setupActivity(CRFreeMainActivity.class);
	}

	static void giveHand(CRFreeMainActivity a, Card... cards)
	{
		// A new DisplayHand replaces your dealt hand, and the dealt cards are dropped, so
		// cardsInPlay no longer gives 108 after this helper.
		DisplayHand hand = new DisplayHand(a.handViews);
		for (Card c : cards)
		{
			hand.addCard(new DisplayCard(c, a.imageManager.getImage(c)));
		}
		a.teamA.setMemberHand(0, hand);
		a.refresh();
	}

	static void giveComputer(CRFreeMainActivity a, Card... cards)
	{
		// The computer's existing hand object is emptied in place and refilled, not replaced as
		// giveHand does.
		DisplayHand computer = a.teamB.getMemberHand(0);
		computer.updateCardStatus(0, 4);
		computer.removeCardsByStatus(4);
		for (Card c : cards)
		{
			computer.addCard(new DisplayCard(c, a.imageManager.getImage(c)));
		}
		a.refresh();
	}

	static void stackDeck(CRFreeMainActivity a, Card... cards)
	{
		// The deck starts empty and then deals in the order given: stacking the Eight of Clubs
		// first makes it the next draw.
		a.deck = new DoublePack(new byte[] {0});
		for (Card c : cards)
		{
			a.deck.addCard(c);
		}
		a.refresh();
	}

	static void setPile(CRFreeMainActivity a, boolean frozen, Card... cards)
	{
		// The last card added is the top of the pile, the one a pair must match.
		a.discardPile = new DiscardPile();
		for (Card c : cards)
		{
			a.discardPile.addCard(c);
		}
		a.flags.setBlockedByWildcard(frozen);
		a.refresh();
	}

	static void giveMeld(CRFreeMainActivity a, int value, int count)
	{
		for (int i = 0; i < count; i++)
		{
			Card c = card(i % 4, value);
			// Cards go through the restore path straight into team A's melds, cycling through the
			// four suits.
			a.teamA.getMelds().addCardToMeldAfterRestore(new DisplayCard(c, a.imageManager.getImage(c)), value);
		}
		a.refresh();
	}

	/** Taps the first unselected card of this suit and value in your hand. */
	static void tap(CRFreeMainActivity a, int suit, int value)
	{
		// The search walks sets and positions in the same layout as handViews[i][j]; skipping
		// selected cards lets two taps pick two copies of one card.
		DisplayHand hand = a.teamA.getMemberHand(0);
		for (int i = 0; i < hand.getNumberOfSetsInHand(); i++)
		{
			for (int j = 0; j < hand.getSet(i).size(); j++)
			{
				DisplayCard dc = hand.getSet(i).get(j);
				if (dc.getSuit() == suit && dc.getValue() == value && !dc.getSelected())
				{
					a.handViews[i][j].performClick();
					return;
				}
			}
		}
		throw new AssertionError("no such card in hand");
	}

	static void click(CRFreeMainActivity a, int id)
	{
		a.findViewById(id).performClick();
	}

	static String prompt(CRFreeMainActivity a)
	{
		return a.prompter.getText().toString();
	}

	static int cardsInPlay(CRFreeMainActivity a)
	{
		// reset() on each hand and meld set comes before its card count is read.
		int total = a.deck.cardsLeft() + a.discardPile.size();
		for (Team t : new Team[] {a.teamA, a.teamB})
		{
			t.getMelds().reset();
			t.getMemberHand(0).reset();
			total += t.getMelds().getNumberOfCardsInHand() + t.getMemberHand(0).getNumberOfCardsInHand()
				+ t.getMemberHand(0).getRedThrees().size();
		}
		return total;
	}

	static void pressDialogButton()
	{
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After OK, idling the main looper runs the work the button posts, such as the next deal.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsADealtBoard()
	{
		CRFreeMainActivity a = start();
		assertEquals(13, a.teamA.getMemberHand(0).getNumberOfCardsInHand());
		assertEquals(13, a.teamB.getMemberHand(0).getNumberOfCardsInHand());
		int shown = 0;
		for (View[] column : a.handViews)
		{
			for (View v : column)
			{
				shown += v.getVisibility() == View.VISIBLE ? 1 : 0;
			}
		}
		// Only the 13 views holding dealt cards are visible; the rest of the grid stays hidden.
		assertEquals(13, shown);
		assertEquals(108, cardsInPlay(a));
		assertTrue(a.discardPile.size() >= 1);
		assertTrue(prompt(a).contains("Your turn"));
		click(a, R.id.helpButton);
		assertEquals(HelpMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTurnIsDrawMeldDiscardThenTheComputerPlays()
	{
		CRFreeMainActivity a = start();
		giveHand(a, card(H, ACE), card(D, ACE), card(C, ACE), card(S, FIVE), card(H, NINE));
		stackDeck(a, card(C, 7), card(S, 8), card(H, 9), card(D, 10), card(C, 11));
		setPile(a, false, card(D, 6));

		click(a, R.id.deckIv);
		assertEquals("You drew the Eight of Clubs. Meld, then select a card and tap the pile to discard.", prompt(a));
		tap(a, H, ACE);
		tap(a, D, ACE);
		tap(a, C, ACE);
		click(a, R.id.meldButton);
		assertEquals(3, a.teamA.getMelds().numberOf(ACE));
		// Five cards plus the drawn Eight, less the three Aces, leave three.
		assertEquals(3, a.teamA.getMemberHand(0).getNumberOfCardsInHand());

		tap(a, S, FIVE);
		click(a, R.id.discardIv);
		// The single discard click also ran the whole computer turn, so one prompt reports both
		// turns.
		assertTrue(prompt(a), prompt(a).matches("You discarded the Five of Spades\\. The computer (drew from the deck|took the pile).* It discarded the .*\\. Your turn\\."));
		assertTrue(prompt(a).endsWith("discarded the " + CRFreeMainActivity.cardName(a.discardPile.getTop()) + ". Your turn."));
		assertFalse(a.flags.getCardPickedUp());
		assertEquals(2, a.teamA.getMemberHand(0).getNumberOfCardsInHand());
	}

	@Test
	public void takingThePileWithAPairOrOntoAMeld()
	{
		CRFreeMainActivity a = start();
		giveHand(a, card(H, ACE), card(D, ACE), card(C, KING));
		setPile(a, false, card(H, SEVEN), card(C, NINE), card(S, ACE));
		tap(a, H, ACE);
		tap(a, D, ACE);
		click(a, R.id.discardIv);
		// The pair of Aces plus the pile's top Ace make a three-card meld; the Seven and Nine
		// beneath go to the hand: 3 − 2 + 2 = 3 cards.
		assertEquals(3, a.teamA.getMelds().numberOf(ACE));
		assertEquals(0, a.discardPile.size());
		assertEquals(3, a.teamA.getMemberHand(0).getNumberOfCardsInHand());
		assertTrue(a.flags.getCardPickedUp());
		// The meld that took the pile cannot be undone.
		click(a, R.id.undoButton);
		assertEquals(3, a.teamA.getMelds().numberOf(ACE));

		// endTurn is called directly with a fresh MeldActivity, then a new pile is laid for a
		// second take.
		a.endTurn(a.teamA, new MeldActivity());
		setPile(a, false, card(H, 4), card(D, ACE));
		click(a, R.id.discardIv);
		// With no cards selected, the pile's top Ace goes onto the existing Aces meld and the Four
		// beneath goes to the hand: 3 + 1 = 4.
		assertEquals(4, a.teamA.getMelds().numberOf(ACE));
		assertEquals(4, a.teamA.getMemberHand(0).getNumberOfCardsInHand());
	}

	@Test
	public void goingOutScoresTheHandAndCanEndTheGame()
	{
		CRFreeMainActivity a = start();
		giveMeld(a, KING, 7);
		giveHand(a, card(H, FIVE), card(D, FIVE), card(C, FIVE));
		stackDeck(a, card(H, NINE), card(D, 10));
		a.teamA.setScore(4400);
		int computerRedThrees = a.teamB.getMemberHand(0).getRedThrees().size();
		int computerHand = 0;
		for (DisplayCard dc : a.teamB.getMemberHand(0).listAllCards())
		{
			computerHand += Utilities.getCardPointsValue(dc.getValue());
		}

		click(a, R.id.deckIv);
		tap(a, H, FIVE);
		tap(a, D, FIVE);
		tap(a, C, FIVE);
		click(a, R.id.meldButton);
		tap(a, H, NINE);
		click(a, R.id.discardIv);

		// 7 kings 70 + natural canasta 500 + three fives 15 + going out 100.
		assertEquals(4400 + 685, a.teamA.getScore());
		int redThrees = computerRedThrees * 100 * (computerRedThrees == 4 ? 2 : 1);
		// The computer melded nothing this hand, so its hand points and red threes both count
		// against it.
		assertEquals(-computerHand - redThrees, a.teamB.getScore());
		assertEquals(CRFreeMainActivity.GAME_OVER, a.gameState);
		assertTrue(prompt(a), prompt(a).startsWith("You went out. This hand: You 685"));
		assertTrue(prompt(a).endsWith("You won the game."));

		pressDialogButton();
		// OK on the game-over dialog starts a new game, resetting scores and dealing again.
		assertEquals(0, a.teamA.getScore());
		assertEquals(CRFreeMainActivity.IN_PLAY, a.gameState);
		assertEquals(13, a.teamA.getMemberHand(0).getNumberOfCardsInHand());
	}

	@Test
	public void anEmptyDeckEndsTheHandAndOkDealsTheNext()
	{
		CRFreeMainActivity a = start();
		a.teamA.setScore(1600);
		stackDeck(a);
		// Drawing from the empty deck ends the hand instead of drawing.
		click(a, R.id.deckIv);
		assertEquals(CRFreeMainActivity.HAND_OVER, a.gameState);
		assertTrue(prompt(a).startsWith("The deck ran out."));
		pressDialogButton();
		assertEquals(CRFreeMainActivity.IN_PLAY, a.gameState);
		assertEquals(13, a.teamA.getMemberHand(0).getNumberOfCardsInHand());
		assertEquals(108, cardsInPlay(a));
		// The minimum first meld follows the running total.
		assertEquals(a.teamA.getScore() < 1500 ? 50 : 90, a.teamA.getMinMeldValue());
	}

	@Test
	public void blockedAndFrozenPiles()
	{
		CRFreeMainActivity a = start();
		giveHand(a, card(H, KING), card(D, KING), card(C, 4));
		giveMeld(a, KING, 3);
		setPile(a, true, card(H, 4), card(S, KING));
		click(a, R.id.discardIv);
		// Even with a natural pair of Kings in hand the frozen pile is refused; clearing the flag
		// lets the top King go onto the Kings meld.
		assertTrue(prompt(a).startsWith("The pile is frozen"));
		assertEquals(3, a.teamA.getMelds().numberOf(KING));
		a.flags.setBlockedByWildcard(false);
		click(a, R.id.discardIv);
		assertEquals(4, a.teamA.getMelds().numberOf(KING));

		a.endTurn(a.teamA, new MeldActivity());
		tap(a, H, KING);
		tap(a, D, KING);
		for (Card top : new Card[] {card(C, THREE), card(S, TWO)})
		{
			setPile(a, false, card(H, KING), top);
			click(a, R.id.discardIv);
			// A black Three or a wild on top blocks the pile whatever is selected, and the pile
			// keeps both cards.
			assertTrue(prompt(a).startsWith("The pile is blocked"));
			assertEquals(2, a.discardPile.size());
		}

		// Frozen, or for a first meld, the pile takes two naturals of its top card, not one and a wild.
		CRFreeMainActivity b = start();
		giveHand(b, card(H, ACE), card(C, TWO), card(D, NINE));
		tap(b, H, ACE);
		tap(b, C, TWO);
		for (boolean frozen : new boolean[] {true, false})
		{
			// Team B has no meld, so the unfrozen pile also needs two natural Aces as a first
			// meld; an Ace and a two fail both times.
			setPile(b, frozen, card(H, 4), card(S, ACE));
			click(b, R.id.discardIv);
			assertTrue(prompt(b), prompt(b).startsWith("A frozen pile, or a first meld from the pile, needs two natural Aces"));
			assertEquals(2, b.discardPile.size());
		}
	}

	@Test
	public void pileTakesThatLeaveNoCardToDiscardAreRefused()
	{
		CRFreeMainActivity a = start();
		giveMeld(a, ACE, 3);
		giveHand(a, card(H, KING), card(D, KING));
		setPile(a, false, card(C, KING));
		tap(a, H, KING);
		tap(a, D, KING);
		click(a, R.id.discardIv);
		// Taking the pile with the pair would empty the hand, so the take is refused and no
		// pick-up is recorded.
		assertTrue(prompt(a).startsWith("Keep a card to discard"));
		assertEquals(1, a.discardPile.size());
		assertFalse(a.flags.getCardPickedUp());

		// Onto a meld, leaving only the last card without the canasta to go out.
		giveHand(a, card(C, NINE));
		setPile(a, false, card(S, ACE));
		click(a, R.id.discardIv);
		assertTrue(prompt(a).startsWith("Keep a card to discard"));
		assertEquals(3, a.teamA.getMelds().numberOf(ACE));
		assertEquals(1, a.discardPile.size());
	}

	@Test
	public void meldsBelowTheMinimumOrLeavingNoDiscardAreRefused()
	{
		CRFreeMainActivity a = start();
		giveHand(a, card(H, FIVE), card(D, FIVE), card(C, FIVE));
		click(a, R.id.meldButton);
		// Melding before drawing is refused, and so is a second draw in one turn.
		assertEquals("Draw a card first.", prompt(a));
		stackDeck(a, card(H, NINE), card(D, NINE));
		click(a, R.id.deckIv);
		click(a, R.id.deckIv);
		assertEquals("You have already drawn this turn.", prompt(a));
		tap(a, H, FIVE);
		tap(a, D, FIVE);
		tap(a, C, FIVE);
		click(a, R.id.meldButton);
		// Three Fives score 15, below the 50-point first meld.
		assertTrue(prompt(a).endsWith("your first meld must be worth 50 points."));
		a.teamA.setMinMeldValue(15);
		click(a, R.id.meldButton);
		// With the minimum lowered to 15, melding three of the four cards would leave only the
		// Nine to discard and go out with no canasta, so it is refused.
		assertTrue(prompt(a).startsWith("Keep a card to discard"));
		assertEquals(0, a.teamA.getMelds().numberOf(FIVE));
		click(a, R.id.discardIv);
		// Three cards are still selected, and a discard takes exactly one.
		assertEquals("Select one card, then tap the pile to discard it.", prompt(a));
		assertEquals(4, a.teamA.getMemberHand(0).getNumberOfCardsInHand());
	}

	@Test
	public void wildCardsGoOntoAMeldAndUndoReturnsThem()
	{
		CRFreeMainActivity a = start();
		giveMeld(a, KING, 3);
		a.teamA.getMelds().updateCardStatus(1, 0);
		giveHand(a, card(H, TWO), card(S, 13), card(C, 4), card(D, 9));
		stackDeck(a, card(H, NINE));
		click(a, R.id.deckIv);
		tap(a, H, TWO);
		tap(a, S, 13);
		// Tapping a meld view with the two and the joker selected adds both wilds to the Kings
		// meld in that column.
		a.meldViews[0][0].performClick();
		assertEquals(5, a.teamA.getMelds().numberOf(KING));
		assertEquals(2, a.teamA.getMelds().numberOfWilds(KING));
		click(a, R.id.undoButton);
		assertEquals(3, a.teamA.getMelds().numberOf(KING));
		// Undo puts both wilds back: four cards plus the drawn Nine make five.
		assertEquals(5, a.teamA.getMemberHand(0).getNumberOfCardsInHand());
	}

	@Test
	public void theComputerGoesOutWithACanastaInAnyColumnAndTheTurnIsShown()
	{
		CRFreeMainActivity a = start();
		giveHand(a, card(H, FIVE), card(D, SEVEN), card(C, NINE));
		stackDeck(a, card(S, 10), card(D, NINE), card(H, 4));
		setPile(a, false, card(H, 4));
		// Fives in column 0, a Kings canasta in column 1, and a wild and the Nine to come in hand.
		for (int i = 0; i < 10; i++)
		{
			// The first three cards are Fives and the next seven Kings, so the Fives take column 0
			// and the Kings canasta column 1.
			Card c = card(i % 4, i < 3 ? FIVE : KING);
			a.teamB.getMelds().addCardToMeldAfterRestore(new DisplayCard(c, a.imageManager.getImage(c)), c.getValue());
		}
		giveComputer(a, card(C, TWO));

		click(a, R.id.deckIv);
		tap(a, D, SEVEN);
		click(a, R.id.discardIv);
		assertEquals(CRFreeMainActivity.HAND_OVER, a.gameState);
		// The computer played its two onto the Fives, and numberOf counts that wild among the
		// four.
		assertEquals(4, a.teamB.getMelds().numberOf(FIVE));
		assertTrue(prompt(a), prompt(a).startsWith("You discarded the Seven of Diamonds. The computer drew from the deck"));
		assertTrue(prompt(a), prompt(a).contains("It discarded the Nine of Diamonds. Computer went out. This hand:"));
	}

	/** Plays a turn that discards the card given, against a computer with these Kings melded and holding the rest. */
	static void playAgainst(CRFreeMainActivity a, int skill, int kings, Card discard, Card... computer)
	{
		// Skill is set before newGame, and the hands, deck and pile are rigged after it; you draw
		// the Jack of Spades, leaving the Nine of Clubs or the pile's Jack for the computer.
		a.flags.setSkillLevel(skill);
		a.newGame();
		giveHand(a, discard, card(H, SEVEN));
		stackDeck(a, card(S, 10), card(C, NINE));
		setPile(a, false, card(D, 10));
		giveComputer(a, computer);
		for (int i = 0; i < kings; i++)
		{
			a.teamB.getMelds().addCardToMeldAfterRestore(new DisplayCard(card(i % 4, KING), null), KING);
		}
		int before = cardsInPlay(a);
		click(a, R.id.deckIv);
		tap(a, discard.getSuite(), discard.getValue());
		click(a, R.id.discardIv);
		// The computer's turn must neither lose nor duplicate a card, whatever melds it makes or
		// gives up.
		assertEquals(before, cardsInPlay(a));
	}

	@Test
	public void theComputerKeepsTheCardsOfMeldsItGivesUp()
	{
		CRFreeMainActivity a = start();
		// Fives and a two make 35 of the 50 needed; the Kings after them make 50 alone.
		playAgainst(a, 0, 0, card(S, THREE), card(H, FIVE), card(D, FIVE), card(C, FIVE), card(C, TWO),
			card(H, KING), card(D, KING), card(C, KING), card(S, KING), card(H, KING));
		// All five Kings are melded, while the Fives and two it gave up stay in its hand.
		assertEquals(5, a.teamB.getMelds().numberOf(KING));
		// The pile's Five and a pair make 15: two Aces would reach 50 but are no meld; four Kings are.
		playAgainst(a, 1, 0, card(S, FIVE), card(H, ACE), card(D, ACE), card(H, FIVE), card(D, FIVE),
			card(H, KING), card(D, KING), card(C, KING), card(S, KING), card(C, NINE), card(S, NINE));
		assertEquals(3, a.teamB.getMelds().numberOf(FIVE));
		assertEquals(4, a.teamB.getMelds().numberOf(KING));
		// A pair of Sevens and a joker would leave one card, the hold: no meld.
		playAgainst(a, 0, 0, card(S, THREE), card(H, SEVEN), card(D, SEVEN), card(4, 13));
		assertEquals(0, a.teamB.getMelds().getNumberOfCardsInHand());
		// The pile's Nine, a Nine and a joker would leave three cards with the pile, below the hold of four.
		playAgainst(a, 1, 3, card(S, NINE), card(H, NINE), card(4, 13), card(H, 3), card(H, 5));
		assertEquals(3, a.teamB.getMelds().getNumberOfCardsInHand());
	}

	/** Checks every card is in play once and every computer meld is valid. */
	static void checkComputer(CRFreeMainActivity a)
	{
		assertEquals(108, cardsInPlay(a));
		DisplayMelds melds = a.teamB.getMelds();
		boolean out = a.teamB.getMemberHand(0).getNumberOfCardsInHand() == 0;
		for (int i = 0; i < melds.getNumberOfSetsInHand(); i++)
		{
			DisplaySet set = melds.getSet(i);
			assertTrue(set.size() >= 3 && set.getNumberOfNaturals() >= set.getNumberOfWilds() && set.getNumberOfWilds() <= 3);
			assertTrue(out || set.getValue() != THREE);
		}
		assertTrue(a.teamB.getMemberHand(0).listCardsByStatus(4).isEmpty());
		assertTrue(!out || melds.numberOfCanastas() >= a.canastasToGoOut);
	}

	@Test
	public void theComputerPlaysWholeHandsAtEachSkillLevel()
	{
		CRFreeMainActivity a = start();
		// Sixty hands cycle skill levels 0 to 3 each hand and switch the variant every four hands.
		for (int hand = 0; hand < 60; hand++)
		{
			a.flags.setSkillLevel(hand % 4);
			a.flags.setVariant(hand / 4 % 2);
			a.newGame();
			while (a.gameState == CRFreeMainActivity.IN_PLAY)
			{
				click(a, R.id.deckIv);
				// An empty deck can end the hand on your draw, before any discard.
				if (a.gameState != CRFreeMainActivity.IN_PLAY)
				{
					break;
				}
				// You always discard the card in the first view, so only the computer's play
				// varies.
				a.handViews[0][0].performClick();
				click(a, R.id.discardIv);
				checkComputer(a);
			}
		}
	}
}
