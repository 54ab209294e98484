/*
 * Checks Tron's movement in the shared duel and melee battles, covering stillness and time near
 * walls. It also uses FakeBot to check that hits and collisions drop the current destination.
 */
package abc;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;

/** Job 6 and the movement of jobs 1 and 2. */
public class TronMovementTest
{
	@Test
	public void keepsMovingAwayFromTheWallsInDuelAndMelee()
	{
		for (BattleRun battle : new BattleRun[] { TronDuelTest.duel(), TronMeleeTest.melee() })
		{
			assertTrue("stood still " + battle.longestStill("abc.Tron*") + " turns", battle.longestStill("abc.Tron*") < 30);
			int living = 0, atWall = 0;
			for (ITurnSnapshot turn : battle.turns)
			{
				IRobotSnapshot tron = BattleRun.robot(turn, "abc.Tron*");
				if (!BattleRun.alive(tron)) continue;
				living++;
				// A robot's centre cannot come nearer an edge than 18 px, so below 19 means
				// touching the wall.
				if (tron.getX() < 19 || tron.getY() < 19 || tron.getX() > BattleRun.WIDTH - 19
					|| tron.getY() > BattleRun.HEIGHT - 19) atWall++;
			}
			// Under 2 percent: 3000 living turns allow at most 59.
			assertTrue(atWall + " of " + living + " turns at a wall", atWall < living / 50);
		}
	}

	@Test
	public void hitAndCollisionChooseANewDestination()
	{
		FakeBot bot = new FakeBot();
		TronMovement_15 movement = new TronMovement_15(bot, new EnemyList(bot));
		movement.execute();
		// FakeBot's time stays 0 and it never moves, so the second call keeps the destination.
		double turn = bot.turn, ahead = bot.ahead;
		movement.execute();
		assertEquals(turn, bot.turn, 0);
		assertEquals(ahead, bot.ahead, 0);
		movement.update(new HitByBulletEvent(0, null));
		movement.execute();
		// With no enemies every risk is 0, so the first candidate wins: due north at a random 100
		// to 200 px, which changes ahead.
		assertNotEquals(ahead, bot.ahead, 0);
		ahead = bot.ahead;
		movement.update(new HitRobotEvent("enemy", 0, 100, false));
		movement.execute();
		assertNotEquals(ahead, bot.ahead, 0);
	}
}
