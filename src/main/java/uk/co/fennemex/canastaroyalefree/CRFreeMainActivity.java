package uk.co.fennemex.canastaroyalefree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The board: you (team A) against the computer (team B). The hand, your melds and the
 * computer's melds are grids of image views indexed [column][row], as DisplayHand and
 * DisplayMelds take them. The computer plays its turn as soon as you discard.
 */
public class CRFreeMainActivity extends Activity implements View.OnClickListener
{
	private static String COPYRIGHT = "\u00A9 Alex Sample 2014";
	private static final int INVALID_LICENCE = -1;
	private static final int COLUMNS = 13;
	private static final int ROWS = 12;
	private static final int WINNING_SCORE = 5000;
	private static final int CARD_FROM_DECK = 1;
	private static final int CARD_FROM_DISCARD = 2;
	private static final int THREE = 2;
	private static final int HAND_GRID = 0;
	private static final int MELD_GRID = 1;
	static final String GAME_FILE = "CRFreeGame.dat";
	static final int IN_PLAY = 0;
	static final int HAND_OVER = 1;
	static final int GAME_OVER = 2;

	DataManager dataManager;
	PackageDetails packageDetails;
	GameStatusFlags flags = new GameStatusFlags();
	DoublePack deck;
	DiscardPile discardPile;
	Team teamA;
	Team teamB;
	DisplayHand cardCounter;
	CardImageManager imageManager;
	VirtualPlayer virtualPlayer;
	SelectedCards selection = new SelectedCards();
	ArrayList<DisplayCard> fromDiscardPile = new ArrayList<DisplayCard>();
	MeldActivity meldActivity = new MeldActivity();
	int gameState = IN_PLAY;
	int canastasToGoOut;
	private ArrayList<Card> knownCards = new ArrayList<Card>();
	ImageView[][] handViews;
	ImageView[][] meldViews;
	private ImageView[][] theirMeldViews;
	private View board;
	TextView prompter;
	private TextView deckCount;
	private TextView discardPileMsg;
	private TextView redThreeMsg;
	private TextView scores;
	private ImageView discardIv;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dataManager = new DataManager(this);
		if (dataManager.validateLicence() == INVALID_LICENCE)
		{
			startActivity(new Intent(this, ExpiredLicence.class));
			finish();
			return;
		}
		packageDetails = new PackageDetails(this);
		board = getLayoutInflater().inflate(R.layout.activity_crfree_main, null);
		setContentView(board);
		prompter = (TextView)findViewById(R.id.prompter);
		deckCount = (TextView)findViewById(R.id.deckCount);
		discardPileMsg = (TextView)findViewById(R.id.discardPileMsg);
		redThreeMsg = (TextView)findViewById(R.id.redThreeMsg);
		scores = (TextView)findViewById(R.id.label1);
		discardIv = (ImageView)findViewById(R.id.discardIv);
		int[] buttons = {R.id.deckIv, R.id.discardIv, R.id.meldButton, R.id.undoButton, R.id.helpButton, R.id.buttonOnlineGame};
		for (int id : buttons)
		{
			findViewById(id).setOnClickListener(this);
		}
		handViews = buildGrid(R.id.tableLayout1, HAND_GRID);
		meldViews = buildGrid(R.id.meldTableLayout1, MELD_GRID);
		theirMeldViews = buildGrid(R.id.meldTableLayout2, -1);
		imageManager = new CardImageManager(getResources(), 56, 40);
		flags.setVirtualOpponent(true);

		if (!restoreGame())
		{
			newGame();
		}
		showLatestNews();
	}

	/** Saves the game in progress; a finished game is saved as finished and not resumed. */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (teamA != null)
		{
			GameData gameData = new GameData();
			gameData.setGameState(gameState);
			gameData.setHand1(teamA.getMemberHand(0).getCards());
			gameData.setHand2(teamB.getMemberHand(0).getCards());
			gameData.setMelds1(teamA.getMelds().getMeldsAsCards());
			gameData.setMelds2(teamB.getMelds().getMeldsAsCards());
			gameData.setCardCounter(cardCounter.getCards());
			gameData.setDeck(deck);
			gameData.setDiscardPile(discardPile);
			Cards fromPile = new Cards();
			for (DisplayCard dc : fromDiscardPile)
			{
				fromPile.add(dc.getCard());
			}
			gameData.setCardsFromDiscardPile(fromPile);
			gameData.setFlags(flags);
			gameData.setMeldActivity(meldActivity);
			gameData.setScore(0, teamA.getScore());
			gameData.setScore(1, teamB.getScore());
			gameData.setTeamName(0, teamA.getTeamName());
			gameData.setTeamName(1, teamB.getTeamName());
			gameData.setPlayerName(0, teamA.getMemberName(0));
			gameData.setPlayerName(1, teamB.getMemberName(0));
			gameData.setCurrentPlayer(0);
			dataManager.openAndWrite(GAME_FILE, gameData);
		}
	}

	/** Reads back a saved game that is not finished; returns false when there is none. */
	private boolean restoreGame()
	{
		Object o = dataManager.openAndRead(GAME_FILE);
		if (!(o instanceof GameData) || ((GameData)o).getGameState() == GAME_OVER)
		{
			return false;
		}
		GameData gameData = (GameData)o;
		flags = gameData.getFlags();
		deck = gameData.getDeck();
		discardPile = gameData.getDiscardPile();
		makeTeams(gameData.getTeamName(0), gameData.getTeamName(1));
		teamA.setScore(gameData.getScore(0));
		teamB.setScore(gameData.getScore(1));
		setMinMeldValue(teamA);
		setMinMeldValue(teamB);
		teamA.setMemberHand(0, restoreHand(gameData.getHand1(), handViews));
		teamB.setMemberHand(0, restoreHand(gameData.getHand2(), hiddenGrid()));
		teamA.setMelds(restoreMelds(gameData.getMeld1(), meldViews));
		teamB.setMelds(restoreMelds(gameData.getMeld2(), theirMeldViews));
		cardCounter = restoreHand(gameData.getCardCounter(), hiddenGrid());
		for (int i = 0; i < gameData.getCardCounter().size(); i++)
		{
			knownCards.add(gameData.getCardCounter().get(i));
		}
		if (gameData.getMeldActivity() != null)
		{
			meldActivity = gameData.getMeldActivity();
		}
		virtualPlayer = new VirtualPlayer(flags.getSkillLevel(), flags.getNumberOfCanastasToGoOut());
		canastasToGoOut = flags.getNumberOfCanastasToGoOut();
		gameState = gameData.getGameState();
		if (gameState == HAND_OVER)
		{
			deal();
		}
		else
		{
			prompt("Game resumed. Your turn.");
			refresh();
		}
		return true;
	}

	private DisplayHand restoreHand(Cards cards, ImageView[][] views)
	{
		DisplayHand hand = new DisplayHand(views);
		for (int i = 0; i < cards.size(); i++)
		{
			if (Utilities.isRedThree(cards.get(i)))
			{
				hand.addRedThree(display(cards.get(i)));
			}
			else
			{
				hand.addCard(display(cards.get(i)));
			}
		}
		return hand;
	}

	private DisplayMelds restoreMelds(ArrayList<Cards> savedMelds, ImageView[][] views)
	{
		DisplayMelds melds = new DisplayMelds(views);
		for (Cards meld : savedMelds)
		{
			// A meld's value is that of its naturals.
			int value = 0;
			for (int i = 0; i < meld.size(); i++)
			{
				if (!Utilities.isWild(meld.get(i)))
				{
					value = meld.get(i).getValue();
				}
			}
			for (int i = 0; i < meld.size(); i++)
			{
				melds.addCardToMeldAfterRestore(display(meld.get(i)), value);
			}
		}
		return melds;
	}

	/** Shows the latest news once for each new version. */
	private void showLatestNews()
	{
		Version version = dataManager.getVersion();
		int code = packageDetails.getVersionCode();
		if (version == null || version.getCode() != code)
		{
			new AlertDialog.Builder(this)
				.setTitle("Latest news")
				.setMessage(dataManager.getLatestNews())
				.setPositiveButton(R.string.ok_button, null)
				.show();
			dataManager.createVersionHistory(new Version(code, packageDetails.getVersionName()));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_crfree_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_settings)
		{
			showSettings();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Variant and skill level apply from the next deal, the message verbosity at once. */
	private void showSettings()
	{
		View view = getLayoutInflater().inflate(R.layout.settings, null);
		final Spinner variant = (Spinner)view.findViewById(R.id.spinner1);
		final Spinner skill = (Spinner)view.findViewById(R.id.spinner2);
		final Spinner verbosity = (Spinner)view.findViewById(R.id.spinner3);
		variant.setSelection(flags.getVariant());
		skill.setSelection(flags.getSkillLevel());
		verbosity.setSelection(flags.getMoveVerbosity());
		new AlertDialog.Builder(this)
			.setTitle(R.string.menu_settings)
			.setView(view)
			.setPositiveButton(R.string.save_button, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					flags.setVariant(variant.getSelectedItemPosition());
					flags.setSkillLevel(skill.getSelectedItemPosition());
					flags.setMoveVerbosity(verbosity.getSelectedItemPosition());
					prompt("Settings saved. The variant and skill level apply from the next deal.");
				}
			})
			.setNegativeButton(R.string.cancel_button, null)
			.show();
	}

	/** Builds a grid of image views in the container, [column][row]. */
	private ImageView[][] buildGrid(int containerId, int grid)
	{
		LinearLayout container = (LinearLayout)findViewById(containerId);
		float density = getResources().getDisplayMetrics().density;
		ImageView[][] views = new ImageView[COLUMNS][ROWS];
		for (int column = 0; column < COLUMNS; column++)
		{
			LinearLayout columnLayout = new LinearLayout(this);
			columnLayout.setOrientation(LinearLayout.VERTICAL);
			for (int row = 0; row < ROWS; row++)
			{
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(44 * density), (int)(60 * density));
				// Cards overlap, showing the top of each.
				if (row > 0)
				{
					lp.topMargin = (int)(-40 * density);
				}
				iv.setPadding(2, 2, 2, 2);
				iv.setVisibility(View.GONE);
				if (grid >= 0)
				{
					iv.setTag(new int[] {grid, column, row});
					iv.setOnClickListener(this);
				}
				columnLayout.addView(iv, lp);
				views[column][row] = iv;
			}
			container.addView(columnLayout);
		}
		return views;
	}

	/** Views for a hand that is not shown: the computer's, and the card counter. */
	private ImageView[][] hiddenGrid()
	{
		ImageView[][] views = new ImageView[COLUMNS][ROWS];
		for (int column = 0; column < COLUMNS; column++)
		{
			for (int row = 0; row < ROWS; row++)
			{
				views[column][row] = new ImageView(this);
			}
		}
		return views;
	}

	private void makeTeams(String nameA, String nameB)
	{
		teamA = new Team(nameA, new DisplayMelds(meldViews));
		teamA.addMember(nameA, new DisplayHand(handViews));
		teamB = new Team(nameB, new DisplayMelds(theirMeldViews));
		teamB.addMember(nameB, new DisplayHand(hiddenGrid()));
	}

	void newGame()
	{
		makeTeams("You", "Computer");
		deal();
	}

	/** Deals a new hand with the current settings. */
	void deal()
	{
		deck = new DoublePack();
		discardPile = new DiscardPile();
		teamA.setMelds(new DisplayMelds(meldViews));
		teamA.setMemberHand(0, new DisplayHand(handViews));
		teamB.setMelds(new DisplayMelds(theirMeldViews));
		teamB.setMemberHand(0, new DisplayHand(hiddenGrid()));
		cardCounter = new DisplayHand(hiddenGrid());
		knownCards.clear();
		for (int i = 0; i < flags.getNumberOfCardsToDeal(); i++)
		{
			drawCard(teamA.getMemberHand(0));
			drawCard(teamB.getMemberHand(0));
		}
		turnUpCard();
		startHand();
		prompt("New hand. Your turn: draw from the deck or take the pile.");
		refresh();
	}

	/** Starts the discard pile; a wild or red three turned up freezes it and another is turned. */
	void turnUpCard()
	{
		flags.setBlockedByWildcard(false);
		discardPile.addCard(deck.dealCard());
		while (Utilities.isWild(discardPile.getTop()) || Utilities.isRedThree(discardPile.getTop()))
		{
			flags.setBlockedByWildcard(true);
			discardPile.addCard(deck.dealCard());
		}
	}

	/** Resets the turn flags and the computer player for a new hand. */
	void startHand()
	{
		flags.setCardPickedUp(false);
		flags.setDiscardPilePickedUp(false);
		canastasToGoOut = flags.getNumberOfCanastasToGoOut();
		virtualPlayer = new VirtualPlayer(flags.getSkillLevel(), canastasToGoOut);
		selection.clear();
		fromDiscardPile.clear();
		meldActivity = new MeldActivity();
		gameState = IN_PLAY;
	}

	/**
	 * Draws a card into the hand. Red threes are laid aside and replaced. Returns null when the
	 * deck runs out.
	 */
	Card drawCard(DisplayHand hand)
	{
		Card c = deck.dealCard();
		while (c != null && Utilities.isRedThree(c))
		{
			hand.addRedThree(display(c));
			c = deck.dealCard();
		}
		if (c != null)
		{
			hand.addCardFromDeck(display(c));
		}
		return c;
	}

	private DisplayCard display(Card c)
	{
		return new DisplayCard(c, imageManager.getImage(c));
	}

	static String cardName(Card c)
	{
		if (c.getValue() == 13)
		{
			return "Joker";
		}
		return Utilities.lookupCardFaceValue(c.getValue()) + " of " + Utilities.lookupSuitName(c.getSuite());
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.helpButton)
		{
			startActivity(new Intent(this, HelpMainActivity.class));
		}
		else if (gameState != IN_PLAY)
		{
			prompt("The hand is over.");
		}
		else if (id == R.id.deckIv)
		{
			drawFromDeck();
		}
		else if (id == R.id.discardIv)
		{
			if (flags.getCardPickedUp())
			{
				discard();
			}
			else
			{
				takeDiscardPile();
			}
		}
		else if (id == R.id.meldButton)
		{
			meld();
		}
		else if (id == R.id.undoButton)
		{
			undo();
		}
		else if (v.getTag() instanceof int[])
		{
			int[] cell = (int[])v.getTag();
			if (cell[0] == HAND_GRID)
			{
				selectCard(cell[1], cell[2]);
			}
			else
			{
				addWildcards(cell[1]);
			}
		}
	}

	private DisplayHand myHand()
	{
		return teamA.getMemberHand(0);
	}

	private void selectCard(int column, int row)
	{
		DisplayCard dc = myHand().getCardAt(column, row);
		if (dc == null)
		{
			return;
		}
		if (dc.getSelected())
		{
			selection.remove(dc);
			dc.setSelected(false);
		}
		else if (selection.add(dc))
		{
			dc.setSelected(true);
		}
		else
		{
			prompt("The " + cardName(dc.getCard()) + " doesn't go with the " + Utilities.lookupCardFaceValue(selection.getValue()) + "s selected.");
		}
		refresh();
	}

	private void clearSelection()
	{
		for (DisplayCard dc : myHand().listAllCards())
		{
			dc.setSelected(false);
		}
		selection.clear();
	}

	private void drawFromDeck()
	{
		if (flags.getCardPickedUp())
		{
			prompt("You have already drawn this turn.");
			return;
		}
		Card c = drawCard(myHand());
		if (c == null)
		{
			endHand(null);
			return;
		}
		flags.setCardPickedUp(true);
		flags.setCardSource(CARD_FROM_DECK);
		prompt("You drew the " + cardName(c) + ". Meld, then select a card and tap the pile to discard.");
		refresh();
	}

	/** The team's first meld must reach its minimum; after that any meld will do. */
	private int minMeld(Team team)
	{
		team.getMelds().reset();
		return team.getMelds().getNumberOfCardsInHand() == 0 ? team.getMinMeldValue() : 0;
	}

	private void takeDiscardPile()
	{
		if (discardPile.size() == 0)
		{
			prompt("The pile is empty: draw from the deck.");
			return;
		}
		Card top = discardPile.getTop();
		if (Utilities.isWild(top) || Utilities.isBlackThree(top))
		{
			prompt("The pile is blocked by the " + cardName(top) + ": draw from the deck.");
			return;
		}
		DisplayMelds melds = teamA.getMelds();
		if (selection.isEmpty())
		{
			if (flags.getBlockedByWildcard())
			{
				prompt("The pile is frozen: select cards from your hand that make a new meld with the " + cardName(top) + ".");
				return;
			}
			if (!GameMoves.addDiscardToMeld(discardPile, melds, meldActivity, fromDiscardPile, imageManager))
			{
				prompt("Select cards that meld with the " + cardName(top) + ", or draw from the deck.");
				return;
			}
		}
		else
		{
			int min = minMeld(teamA);
			SelectedCards test = new SelectedCards();
			for (int i = 0; i < selection.size(); i++)
			{
				test.add(selection.get(i));
			}
			if (!test.add(new DisplayCard(top, null)) || test.getValue() != top.getValue() || !test.isValidMeld(min))
			{
				prompt("The " + cardName(top) + " and the selected cards don't make a meld" + (min > 0 ? " worth " + min + " points." : "."));
				return;
			}
			GameMoves.addTopOfDiscardPileToSelection(selection, discardPile.getNext(), fromDiscardPile, imageManager);
			GameMoves.addToMelds(myHand(), selection, melds, meldActivity);
			myHand().removeMarkedCards();
			selection.clear();
		}
		// The meld that took the pile stays; only later melds can be undone.
		melds.updateCardStatus(1, 0);
		int size = discardPile.size();
		for (int i = 0; i < size; i++)
		{
			if (!Utilities.isRedThree(discardPile.get(i)))
			{
				knownCards.add(discardPile.get(i));
			}
		}
		GameMoves.pickupDiscardPile(discardPile, myHand(), imageManager, flags, fromDiscardPile);
		myHand().updateCardStatus(2, 0);
		flags.setCardPickedUp(true);
		flags.setDiscardPilePickedUp(true);
		flags.setCardSource(CARD_FROM_DISCARD);
		prompt("You took the pile with the " + cardName(top) + ". Meld, then select a card and tap the pile to discard.");
		refresh();
	}

	/**
	 * True when melding count cards onto the meld of this value leaves a card to discard, and
	 * leaves only that card when the canastas needed to go out are there.
	 */
	private boolean leavesAPlayableHand(int count, int value)
	{
		DisplayMelds melds = teamA.getMelds();
		melds.reset();
		int left = myHand().getNumberOfCardsInHand() - count;
		int before = Math.max(0, melds.numberOf(value));
		int canastas = melds.numberOfCanastas() + (before < 7 && before + count >= 7 ? 1 : 0);
		return left > 1 || (left == 1 && canastas >= canastasToGoOut);
	}

	private boolean canMeld()
	{
		if (!flags.getCardPickedUp())
		{
			prompt("Draw a card first.");
		}
		else if (selection.isEmpty())
		{
			prompt("Select the cards to meld first.");
		}
		else
		{
			return true;
		}
		return false;
	}

	private void meld()
	{
		if (!canMeld())
		{
			return;
		}
		DisplayMelds melds = teamA.getMelds();
		int value = selection.getValue();
		int min = minMeld(teamA);
		boolean addingTo = melds.numberOf(value) > 0;
		if (addingTo ? !melds.validMixToAdd(value, selection.getNumberofWilds(), selection.getNumberofNaturals()) : !selection.isValidMeld(min))
		{
			prompt(addingTo ? "Too many wild cards for your " + Utilities.lookupCardFaceValue(value) + "s." :
				"A meld needs three or more cards of one rank, no more wilds than naturals and at most three wilds" + (min > 0 ? ", and your first meld must be worth " + min + " points." : "."));
			return;
		}
		if (!leavesAPlayableHand(selection.size(), value))
		{
			prompt("Keep a card to discard. You need " + canastasToGoOut + " canasta(s) to go out.");
			return;
		}
		if (value == THREE && (selection.getNumberofWilds() > 0 || myHand().getNumberOfCardsInHand() - selection.size() > 1))
		{
			prompt("Black threes can only be melded, without wilds, when you go out.");
			return;
		}
		GameMoves.addToMelds(myHand(), selection, melds, meldActivity);
		myHand().removeMarkedCards();
		selection.clear();
		prompt("You melded " + Utilities.lookupCardFaceValue(value) + "s.");
		refresh();
	}

	/** Puts the selected wild cards on your meld in this column. */
	private void addWildcards(int column)
	{
		DisplayMelds melds = teamA.getMelds();
		if (column >= melds.getNumberOfSetsInHand() || !canMeld())
		{
			return;
		}
		int value = melds.getSet(column).getValue();
		if (!selection.isPureWild() || value == THREE || !melds.validMixToAdd(value, selection.getNumberofWilds(), 0))
		{
			prompt("Select wild cards that your " + Utilities.lookupCardFaceValue(value) + "s can take, then tap the meld.");
			return;
		}
		if (!leavesAPlayableHand(selection.size(), value))
		{
			prompt("Keep a card to discard. You need " + canastasToGoOut + " canasta(s) to go out.");
			return;
		}
		GameMoves.addWildcardsToMeld(selection, melds, myHand(), value, meldActivity);
		myHand().removeMarkedCards();
		selection.clear();
		prompt("You added wild cards to your " + Utilities.lookupCardFaceValue(value) + "s.");
		refresh();
	}

	/** Returns this turn's melded cards to the hand. */
	private void undo()
	{
		DisplayMelds melds = teamA.getMelds();
		melds.reset();
		ArrayList<DisplayCard> cards = melds.listCardsByStatus(1);
		if (cards.isEmpty())
		{
			prompt("There is nothing to undo.");
			return;
		}
		melds.removeProvisionalCards();
		clearSelection();
		for (DisplayCard dc : cards)
		{
			dc.setStatus(0);
			myHand().addCard(dc);
		}
		meldActivity = new MeldActivity();
		prompt("This turn's melds are back in your hand.");
		refresh();
	}

	private void discard()
	{
		if (selection.size() != 1)
		{
			prompt("Select one card, then tap the pile to discard it.");
			return;
		}
		DisplayCard dc = selection.get(0);
		DisplayHand hand = myHand();
		int left = hand.getNumberOfCardsInHand() - 1;
		teamA.getMelds().reset();
		if (left == 0 && teamA.getMelds().numberOfCanastas() < canastasToGoOut)
		{
			prompt("You need " + canastasToGoOut + " canasta(s) to go out.");
			return;
		}
		hand.markCardForRemoval(dc.getPosX(), dc.getPosY());
		hand.removeMarkedCards();
		selection.clear();
		putOnPile(dc);
		endTurn(teamA, meldActivity);
		meldActivity = new MeldActivity();
		String msg = "You discarded the " + cardName(dc.getCard()) + ".";
		if (left == 0)
		{
			endHand(teamA);
		}
		else
		{
			computerTurn(msg);
		}
	}

	private void putOnPile(DisplayCard dc)
	{
		dc.setStatus(0);
		discardPile.addCard(dc.getCard());
		if (Utilities.isWild(dc))
		{
			flags.setBlockedByWildcard(true);
		}
	}

	/** Makes this turn's cards final and clears the turn flags. */
	void endTurn(Team team, MeldActivity activity)
	{
		team.getMelds().updateCardStatus(1, 0);
		team.getMelds().updateCardStatus(2, 0);
		team.getMelds().updateCardStatus(3, 0);
		team.getMemberHand(0).updateCardStatus(2, 0);
		team.incrementNumberOfTurns();
		team.addMeldActivity(activity);
		flags.setCardPickedUp(false);
		flags.setDiscardPilePickedUp(false);
		fromDiscardPile.clear();
		// The counter holds the cards from the pile that you still hold.
		ArrayList<DisplayCard> held = myHand().listAllCards();
		cardCounter = new DisplayHand(hiddenGrid());
		for (int i = knownCards.size() - 1; i >= 0; i--)
		{
			boolean stillHeld = false;
			for (DisplayCard dc : held)
			{
				stillHeld |= dc.getCard() == knownCards.get(i);
			}
			if (stillHeld)
			{
				cardCounter.addCard(new DisplayCard(knownCards.get(i), null));
			}
			else
			{
				knownCards.remove(i);
			}
		}
	}

	/** The computer's turn: it draws or takes the pile, melds and discards. */
	void computerTurn(String msg)
	{
		DisplayHand hand = teamB.getMemberHand(0);
		MeldActivity activity = new MeldActivity();
		flags.setCardSource(0);
		DisplayCard toDiscard = virtualPlayer.takeMove(deck, teamA, teamB, discardPile, flags.getBlockedByWildcard(),
				cardCounter, imageManager, flags, activity);
		int source = flags.getCardSource();
		if (source == 0)
		{
			// The deck was empty: no card was drawn, the card stays in the hand and the hand ends.
			toDiscard.setStatus(0);
			endTurn(teamB, activity);
			endHand(null);
			return;
		}
		hand.removeCardsByStatus(4);
		hand.reset();
		putOnPile(toDiscard);
		endTurn(teamB, activity);
		msg += " The computer " + (source == CARD_FROM_DISCARD ? "took the pile" : "drew from the deck");
		if (flags.getMoveVerbosity() > 0 && activity.toString().length() > 0)
		{
			msg += ". " + activity.toString();
		}
		msg += ". It discarded the " + cardName(toDiscard.getCard()) + ".";
		if (hand.getNumberOfCardsInHand() == 0)
		{
			endHand(teamB);
			return;
		}
		prompt(msg + " Your turn.");
		refresh();
	}

	/** Hand score: melds and canastas, red threes, less the cards held, plus 100 for going out. */
	static int handScore(Team team, boolean wentOut)
	{
		DisplayMelds melds = team.getMelds();
		DisplayHand hand = team.getMemberHand(0);
		melds.reset();
		hand.reset();
		return melds.totalPointsValue() + hand.getRedThrees().getScore(melds.getNumberOfCardsInHand() > 0 ? 1 : 0)
			- hand.totalValue() + (wentOut ? 100 : 0);
	}

	static void setMinMeldValue(Team team)
	{
		int score = team.getScore();
		team.setMinMeldValue(score < 0 ? 15 : score < 1500 ? 50 : score < 3000 ? 90 : 120);
	}

	/** Scores the hand; the team that went out is passed, or null when the deck ran out. */
	void endHand(Team wentOut)
	{
		int scoreA = handScore(teamA, wentOut == teamA);
		int scoreB = handScore(teamB, wentOut == teamB);
		teamA.setScore(teamA.getScore() + scoreA);
		teamB.setScore(teamB.getScore() + scoreB);
		setMinMeldValue(teamA);
		setMinMeldValue(teamB);
		final boolean over = teamA.getScore() >= WINNING_SCORE || teamB.getScore() >= WINNING_SCORE;
		gameState = over ? GAME_OVER : HAND_OVER;
		String msg = (wentOut == null ? "The deck ran out." : wentOut.getMemberName(0) + " went out.")
			+ " This hand: " + teamA.getTeamName() + " " + scoreA + ", " + teamB.getTeamName() + " " + scoreB
			+ ". Total: " + teamA.getTeamName() + " " + teamA.getScore() + ", " + teamB.getTeamName() + " " + teamB.getScore() + ".";
		if (over)
		{
			msg += " " + (teamA.getScore() >= teamB.getScore() ? teamA : teamB).getTeamName() + " won the game.";
		}
		prompt(msg);
		refresh();
		new AlertDialog.Builder(this)
			.setTitle(over ? "Game over" : "Hand over")
			.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(over ? "New game" : "Next hand", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (over)
					{
						newGame();
					}
					else
					{
						deal();
					}
				}
			})
			.show();
	}

	void prompt(String msg)
	{
		prompter.setText(msg);
	}

	private void hide(ImageView[][] views)
	{
		for (ImageView[] column : views)
		{
			for (ImageView iv : column)
			{
				iv.setVisibility(View.GONE);
				iv.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/** Redraws the board from the game's state. */
	void refresh()
	{
		hide(handViews);
		hide(meldViews);
		hide(theirMeldViews);
		DisplayHand hand = myHand();
		hand.reset();
		teamA.getMelds().reset();
		teamB.getMelds().reset();
		teamB.getMemberHand(0).reset();
		for (int i = 0; i < hand.getNumberOfSetsInHand(); i++)
		{
			DisplaySet set = hand.getSet(i);
			for (int j = 0; j < set.size(); j++)
			{
				set.get(j).setPosX(i);
				set.get(j).setPosY(j);
				if (set.get(j).getSelected())
				{
					handViews[i][j].setBackgroundColor(Color.YELLOW);
				}
			}
		}
		deckCount.setText(deck.cardsLeft() + " left");
		if (discardPile.size() == 0)
		{
			discardIv.setImageResource(R.drawable.empty_dp);
		}
		else
		{
			discardIv.setImageBitmap(imageManager.getImage(discardPile.getTop()));
		}
		discardPileMsg.setText(discardPile.size() + " in pile" + (flags.getBlockedByWildcard() ? ", frozen" : ""));
		redThreeMsg.setText("Red threes: " + teamA.getTeamName() + " " + hand.getRedThrees().size() + ", "
			+ teamB.getTeamName() + " " + teamB.getMemberHand(0).getRedThrees().size()
			+ ". " + teamB.getTeamName() + " holds " + teamB.getMemberHand(0).getNumberOfCardsInHand() + " cards.");
		scores.setText("Score: " + teamA.getTeamName() + " " + teamA.getScore() + ", " + teamB.getTeamName() + " " + teamB.getScore()
			+ ". Your first meld needs " + teamA.getMinMeldValue() + ".");
	}
}
