package abc;

import robocode.AdvancedRobot;

/**
 * Static helpers in degrees, in the engine's convention: x grows east, y grows north, heading 0 is
 * north and grows clockwise.
 */
public class BotUtils
{
	public static double sinD(double deg)
	{
		return Math.sin(Math.toRadians(deg));
	}
	
	public static double cosD(double deg)
	{
		return Math.cos(Math.toRadians(deg));
	}
	
	public static double sqr(double x)
	{
		return x*x;
	}
	
	public static double distance(double x1, double y1, double x2, double y2)
	{
		return Math.sqrt(sqr(x2-x1)+sqr(y2-y1));
	}
	
	/** Heading from the first point to the second; atan2 takes x before y, as sin gives x. */
	public static double absoluteAngle(double x1, double y1, double x2, double y2)
	{
		return Math.toDegrees(Math.atan2(x2-x1, y2-y1));
	}
	
	/** The same angle within -180..180. */
	public static double normalizeBearing(double ang)
	{
		// % keeps the sign, so ang is in -360..360 and one fold brings it to -180..180. For
		// example, 540 gives 180 and -270 gives 90.
		ang%=360;
		if (ang>180) ang-=360;
		if (ang<-180) ang+=360;
		return ang;
	}
	
	public static double angleTo(AdvancedRobot bot, double x, double y)
	{
		return absoluteAngle(bot.getX(), bot.getY(), x, y);
	}
	
	public static double distanceTo(AdvancedRobot bot, double x, double y)
	{
		return distance(bot.getX(), bot.getY(), x, y);
	}
	
	/** Sets turn and move toward the point; they run on the robot's next execute(). */
	public static void setGoto(AdvancedRobot bot, double x, double y)
	{
		double dist=distanceTo(bot, x, y);
		double turn=normalizeBearing(angleTo(bot, x, y)-bot.getHeading());
		// With the point behind, turning the back to it and driving backwards is the smaller turn.
		if (Math.abs(turn)>90)
		{
			// Adding 180 keeps the turn within -90..90. For example, a turn of 135 becomes -45,
			// and the robot backs up to the point.
			turn=normalizeBearing(turn+180);
			dist=-dist;
		}
		// Both calls only queue the command, and each replaces any turn or move queued earlier
		// this tick.
		bot.setTurnRight(turn);
		// A large turn is made first: at speed the robot's circle could carry it into a wall.
		bot.setAhead(Math.abs(turn)>30 ? 0 : dist);
	}
}
