/*
 * Runs Tron in the engine to check its behaviour settings. Two copies fight, and the test expects
 * one to print reference and stay put and the other to print challenge and do no bullet damage. A
 * properties file is also written into the build output before one battle, and the test expects
 * that battle to make Tron follow the point mirror of its target.
 */
package abc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;

/** Job 3: the behaviour settings, from the robot's name and from its Tron.properties. */
public class BehaviourTest
{
	@Test
	public void nameSuffixMakesReferenceStillAndChallengeHarmless()
	{
		// The engine names two copies of one robot with " (1)" and " (2)".
		BattleRun battle = BattleRun.of("abc.Tron*,abc.Tron*", 2);
		assertTrue(battle.console("abc.Tron* (1)").contains("Behavior: reference"));
		assertTrue(battle.console("abc.Tron* (2)").contains("Behavior: challenge"));
		IRobotSnapshot start = null;
		for (ITurnSnapshot turn : battle.turns)
		{
			IRobotSnapshot reference = BattleRun.robot(turn, "abc.Tron* (1)");
			// Turn numbers start again each round, so start is reset at the opening of each round
			// and every later turn must match it with zero tolerance.
			if (turn.getTurn() <= 1) start = reference;
			assertEquals(start.getX(), reference.getX(), 0);
			assertEquals(start.getY(), reference.getY(), 0);
		}
		assertEquals(0, battle.result("abc.Tron* (2)").getBulletDamage(), 0);
	}

	@Test
	public void settingsFileMakesSandboxkillerMirrorItsTarget() throws Exception
	{
		// The shipped bytes are written back in finally, even when the battle throws.
		Path settings = Paths.get("target/classes/abc/Tron.data/Tron.properties");
		byte[] shipped = Files.readAllBytes(settings);
		BattleRun battle;
		try
		{
			// Properties skips the # line, and behavior is a different key, so the console check
			// shows that the behaviour key decides.
			Files.write(settings, "# a comment: behaviour=challenge\nbehavior=reference\nbehaviour=sandboxkiller\n".getBytes());
			// run rather than of, so this battle reads the written file and is never shared from
			// the cache.
			battle = BattleRun.run("abc.Tron*,apv.AspidMovement*", 1);
		}
		finally
		{
			Files.write(settings, shipped);
		}
		assertTrue(battle.console("abc.Tron*").contains("Behavior: sandboxkiller"));
		double sum = 0;
		int count = 0;
		for (ITurnSnapshot turn : battle.turns)
		{
			IRobotSnapshot tron = BattleRun.robot(turn, "abc.Tron*"), target = BattleRun.robot(turn, "apv.AspidMovement*");
			if (turn.getTurn() < 50 || !BattleRun.alive(tron) || !BattleRun.alive(target)) continue;
			// Mirroring through the field centre: a target at (100,150) gives (700,450).
			sum += BotUtils.distance(tron.getX(), tron.getY(), BattleRun.WIDTH - target.getX(), BattleRun.HEIGHT - target.getY());
			count++;
		}
		assertTrue("mean distance to the mirrored target " + sum / count, sum / count < 100);
	}
}
