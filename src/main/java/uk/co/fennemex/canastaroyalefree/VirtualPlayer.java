/*
 * Plays one computer-controlled turn of a two-team canasta game and returns the card to discard.
 * takeMove reads the shared hand, meld and discard-pile objects, then either takes the discard
 * pile through canPickupDiscardPile and one of the discard-meld helpers, or draws from the deck.
 * It then runs a fixed sequence of laying-off, wild-card, meld-building and going-out steps, each
 * gated by a per-skill action limit. It finishes with chooseCardToDiscard's priority chain. Cards
 * chosen for a meld are marked with status 4 and then removed from the hand with
 * removeCardsByStatus(4), so every helper relies on that marking convention and on the reset calls
 * that follow it.
 */
package uk.co.fennemex.canastaroyalefree;

import java.util.ArrayList;

public class VirtualPlayer {
	private static String COPYRIGHT = "© Sample Author 2013";

	/**
	 * Passed to flags.setCardSource so the game records whether this turn's card came from the
	 * deck or from the discard pile.
	 */
	private static int CARD_FROM_DECK = 1;
	private static int CARD_FROM_DISCARD = 2;
	/**
	 * Result codes of canPickupDiscardPile. takeMove branches on them, and any result other than a
	 * successful meld falls through to drawing from the deck.
	 */
	private static int BLOCKED = -1;
	private static int NO_ACTION = 0;
	private static int CAN_ADD_TO_MELD = 1;
	private static int CREATE_A_NATURAL_MELD = 2;
	private static int CREATE_A_MIXED_MELD = 3;

	/**
	 * Card values as the hands and melds report them. Throughout the class, the last set of a hand
	 * is taken as its wild-card set and, in the ace branches, set 0 as its aces.
	 */
	private static int ACE = 0;
	private static int THREE = 2;
	private static int WILDCARD = 13;

	/**
	 * Skill levels compared against skillLevel. setActionLimit switches on the literal values 0 to
	 * 3, which match these constants.
	 */
	private static int BEGINNER = 0;
	private static int INTERMEDIATE = 1;
	private static int ADVANCED = 2;
	private static int EXPERT = 3;

	/**
	 * Upper bounds on actionCount per turn in takeMove; setActionLimit lowers the expert bound to
	 * 1 while the side has no melds.
	 */
	private static int BEGINNER_LIMIT = 1;
	private static int INTERMEDIATE_LIMIT = 1;
	private static int ADVANCED_LIMIT = 1;
	private static int EXPERT_LIMIT = 2;

	private int skillLevel;
	/**
	 * Incremented once per takeMove and never reset here. Several expert tactics only switch on
	 * after the fifth move of this instance.
	 */
	private int moveCounter = 0;
	private Logger logger;
	private RandomUtilities rand;
	/**
	 * Canastas the side must hold before going out. It sets the card-holding threshold in
	 * setNumberOfCardsToRetain and gates addDiscardToMeld and all three go-out helpers.
	 */
	private int numberOfCanastasToGoOut;

	/**
	 * Only stores the settings and creates its own logger and random source; no game state is read
	 * until takeMove.
	 */
	public VirtualPlayer(int skill, int canastasToGoOut) {
		skillLevel = skill;
		numberOfCanastasToGoOut = canastasToGoOut;
		logger = new Logger(false);
		rand = new RandomUtilities();
		logger.debug("VirtualPlayer numberOfCanastasToGoOut = " + numberOfCanastasToGoOut);
	}

	/**
	 * Classifies the top discard for takeMove by testing in a fixed order, where the first match
	 * wins: a wild top or a three for which isBlackThree is true blocks; a value we already hold
	 * in a meld of 7 or more blocks; a value in one of our melds of 1 to 6 cards allows a lay-off;
	 * two or more in hand allow a natural meld; one in hand plus a wild card allows a mixed meld.
	 * Anything else gives NO_ACTION. For example, a top 8 with no 8 meld and two 8s in hand gives
	 * CREATE_A_NATURAL_MELD.
	 */
	private int canPickupDiscardPile(DisplayHand hand, DisplayMelds melds, Card topOfDiscard, boolean blockedByWild, int naturalsRequired) {
		int retVal = NO_ACTION;

		logger.debug("canPickupDiscardPile() blocked by wild - " + blockedByWild);
		logger.debug("canPickupDiscardPile() - Top of discard = " + topOfDiscard.getValue() + ", " + topOfDiscard.getSuite());
		logger.debug("canPickupDiscardPile() - number of naturals required = " + naturalsRequired);

		if (Utilities.isWild(topOfDiscard)) {
			retVal = BLOCKED;
			logger.debug("VP discard pile is blocked by wildcard");
		}

		if (retVal == NO_ACTION) {
			if (Utilities.isBlackThree(topOfDiscard)) {
				retVal = BLOCKED;
				logger.debug("VP discard pile is blocked by black 3");
			}
		}

		if (retVal == NO_ACTION) {
			// More than 6 means the meld of that value is already a canasta, so the pile is
			// treated as blocked rather than offering a lay-off.
			if (melds.numberOf(topOfDiscard.getValue()) > 6) {
				retVal = BLOCKED;
				logger.debug("VP discard pile is blocked by card used in a canasta");
			}
		}

		// When the pile is blocked by a wild card, the top card may not be laid on an existing
		// meld; the code then only considers a natural pair from the hand.
		if (retVal == NO_ACTION && !blockedByWild) {
			if (melds.numberOf(topOfDiscard.getValue()) > 0 && melds.numberOf(topOfDiscard.getValue()) < 7) {
				retVal = CAN_ADD_TO_MELD;
				logger.debug("canPickupDiscardPile() - CAN_ADD_TO_MELD");
			}
		}

		if (retVal == NO_ACTION) {
			int numberInHand = hand.numberOf(topOfDiscard.getValue());
			logger.debug("canPickupDiscardPile() - number in hand = " + numberInHand);

			// A natural pair is allowed even when blockedByWild is true, because this branch does
			// not test that flag.
			if (numberInHand > 1) {
				retVal = CREATE_A_NATURAL_MELD;
				logger.debug("canPickupDiscardPile() - CREATE_A_NATURAL_MELD");
			}
			else {
				if (!blockedByWild && (numberInHand == 1)) {
					logger.debug("canPickupDiscardPile() - number of wilds = " + hand.numberOfWilds(WILDCARD));
					// naturalsRequired is 2 while the side has no melds, so a first meld built
					// from the discard can never be mixed; with one natural and a wild the result
					// stays NO_ACTION.
					if (!blockedByWild && (naturalsRequired < 2) && hand.numberOfWilds(WILDCARD) >= 1) {
						retVal = CREATE_A_MIXED_MELD;
						logger.debug("canPickupDiscardPile() - CREATE_A_MIXED_MELD");
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Runs the whole turn in this order: take the discard pile or draw, lay off or complete
	 * canastas, build natural then mixed melds, try to go out, then pick a discard. actionCount
	 * counts successful steps, and each later step runs only while it is below actionLimit, so for
	 * example a beginner (limit 1) who takes the pile does nothing else but discard. cardsToHold
	 * is recomputed after each step because new canastas change how many cards must stay in hand.
	 * The returned card is marked with status 4 and is not removed from the hand here.
	 */
	public DisplayCard takeMove(DoublePack deck, Team teamA, Team teamB, DiscardPile discardPile, boolean blockedByWild, DisplayHand cardCounter, CardImageManager imageManager, GameStatusFlags flags, MeldActivity meldActivity) {
		ArrayList<DisplayCard> fromDiscardPile = new ArrayList<DisplayCard>();
		SelectedCards selection = new SelectedCards();
		boolean validMeld = false;
		int minMeldValue = 0;
		int maxMeldsCreatedPerTurn = 1;
		int cardsToHold = 4;
		int naturalsRequired = 1;
		int actionCount = 0;

		// teamB is the side this player controls and teamA the opponents; only member 0 of each
		// team is used.
		DisplayHand ourHand = teamB.getMemberHand(0);
		DisplayMelds ourMelds = teamB.getMelds();
		DisplayHand theirHand = teamA.getMemberHand(0);
		DisplayMelds theirMelds = teamA.getMelds();
		// Resetting before any counts are read keeps the set sizes and canasta counts used below
		// in line with the current cards.
		ourHand.reset();
		ourMelds.reset();
		theirMelds.reset();

		// The limit is fixed from the melds held at the start of the turn, so an expert who makes
		// a first meld this turn still stays at limit 1.
		int actionLimit = setActionLimit(skillLevel, ourMelds.getNumberOfSetsInHand());
		moveCounter++;

		logger.debug("TakeMove() move no. " + moveCounter + ", actionLimit = " + actionLimit);

		logger.debug("takeMove() cc no of sets = " + cardCounter.getNumberOfCardsInHand());

		for (int i = 0; i < ourHand.getNumberOfSetsInHand(); i++)
			logger.debug("takeMove() Hand: value = " + ourHand.getSet(i).getValue() + ", count = " + ourHand.getSet(i).size());

		// Caps melds built from the hand per turn in createNaturalMeldFromHand and
		// createMixedCanastaFromHand: 1 for beginners, 2 for all higher levels.
		if (skillLevel == BEGINNER) {
			maxMeldsCreatedPerTurn = 1;
		} else if (skillLevel == INTERMEDIATE) {
			maxMeldsCreatedPerTurn = 2;
		} else if (skillLevel == ADVANCED) {
			maxMeldsCreatedPerTurn = 2;
		} else if (skillLevel == EXPERT) {
			maxMeldsCreatedPerTurn = 2;
		}

		// With no cards melded yet, the side's opening meld must reach the team's minimum points
		// and may not be mixed when built with the discard.
		if (ourMelds.getNumberOfCardsInHand() == 0) {
			minMeldValue = teamB.getMinMeldValue();
			naturalsRequired =  2;
			logger.debug("VirtualPlayer.takeMover() - min meld value = " + minMeldValue);
		}

		Card topOfDiscard = discardPile.getTop();
		int status = canPickupDiscardPile(ourHand, ourMelds, topOfDiscard, blockedByWild, naturalsRequired);

		// Beginners try each discard option only half the time, so they sometimes ignore a
		// playable pile and draw instead.
		if (status == CAN_ADD_TO_MELD) {
			logger.debug("VP DBG 1");
			if (skillLevel == BEGINNER) {
				if (rand.fiftFifty()) {
					logger.debug("VP DBG 1a");
					validMeld =addDiscardToMeld(ourHand, discardPile, ourMelds, imageManager, fromDiscardPile, flags, meldActivity);
				}
			} else {
				validMeld =addDiscardToMeld(ourHand, discardPile, ourMelds, imageManager, fromDiscardPile, flags, meldActivity);
			}
			// Recomputed after taking the pile because the melds just added can raise the canasta
			// count and change the hold.
			cardsToHold = setNumberOfCardsToRetain(ourMelds, skillLevel, numberOfCanastasToGoOut);
			if (validMeld)
				actionCount++;
		} else if (status == CREATE_A_NATURAL_MELD) {
			logger.debug("VP DBG 2");
			if (skillLevel == BEGINNER) {
				if (rand.fiftFifty()) {
					logger.debug("VP DBG 2a");
					validMeld = useDiscardToStartANaturalMeld(minMeldValue, ourHand, discardPile, ourMelds, imageManager, fromDiscardPile, flags, meldActivity, cardsToHold);
				}
			} else {
				// An expert facing a pile blocked by a wild card passes a hold of 2 instead of
				// cardsToHold, which lets the pile be taken while keeping fewer cards back.
				if (blockedByWild && (skillLevel == EXPERT)) {
					logger.debug("VP DBG 2b");
					validMeld = useDiscardToStartANaturalMeld(minMeldValue, ourHand, discardPile, ourMelds, imageManager, fromDiscardPile, flags, meldActivity, 2);
				} else {
					logger.debug("VP DBG 2c");
					validMeld = useDiscardToStartANaturalMeld(minMeldValue, ourHand, discardPile, ourMelds, imageManager, fromDiscardPile, flags, meldActivity, cardsToHold);
				}
			}
			cardsToHold = setNumberOfCardsToRetain(ourMelds, skillLevel, numberOfCanastasToGoOut);
			if (validMeld) {
				// Once the opening meld is made, later melds this turn no longer need to reach the
				// minimum point value.
				minMeldValue = 0;
				actionCount++;
			}
		} else if (status == CREATE_A_MIXED_MELD) {
			logger.debug("VP DBG 3");
			if (skillLevel == BEGINNER) {
				if (rand.fiftFifty()) {
					logger.debug("VP DBG 3a");
					validMeld = useDiscardToStartAMixedMeld(minMeldValue, ourHand, discardPile, ourMelds, imageManager, fromDiscardPile, flags, meldActivity, cardsToHold);
				}
			} else {
				validMeld = useDiscardToStartAMixedMeld(minMeldValue, ourHand, discardPile, ourMelds, imageManager, fromDiscardPile, flags, meldActivity, cardsToHold);
			}
			cardsToHold = setNumberOfCardsToRetain(ourMelds, skillLevel, numberOfCanastasToGoOut);
			if (validMeld) {
				minMeldValue = 0;
				actionCount++;
			}
		}

		// A deck draw happens when the pile was blocked, offered nothing, or the chosen helper
		// declined (for example a beginner's coin toss or a failed hold check).
		if ((status == NO_ACTION) || (status == BLOCKED) || (validMeld == false)) {
			logger.debug("VP DBG 4");
			// Keeps drawing until a card other than a red three arrives or the deck is empty. Red
			// threes go straight to the hand's red-three area and do not end the draw.
			while (deck.cardsLeft() > 0) {
				Card newCard = deck.dealCard();

				if (newCard != null) {
					DisplayCard newDisplayCard = new DisplayCard(newCard, imageManager.getImage(newCard));

					// A red three is counted on the flags but does not set cardPickedUp, so only
					// the final ordinary card is reported as this turn's pickup.
					if (Utilities.isRedThree(newCard)) {
						flags.incrementRedThreeAdded();
						ourHand.addRedThree(newDisplayCard);
					} else {
						flags.setCardPickedUp(true);
						flags.setCardSource(CARD_FROM_DECK);
						ourHand.addCardFromDeck(newDisplayCard);
						// reset after adding regroups the hand so the new card sits in the right
						// set for the steps that follow.
						ourHand.reset();
						logger.debug("takeMove() picked up " + Utilities.lookupCardFaceValue(newDisplayCard.getValue()) + " of " + Utilities.lookupSuitName(newDisplayCard.getSuit()));
						break;
					}
				}
			}
			cardsToHold = setNumberOfCardsToRetain(ourMelds, skillLevel, numberOfCanastasToGoOut);
		}

		logger.debug("VP DBG 5 skill level = " + skillLevel + "action count = " + actionCount);
		// Lays off whole sets that match existing melds. cardsLeft shrinks as each set is used, so
		// later sets face a stricter test.
		if (actionCount < actionLimit) {
			selection.clear();
			int cardsLeft = ourHand.getNumberOfCardsInHand();
			for (int i = 0; i < ourHand.getNumberOfSetsInHand(); i++) {
				if (ourMelds.numberOf(ourHand.getSet(i).getValue()) > 0) {
					// A matching set is added to its meld only if more than cardsToHold cards stay
					// in hand after the sets already laid off. For example, with 9 cards held, a set of 3 and a hold of 5 gives 5
					// < 6, so it is added.
					if (cardsToHold < (cardsLeft - ourHand.getSet(i).size())) {
						cardsLeft -= ourHand.getSet(i).size();
						logger.debug("VP DBG 5a");
						createPossibleMeld(ourHand.getSet(i), selection);
						GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity);
						actionCount++;
					}
				}
			}
			// Removes the cards marked while laying off; without this they would stay in hand and
			// be counted again.
			ourHand.removeCardsByStatus(4);
			ourHand.reset();		
			cardsToHold = setNumberOfCardsToRetain(ourMelds, skillLevel, numberOfCanastasToGoOut);
		} else {
			logger.debug("VP DBG 5aa");
			// Used only when the limit is already reached: an expert past move 5 with no canasta
			// drops the hold to 1 and lays off only sets that complete a canasta.
			if ((skillLevel == EXPERT) && (moveCounter > 5) && (ourMelds.numberOfCanastas() == 0)) {
				logger.debug("VP DBG 5ab");
				cardsToHold = 1;
				selection.clear();
				int cardsLeft = ourHand.getNumberOfCardsInHand();
				for (int i = 0; i < ourHand.getNumberOfSetsInHand(); i++) {
					logger.debug("VP DBG 5ac");
					if (ourMelds.numberOf(ourHand.getSet(i).getValue()) > 0) {
						logger.debug("VP DBG 5ad hold = " + cardsToHold + " cards in hand = " + ourHand.getNumberOfCardsInHand() + " set size = " + ourHand.getSet(i).size());
						if (cardsToHold < (cardsLeft - ourHand.getSet(i).size())) {
							logger.debug("VP DBG 5ae");
							// The meld plus the set must exceed 6; for example a 5-card meld plus
							// a pair from hand reaches 7 and is laid off, while a single card is
							// not.
							if ((ourMelds.numberOf(ourHand.getSet(i).getValue()) + ourHand.getSet(i).size()) > 6) {
								cardsLeft -= ourHand.getSet(i).size();
								logger.debug("VP DBG 5af");
								createPossibleMeld(ourHand.getSet(i), selection);
								GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity);
								actionCount++;
							}
						}
					}
				}
				ourHand.removeCardsByStatus(4);
				ourHand.reset();		
				cardsToHold = setNumberOfCardsToRetain(ourMelds, skillLevel, numberOfCanastasToGoOut);
			}
		}

		logger.debug("VP DBG 5b skill level = " + skillLevel + "action count = " + actionCount);
		if (actionCount < actionLimit) {
			logger.debug("VP DBG 5c");
			// An expert with no canasta after move 5, facing opponents who already have one,
			// completes canastas with wild cards holding back only 1 card.
			if ((skillLevel == EXPERT) && (ourMelds.numberOfCanastas() == 0) && (theirMelds.numberOfCanastas() > 0) && (moveCounter > 5)) {
				logger.debug("VP DBG 5d");
				if (makeUpMeldsToCanastas(ourHand, ourMelds, meldActivity, 1))
					actionCount++;
			} else {
				if (blockedByWild && (skillLevel == EXPERT)) {
					logger.debug("VP DBG 5e");
					if (makeUpMeldsToCanastas(ourHand, ourMelds, meldActivity, 1))
						actionCount++;
				} else {
					logger.debug("VP DBG 5f");
				}
			}

			// Runs for every skill level after the expert passes above, this time with the normal
			// hold, and counts as one action if any meld was completed.
			if (makeUpMeldsToCanastas(ourHand, ourMelds, meldActivity, cardsToHold))
				actionCount++;
			cardsToHold = setNumberOfCardsToRetain(ourMelds, skillLevel, numberOfCanastasToGoOut);
		}

		logger.debug("VP DBG 6 skill level = " + skillLevel + "action count = " + actionCount);
		if (actionCount < actionLimit) {
			logger.debug("VP DBG 6a");
			// Building from the hand uses the same minMeldValue, so a side still without melds
			// must meet the opening minimum here too.
			if (createNaturalMeldFromHand(minMeldValue, ourHand, discardPile, ourMelds, imageManager, fromDiscardPile, flags, meldActivity, maxMeldsCreatedPerTurn, cardsToHold, skillLevel))
				actionCount++;
			cardsToHold = setNumberOfCardsToRetain(ourMelds, skillLevel, numberOfCanastasToGoOut);
		}

		logger.debug("VP DBG 7 skill level = " + skillLevel + "action count = " + actionCount);
		if (actionCount < actionLimit) {
			logger.debug("VP DBG 7a");
			if (createMixedCanastaFromHand(minMeldValue, ourHand, discardPile, ourMelds, imageManager, fromDiscardPile, flags, meldActivity, maxMeldsCreatedPerTurn, cardsToHold))
				actionCount++;
			cardsToHold = setNumberOfCardsToRetain(ourMelds, skillLevel, numberOfCanastasToGoOut);
		}

		// Clears any cards still marked by the meld helpers before the go-out checks count the
		// hand.
		ourHand.removeCardsByStatus(4);
		ourHand.reset();

		logger.debug("VP DBG 8 skill level = " + skillLevel + "action count = " + actionCount);
		// tryAndGoOut1 is tried at every skill level; the more aggressive lay-off and threes
		// attempts are for experts only.
		if (actionCount < actionLimit) {
			logger.debug("VP DBG 8a");
			tryAndGoOut1(ourHand, ourMelds, meldActivity);

			if (skillLevel == EXPERT) {
				tryAndGoOut2(ourHand, ourMelds, theirMelds, meldActivity, blockedByWild);
				tryAndGoOut3(ourHand, ourMelds, meldActivity);
			}
		}

		DisplayCard cardToDiscard;

		// Experts pass the opponent's actual hand where the others pass cardCounter, so their
		// discard checks use the real opposing cards.
		if (skillLevel == EXPERT) {
			cardToDiscard = chooseCardToDiscard(ourHand, ourMelds, theirMelds, skillLevel, theirHand, blockedByWild);
		} else {
			cardToDiscard = chooseCardToDiscard(ourHand, ourMelds, theirMelds, skillLevel, cardCounter, blockedByWild);
		}

		// The discard is marked with status 4 for the caller to remove, and cardPickedUp is
		// cleared so the next turn starts without a pickup.
		cardToDiscard.setStatus(4);
		flags.setCardPickedUp(false);	
		return cardToDiscard;
	}

	/**
	 * Walks a priority list and stops at the first helper that returns a card: our only card; a
	 * card the opponents have in a canasta; a card of one of our canastas; a card that is safe
	 * against a blocked pile; a safe card or a three; cards the opponents have not melded; the
	 * card matching their smallest meld; and finally getTheFirstCard. Skill level and coin tosses
	 * decide which steps are tried, and cardCounter stands for what is known of the opponents'
	 * hand.
	 */
	private DisplayCard chooseCardToDiscard(DisplayHand hand, DisplayMelds ourMelds, DisplayMelds theirMelds, int skillLevel, DisplayHand cardCounter, boolean blockedByWild) {
		DisplayCard selectedCard = null;

		// With one card left it must be discarded whatever it is, and every later step is skipped.
		if (hand.getNumberOfCardsInHand() == 1) {
			logger.debug("chooseCardToDiscard() 0");
			selectedCard = hand.getSet(0).get(0);
		}

		logger.debug("chooseCardToDiscard() 1");

		// 1. If possible discard a card used in a canasta by them
		if (selectedCard == null) {
			logger.debug("chooseCardToDiscard() 2");
			
			// Intermediates check this only half the time; advanced and expert players always do;
			// beginners never do.
			if (
					((skillLevel == INTERMEDIATE) && rand.fiftFifty())
					||
					(skillLevel > INTERMEDIATE)
					) {
				logger.debug("chooseCardToDiscard() 2a");
				selectedCard = findACardUsedInTheirCanastas(hand, theirMelds);
			}
		}

		// 2. Check for a card whose value is already one of our canastas
		if (selectedCard == null) {
			logger.debug("chooseCardToDiscard() 3");

			// && binds tighter than ||, so this reads as a beginner with a winning coin toss, or
			// any intermediate.
			if (
					(skillLevel == BEGINNER) && rand.fiftFifty()
					||
					(skillLevel == INTERMEDIATE)
					) {
				logger.debug("chooseCardToDiscard() 3a");
				selectedCard = findACardNotAddedToCanasta(hand, ourMelds, theirMelds);
			} else if (
					(skillLevel == ADVANCED) || (skillLevel == EXPERT)
					) {
				logger.debug("chooseCardToDiscard() 3b");
				selectedCard = findACardNotAddedToCanasta(hand, ourMelds, theirMelds, cardCounter);
			}
		}

		// Check for a card that is safe when the discard pile is blocked
		if (selectedCard == null) {
			logger.debug("chooseCardToDiscard() 3A");
			
			// Only experts use this check, and only when the pile is currently blocked by a wild
			// card.
			if (blockedByWild && (skillLevel == EXPERT)) {
				logger.debug("chooseCardToDiscard() 3Aa");
				selectedCard = findASafeCardWithBlockedDiscard(hand, ourMelds, cardCounter, theirMelds);
            }
		}

		// Try a safe card, otherwise a black three
		if (selectedCard == null) {
			logger.debug("chooseCardToDiscard() 3B");

			// Advanced and expert players try findASafeCard first and fall back to a three;
			// beginners and intermediates go straight to findABlackThree.
			if (
					(skillLevel == ADVANCED) || (skillLevel == EXPERT)
				) {
				logger.debug("chooseCardToDiscard() 3Ba");
				selectedCard = findASafeCard(hand, ourMelds, cardCounter, theirMelds);				
				logger.debug("chooseCardToDiscard() 3Bb");
				if (selectedCard == null) {
					logger.debug("chooseCardToDiscard() 3Bc");
					selectedCard = findABlackThree(hand);
				}
			} else if (selectedCard == null) {
				logger.debug("chooseCardToDiscard() 3Bd");
				selectedCard = findABlackThree(hand);
			}
		}

		if (selectedCard == null) {
			logger.debug("chooseCardToDiscard() 4");
			if (
					((skillLevel == INTERMEDIATE) && rand.fiftFifty())
					||
					(skillLevel > INTERMEDIATE)
					) {
				logger.debug("chooseCardToDiscard() 4a");
				// The four-argument overload also skips values we have melded; the three-argument
				// call below drops that test and so accepts more cards.
				selectedCard = findACardNotUsedInTheirMelds(hand, ourMelds, theirMelds, cardCounter);
			}
		}

		if (selectedCard == null) {
			logger.debug("chooseCardToDiscard() 5");
			if (
					((skillLevel == INTERMEDIATE) && rand.fiftFifty())
					||
					(skillLevel > INTERMEDIATE)
					) {
				logger.debug("chooseCardToDiscard() 5a");
				selectedCard = findACardNotUsedInTheirMelds(hand, theirMelds, cardCounter);
			}
		}

		if (selectedCard == null) {
			logger.debug("chooseCardToDiscard() 6");
			if (
					((skillLevel == INTERMEDIATE) && rand.fiftFifty())
					||
					(skillLevel > INTERMEDIATE)
					) {
				logger.debug("chooseCardToDiscard() 6a");
				selectedCard = findACardUsedInTheirMelds(hand, theirMelds);
			}
		}

		if (selectedCard == null) {
			logger.debug("chooseCardToDiscard() 7");
			// getTheFirstCard returns a card whenever the hand has a set, so a non-empty hand
			// always yields a discard.
			selectedCard = getTheFirstCard(hand, skillLevel);
		}

		return selectedCard;
	}

	/**
	 * Returns the first card of the first set whose value is THREE, or null; only the value is
	 * checked.
	 */
	private DisplayCard findABlackThree(DisplayHand hand) {
		DisplayCard selectedCard = null;

		if (hand.contains(THREE)) {
			for (int i = 0; i < hand.getNumberOfSetsInHand(); i++) {
				if (hand.getCardAt(i, 0).getValue() == THREE) {
					selectedCard = hand.getCardAt(i, 0);
					break;
				}
			}
		}
		return selectedCard;
	}

	/**
	 * Scans every set without stopping, so when several values qualify the last set in hand order
	 * wins. A value qualifies when the opponents hold more than 6 cards of it in a meld.
	 */
	private DisplayCard findACardUsedInTheirCanastas(DisplayHand hand, DisplayMelds theirMelds) {
		DisplayCard selectedCard = null;
		
		if (theirMelds.numberOfCanastas() > 0) {
			if (theirMelds != null) {
				for (int i = 0; i < hand.getNumberOfSetsInHand(); i++) {
					DisplayCard tmpCard = hand.getCardAt(i, 0);
	
					if (theirMelds.contains(tmpCard.getValue())) {
						if (theirMelds.numberOf(tmpCard.getValue()) > 6) {
							selectedCard = tmpCard;
						}
					}
				}
			}
		}
		return selectedCard;
	}

	/**
	 * Picks a non-wild card whose value the opponents have melded, preferring the smallest such
	 * meld; the strict < keeps the first card found on a tie. For example, matches with meld sizes
	 * 5 and 3 choose the card for the 3-card meld. It returns null if the opponents have no melds.
	 */
	private DisplayCard findACardUsedInTheirMelds(DisplayHand hand, DisplayMelds theirMelds) {
		DisplayCard selectedCard = null;
		int smallest = 99;
		
		if (theirMelds.getNumberOfSetsInHand() > 0) {
			for (int i = 0; i < hand.getNumberOfSetsInHand(); i++) {
				DisplayCard tmpCard = hand.getCardAt(i, 0);
				
				if ((tmpCard.getValue() != WILDCARD) && theirMelds.contains(tmpCard.getValue())) {
					for (int j = 0; j < theirMelds.getNumberOfSetsInHand(); j++) {
						if (theirMelds.getSet(j).getValue() == tmpCard.getValue()) {
							if (theirMelds.getSet(j).size() < smallest) {
								smallest = theirMelds.getSet(j).size();
								selectedCard = tmpCard;
							}
						}	
					}
				}
			}
		}
		return selectedCard;
	}

	/**
	 * Looks for a card whose value neither side has melded, excluding aces and wild cards, and
	 * prefers the value held in the fewest cards. The first pass also requires the value to be
	 * absent from cardCounter; the second pass, run only if the first finds nothing, ignores the
	 * counter. If no such card exists, a held ace is tried under the same two-pass scheme, but
	 * only when neither side has melded aces. Any exception is printed and the method returns
	 * null.
	 */
	private DisplayCard findACardNotUsedInTheirMelds(DisplayHand hand, DisplayMelds ourMelds, DisplayMelds theirMelds, DisplayHand cardCounter) {
		DisplayCard tmpCard = null;
		boolean cardFound = false;
		boolean acesInHand = false;

		try {
			int counter = 99;
			int index = -1;
			boolean useCardCounting = true;

			if (hand.contains(ACE)) {
				acesInHand = true;
			}

			// The outer loop runs at most twice and stops as soon as a pass marks cardFound, so
			// the counter-free pass never overrides a counted match.
			for (int k = 0; (k < 2) && (cardFound == false); k++) {
				for (int i = 0; i < hand.getNumberOfSetsInHand(); i++) {
					tmpCard = hand.getSet(i).get(0);
					boolean meldOfThese = false;

					for (int j = 0; j < ourMelds.getNumberOfSetsInHand(); j++) {
						if (ourMelds.getSet(j).getValue() == tmpCard.getValue()) {
							meldOfThese = true;
							break;
						}
					}

					if (!meldOfThese) {
						if ((tmpCard.getValue() != ACE)  && (tmpCard.getValue() != WILDCARD) && (theirMelds.numberOf(tmpCard.getValue()) == 0)) {
							if (useCardCounting) {
								if (!cardCounter.contains(tmpCard.getValue())) {
									cardFound = true;
									// counter starts at 99 as a value above any set size, so the
									// first candidate always sets index; the strict < keeps the
									// earlier set on a tie.
									if (hand.getSet(i).size() < counter) {
										counter = hand.getSet(i).size();
										index = i;
									}
								}
							}
							else {
								cardFound = true;
								if (hand.getSet(i).size() < counter) {
									counter = hand.getSet(i).size();
									index = i;
								}
							}
						}
					}
				}
				useCardCounting = false;
			}
			if (cardFound && (index != -1)) {
				tmpCard = hand.getSet(index).get(0);
			} else {
				// Aces were excluded above, so they are offered only when no other card qualified.
				if (acesInHand) {
					useCardCounting = true;
					for (int k = 0; (k < 2) && (cardFound == false) ; k++) {
						if (!ourMelds.contains(ACE)) {
							if (!theirMelds.contains(ACE)) {
								for (int i = 0; i < hand.getNumberOfSetsInHand(); i++) {
									if (hand.getSet(i).getValue() == ACE) {
										if (useCardCounting == false) {
											tmpCard = hand.getSet(i).get(0);
											cardFound = true;
											break;
										}
										else {
											if (!cardCounter.contains(ACE)) {
												tmpCard = hand.getSet(i).get(0);
												cardFound = true;
												break;
											}
										}
									}
								}
							}
						}
						useCardCounting = false;
					}		
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Ensures that on failure the caller gets null rather than the last card the loops looked
		// at.
		if (cardFound == false)
			tmpCard = null;
		return tmpCard;
	}

	/**
	 * Same two-pass search as the four-argument overload, but without the check against our own
	 * melds, so values we have melded can also be chosen. The ace fallback only requires that the
	 * opponents have not melded aces.
	 */
	private DisplayCard findACardNotUsedInTheirMelds(DisplayHand hand, DisplayMelds theirMelds, DisplayHand cardCounter) {
		DisplayCard tmpCard = null;
		boolean cardFound = false;
		boolean acesHeld = false;

		try {
			// First pass uses the card counter, the second pass ignores it
			int counter = 99;
			int index = -1;
			boolean useCardCounting = true;

			if (hand.contains(ACE)) {
				acesHeld = true;
			}

			for (int k = 0; (k < 2) && (cardFound == false); k++) {
				for (int i = 0; i < hand.getNumberOfSetsInHand(); i++) {
					logger.debug("findACardNotUsedInTheirMelds() 1");
					tmpCard = hand.getSet(i).get(0);
					logger.debug("findACardNotUsedInTheirMelds() 2 " + tmpCard.getValue() + ", " + tmpCard.getSuit());
					if ((tmpCard.getValue() != ACE)  && (tmpCard.getValue() != WILDCARD)) {
						logger.debug("findACardNotUsedInTheirMelds() 3");
						if (theirMelds.numberOf(tmpCard.getValue()) == 0) {
							logger.debug("findACardNotUsedInTheirMelds() 5");
							if (useCardCounting) {
								if (cardCounter.contains(tmpCard.getValue()) == false) {
									cardFound = true;
									if (hand.getSet(i).size() < counter) {
										counter = hand.getSet(i).size();
										index = i;
									}
								}
							}
							else {
								cardFound = true;
								if (hand.getSet(i).size() < counter) {
									counter = hand.getSet(i).size();
									index = i;
									cardFound = true;
								}
							}
						}
					}
				}
				useCardCounting = false;
			}

			// index is -1 unless a candidate was recorded, so cardFound alone is not trusted to
			// pick the set.
			if (cardFound && (index != -1)) {
				tmpCard = hand.getSet(index).get(0);
			} else {
				logger.debug("findACardNotUsedInTheirMelds() 7");
				if (acesHeld) {
					if (theirMelds.contains(ACE) == false) {
						logger.debug("findACardNotUsedInTheirMelds() 8");
						useCardCounting = true;
						for (int k = 0; (k < 2) && (cardFound == false) ; k++) {
							for (int i = 0; i < hand.getNumberOfSetsInHand(); i++) {
								if (hand.getSet(i).getValue() == ACE) {
									if (useCardCounting == false) {
										tmpCard = hand.getSet(i).get(0);
										cardFound = true;
										break;
									}
									else {
										if (cardCounter.contains(ACE) == false) {
											tmpCard = hand.getSet(i).get(0);
											cardFound = true;
											break;
										}
									}
								}
							}
							
							logger.debug("findACardNotUsedInTheirMelds() 9");
							useCardCounting = false;
						}		
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cardFound == false)
			tmpCard = null;
		return tmpCard;
	}

	/**
	 * Returns the first non-wild card, in set order, whose value already forms one of our canastas
	 * and that the opponents have not melded; otherwise null.
	 */
	private DisplayCard findACardNotAddedToCanasta(DisplayHand ourHand, DisplayMelds ourMelds, DisplayMelds theirMelds) {
		DisplayCard tmpCard = null;
		boolean cardFound = false;
		int index = -1;

		try {
			logger.debug("findACardNotAddedToCanasta() 1.");
			for (int i = 0; i < ourHand.getNumberOfSetsInHand(); i++) {
				tmpCard = ourHand.getSet(i).get(0);
				if (tmpCard.getValue() != WILDCARD) {
					if (ourMelds.isCanasta(tmpCard.getValue())) {
						if (theirMelds.contains(tmpCard.getValue()) == false) {
							cardFound = true;
							index = i;
							logger.debug("findACardNotAddedToCanasta() 2. " + tmpCard.getValue() + " " + tmpCard.getSuit());
							break;
						}
					}
				}
			}
			if (cardFound && (index != -1)) {
				tmpCard = ourHand.getSet(index).get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cardFound == false) {
			tmpCard = null;
		}
		return tmpCard;
	}

	/**
	 * Like the three-argument overload but also consults cardCounter. The card is accepted if the
	 * counter has none of that value, or exactly one and no wild cards. These are the same counts
	 * that let canPickupDiscardPile form a meld (two naturals, or one plus a wild), so with this
	 * test such a meld from the discard is not possible.
	 */
	private DisplayCard findACardNotAddedToCanasta(DisplayHand ourHand, DisplayMelds ourMelds, DisplayMelds theirMelds, DisplayHand cardCounter) {
		DisplayCard tmpCard = null;
		boolean cardFound = false;
		int index = -1;

		try {
			logger.debug("findACardNotAddedToCanasta() B 1.");
			for (int i = 0; i < ourHand.getNumberOfSetsInHand(); i++) {
				tmpCard = ourHand.getSet(i).get(0);
				logger.debug("findACardNotAddedToCanasta() B 1a. " + tmpCard.getValue() + " " + tmpCard.getSuit());
				if (tmpCard.getValue() != WILDCARD) {
					logger.debug("findACardNotAddedToCanasta() B 1b.");
					if (ourMelds.isCanasta(tmpCard.getValue())) {
						logger.debug("findACardNotAddedToCanasta() B 2.");
						if (theirMelds.contains(tmpCard.getValue()) == false) {
							if ((cardCounter.contains(tmpCard.getValue()) == false) ||
					             	((cardCounter.numberOf(tmpCard.getValue()) == 1) && (cardCounter.numberOf(WILDCARD) == 0)))  {

								cardFound = true;
								index = i;
								logger.debug("findACardNotAddedToCanasta() B 3. " + tmpCard.getValue() + " " + tmpCard.getSuit());
								break;
							}
						}
					}
				}
			}
			if (cardFound && (index != -1)) {
				tmpCard = ourHand.getSet(index).get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cardFound == false) {
			tmpCard = null;
		}
		return tmpCard;
	}

	/**
	 * Finds a non-ace, non-wild value that neither side has melded and that we hold once, or twice
	 * when we hold no wild cards, preferring the smallest set. If theirHand holds that value, the
	 * card is accepted only when they hold exactly one of it and either have no wild cards and
	 * more than one meld set, or have no melds at all. If nothing qualifies, a single held ace is
	 * offered when neither side has melded aces and theirHand has none, or has one ace and no wild
	 * cards.
	 */
	private DisplayCard findASafeCard(DisplayHand ourHand, DisplayMelds ourMelds, DisplayHand theirHand, DisplayMelds theirMelds) {
		DisplayCard tmpCard = null;
		boolean cardFound = false;
		boolean acesInHand = false;

		try {
				int counter = 99;
				int index = -1;
				// Counted once before the loop; it decides whether a pair may be discarded,
				// because with a wild card the pair could still become a mixed meld.
				int numberOfWildsInHand = ourHand.numberOf(WILDCARD);
				
				logger.debug("findASafeCard() 1. numberOfWildsInHand = " + numberOfWildsInHand);
	
				if (ourHand.contains(ACE)) {
					acesInHand = true;
				}
				logger.debug("findASafeCard() 2. acesInHand = " + acesInHand);
				for (int i = 0; i < ourHand.getNumberOfSetsInHand(); i++) {
					tmpCard = ourHand.getSet(i).get(0);
					if ((tmpCard.getValue() != ACE)  && (tmpCard.getValue() != WILDCARD)) {
						boolean meldOfThese = false;
	
						for (int j = 0; j < ourMelds.getNumberOfSetsInHand(); j++) {
							if (ourMelds.getSet(j).getValue() == tmpCard.getValue()) {
								meldOfThese = true;
								logger.debug("findASafeCard() 3. " + tmpCard.getValue() + " " + tmpCard.getSuit());
								break;
							}
						}
						if (!meldOfThese) {
							logger.debug("findASafeCard() 4. " + tmpCard.getValue() + " " + tmpCard.getSuit());
							if (theirMelds.numberOf(tmpCard.getValue()) == 0) {
								logger.debug("findASafeCard() 5. ");
								// A set of 1, or a set of 2 when we have no wild cards, is the
								// only size this test treats as safe to break up.
								if (
									((ourHand.getSet(i).size() == 2) && (numberOfWildsInHand == 0))
										||
									(ourHand.getSet(i).size() == 1)
									) {
								logger.debug("findASafeCard() 6. ");
									if (theirHand.contains(tmpCard.getValue())) {
										if (((theirHand.numberOf(tmpCard.getValue()) == 1) && (theirHand.numberOf(WILDCARD) == 0) && (theirMelds.getNumberOfSetsInHand() > 1))
												|| ((theirHand.numberOf(tmpCard.getValue()) == 1) && (theirMelds.getNumberOfSetsInHand() == 0))) {
											cardFound = true;
											if (ourHand.getSet(i).size() < counter) {
												counter = ourHand.getSet(i).size();
												index = i;
												logger.debug("findASafeCard() 7. ");
											}
										}
									} else {
										cardFound = true;
										if (ourHand.getSet(i).size() < counter) {
											counter = ourHand.getSet(i).size();
											index = i;
											logger.debug("findASafeCard() 7. ");
										}
									}
								}
							}
						}
					}
				}
				if (cardFound && (index != -1)) {
					tmpCard = ourHand.getSet(index).get(0);
				} else if (acesInHand) {
					if (!ourMelds.contains(ACE)) {
						if (!theirMelds.contains(ACE)) {
							logger.debug("findASafeCard() 8. ");
							if (ourHand.numberOf(ACE) == 1) {
								logger.debug("findASafeCard() 9. ");
								// && binds tighter than ||: the ace is accepted if their hand has
								// no ace, or has exactly one ace and no wild cards.
								if (!theirHand.contains(ACE) || 
										theirHand.numberOf(ACE) == 1 && theirHand.numberOf(WILDCARD) == 0) {

									logger.debug("findASafeCard() 10. ");
									for (int i = 0; i < ourHand.getNumberOfSetsInHand(); i++) {
										if (ourHand.getSet(i).getValue() == ACE) {
											tmpCard = ourHand.getSet(i).get(0);
											cardFound = true;
											logger.debug("findASafeCard() 11. " + tmpCard.getValue() + " " + tmpCard.getSuit());
											break;
										}
									}
								}
							}
						}
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cardFound == false)
			tmpCard = null;
		return tmpCard;
	}
	
	/**
	 * Works through the opponents' melds from the smallest size (3) up to 11 and returns a card of
	 * the first value that we hold fewer than 3 of, have not melded ourselves, and of which
	 * theirHand holds fewer than 2. The break only leaves the inner loop; the outer loop stops
	 * through its cardFound condition. It returns null if nothing matches.
	 */
	private DisplayCard findASafeCardWithBlockedDiscard(DisplayHand ourHand, DisplayMelds ourMelds, DisplayHand theirHand, DisplayMelds theirMelds) {
		DisplayCard tmpCard = null;
		boolean cardFound = false;

		try {
			logger.debug("findASafeCardWithBlockedDiscard() 1.");
			for (int size = 3; (size < 12) && (cardFound == false); size++) {
				for (int i = 0; i < theirMelds.getNumberOfSetsInHand(); i++) {
					int value = theirMelds.getSet(i).getValue();
					logger.debug("findASafeCardWithBlockedDiscard() 2. value = " + value);
					if (theirMelds.getSet(i).size() ==  size)  {
						if (ourHand.contains(value)) {
							logger.debug("findASafeCardWithBlockedDiscard() 3. " + theirMelds.getSet(i).size() + ", " + ourHand.numberOf(value));
							if (ourHand.numberOf(value) < 3) {
								if (ourMelds.numberOf(value) == 0) {
									if (theirHand.numberOf(value) < 2) {
										logger.debug("findASafeCardWithBlockedDiscard() 4.");
										int index = ourHand.getIndexOfSet(value);
										logger.debug("findASafeCardWithBlockedDiscard() 5. index = " + index);
										if (index > -1) {
											tmpCard = ourHand.getSet(index).get(0);
											cardFound = true;
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tmpCard;
	}

	/**
	 * Marks every card of the set with status 4 and adds it to the selection; the mark is what
	 * removeCardsByStatus(4) and getNextWildCard rely on later.
	 */
	private void createPossibleMeld(DisplaySet set, SelectedCards selection) {
		for (int j = 0; j < set.size(); j++) {
			DisplayCard dc = set.get(j);					
			dc.setStatus(4);
			selection.add(dc);
		}
	}

	/**
	 * Single-card form of createPossibleMeld, used to add wild cards one at a time.
	 */
	private void addToPossibleMeld(SelectedCards selection, DisplayCard dc) {
		dc.setStatus(4);
		selection.add(dc);
	}

	/**
	 * Sums Utilities.getCardPointsValue over the selection; an empty selection is worth 0, which
	 * passes any minimum of 0.
	 */
	private int valueOfSelection(SelectedCards selection) {
		int value = 0;
		for (int i = 0; i < selection.size(); i++) {
			value += Utilities.getCardPointsValue(selection.get(i).getValue());
		}

		return value;
	}
	
	/**
	 * Lays the top discard onto our existing meld of that value and then takes the whole pile. It
	 * returns true only when the pile was taken, which takeMove counts as an action.
	 */
	private boolean addDiscardToMeld(DisplayHand ourHand, DiscardPile discardPile, DisplayMelds ourMelds, CardImageManager imageManager, ArrayList<DisplayCard> fromDiscardPile, GameStatusFlags flags, MeldActivity meldActivity) {
		SelectedCards selection = new SelectedCards();
		boolean retVal = false;

		// Taking the pile must leave a card to keep after the discard, unless the canastas to go
		// out are already there.
		if (ourHand.getNumberOfCardsInHand() + discardPile.size() - selection.size() > 2 || ourMelds.numberOfCanastas() >= numberOfCanastasToGoOut) {
			// The top card goes into the meld selection before pickupDiscardPile runs, and the
			// meld result is stored on the flags for the caller.
			Card topOfDiscard = discardPile.getNext();					
			GameMoves.addTopOfDiscardPileToSelection(selection, topOfDiscard, fromDiscardPile, imageManager);
			flags.setMeldsAdded(GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity));
			flags.setCardPickedUp(true);
			flags.setCardSource(CARD_FROM_DISCARD);
			selection.clear();
			GameMoves.pickupDiscardPile(discardPile, ourHand, imageManager, flags, fromDiscardPile);
			retVal = true;	
		}
		return retVal;
	}
	
	/**
	 * Tries each hand set that matches the top discard's value. The set plus the top card form the
	 * meld; if that falls short of minMeldValue, wild cards are added one by one, and if that
	 * still fails, a second natural meld from another set is looked for to reach the total. On
	 * success both melds are placed, the marked cards are removed, and the pile is taken. The
	 * result is false when no set passed, and the hand is reset either way; exceptions are printed
	 * and leave the current result.
	 */
	private boolean useDiscardToStartANaturalMeld(int minMeldValue, DisplayHand ourHand, DiscardPile discardPile, DisplayMelds ourMelds, CardImageManager imageManager, ArrayList<DisplayCard> fromDiscardPile, GameStatusFlags flags, MeldActivity meldActivity, int cardsToHold) {
		SelectedCards selection = new SelectedCards();
		SelectedCards selection2 = new SelectedCards();
		boolean validMeld = false;

		try {
			boolean multipleMelds = false;

			Card topOfDiscard = discardPile.getTop();
			for (int i = 0; i < ourHand.getNumberOfSetsInHand(); i++) {
				// Clears marks from the previous iteration so a failed attempt does not leave
				// cards flagged for removal.
				ourHand.updateCardStatus(4, 0);
				selection.clear();
				validMeld = false;

				int numberOfAllCardsInHand = ourHand.getNumberOfCardsInHand();

				// Add card from discard pile to set from hand	
				if (ourHand.getSet(i).getValue() == topOfDiscard.getValue()) {
					// Cards in hand plus the pile, less the set being melded, must exceed the
					// hold. For example, 10 cards, a pile of 5 and a pair give 13, which passes a
					// hold of 5.
					if ((ourHand.getNumberOfCardsInHand() + discardPile.size() - ourHand.getSet(i).size()) > cardsToHold) {
						GameMoves.addTopOfDiscardPileToSelection(selection, topOfDiscard, fromDiscardPile, imageManager);					
						createPossibleMeld(ourHand.getSet(i), selection);

						if (valueOfSelection(selection) < minMeldValue) {
							if (ourHand.numberOf(WILDCARD) > 0) {
								DisplaySet wildcards = ourHand.getSet(ourHand.getNumberOfSetsInHand() - 1);
								for (int j = 0; j < wildcards.size(); j++) {
									DisplayCard dc = getNextWildCard(wildcards);

									if (dc != null) {
										numberOfAllCardsInHand--;
										// With at least one canasta the only limit is not running
										// the hand empty; without one, wild cards stop being added
										// once fewer than cardsToHold cards would remain.
										if ((ourMelds.getNumberOfMixedCanastas() + ourMelds.getNumberOfNaturalCanastas()) > 0) {
											if (numberOfAllCardsInHand == 0) {
												logger.debug("useDiscardToStartANaturalMeld() break out 1. i = " + i + "j = " + j);
												break;
											}
										} else if ((ourMelds.getNumberOfMixedCanastas() + ourMelds.getNumberOfNaturalCanastas()) == 0) {
											if (numberOfAllCardsInHand < cardsToHold) {
												logger.debug("useDiscardToStartANaturalMeld() break out 1. i = " + i + "j = " + j);
												break;
											}
										}

										addToPossibleMeld(selection, dc);
										// A wild card that makes the selection invalid ends the
										// wild-card attempt at once.
										if (!selection.isValidMeld()) {
											logger.debug("useDiscardToStartANaturalMeld() break out 2. i = " + i + "j = " + j);
											break;
										}
									}									
									if (valueOfSelection(selection) >= minMeldValue) {
										validMeld = true;
										break;
									}
								}
							}

							// Otherwise try to reach the minimum value with a second meld from the hand
							if (!validMeld) {
								// Rebuilds the discard meld from scratch because the wild cards
								// marked above must not count toward the two-meld attempt.
								ourHand.updateCardStatus(4, 0);
								selection.clear();

								GameMoves.addTopOfDiscardPileToSelection(selection, topOfDiscard, fromDiscardPile, imageManager);
								createPossibleMeld(ourHand.getSet(i), selection);

								logger.debug("useDiscardToStartANaturalMeld() 0. Meld of " + topOfDiscard.getValue() + " = " + selection.pointsValue());

								for (int j = 0; j < ourHand.getNumberOfSetsInHand(); j++) {
									int value = ourHand.getSet(j).getValue();

									logger.debug("useDiscardToStartANaturalMeld() 1 checking j = " + j + ", value = " + value);
									selection2.clear();

									// Threes, wild cards and the discard's own value cannot be the
									// second meld.
									if ((value != topOfDiscard.getValue()) && (value != WILDCARD) && value != THREE) {
										logger.debug("useDiscardToStartANaturalMeld() 2.  meld 2 value = " + value + " points = " + ourHand.pointsValueOf(value));

										// The second set's points plus the discard meld must reach
										// the minimum; for example, 60 plus 30 against a minimum
										// of 90 qualifies.
										if (ourHand.pointsValueOf(value) + selection.pointsValue() >= minMeldValue) {
											logger.debug("useDiscardToStartANaturalMeld() 3 Creating a meld of " + value);
											createPossibleMeld(ourHand.getSet(j), selection2);

											// A second set that is not a valid meld on its own is
											// unmarked and the next set is tried.
											if (selection2.isValidMeld()) {
												logger.debug("useDiscardToStartANaturalMeld() 3a valid meld");
												validMeld = true;
												multipleMelds = true;
												break;
											} else ourHand.getSet(j).updateCardStatus(4, 0);
										} else if (selection2.size() > 2) {
											if (ourHand.contains(WILDCARD)) {
												numberOfAllCardsInHand = ourHand.getNumberOfCardsInHand() - (selection.size() + selection2.size());
												DisplaySet wildcards = ourHand.getSet(ourHand.getNumberOfSetsInHand() - 1);
												for (int k = 0; k < wildcards.size(); k++) {
													DisplayCard dc = getNextWildCard(wildcards);

													if (dc != null) {
														numberOfAllCardsInHand--;
														if ((ourMelds.getNumberOfMixedCanastas() + ourMelds.getNumberOfNaturalCanastas()) > 0) {
															if (numberOfAllCardsInHand == 0) {
																logger.debug("useDiscardToStartANaturalMeld() break out 3. i = " + i + "j = " + j);
																break;
															}
														} else if ((ourMelds.getNumberOfMixedCanastas() + ourMelds.getNumberOfNaturalCanastas()) == 0) {
															if (numberOfAllCardsInHand < cardsToHold) {
																logger.debug("useDiscardToStartANaturalMeld() break out 3. i = " + i + "j = " + j);
																break;
															}
														}												
														addToPossibleMeld(selection2, dc);														
														if (!selection2.isValidMeld()) {
															logger.debug("useDiscardToStartANaturalMeld() break out 4. i = " + i + "j = " + j);
															ourHand.updateCardStatus(4, 0);
															break;
														}
														if ((valueOfSelection(selection) + valueOfSelection(selection2)) >= minMeldValue) {
															validMeld = true;
															multipleMelds = true;
															break;
														}
													}
												}
											}
										}
									}
								}
							}
						} else {
							validMeld = true;
						}

						// The discard meld is added first and its result stored on the flags; the
						// second meld from the hand is added afterwards without updating them.
						if (validMeld) {
							logger.debug("useDiscardToStartANaturalMeld() 4");
							logger.debug("VP: number of melds before = " + ourMelds.getNumberOfSetsInHand());
							flags.setMeldsAdded(GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity));
							logger.debug("VP: number of melds before = " + ourMelds.getNumberOfSetsInHand());
							if (multipleMelds) {
								logger.debug("useDiscardToStartANaturalMeld() 5");
								GameMoves.addToMelds(ourHand, selection2, ourMelds, meldActivity);
							}

							// Marked cards are removed before the pile is taken, so no pile card
							// can be lost with them.
							ourHand.removeCardsByStatus(4);
							ourHand.reset();
							ourMelds.reset();

							flags.setCardPickedUp(true);
							flags.setCardSource(CARD_FROM_DISCARD);
							selection.clear();

							// The top card already went into the meld, so it is taken off the pile
							// before the remainder is picked up.
							discardPile.getNext();					
							GameMoves.pickupDiscardPile(discardPile, ourHand, imageManager, flags, fromDiscardPile);						
							break;
						} else {
							ourHand.updateCardStatus(4, 0);
							selection.clear();
						}
					}
				}
			}

			ourHand.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return validMeld;
	}

	/**
	 * Builds a mixed meld from one matching natural, the top discard and at least one wild card,
	 * adding more wild cards until minMeldValue is met. Each wild card is checked against the
	 * hold, which counts the pile that will be picked up. It returns false when no wild cards are
	 * held, when no set matches, or when the hold or validity checks fail; carryOn then stops any
	 * further sets being tried.
	 */
	private boolean useDiscardToStartAMixedMeld(int minMeldValue, DisplayHand ourHand, DiscardPile discardPile, DisplayMelds ourMelds, CardImageManager imageManager, ArrayList<DisplayCard> fromDiscardPile, GameStatusFlags flags, MeldActivity meldActivity, int cardsToHold) {
		SelectedCards selection = new SelectedCards();
		boolean validMeld = false;
		boolean carryOn = true;

		// The last set of the hand is taken as the wild-card set; its size gates the whole
		// attempt.
		DisplaySet wildcards = ourHand.getSet(ourHand.getNumberOfSetsInHand() - 1);
		int numberOfWildcards = wildcards.size();
		int index = 0;

		Card topOfDiscard = discardPile.getTop();
		if (numberOfWildcards > index) {
			for (int i = 0; (i < ourHand.getNumberOfSetsInHand()) && (carryOn == true); i++) {
				validMeld = false;
				selection.clear();

				int numberOfAllCardsInHand = ourHand.getNumberOfCardsInHand();

				if (ourHand.getSet(i).getValue() == topOfDiscard.getValue()) {
					// The same hold test as the natural version: pile plus hand minus the matching
					// set must exceed cardsToHold.
					if (discardPile.size() + numberOfAllCardsInHand - ourHand.getSet(i).size() > cardsToHold) {
						GameMoves.addTopOfDiscardPileToSelection(selection, topOfDiscard, fromDiscardPile, imageManager);
						createPossibleMeld(ourHand.getSet(i), selection);

						numberOfAllCardsInHand = numberOfAllCardsInHand - ourHand.getSet(i).size();

						// The first wild card is added regardless of value, which is what makes
						// the meld mixed.
						DisplayCard dc = getNextWildCard(wildcards);

						if (dc != null) {
							numberOfAllCardsInHand--;
							if (discardPile.size() + numberOfAllCardsInHand - 1 < cardsToHold) { // minus one as there is also a card from discard			
								logger.debug("useDiscardToStartAMixedMeld() - break 1. Too few cards left in hand");
								ourHand.updateCardStatus(4, 0);
								break;
							}
							addToPossibleMeld(selection, dc);
						}

						// When the meld already meets the minimum (always the case after the
						// opening meld, where minMeldValue is 0), no further wild cards are used.
						if (valueOfSelection(selection) < minMeldValue) {								
							if (numberOfWildcards > index) {
								for (int j = index; j < wildcards.size(); j++) {
									dc = getNextWildCard(wildcards);

									if (dc != null) {
										numberOfAllCardsInHand--;
										if (discardPile.size() + numberOfAllCardsInHand - 1< cardsToHold) {			
											logger.debug("useDiscardToStartAMixedMeld() - break 2. Too few cards left in hand");
											carryOn = false;
											break;
										}

										addToPossibleMeld(selection, dc);									
										if (!selection.isValidMeld()) {
											logger.debug("useDiscardToStartAMixedMeld() - selection is not a valid meld");
											carryOn = false;
											break;
										}

										if (valueOfSelection(selection) >= minMeldValue) {
											validMeld = true;
											break;
										}
									}
								}
							}
						} else {
							validMeld = true;
						}

						// On success the meld is placed, marked cards are removed, and the pile is
						// taken after its top card is removed with getNext.
						if (validMeld) {
							logger.debug("VP: about to create mixed meld with discard");

							logger.debug("VP: number of melds before = " + ourMelds.getNumberOfSetsInHand());							
							flags.setMeldsAdded(GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity));
							ourMelds.reset();
							logger.debug("VP: number of melds after = " + ourMelds.getNumberOfSetsInHand());

							logger.debug("VP: number of cards held before removal = " +ourHand.getNumberOfCardsInHand());
							ourHand.removeCardsByStatus(4);
							logger.debug("VP: number of cards held after removal = " +ourHand.getNumberOfCardsInHand());
							ourHand.reset();

							flags.setCardPickedUp(true);

							flags.setCardSource(CARD_FROM_DISCARD);
							selection.clear();

							discardPile.getNext();					
							GameMoves.pickupDiscardPile(discardPile, ourHand, imageManager, flags, fromDiscardPile);
							break;
						} else { 
							ourHand.updateCardStatus(4, 0);
							selection.clear();
						}

					}
				}
			}
		}
		ourHand.reset();
		return validMeld;
	}

	/**
	 * Builds natural melds of three or more matching cards from the hand, adding wild cards only
	 * to reach minMeldValue. Beginners make at most one meld: the first non-ace value above THREE,
	 * otherwise three or more aces. Other levels meld aces first, then scan the hand from the last
	 * set down until maxMeldsPerTurn melds exist. Each candidate must leave more than cardsToHold
	 * cards in hand; a meld is committed by adding it, removing marked cards and resetting both
	 * hand and melds. It returns true if any meld was made.
	 */
	private boolean createNaturalMeldFromHand(int minMeldValue, DisplayHand ourHand, DiscardPile discardPile, DisplayMelds ourMelds, CardImageManager imageManager, ArrayList<DisplayCard> fromDiscardPile, GameStatusFlags flags, MeldActivity meldActivity, int maxMeldsPerTurn, int cardsToHold, int skillLevel) {
		SelectedCards selection = new SelectedCards();
		boolean validMeld = false;
		boolean retVal = false;
		int indexI = 0;
		int numberOfAllCardsInHand;

		int numberOfMeldsCreated = 0;

		logger.debug("createNaturalMeldFromHand() skillLevel = " + skillLevel);

		if (skillLevel == BEGINNER) {
			for (int i= 0; i < ourHand.getNumberOfSetsInHand(); i++) {
				if (validMeld) {
					logger.debug("createNaturalMeldFromHand() - break out 0. i = " + i);
					break;
				}
				ourHand.updateCardStatus(4, 0);
				selection.clear();
				numberOfAllCardsInHand = ourHand.getNumberOfCardsInHand();

				int value = ourHand.getSet(i).getValue();
				// Value bounds between THREE and WILDCARD exclude aces, threes and wild cards from
				// the beginner scan.
				if ((value > THREE) && (value < WILDCARD)) {
					if (ourHand.getNumberOfCardsInColumn(i) > 2) {
						logger.debug("createNaturalMeldFromHand() found " + ourHand.getSet(i).size() + " " + Utilities.lookupCardFaceValue(ourHand.getSet(i).getValue()) + "s");
						createPossibleMeld(ourHand.getSet(i), selection);
	
						numberOfAllCardsInHand = numberOfAllCardsInHand - selection.size();
	
						// A beginner set that would leave cardsToHold or fewer cards ends the
						// whole search, not just this set.
						if (numberOfAllCardsInHand <= cardsToHold) {
							logger.debug("createNaturalMeldFromHand() - break out 1. i = " + i);
							break;
						}
						if (valueOfSelection(selection) < minMeldValue) {
							if (ourHand.numberOf(WILDCARD) > 0) {
								DisplaySet wildcards = ourHand.getSet(ourHand.getNumberOfSetsInHand() - 1);								
								for (int j = 0; j < wildcards.size(); j++) {
									DisplayCard dc = getNextWildCard(wildcards);								
									if (dc != null) {
										numberOfAllCardsInHand--;
										if (numberOfAllCardsInHand <= cardsToHold) {
											logger.debug("createNaturalMeldFromHand() - break out 2. i = " + i + "j = " + j);
											break;
										}
										addToPossibleMeld(selection, dc);
										if (valueOfSelection(selection) >= minMeldValue) {
											validMeld = true;
											logger.debug("createNaturalMeldFromHand() - break out 2a. i = " + i + "j = " + j);
											break;
										}
									}
								}
							}
						} else {
							validMeld = true;
							logger.debug("createNaturalMeldFromHand() - break out 2b. i = " + i);
							break;
						}
					}
				}
			}
			if (!validMeld) {
				selection.clear();
				numberOfAllCardsInHand = ourHand.getNumberOfCardsInHand();
				// The ace fallback takes set 0 as the aces, which holds when the hand contains
				// any, since ACE is the lowest value.
				if (ourHand.numberOf(ACE) > 2) {
					createPossibleMeld(ourHand.getSet(0), selection);
					numberOfAllCardsInHand = numberOfAllCardsInHand - selection.size();

					if (numberOfAllCardsInHand <= cardsToHold) {
						logger.debug("createNaturalMeldFromHand() - break out 3. i = ");
					} else {
						if (valueOfSelection(selection) < minMeldValue) {
							if (ourHand.numberOf(WILDCARD) > 0) {
								DisplaySet wildcards = ourHand.getSet(ourHand.getNumberOfSetsInHand() - 1);
								for (int j = 0; j < wildcards.size(); j++) {
									DisplayCard dc = getNextWildCard(wildcards);
									if (dc != null) {
										numberOfAllCardsInHand--;
										if (numberOfAllCardsInHand <= cardsToHold) {
											logger.debug("createNaturalMeldFromHand() - break 4. j = " + j);
											break;
										}

										addToPossibleMeld(selection, dc);								
										if (valueOfSelection(selection) >= minMeldValue) {
											validMeld = true;
											break;
										}
									}
								}
							}
						}
					}
				}
			}

			// A beginner never makes more than this one meld per call, whatever maxMeldsPerTurn
			// is.
			if (validMeld) {
				logger.debug("createNaturalMeldFromHand() create 1: set = " + selection.getValue());
				GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity);

				ourHand.removeCardsByStatus(4);
				ourHand.reset();
				ourMelds.reset();
				numberOfMeldsCreated++;
				retVal = true;				
			} else {
				ourHand.updateCardStatus(4, 0);
				selection.clear();
			}
		}

		if ((skillLevel == INTERMEDIATE) || (skillLevel == ADVANCED) || (skillLevel == EXPERT)) {
			// Meld three or more aces first
			selection.clear();
			numberOfAllCardsInHand = ourHand.getNumberOfCardsInHand();
			logger.debug("createNaturalMeldFromHand() - number of aces = " + ourHand.numberOf(ACE));
			// Three or more aces are melded before any other value, so they count toward
			// maxMeldsPerTurn first.
			if (ourHand.numberOf(ACE) > 2) {
				createPossibleMeld(ourHand.getSet(0), selection);
				numberOfAllCardsInHand = numberOfAllCardsInHand - selection.size();
				if (numberOfAllCardsInHand < cardsToHold) {
					logger.debug("createNaturalMeldFromHand() - break out 5");
				} else {
					if (valueOfSelection(selection) < minMeldValue) {
						if (ourHand.numberOf(WILDCARD) > 0) {
							DisplaySet wildcards = ourHand.getSet(ourHand.getNumberOfSetsInHand() - 1);
							for (int j = 0; j < wildcards.size(); j++) {
								DisplayCard dc = getNextWildCard(wildcards);
								if (dc != null) {
									numberOfAllCardsInHand--;
									// Uses <= where the aces check above uses <, so a wild
									// card is added only if strictly more than cardsToHold
									// cards stay.
									if (numberOfAllCardsInHand <= cardsToHold) {
										logger.debug("createNaturalMeldFromHand() - break 6. i = " + indexI + "j = " + j);
										break;
									}

									addToPossibleMeld(selection, dc);								
									if (valueOfSelection(selection) >= minMeldValue) {
										validMeld = true;
										break;
									}
								}
							}
						}
					} else {
						validMeld = true;
					}
				}

				if (validMeld) {
					logger.debug("createNaturalMeldFromHand() create 2: set = " + selection.getValue());
					GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity);
					ourHand.removeCardsByStatus(4);
					ourHand.reset();
					ourMelds.reset();
					numberOfMeldsCreated++;
					retVal = true;
				} else {
					ourHand.updateCardStatus(4, 0);
					selection.clear();
				}
			}

			logger.debug("createNaturalMeldFromHand() melds created = " + numberOfMeldsCreated + ", max = " + maxMeldsPerTurn);

			if (numberOfMeldsCreated < maxMeldsPerTurn) {
				// Walks from the highest set index down, so the last set is examined first; wild
				// cards and threes are skipped.
				for (int i = ourHand.getNumberOfSetsInHand() - 1; i >= 0; i--) {
					numberOfAllCardsInHand = ourHand.getNumberOfCardsInHand();
					selection.clear();
					validMeld = false;

					logger.debug("createNaturalMeldFromHand() set " + i + " contains " + ourHand.getSet(i).size() + " cards");
					if ((ourHand.getSet(i).size() > 2) && (ourHand.getSet(i).getValue() != WILDCARD) && (ourHand.getSet(i).getValue() != THREE)) {
						logger.debug("createNaturalMeldFromHand() checking: " + ourHand.getSet(i).getValue());
						// The hand minus this set must exceed cardsToHold. For example, 9 cards
						// and a set of 3 give 6, which passes a hold of 5.
						if ((ourHand.getNumberOfCardsInHand() - ourHand.getSet(i).size()) > cardsToHold) {
							createPossibleMeld(ourHand.getSet(i), selection);
							numberOfAllCardsInHand = numberOfAllCardsInHand - selection.size();

							if (numberOfAllCardsInHand < cardsToHold) {
								logger.debug("createNaturalMeldFromHand() - break out 7. i = " + i);
								// This break ends the whole scan, so no lower-indexed set is tried
								// after it.
								break;
							}
							if (valueOfSelection(selection) < minMeldValue) {
								if (ourHand.numberOf(WILDCARD) > 0) {
									DisplaySet wildcards = ourHand.getSet(ourHand.getNumberOfSetsInHand() - 1);
									for (int j = 0; j < wildcards.size(); j++) {
										DisplayCard dc = getNextWildCard(wildcards);
										if (dc != null) {
											numberOfAllCardsInHand--;
											if (numberOfAllCardsInHand <= cardsToHold) {
												logger.debug("createNaturalMeldFromHand() - break 8. i = " + indexI + "j = " + j);
												break;
											}
											addToPossibleMeld(selection, dc);								
											if (valueOfSelection(selection) >= minMeldValue) {
												validMeld = true;
												break;
											}
										}
									}
								}
							} else {
								validMeld = true;
							}
						} else {
							logger.debug("createNaturalMeldFromHand() exited, too few cards:" + ourHand.getNumberOfCardsInHand() + " - " + ourHand.getSet(i).size() + " > " + cardsToHold);
						}

					}
					if (validMeld) {
						logger.debug("createNaturalMeldFromHand() create 3: set = " + selection.getValue());
						GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity);
						ourHand.removeCardsByStatus(4);
						ourHand.reset();
						ourMelds.reset();
						selection.clear();
						numberOfMeldsCreated++;
						retVal = true;
					} else {
						ourHand.updateCardStatus(4, 0);
						selection.clear();
					}	
					// Stops as soon as the turn's quota is reached, counting the ace meld made
					// above.
					if (numberOfMeldsCreated >= maxMeldsPerTurn)
						break;
				}
			}
		}
		return retVal;
	}

	/**
	 * Builds mixed melds from natural pairs plus wild cards, up to maxMeldsPerTurn. Only sets of
	 * exactly two naturals that are neither wild cards nor threes qualify, and each must leave
	 * more than cardsToHold cards. Extra wild cards are added only while the meld is below
	 * minMeldValue. It returns true when at least one meld was made and always resets the hand on
	 * exit.
	 */
	public boolean createMixedCanastaFromHand(int minMeldValue, DisplayHand ourHand, DiscardPile discardPile, DisplayMelds ourMelds, CardImageManager imageManager, ArrayList<DisplayCard> fromDiscardPile, GameStatusFlags flags, MeldActivity meldActivity, int maxMeldsPerTurn, int cardsToHold) {
		SelectedCards selection = new SelectedCards();
		boolean validMeld = false;
		int numberOfWildCardsUsed = 0;
		int numberOfMeldsCreated = 0;
		boolean carryOn = true;
		
		if (ourHand.numberOf(WILDCARD) > 0) {
			DisplaySet wildcards = ourHand.getSet(ourHand.getNumberOfSetsInHand() - 1);

			// The loop ends after maxMeldsPerTurn melds, when a wild-card step fails (carryOn
			// false), or when the hand runs out of wild cards.
			for (int i = 0; (i < ourHand.getNumberOfSetsInHand()) && (carryOn == true) && (numberOfMeldsCreated != maxMeldsPerTurn); i++) {	
				selection.clear();
				validMeld = false;
				numberOfWildCardsUsed = 0;

				int numberOfWildcardsInHand = ourHand.numberOf(WILDCARD);
				int numberOfAllCardsInHand = ourHand.getNumberOfCardsInHand();

				if (numberOfWildcardsInHand == 0)
					break;
				if ((ourHand.getSet(i).size() == 2) && (ourHand.getSet(i).getValue() != WILDCARD) && (ourHand.getSet(i).getValue() != THREE)) {
					if ((ourHand.getNumberOfCardsInHand() - ourHand.getSet(i).size()) > cardsToHold) {
						createPossibleMeld(ourHand.getSet(i), selection);
						numberOfAllCardsInHand = numberOfAllCardsInHand - selection.size();

						DisplayCard dc = getNextWildCard(wildcards);
						if (dc != null) {
							numberOfAllCardsInHand--;
							// Adding the first wild card must still leave more than cardsToHold
							// cards. For example, 10 cards less a pair and one wild card leave 7,
							// which passes a hold of 5.
							if (numberOfAllCardsInHand <= cardsToHold) {
								logger.debug("createMixedCanastaFromHand() - breaking out. i = " + i);
								ourHand.updateCardStatus(4, 0);
								break;
							}
							numberOfWildCardsUsed++;
							addToPossibleMeld(selection, dc);
						}

						if (valueOfSelection(selection) < minMeldValue) {									
							// Only the wild cards not yet used in this meld are offered, so the
							// inner loop cannot use more wild cards than the hand holds.
							if (numberOfWildcardsInHand > numberOfWildCardsUsed) {
								for (int j = 0; j < numberOfWildcardsInHand - numberOfWildCardsUsed; j++) {
									dc = getNextWildCard(wildcards);
									if (dc == null) {
										carryOn = false;
										selection.clear();
										break;
									}

									numberOfAllCardsInHand--;
									if (numberOfAllCardsInHand <= cardsToHold) {
										logger.debug("createMixedCanastaFromHand() - breaking out. i = " + i + ", j = " + j);
										carryOn = false;
										break;
									}
									numberOfWildCardsUsed++;

									addToPossibleMeld(selection, dc);									
									if (!selection.isValidMeld()) {
										carryOn = false;
										selection.clear();
										break;
									}

									if (valueOfSelection(selection) >= minMeldValue) {
										validMeld = true;
										break;
									}
								}
							}
						} else {
							validMeld = true;
						}
						// Marked cards are removed right after each meld so that the next pair's
						// counts see the smaller hand.
						if (validMeld) {
							logger.debug("VP: about to create mixed meld from hand");

							logger.debug("VP: number of melds before = " + ourMelds.getNumberOfSetsInHand());
							logger.debug("VP: number of cards in melds before = " + ourMelds.getNumberOfCardsInHand());

							GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity);

							ourMelds.reset();

							logger.debug("VP: number of melds after = " + ourMelds.getNumberOfSetsInHand());
							logger.debug("VP: number of cards in melds before = " + ourMelds.getNumberOfCardsInHand());

							ourHand.removeCardsByStatus(4);

							numberOfMeldsCreated++;
						} else {
							ourHand.updateCardStatus(4, 0);
							selection.clear();
						}
					}
				}									
			}
		}

		ourHand.reset();
		return numberOfMeldsCreated > 0;
	}

	/**
	 * Completes our non-canasta melds to 7 cards with wild cards from the hand. A meld qualifies
	 * only when enough wild cards are held and it already has at least 4 naturals, so it ends with
	 * no more than 3 wild cards. The first meld that would leave cardsToHold or fewer cards in
	 * hand stops all further melds. It returns true if any meld was completed; exceptions are
	 * printed.
	 */
	private boolean makeUpMeldsToCanastas(DisplayHand ourHand, DisplayMelds ourMelds, MeldActivity meldActivity, int cardsToHold) {
		boolean retVal = false;
		boolean carryOn = true;
		SelectedCards selection = new SelectedCards();
		int numberOfWildcardsInHand = ourHand.numberOf(WILDCARD);
		int numberOfAllCardsInHand = ourHand.getNumberOfCardsInHand();

		logger.debug("makeUpMeldsToCanastas() top");

		try {
		if (numberOfWildcardsInHand > 0) {
			for (int i = 0; (i < ourMelds.getNumberOfSetsInHand()) && (carryOn == true); i++) {
				selection.clear();

				numberOfAllCardsInHand = ourHand.getNumberOfCardsInHand();
				numberOfWildcardsInHand = ourHand.numberOf(WILDCARD);

				if (!ourMelds.isCanasta(ourMelds.getSet(i).getValue())) {
					int numberOfNaturals = ourMelds.getSet(i).getNumberOfNaturals();
					int numberOfWilds = ourMelds.getSet(i).getNumberOfWilds();

						// Cards still missing from a canasta. For example, 5 naturals and 1 wild
						// card need 1 more wild card, and 7 − 5 = 2 passes the limit of 3.
						int numberNeeded = 7 - (numberOfNaturals + numberOfWilds);

						logger.debug("makeUpMeldsToCanastas() value = " + ourMelds.getSet(i).getValue() + ". Cards in hand = " + numberOfAllCardsInHand);
						logger.debug("makeUpMeldsToCanastas() Wildcards needed = " + numberNeeded + ", available = " + numberOfWildcardsInHand);

						if (numberNeeded <= numberOfWildcardsInHand ) {
							// 7 − naturals is the number of wild cards the finished canasta would
							// hold; more than 3 is rejected.
							if ((7 - numberOfNaturals) <= 3) {
								DisplaySet wildcards = ourHand.getSet(ourHand.getNumberOfSetsInHand() - 1);

								for (int j = 0; j < numberNeeded; j++) {
									logger.debug("makeUpMeldsToCanastas() number of cards in hand = " + numberOfAllCardsInHand);
									DisplayCard dc = getNextWildCard(wildcards);

									numberOfAllCardsInHand--;
									// Each wild card must still leave more than cardsToHold cards;
									// the first failure unmarks everything and ends the outer loop
									// too.
									if (numberOfAllCardsInHand > cardsToHold ) {
										if (dc != null) {
											addToPossibleMeld(selection, dc);
										}
									} else {
										logger.debug("makeUpMeldsToCanastas() - breaking out. i = " + i + ", j = " + j);
										carryOn = false;
										ourHand.updateCardStatus(4, 0);
										selection.clear();
										break;
									}
								}
								if (carryOn == true) {
									// Wild cards carry no value of their own, so the selection is
									// forced to the meld's value for addToMelds to place them on
									// that meld.
									selection.forceValue(ourMelds.getSet(i).getValue());

									GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity);
									ourHand.removeCardsByStatus(4);
									ourHand.reset();
									ourMelds.reset();
									retVal = true;
								}
							} else {
								logger.debug("makeUpMeldsToCanastas() would create an inavlid meld - not added");								
							}
						} else {
							logger.debug("makeUpMeldsToCanastas() NOT enough wildcards");							
						}
				}
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Sets how many cards the meld helpers keep in hand. The default is 5; a beginner without
	 * enough canastas keeps only 1; once the canastas to go out are held, the hold is 3, or 1 with
	 * more than two canastas. For example, needing 2 canastas and holding 2 gives 3, while holding
	 * 3 gives 1.
	 */
	private int setNumberOfCardsToRetain(DisplayMelds melds, int skillLevel, int numberOfCanastasToGoOut) {
		int retVal = 5;

		int numberOfCanastas = melds.getNumberOfMixedCanastas() + melds.getNumberOfNaturalCanastas();

		if (numberOfCanastas >= numberOfCanastasToGoOut) {
			if (numberOfCanastas > 2) {
				retVal = 1;
			} else {
				retVal = 3;
			}
		} else {
			if (skillLevel == BEGINNER) {
				retVal = 1;
			}
		}

		return retVal;
	}

	/**
	 * True when any meld column holds more than 6 cards, that is at least one canasta.
	 */
	private boolean containsCanastas(DisplayMelds melds) {
		boolean retVal = false;

		for (int i = 0; i < melds.getNumberOfSetsInHand(); i++) {
			if (melds.getNumberOfCardsInColumn(i) > 6) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Non-beginners take the first card of the first set that is neither aces nor wild cards;
	 * otherwise, and for beginners, the first card of set 0. It returns null only for a hand with
	 * no sets.
	 */
	private DisplayCard getTheFirstCard(DisplayHand hand, int skillLevel) {
		DisplayCard selected = null;

		if (skillLevel != BEGINNER) {
			for (int i = 0; i < hand.getNumberOfSetsInHand(); i++) {
				if ((hand.getSet(i).getValue() != ACE) && (hand.getSet(i).getValue() != WILDCARD)) {
					selected = hand.getSet(i).get(0);
					break;
				}
			}
		}

		if ((selected == null) && (hand.getNumberOfSetsInHand() > 0))
			selected = hand.getSet(0).get(0);

		return selected;
	}

	/**
	 * Goes out from a two-card hand: when the canastas are held and one card is a wild card, that
	 * card is added to the first meld with more naturals than wild cards and fewer than 3 wild
	 * cards, leaving the other card to discard. If no meld accepts it, the mark on the wild card
	 * is cleared.
	 */
	private void tryAndGoOut1(DisplayHand ourHand, DisplayMelds ourMelds, MeldActivity meldActivity) {
		boolean done = false;
		SelectedCards selection = new SelectedCards();

		logger.debug("VirtualPlayer.tryAndGoOut1() - cards in hand = " + ourHand.getNumberOfCardsInHand());
		logger.debug("VirtualPlayer.tryAndGoOut1() - canastas = " + ourMelds.numberOfCanastas());

		if (ourHand.getNumberOfCardsInHand() == 2) {
			int numberOfWildcardsInHand = ourHand.numberOf(WILDCARD);
			if (ourMelds.numberOfCanastas() >= numberOfCanastasToGoOut) {
				if (numberOfWildcardsInHand > 0 ) {
					DisplaySet wildcards = ourHand.getSet(ourHand.getNumberOfSetsInHand() - 1);

					DisplayCard dc = getNextWildCard(wildcards);
					if (dc != null) {
						addToPossibleMeld(selection, dc);
						for (int i = 0; i < ourMelds.getNumberOfSetsInHand(); i++) {
							int numberOfNaturals = ourMelds.getSet(i).getNumberOfNaturals();
							int numberOfWilds = ourMelds.getSet(i).getNumberOfWilds();
							// The same meld test tryAndGoOut2 uses before adding a wild card.
							if ((numberOfNaturals > numberOfWilds)  && (numberOfWilds < 3)) {
								selection.forceValue(ourMelds.getSet(i).getValue());						
								GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity);
								ourHand.removeCardsByStatus(4);
								ourHand.reset();
								done = true;
								break;
							}
						}
					} else {
						logger.debug("tryAndGoOut1 - dc is NULL");
					}
				}

				if (done == false) {
					ourHand.updateCardStatus(4, 0);
					selection.clear();
				}
			}
		}
	}

	/**
	 * Expert go-out attempt, tried when the opponents have more than one canasta and we hold fewer
	 * than 4 cards, or whenever the pile is blocked. We must also hold more canastas than
	 * required. It first counts the hand cards that could be laid off; if all but one could be
	 * placed, it lays off matching sets and then one wild card per eligible meld, always keeping
	 * at least one card to discard. Exceptions are printed.
	 */
	private void tryAndGoOut2(DisplayHand ourHand, DisplayMelds ourMelds, DisplayMelds theirMelds, MeldActivity meldActivity, boolean blockedByWild) {
		SelectedCards selection = new SelectedCards();

		try {
			int numberPutDown = 0;

			logger.debug("tryAndGoOut2() 0:");
			logger.debug("tryAndGoOut2() 0b: Their canastas = "  + theirMelds.numberOfCanastas() + "cards in hand = " + ourHand.getNumberOfCardsInHand());
			// && binds tighter than ||, so blockedByWild alone is enough to pass this test.
			if ((theirMelds.numberOfCanastas() > 1) && (ourHand.getNumberOfCardsInHand() < 4) || blockedByWild) {
				logger.debug("tryAndGoOut2() 0b: Their melds = "  + theirMelds.getNumberOfSetsInHand() + " ourMelds = " + ourMelds.getNumberOfSetsInHand());
				if (ourMelds.numberOfCanastas() > numberOfCanastasToGoOut) {
					logger.debug("tryAndGoOut2() 0c:");

					int numberInHand = ourHand.getNumberOfCardsInHand();
					int numberOfNaturals;
					int numberOfWilds;

					
					// Count the cards in hand that could be added to existing melds
					for (int i = 0; i < ourHand.getNumberOfSetsInHand(); i++) {
						for (int j = 0; j < ourHand.getSet(i).size(); j++) {
							if (ourMelds.contains(ourHand.getSet(i).getValue())) {
								numberPutDown++;
							}
						}						
					}
					
					// Each eligible meld can take one wild card in this estimate: more naturals
					// than wild cards, fewer than 3 wild cards, and not a natural canasta.
					int numberOfWildcardsInHand = ourHand.numberOf(WILDCARD);

					if (numberOfWildcardsInHand > 0) {
						for (int i = 0; (i < ourMelds.getNumberOfSetsInHand()) && (numberOfWildcardsInHand != 0); i++) {
							numberOfNaturals = ourMelds.getSet(i).getNumberOfNaturals();
							numberOfWilds = ourMelds.getSet(i).getNumberOfWilds();

							if ((numberOfNaturals > numberOfWilds)  && (numberOfWilds < 3)) {
								if (!ourMelds.isCanasta(ourMelds.getSet(i).getValue()) || ourMelds.isMixedCanasta(i)) {
									numberPutDown++;
									numberOfWildcardsInHand--;
								}
							}
						}
					}
					

					logger.debug("tryAndGoOut2() 1: Number in hand = " + numberInHand + ", number can be put down = " + numberPutDown);

					// Needs every card but one placeable. For example, 4 cards with two matching a
					// meld and one wild card for an eligible meld give 3, which passes against 3.
					if (numberPutDown >= (numberInHand - 1)) {
						// First add meld cards by value matching a meld
						numberPutDown = 0;
						for (int i = 0; i < ourHand.getNumberOfSetsInHand(); i++) {
							// Stops before the hand drops below 2 cards, so one card is always
							// left to discard.
							if (numberInHand < 2) {
								logger.debug("tryAndGoOut2() 2: breaking out. number in hand = " + numberInHand);
								break;
							}
							if (ourMelds.contains(ourHand.getSet(i).getValue())) {
								for (int j = 0; j < ourHand.getSet(i).size() && (numberInHand > 1); j++) {									
									logger.debug("tryAndGoOut2() 2: adding " + ourHand.getSet(i).get(j).getValue() + " " + ourHand.getSet(i).get(j).getSuit());
									addToPossibleMeld(selection, ourHand.getSet(i).get(j));
									numberInHand--;
									numberPutDown++;
								}

								if (selection.size() > 0)  {
									logger.debug("tryAndGoOut2() 3:");
									GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity);
									ourHand.removeCardsByStatus(4);
									ourHand.reset();
								} else {
									logger.debug("tryAndGoOut2() 4:");
									ourHand.updateCardStatus(4, 0);
									selection.clear();
								}
							}
						}

						
						// Then add wildcards to melds with less than three wilds and more naturals than wildcards
						numberOfWildcardsInHand = ourHand.numberOf(WILDCARD);

						if (numberOfWildcardsInHand > 0) {
							logger.debug("tryAndGoOut2() 5:");
							DisplaySet wildcards = ourHand.getSet(ourHand.getNumberOfSetsInHand() - 1);

							for (int i = 0; i < ourMelds.getNumberOfSetsInHand(); i++) {
								// Returns once the wild cards are used or only one card remains,
								// leaving that card for the discard.
								if ((numberOfWildcardsInHand == 0) || (numberInHand < 2)) {
									logger.debug("tryAndGoOut2() 6:");
									return;
								}
								selection.clear();
								numberOfNaturals = ourMelds.getSet(i).getNumberOfNaturals();
								numberOfWilds = ourMelds.getSet(i).getNumberOfWilds();

								logger.debug("tryAndGoOut2() 7:");
								if (numberOfNaturals > numberOfWilds)  {
									logger.debug("tryAndGoOut2() 8:");
									if (numberOfWilds < 3) {
										logger.debug("tryAndGoOut2() 9:");
										if (!ourMelds.isCanasta(ourMelds.getSet(i).getValue()) || ourMelds.isMixedCanasta(i)) {
											logger.debug("tryAndGoOut2() 10:");
											DisplayCard dc = getNextWildCard(wildcards);
											if (dc != null) {															
												logger.debug("tryAndGoOut2() 11: adding " + dc.getValue() + " " + dc.getSuit() + " to " + ourMelds.getSet(i).getValue());
									            addToPossibleMeld(selection, dc);
									            selection.forceValue(ourMelds.getSet(i).getValue());
		
									             GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity);
									             ourHand.removeCardsByStatus(4);
									             ourHand.reset();
									             numberPutDown++;
									             numberInHand--;
									             numberOfWildcardsInHand--;									             
								            }
										}
									}
								} 
							}
						}

					} 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles hands made mostly of threes once the canastas are held. With 3 or more threes and
	 * exactly one other card, all threes are melded and that card is left to discard. With more
	 * than 3 threes and nothing else, all but one three are melded. If an exception occurs, the
	 * marks on the hand are cleared.
	 */
	private void tryAndGoOut3(DisplayHand ourHand, DisplayMelds ourMelds, MeldActivity meldActivity) {
    	try {
			int numberOfThrees = 0;
			int index = -1;

			logger.debug("tryAndGoOut3() 1. Number of cards in hand = " + ourHand.getNumberOfCardsInHand());

			SelectedCards selection = new SelectedCards();

			if (ourHand.contains(THREE)) {
				for (int i = 0; i < ourHand.getNumberOfSetsInHand(); i++) {
					if (ourHand.getSet(i).getValue() == THREE) {
						numberOfThrees = ourHand.getSet(i).size();
						index = i;
						break;
					}
				}

				logger.debug("tryAndGoOut3() 2: number of 3s = " + numberOfThrees);
			}

			// Three or more threes, once the canastas to go out are there. With exactly one other
			// card, all threes are melded and that card is discarded.
			if (numberOfThrees >= 3 && ourMelds.numberOfCanastas() >= numberOfCanastasToGoOut) {
            	logger.debug("tryAndGoOut3() 3");

				// If only one other card is held, meld all the threes
            	if (ourHand.getNumberOfCardsInHand() - numberOfThrees == 1) {
            		logger.debug("tryAndGoOut3() 4");

            		for (int i = 0; i < ourHand.getSet(index).size(); i++)
            			addToPossibleMeld(selection, ourHand.getSet(index).get(i));
            		GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity);
            		ourHand.removeCardsByStatus(4);
            		ourHand.reset();
            		return;
            	} 

            	logger.debug("tryAndGoOut3() 5");
            	// When the hand is only threes it has a single set, so set 0 and index refer to
            	// the same set. For example, 4 threes meld 3 and keep 1 to discard.
            	if (numberOfThrees > 3) {
            		if (ourHand.getNumberOfCardsInHand() == numberOfThrees) {
            			logger.debug("tryAndGoOut3() 6");
			            for (int i = 0; i < ourHand.getSet(0).size() - 1; i++) {
			            	addToPossibleMeld(selection, ourHand.getSet(index).get(i));
			            	logger.debug("tryAndGoOut3() 6a. Status of card " + selection.get(i).getStatus());
			            }
		
			             GameMoves.addToMelds(ourHand, selection, ourMelds, meldActivity);
			             ourHand.removeCardsByStatus(4);
			        	 ourHand.reset();
			        	 logger.debug("tryAndGoOut3() 7. Number left in Hand = " + ourHand.getNumberOfCardsInHand());
            			}
            	}
			}
		} catch (Exception e) {
			ourHand.updateCardStatus(4, 0);
		}

	}

	/**
	 * Returns the first unmarked card of value 13 (the WILDCARD value) in the set, otherwise the
	 * first unmarked card of any value, otherwise null. The status 4 mark keeps a wild card from
	 * being handed out twice within one selection.
	 */
	private DisplayCard getNextWildCard(DisplaySet wilds) {
		DisplayCard dc = null;

		for (int i = 0; i < wilds.size(); i++) {	
			if (wilds.get(i).getValue() == 13) {
				if ((wilds.get(i).getStatus() != 4)) {
					dc = wilds.get(i);
					break;
				}
			}
		}

		if (dc == null) {
			for (int i = 0; i < wilds.size(); i++) {						
				if ((wilds.get(i).getStatus() != 4)) {
					dc = wilds.get(i);
					break;
				}
			}
		}

		return dc;
	}

	/**
	 * Maps a skill level to its per-turn action limit; an expert with no melds gets 1 instead of
	 * EXPERT_LIMIT, and unknown levels get the beginner limit.
	 */
	private int setActionLimit(int skillLevel, int numberOfMelds) {
		int retVal;

		switch(skillLevel) {
		case 0:
			retVal = BEGINNER_LIMIT;
			break;
		case 1:
			retVal = INTERMEDIATE_LIMIT;
			break;
		case 2:
			retVal = ADVANCED_LIMIT;
			break;
		case 3:
			if (numberOfMelds == 0) {
				retVal = 1;
				break;
			}
			retVal = EXPERT_LIMIT;
			break;
		default:
			retVal = BEGINNER_LIMIT;
		}

		return retVal;
	}
}
