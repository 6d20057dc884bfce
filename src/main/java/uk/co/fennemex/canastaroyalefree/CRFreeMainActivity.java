/*
 * Runs a two-player canasta board: your hand and melds are drawn into grids of image views, while
 * the opposing hand is kept off screen. Taps reach onClick, which checks that the hand is in play
 * and that no online reply is awaited before routing them to drawing, taking the pile, melding,
 * undo or discarding. Each of these steps updates the teams, deck, pile and turn flags, then calls
 * refresh to redraw the board. Offline, a discard hands control straight to computerTurn; online,
 * it becomes a move sent through CommsService, and every request is followed by a poll loop that
 * calls onReply once the service is idle. endHand scores both teams and, from its dialog, deals
 * the next hand or starts a new game, while onPause writes an offline game to a file that
 * restoreGame reads back.
 */
package uk.co.fennemex.canastaroyalefree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.fennemex.hub.library.HubUtilities;
import uk.co.fennemex.hub.library.Meld;
import uk.co.fennemex.hub.library.OnlineGameData;
import uk.co.fennemex.hub.library.OnlineMove;

/**
 * The board: you (team A) against the computer (team B). The hand, your melds and the
 * computer's melds are grids of image views indexed [column][row], as DisplayHand and
 * DisplayMelds take them. The computer plays its turn as soon as you discard. Online, the opponent
 * is another person: moves go through CommsService to the game server.
 */
public class CRFreeMainActivity extends Activity implements View.OnClickListener
{
	private static String COPYRIGHT = "\u00A9 Alex Sample 2014";
	private static final int INVALID_LICENCE = -1;
	/**
	 * buildGrid and hiddenGrid size every grid from these two values: 13 columns of up to 12
	 * overlapping cards.
	 */
	private static final int COLUMNS = 13;
	private static final int ROWS = 12;
	/**
	 * endHand ends the game once either team's running total reaches this; the higher total wins,
	 * and team A wins a tie.
	 */
	private static final int WINNING_SCORE = 5000;
	/**
	 * Values stored as the flags' card source after a draw; computerTurn reads a source left at 0
	 * as no card drawn.
	 */
	private static final int CARD_FROM_DECK = 1;
	private static final int CARD_FROM_DISCARD = 2;
	/**
	 * The meld value checked for black threes in meld and addWildcards; its points value also
	 * weighs the red threes in the REQUEST_PACK estimate.
	 */
	private static final int THREE = 2;
	/**
	 * First entry of a view's tag, which tells onClick whether a tap selects a hand card or adds
	 * wilds to a meld column; the opponent's meld views get no tag.
	 */
	private static final int HAND_GRID = 0;
	private static final int MELD_GRID = 1;
	static final String GAME_FILE = "CRFreeGame.dat";
	/**
	 * Values of gameState: onClick refuses play taps unless IN_PLAY, restoreGame deals afresh on
	 * HAND_OVER, and a saved GAME_OVER is not resumed.
	 */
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
	/**
	 * Cards taken from the pile this turn; onPause saves them and endTurn empties the list.
	 */
	ArrayList<DisplayCard> fromDiscardPile = new ArrayList<DisplayCard>();
	MeldActivity meldActivity = new MeldActivity();
	int gameState = IN_PLAY;
	/**
	 * Canastas a team needs before it may go out, copied from the flags at each hand start;
	 * leavesAPlayableHand and discard check against it.
	 */
	int canastasToGoOut;
	/**
	 * Pile cards that went into your hand, red threes excluded; endTurn keeps only those you still
	 * hold and builds cardCounter from them, and cardCounter is what the computer player is given.
	 */
	private ArrayList<Card> knownCards = new ArrayList<Card>();
	ImageView[][] handViews;
	ImageView[][] meldViews;
	private ImageView[][] hiddenViews;
	private ImageView[][] theirMeldViews;
	private View board;
	TextView prompter;
	private TextView deckCount;
	private TextView discardPileMsg;
	private TextView redThreeMsg;
	private TextView scores;
	private ImageView discardIv;

	// Online: the requests, numbered as the game server numbers them.
	private static final int LOGIN = 1;
	private static final int NEW_USER = 2;
	private static final int CHANGE_PASSWD = 3;
	private static final int CHANGE_USER = 4;
	private static final int INVITE = 5;
	private static final int REGISTER_RANDOM = 6;
	private static final int CANCEL_WAIT = 7;
	private static final int REQUEST_RANDOM = 8;
	private static final int ACCEPT = 9;
	private static final int PLAYER_STATUS = 10;
	private static final int START_GAME = 11;
	private static final int SEND_HAND = 12;
	private static final int REQUEST_HAND = 13;
	private static final int SEND_RED_THREES_P0 = 14;
	private static final int REQUEST_RED_THREES_P0 = 15;
	private static final int SEND_RED_THREES_P1 = 16;
	private static final int REQUEST_RED_THREES_P1 = 17;
	private static final int SEND_PACK = 18;
	private static final int REQUEST_PACK = 19;
	private static final int UPDATE_GAME_STATUS = 20;
	private static final int GAME_STATUS = 21;
	private static final int SEND_MOVE = 22;
	private static final int REQUEST_MOVE = 23;
	private static final int DEALER_READY = 24;
	private static final int READY_TO_WAIT = 25;
	private static final int DEALER_STATUS = 27;
	private static final int LOGOFF = 29;
	private static final int CHECK_ANNOUNCEMENT = 30;
	private static final int GET_ANNOUNCEMENT = 31;
	private static final int CHECK_NEW_HAND = 32;
	private static final int NEW_HAND = 33;
	private static final int CHECK_RANDOM = 34;
	private static final int CHECK_INVITE = 35;
	private static final int DECLINE = 36;
	private static final int CHECK_ACCEPTED = 37;
	/**
	 * Indexed by the numeric reply to PLAYER_STATUS, so that reply must be 0 to 3.
	 */
	private static final String[] PLAYER_STATES = {"logged off", "logged on", "waiting for a game", "playing"};
	/** Move statuses: the mover went out, or found the deck empty. */
	private static final int WENT_OUT = 1;
	private static final int DECK_EMPTY = 2;
	/**
	 * In milliseconds: the poll loop rechecks CommsService every POLL_TIME, and later waits
	 * WAIT_TIME before asking again.
	 */
	private static final int POLL_TIME = 100;
	private static final int WAIT_TIME = 1000;

	CommsService comms;
	OnlineGameData ogd;
	String me;
	String them;
	/**
	 * True while a server reply or the opponent's move is awaited; onClick then refuses play taps.
	 */
	boolean waiting;
	TextView onlineStatus;
	private View onlineView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The request whose reply the poll loop awaits, 0 when none; onlineAction refuses new requests
	 * while it is set, and poll resets it before calling onReply.
	 */
	int pendingRequest;
	/**
	 * The request a pending later retry belongs to; any new request other than a look-up
	 * overwrites it, and the retry is then dropped.
	 */
	private int polling;
	/**
	 * The request to resume after a GAME_STATUS check finds the opponent still in the game.
	 */
	private int awaited;
	/**
	 * Thread running the ACCEPT request; poll keeps waiting while it is alive.
	 */
	private Thread accepting;
	private String inviter;
	private int newAnnouncementId;
	private String gameStatusToSend;
	/**
	 * Encoded deal that the dealer sends in four requests: the opponent's hand, player 0's red
	 * threes, player 1's red threes and the remaining pack.
	 */
	private byte[][] dealt;
	private OnlineMove move;
	/**
	 * Size of each of your melds at the start of your turn, indexed by meld value 0 to 13;
	 * sendMove sends only the cards beyond these counts.
	 */
	private int[] meldCounts = new int[14];
	/**
	 * Red threes you held at the start of your turn; sendMove sends only those laid down since.
	 */
	private int redThreesAtTurnStart;
	/**
	 * The card drawn from the deck, the pile's top card when taken, and your last discard;
	 * sendMove reads them to describe the turn.
	 */
	private Card drawnCard;
	private Card pileTop;
	private Card discarded;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dataManager = new DataManager(this);
		// An invalid licence finishes the activity before any view or team is made, which is why
		// onPause checks teamA for null.
		if (dataManager.validateLicence() == INVALID_LICENCE)
		{
			startActivity(new Intent(this, ExpiredLicence.class));
			finish();
			return;
		}
		packageDetails = new PackageDetails(this);
		// The board view is kept so that the online screen can swap back to it with
		// setContentView.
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
		// The computer's melds get grid -1, so their views take no taps.
		handViews = buildGrid(R.id.tableLayout1, HAND_GRID);
		meldViews = buildGrid(R.id.meldTableLayout1, MELD_GRID);
		theirMeldViews = buildGrid(R.id.meldTableLayout2, -1);
		imageManager = new CardImageManager(getResources(), 56, 40);
		flags.setVirtualOpponent(true);

		// A saved unfinished game is resumed, otherwise a new game is dealt; either way teams,
		// deck and pile exist before showLatestNews runs or any tap arrives.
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
		// Online games save only the online data, and the offline game file is left as it was.
		if (flags.getOnlineGame())
		{
			dataManager.saveOnlineData(ogd);
		}
		else if (teamA != null)
		{
			// Hands, melds, deck, pile, flags, scores and names are written so that restoreGame
			// can rebuild the board; the current player is stored as 0, which is you.
			GameData gameData = new GameData();
			gameData.setGameState(gameState);
			gameData.setHand1(teamA.getMemberHand(0).getCards());
			gameData.setHand2(teamB.getMemberHand(0).getCards());
			gameData.setMelds1(teamA.getMelds().getMeldsAsCards());
			gameData.setMelds2(teamB.getMelds().getMeldsAsCards());
			// The cards known of your hand, this turn's from the pile too: the counter is made from them.
			Cards known = new Cards();
			for (Card c : knownCards)
			{
				known.add(c);
			}
			gameData.setCardCounter(known);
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
		// A read that gives anything other than GameData, null included, or a finished game
		// returns false, and onCreate then deals a new game.
		if (!(o instanceof GameData) || ((GameData)o).getGameState() == GAME_OVER)
		{
			return false;
		}
		GameData gameData = (GameData)o;
		flags = gameData.getFlags();
		deck = gameData.getDeck();
		discardPile = gameData.getDiscardPile();
		// makeTeams must run first, because the hands and melds set below replace the empty ones
		// it creates.
		makeTeams(gameData.getTeamName(0), gameData.getTeamName(1));
		teamA.setScore(gameData.getScore(0));
		teamB.setScore(gameData.getScore(1));
		// Each side's minimum first meld follows from its restored score, as it does after every
		// hand.
		setMinMeldValue(teamA);
		setMinMeldValue(teamB);
		teamA.setMemberHand(0, restoreHand(gameData.getHand1(), handViews));
		// The computer's hand and the card counter are laid into the off-screen grid.
		teamB.setMemberHand(0, restoreHand(gameData.getHand2(), hiddenGrid()));
		teamA.setMelds(restoreMelds(gameData.getMeld1(), meldViews));
		teamB.setMelds(restoreMelds(gameData.getMeld2(), theirMeldViews));
		cardCounter = restoreHand(gameData.getCardCounter(), hiddenGrid());
		// knownCards is refilled from the same saved list, so the next endTurn rebuilds the
		// counter from it.
		for (int i = 0; i < gameData.getCardCounter().size(); i++)
		{
			knownCards.add(gameData.getCardCounter().get(i));
		}
		if (gameData.getMeldActivity() != null)
		{
			meldActivity = gameData.getMeldActivity();
		}
		// The computer player is built from the saved flags, not from the settings saved since.
		virtualPlayer = new VirtualPlayer(flags.getSkillLevel(), flags.getNumberOfCanastasToGoOut());
		canastasToGoOut = flags.getNumberOfCanastasToGoOut();
		gameState = gameData.getGameState();
		// A game saved between hands resumes with a fresh deal rather than the finished one.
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

	/**
	 * Rebuilds a hand from saved cards, putting red threes aside as drawCard does so they are kept
	 * apart from the playable cards.
	 */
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

	/**
	 * Rebuilds each saved meld; the value loop keeps the value of the last natural it meets, so a
	 * meld made only of wilds gets 0.
	 */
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
			// Every card of the meld, wilds included, is added under that single value.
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
		// A missing version record counts as new, so a first run shows the news as well; the
		// record is then written so the same version does not show it again.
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

	/** A setting the user chose, kept across games; flags hold those of the hand in play. */
	private int setting(String name, int value)
	{
		// Example: with no saved "skill", the level passed in, the one in the flags, comes back
		// unchanged.
		return getPreferences(MODE_PRIVATE).getInt(name, value);
	}

	/**
	 * Variant and skill level apply from the next deal, the message verbosity at once: 0 reports
	 * the opponent's melds and discard, 1 its discard only.
	 */
	private void showSettings()
	{
		View view = getLayoutInflater().inflate(R.layout.settings, null);
		final Spinner variant = (Spinner)view.findViewById(R.id.spinner1);
		final Spinner skill = (Spinner)view.findViewById(R.id.spinner2);
		final Spinner verbosity = (Spinner)view.findViewById(R.id.spinner3);
		// Variant and skill start from the saved choices, while verbosity starts from the flags of
		// the hand in play.
		variant.setSelection(setting("variant", flags.getVariant()));
		skill.setSelection(setting("skill", flags.getSkillLevel()));
		verbosity.setSelection(flags.getMoveVerbosity());
		new AlertDialog.Builder(this)
			.setTitle(R.string.menu_settings)
			.setView(view)
			.setPositiveButton(R.string.save_button, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// All three choices are saved, but only verbosity goes into the flags now;
					// dealCards copies the others into the flags at the next deal.
					getPreferences(MODE_PRIVATE).edit().putInt("variant", variant.getSelectedItemPosition())
						.putInt("skill", skill.getSelectedItemPosition()).putInt("verbosity", verbosity.getSelectedItemPosition()).commit();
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
				// Each view is 44 by 60 density-independent pixels; at density 2 that is 88 by 120
				// pixels.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(44 * density), (int)(60 * density));
				// Cards overlap, showing the top of each.
				if (row > 0)
				{
					// A margin of -40 leaves 20 of each card's 60 units showing above the next
					// card down.
					lp.topMargin = (int)(-40 * density);
				}
				iv.setPadding(2, 2, 2, 2);
				// Views start hidden, and refresh hides them all again before each redraw.
				iv.setVisibility(View.GONE);
				if (grid >= 0)
				{
					// The tag holds grid, column and row for onClick to read back.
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

	/** Views for the hands that are not shown: the computer's, and the card counter. */
	private ImageView[][] hiddenGrid()
	{
		// Made once and shared by the computer's hand and the card counter; these views are never
		// added to a layout, so nothing drawn into them appears.
		if (hiddenViews == null)
		{
			hiddenViews = new ImageView[COLUMNS][ROWS];
			for (int column = 0; column < COLUMNS; column++)
			{
				for (int row = 0; row < ROWS; row++)
				{
					hiddenViews[column][row] = new ImageView(this);
				}
			}
		}
		return hiddenViews;
	}

	/**
	 * Creates both teams with empty melds and one member each: you on the visible grids, the
	 * opponent on the hidden grid.
	 */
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

	/** New deck, pile, hands and melds for a hand. */
	void newHands()
	{
		// A fresh double pack and pile for each hand, while the team scores are kept.
		deck = new DoublePack();
		discardPile = new DiscardPile();
		teamA.setMelds(new DisplayMelds(meldViews));
		teamA.setMemberHand(0, new DisplayHand(handViews));
		teamB.setMelds(new DisplayMelds(theirMeldViews));
		teamB.setMemberHand(0, new DisplayHand(hiddenGrid()));
		// cardCounter shares the hidden grid with the computer's hand.
		cardCounter = new DisplayHand(hiddenGrid());
		knownCards.clear();
	}

	void dealCards()
	{
		// Saved settings become the hand's flags here, so choices made during a hand apply from
		// this deal.
		flags.setVariant(setting("variant", flags.getVariant()));
		flags.setSkillLevel(setting("skill", flags.getSkillLevel()));
		flags.setMoveVerbosity(setting("verbosity", flags.getMoveVerbosity()));
		newHands();
		// Cards go one at a time to each side, you first; drawCard lays aside any red three and
		// draws a replacement.
		for (int i = 0; i < flags.getNumberOfCardsToDeal(); i++)
		{
			drawCard(teamA.getMemberHand(0));
			drawCard(teamB.getMemberHand(0));
		}
	}

	/** Deals a new hand with the current settings. */
	void deal()
	{
		// Cards are dealt before the pile's first card is turned, and only then does startHand
		// reset the turn flags and the computer player.
		dealCards();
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
		// Example: a joker turned and then a seven leaves both in the pile with the seven on top,
		// and the pile frozen.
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
		// Red threes are laid down and replaced one after another; if the deck runs out on the
		// way, null is returned with those red threes already laid.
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
		// Value 13 is named Joker; other values are named through the Utilities lookups.
		if (c.getValue() == 13)
		{
			return "Joker";
		}
		return Utilities.lookupCardFaceValue(c.getValue()) + " of " + Utilities.lookupSuitName(c.getSuite());
	}

	@Override
	public void onClick(View v)
	{
		// Help and the online screen work at any time; every other tap is refused once the hand is
		// over or while an online reply is awaited.
		int id = v.getId();
		if (id == R.id.helpButton)
		{
			startActivity(new Intent(this, HelpMainActivity.class));
		}
		else if (id == R.id.buttonOnlineGame)
		{
			showOnlineScreen();
		}
		else if (gameState != IN_PLAY)
		{
			prompt("The hand is over.");
		}
		else if (waiting)
		{
			prompt("Waiting for " + them + ".");
		}
		else if (id == R.id.deckIv)
		{
			drawFromDeck();
		}
		else if (id == R.id.discardIv)
		{
			// The pile image has two roles: before you draw, a tap takes the pile; after you draw,
			// it takes your discard.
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
			// Grid views carry their cell in the tag, and meld-grid taps pass only the column,
			// which addWildcards treats as the meld index.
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
		// A cell with no card gives null and the tap is ignored.
		DisplayCard dc = myHand().getCardAt(column, row);
		if (dc == null)
		{
			return;
		}
		// A tap toggles the card; SelectedCards.add refuses a card that does not go with those
		// already selected, and the prompt then names the selection's rank.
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

	/**
	 * Clears the highlight on every hand card as well as the selection list, so no card stays
	 * marked once cards move back.
	 */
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
		// An empty deck ends the hand with no one out: offline at once, online by sending a
		// DECK_EMPTY move so the opponent ends it too.
		Card c = drawCard(myHand());
		if (c == null)
		{
			if (flags.getOnlineGame())
			{
				sendMove(DECK_EMPTY, "The deck is empty.");
			}
			else
			{
				endHand(null);
			}
			return;
		}
		// Kept for sendMove, which reports the drawn card.
		drawnCard = c;
		flags.setCardPickedUp(true);
		flags.setCardSource(CARD_FROM_DECK);
		prompt("You drew the " + cardName(c) + ". Meld, then select a card and tap the pile to discard.");
		refresh();
	}

	/** The team's first meld must reach its minimum; after that any meld will do. */
	private int minMeld(Team team)
	{
		// Example: with nothing melded and a score of 1600, the first meld must reach 90; once
		// anything is melded this returns 0 and no minimum applies.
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
		// A wild or black three on top blocks the pile for this turn.
		Card top = discardPile.getTop();
		if (Utilities.isWild(top) || Utilities.isBlackThree(top))
		{
			prompt("The pile is blocked by the " + cardName(top) + ": draw from the deck.");
			return;
		}
		DisplayMelds melds = teamA.getMelds();
		// Kept for sendMove, which reports the top card taken.
		pileTop = top;
		// The top card goes to a meld, with the selected cards, and the rest of the pile to the hand.
		if (!leavesAPlayableHand(selection.size() + 1, top.getValue(), discardPile.size()))
		{
			return;
		}
		// With nothing selected, the top card can only go onto an existing meld through
		// GameMoves.addDiscardToMeld, and never while the pile is frozen.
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
			// The selection is copied into a test set with the top card added; the test must be of
			// the top card's rank and make a meld worth the minimum, and the real selection is
			// untouched if it fails.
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
			// Example: with a frozen pile and a nine on top, a selection of one nine and a joker
			// is refused, because two natural nines are needed.
			if ((flags.getBlockedByWildcard() || min > 0) && selection.getNumberofNaturals() < 2)
			{
				prompt("A frozen pile, or a first meld from the pile, needs two natural " + Utilities.lookupCardFaceValue(top.getValue()) + "s from your hand.");
				return;
			}
			// The top card joins the selection before the selection is melded, so it counts in the
			// meld.
			GameMoves.addTopOfDiscardPileToSelection(selection, discardPile.getNext(), fromDiscardPile, imageManager);
			GameMoves.addToMelds(myHand(), selection, melds, meldActivity);
			myHand().removeMarkedCards();
			selection.clear();
		}
		// The meld that took the pile stays; only later melds can be undone.
		melds.updateCardStatus(1, 0);
		// Every pile card except red threes is recorded as known before pickupDiscardPile moves
		// the pile into your hand.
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
	 * True when melding count cards onto the meld of this value, taking fromPile cards less the
	 * melded top card, leaves a card to discard, and leaves only that card when the canastas
	 * needed to go out are there; otherwise says so.
	 */
	private boolean leavesAPlayableHand(int count, int value, int fromPile)
	{
		DisplayMelds melds = teamA.getMelds();
		melds.reset();
		// Example: a hand of 6 with 4 cards melded and nothing from the pile leaves 2, so it is
		// allowed; a hand of 4 with 3 melded leaves 1, allowed only if the canastas reach
		// canastasToGoOut.
		int left = myHand().getNumberOfCardsInHand() - count + fromPile;
		int before = Math.max(0, melds.numberOf(value));
		// A meld that goes from under 7 cards to 7 or more counts as a new canasta: 5 held plus 2
		// melded makes one.
		int canastas = melds.numberOfCanastas() + (before < 7 && before + count >= 7 ? 1 : 0);
		if (left > 1 || (left == 1 && canastas >= canastasToGoOut))
		{
			return true;
		}
		prompt("Keep a card to discard. You need " + canastasToGoOut + " canasta(s) to go out.");
		return false;
	}

	/**
	 * Melding needs a card drawn this turn and a selection; otherwise it prompts and returns
	 * false.
	 */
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
		// A rank that already has a meld is added to, and only has to keep a valid mix of wilds
		// and naturals; a new meld must pass isValidMeld with the first-meld minimum.
		boolean addingTo = melds.numberOf(value) > 0;
		if (addingTo ? !melds.validMixToAdd(value, selection.getNumberofWilds(), selection.getNumberofNaturals()) : !selection.isValidMeld(min))
		{
			prompt(addingTo ? "Too many wild cards for your " + Utilities.lookupCardFaceValue(value) + "s." :
				"A meld needs three or more cards of one rank, no more wilds than naturals and at most three wilds" + (min > 0 ? ", and your first meld must be worth " + min + " points." : "."));
			return;
		}
		if (!leavesAPlayableHand(selection.size(), value, 0))
		{
			return;
		}
		// Threes may be melded only with no wilds and at most one card left afterwards for the
		// discard.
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
		// A column beyond the last meld is ignored, as is a tap made before drawing or with no
		// selection.
		if (column >= melds.getNumberOfSetsInHand() || !canMeld())
		{
			return;
		}
		int value = melds.getSet(column).getValue();
		// The selection must be wilds only, the meld must not be threes, and the meld must be able
		// to take that many more wilds.
		if (!selection.isPureWild() || value == THREE || !melds.validMixToAdd(value, selection.getNumberofWilds(), 0))
		{
			prompt("Select wild cards that your " + Utilities.lookupCardFaceValue(value) + "s can take, then tap the meld.");
			return;
		}
		if (!leavesAPlayableHand(selection.size(), value, 0))
		{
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
		// Status 1 marks cards melded this turn; a meld that took the pile was set back to 0 in
		// takeDiscardPile, so it is not listed here.
		ArrayList<DisplayCard> cards = melds.listCardsByStatus(1);
		if (cards.isEmpty())
		{
			prompt("There is nothing to undo.");
			return;
		}
		// Provisional cards leave the melds first, and each one is then returned to the hand with
		// status 0.
		melds.removeProvisionalCards();
		clearSelection();
		for (DisplayCard dc : cards)
		{
			dc.setStatus(0);
			myHand().addCard(dc);
		}
		// The turn's meld record starts over, so endTurn records none of the undone melds.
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
		// Example: a hand of 1 gives left = 0, which means going out, and that is refused without
		// canastasToGoOut canastas.
		int left = hand.getNumberOfCardsInHand() - 1;
		teamA.getMelds().reset();
		if (left == 0 && teamA.getMelds().numberOfCanastas() < canastasToGoOut)
		{
			prompt("You need " + canastasToGoOut + " canasta(s) to go out.");
			return;
		}
		// The card is removed at the position refresh last gave it.
		hand.markCardForRemoval(dc.getPosX(), dc.getPosY());
		hand.removeMarkedCards();
		selection.clear();
		putOnPile(dc);
		// endTurn runs before the hand is scored or the computer plays, so this turn's cards are
		// final by then.
		endTurn(teamA, meldActivity);
		meldActivity = new MeldActivity();
		String msg = "You discarded the " + cardName(dc.getCard()) + ".";
		// Kept for sendMove, which reports the discard.
		discarded = dc.getCard();
		if (flags.getOnlineGame())
		{
			sendMove(left == 0 ? WENT_OUT : 0, msg);
		}
		else if (left == 0)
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
		// A wild card discarded freezes the pile for the next player.
		if (Utilities.isWild(dc))
		{
			flags.setBlockedByWildcard(true);
		}
	}

	/** Makes this turn's cards final and clears the turn flags. */
	void endTurn(Team team, MeldActivity activity)
	{
		// Statuses 1 to 3 on the melds, and 2 on the hand, become 0, so undo can no longer take
		// back this turn's melds.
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
		// The loop runs backwards so that removing an entry does not skip the next one; cards are
		// matched by reference, not by rank and suit.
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
		// The card source is cleared first, so a 0 after takeMove shows that the computer drew
		// nothing.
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
			prompt(msg + " The computer found the deck empty. " + prompter.getText());
			return;
		}
		// Cards of status 4 leave the computer's hand before it is regrouped and its discard goes
		// on the pile.
		hand.removeCardsByStatus(4);
		hand.reset();
		putOnPile(toDiscard);
		endTurn(teamB, activity);
		msg += " The computer " + (source == CARD_FROM_DISCARD ? "took the pile" : "drew from the deck");
		// Verbosity 0 also reports what the computer melded.
		if (flags.getMoveVerbosity() == 0 && activity.toString().length() > 0)
		{
			msg += ". " + activity.toString();
		}
		msg += ". It discarded the " + cardName(toDiscard.getCard()) + ".";
		// A computer with no cards left after discarding has gone out.
		if (hand.getNumberOfCardsInHand() == 0)
		{
			endHand(teamB);
			// endHand has already put the score message in the prompter, so the computer's move is
			// shown in front of it.
			prompt(msg + " " + prompter.getText());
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
		// Red threes are scored with argument 1 when the team has melded and 0 when not; for
		// example, melds worth 300, red threes 200, 40 points held and going out give 300 + 200 -
		// 40 + 100 = 560.
		return melds.totalPointsValue() + hand.getRedThrees().getScore(melds.getNumberOfCardsInHand() > 0 ? 1 : 0)
			- hand.totalValue() + (wentOut ? 100 : 0);
	}

	static void setMinMeldValue(Team team)
	{
		int score = team.getScore();
		// Example: a score of 2000 needs 90, exactly 1500 also needs 90, and any negative score
		// needs 15.
		team.setMinMeldValue(score < 0 ? 15 : score < 1500 ? 50 : score < 3000 ? 90 : 120);
	}

	/** Scores the hand; the team that went out is passed, or null when the deck ran out. */
	void endHand(Team wentOut)
	{
		// Only the team passed in gets the bonus for going out; with null, neither team does.
		int scoreA = handScore(teamA, wentOut == teamA);
		// Online, the opponent's hand is known only by the value its last move gave.
		int scoreB = handScore(teamB, wentOut == teamB) - (flags.getOnlineGame() ? ogd.getOnlineOpponentHandValue() : 0);
		teamA.setScore(teamA.getScore() + scoreA);
		teamB.setScore(teamB.getScore() + scoreB);
		setMinMeldValue(teamA);
		setMinMeldValue(teamB);
		// Example: totals of 5100 and 4800 end the game, and team A wins.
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
		// The dialog cannot be cancelled, so play waits for a choice; online, that choice is sent
		// to the server instead of dealing locally.
		new AlertDialog.Builder(this)
			.setTitle(over ? "Game over" : "Hand over")
			.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(over ? "New game" : "Next hand", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (flags.getOnlineGame())
					{
						gameStatusToSend = "ended";
						ask(over ? UPDATE_GAME_STATUS : NEW_HAND);
					}
					else if (over)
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
				// Selection highlights are cleared too, and refresh sets yellow again on the cards
				// still selected.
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
		// Each hand card's position is set to its grid cell, which discard later uses to remove
		// it.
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
		// Online, the opponent's card count comes from its last move, because its hand is not held
		// here.
		redThreeMsg.setText("Red threes: " + teamA.getTeamName() + " " + hand.getRedThrees().size() + ", "
			+ teamB.getTeamName() + " " + teamB.getMemberHand(0).getRedThrees().size()
			+ ". " + teamB.getTeamName() + " holds " + (flags.getOnlineGame() ? ogd.getOnlineOpponentHandSize() : teamB.getMemberHand(0).getNumberOfCardsInHand()) + " cards.");
		scores.setText("Score: " + teamA.getTeamName() + " " + teamA.getScore() + ", " + teamB.getTeamName() + " " + teamB.getScore()
			+ ". Your first meld needs " + teamA.getMinMeldValue() + ".");
	}
	/**
	 * comms is null until the service binds and again after it disconnects; onlineAction refuses
	 * requests while it is null.
	 */
	private final ServiceConnection connection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			comms = ((CommsService.MyBinder)binder).getService();
		}

		public void onServiceDisconnected(ComponentName name)
		{
			comms = null;
		}
	};

	/**
	 * Runs once CommsService has finished the request in progress: its task has ended (the task
	 * clears myTask when done), so no late end of it can clear the flag of the next request.
	 */
	private final Runnable poll = new Runnable()
	{
		public void run()
		{
			// The loop rechecks every POLL_TIME; pendingRequest is cleared before onReply so that
			// onReply can send the next request.
			if (comms.inProgress() || comms.myTask != null || (accepting != null && accepting.isAlive()))
			{
				handler.postDelayed(this, POLL_TIME);
			}
			else
			{
				int request = pendingRequest;
				pendingRequest = 0;
				onReply(request, comms.getLatestResponseCode(), comms.getReplyStr1());
			}
		}
	};

	/** The online screen: account, opponents and invitations. It starts and binds CommsService. */
	void showOnlineScreen()
	{
		// The view, its listeners and the service are set up only on the first call; later calls
		// just show the screen.
		if (onlineView == null)
		{
			onlineView = getLayoutInflater().inflate(R.layout.start_online_game, null);
			onlineStatus = (TextView)onlineView.findViewById(R.id.startOnlineGameStatus);
			int[] buttons = {R.id.userNameButton, R.id.newUserButton, R.id.changePasswdButton, R.id.changeUserButton,
				R.id.buttonPlayers1, R.id.randomUserButton, R.id.buttonPlayers2, R.id.checkInviteButton,
				R.id.startOnlineOkButton, R.id.startOnlineCancelButton, R.id.cancelButton, R.id.exitButton, R.id.doneButton};
			View.OnClickListener listener = new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onlineAction(v.getId());
				}
			};
			for (int id : buttons)
			{
				onlineView.findViewById(id).setOnClickListener(listener);
			}
			Intent intent = new Intent(this, CommsService.class);
			// The service is started as well as bound, so it runs apart from this binding.
			startService(intent);
			bindService(intent, connection, Context.BIND_AUTO_CREATE);
			onlineStatus.setText("Log in, or make a new user.");
		}
		setContentView(onlineView);
	}

	private String text(int id)
	{
		return ((EditText)onlineView.findViewById(id)).getText().toString().trim();
	}

	private String release()
	{
		return packageDetails.getVersionName();
	}

	void onlineAction(int id)
	{
		if (id == R.id.doneButton)
		{
			// Done returns to the board even while a request is pending.
			setContentView(board);
		}
		else if (comms == null || pendingRequest != 0)
		{
			onlineStatus.setText("Busy: try again in a moment.");
		}
		else if (id == R.id.userNameButton || id == R.id.changeUserButton || id == R.id.changePasswdButton || id == R.id.newUserButton)
		{
			// Account requests need a user name that passes the whitelist and a password, plus a
			// new password when the password is being changed.
			if (text(R.id.userNameText).length() == 0 || !HubUtilities.checkWhitelist(text(R.id.userNameText)))
			{
				onlineStatus.setText("A user name is made of letters and digits only.");
			}
			else if (text(R.id.passwordText).length() == 0 || (id == R.id.changePasswdButton && text(R.id.newPasswordText).length() == 0))
			{
				onlineStatus.setText(id == R.id.changePasswdButton ? "Enter the password and the new one." : "Enter the password.");
			}
			else
			{
				ask(id == R.id.userNameButton ? LOGIN : id == R.id.changeUserButton ? CHANGE_USER : id == R.id.changePasswdButton ? CHANGE_PASSWD : NEW_USER);
			}
		}
		else if (me == null)
		{
			onlineStatus.setText("Log in first.");
		}
		else if (id == R.id.buttonPlayers1)
		{
			them = text(R.id.requestedUserText);
			ask(INVITE);
		}
		else if (id == R.id.buttonPlayers2)
		{
			ask(PLAYER_STATUS);
		}
		else if (id == R.id.randomUserButton)
		{
			ask(REGISTER_RANDOM);
		}
		else if (id == R.id.checkInviteButton)
		{
			ask(CHECK_INVITE);
		}
		else if (id == R.id.startOnlineOkButton || id == R.id.startOnlineCancelButton)
		{
			// Accept and decline answer the invitation last found by CHECK_INVITE.
			if (inviter == null)
			{
				onlineStatus.setText("There is no invitation to answer.");
				return;
			}
			them = inviter;
			ask(id == R.id.startOnlineOkButton ? ACCEPT : DECLINE);
		}
		else if (id == R.id.cancelButton)
		{
			ask(CANCEL_WAIT);
		}
		else if (flags.getOnlineGame())
		{
			// The one button left, exit, leaves an online game by marking it left; the chain then
			// goes through LOGOFF to a new offline game.
			gameStatusToSend = "left";
			ask(UPDATE_GAME_STATUS);
		}
		else
		{
			onlineStatus.setText("You are not in an online game.");
		}
	}

	/** Player status and Check invitations only look up: a pending wait goes on past them. */
	private static boolean isLookUp(int request)
	{
		return request == PLAYER_STATUS || request == CHECK_INVITE;
	}

	/** Sends a request; onReply runs when it is done. A pending wait (later) ends with it, unless it looks up. */
	void ask(int request)
	{
		// Example: while CHECK_ACCEPTED waits, CHECK_INVITE leaves polling unchanged so that wait
		// resumes, but INVITE replaces it and the old wait stops.
		if (!isLookUp(request))
		{
			polling = request;
		}
		pendingRequest = request;
		// The hand number and game id come from ogd, or are 0 and null before any online game.
		String hand = String.valueOf(ogd == null ? 0 : ogd.getHandCount());
		String game = ogd == null ? null : ogd.getOnlineGameId();
		switch (request)
		{
			case LOGIN: comms.sendLogin(text(R.id.userNameText), text(R.id.passwordText), release()); break;
			case NEW_USER: comms.addPlayer(text(R.id.userNameText), text(R.id.passwordText), release()); break;
			case CHANGE_USER: comms.changePlayer(text(R.id.userNameText), text(R.id.passwordText), release()); break;
			case CHANGE_PASSWD: comms.changePasswd(text(R.id.userNameText), text(R.id.passwordText), text(R.id.newPasswordText), release()); break;
			case CHECK_ANNOUNCEMENT: comms.checkLatestAnnouncement(release(), getPreferences(MODE_PRIVATE).getInt("announcement", 0)); break;
			case GET_ANNOUNCEMENT: comms.getAnnouncement(release(), newAnnouncementId); break;
			case INVITE: comms.chooseOpponent(me, them); break;
			case CHECK_ACCEPTED: comms.checkChosenOpponentAccepts(me, them); break;
			case REGISTER_RANDOM: comms.registerRandomOpponent(me); break;
			case REQUEST_RANDOM: comms.requestRandomOpponent(me); break;
			case CHECK_RANDOM: comms.checkRandomOpponentAccepts(me, them); break;
			case CHECK_INVITE: comms.checkForInviteToPlay(me); break;
			case ACCEPT:
				// This request talks to the server on the caller's thread, so it gets one of its own.
				accepting = new Thread(new Runnable()
				{
					public void run()
					{
						comms.updatePlayerStatus(me, "3");
					}
				});
				accepting.start();
				break;
			case DECLINE: comms.declineRequestForGame(me, them); break;
			case CANCEL_WAIT: comms.cancelWaitForGame(me); break;
			case PLAYER_STATUS: comms.requestPlayerStatus(text(R.id.requestedUserText)); break;
			case START_GAME: comms.initialiseOnlineGame(me, them); break;
			case SEND_HAND: comms.sendHand(dealt[0], game, hand, them); break;
			case SEND_RED_THREES_P0: comms.sendRedThreesP0(dealt[1], game, hand, them); break;
			case SEND_RED_THREES_P1: comms.sendRedThreesP1(dealt[2], game, hand, them); break;
			case SEND_PACK: comms.sendPack(dealt[3], game, hand, them); break;
			case DEALER_READY: comms.dealerReadyToPlay(me, game, hand); break;
			case READY_TO_WAIT: comms.readyToWaitForDealer(me, game); break;
			case DEALER_STATUS: comms.requestGamePlayerStatus(game, them); break;
			case REQUEST_HAND: comms.requestHand(game, hand, me); break;
			case REQUEST_RED_THREES_P0: comms.requestRedThreesP0(game, hand, me); break;
			case REQUEST_RED_THREES_P1: comms.requestRedThreesP1(game, hand, me); break;
			case REQUEST_PACK: comms.requestPack(game, hand, me); break;
			case SEND_MOVE: comms.sendMove(move); break;
			case REQUEST_MOVE: comms.requestMove(game, hand, me, String.valueOf(ogd.getOpponentsOnlineMoveCount() + 1)); break;
			case GAME_STATUS: comms.requestGameStatus(game); break;
			case UPDATE_GAME_STATUS: comms.updateGameStatus(game, gameStatusToSend); break;
			case LOGOFF: comms.logoff(me, game); break;
			case NEW_HAND: comms.updateGamePlayerHandAndStatus(game, me, "0", String.valueOf(ogd.getHandCount() + 1)); break;
			case CHECK_NEW_HAND: comms.checkNewHandAccepted(game, them, String.valueOf(ogd.getHandCount() + 1)); break;
		}
		// Every request, ACCEPT included, is followed by the poll loop.
		handler.postDelayed(poll, POLL_TIME);
	}

	/** Asks again after a wait, unless another request was made meanwhile; a look-up in progress delays it. */
	private void later(final int request)
	{
		polling = request;
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				// A look-up still in flight puts the retry off by another WAIT_TIME instead of
				// dropping it.
				if (polling == request && pendingRequest == 0)
				{
					ask(request);
				}
				else if (polling == request && isLookUp(pendingRequest))
				{
					later(request);
				}
			}
		}, WAIT_TIME);
	}

	/** While waiting for the opponent, asks whether it left the game; if not, the wait goes on with this request. */
	private void checkOpponentStays(int request)
	{
		awaited = request;
		ask(GAME_STATUS);
	}

	private static int packValue(DoublePack pack)
	{
		int value = 0;
		// Sums the points of the cards still in the pack, indices 0 to cardsLeft - 1.
		for (int i = 0; i < pack.cardsLeft(); i++)
		{
			value += Utilities.getCardPointsValue(pack.getCard(i).getValue());
		}
		return value;
	}

	private static byte[] bytes(String formatted)
	{
		return HubUtilities.convertFormattedStringToHand(formatted);
	}

	void onReply(int request, int code, String reply)
	{
		// Only a response code of 0 counts as success.
		boolean done = code == 0;
		switch (request)
		{
			case LOGIN:
			case CHANGE_USER:
			case NEW_USER:
				if (done)
				{
					me = text(R.id.userNameText);
					onlineStatus.setText((request == NEW_USER ? "New user " + me + " added. " : "") + "Logged in as " + me + ".");
					// A successful login goes on to check for a new announcement.
					ask(CHECK_ANNOUNCEMENT);
				}
				else
				{
					onlineStatus.setText(request == NEW_USER ? "That user name is taken." : "User name or password not recognised.");
				}
				break;
			case CHANGE_PASSWD:
				onlineStatus.setText(done ? "Password changed." : "User name or password not recognised.");
				break;
			case CHECK_ANNOUNCEMENT:
				if (done)
				{
					// The reply is the id of the newest announcement; its text is fetched next,
					// and the id is saved once the text arrives so that it is shown once.
					newAnnouncementId = Integer.parseInt(reply);
					ask(GET_ANNOUNCEMENT);
				}
				break;
			case GET_ANNOUNCEMENT:
				if (done)
				{
					getPreferences(MODE_PRIVATE).edit().putInt("announcement", newAnnouncementId).commit();
					new AlertDialog.Builder(this).setTitle("Announcement").setMessage(reply).setPositiveButton(R.string.ok_button, null).show();
				}
				break;
			case INVITE:
				onlineStatus.setText(done ? "Invitation sent to " + them + ". Waiting for an answer." : them + " is not logged on.");
				if (done)
				{
					later(CHECK_ACCEPTED);
				}
				break;
			case CHECK_ACCEPTED:
			case CHECK_RANDOM:
				if (done)
				{
					onlineStatus.setText("Starting a game with " + them + ".");
					ask(START_GAME);
				}
				else if ("declined".equals(reply))
				{
					onlineStatus.setText(them + " declined your invitation.");
				}
				else
				{
					// Any failure other than a decline asks again after WAIT_TIME.
					later(request);
				}
				break;
			case REGISTER_RANDOM:
				onlineStatus.setText("Waiting for a random opponent.");
				// The wait for a random opponent goes ahead whatever the registration's result.
				ask(REQUEST_RANDOM);
				break;
			case REQUEST_RANDOM:
				if (done)
				{
					them = reply;
					ask(CHECK_RANDOM);
				}
				else
				{
					// No random opponent yet: ask again after WAIT_TIME.
					later(REQUEST_RANDOM);
				}
				break;
			case CHECK_INVITE:
				// The inviter is kept until the invitation is accepted or declined, and cleared
				// when a check finds none.
				inviter = done ? reply : null;
				onlineStatus.setText(done ? inviter + " invites you to play: accept or decline." : "No invitations.");
				break;
			case ACCEPT:
				onlineStatus.setText(done ? "Starting a game with " + them + "." : "The invitation could not be accepted.");
				inviter = null;
				if (done)
				{
					ask(START_GAME);
				}
				break;
			case DECLINE:
				onlineStatus.setText("You declined " + them + "'s invitation.");
				inviter = null;
				break;
			case CANCEL_WAIT:
				onlineStatus.setText("You are no longer waiting for a game.");
				break;
			case PLAYER_STATUS:
				onlineStatus.setText(text(R.id.requestedUserText) + (done ? " is " + PLAYER_STATES[Integer.parseInt(reply)] + "." : " is not a player."));
				break;
			case START_GAME:
				if (done)
				{
					startOnlineGame(reply);
				}
				else
				{
					onlineStatus.setText("The game could not be started.");
				}
				break;
			case UPDATE_GAME_STATUS:
				// Once the status is sent, the player logs off, and the LOGOFF reply then returns
				// to an offline game.
				ask(LOGOFF);
				break;
			case LOGOFF:
				leaveOnlineGame(("ended".equals(gameStatusToSend) ? "The online game is over." : "You left the online game.")
					+ " A new game against the computer has started.");
				break;
			default:
				// Requests belonging to a game in progress are handled by onGameReply.
				onGameReply(request, done, reply);
		}
	}

	/** Both players start the same game; player 0, whose name sorts first, deals first. */
	void startOnlineGame(String gameId)
	{
		ogd = new OnlineGameData();
		ogd.setOnlineUser(me);
		ogd.setOnlineOpponent(them);
		ogd.setOnlineGameId(gameId);
		ogd.setNumberOfOnlinePlayers(2);
		// Both sides compare the same two names, so they agree on the numbers: for users a and b,
		// a sorts first, is player 0 and deals hand 1.
		ogd.setMyOnlinePlayerNumber(me.compareTo(them) < 0 ? 0 : 1);
		ogd.setDealer(ogd.getMyOnlinePlayerNumber() == 0);
		ogd.setHandCount(1);
		flags.setOnlineGame(true);
		flags.setVirtualOpponent(false);
		makeTeams(me, them);
		setContentView(board);
		startOnlineHand();
	}

	void leaveOnlineGame(String msg)
	{
		flags.setOnlineGame(false);
		flags.setVirtualOpponent(true);
		waiting = false;
		setContentView(board);
		// Leaving starts a new offline game.
		newGame();
		prompt(msg);
	}

	private static Cards toCards(ArrayList<DisplayCard> list)
	{
		Cards cards = new Cards();
		for (DisplayCard dc : list)
		{
			cards.add(dc.getCard());
		}
		return cards;
	}

	/** The dealer deals and sends the other player's hand, both red-three sets and the pack. */
	void startOnlineHand()
	{
		// Move counts restart each hand, and REQUEST_MOVE asks for the opponent's count plus one.
		ogd.setOnlineMoveCount(0);
		ogd.setOpponentsOnlineMoveCount(0);
		dataManager.saveOnlineData(ogd);
		// Play taps are refused until the exchange of the deal has finished.
		waiting = true;
		gameState = IN_PLAY;
		if (ogd.getDealer())
		{
			dealCards();
			DisplayHand theirs = teamB.getMemberHand(0);
			theirs.reset();
			Cards myRedThrees = toCards(myHand().getRedThrees().getAllCards());
			Cards theirRedThrees = toCards(theirs.getRedThrees().getAllCards());
			// Player 0's red threes go in the P0 slot whichever player deals.
			dealt = new byte[][] {toCards(theirs.listAllCards()).toEncodedArray(),
				(ogd.getMyOnlinePlayerNumber() == 0 ? myRedThrees : theirRedThrees).toEncodedArray(),
				(ogd.getMyOnlinePlayerNumber() == 0 ? theirRedThrees : myRedThrees).toEncodedArray(), deck.getEncodedPack()};
			ogd.setOnlineOpponentHandSize(theirs.getNumberOfCardsInHand());
			// Only the opponent's red threes and the size of its hand are kept.
			DisplayHand known = new DisplayHand(hiddenGrid());
			for (DisplayCard dc : theirs.getRedThrees().getAllCards())
			{
				known.addRedThree(dc);
			}
			// The opponent's hand is replaced by its red threes alone; its cards are known only by
			// count and, later, by value.
			teamB.setMemberHand(0, known);
			prompt("Dealing hand " + ogd.getHandCount() + " to " + them + ".");
			ask(SEND_HAND);
		}
		else
		{
			// The other player empties its hands and waits for the dealer's data.
			newHands();
			prompt("Waiting for " + them + " to deal hand " + ogd.getHandCount() + ".");
			ask(READY_TO_WAIT);
		}
		refresh();
	}

	private void startMyTurn(String msg)
	{
		DisplayMelds melds = teamA.getMelds();
		melds.reset();
		// Snapshot of each meld's size at the start of your turn, which sendMove compares against.
		for (int v = 0; v < meldCounts.length; v++)
		{
			meldCounts[v] = Math.max(0, melds.numberOf(v));
		}
		redThreesAtTurnStart = myHand().getRedThrees().size();
		waiting = false;
		prompt(msg);
		refresh();
	}

	private void waitForMove()
	{
		waiting = true;
		ask(REQUEST_MOVE);
	}

	/** Sends this turn as a move: the draw, red threes, melds, canastas, discard and hand. */
	void sendMove(int status, String msg)
	{
		DisplayHand hand = myHand();
		hand.reset();
		if (status == DECK_EMPTY)
		{
			// A DECK_EMPTY move carries no draw or discard.
			move = new OnlineMove();
		}
		else
		{
			boolean fromPile = flags.getCardSource() == CARD_FROM_DISCARD;
			move = new OnlineMove(fromPile, (fromPile ? pileTop : drawnCard).encoded());
			move.setDiscarded(discarded.encoded());
		}
		// Red threes are sent only after a deck draw or an empty deck; taking the pile sends none.
		if (status == DECK_EMPTY || flags.getCardSource() == CARD_FROM_DECK)
		{
			ArrayList<DisplayCard> threes = hand.getRedThrees().getAllCards();
			for (int i = redThreesAtTurnStart; i < threes.size(); i++)
			{
				move.addRedThree(threes.get(i).getCard().encoded());
			}
		}
		DisplayMelds melds = teamA.getMelds();
		melds.reset();
		for (int i = 0; i < melds.getNumberOfSetsInHand(); i++)
		{
			DisplaySet set = melds.getSet(i);
			// Example: 4 sevens at the start of the turn and 8 now sends cards 4 to 7 as added-to,
			// plus a canasta created, since 4 < 7 <= 8.
			int before = meldCounts[set.getValue()];
			if (set.size() > before)
			{
				Meld meld = new Meld(set.getValue());
				for (int j = before; j < set.size(); j++)
				{
					meld.addCard(set.get(j).getCard().encoded());
				}
				if (before == 0)
				{
					move.addMeldCreated(meld);
				}
				else
				{
					move.addMeldAddedTo(meld);
				}
				if (before < 7 && set.size() >= 7)
				{
					move.addCanastaCreated(set.getValue());
				}
			}
		}
		move.setStatus(status);
		move.setHandSize(hand.getNumberOfCardsInHand());
		move.setHandValue(hand.totalValue());
		move.setGameId(ogd.getOnlineGameId());
		move.setHandId(String.valueOf(ogd.getHandCount()));
		move.setOpponent(them);
		// The count goes up before it is put on the move, so the first move of a hand is numbered
		// 1.
		ogd.setOnlineMoveCount(ogd.getOnlineMoveCount() + 1);
		move.setMoveCount(ogd.getOnlineMoveCount());
		ogd.setMyOnlineMoveHistory(move);
		waiting = true;
		prompt(msg + " Waiting for " + them + ".");
		refresh();
		ask(SEND_MOVE);
	}

	/** Applies the opponent's move to the deck, the pile and the opponent's melds and red threes. */
	void applyMove(OnlineMove m)
	{
		ogd.setOpponentsOnlineMoveCount(m.getMoveCount());
		ogd.setOnlineOpponentHandSize(m.getHandSize());
		ogd.setOnlineOpponentHandValue(m.getHandValue());
		DisplayHand theirs = teamB.getMemberHand(0);
		// A card is dealt off the local pack for each red three the opponent drew, so both packs
		// stay in step.
		for (byte b : m.getRedThrees())
		{
			deck.dealCard();
			theirs.addRedThree(display(new Card(b)));
		}
		String msg = them;
		if (m.getStatus() == DECK_EMPTY)
		{
			msg += " found the deck empty.";
		}
		else if (m.getSource() != 0)
		{
			// A taken pile gives the opponent its red threes; the other pile cards are dropped,
			// since the opponent's hand is not held here.
			for (int i = 0; i < discardPile.size(); i++)
			{
				if (Utilities.isRedThree(discardPile.get(i)))
				{
					theirs.addRedThree(display(discardPile.get(i)));
				}
			}
			discardPile = new DiscardPile();
			flags.setBlockedByWildcard(false);
			msg += " took the pile";
		}
		else
		{
			// One card comes off the pack for the opponent's draw.
			deck.dealCard();
			msg += " drew from the deck";
		}
		ArrayList<Meld> melds = new ArrayList<Meld>(m.getMeldsCreated());
		melds.addAll(m.getMeldsAddedTo());
		String melded = "";
		for (Meld meld : melds)
		{
			for (int k = 0; k < meld.size(); k++)
			{
				// New and added-to cards go onto the opponent's melds by value.
				teamB.getMelds().addCardToMeldAfterRestore(display(new Card(meld.getCard(k))), meld.getValue());
			}
			melded += (melded.length() > 0 ? ", " : "") + Utilities.lookupCardFaceValue(meld.getValue()) + "s";
		}
		if (flags.getMoveVerbosity() == 0 && melded.length() > 0)
		{
			msg += ", melded " + melded;
		}
		if (m.getStatus() != DECK_EMPTY)
		{
			Card card = new Card(m.getDiscarded());
			discardPile.addCard(card);
			if (Utilities.isWild(card))
			{
				flags.setBlockedByWildcard(true);
			}
			msg += " and discarded the " + cardName(card) + ".";
		}
		// Going out or an empty deck ends the hand here; otherwise your turn starts.
		if (m.getStatus() == WENT_OUT || m.getStatus() == DECK_EMPTY)
		{
			waiting = false;
			endHand(m.getStatus() == WENT_OUT ? teamB : null);
			prompt(msg + " " + prompter.getText());
		}
		else
		{
			startMyTurn(msg + " Your turn.");
		}
	}

	private void onGameReply(int request, boolean done, String reply)
	{
		// Replies that arrive after leaving the online game are ignored.
		if (!flags.getOnlineGame())
		{
			return;
		}
		// The four requests excluded here treat a failure as "not ready yet" and handle it below.
		if (!done && request != REQUEST_MOVE && request != GAME_STATUS && request != DEALER_STATUS && request != CHECK_NEW_HAND)
		{
			// A request that did not go through is sent again.
			later(request);
			return;
		}
		switch (request)
		{
			// The dealer's chain: hand, both red-three sets, pack, then ready.
			case SEND_HAND: ask(SEND_RED_THREES_P0); break;
			case SEND_RED_THREES_P0: ask(SEND_RED_THREES_P1); break;
			case SEND_RED_THREES_P1: ask(SEND_PACK); break;
			case SEND_PACK: ask(DEALER_READY); break;
			case DEALER_READY:
				// The dealer turns up from the pack it kept and then waits, because the other
				// player moves first.
				turnUpCard();
				startHand();
				prompt("Hand " + ogd.getHandCount() + " dealt. Waiting for " + them + " to play.");
				refresh();
				waitForMove();
				break;
			// The other player's chain: announce the wait, check the dealer, then fetch the hand,
			// both red-three sets and the pack.
			case READY_TO_WAIT: ask(DEALER_STATUS); break;
			case DEALER_STATUS:
				// The dealer is ready once its status equals this hand's number; until then the
				// opponent is checked for leaving and the check repeats.
				if (done && String.valueOf(ogd.getHandCount()).equals(reply))
				{
					ask(REQUEST_HAND);
				}
				else
				{
					checkOpponentStays(DEALER_STATUS);
				}
				break;
			case REQUEST_HAND:
				Cards cards = new Cards(bytes(reply));
				for (int i = 0; i < cards.size(); i++)
				{
					myHand().addCard(display(cards.get(i)));
				}
				// A deal of more than 13 cards sets variant 1, and the opponent holds the same
				// number of cards.
				flags.setVariant(cards.size() > 13 ? 1 : 0);
				ogd.setOnlineOpponentHandSize(cards.size());
				ask(REQUEST_RED_THREES_P0);
				break;
			case REQUEST_RED_THREES_P0:
			case REQUEST_RED_THREES_P1:
				Cards threes = new Cards(bytes(reply));
				// mine is true for the P0 reply when you are player 0 and for the P1 reply when
				// you are player 1.
				boolean mine = (request == REQUEST_RED_THREES_P0) == (ogd.getMyOnlinePlayerNumber() == 0);
				for (int i = 0; i < threes.size(); i++)
				{
					(mine ? myHand() : teamB.getMemberHand(0)).addRedThree(display(threes.get(i)));
				}
				ask(request == REQUEST_RED_THREES_P0 ? REQUEST_RED_THREES_P1 : REQUEST_PACK);
				break;
			case REQUEST_PACK:
				deck = new DoublePack(bytes(reply));
				// Until the dealer moves, its hand is what a full pack less this hand, the red threes and the pack leaves.
				myHand().reset();
				ogd.setOnlineOpponentHandValue(packValue(new DoublePack()) - packValue(deck) - myHand().totalValue()
					- Utilities.getCardPointsValue(THREE) * (myHand().getRedThrees().size() + teamB.getMemberHand(0).getRedThrees().size()));
				// The pile is turned up from the received pack, and this player takes the first
				// turn.
				turnUpCard();
				startHand();
				startMyTurn("Hand " + ogd.getHandCount() + " against " + them + ". Your turn: draw from the deck or take the pile.");
				break;
			case SEND_MOVE:
				// A move that ended the hand ends it here once the server has it; otherwise the
				// wait for the opponent's move begins.
				if (move.getStatus() == WENT_OUT || move.getStatus() == DECK_EMPTY)
				{
					waiting = false;
					endHand(move.getStatus() == WENT_OUT ? teamA : null);
				}
				else
				{
					waitForMove();
				}
				break;
			case REQUEST_MOVE:
				if (done)
				{
					applyMove(new OnlineMove(reply));
				}
				else
				{
					checkOpponentStays(REQUEST_MOVE);
				}
				break;
			case GAME_STATUS:
				// Only a game marked left or ended stops the wait; a failure or any other answer
				// resumes the awaited request.
				if (done && ("left".equals(reply) || "ended".equals(reply)))
				{
					leaveOnlineGame(them + " left the online game. A new game against the computer has started.");
				}
				else
				{
					later(awaited);
				}
				break;
			case NEW_HAND: ask(CHECK_NEW_HAND); break;
			case CHECK_NEW_HAND:
				if (done)
				{
					// Both players have agreed to go on: the dealer role swaps and the next hand
					// starts.
					ogd.setHandCount(ogd.getHandCount() + 1);
					ogd.setDealer(!ogd.getDealer());
					ogd.setDealerToggled(true);
					startOnlineHand();
				}
				else
				{
					prompt("Waiting for " + them + " to start the next hand.");
					checkOpponentStays(CHECK_NEW_HAND);
				}
				break;
		}
	}
}
