package apv;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import abc.BattleRun;
import abc.TronDuelTest;

/** Job 7: AspidMovement moves and keeps its radar on its enemy, in the engine. */
public class AspidMovementTest
{
	@Test
	public void keepsMovingWithItsRadarOnTheEnemy()
	{
		BattleRun duel = TronDuelTest.duel();
		// Reuses the duel battle, with a looser limit of 100 turns than Tron's 30.
		assertTrue("stood still " + duel.longestStill("apv.AspidMovement*") + " turns", duel.longestStill("apv.AspidMovement*") < 100);
		double share = duel.radarOnEnemyShare("apv.AspidMovement*", "abc.Tron*");
		assertTrue("radar on the enemy in " + share + " of the turns", share > 0.9);
	}
}
