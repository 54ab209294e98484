package abc;

import robocode.AdvancedRobot;
import robocode.DeathEvent;
import robocode.RobotDeathEvent;
import robocode.SkippedTurnEvent;

/**
 * Counts skipped turns, rounds won and rounds lost over the whole battle, and prints them to the
 * robot's console at logLevel 1 or more.
 */
public class BotStats
{
	/**
	 * Counters live as long as this object; Tron keeps it in a static field, so they span the
	 * whole battle.
	 */
	private AdvancedRobot bot;
	
	public int logLevel;
	
	private int skippedTurns;
	private int roundsWon;
	private int roundsLost;
	
	public void update(SkippedTurnEvent e)
	{
		skippedTurns++;
		// getSkippedTurn() is the tick that was skipped, while skippedTurns is the running total.
		if (logLevel>=1) bot.out.println("Skipped turn " + e.getSkippedTurn() + " (" + skippedTurns + " in all)");
	}
	
	public void update(RobotDeathEvent e)
	{
		// The last enemy died while we live.
		if (bot.getOthers()==0)
		{
			roundsWon++;
			printRound();
		}
	}
	
	public void update(DeathEvent e)
	{
		roundsLost++;
		printRound();
	}
	
	private void printRound()
	{
		if (logLevel>=1)
		{
			// getRoundNum() counts from 0, so the first round prints as Round 1.
			bot.out.println("Round " + (bot.getRoundNum()+1) + ": won " + roundsWon + ", lost " + roundsLost
				+ ", skipped turns " + skippedTurns);
		}
	}
	
	public BotStats(AdvancedRobot bot)
	{
		this.bot = bot;
		logLevel = 0;
	}
}
