package abc;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;

/** A battle run in the Robocode engine, with every turn's snapshot, each robot's console and the results. */
public class BattleRun extends BattleAdaptor
{
	public static final double WIDTH = 800;
	public static final double HEIGHT = 600;
	/**
	 * Cached battles live for the whole JVM, so test classes that ask for the same key share one
	 * run.
	 */
	private static final Map<String, BattleRun> done = new HashMap<>();

	public final List<ITurnSnapshot> turns = new ArrayList<>();
	private final Map<String, StringBuilder> consoles = new HashMap<>();
	private BattleResults[] results;

	/** Runs the battle once; the tests that watch the same battle share it. */
	public static synchronized BattleRun of(String robots, int rounds)
	{
		String key = robots + "/" + rounds;
		if (!done.containsKey(key)) done.put(key, run(robots, rounds));
		return done.get(key);
	}

	public static BattleRun run(String robots, int rounds)
	{
		BattleRun run = new BattleRun();
		File home = new File("target/robocode");
		home.mkdirs();
		RobocodeEngine engine = new RobocodeEngine(home);
		engine.addBattleListener(run);
		// The true flag waits until the battle is over, so every turn and the results are recorded
		// before this returns.
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification((int) WIDTH, (int) HEIGHT),
			engine.getLocalRepository(robots)), true);
		engine.close();
		return run;
	}

	public void onTurnEnded(TurnEndedEvent e)
	{
		turns.add(e.getTurnSnapshot());
		for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots())
		{
			// Appended turn by turn, so one string holds the robot's whole output. Duplicate
			// robots get names with " (1)", " (2)".
			consoles.computeIfAbsent(robot.getName(), k -> new StringBuilder()).append(robot.getOutputStreamSnapshot());
		}
	}

	public void onBattleCompleted(BattleCompletedEvent e)
	{
		// Results stay null until the battle completes.
		results = e.getIndexedResults();
	}

	public String console(String name)
	{
		// A name that never appeared gives a NullPointerException.
		return consoles.get(name).toString();
	}

	public BattleResults result(String name)
	{
		for (BattleResults result : results)
		{
			if (result.getTeamLeaderName().equals(name)) return result;
		}
		throw new AssertionError("no result for " + name);
	}

	public static IRobotSnapshot robot(ITurnSnapshot turn, String name)
	{
		for (IRobotSnapshot robot : turn.getRobots())
		{
			if (robot.getName().equals(name)) return robot;
		}
		throw new AssertionError("no robot " + name);
	}

	/** Living and not disabled: a robot out of energy can neither move nor turn. */
	public static boolean alive(IRobotSnapshot robot)
	{
		return robot.getState() != RobotState.DEAD && robot.getEnergy() > 0;
	}

	/** Share of the living turns, once the enemy has been seen, whose radar points within 30 degrees of the enemy. */
	public double radarOnEnemyShare(String name, String enemy)
	{
		int on = 0, all = 0;
		for (ITurnSnapshot turn : turns)
		{
			IRobotSnapshot me = robot(turn, name), him = robot(turn, enemy);
			// Turn numbers restart each round, so the first 20 turns of every round are skipped.
			if (!alive(me) || !alive(him) || turn.getTurn() < 20) continue;
			// Clockwise from north in radians, the same convention as the radar heading it is
			// compared with.
			double toEnemy = Math.atan2(him.getX() - me.getX(), him.getY() - me.getY());
			double off = Math.toDegrees(Math.abs(robocode.util.Utils.normalRelativeAngle(me.getRadarHeading() - toEnemy)));
			all++;
			if (off < 30) on++;
		}
		// With no counted turns this is 0/0, which is NaN, and NaN fails every greater-than check.
		return (double) on / all;
	}

	/** The longest run of turns, within one round and while it has a living enemy, in which the robot kept its position. */
	public int longestStill(String name)
	{
		int longest = 0, still = 0;
		IRobotSnapshot last = null;
		for (ITurnSnapshot turn : turns)
		{
			IRobotSnapshot me = robot(turn, name);
			int living = 0;
			for (IRobotSnapshot robot : turn.getRobots()) if (alive(robot)) living++;
			// The turn > 1 check keeps a new round's first position from ever counting as still.
			boolean same = last != null && alive(me) && living > 1 && turn.getTurn() > 1
				&& me.getX() == last.getX() && me.getY() == last.getY();
			// Any turn that moves, or has no living enemy, resets the run.
			still = same ? still + 1 : 0;
			longest = Math.max(longest, still);
			last = me;
		}
		return longest;
	}
}
