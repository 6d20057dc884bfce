/*
 * Robolectric tests that build one CRFreeMainActivity, change its settings or game state, pause
 * and stop it, then build a second activity and check what it shows. The second activity must pick
 * up what the first left behind, so each test needs the steps on the first activity in this order:
 * setup, the changes, then pause and stop. Card lists from the two activities are compared by
 * their text from names(), and the computer's card counter is read through counted(). The last
 * test checks that the news dialog appears on the first start only.
 */
package uk.co.fennemex.canastaroyalefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.fennemex.canastaroyalefree.GameTest.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsSaveNewsTest
{
	/**
	 * Opens the settings dialog from the menu, sets the three spinners by list position, and
	 * confirms. The positions are indexes into each spinner's list, not setting values.
	 */
	static void chooseSettings(CRFreeMainActivity a, int variant, int skill, int verbosity)
	{
		shadowOf(a).clickMenuItem(R.id.menu_settings);
		// The dialog the menu click just opened is taken as the latest one, so no other dialog may
		// open between these two steps.
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		((Spinner)dialog.findViewById(R.id.spinner1)).setSelection(variant);
		((Spinner)dialog.findViewById(R.id.spinner2)).setSelection(skill);
		((Spinner)dialog.findViewById(R.id.spinner3)).setSelection(verbosity);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm button posted to the main looper, so that callers can assert
		// the new settings as soon as this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsApplyFromTheNextDealEvenAfterAResume()
	{
		ActivityController<CRFreeMainActivity> first = Robolectric.buildActivity(CRFreeMainActivity.class).setup();
		CRFreeMainActivity a = first.get();
		chooseSettings(a, 1, 3, 1);
		// Verbosity takes effect at once, unlike the variant and the skill level.
		assertEquals(1, a.flags.getMoveVerbosity());
		first.pause().stop();

		// The hand in play keeps its rules.
		CRFreeMainActivity b = Robolectric.buildActivity(CRFreeMainActivity.class).setup().get();
		// The new skill and variant are not yet in force: one canasta to go out, skill 0 and a
		// 13-card hand.
		assertEquals(1, b.canastasToGoOut);
		assertEquals(0, b.flags.getSkillLevel());
		assertEquals(13, b.teamA.getMemberHand(0).getNumberOfCardsInHand());

		stackDeck(b);
		click(b, R.id.deckIv);
		pressDialogButton();
		// After the next deal both hands hold 15 cards, two canastas are needed and the skill is
		// 3, all from the variant 1 and skill 3 chosen before the pause.
		assertEquals(15, b.teamA.getMemberHand(0).getNumberOfCardsInHand());
		assertEquals(15, b.teamB.getMemberHand(0).getNumberOfCardsInHand());
		assertEquals(2, b.canastasToGoOut);
		assertEquals(3, b.flags.getSkillLevel());
	}

	@Test
	public void settingsOutlastAFinishedGame()
	{
		ActivityController<CRFreeMainActivity> first = Robolectric.buildActivity(CRFreeMainActivity.class).setup();
		CRFreeMainActivity a = first.get();
		chooseSettings(a, 1, 3, 1);
		// A score of 6000 before the hand ends is what the test needs for the game to be over at
		// the check below.
		a.teamA.setScore(6000);
		stackDeck(a);
		click(a, R.id.deckIv);
		assertEquals(CRFreeMainActivity.GAME_OVER, a.gameState);
		first.pause().stop();

		CRFreeMainActivity b = Robolectric.buildActivity(CRFreeMainActivity.class).setup().get();
		// The new activity starts a fresh game, with a score of 0 and a 15-card deal, but keeps
		// skill 3 and verbosity 1.
		assertEquals(0, b.teamA.getScore());
		assertEquals(15, b.teamA.getMemberHand(0).getNumberOfCardsInHand());
		assertEquals(3, b.flags.getSkillLevel());
		assertEquals(1, b.flags.getMoveVerbosity());
	}

	/**
	 * Turns each card into "suit/value/status" text so that assertEquals compares card lists from
	 * two activities by these fields, in order, rather than by the card objects.
	 */
	static ArrayList<String> names(Cards cards)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < cards.size(); i++)
		{
			list.add(cards.get(i).getSuite() + "/" + cards.get(i).getValue() + "/" + cards.get(i).getStatus());
		}
		return list;
	}

	@Test
	public void aPausedGameIsResumedWhereItStopped()
	{
		ActivityController<CRFreeMainActivity> first = Robolectric.buildActivity(CRFreeMainActivity.class).setup();
		CRFreeMainActivity a = first.get();
		giveHand(a, card(H, ACE), card(D, ACE), card(C, ACE), card(S, KING), card(H, NINE));
		click(a, R.id.deckIv);
		tap(a, H, ACE);
		tap(a, D, ACE);
		tap(a, C, ACE);
		click(a, R.id.meldButton);
		a.teamA.setScore(120);
		a.teamB.setScore(-40);
		first.pause().stop();

		CRFreeMainActivity b = Robolectric.buildActivity(CRFreeMainActivity.class).setup().get();
		// Both hands, team A's first meld, the discard pile's size and top card, the deck count
		// and both scores must match what the first activity held.
		assertEquals(names(a.teamA.getMemberHand(0).getCards()), names(b.teamA.getMemberHand(0).getCards()));
		assertEquals(names(a.teamB.getMemberHand(0).getCards()), names(b.teamB.getMemberHand(0).getCards()));
		assertEquals(names(a.teamA.getMelds().getMeldsAsCards().get(0)), names(b.teamA.getMelds().getMeldsAsCards().get(0)));
		assertEquals(a.discardPile.size(), b.discardPile.size());
		assertEquals(CRFreeMainActivity.cardName(a.discardPile.getTop()), CRFreeMainActivity.cardName(b.discardPile.getTop()));
		assertEquals(a.deck.cardsLeft(), b.deck.cardsLeft());
		assertEquals(120, b.teamA.getScore());
		assertEquals(-40, b.teamB.getScore());
		// The test expects 15 as team B's minimum meld value at a score of -40.
		assertEquals(15, b.teamB.getMinMeldValue());
		// The card drawn from the deck before the pause still counts as picked up.
		assertTrue(b.flags.getCardPickedUp());
		// This turn's meld can still be undone.
		click(b, R.id.undoButton);
		// Six cards are expected once the three melded aces are back in the hand.
		assertEquals(6, b.teamA.getMemberHand(0).getNumberOfCardsInHand());
	}

	/**
	 * Resets the counter before every read, so the counts the tests expect must still be there
	 * after reset.
	 */
	static int counted(CRFreeMainActivity a, int value)
	{
		a.cardCounter.reset();
		return a.cardCounter.numberOf(value);
	}

	@Test
	public void theComputersCardCounterIsResumedWithTheGame()
	{
		ActivityController<CRFreeMainActivity> first = Robolectric.buildActivity(CRFreeMainActivity.class).setup();
		CRFreeMainActivity a = first.get();
		giveHand(a, card(H, ACE), card(D, ACE), card(S, FIVE), card(H, FIVE));
		setPile(a, false, card(C, NINE), card(D, 10), card(C, ACE));
		tap(a, H, ACE);
		tap(a, D, ACE);
		click(a, R.id.discardIv);
		tap(a, S, FIVE);
		click(a, R.id.discardIv);
		first.pause().stop();

		// The Nine and Jack are still known after the resume, and after the next turn.
		CRFreeMainActivity b = Robolectric.buildActivity(CRFreeMainActivity.class).setup().get();
		assertEquals(1, counted(b, NINE));
		assertEquals(1, counted(b, 10));
		// A further turn, a draw and a discard of the Five of hearts, must not lose what the
		// counter remembered.
		click(b, R.id.deckIv);
		tap(b, H, FIVE);
		click(b, R.id.discardIv);
		assertEquals(1, counted(b, NINE));
		assertEquals(1, counted(b, 10));
	}

	@Test
	public void latestNewsShowsOnceForAVersion()
	{
		start();
		AlertDialog news = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("Latest news", shadowOf(news).getTitle().toString());
		assertTrue(shadowOf(news).getMessage().toString().startsWith("What's new"));
		start();
		// assertSame passes only if the second start opened no new dialog, because any new dialog
		// would become the latest.
		assertSame(news, ShadowAlertDialog.getLatestDialog());
	}
}
