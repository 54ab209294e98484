/*
 * Records each scan of an enemy as a timestamped snapshot in a doubly linked history, and aims by
 * matching the present against that history. update appends a snapshot with the enemy's position,
 * travel heading, distances to us and to the wall, and average displacement over the last 15, 30,
 * 60 and 120 ticks. Time is counted from startTime, which resets on a gap or a backward step, so t
 * restarts near zero each round. findBestAngle scores older snapshots against the newest and keeps
 * the closest ones. Each kept snapshot's later path is replayed from the enemy's present position
 * through getGunAngle, and the method returns the absolute angle that most replays agree on.
 */
package abc;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

public class bInfoLog {

	// Data Fields
	private AdvancedRobot bot;

	/**
	 * Cap on stored snapshots, enforced only by cleanUpRound, so the list can exceed it during a
	 * round.
	 */
	private int maxSize;

	private int topCount;

	/**
	 * Most replay angles gathered per shot; findBestAngle resets it to 10 plus one per 500
	 * snapshots, up to 50.
	 */
	private int angMax;

	/**
	 * Pixels subtracted from the predicted range before the under-50 cutoff and the bullet-time
	 * estimate.
	 */
	private int centerHitDist;

	/**
	 * Target width turned into an angular tolerance; 20 px at 400 px range gives about 2.9
	 * degrees.
	 */
	private double toleranceWidth;

	/**
	 * When true, each dist field is projected onto the snapshot's travel heading, so backward
	 * drift gives a negative value.
	 */
	private boolean targetCos;

	public bInfo first;

	public bInfo last;

	public int size;

	/**
	 * Votes for the chosen angle divided by angMax, set by findBestAngle.
	 */
	public double lastQuality;

	/**
	 * Holds the last nonzero velocity, so a stopped enemy keeps its previous travel direction.
	 */
	private double lastDir;

	private double lastRunDir;

	/**
	 * Relative tick of the latest scan that found the enemy standing still; runTime counts from
	 * here, capped at 150.
	 */
	private long lastRunStart;

	private double runStartX, runStartY;

	/**
	 * Game time treated as tick 0; every snapshot t is relative to it.
	 */
	long startTime;

	double bulletPower;

	private long lastTime;

	private double battleFieldWidth;

	private double battleFieldHeight;

	private double bestAngle;

	private double tolerance;

	/**
	 * Our own position one tick ahead, from which all aim angles are measured; findBestAngle sets
	 * it before calling getGunAngle.
	 */
	private double nextX;

	private double nextY;

	private double nextTurn;

	private double nextD;


	public long bufferSize() {
		return size;
	}

	/**
	 * Drops the oldest entries from the head until size is at most maxSize. An empty list returns
	 * early because it has no head to unlink.
	 */
	public void cleanUpRound() {
		if (size == 0)
			return;
		while (size > maxSize) {
			first = first.next;
			size--;
		}
		first.previous = null;
	}

	public bInfo lastInfo() {
		return last;
	}

	public void update(ScannedRobotEvent e) {
		long t1 = bot.getTime() - startTime;
		// A gap of more than 20 ticks, or a time earlier than the last scan, restarts relative
		// time at 0. Later walks rely on t falling to detect round boundaries.
		if (t1 - lastTime > 20 || t1 < lastTime) {
			startTime = bot.getTime();
			t1 = 0;
		}
		double dist = e.getDistance();
		double velocity = e.getVelocity();
		// Absolute bearing in degrees, shifted into 0..360 because % keeps a negative sign.
		double heading = (bot.getHeading() + e.getBearing()) % 360;
		if (heading < 0)
			heading += 360;
		double x = bot.getX() + dist * BotUtils.sinD(heading);
		double y = bot.getY() + dist * BotUtils.cosD(heading);
		lastDir = velocity != 0 ? velocity : lastDir;
		if (velocity == 0) {
			lastRunStart = t1;
			runStartX = x;
			runStartY = y;
		}
		lastRunDir = lastDir;
		// Stored heading is the direction of travel. Reversing at heading 90 gives 270.
		heading = lastDir < 0 ? (e.getHeading() + 180) % 360 : e.getHeading();
		bInfo currInfo = new bInfo(x, y, heading, Math.abs(velocity), t1);
		currInfo.dtm = Math.min(e.getDistance(), 800);
		currInfo.runTime = Math.min(t1 - lastRunStart, 150);
		// Angle between the travel direction and our line of sight, 0..180, where 90 means moving
		// across it.
		currInfo.atm = Math.abs(BotUtils.normalizeBearing(
				heading - bot.getHeading() - e.getBearing()));
		// Distance to the wall ahead, measured along the travel direction. Heading 0 at y 500 on a
		// 600-high field gives distV 100. A straight axis heading makes the other term divide by
		// zero, and min then discards that infinite value.
		double distV = 0, distH = 0;
		if (heading <= 90 || heading >= 270) {
			distV = (bot.getBattleFieldHeight() - y) / BotUtils.cosD(heading);
		} else {
			distV = y / BotUtils.cosD(heading - 180);
		}
		if (heading <= 180)
			distH = (bot.getBattleFieldWidth() - x) / BotUtils.cosD(heading - 90);
		else
			distH = x / BotUtils.cosD(heading - 180 - 90);
		if (bot.getOthers() == 1) {
			// The 400 cap matches the /400 scaling used for one-on-one matching.
			currInfo.dtw = Math.min(Math.min(distV, distH), 400);
		} else {
			currInfo.dtw = Math.min(distV, distH);
		}
		if (size == 0) {
			first = currInfo;
			last = currInfo;
		} else {
			last.next = currInfo;
			currInfo.previous = last;
			last = currInfo;
		}
		size++;
		// Walks back from the new snapshot while t keeps falling, so the walk stays in one round.
		// The first entry at least 15, 30, 60 and 120 ticks back fills each dist field in turn.
		// The walk stops after the 120 field or at the round start, so fields without enough
		// history are left unset.
		if (size > 1) {
			bInfo info = last;
			bInfo info1 = last;
			t1 = info.t;
			long maxDelta = 120;
			long nextDelta = 15;
			long lastDelta = 0;
			double angTmp = 0;
			while (info1.previous != null
					&& (info1 = info1.previous).t < t1
					&& lastDelta < maxDelta) {
				if (t1 - info1.t >= nextDelta) {
					if (nextDelta == 15) {
						currInfo.dist15 = BotUtils.distance(info1.x, info1.y, currInfo.x, currInfo.y);
						// adjust to amount of time needed to go that distance
						// based on average speed
						currInfo.dist15 = currInfo.dist15 * 15 / (t1 - info1.t);
						if (targetCos) {
							// Compass angle of the displacement minus the current heading; its
							// cosine keeps only the part of the movement along the heading.
							angTmp = Math.PI / 2 - Math.atan2(currInfo.y - info1.y, currInfo.x - info1.x);
							angTmp -= Math.toRadians(currInfo.d);
							currInfo.dist15 *= Math.cos(angTmp);
						}
						lastDelta = 15;
						nextDelta = 30;
						continue;
					}
					if (nextDelta == 30) {
						currInfo.dist30 = BotUtils.distance(info1.x, info1.y, currInfo.x, currInfo.y);
						// adjust to amount of time needed to go that distance
						// based on average speed
						currInfo.dist30 = currInfo.dist30 * 30 / (t1 - info1.t);
						if (targetCos) {
							angTmp = Math.PI / 2 - Math.atan2(currInfo.y - info1.y, currInfo.x - info1.x);
							angTmp -= Math.toRadians(currInfo.d);
							currInfo.dist30 *= Math.cos(angTmp);
						}
						lastDelta = 30;
						nextDelta = 60;
						continue;
					}
					if (nextDelta == 60) {
						currInfo.dist60 = BotUtils.distance(info1.x, info1.y, currInfo.x, currInfo.y);
						// adjust to amount of time needed to go that distance
						// based on average speed
						currInfo.dist60 = currInfo.dist60 * 60 / (t1 - info1.t);
						if (targetCos) {
							angTmp = Math.PI / 2 - Math.atan2(currInfo.y - info1.y, currInfo.x - info1.x);
							angTmp -= Math.toRadians(currInfo.d);
							currInfo.dist60 *= Math.cos(angTmp);
						}
						lastDelta = 60;
						nextDelta = 120;
						continue;
					}
					if (nextDelta == 120) {
						currInfo.dist120 = BotUtils.distance(info1.x, info1.y, currInfo.x, currInfo.y);
						// adjust to amount of time needed to go that distance
						// based on average speed
						currInfo.dist120 = currInfo.dist120 * 120 / (t1 - info1.t);
						if (targetCos) {
							angTmp = Math.PI / 2 - Math.atan2(currInfo.y - info1.y, currInfo.x - info1.x);
							angTmp -= Math.toRadians(currInfo.d);
							currInfo.dist120 *= Math.cos(angTmp);
						}
						lastDelta = 120;
						nextDelta = 0;
						continue;
					}
				}
			}
		}
		lastTime = t1;
	}

	public double findBestAngle(long time) {
		// A log of 3000 snapshots gives angMax 16 and topCount min(48, 50) = 48.
		angMax = (int) Math.min((double) size / 500, 40) + 10;
		topCount = Math.min(angMax * 3, 50);
		bInfo info = last;
		bInfo currentInfo = info;
		bInfo resultInfo = first;
		double distanceDiff = Double.POSITIVE_INFINITY;
		long t1 = info.t;
		boolean newRound = true;
		bInfo[] topInfo = new bInfo[topCount];
		double[] topDiff = new double[topCount];
		int others = bot.getOthers();
		// Infinite distances let the first candidates always enter the sorted top list.
		for (int i = 0; i < topCount; i++) {
			topDiff[i] = distanceDiff;
			topInfo[i] = currentInfo;
		}
		while (info.previous != null) {
			// At the end of each round, the most recent time ticks are skipped, so every candidate
			// has later entries to replay. If the skip runs into an older round, where t is
			// larger, t1 is reset to that round's last entry on the next pass.
			if (newRound) {
				t1 = info.t;
				while (info.previous != null
						&& t1 - info.t < time
						&& info.t <= t1)
					info = info.previous;
				if (info.t <= t1)
					newRound = false;
				continue;
			}
			double currentDistance;
			// Weighted squared differences of normalized features. One-on-one weights speed most
			// heavily (8), then wall distance (4) and bot distance (2). For example, speeds 8 and
			// 4 add (1 - 0.5)^2 * 8 = 2.
			if (others == 1) {
				currentDistance = BotUtils.sqr((currentInfo.v / 8) - (info.v / 8)) * 8;
				currentDistance += BotUtils.sqr((currentInfo.dtw / 400) - (info.dtw / 400)) * 4;
				currentDistance += BotUtils.sqr((currentInfo.dtm / 800) - (info.dtm / 800)) * 2;
				currentDistance += BotUtils.sqr((currentInfo.atm / 180) - (info.atm / 180));
				currentDistance += BotUtils.sqr((currentInfo.dist15 / 120) - (info.dist15 / 120));
				currentDistance += BotUtils.sqr((currentInfo.dist30 / 240) - (info.dist30 / 240));
				currentDistance += BotUtils.sqr((currentInfo.dist60 / 480) - (info.dist60 / 480));
				currentDistance += BotUtils.sqr((currentInfo.dist120 / 960) - (info.dist120 / 960));
			} else {
				currentDistance = BotUtils.sqr((currentInfo.v / 8) - (info.v / 8)) * 64;
				// In melee, wall distance is compared in rounded 100 px steps.
				currentDistance += BotUtils.sqr(Math.round((currentInfo.dtw - info.dtw) / 100) / 12.0) * 32;
				currentDistance += BotUtils.sqr((currentInfo.dist15 / 120) - (info.dist15 / 120)) * 8;
				currentDistance += BotUtils.sqr((currentInfo.dist30 / 240) - (info.dist30 / 240)) * 4;
				currentDistance += BotUtils.sqr((currentInfo.dist60 / 480) - (info.dist60 / 480)) * 2;
				currentDistance += BotUtils.sqr((currentInfo.dist120 / 960) - (info.dist120 / 960));
			}
			if (currentDistance < distanceDiff) {
				distanceDiff = currentDistance;
				resultInfo = info;
			}
			// Keep distances ordered
			// This method loops through the list of saved differences only
			// as many times as there are values that need to be shifted
			// i is location of new difference
			int i;
			// Find location
			for (i = topCount - 1; i >= 0 && currentDistance < topDiff[i]; i--);
			if (i < topCount - 1) {
				// Older values need recycling
				i++;
				for (int j = topCount - 2; j >= i; j--) {
					topDiff[j + 1] = topDiff[j];
					topInfo[j + 1] = topInfo[j];
				}
				topDiff[i] = currentDistance;
				topInfo[i] = info;
			}
			info = info.previous;
			// A rise in t means the walk crossed into an earlier round.
			if (info.t > t1) {
				newRound = true;
			}
		}
		if (bot.getTurnRemaining() >= 0) {
			// Limits the pending turn to the per-tick rate 10 - 0.75 * |velocity| degrees before
			// predicting our next position.
			nextTurn = Math.min(bot.getTurnRemaining(), 10 - .75 * Math.abs(bot.getVelocity()));
		} else {
			nextTurn = Math.max(bot.getTurnRemaining(), -10 + .75 * Math.abs(bot.getVelocity()));
		}
		nextD = bot.getHeading() + nextTurn;
		nextX = bot.getX() + bot.getVelocity() * BotUtils.sinD(nextD);
		nextY = bot.getY() + bot.getVelocity() * BotUtils.cosD(nextD);
		double headOnAngle =  BotUtils.absoluteAngle(nextX, nextY, currentInfo.x, currentInfo.y);
		double[][] angles = new double[topCount][3];
		// Null initialization to differentiate between
		// 0 degrees and no data
		for (int i = 0; i < topCount; i++) {
			angles[i][0] = 1000;
			angles[i][1] = 0;
			angles[i][2] = 0;
		}
		int angCount = 0;
		double angSum = 0, avgAng = 0, maxAng = Double.NEGATIVE_INFINITY, minAng = Double.POSITIVE_INFINITY;
		// Each row holds an offset from head-on, the tolerance that getGunAngle left in the field,
		// and a vote count. Tolerance must be read right after the call that set it.
		for (int i = 0; i < topCount && angCount < angMax; i++) {
			double ang = getGunAngle(topInfo[i]);
			if (ang < 1000) {
				ang = BotUtils.normalizeBearing(ang - headOnAngle);
				angles[angCount][0] = ang;
				angles[angCount][1] = tolerance;
				angles[angCount][2] = 1;
				// A row's count is 1 plus the number of other rows whose tolerance window covers
				// its angle. Rows from the under-50 path have zero tolerance and so add no votes.
				for (int j = 0; j < angCount; j++) {
					if (angles[j][0] < 1000) {
						if (Math.abs(angles[j][0] - angles[angCount][0]) < angles[angCount][1])
							angles[j][2]++;
						if (Math.abs(angles[angCount][0] - angles[j][0]) < angles[j][1])
							angles[angCount][2]++;
					}
				}
				angCount++;
				angSum += ang;
				if (ang < minAng) minAng = ang;
				if (ang > maxAng) maxAng = ang;
			}
		}
		double maxCount = 0;
		int maxIDX = 0;
		// Strict comparison makes the earliest, closest-matching row win ties.
		for (int j = 0; j < angCount; j++) {
			if (angles[j][2] > maxCount) {
				maxCount = angles[j][2];
				maxIDX = j;
			}
		}
		avgAng = (angSum - maxAng - minAng) / angCount;
		bestAngle = angles[maxIDX][0];
		// With no usable replay, the sentinel falls back to an offset of 0, which is head-on.
		if (bestAngle >= 1000) bestAngle = 0;
		if (angCount == 0) lastQuality = 0;
		else lastQuality = maxCount / angMax;
		return headOnAngle + bestAngle;
	}

	/**
	 * Replays the movement that followed predictedInfo, rotated so its heading lines up with the
	 * newest snapshot and started from the enemy's present position. The result is the absolute
	 * angle from nextX, nextY to the predicted spot, or infinity when no usable replay exists. As
	 * a side effect, the method sets tolerance.
	 */
	public double getGunAngle(bInfo predictedInfo) {
		tolerance = 0;
		bInfo currInfo = last;
		bInfo endInfo = predictedInfo;
		// Ticks since the newest scan, taken off the replay time because they have already passed.
		long timeDelta = bot.getTime() - startTime - currInfo.t;
		double predx = 0;
		double predy = 0;
		double predDist = 0;
		double bulletSpeed = (20 - (3 * bulletPower));
		// Refines range and flight time over five passes. The first pass has zero displacement, so
		// it aims at the enemy's present position. At power 3, bullets travel 11 px per tick, so
		// 440 px means a 40-tick flight.
		for (int i = 0; i < 5; i++) {
			predDist = BotUtils.distance(endInfo.x, endInfo.y,
					predictedInfo.x, predictedInfo.y);
			double predAng = Math.PI / 2
					- Math.atan2(endInfo.y - predictedInfo.y,
					endInfo.x - predictedInfo.x);
			predAng = predAng - Math.toRadians(predictedInfo.d);
			predx = currInfo.x + predDist * Math.sin(Math.toRadians(currInfo.d) + predAng);
			predy = currInfo.y + predDist * Math.cos(Math.toRadians(currInfo.d) + predAng);
			predDist = BotUtils.distance(predx, predy, nextX, nextY) - centerHitDist;
			if (predDist < 50) {
				return Math.toDegrees(Math.PI / 2 - Math.atan2(predy - nextY, predx - nextX));
			}
			long bulletTime = (long) (predDist / bulletSpeed);
			endInfo = predictedInfo;
			// Advances through the entries that follow, within the same round, until the bullet's
			// flight time is covered.
			while (endInfo.next != null
					&& endInfo.t >= predictedInfo.t
					&& endInfo.t - predictedInfo.t - timeDelta < bulletTime) {
				endInfo = endInfo.next;
			}
			// Gives infinity whenever the reached entry has no successor or lies in a later round.
			if (endInfo.next == null
					|| endInfo.t < predictedInfo.t) {
				return Double.POSITIVE_INFINITY;
			}
		}
		if (predx < 0
				|| predx > battleFieldWidth
				|| predy < 0
				|| predy > battleFieldHeight) {
			// Prediction is outside battlefield
			return Double.POSITIVE_INFINITY;
		}
		// Angular half-width of the target at the predicted range, consumed by findBestAngle's
		// vote count.
		tolerance = Math.toDegrees(Math.atan(
				toleranceWidth / predDist));
		return Math.toDegrees(Math.PI / 2 - Math.atan2(predy - nextY, predx - nextX));
	}

	/**
	 * Sets tuning constants and clears tracking state. A starting lastDir of 1 treats an enemy
	 * that has not yet moved as travelling forward.
	 */
	private final void initDefaults () {
		maxSize = 30000;
		topCount = 50;
		angMax = 50;
		centerHitDist = 0;
		toleranceWidth = 20;
		targetCos = true;

		size = 0;
		lastQuality = 0;
		lastDir = 1;
		lastRunDir = 1;
		lastRunStart = 0;

		startTime = 0;

		bulletPower = 3;
		lastTime = 0;
		bestAngle = 0;
		tolerance = 0;
		nextX = 0;
		nextY = 0;
		nextTurn = 0;
		nextD = 0;

	}

	/**
	 * Caches the field size for getGunAngle's off-field check.
	 */
	public bInfoLog(AdvancedRobot robot) {
		initDefaults();
		bot = robot;
		battleFieldWidth = bot.getBattleFieldWidth();
		battleFieldHeight = bot.getBattleFieldHeight();
	}
}
