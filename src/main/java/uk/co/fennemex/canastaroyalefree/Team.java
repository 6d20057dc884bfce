package uk.co.fennemex.canastaroyalefree;

import java.io.Serializable;

/**
 * Up to two members share one set of melds. Turns rotate through the members in the order they
 * were added.
 */
public class Team implements Serializable
{
	private String teamName;
	private DisplayMelds melds;
	private int score;
	private int numberOfTurns = 0;
	private int minMeldValue;
	private boolean firstGo = true;
	private DisplayHand[] hands;
	private String[] memberName;
	private int maxMembers;
	private int activeMember;
	private int numberOfMembers;
	private MeldHistory meldHistory;
	
	/** Constructs team object. Sets minimum meld value to 50 and score to zero. */
	public Team(String name, DisplayMelds melds)
	{
		teamName = name;
		this.melds = melds;
		minMeldValue = 50;
		score = 0;
		hands = new DisplayHand[2];
		memberName = new String[2];
		maxMembers = 2;
		// -1 means no members yet. The first addMember call makes member 0 active.
		activeMember = -1;
		meldHistory = new MeldHistory();
	}
	
	/** Adds the indicated member name to the team. Once all memeber names added
	 *  team members take it in turns. */
	public int addMember(String name, DisplayHand hand)
	{
		// Returns the new member's index, 0 or 1, or -1 once two members are already on the team.
		int retVal = -1;
		if (numberOfMembers < maxMembers)
		{
			hands[numberOfMembers] = hand;
			memberName[numberOfMembers] = name;
			retVal = numberOfMembers;
			numberOfMembers++;
			if (activeMember < 0)
			{
				activeMember = 0;
			}
		}
		return retVal;
	}
	
	/** Replaces team member's hand. */
	public void setMemberHand(int index, DisplayHand hand)
	{
		hands[index] = hand;
	}

	/** Gets team member's hand. */
	public DisplayHand getMemberHand(int index)
	{
		// Returns null for an index outside 0..1, or for a slot whose member has not been added.
		if (index >= 0  && index < maxMembers)
		{
			return hands[index];
		}
		else
		{
			return null;
		}
	}

	/** Returns team name. */
	public String getTeamName()
	{
		return teamName;
	}

	/** Returns team member name. */
	public String getMemberName(int index)
	{
		if (index >= 0 && index < maxMembers)
		{
			return memberName[index];
		}
		else
		{
			return null;
		}
	}

	/** Sets melds attribute. */
	public void setMelds(DisplayMelds melds)
	{
		this.melds = melds;
	}
	
	/** Returns melds object. */
	public DisplayMelds getMelds()
	{
		return melds;
	}

	/** Sets minimum meld score threshold attribute. */
	public void setMinMeldValue(int value)
	{
		minMeldValue = value;
	}
	
	/** Gets minimum meld score threshold attribute. */
	public int getMinMeldValue()
	{
		return minMeldValue;
	}
	
	/** Sets score attribute. */
	public void setScore(int value)
	{
		score = value;
	}

	/** Gets score attribute. */
	public int getScore()
	{
		return score;
	}
	
	/** Returns the next team member to indicate whose turn it is. */
	public int whoseTurnNext()
	{
		if (activeMember + 1 == numberOfMembers)
		{
			activeMember = 0;
		}
		else
		{
			activeMember++;
		}
		return activeMember;
	}
	
	/** Adds card to team member's hand. */
	public void addCard(int index, DisplayCard dc)
	{
		// An index out of range is silently ignored.
		if (index >= 0 && index < maxMembers)
		{
			hands[index].addCard(dc);
		}
	}

	/** Adds red three card to team member's hand. */
	public void addRedThree(int index, DisplayCard dc)
	{
		if (index >= 0 && index < maxMembers)
		{
			hands[index].addRedThree(dc);
		}
	}

	/** Returns the number of canastas in the melds the team members share. */
	public int numberOfCanastas()
	{
		return melds.numberOfCanastas();
	}

	/** Adds a meld activity to the history. */
	public void addMeldActivity(MeldActivity meldActivity)
	{
		meldHistory.addMeldActivity(meldActivity);
	}
	
	/** Returns the last meld activity. */
	public MeldActivity getMostRecentMeldActivity()
	{
		// Throws IndexOutOfBoundsException if no meld activity has been recorded.
		return meldHistory.getMostRecent();
	}
	
	/** Increments number of turns completed. */
	public void incrementNumberOfTurns()
	{
		numberOfTurns++;
	}
	
	/** Returns number of tuns completed attribute. */
	public int getNumberOfTurns()
	{
		return numberOfTurns;
	}
	
    /** Updates first go attribute. */
	public void setFirstGo(boolean firstGo)
	{
		this.firstGo = firstGo;
	}
	
    /** Gets first go attribute. */
	public boolean getFirstGo()
	{
		return firstGo;
	}

}
