package abc;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;

public final class Tron extends AdvancedRobot {
  static String behaviour = "normal"; // can be normal, reference (stationary), challenge (won't shoot) or sandboxkiller (mirrors the target through the field center)
  static int logLevel = 1;
  static boolean stationary = false;
  static boolean neverShoots = false;
  static boolean mirrorMovement = false;
  static EnemyList enemies;
  static BotStats stats;
  TronMovement_15 movement;

  /** Main method running the bot. */
  public final void run() {

    // Static fields keep their values across rounds, so the configuration is read only in the
    // first round.
    if (getRoundNum() == 0) {
      out.println("Tron v2 initializing.");
      initBehaviour(); // set "stationary", "neverShoots", "mirrorMovement" and "behaviour" according to robot name and Tron.properties file
      out.println("Behavior: " + behaviour);
    }

    // initialize robot
    setColors(Color.green.darker(), Color.red.brighter(), Color.orange);
    setAdjustRadarForGunTurn(true);
    setAdjustRadarForRobotTurn(true);
    setAdjustGunForRobotTurn(true);

    // Stats and enemy data are created once and carried over between rounds.
    if (stats == null) {
      stats = new BotStats(this);
      stats.logLevel = logLevel;
    }

    if (enemies == null) {
      enemies = new EnemyList(this);
      enemies.logLevel = logLevel;
    }
    enemies.initRound();
    if (stationary) enemies.minBulletPower = 3;
    
    movement = new TronMovement_15(this, enemies);

    for (;;) {
      enemies.scan();
      enemies.chooseTarget();
      // Mirror movement replaces the normal movement.
      if (!stationary && !mirrorMovement) {
        movement.execute(); // first moving, then aiming
      } 
      
      if (mirrorMovement && enemies.targetInfo != null) { // move to the target's position mirrored through the field center
        double centerX = getBattleFieldWidth() / 2.0;
        double centerY = getBattleFieldHeight() / 2.0;
        // Adding 180 degrees to the bearing from the center reverses it, so the target is
        // reflected through the center at the same distance. With an 800x600 field and the target
        // at (500,300), the goal is (300,300).
        double angC = BotUtils.absoluteAngle(centerX, centerY, enemies.targetInfo.x, enemies.targetInfo.y) + 180;
        double distC = BotUtils.distance(enemies.targetInfo.x, enemies.targetInfo.y, centerX, centerY);
        BotUtils.setGoto(this, centerX + distC * BotUtils.sinD(angC), centerY + distC * BotUtils.cosD(angC));
      }

      if (!neverShoots) enemies.aim();
      execute(); // executes all actions (movement+aiming), then blocks until next turn

    }

  }


  /** Sets behaviour config according to robot name and Tron.properties file. */
  public final void initBehaviour() {
    String line;
    try (BufferedReader reader = new BufferedReader(new FileReader(getDataFile("Tron.properties")))) {
      while ((line = reader.readLine()) != null) {
        line = line.trim();
        if (!line.startsWith("#")) { // not a comment
          // Both spellings are accepted. The last matching line in the file wins.
          if ((line.length() > 10) && line.substring(0,9).equals("behavior=")) {
            behaviour = line.substring(9).trim();
          }
          if ((line.length() > 11) && line.substring(0,10).equals("behaviour=")) {
            behaviour = line.substring(10).trim();
          }
        }
      }
    } catch (IOException e) { }
  
    // The flags are set only in one-on-one battles. With more opponents they all stay false and
    // the bot behaves normally whatever the file says.
    if (getOthers() == 1) { // only with a single opponent
      String myname = getName();
      // A name suffix of "(1)" or "(2)" overrides the value from the file.
      if (myname.substring(myname.length()-3).equals("(1)")) behaviour = "reference";
      if (myname.substring(myname.length()-3).equals("(2)")) behaviour = "challenge";
      stationary = behaviour.equals("reference");
      neverShoots = behaviour.equals("challenge");
      mirrorMovement = behaviour.equals("sandboxkiller");
    }
  }


  public final void onSkippedTurn(SkippedTurnEvent event) {
    stats.update(event);
  }


  /** Updates enemy information. */
  public final void onScannedRobot(ScannedRobotEvent e) {
    enemies.update(e);
  }


  public final void onRobotDeath(RobotDeathEvent e) { 
    enemies.update(e);
    stats.update(e);
    // The round is cleaned up exactly once: here when we outlive every enemy, or in onDeath when
    // enemies remain.
    if (getOthers() == 0) enemies.cleanUpRound();
  }


  /** Passes the hit to the movement. */
  public final void onHitByBullet(HitByBulletEvent e) { 
    movement.update(e);
  }


  /** Passes the collision to the movement. */
  public final void onHitRobot(HitRobotEvent e) { 
    movement.update(e);
  }


  public final void onHitWall(HitWallEvent e) { 
  }


  /** Updates enemy information on hits. */
  public final void onBulletHit(BulletHitEvent e) { 
    enemies.update(e);
  }


  /** Updates statistics. */
  public final void onDeath(DeathEvent e) { 
    stats.update(e);
    if (getOthers() > 0) enemies.cleanUpRound();
  }


}
