package abc;

import robocode.AdvancedRobot;

/** A robot outside the engine: the tests set its state, and it records the turn and move it is given. */
class FakeBot extends AdvancedRobot
{
	/**
	 * By default the bot is at the middle of the 800 by 600 field.
	 */
	double x = 400, y = 300, heading, turn, ahead;
	long time;
	int others = 1;

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public double getHeading()
	{
		return heading;
	}

	/**
	 * Always stationary, with no turn pending.
	 */
	public double getVelocity()
	{
		return 0;
	}

	public double getTurnRemaining()
	{
		return 0;
	}

	public long getTime()
	{
		return time;
	}

	public int getOthers()
	{
		return others;
	}

	public double getBattleFieldWidth()
	{
		return BattleRun.WIDTH;
	}

	public double getBattleFieldHeight()
	{
		return BattleRun.HEIGHT;
	}

	/**
	 * Keeps only the last call, in degrees.
	 */
	public void setTurnRight(double degrees)
	{
		turn = degrees;
	}

	public void setAhead(double distance)
	{
		ahead = distance;
	}
}
