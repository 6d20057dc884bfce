/*
 * Robolectric unit tests of the card model: a double pack encodes and decodes card for card, a
 * selection obeys the meld rules for wilds and point minimums, melds count and score canastas, a
 * hand on views survives Java serialization, and red threes and single cards score as asserted.
 * Card values are zero based, so dc(0, 5) is the Six of Hearts and value 12 is the King. The
 * helpers build cards without bitmaps and a grid of real ImageViews for the display classes.
 */
package uk.co.fennemex.canastaroyalefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import uk.co.fennemex.hub.library.HubUtilities;

@RunWith(RobolectricTestRunner.class)
public class CardModelTest
{
	/**
	 * The bitmap is null, which is enough for the model classes tested here as long as nothing
	 * draws the card.
	 */
	static DisplayCard dc(int suit, int value)
	{
		return new DisplayCard(new Card(suit, value), null);
	}

	/**
	 * The grid has 13 columns of 12 views each, all on the Robolectric application context;
	 * DisplayMelds and DisplayHand are built on such a grid.
	 */
	static ImageView[][] views()
	{
		ImageView[][] views = new ImageView[13][12];
		for (ImageView[] column : views)
		{
			for (int i = 0; i < column.length; i++)
			{
				column[i] = new ImageView(RuntimeEnvironment.getApplication());
			}
		}
		return views;
	}

	@Test
	public void encodingRoundTripsEveryCardAndTheWholePack()
	{
		// A fresh double pack holds all 108 cards before any are dealt.
		DoublePack pack = new DoublePack();
		assertEquals(108, pack.cardsLeft());
		byte[] encoded = pack.getEncodedPack();
		// Through the online format and back.
		byte[] sent = HubUtilities.convertFormattedStringToHand(HubUtilities.convertHandToFormattedString(encoded, encoded[0] + 1));
		DoublePack copy = new DoublePack(sent);
		Cards cards = new Cards();
		for (int i = 0; i < 108; i++)
		{
			assertEquals(pack.getCard(i).getSuite(), copy.getCard(i).getSuite());
			assertEquals(pack.getCard(i).getValue(), copy.getCard(i).getValue());
			cards.add(pack.getCard(i));
		}
		// A Cards list built from the pack's cards in pack order encodes to exactly the pack's
		// bytes, so both classes use one byte format.
		assertArrayEquals(encoded, cards.toEncodedArray());
		Cards back = new Cards(cards.toEncodedArray());
		assertEquals(108, back.size());
		// The joker, suit 4 and value 13, decodes back from its own encoded form.
		Card joker = new Card(new Card(4, 13).encoded());
		assertEquals(4, joker.getSuite());
		assertEquals(13, joker.getValue());
	}

	@Test
	public void selectionsFollowTheMeldRules()
	{
		SelectedCards s = new SelectedCards();
		// The Six is refused because every natural in a selection must share one value; the two
		// (value 1) is wild and is accepted.
		assertTrue(s.add(dc(0, 5)));
		assertFalse(s.add(dc(1, 6)));
		assertTrue(s.add(dc(1, 1)));
		// Two cards are never a meld; a third natural Six makes two naturals and one wild, and
		// getValue reports the natural value, not the wild's.
		assertFalse(s.isValidMeld());
		assertTrue(s.add(dc(2, 5)));
		assertTrue(s.isValidMeld());
		assertEquals(5, s.getValue());
		// 5 + 5 + 20 points.
		assertTrue(s.isValidMeld(30));
		assertFalse(s.isValidMeld(31));
		// With the joker the selection holds two naturals and two wilds and stays valid.
		s.add(dc(4, 13));
		assertTrue(s.isValidMeld());
		s.add(dc(2, 1));
		// A third wild against two naturals means wilds outnumber naturals, so the meld is invalid
		// until the third Six at the next step balances it at three and three.
		assertFalse(s.isValidMeld());
		assertTrue(s.add(dc(3, 5)));
		assertTrue(s.isValidMeld());
		s.add(dc(0, 1));
		// A fourth wild fails even with three naturals, so at most three wilds are allowed.
		assertFalse(s.isValidMeld());
		// Taken out card by card, as a meld takes them, the counts go with the cards.
		while (s.getNext() != null)
		{
		}
		// Three natural Nines pass only if draining the selection also cleared its natural and
		// wild counts.
		s.add(dc(0, 8));
		s.add(dc(1, 8));
		s.add(dc(2, 8));
		assertTrue(s.isValidMeld());
	}

	@Test
	public void meldsCountCanastasAndScoreThem()
	{
		// Seven Kings in suits 0 to 3 in turn make a natural canasta; four Eights (value 7) start
		// a second meld.
		DisplayMelds melds = new DisplayMelds(views());
		for (int i = 0; i < 7; i++)
		{
			melds.addCardToMeld(dc(i % 4, 12), 12);
		}
		for (int i = 0; i < 4; i++)
		{
			melds.addCardToMeld(dc(i, 7), 7);
		}
		assertTrue(melds.validMixToAdd(7, 3, 0));
		assertFalse(melds.validMixToAdd(7, 4, 1));
		// A lone Nine opens a new meld, and addCardToMeld returns 0 for it.
		assertEquals(0, melds.addCardToMeld(dc(0, 9), 9));
		melds.addCardToMeld(dc(1, 1), 7);
		melds.addCardToMeld(dc(4, 13), 7);
		// The third wild makes seven Eights of four naturals and three wilds, a mixed canasta; the
		// call returns 2 here, and after it no further wild is allowed.
		assertEquals(2, melds.addCardToMeld(dc(2, 1), 7));
		assertFalse(melds.validMixToAdd(7, 1, 0));
		// The canasta counts are read only after reset(), the same order cardsInPlay in GameTest
		// uses before counting.
		melds.reset();
		assertEquals(2, melds.numberOfCanastas());
		assertEquals(1, melds.getNumberOfNaturalCanastas());
		assertEquals(1, melds.getNumberOfMixedCanastas());
		// The two members of a team share its melds.
		Team team = new Team("A", melds);
		team.addMember("North", null);
		team.addMember("South", null);
		assertEquals(2, team.numberOfCanastas());
		// Kings 70 + 500, eights 40 + 40 + 50 + 300, the nine 10.
		assertEquals(570 + 430 + 10, melds.totalPointsValue());
		// Emptied and melded again, a set counts only its new cards.
		melds.removeAllCards();
		// Seven new Eights make one natural canasta; the cards emptied by removeAllCards are not
		// counted again.
		for (int i = 0; i < 7; i++)
		{
			melds.addCardToMeld(dc(i % 4, 7), 7);
		}
		melds.reset();
		assertEquals(1, melds.getNumberOfNaturalCanastas());
		// Cards added through addCardToMeld are all removed here, leaving no card in the melds
		// after reset().
		melds.removeProvisionalCards();
		melds.reset();
		assertEquals(0, melds.getNumberOfCardsInHand());
	}

	@Test
	public void aHandOnViewsIsSerializedWithItsCards() throws Exception
	{
		// One card carries a real 1x1 bitmap and the joker has none, so the stream must take both
		// cases.
		DisplayHand hand = new DisplayHand(views());
		hand.addCard(new DisplayCard(new Card(0, 5), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		hand.addCard(dc(4, 13));
		hand.reset();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(hand);
		DisplayHand copy = (DisplayHand)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(2, copy.getNumberOfCardsInHand());
		// After reset() the joker sits as the first card of set 1, with the Six in set 0.
		assertEquals(13, copy.getSet(1).get(0).getValue());
	}

	@Test
	public void redThreesScoreAHundredEachDoubleForFourAndCountAgainstNoMelds()
	{
		RedThrees threes = new RedThrees();
		threes.addCard(dc(0, 2));
		// By the test's name the argument to getScore is the meld count: with 1 the red three
		// earns 100, and with 0 it costs 100.
		assertEquals(100, threes.getScore(1));
		assertEquals(-100, threes.getScore(0));
		threes.addCard(dc(1, 2));
		threes.addCard(dc(0, 2));
		threes.addCard(dc(1, 2));
		// Four red threes score double: 4 × 100 × 2 = 800. The double pack allows two Threes of
		// Hearts.
		assertEquals(800, threes.getScore(1));
		// Value 2 is the Three; the suit decides red (0, 1) or black (2, 3).
		assertTrue(Utilities.isRedThree(new Card(1, 2)));
		assertTrue(Utilities.isBlackThree(new Card(3, 2)));
		assertEquals(50, Utilities.getCardPointsValue(13));
		assertEquals(20, Utilities.getCardPointsValue(0));
		assertEquals(10, Utilities.getCardPointsValue(7));
		assertEquals(5, Utilities.getCardPointsValue(6));
	}
}
