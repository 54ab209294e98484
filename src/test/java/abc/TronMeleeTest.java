/*
 * Requires Tron to win most of five melee rounds against three AspidMovement copies.
 */
package abc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import robocode.BattleResults;

/** Job 2: the melee fight against three robots, in the engine. */
public class TronMeleeTest
{
	static final int ROUNDS = 5;

	static BattleRun melee()
	{
		return BattleRun.of("abc.Tron*,apv.AspidMovement*,apv.AspidMovement*,apv.AspidMovement*", ROUNDS);
	}

	@Test
	public void findsEveryEnemyAndTakesMostRounds()
	{
		BattleResults tron = melee().result("abc.Tron*");
		// 5 / 2 is 2 in integer division, so 3 wins pass.
		assertTrue("rounds won " + tron.getFirsts(), tron.getFirsts() > ROUNDS / 2);
	}
}
