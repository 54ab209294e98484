/*
 * Reads the shared duel's snapshots to learn which rounds Tron survived. It then parses the "Round
 * n: won w, lost l" lines on Tron's console and checks each against a running count and against
 * the engine's first places.
 */
package abc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import robocode.control.snapshot.ITurnSnapshot;

/** Job 4: the statistics, on Tron's console in the duel. */
public class BotStatsTest
{
	@Test
	public void oneSummaryLineARoundCountingWinsAndLosses()
	{
		BattleRun duel = TronDuelTest.duel();
		boolean[] tronWon = new boolean[TronDuelTest.ROUNDS];
		for (ITurnSnapshot turn : duel.turns)
		{
			// Later snapshots overwrite earlier ones, so each flag holds Tron's state at the end
			// of the round; getRound counts from 0.
			tronWon[turn.getRound()] = BattleRun.alive(BattleRun.robot(turn, "abc.Tron*"));
		}
		Map<Integer, String> lines = new HashMap<>();
		Matcher summary = Pattern.compile("Round (\\d+): (won \\d+, lost \\d+), skipped turns \\d+").matcher(duel.console("abc.Tron*"));
		while (summary.find())
		{
			assertFalse("two lines for round " + summary.group(1), lines.containsKey(Integer.valueOf(summary.group(1))));
			lines.put(Integer.valueOf(summary.group(1)), summary.group(2));
		}
		int won = 0;
		for (int round = 1; round <= TronDuelTest.ROUNDS; round++)
		{
			if (tronWon[round - 1]) won++;
			// The engine may end the round before the console of a robot whose death ended it is read.
			if (tronWon[round - 1]) assertTrue("no line for round " + round, lines.containsKey(round));
			// Losses are rounds so far minus wins: round 3 with 2 wins expects "won 2, lost 1".
			if (lines.containsKey(round)) assertEquals("won " + won + ", lost " + (round - won), lines.get(round));
		}
		assertEquals(duel.result("abc.Tron*").getFirsts(), won);
	}
}
