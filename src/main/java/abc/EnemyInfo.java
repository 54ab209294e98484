/*
 * Tracks one opponent for a Robocode AdvancedRobot. Each scan updates the opponent's position,
 * energy and estimated firing power, and feeds a bInfoLog. target() turns that log's best angle
 * into a gun turn and then a shot. Two logs are kept: scanLog points at the duel log while a
 * single opponent remains and at the melee log while several do. update(ScannedRobotEvent) must
 * run before target(), which reads lastScan, x and y.
 */
package abc;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

class EnemyInfo {
	/**
	 * Static, so calling setMaxBulletPower or setMinBulletPower on any instance changes the clamp
	 * used by every EnemyInfo.
	 */
	private static double maxBulletPower = 3;
	private static double minBulletPower = 0.1;

	public double lastBulletPower;
	
	public long lastHitTime;
	public double lastHitPower;
	
	private double bulletPower;
	private AdvancedRobot bot;
	
	private bInfoLog duelLog;
	private bInfoLog meleeLog;
	private bInfoLog scanLog;
	
	public ScannedRobotEvent lastScan;
	public long lastScanTime;
	
	public boolean isDead;
	public double energy;
	public double x;
	public double y;
	public double heading;
	
	public boolean aiming;
	
	private boolean melee;
	
	public String shortName;
	
	/**
	 * Sum and count of the log's lastQuality for each flight-time bucket; 1, 2 and 3 are the
	 * short, middle and long ranges chosen in target().
	 */
	private double duelPredSum1;
	private double duelPredCount1;
	private double duelPredSum2;
	private double duelPredCount2;
	private double duelPredSum3;
	private double duelPredCount3;
	
	private double meleePredSum1;
	private double meleePredCount1;
	private double meleePredSum2;
	private double meleePredCount2;
	private double meleePredSum3;
	private double meleePredCount3;
	
	public void setMaxBulletPower(double bp)
	{
		maxBulletPower=bp;
	}
	
	public void setMinBulletPower(double bp)
	{
		minBulletPower=bp;
	}

	
	/**
	 * Returns 0 until the bucket holds 10 samples, so sparse data reads as no score rather than a
	 * noisy mean.
	 */
	public double getMeleePredictability1()
	{
		if (meleePredCount1<10) return 0;
		return meleePredSum1/meleePredCount1;
	}
	
	public double getMeleePredictability2()
	{
		if (meleePredCount2<10) return 0;
		return meleePredSum2/meleePredCount2;
	}
	
	public double getMeleePredictability3()
	{
		if (meleePredCount3<10) return 0;
		return meleePredSum3/meleePredCount3;
	}
	
	public double getDuelPredictability1()
	{
		if (duelPredCount1<10) return 0;
		return duelPredSum1/duelPredCount1;
	}
	
	public double getDuelPredictability2()
	{
		if (duelPredCount2<10) return 0;
		return duelPredSum2/duelPredCount2;
	}
	
	public double getDuelPredictability3()
	{
		if (duelPredCount3<10) return 0;
		return duelPredSum3/duelPredCount3;
	}
	
	/**
	 * Resets only per-round flags; the logs and the predictability totals carry over. A
	 * lastScanTime of -50 makes the enemy count as not recently seen.
	 */
	public void initRound()
	{
		isDead=false;
		aiming=false;
		lastScanTime=-50;
	}
	
	public void cleanUpRound()
	{
		duelLog.cleanUpRound();
		if (meleeLog!=null) meleeLog.cleanUpRound();
	}
	
	public void update(HitByBulletEvent e)
	{
	}
	
	public void update(BulletHitEvent e)
	{
		// damage dealt by our bullet, so it can be told apart from the enemy's own firing cost
		lastHitTime=bot.getTime();
		// Robocode bullet damage is 4 per power plus 2 per power above 1; e.g. power 3 deals
		// 12+4=16 and power 0.5 deals 2.
		double bPower=e.getBullet().getPower();
		lastHitPower=bPower*4;
		if (bPower>1) lastHitPower+=2*(bPower-1);
	}
	
	public void update(ScannedRobotEvent e)
	{
		// Cuts the full name to the text before the first space, then keeps what follows the last
		// dot, capped at 15 characters; e.g. "sample.Walls (2)" becomes "Walls".
		if (shortName==null)
		{
			shortName=e.getName();
			int pos = shortName.indexOf(" ");
			if (pos>0) shortName = shortName.substring(0,pos);
			pos = shortName.lastIndexOf(".");
			if (pos>0) shortName=shortName.substring(pos+1);
			if (shortName.length()>15) shortName = shortName.substring(0,15);
		}
		// Switches logs as the opponent count changes and restarts the chosen log's startTime; the
		// melee log is created here if the robot began in a duel.
		if ((bot.getOthers()==1)&&(scanLog == meleeLog)) 
		{
			scanLog = duelLog;
			scanLog.startTime=bot.getTime();
		}
		if ((bot.getOthers()>1)&&(scanLog == duelLog)) 
		{
			if (meleeLog == null) meleeLog = new bInfoLog(bot);
			scanLog = meleeLog;
			scanLog.startTime=bot.getTime();
		}
		isDead=false;
		// Absolute bearing from us to the enemy in degrees, normalized to [0,360); with 0 as
		// north, sin gives the x offset and cos the y offset.
		heading = (bot.getHeading() + e.getBearing()) % 360;
		if (heading<0) heading+=360;
		
		x=bot.getX()+e.getDistance()*BotUtils.sinD(heading);
		y=bot.getY()+e.getDistance()*BotUtils.cosD(heading);
		lastScanTime=bot.getTime();
		// In a duel, an energy drop above 0.5 is taken as the enemy firing, after removing the
		// damage our bullet did on this same tick; e.g. a drop from 100 to 82 with a 16-point hit
		// gives a shot of power 2.
		if (bot.getOthers()==1)
		{
			double energyDiff=energy-e.getEnergy();
			if (bot.getTime()==lastHitTime) energyDiff-=lastHitPower; 
			if (energyDiff>0.5) lastBulletPower=energyDiff;
		}
		energy=e.getEnergy();
		lastScan=e;
		scanLog.update(e);
	}
	
	public void target()
	{
		double shootAngle=0;
		
		// Starts aiming while gun heat is still at most one tick's cooling, so the turn can finish
		// by the time the heat reaches 0.
		if ((!aiming)&&(bot.getGunHeat()<=bot.getGunCoolingRate())&&
			(bot.getEnergy()>0.2))
		{
			double predDist = BotUtils.distanceTo(bot, x, y);
			
			bulletPower = calcBulletPower();
			scanLog.bulletPower = bulletPower;
			
			// Flight time from Robocode bullet speed 20-3*power; e.g. 400 px at power 2 is 400/14
			// = 28 ticks, and the log is asked for 28*1.1, truncated to 30.
			long time = (long) (predDist / (20 - 3*bulletPower));

			shootAngle = scanLog.findBestAngle((long) (time*1.1));
			
			// Buckets prediction quality by flight time, using 25/50 in melee and 20/40 in a duel,
			// the same bounds as EnemyList's printed columns.
			if (bot.getOthers()>1)
			{
				if (time<25)
				{
					meleePredSum1+=scanLog.lastQuality;
					meleePredCount1++;
				}
				else if (time<50)
				{
					meleePredSum2+=scanLog.lastQuality;
					meleePredCount2++;
				}
				else
				{
					meleePredSum3+=scanLog.lastQuality;
					meleePredCount3++;
				}
			}
			else
			{
				if (time<20)
				{
					duelPredSum1+=scanLog.lastQuality;
					duelPredCount1++;
				}
				else if (time<40)
				{
					duelPredSum2+=scanLog.lastQuality;
					duelPredCount2++;
				}
				else
				{
					duelPredSum3+=scanLog.lastQuality;
					duelPredCount3++;
				}
			}
			
			bot.setTurnGunRight(BotUtils.normalizeBearing(shootAngle-bot.getGunHeading()));
			aiming = true;
		} 

		// Between shots the gun follows a linear lead: the last position moved along the scanned
		// heading at the scanned velocity for at least 6 ticks.
		if (!aiming)
		{
			long tDelta = Math.max(bot.getTime() - lastScanTime, 6);
			double dx = lastScan.getVelocity()*BotUtils.sinD(lastScan.getHeading());
			double dy = lastScan.getVelocity()*BotUtils.cosD(lastScan.getHeading());
			bot.setTurnGunRight(BotUtils.normalizeBearing(BotUtils.angleTo(bot,x+tDelta*dx,y+tDelta*dy)-bot.getGunHeading()));
		}
		// Fires only once the gun is within 0.1 degrees of the angle and fully cool; clearing
		// aiming makes the next call compute a fresh angle.
		if ((aiming)&&(Math.abs(bot.getGunTurnRemaining())<0.1)&&(bot.getGunHeat()==0))
		{
			bot.setFire(bulletPower);
			aiming=false;
		}
	}
	
	/**
	 * Sets power by distance and opponent count, then applies floors and caps. E.g. in a duel at
	 * 500 px with our energy at least 50: (810000-250000)/770000*3 ≈ 2.18.
	 */
	private final double calcBulletPower()
	{
		double bulletPower=0;
		double dist = BotUtils.distanceTo(bot,x,y);
		if ((bot.getEnergy()<50) && (bot.getOthers()>1))
		{
			if (dist<150) bulletPower=3;
			else if (dist<800) bulletPower=(800-dist)/800*3;
			else bulletPower=0.1;
		}
		else if ((dist<200) || (bot.getOthers()>2))
		{
			bulletPower=3;
		}
		else if (dist<900)
		{
			bulletPower=(810000-dist*dist)/(810000-40000)*3;
		}
		else
		{
			bulletPower=0.1;
		}
		// melee is fixed at construction: it is true if more than one opponent existed when this
		// enemy was first seen.
		if (melee)
		{
			if (bot.getEnergy()>60) bulletPower=Math.max(bulletPower, 3);
			else if (bot.getEnergy()>40) bulletPower=Math.max(bulletPower, 1.5);
		}
		if ((bot.getOthers()<=3)&&(bot.getEnergy()>20)) bulletPower=Math.max(bulletPower, 1.01);
		
		// Caps the power at what it takes to drain the enemy's remaining energy at 4 damage per
		// power, and at a sixth of our own energy; the final clamp to the static limits overrides
		// both.
		bulletPower=Math.min(bulletPower, (energy+0.1)/4);
		if (6*bulletPower>=bot.getEnergy()) bulletPower=bot.getEnergy()/6;
		
		bulletPower=Math.max(Math.min(bulletPower, maxBulletPower), minBulletPower);
		return bulletPower;
	}
	
	/**
	 * Alternative tiers based on our energy and distance, followed by the same caps as
	 * calcBulletPower.
	 */
	private final double calcBulletPower_new()
	{
		double bulletPower=0;
		double dist = BotUtils.distanceTo(bot,x,y);
		if (bot.getEnergy()>60)
		{
			if (dist>700.0) bulletPower=1.01;
			else if (dist>550.0) bulletPower=2.0;
			else bulletPower=3;
		}
		else if (bot.getEnergy()>30)
		{
			if (dist>420.0) bulletPower=1.01;
			else bulletPower=2.0;
		}
		else
		{
			bulletPower=1.01;
		}

		bulletPower=Math.min(bulletPower, (energy+0.1)/4);
		if (6*bulletPower>=bot.getEnergy()) bulletPower=bot.getEnergy()/6;
		
		bulletPower=Math.max(Math.min(bulletPower, maxBulletPower), minBulletPower);
		return bulletPower;
	}

	private final void initFields()
	{
		lastBulletPower = 3;
		lastHitTime = 0;
		lastHitPower = 0;
		bulletPower = 3;
		
		lastScanTime = -50;
		isDead = false;
		aiming = false;
		melee = false;
		
		duelPredSum1 = 0;
		duelPredCount1 = 0;
		duelPredSum2 = 0;
		duelPredCount2 = 0;
		duelPredSum3 = 0;
		duelPredCount3 = 0;
		meleePredSum1 = 0;
		meleePredCount1 = 0;
		meleePredSum2 = 0;
		meleePredCount2 = 0;
		meleePredSum3 = 0;
		meleePredCount3 = 0;
	}
	
	/**
	 * Uses the melee log from the start if more than one opponent is present, else the duel log.
	 */
	public EnemyInfo(AdvancedRobot bot)
	{
		initFields();
		this.bot = bot;
		melee=false;
		if (bot.getOthers()>1) melee=true;
		duelLog = new bInfoLog(bot);
		scanLog = duelLog;

		if (bot.getOthers()>1)
		{
			meleeLog = new bInfoLog(bot);
			scanLog = meleeLog;
		}
	}
}
