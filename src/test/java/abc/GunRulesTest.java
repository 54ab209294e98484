package abc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.ScannedRobotEvent;

/** The rules under the gun, where a fault would hide in a battle's noise. */
public class GunRulesTest
{
	/** A scan from the fake bot, heading 0, of an enemy at (x,y); the event takes radians. */
	static ScannedRobotEvent scan(FakeBot bot, double x, double y, double energy, double heading, double velocity)
	{
		// With heading 0 the absolute angle serves as the relative bearing.
		return new ScannedRobotEvent("enemy", energy, Math.toRadians(BotUtils.absoluteAngle(bot.x, bot.y, x, y)),
			BotUtils.distance(bot.x, bot.y, x, y), Math.toRadians(heading), velocity, false);
	}

	@Test
	public void patternMatchLeadsAStraightTrackAsLinearMotion()
	{
		FakeBot bot = new FakeBot();
		bot.y = 100;
		bInfoLog log = new bInfoLog(bot);
		double speed = 4, x = 100;
		// 80 scans one tick apart, with the enemy driving east at 4 along y = 400.
		for (bot.time = 1; bot.time <= 80; bot.time++, x += speed)
		{
			log.update(scan(bot, x, 400, 100, 90, speed));
		}
		// Undoes the loop's last step, so x is the last scanned position.
		x -= speed;
		log.bulletPower = 3;
		double angle = log.findBestAngle(30);
		// Where a bullet of speed 11 meets the enemy still driving east at 4.
		double t = 0;
		// Fixed-point iteration on flight time, distance / 11. Power 3 gives a bullet speed of 20
		// - 3 * 3 = 11.
		for (int i = 0; i < 50; i++) t = BotUtils.distance(bot.x, bot.y, x + speed * t, 400) / 11;
		// Tolerance is 2 degrees.
		assertEquals(BotUtils.absoluteAngle(bot.x, bot.y, x + speed * t, 400), BotUtils.normalizeBearing(angle), 2);
	}

	@Test
	public void aScanAfterAGapStartsANewRunAtZero()
	{
		FakeBot bot = new FakeBot();
		bInfoLog log = new bInfoLog(bot);
		for (bot.time = 1; bot.time <= 40; bot.time++)
		{
			log.update(scan(bot, 100 + 4 * bot.time, 400, 100, 90, 4));
		}
		// A 30-tick gap without scans.
		bot.time += 30;
		log.update(scan(bot, 600, 400, 100, 90, 4));
		// the new run's first entry takes no distances from the old run
		assertEquals(0, log.last.t);
		assertEquals(0, log.last.dist15, 0);
	}

	@Test
	public void anEnemyFirstSeenInADuelIsLoggedWhenLaterSeenInAMelee()
	{
		FakeBot bot = new FakeBot();
		EnemyInfo enemy = new EnemyInfo(bot);
		bot.time = 10;
		enemy.update(scan(bot, 400, 500, 100, 0, 0));
		// a later round with three opponents
		bot.others = 3;
		bot.time = 20;
		enemy.update(scan(bot, 400, 500, 100, 0, 0));
		// Passes as long as nothing throws.
		enemy.cleanUpRound();
	}

	@Test
	public void enemyFireIsReadFromItsEnergyDropLessOurHit()
	{
		FakeBot bot = new FakeBot();
		EnemyInfo enemy = new EnemyInfo(bot);
		bot.time = 10;
		enemy.update(scan(bot, 400, 500, 100, 0, 0));
		bot.time = 11;
		// our power-2 bullet did 10 damage this tick, and the enemy fired power 1.5
		enemy.update(new BulletHitEvent("enemy", 88.5, new Bullet(0, 400, 500, 2, "me", "enemy", false, 1)));
		enemy.update(scan(bot, 400, 500, 88.5, 0, 0));
		assertEquals(1.5, enemy.lastBulletPower, 1e-9);
		// our hit alone is not read as fire
		bot.time = 12;
		// 88.5 - 10 = 78.5, exactly our hit, so no fire is read.
		enemy.update(new BulletHitEvent("enemy", 78.5, new Bullet(0, 400, 500, 2, "me", "enemy", false, 2)));
		enemy.update(scan(bot, 400, 500, 78.5, 0, 0));
		assertEquals(1.5, enemy.lastBulletPower, 1e-9);
	}
}
