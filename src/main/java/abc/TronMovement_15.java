package abc;

import java.util.Iterator;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;

/**
 * Moves the robot between destinations of least risk from the living enemies. In a duel it
 * favours moving at right angles to the target and changes course within each of its bullets'
 * flight time.
 */
public class TronMovement_15
{
	/**
	 * Directions tried per choice, 22.5 degrees apart.
	 */
	private static final int CANDIDATES = 16;
	/**
	 * Every destination keeps at least this distance from each wall.
	 */
	private static final double WALL_MARGIN = 50;
	/**
	 * Longest a destination is kept, in ticks.
	 */
	private static final long MAX_AGE = 40;
	
	private AdvancedRobot bot;
	private EnemyList enemies;
	
	private boolean hasDestination;
	private double destX;
	private double destY;
	private long destTime;
	
	public void execute()
	{
		// A new destination is also chosen once the robot is within 20 px of the current one.
		if ((!hasDestination)||(BotUtils.distanceTo(bot, destX, destY)<20)||
			(bot.getTime()-destTime>maxAge()))
		{
			chooseDestination();
		}
		BotUtils.setGoto(bot, destX, destY);
	}
	
	/** A new destination is chosen on the next execute(). */
	public void update(HitByBulletEvent e)
	{
		hasDestination=false;
	}
	
	public void update(HitRobotEvent e)
	{
		hasDestination=false;
	}
	
	private long maxAge()
	{
		EnemyInfo target=enemies.targetInfo;
		if ((bot.getOthers()!=1)||(target==null)) return MAX_AGE;
		// Bullet speed is 20-3*power: the course changes before the target's last bullet arrives.
		double flightTime=BotUtils.distanceTo(bot, target.x, target.y)/(20-3*target.lastBulletPower);
		// For example, 400 px at power 3 is 400/11, about 36 ticks, which is below the cap of 40.
		return Math.min(MAX_AGE, (long) flightTime);
	}
	
	private void chooseDestination()
	{
		EnemyInfo target=enemies.targetInfo;
		boolean duel=(bot.getOthers()==1)&&(target!=null);
		double targetAngle=duel ? BotUtils.angleTo(bot, target.x, target.y) : 0;
		double bestRisk=Double.POSITIVE_INFINITY;
		for (int i=0; i<CANDIDATES; i++)
		{
			double ang=i*360.0/CANDIDATES;
			// 100 to 200 px, drawn at random so repeated choices do not form a fixed pattern.
			double dist=100+Math.random()*100;
			double x=Math.max(WALL_MARGIN, Math.min(bot.getBattleFieldWidth()-WALL_MARGIN,
				bot.getX()+dist*BotUtils.sinD(ang)));
			double y=Math.max(WALL_MARGIN, Math.min(bot.getBattleFieldHeight()-WALL_MARGIN,
				bot.getY()+dist*BotUtils.cosD(ang)));
			// A point that the walls pull back onto the robot would leave it standing in a corner.
			if (BotUtils.distanceTo(bot, x, y)<50) continue;
			double risk=0;
			for (Iterator it = enemies.enemies.values().iterator(); it.hasNext();)
			{
				EnemyInfo info = ((EnemyInfo)it.next());
				// Nearer and stronger enemies weigh more.
				if (!info.isDead) risk+=(info.energy+10)/(1+BotUtils.sqr(BotUtils.distance(x, y, info.x, info.y)));
			}
			if (duel)
			{
				// Moving along the line to the target doubles the risk, at right angles it adds none.
				risk*=1+Math.abs(BotUtils.cosD(BotUtils.angleTo(bot, x, y)-targetAngle));
				// Beyond 300 px the gun seldom hits, and drifting away from the target would never end.
				risk*=1+BotUtils.sqr(Math.max(0, BotUtils.distance(x, y, target.x, target.y)-300)/50);
			}
			// Ties keep the earlier candidate. If every candidate is skipped, the previous
			// destination stays.
			if (risk<bestRisk)
			{
				bestRisk=risk;
				destX=x;
				destY=y;
			}
		}
		// maxAge() is measured from this tick.
		destTime=bot.getTime();
		hasDestination=true;
	}
	
	public TronMovement_15(AdvancedRobot bot, EnemyList enemies)
	{
		this.bot = bot;
		this.enemies = enemies;
		hasDestination=false;
	}
}
