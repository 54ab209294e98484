package apv;

import java.awt.geom.Point2D;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

public class AspidMovement extends AdvancedRobot {

	static double lastHeading, power, enemyDistance, targetBearing;

	public void run() {
		setAdjustRadarForGunTurn(true);
		setAdjustGunForRobotTurn(true);
		double bestY = 3, bestX = 3, lastMove = 3;
		power = 3;
		double bestA = 3, nextMove = 3;
		while (true) {
			double x = getX();  // x position for movement
			double y = getY();  // y position for movement
			// if it is time for new movement cycle
			if ((lastMove += 1) >= nextMove) {
				// nextMove doubles as the drive sign: 1 forward, -1 backward.
				nextMove = 1;
				// drive backwards when the chosen point lies behind
				if ((lastMove = Math.atan(Math.tan(bestA = normalRelativeAngle(Math.atan2(bestX - x, bestY - y)
						- getHeadingRadians())))) != bestA) {
					nextMove = -1;
					bestA = lastMove;
				}
				setTurnRightRadians(bestA);
				setAhead(nextMove * Point2D.distance(bestX, bestY, x, y));
				// Reset to infinity so the first candidate point of the next cycle always becomes
				// the best.
				bestA = Double.POSITIVE_INFINITY;
				nextMove = Double.POSITIVE_INFINITY;
				lastMove = 0;
			} else { // find new point and calculate its badness
				double nextX, nextY;
				y = Math.atan2((nextX = newpos(getBattleFieldWidth())) - x,
						(nextY = newpos(getBattleFieldHeight())) - y);
				// Lower is better; 0 means moving perpendicular to the enemy, and the enemy term
				// counts double.
				if ((x = 2 * scoring(targetBearing - y) + scoring(getHeadingRadians() - y)) < bestA) {
					bestX = nextX;
					bestY = nextY;
					bestA = x;
				}
			}
			// shorter movement cycles when the enemy is close
			nextMove = Math.min(nextMove, enemyDistance / 17);
			// When the radar has no turn left, spin it until a scan resumes.
			if (getRadarTurnRemainingRadians() == 0) setTurnRadarRightRadians(
					Double.POSITIVE_INFINITY);
			execute();
		}
	}

	public void onScannedRobot(ScannedRobotEvent e) {
		// absolute bearing to the enemy
		setTurnRadarRightRadians(Math.sin((targetBearing = e.getBearingRadians() + getHeadingRadians())
				- getRadarHeadingRadians()) * 1.5);
		lastHeading = e.getHeadingRadians();
		enemyDistance = e.getDistance();
	}

	private final double normalRelativeAngle(double angle) {
		// Maps angles above -5π into [-π, π); for example 3π/2 gives 6.5π % 2π - π = -π/2.
		return (angle + Math.PI * 5) % (2 * Math.PI) - Math.PI;
	}

	// distance of the angle from perpendicular (90 degrees)
	private final double scoring(double a1) {
		return Math.abs(Math.abs(normalRelativeAngle(a1)) - Math.PI * 0.5);
	}

	private final double newpos(double len) {
		// Keeps points 100 px from the walls; a width of 800 gives 100 to 700.
		return 100 + Math.random() * (len - 200); // new position for movement
	}
}
