/*
 * Keeps one EnemyInfo per opponent name and drives the robot's radar, target choice and gun.
 * Scans, deaths and bullet hits arrive through the update methods. Each tick, scan, chooseTarget
 * and aim are meant to be called, and aim delegates to the chosen EnemyInfo.target(). initRound
 * and cleanUpRound pass round boundaries on to every entry, and cleanUpRound can also print a
 * predictability table.
 */
package abc;

import java.util.HashMap;
import java.util.Iterator;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

public class EnemyList {
	private AdvancedRobot bot;
	
	/**
	 * Raw map from robot name to EnemyInfo; entries persist across rounds, and a death only sets
	 * isDead.
	 */
	public HashMap enemies;
	public EnemyInfo targetInfo;
	private int scanDir;
	private long scanInvertTime;

	/**
	 * Copied into each new EnemyInfo, which stores them in static fields, so the most recent copy
	 * applies to all enemies.
	 */
	public double minBulletPower;
	public double maxBulletPower;
	
	public int logLevel;
	
	public void initRound()
	{
		scanInvertTime = 5;
		targetInfo = null;
		for (Iterator it = enemies.values().iterator(); it.hasNext();)
		{
			((EnemyInfo)it.next()).initRound();
		}
	}
	
	public void cleanUpRound()
	{
		String st,st1;
		if (logLevel>1)
		{
			bot.out.println("---------------------------------------------------");
			bot.out.println("            Enemy predictability index             ");
			bot.out.println("---------------------- Melee ----------- Duel -----");
			bot.out.println("   Name           <25   <50   >50   <20   <40   >40 ");
		}
		for (Iterator it = enemies.values().iterator(); it.hasNext();)
		{
			EnemyInfo info = ((EnemyInfo)it.next());
			info.cleanUpRound();
			if (logLevel>1)
			{
				st = info.shortName;
				while (st.length()<15) st+=" ";
				// Shows the mean as a percent with one decimal, e.g. 0.4567 becomes 457/10.0 =
				// 45.7, padded to 6 characters; "0.0", which includes buckets with under 10
				// samples, prints as n/a.
				st1=""+Math.round(info.getMeleePredictability1()*1000)/10.0;
				if (!st1.equals("0.0")) while (st1.length()<6) st1=" "+st1;
				else st1="   n/a";
				st+=st1;
				st1=""+Math.round(info.getMeleePredictability2()*1000)/10.0;
				if (!st1.equals("0.0")) while (st1.length()<6) st1=" "+st1;
				else st1="   n/a";
				st+=st1;
				st1=""+Math.round(info.getMeleePredictability3()*1000)/10.0;
				if (!st1.equals("0.0")) while (st1.length()<6) st1=" "+st1;
				else st1="   n/a";
				st+=st1;
				st1=""+Math.round(info.getDuelPredictability1()*1000)/10.0;
				if (!st1.equals("0.0")) while (st1.length()<6) st1=" "+st1;
				else st1="   n/a";
				st+=st1;
				st1=""+Math.round(info.getDuelPredictability2()*1000)/10.0;
				if (!st1.equals("0.0")) while (st1.length()<6) st1=" "+st1;
				else st1="   n/a";
				st+=st1;
				st1=""+Math.round(info.getDuelPredictability3()*1000)/10.0;
				if (!st1.equals("0.0")) while (st1.length()<6) st1=" "+st1;
				else st1="   n/a";
				st+=st1;
				bot.out.println(st);
			}
		}
		if (logLevel>1)
		{
			bot.out.println("---------------------------------------------------");	
		}
	}
	
	public void scan()
	{
		long time=bot.getTime();
		// Duel lock: ang1 is the radar heading minus the bearing to the target, and turning left
		// by it plus 22.5 in the same sign sweeps just past the enemy each tick.
		if ((bot.getOthers()==1)&&(targetInfo!=null)&&(targetInfo.lastScanTime<=time))
		{
			// duel: keep the radar locked on the target, overshooting a little
			double ang1 = BotUtils.normalizeBearing(
					bot.getRadarHeading() - BotUtils.angleTo(bot, targetInfo.x, targetInfo.y));
			if (ang1<0) ang1-=22.5; else ang1+=22.5;
			bot.setTurnRadarLeft(ang1);
		}
		else
		{
			boolean enemiesLeft=false;
			boolean enemiesRight=false;
			for (Iterator it = enemies.values().iterator(); it.hasNext();)
			{
				EnemyInfo info = ((EnemyInfo)it.next());
				// Only live enemies seen within the last 20 ticks steer the sweep; any of them not
				// scanned since the last flip keeps the current direction until every one has been
				// swept.
				if ((!info.isDead)&&(info.lastScanTime<=time)&&(time-info.lastScanTime<20))
				{
					if (info.lastScanTime<scanInvertTime)
					{
						enemiesLeft=true;
						enemiesRight=true;
						break;
					}
					double ang1 = BotUtils.normalizeBearing(bot.getRadarHeading() - 
						BotUtils.angleTo(bot, info.x, info.y));
					if (ang1>0) enemiesRight=true;
					if (ang1<0) enemiesLeft=true;
				}
			}
			// Reverses when none of those enemies lies ahead: turning right with no negative ang1,
			// or left with no positive ang1. The huge turn keeps the radar moving until the next
			// call.
			if (enemiesLeft||enemiesRight)
			{
				if (((scanDir==1)&&!enemiesLeft)||
					((scanDir==-1)&&!enemiesRight))
				{
					scanDir=-scanDir;
					scanInvertTime=time;
				}
			}
			bot.setTurnRadarRight(10000*scanDir);
		}
	}
	
	public void chooseTarget()
	{
		// Retargets only while no shot is being lined up, so target() can finish its turn and
		// fire.
		if ((targetInfo==null) || (!targetInfo.aiming))
		{
			// The nearest recent enemy wins, with 200 off for the current target and for energy
			// under 10; an effective score of 1200 or more selects none. E.g. the current target
			// at 500 (scored 300) beats another enemy at 350.
			double quality = 1200;		
			EnemyInfo bestChoice=null;
			for (Iterator it = enemies.values().iterator(); it.hasNext();)
			{
				EnemyInfo info  = ((EnemyInfo)it.next());
				if ((!info.isDead)&&(bot.getTime() - info.lastScanTime < 20))
				{
					double q=BotUtils.distanceTo(bot,info.x,info.y);
					if (info==targetInfo) q-=200;
					if (info.energy<10) q-=200;
					if (q<quality)
					{
						quality = q;
						bestChoice=info;
					}
				}
			}
			targetInfo=bestChoice;
		}
	}
	
	public void aim() 
	{
		if (targetInfo!=null)
		{
			targetInfo.target();
		}
		else 
		{
			// With no target, the gun spins in the radar's sweep direction.
			bot.setTurnGunRight(360*scanDir);
		}
	}
	
	public void update(ScannedRobotEvent e)
	{
		EnemyInfo lastInfo = (EnemyInfo)enemies.get(e.getName());
		if (lastInfo == null)
		{
			// A new name gets an EnemyInfo carrying the configured power limits before its first
			// update.
			enemies.put(e.getName(), lastInfo=new EnemyInfo(bot));
			lastInfo.setMinBulletPower(minBulletPower);
			lastInfo.setMaxBulletPower(maxBulletPower);
		}
		lastInfo.update(e);
	}

	public void update(RobotDeathEvent e)
	{
		EnemyInfo info = (EnemyInfo)enemies.get(e.getName());
		if (info!=null)
		{
			info.isDead=true;
			// Clearing the target lets chooseTarget pick again on its next call.
			if (targetInfo==info) targetInfo=null;
		}
	}
	
	public void update(BulletHitEvent e)
	{
		// Hit damage feeds only the duel energy tracking; the lookup assumes the hit robot was
		// already scanned.
		if (bot.getOthers()==1)
		{
			((EnemyInfo)enemies.get(e.getName())).update(e);
		}
	}
	
	private final void initFields()
	{
		enemies = new HashMap();
		scanDir=1;
		scanInvertTime = 0;
		minBulletPower=0.1;
		maxBulletPower=3;
		logLevel=0;
	}
	
	public EnemyList(AdvancedRobot bot)
	{
		initFields();
		this.bot = bot;
		// Runs after initFields because it iterates the map created there.
		initRound();
	}
}
