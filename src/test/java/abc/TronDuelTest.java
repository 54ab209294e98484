/*
 * Checks one cached ten-round duel between Tron and AspidMovement: Tron must hit, win most rounds
 * and keep its radar on the enemy.
 */
package abc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import robocode.BattleResults;

/** Job 1: the one-on-one fight, in the engine. */
public class TronDuelTest
{
	static final String TRON = "abc.Tron*";
	static final String ASPID = "apv.AspidMovement*";
	static final int ROUNDS = 10;

	public static BattleRun duel()
	{
		return BattleRun.of(TRON + "," + ASPID, ROUNDS);
	}

	@Test
	public void hitsAndTakesMostRounds()
	{
		BattleResults tron = duel().result(TRON);
		assertTrue("bullet damage " + tron.getBulletDamage(), tron.getBulletDamage() > 0);
		// ROUNDS / 2 is 5, so at least 6 wins are needed.
		assertTrue("rounds won " + tron.getFirsts(), tron.getFirsts() > ROUNDS / 2);
	}

	@Test
	public void radarStaysLockedOnTheEnemy()
	{
		double share = duel().radarOnEnemyShare(TRON, ASPID);
		assertTrue("radar on the enemy in " + share + " of the turns", share > 0.9);
	}
}
